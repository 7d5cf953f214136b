/*
 * Robolectric tests of the dice screen that write the white and red dice counts, build the
 * activity, and watch the renderer's private dice and rigid-body arrays through reflection. The
 * helpers count dice by colour and count the bodies the physics still moves; settle waits until
 * both the counts and the rest state match. Body moves in the tests are queued on the GL thread,
 * and touches are sent to the surface view as MotionEvents.
 */
package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.Transform;

import javax.vecmath.Vector3f;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityDiceTest {

	private ActivityController<ActivityDice> controller;
	private ActivityDice activity;
	private MyDiceRenderer r;
	private GLSurfaceView glView;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private void setCounts(String aWhite, String aRed) {
		// Counts are stored as strings; the A key holds the white dice and the B key holds the red
		// dice.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_dice_A_n", aWhite).putString("pref_dice_B_n", aRed).commit();
	}

	/**
	 * The preferences are written before the activity is built so that onCreate reads them.
	 */
	private void start(String aWhite, String aRed) {
		setCounts(aWhite, aRed);
		controller = Robolectric.buildActivity(ActivityDice.class).setup();
		activity = controller.get();
		r = ReflectionHelpers.getField(activity, "r");
		glView = activity.findViewById(R.id.surfaceviewdice);
	}

	private MyDice[] dice() {
		return ReflectionHelpers.getField(r, "dice");
	}

	private RigidBody body(int aSlot) {
		// The renderer's body array has six slots, which is the range the loop in moving walks.
		RigidBody[] bodies = ReflectionHelpers.getField(r, "dicebody");
		return bodies[aSlot];
	}

	/** "white/red" counts of the dice on the table. */
	private String counts() {
		int white = 0, red = 0;
		for (MyDice d : dice()) {
			// Empty slots are null and are skipped.
			if (d != null && d.color == MyDice.COLOR_WHITE) white++;
			if (d != null && d.color == MyDice.COLOR_RED) red++;
		}
		return white + "/" + red;
	}

	/** Number of dice the physics still moves (not asleep). */
	private int moving() {
		int n = 0;
		for (int i = 0; i < 6; i++) {
			RigidBody b = body(i);
			// A body the physics has put to sleep reports false from isActive.
			if (b != null && b.isActive()) n++;
		}
		return n;
	}

	private void settle(String aCounts) throws Exception {
		// Both conditions must hold at the same time, within 30 s.
		TestSupport.runUntil("dice " + aCounts + " at rest", 30000, () -> aCounts.equals(counts()) && moving() == 0);
	}

	@Test
	public void rolledDiceComeToRestWithCountsFromSettings() throws Exception {
		start("2", "1");
		settle("2/1");
		activity.findViewById(R.id.button_dice_roll).performClick();
		// A roll must wake all three dice within 5 s.
		TestSupport.runUntil("all dice rolling", 5000, () -> moving() == 3);
		settle("2/1");
	}

	@Test
	public void tapRollsOnlyTheColourOfTheNearestDie() throws Exception {
		start("1", "1");
		TestSupport.runUntil("dice", 10000, () -> "1/1".equals(counts()));
		// white die on the floor in the lower half of the table, red one in the upper half
		glView.queueEvent(() -> {
			// Slot 0 holds the white die and slot 3 holds the red one. The move is queued on the
			// GL thread so it does not race the physics step.
			place(body(0), 2f, -2f);
			place(body(3), 2f, 2f);
		});
		settle("1/1");
		int w = ReflectionHelpers.getField(r, "surfacewidth");
		int h = ReflectionHelpers.getField(r, "surfaceheight");
		// A point three quarters across and a quarter down the view lies in the upper half,
		// nearest the red die at y = 2.
		touch(MotionEvent.ACTION_DOWN, 0.75f * w, 0.25f * h);
		touch(MotionEvent.ACTION_UP, 0.75f * w, 0.25f * h);
		TestSupport.runUntil("red die rolling", 5000, () -> body(3).isActive());
		// Only the tapped colour rolls, so the white die must stay asleep.
		assertFalse("white die rolled too", body(0).isActive());
	}

	@Test
	public void settingsAddRemoveAndRebuildDice() throws Exception {
		start("2", "1");
		TestSupport.runUntil("dice", 10000, () -> "2/1".equals(counts()));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.dice_action_settings));
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		// The settings screen is asked to show the dice preferences.
		assertEquals(R.xml.pref_dice, settings.intent.getIntExtra("prefxmlres", 0));
		setCounts("1", "3");
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_dice_A_style", "4").commit();
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		// After the result, there must be 1 white die and 3 red dice, and the die in slot 0 must
		// carry the new style 4.
		TestSupport.runUntil("1 white die with letters and 3 red dice", 10000, () -> "1/3".equals(counts())
				&& dice()[0] != null && (int) ReflectionHelpers.getField(dice()[0], "pref_style") == 4);
	}

	private static void place(RigidBody aBody, float aX, float aY) {
		Transform t = new Transform();
		t.setIdentity();
		t.origin.set(aX, aY, -3.5f); // resting on the floor at z = -4
		// The motion state and the centre of mass are both set so the two agree; activate(true)
		// wakes the body so the simulation lets it settle again.
		aBody.getMotionState().setWorldTransform(t);
		aBody.setCenterOfMassTransform(t);
		aBody.setLinearVelocity(new Vector3f());
		aBody.setAngularVelocity(new Vector3f());
		aBody.activate(true);
	}

	private void touch(int aAction, float aX, float aY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, aAction, aX, aY, 0);
		glView.dispatchTouchEvent(e);
		// The event is recycled once dispatched, since obtain takes it from a pool.
		e.recycle();
	}
}
