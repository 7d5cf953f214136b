/*
 * Robolectric tests of the card screen that press its buttons, tap the table, change its settings
 * and recreate it, then compare pile sizes. The pile sizes come from the renderer's savestate
 * bundle, which piles reads on the GL thread after the events already queued there. Each test
 * begins with start, which sets the controller that tearDown later pauses, stops and destroys.
 * Waiting is done with TestSupport.awaitFrames and TestSupport.runUntil, since the renderer works
 * on its own thread.
 */
package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityCardTest {

	/**
	 * Assigned in start; tearDown uses it, so every test has to call start first.
	 */
	private ActivityController<ActivityCard> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** Starts the screen with the default settings (one deck, no jokers) and waits for a frame. */
	private ActivityCard start() throws InterruptedException {
		// setup takes the activity through create, start and resume, so its GL thread is running.
		controller = Robolectric.buildActivity(ActivityCard.class).setup();
		// Waiting for one frame gives the renderer time to build its deck before the first check.
		TestSupport.awaitFrames(controller.get().findViewById(R.id.surfaceviewcard), 1);
		return controller.get();
	}

	/** The piles as savestate writes them, read on the GL thread after the events queued before. */
	private static Bundle piles(ActivityCard aActivity) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle(); // a tap's click is posted
		// The renderer is a private field named r, so it is read by reflection.
		MyCardRenderer r = ReflectionHelpers.getField(aActivity, "r");
		Bundle b = new Bundle();
		AtomicBoolean done = new AtomicBoolean();
		((GLSurfaceView) aActivity.findViewById(R.id.surfaceviewcard)).queueEvent(() -> {
			r.savestate(b);
			done.set(true);
		});
		// Returns once the runnable has run, or gives up after 10000 ms.
		TestSupport.runUntil("piles", 10000, done::get);
		return b;
	}

	private static void awaitPiles(ActivityCard aActivity, int aClosed, int aOpen) throws InterruptedException {
		Bundle b = piles(aActivity);
		// The keys "nclosed" and "nopenned" are spelled the way savestate writes them.
		assertEquals("closed", aClosed, b.getInt("nclosed"));
		assertEquals("open", aOpen, b.getInt("nopenned"));
	}

	private static void click(Activity aActivity, int aId) {
		aActivity.findViewById(aId).performClick();
	}

	private static void tap(View aView) {
		long t = SystemClock.uptimeMillis();
		float x = aView.getWidth() / 2f;
		float y = aView.getHeight() / 2f;
		// Down and up at the centre with no move in between make a tap rather than a swipe.
		aView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void drawThreeCardsWithTheButtonAndATapOnTheTable() throws Exception {
		ActivityCard activity = start();
		// With the default settings, 52 cards lie closed and none are open.
		awaitPiles(activity, 52, 0);
		click(activity, R.id.button_card_draw);
		click(activity, R.id.button_card_draw);
		tap(activity.findViewById(R.id.surfaceviewcard));
		// Two button presses and one tap each draw one card: 52 - 3 leaves 49 closed and 3 open.
		awaitPiles(activity, 49, 3);
	}

	@Test
	public void decksAndJokersChosenInTheSettingsGiveTheCardCount() throws Exception {
		ActivityCard activity = start();
		click(activity, R.id.button_card_menu);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The click listener is called directly, since the shadow popup does not dispatch item
		// clicks.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.card_action_settings));
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;

		// Started with the captured intent, so it loads the same preference XML the card screen
		// asked for.
		ActivityController<MyPreferencesActivity> settings = Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup();
		settings.get().getFragmentManager().executePendingTransactions();
		PreferenceFragment screen = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
		((ListPreference) screen.findPreference("pref_card_numdecks")).setValue("3");
		((CheckBoxPreference) screen.findPreference("pref_card_jokers")).setChecked(true);
		// The settings screen is closed before the result is sent back, as happens on a device.
		settings.pause().stop().destroy();
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);

		// Three decks of 54 cards (52 plus 2 jokers) give 162 closed cards.
		awaitPiles(activity, 3 * 54, 0);
	}

	@Test
	public void shuffleGathersEveryCard() throws Exception {
		ActivityCard activity = start();
		click(activity, R.id.button_card_draw);
		click(activity, R.id.button_card_draw);
		awaitPiles(activity, 50, 2);
		click(activity, R.id.button_card_shuffle);
		awaitPiles(activity, 52, 0);
	}

	@Test
	public void pilesComeBackAfterRecreation() throws Exception {
		ActivityCard activity = start();
		click(activity, R.id.button_card_draw);
		click(activity, R.id.button_card_draw);
		awaitPiles(activity, 50, 2);
		Bundle before = piles(activity);

		// recreate saves and restores the instance state, and the comparison below checks every
		// saved key, not only the two counts.
		controller.recreate();
		ActivityCard recreated = controller.get();
		awaitPiles(recreated, 50, 2);
		Bundle after = piles(recreated);
		assertEquals(before.keySet(), after.keySet());
		for (String key : before.keySet()) {
			assertEquals(key, before.getInt(key), after.getInt(key));
		}
	}
}
