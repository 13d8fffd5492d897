/*
 * Drives TableClockActivity under Robolectric: launch look and ticking, the options menu, and how
 * each stored setting changes time format, date format, background, text style and keep-screen-on.
 * Settings are written straight into the default shared preferences and picked up through the
 * pause, commit, resume cycle in resumeWith. The clock's ticks come from a separate timer thread,
 * so tick sleeps in real time before draining the main looper, and tests that read the time text
 * take real seconds.
 */
package com.fenronia.green_00010.tableclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TableClockActivityTest {

	/** Lets the timer thread post its ticks, then runs them on the main looper. */
	static void tick(long millis) throws InterruptedException {
		// A real sleep is needed because idle only runs messages already posted; it does not move
		// the timer thread along.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTimeAndDateFullScreenOverRedAndTicks() throws Exception {
		TableClockActivity activity = Robolectric.buildActivity(TableClockActivity.class).setup().get();
		Window window = activity.getWindow();
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		ImageView photo = activity.findViewById(R.id.photo);
		// With no stored settings the background is the Red default, which is drawn from back3.
		assertEquals(R.drawable.back3, shadowOf(photo.getDrawable()).getCreatedFromResId());

		tick(500);
		TextView time = activity.findViewById(R.id.TextView02);
		TextView date = activity.findViewById(R.id.TextView03);
		String first = time.getText().toString();
		assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(date.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\(\\w+\\)"));
		// 1100 ms always crosses at least one second boundary, so the seconds field must have
		// changed.
		tick(1100);
		assertNotEquals(first, time.getText().toString());
	}

	private static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			// Titles are matched exactly against the English strings; a missing title fails the
			// test instead of returning null.
			if (menu.getItem(i).getTitle().equals(title)) return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void optionsMenuOpensSettingsInfoAndLinks() {
		TableClockActivity activity = Robolectric.buildActivity(TableClockActivity.class).setup().get();
		// A RoboMenu is filled by calling onCreateOptionsMenu directly, giving real items to pass
		// to onOptionsItemSelected.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		ShadowActivity shadow = shadowOf(activity);

		assertTrue(activity.onOptionsItemSelected(item(menu, "Setting")));
		// getNextStartedActivity pops the intent, so each later check sees only the activity
		// started by its own item.
		assertEquals(PreferenceList.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		activity.onOptionsItemSelected(item(menu, "App Portal"));
		Intent portal = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		assertEquals("http://app-portal.example/", portal.getDataString());
		activity.onOptionsItemSelected(item(menu, "More apps"));
		Intent more = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market", more.getData().getScheme());

		activity.onOptionsItemSelected(item(menu, "Info"));
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(activity.getString(R.string.app_name), shadowOf(info).getTitle().toString());
		ImageView icon = info.findViewById(android.R.id.icon);
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The info text is expected as the first child of a ScrollView set as the dialog's own
		// view.
		TextView text = (TextView) ((ScrollView) shadowOf(info).getView()).getChildAt(0);
		assertEquals(activity.getString(R.string.text), text.getText().toString());
	}

	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** As the user leaves the clock, changes a setting and comes back. */
	private static void resumeWith(ActivityController<TableClockActivity> clock, SharedPreferences.Editor change) {
		// Committing while paused and then resuming is what makes the activity read the change;
		// every settings test below relies on this order.
		clock.pause();
		change.commit();
		clock.resume();
	}

	@Test
	public void timeAndDateFormatsFollowTheSettings() throws Exception {
		ActivityController<TableClockActivity> clock = Robolectric.buildActivity(TableClockActivity.class).setup();
		TextView time = clock.get().findViewById(R.id.TextView02);
		String hour12 = "(0[1-9]|1[0-2]):\\d\\d:\\d\\d";

		// 12-hour with the marker on. DispSetAMPMKey still holds its default 1, which puts the
		// marker first; 2 moves it after the time, and DispJPUSKey true swaps in the Japanese
		// markers.
		resumeWith(clock, prefs().putBoolean("Disp2412Key", false).putBoolean("DispAMPMKey", true));
		tick(500);
		assertTrue(time.getText().toString(), time.getText().toString().matches("(AM|PM) " + hour12));
		resumeWith(clock, prefs().putString("DispSetAMPMKey", "2"));
		tick(500);
		assertTrue(time.getText().toString(), time.getText().toString().matches(hour12 + " (AM|PM)"));
		resumeWith(clock, prefs().putBoolean("DispJPUSKey", true));
		tick(500);
		assertTrue(time.getText().toString(), time.getText().toString().matches(hour12 + " (午前|午後)"));
		// Resumes away from a minute's turn, so that the first tick can't pass for the turn's tick.
		if ((System.currentTimeMillis() + 2000) % 60000 < 3000) Thread.sleep(3000);
		// The check above: at 59.5 s past a minute, (59.5 + 2) mod 60 = 1.5 s, under 3 s, so it
		// waits 3 s; any start from 58 s to 1 s past is pushed out. Seconds off with 24-hour on
		// leaves only HH:mm.
		resumeWith(clock, prefs().putBoolean("Disp2412Key", true).putBoolean("DispSecKey", false)
				.putBoolean("DispAMPMKey", false));
		tick(500);
		assertTrue(time.getText().toString(), time.getText().toString().matches("([01]\\d|2[0-3]):\\d\\d"));
		// Sleeps to 300 ms after the next minute: at 15 s past, 60300 - 15000 = 45300 ms. The text
		// must then match the wall clock, so a display without seconds still refreshes at the
		// turn.
		tick(60300 - System.currentTimeMillis() % 60000);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), time.getText().toString());

		// patterns[i] belongs to stored value i + 1, and value 8 falls back to the same pattern as
		// 1. Only the static dispDateFormat is compared, not the drawn text.
		String[] patterns = {"yyyy/MM/dd (EEE)", "yyyy/MM/dd", "dd/MM/yyyy (EEE)", "dd/MM/yyyy",
				"MM/dd/yyyy (EEE)", "MM/dd/yyyy", "yyyy年 MM月 dd日  (EEE)", "yyyy/MM/dd (EEE)"};
		for (int i = 0; i < patterns.length; i++) {
			resumeWith(clock, prefs().putString("DispDateFormatKey", String.valueOf(i + 1)));
			assertEquals("format " + (i + 1), patterns[i], TableClockActivity.dispDateFormat);
		}
	}

	@Test
	public void backgroundFollowsBackColorKey() {
		ActivityController<TableClockActivity> clock = Robolectric.buildActivity(TableClockActivity.class).setup();
		// Purple has no image of its own and gets back3, the same as Red; None uses backwid01.
		String[] names = {"None", "Gray", "Blue", "Red", "Green", "Black", "Pale", "Purple"};
		int[] images = {R.drawable.backwid01, R.drawable.back1, R.drawable.back2, R.drawable.back3,
				R.drawable.back4, R.drawable.back5, R.drawable.back6, R.drawable.back3};
		for (int i = 0; i < names.length; i++) {
			resumeWith(clock, prefs().putString("BackColorKey", names[i]));
			ImageView photo = clock.get().findViewById(R.id.photo);
			assertEquals(names[i], images[i], shadowOf(photo.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void textColourSizePositionAndShadowFollowTheSettings() {
		ActivityController<TableClockActivity> clock = Robolectric.buildActivity(TableClockActivity.class).setup();
		TextView time = clock.get().findViewById(R.id.TextView02);
		TextView date = clock.get().findViewById(R.id.TextView03);
		LinearLayout position = clock.get().findViewById(R.id.LinearLayout01);

		String[] colours = {"White", "Blue", "Red", "Green", "Black", "Pink"};
		// Pink yields White's text and shadow colours rather than a colour of its own.
		int[] text = {Color.WHITE, Color.BLUE, Color.RED, Color.GREEN, Color.BLACK, Color.WHITE};
		int[] shadow = {-12303292, -16777148, -12320768, -16759808, -8947849, -12303292};
		for (int i = 0; i < colours.length; i++) {
			resumeWith(clock, prefs().putString("TextColorKey", colours[i]));
			assertEquals(colours[i], text[i], time.getCurrentTextColor());
			assertEquals(colours[i], text[i], date.getCurrentTextColor());
			assertEquals(colours[i], shadow[i], time.getShadowColor());
			assertEquals(colours[i], shadow[i], date.getShadowColor());
		}

		// size: time size, date size, time shadow dy, date shadow dy
		String[] sizes = {"Small", "Medium", "Large", "Huge"};
		// Huge yields the Small values. Shadow dy grows with size, while radius and dx stay 3 at
		// every size.
		float[][] expected = {{40, 20, 4, 2}, {60, 40, 6, 3}, {80, 60, 8, 5}, {40, 20, 4, 2}};
		for (int i = 0; i < sizes.length; i++) {
			resumeWith(clock, prefs().putString("TextSizeKey", sizes[i]));
			float[] shown = {time.getTextSize(), date.getTextSize(), time.getShadowDy(), date.getShadowDy()};
			assertArrayEquals(sizes[i], expected[i], shown, 0.01f);
			assertEquals(3f, time.getShadowRadius(), 0.01f);
			assertEquals(3f, date.getShadowDx(), 0.01f);
		}

		String[] places = {"Top", "Middle", "Bottom", "Left"};
		// Left yields the same gravity as Bottom.
		int[] gravity = {Gravity.CENTER_HORIZONTAL | Gravity.TOP, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM};
		for (int i = 0; i < places.length; i++) {
			resumeWith(clock, prefs().putString("TextGravityKey", places[i]));
			assertEquals(places[i], gravity[i], position.getGravity());
		}

		resumeWith(clock, prefs().putBoolean("TextShadowKey", false));
		assertEquals(0f, time.getShadowRadius(), 0f);
		assertEquals(0f, date.getShadowRadius(), 0f);
	}

	private static boolean keptOn(ActivityController<TableClockActivity> clock, int plugged) {
		// Broadcasts ACTION_BATTERY_CHANGED with only the plugged extra and idles so any
		// registered receiver runs. It then reports whether FLAG_KEEP_SCREEN_ON is set on the
		// window.
		clock.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		shadowOf(Looper.getMainLooper()).idle();
		return (clock.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void screenStaysOnOnlyWhileChargingWithSleepKeyOn() {
		ActivityController<TableClockActivity> clock = Robolectric.buildActivity(TableClockActivity.class).setup();
		// AC and USB keep the screen on, while unplugged and wireless clear the flag, so the flag
		// follows each broadcast and not just the first.
		assertTrue(keptOn(clock, BatteryManager.BATTERY_PLUGGED_AC));
		assertFalse(keptOn(clock, 0));
		assertTrue(keptOn(clock, BatteryManager.BATTERY_PLUGGED_USB));
		assertFalse(keptOn(clock, BatteryManager.BATTERY_PLUGGED_WIRELESS));
		// With SleepKey off the flag stays clear even on AC.
		resumeWith(clock, prefs().putBoolean("SleepKey", false));
		assertFalse(keptOn(clock, BatteryManager.BATTERY_PLUGGED_AC));
	}
}
