/*
 * Robolectric tests of the first-to-press screen: which player wins and how long the others stay
 * locked, how the player count from the settings lays out the button rows, the help dialog, the
 * timed reminder popup, and the keys a TV remote sends. start writes the player count before
 * building the activity. tearDown destroys it and resets MyDelayedPopup.nTimes, a static counter
 * that would otherwise carry over from one test to the next. Time is moved on with the main
 * looper's idleFor.
 */
package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActivityFirstTest {

	private ActivityController<ActivityFirst> controller;

	private ActivityFirst start(String aPlayers) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_first_players_n", aPlayers).commit();
		controller = Robolectric.buildActivity(ActivityFirst.class).setup();
		return controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		// The reset has to run after every test, because the reminder test depends on this counter
		// starting at zero.
		MyDelayedPopup.nTimes = 0;
	}

	private static Button button(Activity aActivity, int aId) {
		return aActivity.findViewById(aId);
	}

	private static void press(View aView) {
		// A down event alone is enough, because a button reacts as soon as it is pressed.
		aView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void idle(long aMsec) {
		// Moves the main looper's clock on, which runs the delayed unlocks and popups that fall
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMsec));
	}

	@Test
	public void firstPressWinsLocksTheOthersAndFreesThemAfterThreeSeconds() {
		ActivityFirst activity = start("3");
		Button p1 = button(activity, R.id.button_first_11);
		Button p2 = button(activity, R.id.button_first_21);
		Button p3 = button(activity, R.id.button_first_31);

		// Player 2 presses first and wins; player 1's later press hits a button that is already
		// locked.
		press(p2);
		press(p1);

		assertEquals("Player 2 was faster!", ShadowToast.getTextOfLatestToast());
		assertTrue(p2.isEnabled());
		assertFalse(p1.isEnabled());
		assertFalse(p3.isEnabled());
		// At 2.9 s the losers are still locked; by 3.1 s they are enabled again.
		idle(2900);
		assertFalse(p1.isEnabled());
		idle(200);
		assertTrue(p1.isEnabled());
		assertTrue(p3.isEnabled());
		// Once the lock ends, the winner's button no longer shows as pressed.
		assertFalse(p2.isPressed());
	}

	@Test
	public void playerCountFromSettingsLaysOutTheButtons() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref1_first_players_2", "Ann").commit();
		ActivityFirst activity = start("2");
		// two players: one button a row, the second player below the first
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_first_21).getVisibility());
		assertEquals("Ann", button(activity, R.id.button_first_21).getText().toString());
		// With two players, the second button of each row and the whole third row are hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.button_first_12).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_first3).getVisibility());

		// five players from the settings screen: rows filled two by two
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_first_players_n", "5").commit();
		// A result from the settings screen makes the activity lay out its buttons again.
		shadowOf(activity).clickMenuItem(R.id.first_action_settings);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(R.xml.pref_first, settings.getIntExtra("prefxmlres", 0));
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		// With five players, rows 1 and 2 are full, row 3 shows only its first button, and row 4
		// is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_first_12).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_first_31).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.button_first_32).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_first4).getVisibility());
		press(button(activity, R.id.button_first_31));
		// The first button of row 3 belongs to player 5.
		assertEquals("Player 5 was faster!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpOpensItsDialog() {
		ActivityFirst activity = start("2");
		activity.findViewById(R.id.button_first_help).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.help_title), shadowOf(dialog).getTitle().toString());
		ShadowWebView web = shadowOf((android.webkit.WebView) shadowOf(dialog).getView());
		// The help text is loaded as HTML into the dialog's WebView.
		assertEquals(activity.getString(R.string.first_help), web.getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void reminderPopupShowsOnceAfterTwentySecondsOnTheFreeBuild() {
		ActivityFirst activity = start("2");
		// There is no dialog at 19 s; by 20.5 s the reminder has appeared.
		idle(19000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(1500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.popup_title), shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
		controller.pause().stop().destroy();

		// A second screen in the same test keeps the counter, so after 21 s the only dialog is the
		// one dismissed earlier.
		start("2");
		idle(21000);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "television")
	public void tvKeysClickTheMenuAndPlayerButtons() {
		ActivityFirst activity = start("2");
		assertTrue(App.isTV);
		// The menu key opens the popup menu, and the 2 key presses player 2's button.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
		activity.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
		assertEquals("Player 2 was faster!", ShadowToast.getTextOfLatestToast());
	}
}
