/*
 * Runs the Setup tab end to end under Robolectric against a CameraStandIn camera started on a
 * loopback address. openSetup follows the user's path: the scanning list, the login dialog,
 * PhoneMainActivity, then the Setup tab. It stores the controllers and the SetupAllActivity in
 * fields that the small view helpers read. Each test then flips toggles or types values, saves
 * through saveWith, which confirms the dialog, and checks both the screen (toasts, alerts,
 * backgrounds) and the camera's stored settings, commands and credentials. tearDown undoes the
 * default-locale changes and destroys the activities and the camera that each test creates.
 */
package com.BelreVo.smartphone.activity.setup;

import static com.BelreVo.smartphone.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.AppHost;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.activity.preview.Preview8Activity;
import com.BelreVo.smartphone.pojo.GSetting;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

/**
 * The Setup tab's settings (jobs 16-19) for each model family and its cloud save (job 20), reached
 * as a user does: the camera list, the login, the Setup tab; the camera stand-in on 127.0.8.1
 * (phone's Wi-Fi 127.0.8.1/32).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupSettingsTest {

    /**
     * Loopback address shared by the camera, the phone's Wi-Fi setup and the Sensr HTTP server, so
     * the app sees all of them on its one network.
     */
    private static final String IP = "127.0.8.1";
    /**
     * Password the camera is created with. The login dialog types it, and assertGeneralPart
     * expects it in the password field.
     */
    private static final String PASSWORD = "1234";
    /**
     * Captured once at class load so tearDown can undo the Locale.setDefault calls of the language
     * tests; otherwise a German or Chinese default would carry into later tests and change the
     * strings and drawables they check.
     */
    private static final Locale LOCALE = Locale.getDefault();

    /**
     * Set either by openSetup or earlier by a test that must change the camera before it starts;
     * openSetup reuses an existing one.
     */
    private CameraStandIn camera;
    private SmartphoneApplication app;
    /**
     * Kept so tearDown can pause, stop and destroy what openSetup built; each stays null if a test
     * fails before it is built.
     */
    private ActivityController<CameraScanListActivity> list;
    private ActivityController<PhoneMainActivity> main;
    /**
     * The Setup tab activity hosted inside PhoneMainActivity's LocalActivityManager; every view
     * lookup goes through it.
     */
    private SetupAllActivity setup;

    @After
    public void tearDown() {
        // The locale is restored first, unconditionally, so it is reset even when openSetup failed
        // before any controller existed.
        Locale.setDefault(LOCALE);
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (list != null) {
            list.pause().stop().destroy();
        }
        if (camera != null) {
            camera.stop();
        }
    }

    /** The camera set, or one of the model, holding the settings (tag, value, ...); the Setup tab once it shows them. */
    private void openSetup(String model, String... settings) throws Exception {
        // Reuse keeps a camera the test has already configured, for example one with its cloud
        // sites cleared; the model argument is then ignored.
        camera = camera != null ? camera : new CameraStandIn(model, "2.20", PASSWORD, IP, 80);
        // Settings come as flat tag/value pairs, so i steps by 2; an odd-length array throws on
        // its last tag.
        for (int i = 0; i < settings.length; i += 2) {
            camera.settings.put(settings[i], settings[i + 1]);
        }
        camera.start();
        // An all-ones mask gives the phone a /32 network that holds only the camera's address.
        AppHost.setUpPhoneWifi(IP, 0xFFFFFFFF);
        app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
        AppHost.allowChildActivities();
        AppHost.parallelTasks();
        // setup() runs create through resume, and the list then fills asynchronously, hence the
        // 30-second wait before the first row can be clicked.
        list = Robolectric.buildActivity(CameraScanListActivity.class).setup();
        ListView listView = (ListView) list.get().findViewById(R.id.CameraList_ListView);
        assertTrue("camera found", waitFor(() -> listView.getCount() > 0, 30000));
        listView.performItemClick(null, 0, 0);
        // Clicking the first row opens the login dialog, read back as the most recent dialog.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.item_login_dialog_password_input)).setText(PASSWORD);
        login.findViewById(R.id.item_login_dialog_ok).performClick();
        // Robolectric records the PhoneMainActivity intent instead of launching it, so the test
        // waits for that intent and builds the activity from it itself.
        waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null, 15000);
        main = Robolectric.buildActivity(PhoneMainActivity.class, shadowOf(list.get()).getNextStartedActivity())
                .setup();
        main.get().findViewById(R.id.SmarkPhone_setUpTab).performClick();
        // Tab switching goes through LocalActivityManager and is polled until the Setup activity
        // is current.
        assertTrue("Setup tab", waitFor(() -> currentTab() instanceof SetupAllActivity, 10000));
        setup = (SetupAllActivity) currentTab();
        // A non-empty camera name shows that the camera's settings have been read and bound to the
        // views.
        assertTrue("settings shown", waitFor(() -> text(R.id.setup_cameraname).length() > 0, 15000));
    }

    /**
     * Returns whichever tab activity PhoneMainActivity's LocalActivityManager currently shows.
     */
    private Activity currentTab() {
        return main.get().getLocalActivityManager().getCurrentActivity();
    }

    private View view(int id) {
        return setup.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((ToggleButton) view(id)).isChecked();
    }

    private int backgroundRes(int id) {
        // Resource id the background drawable was inflated from; tests use it to check that the
        // locale-specific button artwork was chosen.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    /** Taps the button and answers OK to the confirm dialog it opens. */
    private void saveWith(int button) {
        view(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The cloud save button must open its own confirm text, and every other save button the
        // general one, so a wrong dialog fails here before OK is pressed.
        assertEquals(setup.getString(button == R.id.setup_save_to_camera ? R.string.save_cloud_setting_to_camera
                : R.string.save_setting_to_camera),
                ((TextView) confirm.findViewById(R.id.item_message_dialog_text)).getText().toString());
        confirm.findViewById(R.id.item_message_dialog_ok).performClick();
    }

    private boolean toastShown(int message) throws InterruptedException {
        // Polls up to 15 seconds for the latest toast to equal the string. An earlier toast with
        // the same text also passes, which is why the time test resets toasts before its second
        // save.
        return waitFor(() -> setup.getString(message).equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    private boolean alertShown(int message) throws InterruptedException {
        // Searches every shown dialog, not just the latest, because another dialog may have opened
        // after the alert; isShowing skips dismissed ones such as an earlier password alert.
        return waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && d.isShowing() && setup.getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))),
                15000);
    }

    private void type(int id, String value) {
        ((EditText) view(id)).setText(value);
    }

    private static String date(Calendar c) {
        // Matches the Setup tab's date format. Calendar months are zero-based, so month index 4
        // prints as 5.
        return c.get(Calendar.YEAR) + " / " + (c.get(Calendar.MONTH) + 1) + " / " + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Checks the part every model shows. The camera name is the Wi-Fi name without its
     * three-character prefix, e.g. "U2-MYCAM" shows as "MYCAM"; the prefix itself shows in its own
     * field.
     */
    private void assertGeneralPart(String prefix) {
        assertEquals(date(Calendar.getInstance()), text(R.id.setup_date));
        assertEquals(prefix, text(R.id.setup_u2_p2));
        assertEquals(camera.wifiName.substring(3), text(R.id.setup_cameraname));
        assertEquals(PASSWORD, text(R.id.setup_password));
        assertEquals(View.VISIBLE, view(R.id.ll_CloudSetting).getVisibility());
        assertEquals(setup.getString(R.string.page_setup_add_cloud_ap), text(R.id.CloudAP_SSID));
    }

    @Test
    public void carCamcorderShowsItsSettingsInThePhonesLanguageAndSavesThem() throws Exception {
        // A German default locale makes the app choose the _de button backgrounds asserted below.
        Locale.setDefault(Locale.GERMANY);
        // All five car settings start OFF, so every car toggle must show unchecked.
        openSetup("R30", "Sound", "OFF", "TVSystem", "50HZ", "AUTO_RECORDING", "OFF", "MOTION_DETECTOR", "OFF",
                "DELAY_SHUTDOWN", "OFF");
        assertEquals(View.VISIBLE, view(R.id.setup_car_camcorder_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.setup_c_series_ll).getVisibility());
        assertFalse(checked(R.id.setup_sound_on_off));
        assertFalse(checked(R.id.setup_tv_system));
        assertFalse(checked(R.id.setup_auto_recording_on_off));
        assertFalse(checked(R.id.setup_motion_detector_on_off));
        assertFalse(checked(R.id.setup_delay_shutdown_on_off));
        assertGeneralPart("R2-");
        assertEquals(R.drawable.btn_bg_option_on_off_de, backgroundRes(R.id.setup_sound_on_off));
        assertEquals(R.drawable.btn_bg_option_on_off_de, backgroundRes(R.id.setup_motion_detector_on_off));
        assertEquals(R.drawable.btn_bg_delayed_shutdown_de, backgroundRes(R.id.setup_delay_shutdown_on_off));

        // Motion detector goes OFF to ON and is saved as "ON", while the delay-shutdown toggle's
        // ON state is saved as "10SEC"; the untouched AUTO_RECORDING must stay "OFF".
        view(R.id.setup_motion_detector_on_off).performClick();
        view(R.id.setup_delay_shutdown_on_off).performClick();
        saveWith(R.id.setup_car_camcorder_ok);
        assertTrue(toastShown(R.string.page_setup_change_is_save));
        assertEquals("ON", camera.setting("MOTION_DETECTOR"));
        assertEquals("10SEC", camera.setting("DELAY_SHUTDOWN"));
        assertEquals("OFF", camera.setting("AUTO_RECORDING"));
    }

    @Test
    public void cSeriesShowsItsSettingsAndSavesThem() throws Exception {
        // Traditional Chinese selects the zh_rtw button artwork checked below.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        // HD60 must check only the hd60 button among the three resolution buttons; SLOW_MOTION and
        // SELF_TIMER are not set and must show unchecked.
        openSetup("C200", "RESOLUTION", "HD60", "LIGHT", "ON", "NIGHT_MODE", "ON", "TIME_LAPSE", "ON");
        assertEquals(View.VISIBLE, view(R.id.setup_c_series_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.setup_car_camcorder_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.setup_sound_tv_format_reset_ll).getVisibility());
        assertFalse(checked(R.id.fhd_button));
        assertTrue(checked(R.id.hd60_button));
        assertFalse(checked(R.id.hd30_button));
        assertTrue(checked(R.id.setup_light_on_off));
        assertTrue(checked(R.id.setup_night_mode_on_off));
        assertFalse(checked(R.id.setup_slow_motion_on_off));
        assertTrue(checked(R.id.setup_time_lapse_on_off));
        assertFalse(checked(R.id.setup_self_timer_on_off));
        assertGeneralPart("C2-");
        assertEquals(R.drawable.btn_bg_option_on_off_zh_rtw, backgroundRes(R.id.setup_light_on_off));

        // Choosing hd30 must clear hd60, checked again after the save; the untouched LIGHT stays
        // "ON" on the camera.
        view(R.id.hd30_button).performClick();
        view(R.id.setup_self_timer_on_off).performClick();
        saveWith(R.id.setup_c_series_ok);
        assertTrue(toastShown(R.string.page_setup_change_is_save));
        assertTrue(checked(R.id.hd30_button) && !checked(R.id.hd60_button));
        assertEquals("HD30", camera.setting("RESOLUTION"));
        assertEquals("ON", camera.setting("SELF_TIMER"));
        assertEquals("ON", camera.setting("LIGHT"));
    }

    @Test
    public void generalSettingsSavedAfterConfirmAndAnUnsavedChangeIsDroppedOnLeaving() throws Exception {
        // With no settings given, the camera's defaults show Sound and TV system checked.
        openSetup("U30");
        assertTrue(checked(R.id.setup_sound_on_off));
        assertTrue(checked(R.id.setup_tv_system));
        assertEquals(View.GONE, view(R.id.setup_car_camcorder_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.setup_c_series_ll).getVisibility());
        assertGeneralPart("U2-");

        // Unchecking both must be saved as Sound "OFF" and TVSystem "50HZ".
        view(R.id.setup_sound_on_off).performClick();
        view(R.id.setup_tv_system).performClick();
        saveWith(R.id.setup_ok);
        assertTrue(toastShown(R.string.page_setup_change_is_save));
        assertEquals("OFF", camera.setting("Sound"));
        assertEquals("50HZ", camera.setting("TVSystem"));

        // The code has no prompt for unsaved changes: the tab changes and the camera keeps its value.
        view(R.id.setup_sound_on_off).performClick();
        main.get().findViewById(R.id.SmarkPhone_ViewTab).performClick();
        assertTrue(waitFor(() -> currentTab() instanceof Preview8Activity, 10000));
        assertEquals("OFF", camera.setting("Sound"));
    }

    @Test
    public void dateAndTimeFromThePickersOrThePhonesClockReachTheCamera() throws Exception {
        openSetup("U30");
        view(R.id.setup_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is zero-based, so the field later reads 5.
        datePicker.updateDate(2030, 4, 17);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback so the date field is written before
        // the time picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.setup_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(13, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030 / 5 / 17", text(R.id.setup_date));
        // 13:45 from the picker is shown in 12-hour form as 01:45 PM.
        assertEquals("01:45 PM", text(R.id.setup_time));
        saveWith(R.id.setup_ok);
        assertTrue(toastShown(R.string.page_setup_change_is_save));
        // The app reads the camera's clock back after the save.
        assertTrue(waitFor(() -> app.getTimeSetting() != null
                && "2030".equals(app.getTimeSetting().getCameraTimeSetting().getYear()), 15000));
        // The clock fields compare as strings without leading zeros, so month 5 reads "5", not
        // "05".
        GSetting clock = app.getTimeSetting().getCameraTimeSetting();
        assertEquals("5 17 13 45", clock.getMonth() + " " + clock.getDay() + " " + clock.getHour() + " "
                + clock.getMinute());

        // Sync fills the fields from the phone's clock; the camera's clock is then compared only
        // down to the hour, since the minute may change between now and the read-back.
        view(R.id.btnSyncTime).performClick();
        Calendar now = Calendar.getInstance();
        assertEquals(date(now), text(R.id.setup_date));
        // Without this reset, toastShown could pass on the first save's identical toast.
        ShadowToast.reset();
        saveWith(R.id.setup_ok);
        assertTrue(toastShown(R.string.page_setup_change_is_save));
        assertTrue(waitFor(() -> String.valueOf(now.get(Calendar.YEAR))
                .equals(app.getTimeSetting().getCameraTimeSetting().getYear()), 15000));
        clock = app.getTimeSetting().getCameraTimeSetting();
        assertEquals(now.get(Calendar.MONTH) + 1 + " " + now.get(Calendar.DAY_OF_MONTH) + " "
                + now.get(Calendar.HOUR_OF_DAY), clock.getMonth() + " " + clock.getDay() + " " + clock.getHour());
    }

    @Test
    public void newNameAndPasswordReachTheCameraAndLeadBackToTheCameraList() throws Exception {
        openSetup("U30");
        ((EditText) view(R.id.setup_cameraname)).setText("MYCAM");
        ((EditText) view(R.id.setup_password)).setText("5678");
        ((EditText) view(R.id.setup_comfirm_password)).setText("5678");
        saveWith(R.id.setup_ok);
        // A changed name or password gets the rescan toast instead of the plain saved one.
        assertTrue(toastShown(R.string.page_setup_change_is_save_camera_rescan));
        // The camera's Wi-Fi name becomes the model prefix plus the new name, and the app stores
        // the new password under that full name.
        assertEquals("U2-MYCAM", camera.wifiName);
        assertEquals("5678", camera.password);
        assertEquals("5678", app.getCameraPassword("U2-MYCAM"));

        // The app logs out and scans for the camera's new network before it returns to the list.
        assertTrue(waitFor(() -> camera.commands.contains("RemoteControl:LOGOUT"), 15000));
        // Robolectric performs no real scan, so the test injects a result carrying the new SSID;
        // "[ESS]" with no security flags marks an open network.
        ScanResult renamed = new ScanResult();
        renamed.SSID = "U2-MYCAM";
        renamed.capabilities = "[ESS]";
        WifiManager wifi = (WifiManager) setup.getSystemService(android.content.Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(renamed));
        // The broadcast is sent again on each poll, so a receiver the app registers after logging
        // out still gets one.
        assertTrue(waitFor(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return shadowOf(main.get()).peekNextStartedActivity() != null;
        }, 20000));
        Intent back = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CameraScanListActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the existing list rather than stacking a new one; the main activity
        // finishes and the login flag is cleared.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.get().isFinishing());
        assertFalse(app.isLoginStatus());
    }

    @Test
    public void badNamesAndPasswordsAndASaveWhileRecordingAreRefused() throws Exception {
        openSetup("U30");
        EditText name = (EditText) view(R.id.setup_cameraname);
        EditText password = (EditText) view(R.id.setup_password);
        EditText confirm = (EditText) view(R.id.setup_comfirm_password);
        // Rows are name, password, confirmation and expected string name: an empty or 30-character
        // name and a 3- or 13-character password must each be refused with a toast naming the
        // rule.
        String[][] refused = { { "", "1234", "1234", "err_cam_id_length" },
                { "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234", "1234", "1234", "err_cam_id_length" },
                { "MYCAM", "123", "123", "err_password_length" },
                { "MYCAM", "1234567890123", "1234567890123", "err_password_length" } };
        for (String[] input : refused) {
            name.setText(input[0]);
            password.setText(input[1]);
            confirm.setText(input[2]);
            view(R.id.setup_ok).performClick();
            // The id is looked up by name so the table can hold names; input[0] is the assertion
            // message that identifies the failing row.
            int message = setup.getResources().getIdentifier(input[3], "string", setup.getPackageName());
            assertEquals(input[0], setup.getString(message), ShadowToast.getTextOfLatestToast());
        }
        password.setText("5678");
        confirm.setText("8765");
        view(R.id.setup_ok).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // A password mismatch shows an alert instead of a toast, and none of the refusals so far
        // may have sent CameraSetup.
        assertEquals(setup.getString(R.string.password_inconsistent), shadowOf(alert).getMessage().toString());
        assertFalse(camera.commands.contains("CameraSetup"));

        // The camera refuses a setup while it records (-10): the user is told, the camera keeps its value.
        alert.dismiss();
        // The name and password are put back to valid values so that only the recording refusal
        // can stop this save.
        name.setText(camera.wifiName.substring(3));
        password.setText(PASSWORD);
        confirm.setText(PASSWORD);
        // With recording on, the camera answers CameraSetup with a refusal; Sound, toggled to OFF
        // here, must stay "ON" on the camera.
        camera.recording = true;
        view(R.id.setup_sound_on_off).performClick();
        saveWith(R.id.setup_ok);
        assertTrue(waitFor(() -> camera.commands.contains("CameraSetup"), 15000));
        assertTrue(alertShown(R.string.camera_recording));
        assertEquals("ON", camera.setting("Sound"));
        assertEquals(PASSWORD, camera.password);
    }

    @Test
    public void aCameraWithoutCloudSitesStillShowsItsSettings() throws Exception {
        // The camera is built before openSetup so its cloud site list can be emptied; openSetup
        // reuses it.
        camera = new CameraStandIn("U30", "2.20", PASSWORD, IP, 80);
        camera.sites.clear();
        openSetup("U30");
        assertGeneralPart("U2-");
    }

    @Test
    public void cloudAccountAndSiteChoiceReachTheCameraAndARefusedSecondSaveIsReported() throws Exception {
        openSetup("U30");
        // Sensr chosen, then Yoics: Sensr is active no more.
        view(R.id.option_sensr).performClick();
        view(R.id.option_yoics).performClick();
        // Ampersands and angle brackets check that the values reach the camera unchanged.
        type(R.id.setup_username_ustream, "me&you");
        type(R.id.setup_password_ustream, "<Pass&1>");
        saveWith(R.id.setup_save_to_camera);
        assertTrue(toastShown(R.string.save_success_label));
        assertEquals("me&you", camera.sites.get("Ustream").get("USERNAME"));
        assertEquals("<Pass&1>", camera.sites.get("Ustream").get("PASSWORD"));
        // Sensr, chosen and then left, must end with ACTIVE "0".
        assertEquals("0", camera.sites.get("Sensr").get("ACTIVE"));

        // The camera refuses the next save while it records: the user is told, the first OK is not reused.
        camera.recording = true;
        saveWith(R.id.setup_save_to_camera);
        assertTrue(alertShown(R.string.camera_recording));
    }

    /** Sensr signs in but the account has no camera: the user is asked before saving without its data. */
    @Test
    public void aSensrAccountWithoutCamerasIsNotSavedAsLinked() throws Exception {
        // A local HTTP server on a free port answers for the Sensr API: /token returns a token,
        // every other path an empty cameras list.
        HttpServer sensr = HttpServer.create(new InetSocketAddress(IP, 0), 0);
        sensr.createContext("/", x -> {
            byte[] reply = (x.getRequestURI().getPath().equals("/token") ? "{\"access_token\":\"t1\"}"
                    : "{\"cameras\":[]}").getBytes();
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        sensr.start();
        try {
            openSetup("U30");
            String url = "http://" + IP + ":" + sensr.getAddress().getPort();
            // These ApiConstant fields are static, so they are set after openSetup and before the
            // save that contacts Sensr.
            ApiConstant.SENSR_GET_TOKEN = url + "/token";
            ApiConstant.SENSR_GET_CAMERA = url + "/cameras";
            view(R.id.option_sensr).performClick();
            type(R.id.setup_email_sensr, "me@example.com");
            type(R.id.setup_password_sensr, "Secret1");
            saveWith(R.id.setup_save_to_camera);
            // With no cameras on the account, the app asks whether to save anyway and has not sent
            // APmodeSetup while that question is open.
            assertTrue(alertShown(R.string.sensr_save_anyway));
            assertFalse(camera.commands.contains("APmodeSetup"));
        } finally {
            // Stopped in finally with no delay so a failed assertion never leaves the server's
            // port bound.
            sensr.stop(0);
        }
    }
}
