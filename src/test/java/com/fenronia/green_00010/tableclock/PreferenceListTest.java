/*
 * Checks the settings screen against the clock. Opening it must store every default the clock's
 * getters fall back to, and show each boolean key as a checkbox. Each other key must be a list
 * whose entries and values pair up and include the default. A choice made in a list must be
 * stored, then drawn by the clock when it resumes.
 */
package com.fenronia.green_00010.tableclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferenceListTest {

	@Test
	public void settingsScreenShowsEachSettingAndAChosenValueDrivesTheClock() {
		ActivityController<TableClockActivity> clock = Robolectric.buildActivity(TableClockActivity.class).setup();
		// The clock is paused here, as if the user left it for the settings, so the resume at the
		// end is what makes it read the new value.
		clock.pause();
		PreferenceList settings = Robolectric.buildActivity(PreferenceList.class).setup().get();

		// the screen saves its defaults, which must be the ones the getters fall back to
		Map<String, Object> defaults = new HashMap<>();
		for (String key : new String[] {"SleepKey", "TextShadowKey", "Disp2412Key", "DispSecKey"}) defaults.put(key, true);
		for (String key : new String[] {"DispAMPMKey", "DispJPUSKey"}) defaults.put(key, false);
		defaults.put("BackColorKey", "Red");
		defaults.put("TextColorKey", "White");
		defaults.put("TextSizeKey", "Small");
		defaults.put("TextGravityKey", "Middle");
		defaults.put("DispSetAMPMKey", "1");
		defaults.put("DispDateFormatKey", "1");
		assertEquals(defaults, PreferenceManager.getDefaultSharedPreferences(settings).getAll());
		for (Map.Entry<String, Object> setting : defaults.entrySet()) {
			Object shown = settings.findPreference(setting.getKey());
			if (setting.getValue() instanceof Boolean) {
				assertTrue(setting.getKey(), shown instanceof CheckBoxPreference);
			} else {
				ListPreference list = (ListPreference) shown;
				// Entries are the shown labels and entry values the stored strings, so a length
				// mismatch would pair a label with the wrong value.
				assertEquals(setting.getKey(), list.getEntries().length, list.getEntryValues().length);
				assertTrue(setting.getKey(), Arrays.asList(list.getEntryValues()).contains(setting.getValue()));
			}
		}

		ListPreference back = (ListPreference) settings.findPreference("BackColorKey");
		back.performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle(); // lays out the list dialog
		// Picking the third row of the list dialog is expected to store Blue, so this also pins
		// the order of the colour list.
		shadowOf((AlertDialog) back.getDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Blue", PreferenceList.isBackColorKey(settings));

		clock.resume();
		ImageView photo = clock.get().findViewById(R.id.photo);
		// Blue is drawn from back2, the same mapping backgroundFollowsBackColorKey checks
		// directly.
		assertEquals(R.drawable.back2, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}
}
