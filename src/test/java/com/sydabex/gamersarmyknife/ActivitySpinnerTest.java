/*
 * Checks the spinner screen: a spin that comes to rest and survives recreation, settings that
 * reach both wheels after the settings screen returns, and the settings screen enabling the inner
 * wheel's entries for style 3. The wheels turn on the GL thread in real time. The tests therefore
 * read its objects by reflection and wait through TestSupport, which keeps running the main
 * looper.
 */
package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivitySpinnerTest {

	/**
	 * Holds whichever activity a test opened, the spinner or the settings screen, for tearDown.
	 */
	private ActivityController<? extends Activity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private static MySpinnerRenderer renderer(Activity aActivity) {
		// Reads the activity's private field r by reflection.
		return ReflectionHelpers.getField(aActivity, "r");
	}

	private static MySpinner spinner(Activity aActivity, int aNum) {
		// Wheel fields are named spinner plus a number; the tests treat 0 as the outer wheel and 1
		// as the inner wheel.
		return ReflectionHelpers.getField(renderer(aActivity), "spinner" + aNum);
	}

	private static void awaitFrames(Activity aActivity, int aFrames) throws InterruptedException {
		TestSupport.awaitFrames((GLSurfaceView) aActivity.findViewById(R.id.surfaceviewspinner), aFrames);
	}

	@Test
	public void spinStopsOnASectorThatSurvivesRecreation() throws Exception {
		controller = Robolectric.buildActivity(ActivitySpinner.class).setup();
		Activity activity = controller.get();
		awaitFrames(activity, 1);
		MySpinner needle = spinner(activity, 0);
		activity.findViewById(R.id.button_spinner_spin).performClick();
		// The first wait proves the click started a spin, and the second that it came to rest,
		// with up to 30 s of real time for the slowdown.
		TestSupport.runUntil("spin", 2000, () -> (double) ReflectionHelpers.getField(needle, "speed") > 0);
		TestSupport.runUntil("stop", 30000, () -> (double) ReflectionHelpers.getField(needle, "speed") == 0);
		// Two more frames are drawn before the resting position is read.
		awaitFrames(activity, 2);
		double pos = renderer(activity).spinner_getpos(0);
		// Truncates the current sector to the index compared after recreation.
		int sector = (int) needle.cursector;
		assertTrue("moved", pos != 0);
		assertTrue("sector " + sector, sector >= 0 && sector < 6); // default set: numbers 1 to 6

		// recreate destroys and rebuilds the activity with its saved state; the new renderer must
		// report the same position within 1e-9 and the same sector.
		controller.recreate();
		activity = controller.get();
		awaitFrames(activity, 2);
		assertEquals(pos, renderer(activity).spinner_getpos(0), 1e-9);
		assertEquals(sector, (int) spinner(activity, 0).cursector);
	}

	/** Settings changed through the menu reach both wheels; entry 17 of custom set 2 has its own default. */
	@Test
	public void settingsSetTheSectorsOfBothWheels() throws Exception {
		controller = Robolectric.buildActivity(ActivitySpinner.class).setup();
		Activity activity = controller.get();
		awaitFrames(activity, 1);
		// Calls the menu handler directly with a fake item instead of clicking the menu.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.spinner_action_settings));
		// The settings screen is started for a result and told which preference XML to load.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(R.xml.pref_spinner, settings.getIntExtra("prefxmlres", 0));
		// Writes the values as the settings screen would save them; that screen is never run in
		// this test.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("pref_spinner_style", "3")
				.putString("pref_spinner0_sectors", "502")
				.putString("pref1_spinner_customset2_n", "17")
				.putString("pref_spinner1_sectors", "409")
				.commit();
		// Delivering RESULT_OK for the same intent makes the activity apply the new settings to
		// its wheels.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		awaitFrames(activity, 2);

		String[] outer = ReflectionHelpers.getField(spinner(activity, 0), "alphabet");
		// The outer wheel takes 17 sectors from the custom set, the last being "Q".
		assertEquals(17, outer.length);
		assertEquals("Q", outer[16]);
		String[] inner = ReflectionHelpers.getField(spinner(activity, 1), "alphabet");
		// The inner wheel, used with style 3, gets the sectors 1 to 9.
		assertArrayEquals(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" }, inner);
	}

	@Test
	public void settingsEnableTheInnerWheelForTwoWheelsOnly() {
		Intent intent = new Intent().putExtra("prefxmlres", R.xml.pref_spinner);
		// Builds the settings screen directly with the spinner XML; it is stored in controller so
		// that tearDown closes it.
		ActivityController<MyPreferencesActivity> settings = Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup();
		controller = settings;
		PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
				.findFragmentById(android.R.id.content);
		// With the default style, the inner wheel's entries start out disabled.
		assertFalse(fragment.findPreference("pref_spinner1_sectors").isEnabled());
		assertFalse(fragment.findPreference("pref_spinner1_colortheme").isEnabled());
		((ListPreference) fragment.findPreference("pref_spinner_style")).setValue("3");
		// Setting the value in code, with no dialog, is enough to enable the inner wheel's entries
		// for style 3.
		assertTrue(fragment.findPreference("pref_spinner1_sectors").isEnabled());
		assertTrue(fragment.findPreference("pref_spinner1_colortheme").isEnabled());
		((ListPreference) fragment.findPreference("pref_spinner_style")).setValue("4");
		// Style 4 disables them again.
		assertFalse(fragment.findPreference("pref_spinner1_sectors").isEnabled());
	}
}
