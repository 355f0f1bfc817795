/*
 * Drives DeathCheckService under Robolectric: each test seeds car-mode keys through DLSettings,
 * creates the service, then triggers it with a settings write, a faked process-observer callback
 * or a binder call. It then checks the secure settings, the broadcasts aimed at the DriveLink
 * package and whether the service stopped itself. The main looper is idled after each trigger so
 * that posted callbacks run before the assertions.
 */
package com.sec.android.automotive.drivelinkremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DeathCheckServiceTest {

    private static final String DRIVELINK = "com.sec.android.automotive.drivelink";
    private static final String LAUNCHER = "com.example.launcher";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after every test so that observer registration left by one test cannot make
        // isRegisterObserver true in the next one.
        ForgroundApplicationChecker.getInstance(app).unRegisterObserver();
    }

    private int secure(String key) {
        // The -1 default tells an absent key apart from one the service wrote as 0.
        return Settings.Secure.getInt(app.getContentResolver(), key, -1);
    }

    private List<String> broadcastsTo(String pkg) {
        List<String> actions = new ArrayList<>();
        // Keeps only broadcasts whose explicit package is pkg; an intent with no package never
        // matches, because pkg.equals(null) is false.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (pkg.equals(i.getPackage())) {
                actions.add(i.getAction());
            }
        }
        return actions;
    }

    @Test
    public void startUpWithCarModeOffUnblocksSystemKeyAndRegistersChecker() {
        // Car mode is off while the system key is still blocked, so creating the service should
        // reset the key to 0.
        DLSettings.putInt(app, DLSettings.CARMODE_ON, 0);
        DLSettings.putIntSecure(app, DLSettings.CARMODE_BLOCKING_SYSTEM_KEY, 1);

        Robolectric.buildService(DeathCheckService.class).create();

        assertEquals(0, secure(DLSettings.CARMODE_BLOCKING_SYSTEM_KEY));
        assertTrue(ForgroundApplicationChecker.getInstance(app).isRegisterObserver());
    }

    @Test
    public void startUpWithCarModeOnKeepsSystemKeyBlocked() {
        DLSettings.putInt(app, DLSettings.CARMODE_ON, 1);
        DLSettings.putIntSecure(app, DLSettings.CARMODE_BLOCKING_SYSTEM_KEY, 1);

        Robolectric.buildService(DeathCheckService.class).create();

        assertEquals(1, secure(DLSettings.CARMODE_BLOCKING_SYSTEM_KEY));
    }

    @Test
    public void carModeChangeClearsDriveLinkSettingsNotifiesAndStops() {
        DLSettings.putInt(app, DLSettings.SETTING_DRIVLINK, 1);
        DLSettings.putInt(app, DLSettings.CARMODE_MULTI_SETTING, 1);
        ServiceController<DeathCheckService> controller =
                Robolectric.buildService(DeathCheckService.class).create();

        // Writing the key after create is what fires the service's settings observer; the idle
        // below delivers that callback.
        DLSettings.putInt(app, DLSettings.CARMODE_ON, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, secure(DLSettings.SETTING_DRIVLINK));
        assertEquals(0, secure(DLSettings.CARMODE_MULTI_SETTING));
        // Comparing whole lists checks that exactly one broadcast reached DriveLink.
        assertEquals(Arrays.asList(DRIVELINK + ".CAR_MODE_CHANGED"), broadcastsTo(DRIVELINK));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void launcherToFrontResetsCarModeNotifiesAndStops() throws Exception {
        // A one-element array lets the lambda store the observer that the checker passes to
        // registerProcessObserver.
        IProcessObserver[] observer = new IProcessObserver[1];
        List<ActivityManager.RunningAppProcessInfo> processes = Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(LAUNCHER, 100, null),
                new ActivityManager.RunningAppProcessInfo("com.example.other", 200, null));
        // This proxy replaces the checker's activity manager before the service is created, so
        // registration goes through it. Every call other than getRunningAppProcesses returns null.
        ForgroundApplicationChecker.getInstance(app).am = (IActivityManager) Proxy.newProxyInstance(
                IActivityManager.class.getClassLoader(), new Class<?>[] {IActivityManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("registerProcessObserver")) {
                        observer[0] = (IProcessObserver) args[0];
                    } else if (method.getName().equals("getRunningAppProcesses")) {
                        return processes;
                    }
                    return null;
                });
        // Gives the launcher package a MAIN/HOME/DEFAULT activity so the package manager resolves
        // it as the home app.
        ComponentName home = new ComponentName(LAUNCHER, LAUNCHER + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        for (String key : new String[] {DLSettings.CARMODE_ON, DLSettings.SETTING_DRIVLINK,
                DLSettings.CARMODE_MULTI_SETTING, DLSettings.CARMODE_BLOCKING_SYSTEM_KEY}) {
            DLSettings.putInt(app, key, 1);
        }
        ServiceController<DeathCheckService> controller =
                Robolectric.buildService(DeathCheckService.class).create();

        // Pid 200 maps to com.example.other in the fake process list, so a foreground change there
        // must leave everything untouched.
        observer[0].onForegroundActivitiesChanged(200, 1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, secure(DLSettings.CARMODE_ON));
        assertTrue(broadcastsTo(DRIVELINK).isEmpty());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // Pid 100 maps to the launcher, which should reset all four keys, notify DriveLink and
        // stop the service.
        observer[0].onForegroundActivitiesChanged(100, 1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, secure(DLSettings.CARMODE_ON));
        assertEquals(0, secure(DLSettings.SETTING_DRIVLINK));
        assertEquals(0, secure(DLSettings.CARMODE_MULTI_SETTING));
        assertEquals(0, secure(DLSettings.CARMODE_BLOCKING_SYSTEM_KEY));
        // Its own write of car_mode_on also reaches the car-mode observer.
        assertTrue(broadcastsTo(DRIVELINK).contains(DRIVELINK + ".UNREGISTER_NOTI"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void binderStartRegistersCheckerWhenNotRegistered() throws Exception {
        ServiceController<DeathCheckService> controller =
                Robolectric.buildService(DeathCheckService.class).create();
        IDeathCheckService binder = IDeathCheckService.Stub.asInterface(
                controller.get().onBind(new Intent(app, DeathCheckService.class)));
        // create already registered the checker, so it is unregistered here to show that start()
        // registers it again.
        ForgroundApplicationChecker.getInstance(app).unRegisterObserver();

        binder.start();

        assertTrue(ForgroundApplicationChecker.getInstance(app).isRegisterObserver());
    }
}
