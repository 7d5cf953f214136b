package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
		TestSupport.runUntil("toss", 2000, () -> renderer.coinstate == MyCoinRenderer.COIN_DONTKNOW);
		TestSupport.runUntil("head or tail", 30000, () -> renderer.coinstate > 0);
	}
}
