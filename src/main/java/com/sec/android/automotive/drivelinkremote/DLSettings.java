/*
 * Wraps Android's Settings provider with int and string get and put helpers for the car-mode keys
 * declared here. The int getters without a default turn SettingNotFoundException into -1, which
 * callers read as a missing key. The unsuffixed getInt, putInt, getString and putString use the
 * Secure table on API level ECLAIR_0_1 and above and the System table below it. The Secure- and
 * System-suffixed helpers each go to their one table.
 */
package com.sec.android.automotive.drivelinkremote;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;

public class DLSettings {
	private static final String TAG="DLSettings_Remote";
    public static final String CARMODE_ON    = "car_mode_on";
    public static final String CARMODE_BLOCKING_SYSTEM_KEY    = "car_mode_blocking_system_key";
    public static final String SETTING_DRIVLINK = "drive_link_setting";
    public static final String CARMODE_MULTI_SETTING     = "drive_link_multi_setting";
    
    /**
     * Reads from Settings.System and returns -1 when the key is missing, so a stored -1 cannot be
     * told apart from an absent key.
     */
    public static int getIntSystem (Context ctx, String strKey){
        int nRet = -1;
        
        try{
            nRet= Settings.System.getInt(ctx.getContentResolver(), strKey);
        }catch(SettingNotFoundException e ){
            Log.d(TAG,"get Int System SettingNotFoundException : " + e.toString());
            e.printStackTrace();
        }
        return nRet;
    }
    
    public static String getStringSystem(Context ctx, String strKey){
        return Settings.System.getString(ctx.getContentResolver(), strKey);
    }

	public static void putIntSecure(Context ctx, String strKey, int nputData) {
		Settings.Secure.putInt(ctx.getContentResolver(), strKey, nputData);
	}

	/**
	 * Same -1 contract as getIntSystem, but against Settings.Secure; BootCompleteReceiver and
	 * DeathCheckService test for a negative result to detect a missing key and then create it as
	 * 0.
	 */
	public static int getIntSecure(Context ctx, String strKey) {
		int nRet = -1;
		try {
			nRet = Settings.Secure.getInt(ctx.getContentResolver(), strKey);
		} catch (SettingNotFoundException e) {
			Log.d(TAG, "get Int Secure SettingNotFoundException : " + e.toString());
            e.printStackTrace();
		}
		return nRet;
	}
   
    public static void putStringSecure(Context ctx, String strKey, String strputData) {
		Settings.Secure.putString(ctx.getContentResolver(), strKey, strputData);
	}

	public static String getStringSecure(Context ctx, String strKey) {
		return Settings.Secure.getString(ctx.getContentResolver(), strKey);
	}

	/**
	 * Writes to the same table that getInt and getString read on this API level, so those getters
	 * read a value put here back.
	 */
	public static void putInt(Context ctx, String strKey, int nputData) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1)
			Settings.Secure.putInt(ctx.getContentResolver(), strKey, nputData);
		else
			Settings.System.putInt(ctx.getContentResolver(), strKey, nputData);
	}

	/**
	 * Returns -1 if the key is absent from whichever table the API level selects; callers compare
	 * against 1 or 0, so absence counts as neither.
	 */
	public static int getInt(Context ctx, String strKey) {
		int nRet = -1;
		try {
			nRet = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1 ? Settings.Secure
					.getInt(ctx.getContentResolver(), strKey)
					: Settings.System.getInt(ctx.getContentResolver(), strKey);
		} catch (SettingNotFoundException e) {
			Log.d(TAG, "get Int SettingNotFoundException : " + e.toString());
            e.printStackTrace();
		}
		return nRet;
	}
	
	/**
	 * Never throws for a missing key; it returns defData instead.
	 */
	public static int getInt(Context ctx, String strKey, int defData) {
		// The default is handed to the platform getter, so a missing key returns defData with no
		// exception or log, unlike the two-argument overload.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1 ? Settings.Secure.getInt(
				ctx.getContentResolver(), strKey, defData) : Settings.System
				.getInt(ctx.getContentResolver(), strKey, defData);
	}
	
	public static void putString(Context ctx, String strKey, String strputData){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1)
			Settings.Secure.putString(ctx.getContentResolver(), strKey, strputData);
		else
			Settings.System.putString(ctx.getContentResolver(), strKey, strputData);
	}

	public static String getString(Context ctx, String strKey) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1 ? Settings.Secure.getString(
				ctx.getContentResolver(), strKey) : Settings.System.getString(
				ctx.getContentResolver(), strKey);
	}

}
