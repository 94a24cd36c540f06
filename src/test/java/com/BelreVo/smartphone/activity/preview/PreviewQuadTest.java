/*
 * Robolectric tests that drive the app from the camera list, through the login, into the View
 * tab's four-tile view, with several CameraStandIn cameras, each on its own loopback address.
 * openQuad starts the cameras and builds the phone's scan. It routes the app's fixed camera
 * address, through a default ProxySelector, to whichever camera's Wi-Fi the phone reports being
 * on. It then logs into the first camera and presses Screen. add and joined play the user's
 * answers and Android's connection reports for each camera the app asks to add; live, tile and
 * picture read the tiles; leave ends with AppHost.ExitCalled. tearDown must put back the static
 * state all of this changes: the proxy selector, the security manager, ApiConstant and the
 * Preview8Activity statics.
 */
package com.BelreVo.smartphone.activity.preview;

import static com.BelreVo.smartphone.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraStandIn;

/**
 * Quad view against U30 stand-ins on 127.0.10.1..4; the phone starts on the first one's AP (the
 * group's). 192.168.1.1 reaches the camera whose AP the phone is on (a proxy); the test reports each
 * join the app asks for as Android would; the finder's 127.255.255.255 reaches the group. That
 * broadcast reaches every stand-in on the machine (one run on its own, or another test run's), so
 * the group's finder has a port of its own: another stand-in would be a fifth camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewQuadTest {
    /**
     * The app (through ApiConstant.DEST_PORT) and every camera made by camera(i) share this finder
     * port; tearDown sets DEST_PORT back to CameraStandIn.FINDER_PORT.
     */
    private static final int GROUP_FINDER_PORT = 43120;
    /**
     * The shared Robolectric application; its WifiManager is the one phoneOn writes first and
     * ssid() reads.
     */
    private final SmartphoneApplication app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Cameras in the order camera(i) made them: index 0 is the one logged into, and its AP is the
     * group's; tearDown stops every entry.
     */
    private final List<CameraStandIn> cameras = new ArrayList<>();
    /**
     * Captured when the test instance is built, before openQuad replaces it, so tearDown can
     * restore the JVM-wide default.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();
    private final SecurityManager systemSecurity = System.getSecurityManager();
    private ActivityController<CameraScanListActivity> list;
    private ActivityController<PhoneMainActivity> main;
    private Preview8Activity view;
    /**
     * Set only by answersOk, when one camera's address is taken over by a bare HTTP server;
     * tearDown stops it.
     */
    private HttpServer answering;

    /** n cameras (password 1234), the first logged into; its View tab's Screen button pressed. */
    private void openQuad(int n) throws Exception {
        AppHost.stopExit();
        ApiConstant.DEST_PORT = GROUP_FINDER_PORT;
        List<ScanResult> scan = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            CameraStandIn camera = camera(i);
            ScanResult ap = new ScanResult();
            ap.SSID = camera.wifiName;
            ap.BSSID = camera.mac;
            ap.capabilities = "[ESS]";
            // Levels fall by one per camera (-41 for the first, -44 for the fourth), so the first
            // camera is strongest and the order by signal matches creation order.
            ap.level = -40 - i;
            scan.add(ap);
        }
        // Only URIs whose host is the app's fixed camera address are redirected; everything else,
        // including the finder and the camera addresses themselves, goes direct.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (!"192.168.1.1".equals(uri.getHost())) {
                    return List.of(Proxy.NO_PROXY);
                }
                // Off every camera's AP nothing answers there: a loopback address where none listens.
                String to = cameras.stream().filter(c -> c.wifiName.equals(ssid())).map(c -> c.address)
                        .findFirst().orElse("127.0.10.99");
                // The camera whose Wi-Fi name equals ssid() receives the request as an HTTP proxy
                // on port 80, so moving the phone between APs moves where the fixed address lands.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(to, 80)));
            }

            // Left empty: a failed connection reaches the app as its own I/O error and nothing is
            // retried here.
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // view is still null here, so only the application's WifiManager is set, with an all-ones
        // netmask, while the phone sits on the first camera's AP.
        phoneOn(cameras.get(0).wifiName, 0xFFFFFFFF);
        AppHost.allowChildActivities();
        AppHost.parallelTasks();
        // With the first camera's password saved, the list click below leads straight to the
        // started activity; the test never answers a login dialog for it.
        app.saveCameraPassword("1234", cameras.get(0).wifiName);
        list = Robolectric.buildActivity(CameraScanListActivity.class).setup();
        ListView found = (ListView) list.get().findViewById(R.id.CameraList_ListView);
        assertTrue(waitFor(() -> found.getCount() > 0, 15000));
        found.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null, 15000));
        // Robolectric records the started Intent without launching it, so the main screen is built
        // from that Intent by hand.
        main = Robolectric.buildActivity(PhoneMainActivity.class, shadowOf(list.get()).getNextStartedActivity())
                .setup();
        // The View tab is the current child of PhoneMainActivity's LocalActivityManager, which is
        // why it is cast rather than built.
        view = (Preview8Activity) main.get().getLocalActivityManager().getCurrentActivity();
        View screen = view.findViewById(R.id.PagePreview_ScreenButton);
        assertTrue(waitFor(screen::isEnabled, 15000));
        // Repeated now that view is set, so the View tab's own WifiManager and
        // ConnectivityManager, which are separate from the application's, report the same network.
        phoneOn(cameras.get(0).wifiName, 0xFFFFFFFF);
        // The scan goes to the View tab's own WifiManager and only after login; with n of 1 it
        // holds only the group's camera, which the refused-logout test needs.
        shadowOf((WifiManager) view.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
        screen.performClick();
    }

    /**
     * Camera i listens on port 80 of the i-th address in the group's loopback range and answers on
     * the group's finder port; appended to cameras, so creating them in order gives index i - 1.
     */
    private CameraStandIn camera(int i) throws IOException {
        CameraStandIn camera = new CameraStandIn("U30", "2.20", "1234", "127.0.10." + i, 80);
        camera.finderPort = GROUP_FINDER_PORT;
        camera.start();
        cameras.add(camera);
        return camera;
    }

    /**
     * main is torn down before list; the finally block restores the static state even when
     * destroying rethrows.
     */
    @After
    public void tearDown() {
        try {
            if (main != null) main.pause().stop().destroy();
            if (list != null) list.pause().stop().destroy();
        } catch (RuntimeException e) {
            // AppHost.ExitCalled arrives wrapped as the cause of a RuntimeException; any other
            // failure is rethrown.
            if (!(e.getCause() instanceof AppHost.ExitCalled)) throw e; // pausing amid the group's setup ends the app
        } finally {
            System.setSecurityManager(systemSecurity);
            cameras.forEach(CameraStandIn::stop);
            if (answering != null) answering.stop(0);
            ProxySelector.setDefault(systemProxies);
            ApiConstant.DEST_PORT = CameraStandIn.FINDER_PORT;
            // What the end of the process clears.
            ReflectionHelpers.setStaticField(Preview8Activity.class, "is4in1TcpStreamFlag", false);
            ReflectionHelpers.setStaticField(Preview8Activity.class, "mScreenButton_ProgressBarFlag", false);
            ReflectionHelpers.setStaticField(Preview8Activity.class, "mCfgCameraList", null);
            ReflectionHelpers.setStaticField(Preview8Activity.class, "cur4in1_Sel", 0);
            // A fresh four-slot array, one slot per tile, so no address from this test is seen by
            // the next.
            ApiConstant.SP_4in1IP = new String[4];
        }
    }

    /**
     * Android reports the SSID in double quotes, so they are stripped when present; a null SSID
     * becomes the text "null", which matches no camera.
     */
    private String ssid() {
        String ssid = String.valueOf(wifi.getConnectionInfo().getSSID());
        return ssid.startsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** The phone on that AP, as the View tab's own managers (one per context here) see it too. */
    private void phoneOn(String ssid, int netmask) {
        // The address given is always the first camera's; only the SSID and the netmask change
        // between calls.
        AppHost.setUpPhoneWifi(cameras.get(0).address, netmask);
        shadowOf(wifi.getConnectionInfo()).setSSID(ssid);
        if (view != null) {
            WifiManager own = (WifiManager) view.getSystemService(Context.WIFI_SERVICE);
            shadowOf(own).setConnectionInfo(wifi.getConnectionInfo());
            shadowOf(own).setDhcpInfo(wifi.getDhcpInfo());
            ConnectivityManager all = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager mine = (ConnectivityManager) view.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The tab's ConnectivityManager gets the application's Wi-Fi and active network infos,
            // so both contexts agree on the connection.
            shadowOf(mine).setNetworkInfo(ConnectivityManager.TYPE_WIFI, all.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
            shadowOf(mine).setActiveNetworkInfo(all.getActiveNetworkInfo());
        }
    }

    /** The app has moved the phone to the camera's AP: Android reports it. */
    private void joined(CameraStandIn camera) throws InterruptedException {
        // Waits up to 20 s until the app itself has switched the phone's SSID to this camera; only
        // then does the test confirm the join with a loopback netmask and a CONNECTED Wi-Fi
        // broadcast.
        assertTrue(waitFor(() -> camera.wifiName.equals(ssid()), 20000));
        phoneOn(camera.wifiName, AppHost.LOOPBACK_NETMASK);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sent through the application context so a receiver registered by any of the app's
        // activities gets it.
        app.sendBroadcast(intent);
    }

    private static Dialog dialogWith(int id) throws InterruptedException {
        // Only the latest dialog is visible through ShadowDialog, so waiting for a view id inside
        // it tells the question apart from the login dialog that follows.
        assertTrue(waitFor(() -> shown() && ShadowDialog.getLatestDialog().findViewById(id) != null, 20000));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** OK to "Add U2-… ?", the join, the password (the login without one is refused): ON_4IN1. */
    private void add(CameraStandIn camera) throws InterruptedException {
        // The question must name this camera's Wi-Fi; OK makes the app join that AP, which joined
        // then reports.
        Dialog ask = dialogWith(R.id.item_message_dialog_text);
        assertTrue(((TextView) ask.findViewById(R.id.item_message_dialog_text)).getText().toString()
                .contains(camera.wifiName));
        ask.findViewById(R.id.item_message_dialog_ok).performClick();
        joined(camera);
        Dialog login = dialogWith(R.id.item_login_dialog_password_input);
        ((EditText) login.findViewById(R.id.item_login_dialog_password_input)).setText("1234");
        // The correct password is entered; the method's doc says a login without one is refused.
        login.findViewById(R.id.item_login_dialog_ok).performClick();
        // Done once the camera's quadView flag is true and the group Wi-Fi name it was given is
        // the first camera's.
        assertTrue(waitFor(() -> camera.quadView, 20000));
        assertEquals(cameras.get(0).wifiName, camera.groupSsid);
    }

    /** The View tab's view named name + tile (1 to 4). */
    private View tile(String name, int tile) {
        // Builds the resource name, for example PagePreview_U2_Ssid plus 3 gives
        // PagePreview_U2_Ssid3, and looks up its id in the app's package.
        return view.findViewById(view.getResources().getIdentifier(name + tile, "id", view.getPackageName()));
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private Drawable picture(int tile) {
        return ((ImageView) tile("PagePreview_CamerView4in1_", tile)).getDrawable();
    }

    /** Tiles 1..n show new pictures, twice over. */
    private boolean live(int n) throws InterruptedException {
        // Two rounds are required, so a single late frame is not taken for a live picture.
        for (int round = 0; round < 2; round++) {
            // Sized n + 1 so the index equals the tile number; slot 0 is never used.
            Drawable[] before = new Drawable[n + 1];
            for (int i = 1; i <= n; i++) before[i] = picture(i);
            // Drawables are compared by reference: each tile must hold a non-null drawable other
            // than the one captured at the start of the round, within 20 s.
            if (!waitFor(() -> IntStream.rangeClosed(1, n).allMatch(i -> picture(i) != null && picture(i) != before[i]),
                    20000)) return false;
        }
        return true;
    }

    @Test
    public void fourCamerasShownOneSelectedAndAllDismissedOnLeaving() throws Exception {
        openQuad(4);
        for (CameraStandIn camera : cameras.subList(1, 4)) {
            // Cameras 2 to 4 are added in order, so tile i later shows camera i - 1.
            add(camera);
        }
        // Adding the others needs the app to log out of the first camera first; after that the
        // phone is reported back on the group's AP.
        assertTrue(cameras.get(0).commands.contains("RemoteControl:LOGOUT"));
        joined(cameras.get(0));
        assertTrue("four live tiles", live(4));
        for (int i = 1; i <= 4; i++) {
            assertEquals(cameras.get(i - 1).wifiName, text(tile("PagePreview_U2_Ssid", i)));
        }

        // The third tile selected: its camera in single view.
        CameraStandIn third = cameras.get(2);
        tile("PagePreview_CamerView4in1Layout_", 3).performClick();
        assertEquals(third.wifiName, text(view.findViewById(R.id.PagePreview_U2_Ssid)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.PagePreview_CamerViewParentLayout).getVisibility());
        long polls = third.commands.stream().filter("CameraStatus"::equals).count();
        // At least two more CameraStatus polls within 10 s, for example 7 polls before means at
        // least 9 after, showing the single view keeps polling the selected camera.
        assertTrue(waitFor(() -> third.commands.stream().filter("CameraStatus"::equals).count() > polls + 1, 10000));

        // Leaving: asked, then each camera sent back to its own AP (OFF_4IN1) before the exit.
        leave(null);
        // The first camera is checked too, since every camera in the group must be dismissed
        // before the exit.
        for (CameraStandIn camera : cameras) {
            assertTrue(camera.commands.contains("RemoteControl:OFF_4IN1"));
            assertFalse(camera.quadView);
        }
        assertFalse(app.isLoginStatus());
    }

    /** The back key, then OK to the question; by then the camera given (if any) answers as it leaves. */
    private void leave(CameraStandIn answers) throws Exception {
        // Both the key-down and the key-up are sent, as a real back press delivers them.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog ask = dialogWith(R.id.item_message_dialog_ok);
        // The camera is replaced before OK is pressed, so its answer to the dismiss is already the
        // fixed OK.
        if (answers != null) answersOk(answers);
        try {
            ask.findViewById(R.id.item_message_dialog_ok).performClick();
            // The condition never holds: this only gives the app's tasks 20 s to run, and
            // ExitCalled must end the wait; if it doesn't, the test fails.
            waitFor(() -> false, 20000);
            fail("no exit");
        } catch (AppHost.ExitCalled expected) {
            // the app ends its process once the last camera is dismissed
        }
    }

    /** From now on the camera answers its commands OK, OFF_4IN1 too. */
    private void answersOk(CameraStandIn camera) throws IOException {
        // The camera is stopped first to free port 80 on its address; from then on its own
        // commands list records nothing.
        camera.stop();
        answering = HttpServer.create(new InetSocketAddress(camera.address, 80), 0);
        // Every request under /CGI/RemoteControl gets the same OK body, whatever command it
        // carries.
        answering.createContext("/CGI/RemoteControl", exchange -> {
            byte[] ok = "<RemoteControl><Status>OK</Status></RemoteControl>".getBytes();
            // The length sent is the body's byte count, so the client reads exactly the OK
            // document.
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        answering.start();
    }

    @Test
    public void backOnAPasswordSkipsThatCameraAndAnAnsweredDismissGoesOn() throws Exception {
        // Three cameras: the first question is for camera 2, whose login is dismissed with the
        // back key rather than answered.
        openQuad(3);
        dialogWith(R.id.item_message_dialog_ok).findViewById(R.id.item_message_dialog_ok).performClick();
        joined(cameras.get(1));
        Dialog login = dialogWith(R.id.item_login_dialog_password_input);
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key must close the login dialog; the app then moves on to the next camera.
        assertFalse(login.isShowing());
        cameras.get(1).stop(); // left out, it stays on its own AP
        add(cameras.get(2));
        joined(cameras.get(0));
        // Only the first and third cameras fill tiles, and camera 2 was never told it is in a quad
        // view.
        assertTrue("two live tiles", live(2));
        assertFalse(cameras.get(1).quadView);

        // The third camera answers its OFF_4IN1: the first is dismissed all the same, then the exit.
        leave(cameras.get(2));
        assertTrue(cameras.get(0).commands.contains("RemoteControl:OFF_4IN1"));
        assertFalse(app.isLoginStatus());
    }

    @Test
    public void refusedLogoutBeforeTheSearchIsReported() throws Exception {
        openQuad(1);
        // Changing the camera's session makes the app's LOGOUT fail, which the test expects to see
        // as the toast LOGOUT NG within 10 s.
        cameras.get(0).session = "other"; // no other camera in the scan: the app logs out first
        assertTrue(waitFor(() -> "LOGOUT NG".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void configuredCameraNotFoundIsMarkedAndTheOthersPlay() throws Exception {
        openQuad(3);
        // In the group since an earlier pairing (so not in the scan), its password kept.
        CameraStandIn earlier = camera(4);
        app.saveCameraPassword("1234", earlier.wifiName);
        add(cameras.get(1));
        add(cameras.get(2));
        // Stopped after being added, so the group's search cannot find it and its tile must be
        // marked not found.
        cameras.get(2).stop(); // it never reaches the group's network
        joined(cameras.get(0));
        assertTrue(waitFor(() -> tile("PagePreview_CamerNotFound4in1_", 3).getVisibility() == View.VISIBLE, 20000));
        assertTrue("two live tiles", live(2));
        // Tile 2's camera was found, so its marker stays INVISIBLE while tile 3's shows.
        assertEquals(View.INVISIBLE, tile("PagePreview_CamerNotFound4in1_", 2).getVisibility());
        // ProgressDialog is also an AlertDialog, so any AlertDialog still showing fails this
        // check.
        assertFalse("no alert", shown() && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
