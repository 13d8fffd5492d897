/*
 * Shows a settings screen built from R.xml.prefes and offers static getters that each read one
 * value from the app's default SharedPreferences. The screen saves into that same default store,
 * so a value chosen there is returned by the matching getter on its next call. Each getter does a
 * fresh lookup and needs only a Context, so callers elsewhere can read a setting without this
 * activity being open. When a key has never been saved, the getter returns its fixed default.
 * Several getters with an "is" prefix return String values rather than booleans, passed on exactly
 * as stored.
 */
package com.fenronia.green_00010.tableclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

// ■プリファレンス設定
public class PreferenceList extends PreferenceActivity {

	// ■onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Each entry in the XML binds its key to a value in the default preferences, which the
		// getters below read.
		addPreferencesFromResource(R.xml.prefes);		
	} 

	// ■取得 - WidgetBackColorKey
	public static String isWidgetBackColorKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		// Returns "1" when nothing is saved; a value saved under this key as a non-string makes
		// getString throw ClassCastException.
		return preferences.getString("WidgetBackColorKey","1");
	}	
	// ■取得 - DispDateFormatKey
	public static String isDispDateFormatKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getString("DispDateFormatKey","1");
	}	
	// ■取得 - isDispSetAMPMKey
	public static String isDispSetAMPMKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getString("DispSetAMPMKey","1");
	}	
	// ■取得 - isDispJPUSkey
	public static boolean isDispJPUSKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		// Defaults to false, as does DispAMPMKey, while Disp2412Key, DispSecKey, SleepKey and
		// TextShadowKey default to true.
		return preferences.getBoolean("DispJPUSKey",false);
	}	
	// ■取得 - isDispAMPMKey
	public static boolean isDispAMPMKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getBoolean("DispAMPMKey",false);
	}	
	// ■取得 - Disp2412Key
	public static boolean isDisp2412Key(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getBoolean("Disp2412Key",true);
	}
	// ■取得 - DispSecKey
	public static boolean isDispSecKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getBoolean("DispSecKey",true);
	}
	// ■取得 - SleepKey
	public static boolean isSleepKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getBoolean("SleepKey",true);
	}
	// ■取得 - BackColorKey
	public static String isBackColorKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		// Color and other text settings come back as the saved names, such as "Red", with no check
		// against any list.
		return preferences.getString("BackColorKey","Red");
	}
	// ■取得 - TextShadowKey
	public static boolean isTextShadowKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getBoolean("TextShadowKey",true);
	}
	// ■取得 - isTextColorKey
	public static String isTextColorKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getString("TextColorKey","White");
	}
	// ■取得 - isTextSizeKey
	public static String isTextSizeKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getString("TextSizeKey","Small");
	}
	// ■取得 - isTextGravityKey
	public static String isTextGravityKey(Context con ){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
		return preferences.getString("TextGravityKey","Middle");
	}	
}
