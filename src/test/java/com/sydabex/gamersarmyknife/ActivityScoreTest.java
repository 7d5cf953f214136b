/*
 * Checks the score screen: steps taken from settings, scores kept across a full destroy and
 * rebuild, the reset menu entry, which rows and buttons the settings show, and the auto-resizing
 * score text. Every test opens the activity through start, which stores the controller that
 * restart and tearDown then close.
 */
package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityScoreTest {

	private ActivityController<ActivityScore> controller;

	private ActivityScore start() {
		controller = Robolectric.buildActivity(ActivityScore.class).setup();
		return controller.get();
	}

	/**
	 * Destroys the current activity first, so the new one can only show what was stored and
	 * nothing held in the old views.
	 */
	private ActivityScore restart() {
		controller.pause().stop().destroy();
		return start();
	}

	@After
	public void tearDown() {
		// Every test calls start, so controller is set here.
		controller.pause().stop().destroy();
	}

	private static String score(ActivityScore aActivity, int aId) {
		return ((TextView) aActivity.findViewById(aId)).getText().toString();
	}

	@Test
	public void stepFromSettingsScoresAreKeptAcrossRestartAndResetIsKeptToo() {
		// Sets a step of 5. The totals show that a plain button adds or takes 5 and the
		// double-plus button adds 50 (5 + 50 − 5 = 50).
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_score_values", "5").commit();
		ActivityScore activity = start();
		activity.findViewById(R.id.score_b2p).performClick();
		activity.findViewById(R.id.score_b2pp).performClick();
		activity.findViewById(R.id.score_b2m).performClick();
		activity.findViewById(R.id.score_b1m).performClick();
		assertEquals("50", score(activity, R.id.score_tv2score));
		assertEquals("-5", score(activity, R.id.score_tv1score));

		// A fresh activity still shows 50, so scores are stored and not only held in the views.
		activity = restart();
		assertEquals("50", score(activity, R.id.score_tv2score));

		shadowOf(activity).clickMenuItem(R.id.score_action_reset);
		assertEquals("0", score(activity, R.id.score_tv2score));
		// Reset is stored as well: both players read 0 after another rebuild.
		activity = restart();
		assertEquals("0", score(activity, R.id.score_tv2score));
		assertEquals("0", score(activity, R.id.score_tv1score));
	}

	@Test
	public void settingsChooseRowsNamesAndWhichButtonsShow() {
		// Three players, a name for the third player, and the minus and big buttons turned off.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_score_players_n", "3").putString("pref1_score_players_3", "Bea")
				.putBoolean("pref_score_enableminus", false).putBoolean("pref_score_enablebig", false).commit();
		ActivityScore activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.score_ll3).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.score_ll4).getVisibility());
		assertEquals("Bea", score(activity, R.id.score_tv3name));
		// The button settings also hide player 1's buttons, not only the extra rows.
		assertEquals(View.GONE, activity.findViewById(R.id.score_b1m).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.score_b1pp).getVisibility());
		// a hidden row's button does not score
		activity.findViewById(R.id.score_b4p).performClick();
		// performClick runs even on a GONE view, so this checks that the click handler itself
		// leaves row 4 alone.
		assertEquals("0", score(activity, R.id.score_tv4score));
	}

	@Test
	public void autoResizeTakesAnEmptyLayoutTextAndThenStyledText() {
		// an empty android:text from a layout is a String other than the "" literal
		MyTextViewAutoResize view = new MyTextViewAutoResize(start(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "").build());
		// Text size before any text is set and before layout.
		float before = view.getTextSize();
		view.setText(Html.fromHtml("<b>12</b>"));
		// The layout pass at 200×100 gives the view bounds to fit the text into; afterwards the
		// size must differ from the first one.
		view.layout(0, 0, 200, 100);
		assertNotEquals(before, view.getTextSize(), 0f);
	}
}
