/*
 * Robolectric tests of the coin screen: a toss must go into the air and then land on head or tail,
 * and a settings change must reach both the renderer's coin and the sensor registration. The
 * renderer is read by reflection and the coin's state is polled with TestSupport.runUntil, because
 * the toss runs on the GL thread.
 */
package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityCoinTest {

	private ActivityController<ActivityCoin> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void tossSettlesOnHeadOrTail() throws Exception {
		controller = Robolectric.buildActivity(ActivityCoin.class).setup();
		ActivityCoin activity = controller.get();
		MyCoinRenderer renderer = ReflectionHelpers.getField(activity, "r");
		TestSupport.awaitFrames(activity.findViewById(R.id.surfaceviewcoin), 1);
		activity.findViewById(R.id.button_coin_toss).performClick();
		// The coin must first enter COIN_DONTKNOW within 2 s; a positive coinstate within 30 s
		// means it landed.
		TestSupport.runUntil("toss", 2000, () -> renderer.coinstate == MyCoinRenderer.COIN_DONTKNOW);
		TestSupport.runUntil("head or tail", 30000, () -> renderer.coinstate > 0);
	}

	@Test
	public void settingsGiveTheCoinItsStyleAndGravityFromTheAccelerometer() throws Exception {
		controller = Robolectric.buildActivity(ActivityCoin.class).setup();
		ActivityCoin activity = controller.get();
		MyCoinRenderer renderer = ReflectionHelpers.getField(activity, "r");
		TestSupport.awaitFrames(activity.findViewById(R.id.surfaceviewcoin), 1);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// With the default settings, the activity registers no sensor listener.
		assertFalse(shadowOf(sensors).hasListener(activity));

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("pref_coin_style", "101").putBoolean("pref_coin_gravity", true).commit();
		shadowOf(activity).clickMenuItem(R.id.coin_action_settings);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The pause and resume around the result copy what happens when a real settings screen
		// covers the activity.
		controller.pause();
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		controller.resume();
		// Two frames leave time for the queued new settings to reach the coin.
		TestSupport.awaitFrames(activity.findViewById(R.id.surfaceviewcoin), 2);
		MyCoin coin = ReflectionHelpers.getField(renderer, "coin");
		// Style 101 gives a coin whose two sides read Yes and No.
		assertArrayEquals(new String[] { "Yes", "No" }, coin.captions);
		// Gravity turned on in the settings registers the activity for the accelerometer.
		assertTrue(shadowOf(sensors).hasListener(activity, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
	}
}
