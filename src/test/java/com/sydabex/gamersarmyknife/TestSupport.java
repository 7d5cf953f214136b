package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;

import host.ShadowGLSurfaceViewStandIn;

/** Waits in real time for the GL stand-in's thread, running the main looper meanwhile. */
final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper every 20 ms until aCondition holds; fails after aTimeoutMsec. */
	static void runUntil(String aWhat, long aTimeoutMsec, BooleanSupplier aCondition) throws InterruptedException {
		long end = System.currentTimeMillis() + aTimeoutMsec;
		while (!aCondition.getAsBoolean()) {
			assertTrue("timed out waiting for " + aWhat, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the renderer of aView has drawn aFrames more frames. */
	static void awaitFrames(GLSurfaceView aView, int aFrames) throws InterruptedException {
		ShadowGLSurfaceViewStandIn gl = Shadow.extract(aView);
		long target = gl.getFrames() + aFrames;
		runUntil("frames", 10000, () -> gl.getFrames() >= target);
	}
}
