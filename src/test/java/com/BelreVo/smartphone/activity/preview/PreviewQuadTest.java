package com.BelreVo.smartphone.activity.preview;

import static com.BelreVo.smartphone.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.AppHost;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraStandIn;

/**
 * Quad view (job 13) against a group of U30 stand-ins on 127.0.10.1..4. The phone starts on the
 * first camera's AP; a camera's own address on its AP, 192.168.1.1, reaches the camera whose AP
 * the phone is on (a proxy stands for that Wi-Fi). The phone's Wi-Fi joins what the app asks
 * (connectCameraAP); the test reports the join as Android would, and back on the group AP the
 * finder's broadcast (127.255.255.255) reaches the group.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewQuadTest {
    private static final int[] TILES = { R.id.PagePreview_CamerView4in1_1, R.id.PagePreview_CamerView4in1_2,
            R.id.PagePreview_CamerView4in1_3, R.id.PagePreview_CamerView4in1_4 };
    private static final int[] NOT_FOUND = { R.id.PagePreview_CamerNotFound4in1_1,
            R.id.PagePreview_CamerNotFound4in1_2, R.id.PagePreview_CamerNotFound4in1_3,
            R.id.PagePreview_CamerNotFound4in1_4 };
    private static final int[] NAMES = { R.id.PagePreview_U2_Ssid1, R.id.PagePreview_U2_Ssid2,
            R.id.PagePreview_U2_Ssid3, R.id.PagePreview_U2_Ssid4 };
    private final SmartphoneApplication app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final List<CameraStandIn> cameras = new ArrayList<>();
    private final ProxySelector systemProxies = ProxySelector.getDefault();
    private ActivityController<CameraScanListActivity> list;
    private ActivityController<PhoneMainActivity> main;
    private Preview8Activity view;

    /** n cameras with password 1234; logged into the first, on its AP; the Screen button pressed. */
    private void openQuad(int n) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        System.setSecurityManager(new SecurityManager() { public void checkPermission(Permission p) {} public void checkExit(int s) { new Throwable("EXIT").printStackTrace(System.out); throw new SecurityException("exit"); } }); // DEBUG
        List<ScanResult> scan = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            CameraStandIn camera = new CameraStandIn("U30", "2.20", "1234", "127.0.10." + i, 80);
            camera.start();
            cameras.add(camera);
            if (i > 1) {
                ScanResult ap = new ScanResult();
                ap.SSID = camera.wifiName;
                ap.BSSID = camera.mac;
                ap.capabilities = "[ESS]";
                ap.level = -40 - i;
                scan.add(ap);
            }
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                CameraStandIn ap = cameras.stream().filter(c -> c.wifiName.equals(ssid())).findFirst().orElse(null);
                return List.of(ap == null || !"192.168.1.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ap.address, 80)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        phoneOn(cameras.get(0).wifiName, 0xFFFFFFFF);
        AppHost.allowChildActivities();
        AppHost.parallelTasks();
        app.saveCameraPassword("1234", cameras.get(0).wifiName);
        list = Robolectric.buildActivity(CameraScanListActivity.class).setup();
        ListView found = (ListView) list.get().findViewById(R.id.CameraList_ListView);
        assertTrue(waitFor(() -> found.getCount() > 0, 15000));
        found.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null, 15000));
        main = Robolectric.buildActivity(PhoneMainActivity.class, shadowOf(list.get()).getNextStartedActivity())
                .setup();
        view = (Preview8Activity) main.get().getLocalActivityManager().getCurrentActivity();
        View screen = view.findViewById(R.id.PagePreview_ScreenButton);
        assertTrue(waitFor(screen::isEnabled, 15000));
        shadowOf(wifi).setScanResults(scan);
        screen.performClick();
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        if (list != null) list.pause().stop().destroy();
        cameras.forEach(CameraStandIn::stop);
        ProxySelector.setDefault(systemProxies);
        // What the end of the process would clear.
        ReflectionHelpers.setStaticField(Preview8Activity.class, "is4in1TcpStreamFlag", false);
        ReflectionHelpers.setStaticField(Preview8Activity.class, "mCfgCameraList", null);
        ReflectionHelpers.setStaticField(Preview8Activity.class, "cur4in1_Sel", 0);
        ApiConstant.SP_4in1IP = new String[4];
    }

    private String ssid() {
        String ssid = String.valueOf(wifi.getConnectionInfo().getSSID());
        return ssid.startsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** The phone's Wi-Fi on that AP; on loopback at the first camera's address. */
    private void phoneOn(String ssid, int netmask) {
        AppHost.setUpPhoneWifi(cameras.get(0).address, netmask);
        shadowOf(wifi.getConnectionInfo()).setSSID(ssid);
    }

    /** The app has moved the phone to camera's AP; Android reports the connection. */
    private void joined(CameraStandIn camera) throws InterruptedException {
        assertTrue(waitFor(() -> camera.wifiName.equals(ssid()), 20000));
        phoneOn(camera.wifiName, AppHost.LOOPBACK_NETMASK);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(intent);
        waitFor(() -> false, 200);
    }

    private static Dialog dialogWith(int id) throws InterruptedException {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 20000));
        return ShadowDialog.getLatestDialog();
    }

    /** OK to "Add U2-… ?", the join, the password (the login without one is refused): ON_4IN1. */
    private void add(CameraStandIn camera) throws InterruptedException {
        Dialog ask = dialogWith(R.id.item_message_dialog_text);
        assertTrue(((TextView) ask.findViewById(R.id.item_message_dialog_text)).getText().toString()
                .contains(camera.wifiName));
        ask.findViewById(R.id.item_message_dialog_ok).performClick();
        joined(camera);
        Dialog login = dialogWith(R.id.item_login_dialog_password_input);
        ((EditText) login.findViewById(R.id.item_login_dialog_password_input)).setText("1234");
        login.findViewById(R.id.item_login_dialog_ok).performClick();
        assertTrue(waitFor(() -> camera.quadView, 20000));
    }

    private Drawable[] tiles() {
        Drawable[] shown = new Drawable[4];
        for (int i = 0; i < 4; i++) {
            shown[i] = ((ImageView) view.findViewById(TILES[i])).getDrawable();
        }
        return shown;
    }

    /** Tiles 0..n-1 show new pictures, twice over. */
    private boolean live(int n) throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            Drawable[] before = tiles();
            boolean changed = waitFor(() -> {
                Drawable[] now = tiles();
                for (int i = 0; i < n; i++) {
                    if (now[i] == null || now[i] == before[i]) {
                        return false;
                    }
                }
                return true;
            }, 20000);
            if (!changed) {
                return false;
            }
        }
        return true;
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static class ExitCalled extends SecurityException {
    }

    @Test
    public void fourCamerasShownOneSelectedAndAllDismissedOnLeaving() throws Exception {
        openQuad(4);
        CameraStandIn group = cameras.get(0);
        for (CameraStandIn camera : cameras.subList(1, 4)) {
            add(camera);
            assertEquals(group.wifiName, camera.groupSsid);
        }
        assertTrue(group.commands.contains("RemoteControl:LOGOUT"));
        joined(group);
        assertTrue("four live tiles", live(4));
        for (int i = 0; i < 4; i++) {
            assertEquals(cameras.get(i).wifiName, text(NAMES[i]));
            assertEquals(View.INVISIBLE, view.findViewById(NOT_FOUND[i]).getVisibility());
        }

        // The third tile selected: its camera in single view.
        CameraStandIn third = cameras.get(2);
        view.findViewById(R.id.PagePreview_CamerView4in1Layout_3).performClick();
        assertEquals(third.wifiName, text(R.id.PagePreview_U2_Ssid));
        long polls = third.commands.stream().filter("CameraStatus"::equals).count();
        assertTrue(waitFor(() -> third.commands.stream().filter("CameraStatus"::equals).count() > polls + 1, 10000));
        assertEquals(View.VISIBLE, view.findViewById(R.id.PagePreview_CamerViewParentLayout).getVisibility());

        // Leaving: asked, then every camera sent back to its own AP (OFF_4IN1) before the exit.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SecurityManager before2 = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            dialogWith(R.id.item_message_dialog_ok).findViewById(R.id.item_message_dialog_ok).performClick();
            waitFor(() -> false, 20000);
            fail("no exit");
        } catch (ExitCalled expected) {
            // the app ends its process once the last camera is dismissed
        } finally {
            System.setSecurityManager(before2);
        }
        for (CameraStandIn camera : cameras) {
            assertTrue(camera.commands.contains("RemoteControl:OFF_4IN1"));
            assertFalse(camera.quadView);
        }
        assertFalse(app.isLoginStatus());
    }

    @Test
    public void configuredCameraNotFoundIsMarkedAndTheOthersPlay() throws Exception {
        openQuad(3);
        add(cameras.get(1));
        add(cameras.get(2));
        cameras.get(2).stop(); // it never reached the group's network
        joined(cameras.get(0));
        // The finder keeps looking for it for 40 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(41));
        View notFound = view.findViewById(NOT_FOUND[2]);
        assertTrue(waitFor(() -> notFound.getVisibility() == View.VISIBLE, 20000));
        assertTrue("two live tiles", live(2));
        assertEquals(cameras.get(1).wifiName, text(R.id.PagePreview_U2_Ssid2));
        assertEquals("", text(R.id.PagePreview_U2_Ssid3));
        assertEquals(View.INVISIBLE, view.findViewById(NOT_FOUND[1]).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }
}
