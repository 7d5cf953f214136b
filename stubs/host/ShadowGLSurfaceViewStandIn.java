package host;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the GL thread of GLSurfaceView under Robolectric, the host here: Robolectric gives
 * no GL surface, so the real thread never calls its renderer. This thread keeps the renderer, runs
 * queued events in order, calls onSurfaceCreated and onSurfaceChanged once (the view's size, or a
 * phone's size while it has none), then onDrawFrame about 60 times a second in real time while the
 * view is in its window and resumed, all with a GL10 whose calls do nothing. It draws nothing. It
 * ends when the view leaves its window.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewStandIn extends ShadowGLSurfaceView {

	static final int PHONE_WIDTH = 1080;
	static final int PHONE_HEIGHT = 1920;
	static final long FRAME_MSEC = 16;

	@RealObject
	private GLSurfaceView view;

	private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<Runnable>();
	private volatile boolean paused = false;
	private GLSurfaceView.Renderer renderer;
	private volatile long frames = 0;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer aRenderer) {
		renderer = aRenderer;
		Thread thread = new Thread(this::runGL, "GLThread stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected void queueEvent(Runnable aEvent) {
		events.add(aEvent);
	}

	@Implementation
	protected void onPause() {
		paused = true;
	}

	@Implementation
	protected void onResume() {
		paused = false;
	}

	/** How many frames the renderer has drawn, so that a test can wait for the surface. */
	public long getFrames() {
		return frames;
	}

	private void runGL() {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> noValue(method.getReturnType()));
		boolean surface = false;
		boolean attached = false;
		long nextFrame = System.currentTimeMillis();
		try {
			while (!(attached && !view.isAttachedToWindow())) {
				attached |= view.isAttachedToWindow();
				Runnable event = events.poll(Math.max(0, nextFrame - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (event != null) {
					event.run();
					continue;
				}
				nextFrame = System.currentTimeMillis() + FRAME_MSEC;
				if (paused || !view.isAttachedToWindow()) continue;
				if (!surface) {
					int width = view.getWidth() > 0 ? view.getWidth() : PHONE_WIDTH;
					int height = view.getHeight() > 0 ? view.getHeight() : PHONE_HEIGHT;
					renderer.onSurfaceCreated(gl, null);
					renderer.onSurfaceChanged(gl, width, height);
					surface = true;
				}
				renderer.onDrawFrame(gl);
				frames++;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Object noValue(Class<?> aType) {
		if (aType == boolean.class) return false;
		if (aType == int.class) return 0;
		if (aType == float.class) return 0f;
		if (aType == long.class) return 0L;
		if (aType == short.class) return (short) 0;
		if (aType == byte.class) return (byte) 0;
		if (aType == double.class) return 0d;
		if (aType == char.class) return (char) 0;
		return null;
	}
}
