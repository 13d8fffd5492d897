/*
 * Checks the clock home-screen widget under Robolectric. Placing a widget must arm an RTC alarm on
 * the next whole minute and start the widget's service. Running that service must fill in the time
 * and date views, and a tap on the time must open TableClockActivity. Firing the alarm must then
 * arm the next minute's alarm and start the service again. HomeScreenShadow routes provider-wide
 * updates to every placed widget, so host.getViewFor shows what the service drew.
 */
package com.fenronia.green_00010.tableclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelloWidgetProviderTest.HomeScreenShadow.class)
public class HelloWidgetProviderTest {

	/**
	 * Test stand-in for the home screen's part: Robolectric does not shadow
	 * updateAppWidget(ComponentName, RemoteViews), so this hands it on to each widget of that provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class HomeScreenShadow extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Expands the provider to its placed widget ids and updates each one, which is what
			// lets host.getViewFor reflect the service's RemoteViews.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Peeks rather than pops the alarm, so it stays queued for a later send, but pops the started
	 * service. The trigger must be a multiple of 60000 ms inside (before, before + 60001]: with
	 * before at 10:00:30.500 the only passing value is 10:01:00.000.
	 */
	private static Intent alarmArmedAndServiceStarted(Application app, long before, ShadowAlarmManager alarms) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(0, alarm.triggerAtTime % 60000);
		assertTrue(alarm.triggerAtTime > before && alarm.triggerAtTime <= before + 60001);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(HelloWidgetProvider.MyService.class.getName(), service.getComponent().getClassName());
		return service;
	}

	@Test
	public void widgetShowsTimeAndDateEachMinuteAndATapOpensTheClock() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();

		int widget = host.createWidget(HelloWidgetProvider.class, R.layout.appwidget_layout);
		Intent service = alarmArmedAndServiceStarted(app, before, alarms);
		// Runs the captured service intent through create and one start command, which is what
		// pushes the time and date into the widget.
		Robolectric.buildService(HelloWidgetProvider.MyService.class, service).create().startCommand(0, 1);
		View view = host.getViewFor(widget);
		TextView time = view.findViewById(R.id.TextView02);
		assertTrue(time.getText().toString().matches("([01]\\d|2[0-3]):\\d\\d"));
		assertTrue(((TextView) view.findViewById(R.id.TextView03)).getText().toString()
				.matches("\\d{4}/\\d\\d/\\d\\d \\(\\w+\\)"));

		time.performClick();
		// The click's pending intent is delivered through the main looper, so the activity start
		// is recorded only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TableClockActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		before = System.currentTimeMillis();
		// getNextScheduledAlarm removes the fired alarm, so the helper's peek can only see an
		// alarm armed by this send; before is reset first so the window is measured from the
		// firing.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		alarmArmedAndServiceStarted(app, before, alarms);
	}
}
