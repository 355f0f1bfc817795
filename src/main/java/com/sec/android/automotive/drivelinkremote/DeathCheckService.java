/*
 * Service that turns the drive-link settings off when the home launcher comes to the foreground or
 * when car_mode_on changes. onCreate, onStartCommand and the binder's start() each register it
 * with the shared ForgroundApplicationChecker, guarded by isRegisterObserver so it is registered
 * once. The checker calls launcherAppForgroundEvent, which runs finishProcess to reset the flags,
 * broadcast UNREGISTER_NOTI and stop the service. CarModeObserver reacts to any car_mode_on change
 * by clearing two settings, broadcasting CAR_MODE_CHANGED and stopping. onDestroy removes both
 * registrations.
 */
package com.sec.android.automotive.drivelinkremote;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

public class DeathCheckService extends Service implements
        ForgroundApplicationChecker.LauncherAppForgroundEventListener {

    private static final String TAG = "[DeathCheckService]";
    private CarModeObserver mCarModeObserver;

    /**
     * Built in onCreate with a Handler on the constructing thread's looper, so onChange runs on
     * the service's main thread.
     */
    public class CarModeObserver extends ContentObserver {

        public CarModeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "CarModeObserver-onChange");

            // Failures while clearing the settings are only printed, so the broadcast and stopSelf
            // below still run.
            try {
                if (DLSettings.getInt(getApplicationContext(), DLSettings.SETTING_DRIVLINK) == 1) {
                    Log.d(TAG, "CarModeObserver-onChange : drive_link_setting off");
                    DLSettings.putInt(getApplicationContext(), DLSettings.SETTING_DRIVLINK, 0);
                }

                if (DLSettings.getInt(getApplicationContext(), DLSettings.CARMODE_MULTI_SETTING, 0) == 1) {
                    Log.d(TAG, "CarModeObserver-onChange : drive_link_multi_setting off");
                    DLSettings.putInt(getApplicationContext(), DLSettings.CARMODE_MULTI_SETTING, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setPackage limits delivery of the broadcast to the drive-link package.
            Intent mintent = new Intent();
            mintent.setAction("com.sec.android.automotive.drivelink.CAR_MODE_CHANGED");
            mintent.setPackage("com.sec.android.automotive.drivelink");
            sendBroadcast(mintent);
            // Any change to car_mode_on, whatever its new value, ends the service.
            stopSelf();
        }
    }

    /**
     * Binder returned to bound clients; start() makes sure the launcher watch is registered, and
     * stop() only logs.
     */
    private final IDeathCheckService.Stub mBinder = new IDeathCheckService.Stub() {

        @Override
        public void start() throws RemoteException {
            Log.d(TAG, "IDeathCheckService.Stub start()");

            if (!ForgroundApplicationChecker.getInstance(
                    getApplicationContext()).isRegisterObserver()) {
                ForgroundApplicationChecker.getInstance(
                        getApplicationContext()).registerObserver(
                        DeathCheckService.this);
            }
        }

        @Override
        public void stop() throws RemoteException {
            Log.d(TAG, "IDeathCheckService.Stub stop()");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        if (!ForgroundApplicationChecker
                .getInstance(getApplicationContext()).isRegisterObserver()) {
            ForgroundApplicationChecker
                    .getInstance(getApplicationContext())
                    .registerObserver(DeathCheckService.this);
        }
        Log.d(TAG, "Service is created");
        mCarModeObserver = new CarModeObserver();
        // Observes the same table that DLSettings.getInt reads on this API level, so writes made
        // through DLSettings.putInt trigger onChange.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1)
            this.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("car_mode_on"), false,
                    mCarModeObserver);
        else
            this.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("car_mode_on"), false,
                    mCarModeObserver);
        Log.d("TAG", "Settings car_mode_on="
                + DLSettings.getInt(getApplicationContext(), DLSettings.CARMODE_ON));
        // When car mode is already off at creation, the system-key block is cleared; a missing
        // car_mode_on (-1) leaves the block as it is.
        if (DLSettings.getInt(getApplicationContext(), DLSettings.CARMODE_ON) == 0) {
            DLSettings.putIntSecure(getApplicationContext(),
                    DLSettings.CARMODE_BLOCKING_SYSTEM_KEY, 0);
        }
    }

    /**
     * Resets car_mode_on and drive_link_setting from 1 to 0. It writes 0 to the multi setting on
     * every path, including a failed read. It clears the block flag when it is 1 or missing
     * (negative). It then asks the drive-link package to drop its notification and stops the
     * service.
     */
    public void finishProcess() {
        Log.d(TAG, "DeathCheckService will be close ");
        // drivelink setting set to be 0
        if (DLSettings.getInt(getApplicationContext(), DLSettings.CARMODE_ON) == 1) {
            DLSettings.putInt(getApplicationContext(), DLSettings.CARMODE_ON, 0);
        }

        if (DLSettings.getInt(getApplicationContext(), DLSettings.SETTING_DRIVLINK) == 1) {
            DLSettings.putInt(getApplicationContext(), DLSettings.SETTING_DRIVLINK, 0);
        }

        try {
            if (DLSettings.getInt(getApplicationContext(),
                    DLSettings.CARMODE_MULTI_SETTING, 0) == 1) {
                DLSettings.putInt(getApplicationContext(), DLSettings.CARMODE_MULTI_SETTING, 0);
            } else {
                DLSettings.putInt(getApplicationContext(), DLSettings.CARMODE_MULTI_SETTING, 0);
            }
        } catch (Exception e) {
            DLSettings.putInt(getApplicationContext(), DLSettings.CARMODE_MULTI_SETTING, 0);
            e.printStackTrace();
        }

        int nBsVal = DLSettings.getIntSecure(getApplicationContext(),
                DLSettings.CARMODE_BLOCKING_SYSTEM_KEY);
        if (nBsVal == 1) {
            DLSettings.putIntSecure(getApplicationContext(),
                    DLSettings.CARMODE_BLOCKING_SYSTEM_KEY, 0);
            Log.d(TAG, "car_mode_blocking_system_key changed to 0 by deathcheck");
        } else if (nBsVal < 0) {
            Log.d(TAG, "key is not defined. force set system key block to zero.");
            DLSettings.putIntSecure(getApplicationContext(),
                    DLSettings.CARMODE_BLOCKING_SYSTEM_KEY, 0);
        }

        Intent mintent = new Intent();
        mintent.setAction("com.sec.android.automotive.drivelink.UNREGISTER_NOTI");
        mintent.setPackage("com.sec.android.automotive.drivelink");
        sendBroadcast(mintent);
        stopSelf();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service-started");

        if (!ForgroundApplicationChecker
                .getInstance(getApplicationContext()).isRegisterObserver()) {
            ForgroundApplicationChecker
                    .getInstance(getApplicationContext())
                    .registerObserver(DeathCheckService.this);
        }

        // START_STICKY lets the system recreate the service after it is killed; the next
        // onStartCommand then registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service-destroy");
        // Unregistering the checker also clears its singleton, so the next getInstance builds a
        // fresh instance.
        getContentResolver().unregisterContentObserver(mCarModeObserver);

        if (ForgroundApplicationChecker
                .getInstance(getApplicationContext()).isRegisterObserver()) {
            ForgroundApplicationChecker
                    .getInstance(getApplicationContext())
                    .unRegisterObserver();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void launcherAppForgroundEvent(boolean isLauncherAppForground) {
        // Only a true value acts, and the checker only ever sends true.
        if (isLauncherAppForground) {
            finishProcess();
        }
    }
}
