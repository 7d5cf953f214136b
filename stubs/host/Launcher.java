package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for a person: starts one screen under Robolectric as the launcher would, clicks
 * the views named by id in order (only those shown and enabled, as a tap would), lets it run, then prints what a user would see and writes a PNG
 * of the window to target/. Run as
 * mvn -q test -Dtest=Launcher -Dscreen=ActivityCoin -Dclick=button_coin_toss -Dseconds=5
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		String screen = System.getProperty("screen", "ActivityFirst");
		String[] clicks = System.getProperty("click", "").split(",");
		double seconds = Double.parseDouble(System.getProperty("seconds", "3"));

		Class<? extends Activity> cls = Class.forName("com.sydabex.gamersarmyknife." + screen).asSubclass(Activity.class);
		Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, start).setup();
		Activity activity = controller.get();
		for (String click : clicks) {
			if (click.isEmpty()) continue;
			int id = activity.getResources().getIdentifier(click.trim(), "id", activity.getPackageName());
			View v = activity.findViewById(id);
			if (v == null) throw new IllegalArgumentException("no view with id " + click);
			// performClick() runs on a hidden or disabled view too; a finger could not click it.
			if (v.isShown() && v.isEnabled()) {
				v.performClick();
			} else {
				System.out.println("not clickable: " + click.trim());
			}
			run(0.2);
		}
		run(seconds);

		System.out.println("== " + screen + " (" + activity.getTitle() + ")");
		printTexts(activity.getWindow().getDecorView());
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
			printTexts(dialog.getWindow().getDecorView());
		}

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", screen + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
		controller.pause().stop().destroy();
	}

	/** Runs the main looper and the real clock together, in steps of 50 ms. */
	private static void run(double aSeconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (aSeconds * 1000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void printTexts(View aView) {
		if (aView.getVisibility() != View.VISIBLE) return;
		if (aView instanceof TextView && ((TextView) aView).getText().length() > 0) {
			String name = aView.getId() == View.NO_ID ? "text" : aView.getResources().getResourceEntryName(aView.getId());
			System.out.println(name + ": " + ((TextView) aView).getText());
		} else if (aView instanceof WebView && shadowOf((WebView) aView).getLastLoadDataWithBaseURL() != null) {
			System.out.println("text: " + shadowOf((WebView) aView).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		} else if (aView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) aView;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
