/*
 * Starts DeathCheckService on the START_SERVICE action and stops it on STOP_SERVICE; any other
 * action is only logged.
 */
package com.sec.android.automotive.drivelinkremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, DeathCheckService.class);
		String action = intent.getAction();
		Log.d("DriveLinkRemote", "recieved:" + action);

		// equals is called on the constant, so a null action falls through both branches without
		// throwing.
		if ("com.sec.android.automotive.drivelinkremote.START_SERVICE"
				.equals(action)) {
			context.startService(service);
		} else if ("com.sec.android.automotive.drivelinkremote.STOP_SERVICE"
				.equals(action)) {
			context.stopService(service);
		}
	}
}
