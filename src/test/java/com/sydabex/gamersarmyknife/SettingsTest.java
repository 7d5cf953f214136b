/*
 * Builds the settings screen only from the intent that the score menu starts for a result, so the
 * screen gets exactly the extras the menu set. The tests then check summaries, the entries that
 * depend on App.isPro, and the about, rate and pro links. App.isPro is a static flag that a test
 * may turn on, so tearDown sets it back.
 */
package com.sydabex.gamersarmyknife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screens as the menus open them, and the menus' other links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityController<ActivityScore> screen;
	private ActivityController<MyPreferencesActivity> settings;

	@After
	public void tearDown() {
		// The flag is static, so it is set back for the tests that follow.
		App.isPro = false;
		// Only the tests that go through openSettings set this field.
		if (settings != null) settings.pause().stop().destroy();
		screen.pause().stop().destroy();
	}

	private PreferenceFragment openSettings() {
		screen = Robolectric.buildActivity(ActivityScore.class).setup();
		shadowOf(screen.get()).clickMenuItem(R.id.score_action_settings);
		Intent intent = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// The menu must target the preferences activity; the same intent, extras included, then
		// starts it.
		assertEquals(MyPreferencesActivity.class.getName(), intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup();
		return (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void settingsFromTheMenuShowSummariesAndKeepProEntriesDisabledOnTheFreeBuild() {
		PreferenceFragment fragment = openSettings();
		ListPreference step = (ListPreference) fragment.findPreference("pref_score_values");
		// The summary shows the chosen entry's label and updates as soon as a new value is set:
		// "10".
		assertEquals(step.getEntry(), step.getSummary());
		step.setValue("10");
		assertEquals("10", step.getSummary().toString());
		// On the free build a player name entry stays disabled and the info entry is present.
		assertFalse(fragment.findPreference("pref1_score_players_1").isEnabled());
		assertTrue(fragment.findPreference("pref_score_custom_info") != null);
	}

	@Test
	public void onProThePlayerCountEnablesItsNamesAndTheInfoEntryGoes() {
		App.isPro = true;
		PreferenceFragment fragment = openSettings();
		((ListPreference) fragment.findPreference("pref_score_players_n")).setValue("3");
		assertTrue(fragment.findPreference("pref1_score_players_3").isEnabled());
		assertFalse(fragment.findPreference("pref1_score_players_4").isEnabled());
		assertNull(fragment.findPreference("pref_score_custom_info"));
	}

	@Test
	public void aboutRateAndProLinks() {
		screen = Robolectric.buildActivity(ActivityScore.class).setup();
		ActivityScore activity = screen.get();
		shadowOf(activity).clickMenuItem(R.id.score_action_about);
		// getNextStartedActivity takes the started intents one at a time, so each check reads the
		// intent its own click started.
		assertEquals(ActivityAbout.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.score_action_rate);
		// Rate opens the store page for this app's own package; pro opens the page for the id held
		// in the gakp_id string.
		assertEquals(Uri.parse("market://details?id=com.sydabex.gamersarmyknife"), shadowOf(activity).getNextStartedActivity().getData());
		shadowOf(activity).clickMenuItem(R.id.score_action_pro);
		assertEquals("market://details?id=" + activity.getString(R.string.gakp_id), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
