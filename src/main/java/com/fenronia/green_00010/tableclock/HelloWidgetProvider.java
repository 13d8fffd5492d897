/*
 * Keeps a home-screen clock widget showing the current time and date. It pairs a one-shot alarm
 * aimed at each minute boundary with a short-lived service that redraws the widget. onUpdate and
 * onReceive both re-arm the alarm through setAlarm and start MyService. MyService formats the time
 * and date, pushes them to the widgets of this provider, and attaches a click broadcast to both
 * text views. That click comes back to onReceive, which refreshes the widget and opens
 * TableClockActivity.
 */
package com.fenronia.green_00010.tableclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

// ■時計ウィジット追加受け取り
public class HelloWidgetProvider extends AppWidgetProvider{

	public static String LOG_TAG = TableClockActivity.LOG_TAG;
	public static boolean DEBUG_FLG = TableClockActivity.DEBUG_FLG;							// デバッグログフラグ
	private static final String ACTION_START_MY_ALARM = "com.fenronia.green_00010.tableclock.HelloWidgetProvider.ACTION_START_MY_ALARM";
	/**
	 * One minute in milliseconds; it is both the step added and the unit rounded to in setAlarm.
	 */
	private final long INTERVAL = 60000L;									// 時計更新間隔
	public static ImageView mImageView = null;
	
	// ■次の分の境目にアラーム設定
	private void setAlarm(Context context) {
		Intent intent = new Intent(context, HelloWidgetProvider.class);		// インテント設定
		intent.setAction(ACTION_START_MY_ALARM);
		// Same context, intent, request code 0 and flags 0 each time, so repeated calls get a
		// matching PendingIntent and am.set replaces the earlier alarm rather than adding another.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The extra millisecond pushes a call made just before a boundary to the following minute:
		// now 119999 yields 180000, not an alarm 1 ms away at 120000.
		long curTime = System.currentTimeMillis() + 1;
		long nextTime = curTime + INTERVAL;
		// Rounds down to a multiple of INTERVAL since the epoch: now 125000 gives 185001, then
		// 180000.
		nextTime = nextTime - (nextTime % INTERVAL);
		// RTC does not wake the device; a firing missed while asleep arrives when it next wakes.
		am.set(AlarmManager.RTC, nextTime, operation);
	}

	// ■時計ウィジット更新
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		if (DEBUG_FLG) {
			Log.d(LOG_TAG, "WIDGET-onUpdate");
		}
		setAlarm(context);	// アラーム設定
		Intent intent = new Intent(context, MyService.class);	// インテント設定
		context.startService(intent);							// インテントセット

	}

	// ■受信
	public void onReceive(Context context , Intent intent){
			
		
		// Lets the base class turn standard widget broadcasts into onUpdate, onDeleted, onEnabled
		// and onDisabled calls.
		super.onReceive(context, intent); 
	    String action = intent.getAction();
	    if (DEBUG_FLG) {
	    	Log.d(LOG_TAG, "WIDGET-onReceive intent.getAction() "+action);
	    }
		// This action is the one MyService attaches to the time and date views.
		if ("com.fenronia.green_00010.tableclock.WIDGET_CLICKED".equals(action)) {
			setAlarm(context);	// アラーム設定
			Intent intservice = new Intent(context, MyService.class);	// インテント設定
			context.startService(intservice);
			touchWidget(context);
		}
		// Alarm firings, unlock and clock or time zone changes all redraw the widget and re-aim
		// the alarm at the next minute.
		if ((ACTION_START_MY_ALARM.equals(action))
		 || (Intent.ACTION_USER_PRESENT.equals(action))
		 || (Intent.ACTION_TIME_CHANGED.equals(action))
		 || (Intent.ACTION_TIME_TICK.equals(action))
		 || (Intent.ACTION_TIMEZONE_CHANGED.equals(action))) {
			setAlarm(context);	// アラーム設定
			Intent service = new Intent(context, MyService.class);	// インテント設定
			context.startService(service);							// インテントセット
		}	

		}
	
	// アクションスタート
	public void touchWidget(Context context) {
		if (DEBUG_FLG) {
			Log.d(LOG_TAG, "WIDGET-touchWidget");
		}
		Intent data_intent = new Intent(Intent.ACTION_MAIN);	// インテント設定
		data_intent.setClassName("com.fenronia.green_00010.tableclock",
								"com.fenronia.green_00010.tableclock.TableClockActivity");
		// Needed because the activity is started from a receiver context, not from an activity.
		data_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(data_intent);						// デフォルトのActivity	
	}	

	// ■時計ウィジット有効
	@Override
	public void onEnabled(Context context) {		// 最初の時計追加
		if (DEBUG_FLG) {
			Log.d(LOG_TAG, "WIDGET-onEnabled");
		}
		super.onEnabled(context);
	}
	
	// ■ウィジット削除
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		if (DEBUG_FLG) {
			Log.d(LOG_TAG, "WIDGET-onDeleted");
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {		// 最後の時計削除
		if (DEBUG_FLG) {
			Log.d(LOG_TAG, "WIDGET-onDisabled");
		}
		super.onDisabled(context);
	}

	// ■Service - MyService
	public static class MyService extends Service {
		
		@Override
		public void onStart(Intent intent, int startId) {
			
			// The action matches the click check in onReceive.
			Intent intentWidgetClick = new Intent();
			intentWidgetClick.setAction("com.fenronia.green_00010.tableclock.WIDGET_CLICKED");				
			PendingIntent pendingIntent
				 = PendingIntent.getBroadcast(this, 0 ,intentWidgetClick, 0 );
			
			
			RemoteViews remoteViews = new RemoteViews(
					getPackageName(), R.layout.appwidget_layout);
			remoteViews.setOnClickPendingIntent(R.id.TextView02, pendingIntent);		
			remoteViews.setOnClickPendingIntent(R.id.TextView03, pendingIntent);

			Date date = new Date();
			// Always 24-hour hours and minutes; the weekday name in the date pattern follows the
			// default locale.
			SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd (EEE)");
			remoteViews.setTextViewText(R.id.TextView02, sdftime.format(date));
			remoteViews.setTextViewText(R.id.TextView03, sdfdate.format(date));
			
			ComponentName thisWidget = new ComponentName(this, HelloWidgetProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			// Replaces the views of this provider's widgets with this layout.
			manager.updateAppWidget(thisWidget, remoteViews);
			// Ends the service after this one redraw unless a newer start request has arrived.
			stopSelf(startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

	}
}
