/*
 * Helpers that let the app's screens run under Robolectric against a CameraStandIn, plus one test,
 * run, that starts the launcher and prints what it finds. setUpPhoneWifi fakes a connected Wi-Fi
 * at a given address and netmask. allowChildActivities and parallelTasks adjust Robolectric so the
 * main screen's tabs and its looping tasks can run. stopExit turns System.exit into an exception,
 * and waitFor drives the main looper while polling a condition. Tests call the setup helpers
 * before building their first activity.
 */
package com.BelreVo.smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraStandIn;

/**
 * Starts the app on this machine: a camera stand-in (system properties camera.model, camera.fw,
 * camera.password, camera.ip), the phone's Wi-Fi on loopback, and the launcher, whose list is
 * printed once the finder has found a camera (or after 20 s).
 * Run: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** 255.0.0.0 as DhcpInfo holds it (little-endian). */
    public static final int LOOPBACK_NETMASK = 0x000000FF;

    @Test
    public void run() throws Exception {
        String ip = System.getProperty("camera.ip", "127.0.0.1");
        CameraStandIn camera = new CameraStandIn(System.getProperty("camera.model", "U30"),
                System.getProperty("camera.fw", "2.20"), System.getProperty("camera.password", "1234"), ip, 80);
        camera.start();
        try {
            setUpPhoneWifi(ip, LOOPBACK_NETMASK);
            ActivityController<CameraScanListActivity> controller = Robolectric
                    .buildActivity(CameraScanListActivity.class).setup();
            final ListView list = (ListView) controller.get().findViewById(R.id.CameraList_ListView);
            // The result is not checked: after 20 s with an empty list, the branch below prints
            // the launcher's message instead of failing.
            waitFor(() -> list.getCount() > 0, 20000);
            System.out.println("Camera list:");
            if (list.getCount() == 0) {
                TextView message = (TextView) controller.get().findViewById(R.id.CameraList_Message);
                System.out.println("  " + message.getText());
            }
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + list.getItemAtPosition(i));
            }
            // Takes the launcher through pause, stop and destroy before the camera is stopped in
            // finally. That finally also runs when the wait or a view lookup throws.
            controller.pause().stop().destroy();
        } finally {
            camera.stop();
        }
    }

    /**
     * The phone's Wi-Fi: connected, at ip with the netmask (little-endian, as DhcpInfo holds it),
     * so the finder's broadcast goes to (ip & netmask) | ~netmask on loopback.
     */
    public static void setUpPhoneWifi(String ip, int netmask) {
        Context context = RuntimeEnvironment.getApplication();
        String[] quads = ip.split("\\.");
        int address = 0;
        for (int k = 0; k < 4; k++) {
            address |= Integer.parseInt(quads[k]) << (k * 8);
        }
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = address;
        dhcpInfo.netmask = netmask;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The SSID carries its own double quotes, the form WifiManager uses for UTF-8 network
        // names.
        shadowOf(wifiInfo).setSSID("\"phone-ap\"");
        shadowOf(wifiInfo).setNetworkId(1);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        // Wi-Fi is registered both by type and as the active network. Callers such as
        // SmartphoneUtil.checkWifi, which asks getNetworkInfo(TYPE_WIFI), therefore see it
        // connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivityManager).setActiveNetworkInfo(wifi);
    }

    /**
     * Lets LocalActivityManager start the main screen's tab screens under Robolectric. On SDK 35
     * ActivityThread.startActivityNow asks, behind a flag, the system context's package manager
     * about SDK sandbox activities, which Robolectric has neither of; and Robolectric's
     * ShadowActivity answers getParent() from its own field, so it gets the parent that
     * Activity.attach was given before the screen's onCreate asks for it.
     */
    public static void allowChildActivities() {
        // Wraps the current flag set so that only the sandbox flag is overridden to false, then
        // stores the wrapper back in Flags' static FEATURE_FLAGS field. Each call also registers
        // one more ParentCallbacks on the application.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ParentCallbacks());
    }

    /**
     * Only onActivityPreCreated does work; the other methods are empty because the interface
     * requires them.
     */
    private static class ParentCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            // mParent is read by reflection because Activity does not expose it publicly. It is
            // null for a top-level screen such as the launcher, which is then left alone.
            Activity parent = ReflectionHelpers.getField(activity, "mParent");
            if (parent != null) {
                shadowOf(activity).setParent(parent);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** What System.exit would do, stopped so that a test runs on. */
    public static class ExitCalled extends SecurityException {
    }

    /**
     * Makes System.exit throw ExitCalled; returns the security manager to put back afterwards.
     */
    public static SecurityManager stopExit() {
        // The previous manager, possibly null, is returned so the caller can restore it in a
        // finally block.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // The empty checkPermission lets every other permission through. That includes the one
            // System.setSecurityManager checks when the caller later puts the previous manager
            // back.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        return before;
    }

    /**
     * Runs AsyncTasks side by side, as Android does for apps that target API 12 or below: the
     * preview's picture, audio and talk-back tasks loop until quit, next to its status polls.
     */
    public static void parallelTasks() {
        // Without this, tasks run one at a time, so a task that loops until quit would hold back
        // every task queued after it.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the main looper (where broadcasts and task results arrive) until the condition holds
     * or the time is up.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked at least once even with millis 0, because the deadline is only
        // looked at after the first check. A true result can be reported up to one idle pass plus
        // 50 ms late.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs the main-looper tasks that are due, so broadcasts, task results and view
            // updates land before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The 50 ms sleep lets background threads and the camera server make progress between
            // looper passes.
            Thread.sleep(50);
        }
    }
}
