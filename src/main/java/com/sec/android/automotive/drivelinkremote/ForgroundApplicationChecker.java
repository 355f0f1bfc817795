/*
 * Process-wide singleton that registers an IProcessObserver with the activity manager and notifies
 * one listener when the home launcher's process comes to the foreground. Foreground callbacks
 * arrive on a binder thread and are posted to the main looper. There the PID is mapped to a
 * process name through getRunningAppProcesses and compared with the default home activity's
 * package. registerObserver and unRegisterObserver toggle isRegisterObserver, and unregistering
 * also clears the static instance, so the next getInstance creates a new one.
 */
package com.sec.android.automotive.drivelinkremote;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class ForgroundApplicationChecker {

	public static final String TAG = "ForgroundApplicationChecker";

	public interface LauncherAppForgroundEventListener {
		public void launcherAppForgroundEvent(boolean isLauncherForground);
	}

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile ForgroundApplicationChecker forgroundApplicationChecker;
	private ForgroundApplicationChecker(Context context) {
		// The context given on first creation is kept for the instance's lifetime; later
		// getInstance arguments are ignored until unRegisterObserver clears the instance.
		this.mContext = context;
		am = ActivityManagerNative.getDefault();
	}

	public static ForgroundApplicationChecker getInstance(Context context) {
		if (forgroundApplicationChecker == null) {
			synchronized (ForgroundApplicationChecker.class) {
				if (forgroundApplicationChecker == null) {
					forgroundApplicationChecker = new ForgroundApplicationChecker(
							context);
				}
			}
		}
		return forgroundApplicationChecker;
	}

	public IActivityManager am;
	private Context mContext = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private IProcessObserver mProcessObserver = null;
	private LauncherAppForgroundEventListener launcherAppForgroundEventListener = null;
	private boolean isRegisterObserver = false;

	public boolean isRegisterObserver() {
		return isRegisterObserver;
	}

	public void registerObserver(
			LauncherAppForgroundEventListener launcherAppForgroundEventListener) {
		// Only one listener is held: a second call while registered is ignored even with a
		// different listener, and a null listener registers nothing.
		if (isRegisterObserver || launcherAppForgroundEventListener == null)
			return;

		// Set before the registration attempt, so it stays true even when registerProcessObserver
		// fails below.
		isRegisterObserver = true;

		try {

			this.launcherAppForgroundEventListener = launcherAppForgroundEventListener;

			mProcessObserver = new IProcessObserver.Stub() {

				public void onProcessDied(int pid, int uid)
						throws RemoteException {

				}

				public void onForegroundActivitiesChanged(int pid, int uid,
						boolean foregrounded) {
					// Posted to the main looper so the process and PackageManager lookups and the
					// listener call run on the main thread, not the binder thread.
					mHandler.post(new Runnable() {
						public void run() {
							// getPackageNameFromPID returns null when foregrounded is false, and
							// null never matches a launcher package, so only foreground changes
							// can fire the event.
							String packageName = getPackageNameFromPID(pid,
									foregrounded);
							if (isLauncherPackageName(packageName)) {
								if (ForgroundApplicationChecker.this.launcherAppForgroundEventListener != null) {
									ForgroundApplicationChecker.this.launcherAppForgroundEventListener
											.launcherAppForgroundEvent(true);
								}
							}
						}
					});
				}

				public void onProcessStateChanged(int pid, int uid, int state)
						throws RemoteException {
				}

				public void onForegroundServicesChanged(int pid, int uid,
						int serviceTypes) {
				}

				public void onProcessStarted(int pid, int processUid,
						int packageUid, String packageName, String processName) {
				}
			};

			am.registerProcessObserver(mProcessObserver);
			Log.v(TAG, "JINSEIL registerProcessObserver");
		} catch (RemoteException e) {
			Log.v(TAG,
					"JINSEIL failed to registerProcessObserver, e = "
							+ e.getMessage());
		} catch (Exception e) {
			Log.v(TAG,
					"JINSEIL failed to registerProcessObserver, e = "
							+ e.getMessage());
			// For a failure other than RemoteException, the manager reference is fetched again and
			// registration is retried once.
			am = ActivityManagerNative.getDefault();
			try {
				am.registerProcessObserver(mProcessObserver);
				Log.v(TAG, "JINSEIL registerProcessObserver");
			} catch (RemoteException e1) {
				Log.v(TAG,
						"JINSEIL failed to registerProcessObserver, e1 = "
								+ e1.getMessage());
			}
		}

	}

	public void unRegisterObserver() {

		if (!isRegisterObserver)
			return;

		isRegisterObserver = false;

		if (launcherAppForgroundEventListener != null) {
			launcherAppForgroundEventListener = null;
		}

		// If no observer was created, only the flag and listener are reset here.
		if (mProcessObserver != null && am != null) {
			try {
				am.unregisterProcessObserver(mProcessObserver);
				mProcessObserver = null;
				Log.v(TAG, "JINSEIL unregisterProcessObserver");
			} catch (RemoteException e) {
				Log.v(TAG,
						"JINSEIL failed to unregisterProcessObserver, e = "
								+ e.getMessage());
			}
		}

		// Clearing the static field makes the next getInstance call create a new checker whose
		// isRegisterObserver is false.
		if (forgroundApplicationChecker != null) {
			forgroundApplicationChecker = null;
		}

	}

	/**
	 * Queries the activities that handle the home intent. With exactly one, its package is
	 * compared to pkgName. With several, the one whose package matches resolveActivity's default
	 * is compared and the method returns right away. If none matches, the first in the list is
	 * compared instead. A null pkgName never matches.
	 */
	private boolean isLauncherPackageName(String pkgName) {
		boolean isLauncher = false;

		Intent homeIntent = new Intent();
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(homeIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() == 1) {
			ResolveInfo ri = list.get(0);
			if (ri.activityInfo.packageName.equals(pkgName)) {
				isLauncher = true;
				Log.w(TAG, "Launcher pkg name:" + pkgName);
			}
		} else {
			// Several home activities: compare against the default one
			ResolveInfo ri = pm.resolveActivity(homeIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			int index = list.size();
			for (int i = 0; i < index; i++) {
				if (list.get(i).activityInfo.packageName
						.equals(ri.activityInfo.packageName)) {
					ri = list.get(i);
					if (ri.activityInfo.packageName.equals(pkgName)) {
						isLauncher = true;
						Log.w(TAG, "Launcher pkg name:" + pkgName);
					}
					return isLauncher;
				}
			}

			if (!isLauncher) {
				ri = list.get(0);
				if (ri.activityInfo.packageName.equals(pkgName)) {
					isLauncher = true;
					Log.w(TAG, "Launcher pkg name:" + pkgName);
				}
			}
		}

		return isLauncher;

	}

	/**
	 * Returns the processName, not a package name, of the running process with this PID. It
	 * returns null when foregrounded is false, when no process has the PID, or when the process
	 * list cannot be read.
	 */
	private String getPackageNameFromPID(int pid, boolean foregrounded) {
		List<ActivityManager.RunningAppProcessInfo> processes = null;
		try {
			processes = am.getRunningAppProcesses();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (processes != null) {
			for (int i = 0; i < processes.size(); i++) {
				ActivityManager.RunningAppProcessInfo ri = processes.get(i);
				if (pid == ri.pid) {
					if (foregrounded) {
						Log.d(TAG, "JINSEIL forgroundAppPkgName:"
								+ ri.processName);
						return ri.processName;
					}
				}
			}
		}
		return null;
	}
}
