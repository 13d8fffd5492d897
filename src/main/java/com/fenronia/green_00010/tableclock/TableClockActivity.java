/*
 * Shows a full-screen table clock whose time and date lines are restyled from PreferenceList
 * settings and redrawn by a repeating Timer. textColorSizeSet builds the time and date patterns
 * into static fields and styles the text views, backImageSet picks the background drawable, and
 * timerStart schedules a task that posts each tick to the UI thread, where the patterns are
 * applied to the current Date. onCreate and onResume run these steps, and onPause cancels the
 * timer and unregisters the battery receiver. While it is registered, that receiver keeps the
 * screen on during AC or USB charging when the sleep setting allows. The options menu opens
 * settings, two external views and an info dialog.
 */
package com.fenronia.green_00010.tableclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TableClockActivity extends Activity {
	/**
	 * Every Log.d call in this class is guarded by DEBUG_FLG, so with false nothing is logged.
	 */
	public static String LOG_TAG = "***DEBUG_FLG***";
	public static boolean DEBUG_FLG = false;

	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Set to null in onPause after cancel, because a cancelled Timer cannot schedule again;
	 * timerStart builds a new one whenever this is null.
	 */
	private Timer timer = null;
	/**
	 * Created in timerStart on the calling lifecycle thread, so the Runnables posted from the
	 * timer thread update the views there.
	 */
	private Handler handler = null;

	TextView dText01 = null;
	TextView dText02 = null;
	TextView dText03 = null;
	FrameLayout dFrameLayout01 = null;
	LinearLayout dClockPosition = null;
	SimpleDateFormat sdf_old = new SimpleDateFormat("HH:mm");

	/**
	 * Rewritten on every battery broadcast; only the AC and USB plugged values make it true.
	 */
	public static boolean charging_flg = false;
	public static ImageView mImageView = null;
	
	static String mTmpFileName = null;
	/**
	 * Filled by textColorSizeSet and read on each tick, so it must be set before the first tick;
	 * onCreate calls textColorSizeSet before timerStart for that reason.
	 */
	static String dispTimeFormat = null;
	static String dispDateFormat = null;
	static boolean ampmLocale = false;

	private static final int DIALOG_ID = 1;
	/**
	 * Passed to menu.add and matched in onOptionsItemSelected; all items use order 0, so the menu
	 * shows them in the order they are added.
	 */
	private static final int MENU_ID_MENU1 = 2;
	private static final int MENU_ID_MENU2 = 3;
	private static final int MENU_ID_MENU3 = 4;
	private static final int MENU_ID_MENU4 = 5;
	private static final int MENU_ID_MENU5 = 6;

	private static final String ACTION_BTNCLICK =
		"com.fenronia.green_00010.tableclock.TableClockActivity.ACTION_BTNCLICK";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		dFrameLayout01 = (FrameLayout)findViewById(R.id.FrameLayout01);
		dClockPosition = (LinearLayout)findViewById(R.id.LinearLayout01);
		dText02 = (TextView)findViewById(R.id.TextView02);
		dText03 = (TextView)findViewById(R.id.TextView03);
		// Blank until the first timer tick fills them.
		dText02.setText("");
		dText03.setText("");

		// Needs dText02, dText03 and dClockPosition bound, so it runs after the findViewById
		// calls.
		textColorSizeSet();
		
		backImageSet();

		timer = new Timer(true);
		timerStart();
	}
	
	/**
	 * Maps the background-color setting to a drawable; an unknown key gets back3, the same image
	 * as Red.
	 */
	private void backImageSet(){
		mImageView = (ImageView) findViewById(R.id.photo);

		//Background image set
		String bcKey = PreferenceList.isBackColorKey(getBaseContext());
		if(bcKey.equals("None")){
			mImageView.setImageResource(R.drawable.backwid01);
		}else if(bcKey.equals("Gray")) {
			mImageView.setImageResource(R.drawable.back1);
		}else if(bcKey.equals("Blue")){
			mImageView.setImageResource(R.drawable.back2);
		}else if(bcKey.equals("Red")) {
			mImageView.setImageResource(R.drawable.back3);
		}else if(bcKey.equals("Green")) {
			mImageView.setImageResource(R.drawable.back4);
		}else if(bcKey.equals("Black")){
			mImageView.setImageResource(R.drawable.back5);
		}else if(bcKey.equals("Pale")){
			mImageView.setImageResource(R.drawable.back6);
		}else{
			mImageView.setImageResource(R.drawable.back3);
		}
		// FIT_XY stretches the image to the full view size, ignoring its aspect ratio.
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		if(DEBUG_FLG) Log.d(LOG_TAG, "BACK IMAGE-"+bcKey);
	}

	/**
	 * Example: 12-hour mode, seconds on, AM/PM on with setting "1" gives "aaa hh:mm:ss"; 24-hour
	 * with nothing else gives "HH:mm".
	 */
	private void textColorSizeSet(){
		
		String dispFormat;
		//time format (24h / 12h, seconds, AM/PM)
		if(PreferenceList.isDisp2412Key(getBaseContext())){
			dispFormat = "HH:mm";
		}else{
			dispFormat = "hh:mm";
		}
		// Seconds are added before the AM/PM step, so the marker sits outside the whole time, for
		// example "hh:mm:ss aaa".
		if(PreferenceList.isDispSecKey(getBaseContext())) dispFormat += ":ss";
		if(PreferenceList.isDispAMPMKey(getBaseContext())){
			// Any value other than "1" puts the marker after the time.
			if(PreferenceList.isDispSetAMPMKey(getBaseContext()).equals("1")){
				dispFormat = "aaa " + dispFormat;
			}else{
				dispFormat += " aaa";
			}
		}
		dispTimeFormat = dispFormat;	//format set
		// Decides whether each tick formats the time with Locale.JAPAN or Locale.US, which sets
		// the language of the AM/PM marker.
		ampmLocale = PreferenceList.isDispJPUSKey(getBaseContext());
		//date format
		// Throws NumberFormatException if the stored value is not a whole number; numbers outside
		// 1-7 fall back to the first pattern.
		int ndf = Integer.parseInt(PreferenceList.isDispDateFormatKey(getBaseContext()));
		switch(ndf){
			case 1: dispDateFormat = "yyyy/MM/dd (EEE)"; break;
			case 2: dispDateFormat = "yyyy/MM/dd"; break;
			case 3: dispDateFormat = "dd/MM/yyyy (EEE)"; break;
			case 4: dispDateFormat = "dd/MM/yyyy"; break;
			case 5: dispDateFormat = "MM/dd/yyyy (EEE)"; break;
			case 6: dispDateFormat = "MM/dd/yyyy"; break;
			// The CJK characters are not ASCII letters, so SimpleDateFormat copies them as literal
			// text between the fields.
			case 7: dispDateFormat = "yyyy年 MM月 dd日  (EEE)"; break;
			default: dispDateFormat = "yyyy/MM/dd (EEE)"; break;
		}
		////////////////////////////////////////////////////////////////////////////////////////////////
		float shadowRadius = 3.0F, shadowDx = 3.0F, shadowDy = 4.0F;
		//ClockPosition
		String mText = PreferenceList.isTextGravityKey(getBaseContext());
		
		// With no final else, an unrecognised position leaves the gravity from the layout
		// unchanged.
		if(mText.equals("Top")){
			dClockPosition.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		}else if(mText.equals("Middle")) {
			dClockPosition.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		}else if(mText.equals("Bottom")) {
			dClockPosition.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		}
		
		//text color set
		int shadowColor = Color.DKGRAY;
		mText = PreferenceList.isTextColorKey(getBaseContext());
		if(mText.equals("White")){
			dText02.setTextColor(Color.WHITE);
			dText03.setTextColor(Color.WHITE);
			shadowColor = Color.DKGRAY;
		}else if(mText.equals("Blue")){
			dText02.setTextColor(Color.BLUE);
			dText03.setTextColor(Color.BLUE);
			shadowColor = 0xFF000044;	//dBlue
		}else if(mText.equals("Red")) {
			dText02.setTextColor(Color.RED);
			dText03.setTextColor(Color.RED);
			shadowColor = 0xFF440000;	//dRed
		}else if(mText.equals("Green")) {
			dText02.setTextColor(Color.GREEN);
			dText03.setTextColor(Color.GREEN);
			shadowColor = 0xFF004400;	//dGreen
		}else if(mText.equals("Black")){
			dText02.setTextColor(Color.BLACK);
			dText03.setTextColor(Color.BLACK);
			shadowColor = 0xFF777777;	//dBlack
		}else{
			dText02.setTextColor(Color.WHITE);
			dText03.setTextColor(Color.WHITE);
			shadowColor = Color.DKGRAY;
		}
		if(DEBUG_FLG) Log.d(LOG_TAG, "TEXT COLOR-"+mText);
		
		//text size set
		mText = PreferenceList.isTextSizeKey(getBaseContext());
		if(DEBUG_FLG) Log.d(LOG_TAG, "TEXT Size-"+mText);
		if(mText.equals("Large")){
			dText02.setTextSize(80); dText03.setTextSize(60);
			shadowRadius = 3.0F; shadowDx = 3.0F; shadowDy = 8.0F;
			// Large and Medium drop the date shadow 3 px less than the time shadow (8 vs 5).
			dText03.setShadowLayer(shadowRadius, shadowDx, shadowDy - 3, shadowColor);
		}else if(mText.equals("Medium")) {
			dText02.setTextSize(60); dText03.setTextSize(40);
			shadowRadius = 3.0F; shadowDx = 3.0F; shadowDy = 6.0F;
			dText03.setShadowLayer(shadowRadius, shadowDx, shadowDy - 3, shadowColor);
		}else if(mText.equals("Small")) {
			dText02.setTextSize(40); dText03.setTextSize(20);
			shadowRadius = 3.0F; shadowDx = 3.0F; shadowDy = 4.0F;
			// Small and unknown sizes drop the date shadow 2 px less than the time shadow (4 vs
			// 2).
			dText03.setShadowLayer(shadowRadius, shadowDx, shadowDy - 2, shadowColor);
		}else{
			// Same values as Small.
			dText02.setTextSize(40); dText03.setTextSize(20);
			shadowRadius = 3.0F; shadowDx = 3.0F; shadowDy = 4.0F;
			dText03.setShadowLayer(shadowRadius, shadowDx, shadowDy - 2, shadowColor);
		}

		if(DEBUG_FLG) Log.d(LOG_TAG, "TEXT Shadow-"+PreferenceList.isTextShadowKey(getBaseContext()));
		//shadow
		if(PreferenceList.isTextShadowKey(getBaseContext())){
			dText02.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		}else{
			dText02.setShadowLayer(0, 0, 0, shadowColor);
			dText03.setShadowLayer(0, 0, 0, shadowColor);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();

		//バッテリー情報取得
		IntentFilter  filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest state at once and
		// the screen flag is set without waiting for a change.
		registerReceiver(mBroadcastReceiver,  filter);

		timerStart();
		// Reapplied here so that changes made in PreferenceList take effect on return.
		textColorSizeSet();
		backImageSet();
		if(DEBUG_FLG) Log.d(LOG_TAG, "battery-"+PreferenceList.isSleepKey(getBaseContext()));
	}

	@Override
	protected void onPause(){
		super.onPause();

		timer.cancel();
		timer = null;

		//バッテリー情報収集停止
		unregisterReceiver(mBroadcastReceiver);

		if(DEBUG_FLG) Log.d(LOG_TAG, "onPause");
	}

	private void timerStart(){
		if(handler == null) handler = new Handler();
		if(timer == null) timer = new Timer(true);

		// Ticks every minute when seconds are hidden and every second when shown. The first tick is
		// due at the start of the current minute or second, so it comes at once and the rest fall
		// on each whole minute or second.
		long tmr = 60000;
		if(PreferenceList.isDispSecKey(getBaseContext())) tmr = 1000;	
		if(DEBUG_FLG) Log.d(LOG_TAG, "timer.schedule " + tmr);
		// A TimerTask runs on the Timer's own daemon thread, so view updates go through
		// handler.post.
		timer.scheduleAtFixedRate(new TimerTask(){
			public void run(){

				// Postメソッドで同期表示
				handler.post(new Runnable(){

					public void run(){
						Date date = new Date();
						SimpleDateFormat sdf;
						// Formatters are rebuilt on each tick, so new patterns from
						// textColorSizeSet apply without rescheduling.
						if(ampmLocale){
							sdf = new SimpleDateFormat(dispTimeFormat, Locale.JAPAN);
						}else{
							sdf = new SimpleDateFormat(dispTimeFormat, Locale.US);	//dText02
						}

						// Uses the device default locale, so day names from EEE follow the system
						// language.
						SimpleDateFormat sdf2 = new SimpleDateFormat(dispDateFormat);	//dText03
						dText02.setText(sdf.format(date));
						dText03.setText(sdf2.format(date));
					}
				});
			}
		}, new Date(System.currentTimeMillis() / tmr * tmr), tmr);
	}

	// バッテリーの情報に関するBroadcastReceiverクラス
	private BroadcastReceiver  mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			//バッテリー状態に変化があった時の処理
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

				// 以下で取得する値の範囲は
				// 端末の機種に依って異なる可能性があります。

				// 充電状態(ステータス)
				int _status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				// 電池の健康状態
				int _health = intent.getIntExtra(BatteryManager. EXTRA_HEALTH, 0);
				// 電池の存在
				boolean _present = intent.getBooleanExtra(BatteryManager. EXTRA_PRESENT, false);
				// 電池レベル
				int _level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// 電池の満充電量
				int _scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				// アイコンID
				int _icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
				// 充電方式
				int _plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				// 電池電圧
				int _voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				// 電池温度
				int _temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				// 電池技術
				String _technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

				// Reset on every broadcast; any plugged value other than AC or USB, including 0 on
				// battery, leaves it false.
				charging_flg = false;
				
				switch(_plugged){
				case BatteryManager.BATTERY_PLUGGED_AC:
					charging_flg = true;
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					charging_flg = true;
					break;
				default:
					break;
				}
				// The keep-on flag is set only while charging with the sleep setting on; otherwise
				// it is cleared so the screen can time out.
				if(charging_flg && PreferenceList.isSleepKey(getBaseContext())){
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else{
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	};

	@Override	//メニュー作成
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, MENU_ID_MENU1, 0, "App Portal");
		menu.add(0, MENU_ID_MENU4, 0, "More apps");
		menu.add(0, MENU_ID_MENU2, 0, "Setting").setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_ID_MENU3, 0, "Info").setIcon(android.R.drawable.ic_menu_info_details);
		// Activity's default returns true, so the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override	//メニュー表示直前に呼び出される
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	//項目選択時に呼び出される

		// True for the items handled here; any other ID goes to super.
		boolean ret = false;
		Intent intent2;
		switch(item.getItemId()){

			case MENU_ID_MENU2: //設定
				// PreferenceActivity 呼び出し
				intent2 = new Intent(this, PreferenceList.class);
				startActivity(intent2);
				ret = true;
				break;

			case MENU_ID_MENU1:	//App Portal
				// Both web and market entries hand a URI to whatever app handles ACTION_VIEW for
				// it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-portal.example/"));
				startActivity(browserIntent);
				ret = true;
				break;

			case MENU_ID_MENU4:	//More Apps
				
				Intent moreApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Works Inc."));
				startActivity(moreApp);
				
				ret = true;
				break;
				
			case MENU_ID_MENU3: //Info
				// showDialog builds this ID once through onCreateDialog and reuses the same dialog
				// on later calls.
				showDialog(DIALOG_ID);
				ret = true;
				break;

			default: ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	//Information Dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch(id){
			case DIALOG_ID:
				// Web URLs in the info text become tappable links, and the ScrollView lets long
				// text scroll inside the dialog.
				TextView tv = new TextView(this);
				tv.setAutoLinkMask(Linkify.WEB_URLS);
				CharSequence text = getString(R.string.text);
				tv.setText(text);
				tv.setPadding(10, 10, 10, 10);
				ScrollView sv = new ScrollView(this);
				sv.addView(tv);

				builder = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setIcon(R.drawable.icon)
					.setView(sv)
					.setNeutralButton("OK", new DialogInterface.OnClickListener(){
						// Left empty because an AlertDialog button dismisses the dialog by itself.
						public void onClick(DialogInterface dialog, int whichButton) {
							// OKボタンを押したときの処理
						}
					});
				dialog = builder.create();
				break;

				// Unknown IDs are passed to super.
				default: dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
