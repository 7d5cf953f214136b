/*
 * Checks the hourglass screen end to end, plus the timer, the time formats and the duration
 * preference it relies on, all under Robolectric. The time the timer counts moves only when a test
 * calls advance, which idles the main looper over faked milliseconds. TestSupport waits in real
 * time for the GL thread and only runs tasks that are already due, so the clock stays where the
 * test left it. Screen tests keep their controller in one field so that tearDown can close
 * whatever activity they opened.
 */
package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityHourglassTest {

	private ActivityController<? extends Activity> controller;

	@After
	public void tearDown() {
		// The timer-only test opens no activity and leaves the field null, hence the check.
		if (controller != null) controller.pause().stop().destroy();
	}

	/** Advances the faked SystemClock that MyTimer reads. */
	private static void advance(long aMsec) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMsec));
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void sandRunsOutAndFlipSwapsElapsedAndRemainingAlsoWhilePaused() throws Exception {
		// The duration is stored as a string of seconds; 10 s here makes every expected count
		// below start from 10000 ms.
		prefs().edit().putString("pref_hourglass_sec", "10").commit();
		controller = Robolectric.buildActivity(ActivityHourglass.class).setup();
		Activity activity = controller.get();
		// Reads the activity's private field r by reflection for the remaining-time assertions
		// below.
		MyHourglassRenderer renderer = ReflectionHelpers.getField(activity, "r");
		GLSurfaceView gl = activity.findViewById(R.id.surfaceviewhourglass);
		Button start = activity.findViewById(R.id.button_hourglass_start);
		Button flip = activity.findViewById(R.id.button_hourglass_invert);
		// Waits until one frame has been drawn before the first click.
		TestSupport.awaitFrames(gl, 1);
		assertEquals("Start", start.getText().toString());

		start.performClick();
		// The label turns to Pause once the click is handled; no faked time has passed yet, so all
		// 10000 ms remain.
		TestSupport.runUntil("running", 5000, () -> "Pause".contentEquals(start.getText()));
		assertEquals(10000, renderer.t.getRemaining_msec());

		// 3 s elapsed and 7 s left at the moment of the flip.
		advance(3000);
		flip.performClick();
		TestSupport.awaitFrames(gl, 2); // the glass is turning
		advance(1000); // a second ticks mid-turn: 4 s elapsed, 6 s left
		// Flip is disabled for the whole turn; waiting first for disabled, then for enabled, makes
		// the next assertion read the state after the turn.
		TestSupport.runUntil("flip off while turning", 5000, () -> !flip.isEnabled());
		TestSupport.runUntil("turn done", 10000, () -> flip.isEnabled());
		// The flip swapped the counts: the 4 s elapsed became the 4000 ms remaining, and the 6 s
		// left became elapsed.
		assertEquals(4000, renderer.t.getRemaining_msec());

		// This second flip swaps back to 4 s elapsed and 6 s remaining; the swap still has to
		// happen while paused.
		flip.performClick();
		start.performClick(); // pause while the glass turns
		TestSupport.runUntil("paused mid-turn", 5000, () -> "Resume".contentEquals(start.getText()) && !flip.isEnabled());
		TestSupport.runUntil("flip on after the paused turn", 10000, () -> flip.isEnabled());
		assertEquals(6000, renderer.t.getRemaining_msec());

		start.performClick();
		TestSupport.runUntil("resumed", 5000, () -> "Pause".contentEquals(start.getText()));
		// 7 s is more than the 6 s left, so the glass runs out and the start button offers
		// Restart.
		advance(7000);
		TestSupport.runUntil("finished", 5000, () -> "Restart".contentEquals(start.getText()));
	}

	@Test
	public void timerPauseResumeAndInvertAlsoFromReset() {
		// Drives MyTimer directly with no activity; advance still moves the clock it reads.
		MyTimer t = new MyTimer();
		t.setDuration(10000);
		t.reset();
		advance(4000);
		t.pause(); // paused from reset: nothing has counted yet
		assertEquals(0, t.getElapsed_msec());
		t.start();
		advance(3000);
		t.pause();
		advance(5000); // paused time does not count
		assertEquals(3000, t.getElapsed_msec());
		t.invert(); // paused: 7 s left become elapsed
		assertEquals(7000, t.getElapsed_msec());
		t.start();
		advance(1000);
		// Resumed from 7000 for 1 s.
		assertEquals(8000, t.getElapsed_msec());
		t.invert(); // running
		// 10000 − 8000 = 2000 remaining became elapsed, and inverting leaves a running timer
		// running.
		assertEquals(2000, t.getElapsed_msec());
		assertEquals(MyTimer.STATUS_RUNNING, t.status);
	}

	@Test
	public void timerOvertimeKeepsRunningAndInvertResets() {
		// The true argument gives a timer that keeps counting past its duration, as the assertions
		// below show.
		MyTimer t = new MyTimer(true);
		t.setDuration(2000);
		t.start();
		advance(3000);
		assertEquals(3000, t.getElapsed_msec());
		assertTrue(t.isovertime);
		assertEquals(MyTimer.STATUS_RUNNING, t.status);
		// Overtime is elapsed minus duration: 3000 − 2000 = 1000.
		assertEquals(1000, t.getOvertime_msec());
		// In overtime, invert resets the timer instead of swapping elapsed and remaining.
		t.invert();
		assertEquals(MyTimer.STATUS_RESET, t.status);
		assertEquals(0, t.getElapsed_msec());
	}

	@Test
	public void timerStringFormats() {
		// 3725000 ms is 1 h 2 min 5 s; 65000 ms is 1 min 5 s with zero-padded fields and no hour;
		// under a minute the short form reads "5 sec".
		assertEquals("1:02:05", MyTimer.msec2string(3725000));
		assertEquals("01:05", MyTimer.msec2string(65000));
		assertEquals("5 sec", MyTimer.msec2string(5000));
		// 61230 ms is 1 min 1.23 s, so the last field is hundredths; true adds a leading hour
		// field, and with false a zero minute field is also dropped, as 1230 ms shows.
		assertEquals("0:01:01:23", MyTimer.msec2stringlong(61230, true));
		assertEquals("01:01:23", MyTimer.msec2stringlong(61230, false));
		assertEquals("01:23", MyTimer.msec2stringlong(1230, false));
	}

	@Test
	public void durationPreferenceSummaryAndStoredSeconds() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyPreferencesActivity.class)
				.putExtra("prefxmlres", R.xml.pref_hourglass);
		controller = Robolectric.buildActivity(MyPreferencesActivity.class, i).setup();
		PreferenceFragment f = (PreferenceFragment) controller.get().getFragmentManager()
				.findFragmentById(android.R.id.content);
		MyPreferenceDuration p = (MyPreferenceDuration) f.findPreference("pref_hourglass_sec");
		// Opening the screen stores the default of 60 s, whose summary is "1 min".
		assertEquals("60", prefs().getString("pref_hourglass_sec", null));
		assertEquals("1 min", p.getSummary().toString());

		// 2 min 3 s is stored as 2 × 60 + 3 = 123 seconds.
		pick(f, p, 2, 3);
		assertEquals("123", prefs().getString("pref_hourglass_sec", null));
		assertEquals("2 min, 3 sec", p.getSummary().toString());
		// With zero minutes the summary leaves the minutes out.
		pick(f, p, 0, 45);
		assertEquals("45", prefs().getString("pref_hourglass_sec", null));
		assertEquals("45 sec", p.getSummary().toString());
	}

	/** Opens the dialog as a tap would, sets minutes and seconds (no hour picker) and presses Set. */
	private static void pick(PreferenceFragment aFragment, MyPreferenceDuration aPref, int aMin, int aSec) {
		// Clicks list position 0 with no view, so the duration preference must be the first item
		// on the screen.
		aFragment.getPreferenceScreen().onItemClick(null, null, 0, 0);
		AlertDialog d = (AlertDialog) aPref.getDialog();
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		collect(d.getWindow().getDecorView(), pickers);
		// Exactly two pickers means no hour picker; the depth-first walk puts minutes before
		// seconds.
		assertEquals(2, pickers.size());
		pickers.get(0).setValue(aMin);
		pickers.get(1).setValue(aSec);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the Set click posted before the caller reads the stored value and summary.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first walk that gathers NumberPickers in view-tree order; it does not descend into a
	 * NumberPicker it has found.
	 */
	private static void collect(View aView, List<NumberPicker> aOut) {
		if (aView instanceof NumberPicker) {
			aOut.add((NumberPicker) aView);
		} else if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				collect(((ViewGroup) aView).getChildAt(i), aOut);
			}
		}
	}
}
