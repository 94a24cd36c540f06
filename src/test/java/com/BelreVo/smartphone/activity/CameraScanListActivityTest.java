/*
 * Drives the launcher end to end against a CameraStandIn. Each test waits for the finder to list
 * the one camera and taps it, then either types a password or relies on a saved one. It then
 * checks what the login left in SmartphoneApplication and which screen was started. setUp starts
 * the camera and fakes the Wi-Fi before building the launcher. tearDown destroys the main screen
 * before the launcher, and only then stops the camera.
 */
package com.BelreVo.smartphone.activity;

import static com.BelreVo.smartphone.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.BelreVo.smartphone.AppHost;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.activity.preview.Preview8Activity;
import com.BelreVo.smartphone.activity.setup.SetupAllActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

/**
 * The launcher against the camera stand-in on 127.0.0.7 (the phone's Wi-Fi is 127.0.0.7/32, so
 * the finder asks that address only): the list, the login, and the main screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScanListActivityTest {

    private static final String IP = "127.0.0.7";
    /**
     * The camera is built with this password, so givePassword(PASSWORD) is accepted and any other
     * string is refused.
     */
    private static final String PASSWORD = "1234";

    private CameraStandIn camera;
    private SmartphoneApplication app;
    private ActivityController<CameraScanListActivity> list;
    /**
     * Stays null unless a test builds the main screen; tearDown checks for that.
     */
    private ActivityController<PhoneMainActivity> main;

    @Before
    public void setUp() throws Exception {
        camera = new CameraStandIn("U30", "2.20", PASSWORD, IP, 80);
        camera.start();
        AppHost.setUpPhoneWifi(IP, 0xFFFFFFFF);
        app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
        // Must come before PhoneMainActivity is built, since its tabs are started as child
        // activities.
        AppHost.allowChildActivities();
        list = Robolectric.buildActivity(CameraScanListActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        list.pause().stop().destroy();
        camera.stop();
    }

    /** Waits for the finder, checks the row and taps it. */
    private void tapCamera() throws InterruptedException {
        final ListView listView = (ListView) list.get().findViewById(R.id.CameraList_ListView);
        assertTrue("camera found", waitFor(() -> listView.getCount() > 0, 15000));
        // Exactly one row, named after the camera's Wi-Fi name, shows the finder reached only this
        // camera and listed it once.
        assertEquals(1, listView.getCount());
        assertEquals(camera.wifiName, listView.getItemAtPosition(0));
        // performItemClick calls the list's item-click listener directly with position 0, so no
        // row view is needed.
        listView.performItemClick(null, 0, 0);
    }

    /** Types the password into the dialog the tap opened; returns that dialog. */
    private Dialog givePassword(String password) {
        // The latest dialog is the one the tap opened, since the tap runs on the test thread
        // before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.item_login_dialog_password_input)).setText(password);
        dialog.findViewById(R.id.item_login_dialog_ok).performClick();
        return dialog;
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        // peek leaves the intent queued so the wait can poll it; getNextStartedActivity then takes
        // it off the queue. After 15 s with nothing started the result is null, and the caller's
        // getComponent fails.
        waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null, 15000);
        return shadowOf(list.get()).getNextStartedActivity();
    }

    private Activity currentTab() {
        return main.get().getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void rightPasswordOpensTheViewTabAndSetupTabFollowsTheBroadcast() throws Exception {
        tapCamera();
        givePassword(PASSWORD);
        Intent next = waitForStartedActivity();
        assertEquals(PhoneMainActivity.class.getName(), next.getComponent().getClassName());

        assertTrue(app.isLoginStatus());
        // One camera logged in: the finder's list is emptied, as a list means a quad view.
        assertTrue(app.getCameraService().getCameraList().isEmpty());
        // The session key, camera id, model and firmware all come from the login answer, so each
        // is matched to what the CameraStandIn was built with or issued.
        assertEquals(camera.session, app.getSessionKey());
        assertEquals(IP, app.getCamera().getIp());
        assertEquals("U30", app.getModel());
        assertEquals("2.20", app.getFwVersion());
        assertEquals(camera.cameraId, app.getCameraID());
        // Firmware 2.20 is below 2.B7, so the JPEG path is chosen rather than H.264.
        assertFalse(app.getH264Path());
        // The password is kept for this camera's name only.
        assertEquals(PASSWORD, app.getCameraPassword(camera.wifiName));
        assertEquals("", app.getCameraPassword("U2-OTHER"));

        // The intent the launcher started is replayed into a new controller, because Robolectric
        // records started activities without building them.
        main = Robolectric.buildActivity(PhoneMainActivity.class, next).setup();
        assertTrue(currentTab() instanceof Preview8Activity);
        // Opening the View tab must lead to a GoCloudStatus request reaching the camera within 10
        // s.
        assertTrue(waitFor(() -> camera.commands.contains("GoCloudStatus"), 10000));

        main.get().findViewById(R.id.SmarkPhone_setUpTab).performClick();
        assertTrue("Setup tab shown", waitFor(() -> currentTab() instanceof SetupAllActivity, 10000));
        // getPhoneMainActivity resolves to main only because ParentCallbacks, installed by
        // allowChildActivities, copied the parent into the tab's shadow.
        assertEquals(main.get(), ((SmartphoneActivity) currentTab()).getPhoneMainActivity());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheListStays() throws Exception {
        tapCamera();
        Dialog dialog = givePassword("wrong");
        // The refusal shows only as the fail_login toast, so the wait polls the latest toast's
        // text.
        assertTrue(waitFor(() -> app.getString(R.string.fail_login).equals(ShadowToast.getTextOfLatestToast()),
                15000));
        // No activity was started: the queue is still empty once the toast has appeared.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        assertFalse(app.isLoginStatus());
        // A refused password is not stored, so the next tap asks again.
        assertEquals("", app.getCameraPassword(camera.wifiName));
        // The dialog stays for another try.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void savedPasswordLogsInWithoutAsking() throws Exception {
        // With the password saved under this camera's name, the tap logs in without a dialog, so
        // the test goes straight to the started intent.
        app.saveCameraPassword(PASSWORD, camera.wifiName);
        tapCamera();
        Intent next = waitForStartedActivity();
        assertEquals(PhoneMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.isLoginStatus());
    }
}
