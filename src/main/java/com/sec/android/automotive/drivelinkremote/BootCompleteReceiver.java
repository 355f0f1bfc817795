/*
 * Resets car-mode state when the device finishes booting, so no flag left at 1 before a reboot
 * survives it: the system-key block flag is cleared or created as 0, and car mode, the drive-link
 * setting and the multi setting are turned off.
 */
package com.sec.android.automotive.drivelinkremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {

	private static final String TAG = "[BootCompleteReceiver]";
	Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		mContext = context;

		if (action != null) {
			Log.w(TAG, "onReceive action:" + intent.getAction());
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				int nVal = DLSettings.getIntSecure(mContext, DLSettings.CARMODE_BLOCKING_SYSTEM_KEY);
				// getIntSecure returns -1 for a missing key, so 1 means blocked, a negative value
				// means absent, and any other stored value is left as it is.
				if (nVal == 1) {
					Log.d(TAG, "!!!!!unblock system key!!!!!!!!!");
					Settings.Secure.putInt(mContext.getContentResolver(), DLSettings.CARMODE_BLOCKING_SYSTEM_KEY,
							0);
				} else if (nVal < 0) {
					Log.e(TAG,
							"key does not exist -> add key & !!!!!unblock system key!!!!!!!!!");
					DLSettings.putIntSecure(mContext, DLSettings.CARMODE_BLOCKING_SYSTEM_KEY, 0);
				}

				if (DLSettings.getInt(mContext, DLSettings.CARMODE_ON) == 1) {
					DLSettings.putInt(mContext, DLSettings.CARMODE_ON, 0);
				}

				if (DLSettings.getInt(mContext, DLSettings.SETTING_DRIVLINK) == 1) {
					DLSettings.putInt(mContext, DLSettings.SETTING_DRIVLINK, 0);
				}

				// The three-argument getInt falls back to 0 for a missing key, so an absent multi
				// setting is skipped without logging an exception.
				if (DLSettings.getInt(mContext, DLSettings.CARMODE_MULTI_SETTING, 0) == 1) {
					DLSettings.putInt(mContext, DLSettings.CARMODE_MULTI_SETTING, 0);
				}
			}
		}
	}
}
