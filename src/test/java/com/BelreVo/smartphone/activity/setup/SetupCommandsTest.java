/*
 * Robolectric tests of the Setup tab's cloud and camera commands: saving the cloud AP and Sensr
 * account, Go Cloud, SD format and reset to defaults. Each test gets a fresh CameraStandIn and
 * SensrStandIn from setUp. openSetup drives the camera list, the login and the main screen, waits
 * for the View tab's picture to start, then opens the Setup tab and points ApiConstant's Sensr
 * endpoints at the Sensr server. The helpers tap buttons and answer the dialogs they open; tests
 * then check what the servers recorded, plus the toasts and alerts shown.
 */
package com.BelreVo.smartphone.activity.setup;

import static com.BelreVo.smartphone.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.AppHost;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.CameraStandIn;
import standin.SensrStandIn;

/**
 * The Setup tab's cloud and camera commands (jobs 20 to 24) against the camera stand-in on
 * 127.0.9.1 and the Sensr stand-in on 127.0.9.2, from the launcher through the login.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupCommandsTest {

    /**
     * The camera's address; openSetup also gives it to AppHost.setUpPhoneWifi as the phone's Wi-Fi
     * address.
     */
    private static final String IP = "127.0.9.1";
    private static final String PASSWORD = "1234";
    private static final String EMAIL = "me@example.com";
    private static final String SENSR_PASSWORD = "Secret1";

    /**
     * Both servers are created and started in setUp and stopped in tearDown, so no state carries
     * over between tests.
     */
    private CameraStandIn camera;
    private SensrStandIn sensr;
    private SmartphoneApplication app;
    private ActivityController<CameraScanListActivity> list;
    private ActivityController<PhoneMainActivity> main;
    private SetupAllActivity setup;

    @Before
    public void setUp() throws Exception {
        camera = new CameraStandIn("U30", "2.20", PASSWORD, IP, 80);
        camera.start();
        // Port 0 lets the system pick a free port, so the Sensr URLs are taken from sensr.url only
        // after start.
        sensr = new SensrStandIn(EMAIL, SENSR_PASSWORD, "127.0.9.2", 0);
        sensr.start();
        app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // main is destroyed before list, then both servers are stopped.
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (list != null) {
            list.pause().stop().destroy();
        }
        camera.stop();
        sensr.stop();
    }

    /** Launcher, login and the Setup tab, once the camera's settings are shown. */
    private void openSetup() throws Exception {
        // Phone Wi-Fi on the camera's address with an all-ones netmask.
        AppHost.setUpPhoneWifi(IP, 0xFFFFFFFF);
        AppHost.allowChildActivities();
        list = Robolectric.buildActivity(CameraScanListActivity.class).setup();
        ListView cameras = (ListView) list.get().findViewById(R.id.CameraList_ListView);
        assertTrue("camera found", waitFor(() -> cameras.getCount() > 0, 15000));
        cameras.performItemClick(null, 0, 0);
        // No password is saved here, so the item click shows the login dialog at once; it is taken
        // without waiting.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.item_login_dialog_password_input)).setText(PASSWORD);
        login.findViewById(R.id.item_login_dialog_ok).performClick();
        assertTrue(waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null, 15000));
        // Robolectric does not launch the started Intent, so the main screen is built from it.
        main = Robolectric.buildActivity(PhoneMainActivity.class, shadowOf(list.get()).getNextStartedActivity())
                .setup();
        // The View tab starts its picture a second after it opens. The Setup tab is tapped once
        // that has run: leaving the View tab stops it, while one started later would keep running
        // and hold back every task of the Setup tab.
        Activity view = currentTab();
        assertTrue(waitFor(() -> ReflectionHelpers.getField(view, "mStartTcpStream") != null, 10000));
        main.get().findViewById(R.id.SmarkPhone_setUpTab).performClick();
        assertTrue("Setup tab", waitFor(() -> currentTab() instanceof SetupAllActivity, 10000));
        setup = (SetupAllActivity) currentTab();
        assertTrue("settings shown", waitFor(() -> text(R.id.setup_cameraname).length() > 0, 15000));
        // Set only after the settings are shown: the endpoints must be in place before any Setup
        // action talks to Sensr.
        ApiConstant.SENSR_GET_TOKEN = sensr.url("/oauth/access_token");
        ApiConstant.SENSR_GET_CAMERA = sensr.url("/u/v3/cameras/owned.json");
        ApiConstant.SENSR_UPDATE_CAMERA = sensr.url("/u/v3/cameras/update");
    }

    private Activity currentTab() {
        return main.get().getLocalActivityManager().getCurrentActivity();
    }

    private String text(int id) {
        return ((TextView) setup.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) setup.findViewById(id)).setText(value);
    }

    /** Taps the button and OK in the confirm dialog (item_message_dialog) it opens. */
    private void tapAndConfirm(int id) {
        // The confirm dialog is taken at once as the latest dialog, so the click must show it
        // before returning.
        setup.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_message_dialog_ok).performClick();
    }

    /** Taps the button and the OK of the alert it opens (OK is that alert's negative button). */
    private void tapAndOk(int id) {
        setup.findViewById(id).performClick();
        // The format button's alert carries the format text; any other id, here the reset, is
        // expected to carry the default-setting text.
        alert(setup.getString(id == R.id.setup_format ? R.string.page_setup_format_text
                : R.string.page_setup_default_setting_text)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The alert showing this message, once it shows. */
    private AlertDialog alert(String message) {
        // A one-slot array, because the lambda cannot assign a local variable.
        AlertDialog[] found = new AlertDialog[1];
        try {
            waitFor(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // ProgressDialog is excluded since it is also an AlertDialog; the message is
                    // compared as text, so a null message never matches.
                    if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                            && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                        found[0] = (AlertDialog) d;
                        return true;
                    }
                }
                return false;
            }, 15000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // waitFor's result is not used; a missing alert fails here, with its message in the
        // assertion text.
        assertNotNull("alert: " + message, found[0]);
        return found[0];
    }

    private boolean toastShown(int id) throws InterruptedException {
        // Compares the latest toast with the string resource, for up to 15 s.
        return waitFor(() -> setup.getString(id).equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    /** Picks the cloud AP in CloudAPListActivity as the row opens it, and hands its answer back. */
    private void pickCloudAp(String ssid, String password) {
        setup.findViewById(R.id.cloudAPLL).performClick();
        // The row starts CloudAPListActivity for a result from the main screen; the picker is
        // built from that same Intent, so it opens with the extras the Setup tab sent.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        Intent request = started.intent;
        assertEquals(CloudAPListActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<CloudAPListActivity> picker = Robolectric.buildActivity(CloudAPListActivity.class,
                request).setup();
        ((EditText) picker.get().findViewById(R.id.CloudAP_SSID_Input)).setText(ssid);
        ((EditText) picker.get().findViewById(R.id.CloudAP_Password_Input)).setText(password);
        picker.get().findViewById(R.id.CloudAP_OK).performClick();
        // Robolectric keeps no child with a tab screen's request, so the result goes to the screen
        // as ActivityGroup hands it on.
        ReflectionHelpers.callInstanceMethod(setup, "onActivityResult",
                ClassParameter.from(int.class, started.requestCode),
                ClassParameter.from(int.class, shadowOf(picker.get()).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(picker.get()).getResultIntent()));
        // The picker is torn down once its result has been delivered.
        picker.pause().stop().destroy();
    }

    private void chooseSensr(String password) {
        // The Sensr option is chosen before its account fields are filled.
        setup.findViewById(R.id.option_sensr).performClick();
        type(R.id.setup_email_sensr, EMAIL);
        type(R.id.setup_password_sensr, password);
    }

    private boolean cameraGot(String command) throws InterruptedException {
        return waitFor(() -> camera.commands.contains(command), 15000);
    }

    @Test
    public void cloudApAndSensrAccountAreSignedInAndSavedToTheCamera() throws Exception {
        openSetup();
        pickCloudAp("HomeAP", "ap-secret");
        assertEquals("HomeAP", text(R.id.CloudAP_SSID));
        chooseSensr(SENSR_PASSWORD);
        tapAndConfirm(R.id.setup_save_to_camera);

        assertTrue(toastShown(R.string.save_success_label));
        // The three Sensr calls must come in this order: the token, the owned cameras, then the
        // update.
        assertEquals(Arrays.asList("/oauth/access_token", "/u/v3/cameras/owned.json", "/u/v3/cameras/update"),
                sensr.commands);
        assertEquals("private", sensr.accessibility);
        // The camera's first AP entry holds the picked cloud AP with CloudACTIVE 1.
        assertEquals("HomeAP", camera.aps.get(0).get("SSID"));
        assertEquals("ap-secret", camera.aps.get(0).get("PASSWORD"));
        assertEquals("1", camera.aps.get(0).get("CloudACTIVE"));
        Map<String, String> site = camera.sites.get("Sensr");
        assertEquals("1", site.get("ACTIVE"));
        assertEquals(EMAIL, site.get("USERNAME"));
        assertEquals(SensrStandIn.TOKEN, site.get("ACCESS_TOKEN"));
        assertEquals("cam1001", site.get("FTP_USERNAME"));
        // With Sensr chosen, the Ustream site is saved inactive.
        assertEquals("0", camera.sites.get("Ustream").get("ACTIVE"));
    }

    @Test
    public void goCloudSavesTheCloudSettingsThenSendsGoCloud() throws Exception {
        // A LinkedHashMap keeps the keys in insertion order; the AP is added before openSetup so
        // the loaded settings already show it.
        Map<String, String> ap = new LinkedHashMap<>();
        ap.put("SSID", "HomeAP");
        ap.put("PASSWORD", "ap-secret");
        ap.put("CIPHER", "WPA2");
        ap.put("CloudACTIVE", "1");
        camera.aps.add(ap);
        openSetup();
        assertEquals("HomeAP", text(R.id.CloudAP_SSID));
        type(R.id.setup_username_ustream, "streamer");
        type(R.id.setup_password_ustream, "Stream1");
        tapAndConfirm(R.id.setup_go_cloud);

        // The exit alert's text has the app's name in place of its #### marker; the test waits for
        // that alert before reading the commands.
        alert(setup.getString(R.string.exit_watch_liveview_from_Cloud_message).replace("####", app.getAppName()));
        int saved = camera.commands.indexOf("APmodeSetup");
        // indexOf gives the first occurrence, or -1 when absent, so GOCLOUD must come after a
        // recorded APmodeSetup.
        assertTrue(saved >= 0 && camera.commands.indexOf("RemoteControl:GOCLOUD") > saved);
        assertEquals("streamer", camera.sites.get("Ustream").get("USERNAME"));
        assertEquals("HomeAP", camera.aps.get(0).get("SSID"));
    }

    @Test
    public void formatSdReachesTheCameraAndShowsTheResult() throws Exception {
        // Five photos before the format; none are expected after it.
        camera.photos = 5;
        openSetup();
        tapAndOk(R.id.setup_format);
        assertTrue(toastShown(R.string.format_sd_succ_label));
        assertTrue(camera.commands.contains("RemoteControl:FORMATSD"));
        assertEquals(0, camera.photos);
    }

    /** Jobs 23 and 24: the reset gives the camera back its own name, so the app rescans. */
    @Test
    public void defaultSettingsResetTheCameraAndRescanBackToTheCameraList() throws Exception {
        // The camera starts under a Wi-Fi name other than its cameraId, so the reset has a name to
        // change.
        camera.wifiName = "U2-Garage";
        camera.loop = true;
        openSetup();
        // The camera's own Wi-Fi, under its default name, shows in the phone's next scan.
        WifiManager wifi = (WifiManager) setup.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(camera.cameraId, "00:50:c2:00:09:01", "[ESS]", 2412, -40)));
        tapAndOk(R.id.setup_reset);

        assertTrue(toastShown(R.string.default_settings_succ_label_camera_rescan));
        assertTrue(cameraGot("RemoteControl:DEFAULT"));
        assertEquals(camera.cameraId, camera.wifiName);
        assertFalse(camera.loop);
        // The reset restarts the camera list with FLAG_ACTIVITY_CLEAR_TOP after logging out; the
        // saved password under the cameraId is cleared and the main screen finishes.
        assertTrue(waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null, 15000));
        Intent back = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CameraScanListActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(camera.commands.contains("RemoteControl:LOGOUT"));
        assertFalse(app.isLoginStatus());
        assertEquals("", app.getCameraPassword(camera.cameraId));
        assertTrue(main.get().isFinishing());
    }

    /** A reset that leaves the camera's name as it was keeps the session: no rescan. */
    @Test
    public void defaultSettingsWithTheNameUnchangedStayOnTheScreen() throws Exception {
        openSetup();
        tapAndOk(R.id.setup_reset);
        assertTrue(toastShown(R.string.default_settings_succ_label));
        assertTrue(camera.commands.contains("RemoteControl:DEFAULT"));
        // No LOGOUT within 2 s: with the name unchanged the session is kept.
        assertFalse(waitFor(() -> camera.commands.contains("RemoteControl:LOGOUT"), 2000));
        assertTrue(app.isLoginStatus());
        assertFalse(main.get().isFinishing());
    }

    /** A wrong Sensr account saves nothing; without the Internet the user may save without the cloud's data. */
    @Test
    public void sensrSignInFailures() throws Exception {
        openSetup();
        pickCloudAp("HomeAP", "ap-secret");
        // A wrong Sensr password must bring up the cloud_login_ng2 alert, and nothing is sent to
        // the camera.
        chooseSensr("wrong");
        tapAndConfirm(R.id.setup_save_to_camera);
        alert(setup.getString(R.string.cloud_login_ng2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(camera.commands.contains("APmodeSetup"));

        // The token URL now points at a loopback port where nothing listens, so sign-in fails as
        // it would with no Internet connection.
        ApiConstant.SENSR_GET_TOKEN = "http://127.0.9.3:1/oauth/access_token";
        type(R.id.setup_password_sensr, SENSR_PASSWORD);
        tapAndConfirm(R.id.setup_save_to_camera);
        // Accepting save_sensr_anyway still sends APmodeSetup, with Sensr active but an empty
        // access token.
        alert(setup.getString(R.string.sensr_save_anyway)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(cameraGot("APmodeSetup"));
        assertEquals("HomeAP", camera.aps.get(0).get("SSID"));
        assertEquals("1", camera.sites.get("Sensr").get("ACTIVE"));
        assertEquals("", camera.sites.get("Sensr").get("ACCESS_TOKEN"));
    }

    /**
     * A format refused (no SD card), failed (the card not formatted) or cut off (the camera gone):
     * the message, and the other tabs usable again.
     */
    @Test
    public void formatRefusedOrFailedGivesTheOtherTabsBack() throws Exception {
        // With no SD card the camera refuses the format, but the FORMATSD command must still have
        // been sent.
        camera.sd = CameraStandIn.SD_ABSENT;
        openSetup();
        // A disabled tab shows its label in gray.
        TextView viewTab = (TextView) main.get().findViewById(R.id.SmarkPhone_ViewTab);
        tapAndOk(R.id.setup_format);
        assertTrue(toastShown(R.string.no_sd_card));
        assertTrue(camera.commands.contains("RemoteControl:FORMATSD"));
        // The View tab's label is back out of gray, so the tabs are usable again after the
        // refusal.
        assertTrue(viewTab.getCurrentTextColor() != Color.GRAY);

        camera.sd = CameraStandIn.SD_IN;
        // A format status of -1 makes the camera report the card as not formatted.
        camera.formatStatus = "-1";
        tapAndOk(R.id.setup_format);
        assertTrue(toastShown(R.string.page_setup_sd_is_not_formatted));
        assertTrue(viewTab.getCurrentTextColor() != Color.GRAY);

        // With the camera stopped the format gets no answer; only the tabs being given back is
        // checked, within 15 s.
        camera.stop();
        tapAndOk(R.id.setup_format);
        assertTrue(waitFor(() -> viewTab.getCurrentTextColor() != Color.GRAY, 15000));
    }
}
