/*
 * Checks the View tab's controls against a CameraStandIn. Each test builds the camera and may
 * change its fields; open() then runs the launcher, logs in with a saved password and builds the
 * main screen with Preview8Activity as its current tab. A test taps or holds buttons, then waits
 * through AppHost.waitFor on two things. One is the command reaching the camera (its commands
 * list, photos, recording, loop, inverter, zoom, settings). The other is the buttons, backgrounds
 * and texts following the next status. camera(model) must run before open(), which reads
 * camera.wifiName.
 */
package com.BelreVo.smartphone.activity.preview;

import static com.BelreVo.smartphone.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.BelreVo.smartphone.AppHost;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.util.DateUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.CameraStandIn;

/**
 * The View tab's commands (jobs 6-10), car camcorders (12), the cloud check (14) and leaving (15),
 * each from the launcher through the login, against the camera stand-in on 127.0.7.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewCommandsTest {
    private static final String IP = "127.0.7.1";
    /**
     * JUnit makes a new instance for each test, so this is the application of the test being run.
     */
    private final SmartphoneApplication app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
    private CameraStandIn camera;
    private ActivityController<CameraScanListActivity> list;
    private ActivityController<PhoneMainActivity> main;
    /**
     * The tab that every view helper below reads; set by open().
     */
    private Preview8Activity view;

    /** The camera is made, then set up by the caller, then the app is launched onto the View tab. */
    private CameraStandIn camera(String model) throws Exception {
        // Every camera gets firmware 2.20 and password 1234, the same password open() saves.
        camera = new CameraStandIn(model, "2.20", "1234", IP, 80);
        camera.start();
        return camera;
    }

    private void open() throws Exception {
        AppHost.setUpPhoneWifi(IP, 0xFFFFFFFF);
        AppHost.allowChildActivities();
        // Every test here waits on the View tab's looping tasks and its command tasks together, so
        // they must run side by side.
        AppHost.parallelTasks();
        // Saving the password before the tap makes the login skip the dialog.
        app.saveCameraPassword("1234", camera.wifiName);
        list = Robolectric.buildActivity(CameraScanListActivity.class).setup();
        ListView cameras = (ListView) list.get().findViewById(R.id.CameraList_ListView);
        assertTrue(waitFor(() -> cameras.getCount() > 0, 15000));
        cameras.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null, 15000));
        main = Robolectric.buildActivity(PhoneMainActivity.class, shadowOf(list.get()).getNextStartedActivity())
                .setup();
        // The View tab is the current tab right after login, so the child activity is cast
        // straight to Preview8Activity.
        view = (Preview8Activity) main.get().getLocalActivityManager().getCurrentActivity();
    }

    /** Opens a U30 and waits until its status has enabled the buttons. */
    private void openReady() throws Exception {
        camera("U30");
        open();
        // The camera button is enabled only once a status has arrived, so tests that start here
        // can tap at once.
        assertTrue(waitFor(() -> button(R.id.PagePreview_CameraButton).isEnabled(), 15000));
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        if (list != null) list.pause().stop().destroy();
        camera.stop();
    }

    private View button(int id) {
        return view.findViewById(id);
    }

    private int background(int id) {
        // Returns the drawable resource the background was created from, so tests compare against
        // R.drawable ids rather than drawable objects.
        return shadowOf(button(id).getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private long count(String command) {
        // Counts every occurrence, so the number of repeated zoom steps can be compared before and
        // after a pause.
        return camera.commands.stream().filter(command::equals).count();
    }

    private static String alertMessage() {
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown since the last ShadowAlertDialog.reset();
        // cardErrorsAndARefusedCommand relies on that.
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void photoIsTakenAndTheButtonsComeBack() throws Exception {
        openReady();
        button(R.id.PagePreview_CameraButton).performClick();
        // The record button goes off on the tap itself, before the camera answers.
        assertFalse(button(R.id.PagePreview_RecordButton).isEnabled());
        assertTrue(waitFor(() -> camera.photos == 1, 10000));
        assertTrue(camera.commands.contains("RemoteControl:PHOTO"));
        // The buttons wait 3.5 s after the shot, then follow the next status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertTrue(waitFor(() -> button(R.id.PagePreview_CameraButton).isEnabled(), 10000));
        assertTrue(button(R.id.PagePreview_RecordButton).isEnabled());
    }

    @Test
    public void videoStartsWithItsTimerAndStops() throws Exception {
        openReady();
        button(R.id.PagePreview_RecordButton).performClick();
        assertTrue(waitFor(() -> camera.recording, 10000));
        // Waits until the stop background and a timer reading of exactly 00:00:02 are seen in the
        // same poll.
        assertTrue(waitFor(() -> background(R.id.PagePreview_RecordButton) == R.drawable.btn_bg_stop_video
                && text(R.id.PagePreview_BarRecorder_Time).equals("00:00:02"), 15000));
        assertTrue(button(R.id.PagePreview_RecordButton).isEnabled());
        // While video records, the photo button stays off and the record button stays on as the
        // stop control.
        assertFalse(button(R.id.PagePreview_CameraButton).isEnabled());

        button(R.id.PagePreview_RecordButton).performClick();
        assertTrue(waitFor(() -> !camera.recording, 10000));
        // Stopped, the bar shows the time left on the card again.
        assertTrue(waitFor(() -> background(R.id.PagePreview_RecordButton) == R.drawable.btn_bg_video
                && button(R.id.PagePreview_CameraButton).isEnabled()
                && text(R.id.PagePreview_BarRecorder_Time).equals(DateUtil.timeForSecond(7200)), 15000));
        // VIDEO_STOP confirms the stop reached the camera as its own command.
        assertTrue(camera.commands.contains("RemoteControl:VIDEO_STOP"));
    }

    @Test
    public void loopRecordingOnAndOff() throws Exception {
        openReady();
        button(R.id.PagePreview_RecButton).performClick();
        // One tap of RecButton must turn on both the camera's loop and its recording flags.
        assertTrue(waitFor(() -> camera.loop && camera.recording, 10000));
        assertTrue(waitFor(() -> background(R.id.PagePreview_RecButton) == R.drawable.btn_bg_stop_rec, 15000));
        // Plain video recording is blocked while loop recording runs.
        assertFalse(button(R.id.PagePreview_RecordButton).isEnabled());

        button(R.id.PagePreview_RecButton).performClick();
        assertTrue(waitFor(() -> !camera.loop && !camera.recording, 10000));
        assertTrue(waitFor(() -> background(R.id.PagePreview_RecButton) == R.drawable.btn_bg_rec
                && button(R.id.PagePreview_RecordButton).isEnabled(), 15000));
        assertTrue(camera.commands.contains("RemoteControl:LOOP_OFF"));
    }

    @Test
    public void zoomByTapAndHoldWithinTheCameraLimits() throws Exception {
        // The maximum is set before open(), so the first status already carries it.
        camera("U30").zoomMax = 2.5f;
        open();
        View zoomIn = button(R.id.PagePreview_Zoom_TButton);
        View zoomOut = button(R.id.PagePreview_Zoom_WButton);
        assertTrue(waitFor(zoomIn::isEnabled, 15000));
        zoomIn.performClick();
        // One tap must show 1.5X in the bar and make the zoom layout visible.
        assertTrue(waitFor(() -> text(R.id.PagePreview_BarZoomText).equals("1.5X"), 10000));
        assertEquals(View.VISIBLE, view.findViewById(R.id.PagePreview_ZoomLayout).getVisibility());

        // Held, zoom in repeats up to the camera's maximum and stops there.
        zoomIn.performLongClick();
        assertTrue(waitFor(() -> text(R.id.PagePreview_BarZoomText).equals("2.5X"), 15000));
        // waitFor with a false condition is a pause that keeps the looper running. 500 ms lets
        // in-flight steps finish before counting, then 1.5 s more must add no ZOOM_IN, proving the
        // repeat stopped at 2.5X.
        waitFor(() -> false, 500);
        long sent = count("RemoteControl:ZOOM_IN");
        waitFor(() -> false, 1500);
        assertEquals(sent, count("RemoteControl:ZOOM_IN"));
        // ACTION_UP releases the hold. A further tap at the maximum must send nothing and leave
        // camera.zoom at 2.5.
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        zoomIn.performClick();
        waitFor(() -> false, 500);
        assertEquals(sent, count("RemoteControl:ZOOM_IN"));
        assertEquals(2.5f, camera.zoom, 0);

        // Held, zoom out repeats until the finger is lifted.
        zoomOut.performLongClick();
        // Zoom out repeats down to 1.0 while held; the finger is lifted only afterwards.
        assertTrue(waitFor(() -> camera.zoom == 1.0f, 10000));
        zoomOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The same 500 ms then 1.5 s check shows that no ZOOM_OUT is sent once the finger is up.
        waitFor(() -> false, 500);
        long out = count("RemoteControl:ZOOM_OUT");
        waitFor(() -> false, 1500);
        assertEquals(out, count("RemoteControl:ZOOM_OUT"));
        // At 1.0 the zoom layout hides again; it is given 5 s to follow the next status.
        assertTrue(waitFor(() -> view.findViewById(R.id.PagePreview_ZoomLayout).getVisibility() == View.GONE,
                5000));
    }

    @Test
    public void pictureIsInvertedAndBack() throws Exception {
        openReady();
        ToggleButton invert = (ToggleButton) button(R.id.PagePreview_ReversionButton);
        invert.performClick();
        assertTrue(waitFor(() -> camera.inverter, 10000));
        // The checked state and the enabled state are both waited on, since they follow the
        // camera's reply rather than the tap.
        assertTrue(waitFor(() -> invert.isChecked() && invert.isEnabled(), 10000));
        invert.performClick();
        assertTrue(waitFor(() -> !camera.inverter, 10000));
        assertTrue(waitFor(() -> !invert.isChecked() && invert.isEnabled(), 10000));
        // INVERTER_OFF confirms the second tap sent the opposite command rather than repeating the
        // first.
        assertTrue(camera.commands.contains("RemoteControl:INVERTER_OFF"));
    }

    @Test
    public void carCamcorderMutesVoiceRecordingAndShowsItsClock() throws Exception {
        // With R30 the View tab shows the mute button in place of the audio button, plus a clock.
        camera("R30");
        open();
        assertEquals(View.VISIBLE, view.findViewById(R.id.PagePreview_RlMuteButton).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.PagePreview_RlAudioButton).getVisibility());
        // The pattern is fixed width, so once the shown text has the same length, string order is
        // time order. The clock must not be earlier than the minute the test read.
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
        assertTrue(waitFor(() -> text(R.id.PagePreview_CarCamSysTime).length() == now.length(), 10000));
        assertTrue(text(R.id.PagePreview_CarCamSysTime).compareTo(now) >= 0);
        // Voice recording is on: the mute button shows it pressed; a tap turns it off, another on.
        assertTrue(waitFor(() -> button(R.id.PagePreview_MuteButton).isEnabled()
                && background(R.id.PagePreview_MuteButton) == R.drawable.btn_bg_press_mute, 15000));
        // Each tap flips VOICE_RECORDING on the camera. The background follows the camera's
        // setting in the next status, not the tap.
        button(R.id.PagePreview_MuteButton).performClick();
        assertTrue(waitFor(() -> "OFF".equals(camera.setting("VOICE_RECORDING")), 10000));
        assertTrue(waitFor(() -> button(R.id.PagePreview_MuteButton).isEnabled()
                && background(R.id.PagePreview_MuteButton) == R.drawable.btn_bg_mute, 15000));
        button(R.id.PagePreview_MuteButton).performClick();
        assertTrue(waitFor(() -> "ON".equals(camera.setting("VOICE_RECORDING")), 10000));
        assertTrue(waitFor(() -> background(R.id.PagePreview_MuteButton) == R.drawable.btn_bg_press_mute, 15000));
    }

    @Test
    public void cloudWarningShownOnEntry() throws Exception {
        // The answer -3 is set before login, so the check made on entering the View tab gets it.
        camera("U30").goCloudStatus = "-3";
        open();
        // The dialog is matched by its text view, so that an earlier dialog is not mistaken for
        // the warning.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.item_cloudmessage_dialog_text) != null, 10000));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.cloud_login_ng),
                ((TextView) warning.findViewById(R.id.item_cloudmessage_dialog_text)).getText().toString());
        warning.findViewById(R.id.item_cloudmessage_dialog_ok).performClick();
        assertFalse(warning.isShowing());
        // GoCloudStatus in the log shows the warning came from the camera's answer.
        assertTrue(camera.commands.contains("GoCloudStatus"));
    }

    /** The back key, pressed on the main screen. */
    private void pressBack() {
        // Down then up, as a real press sends, so a handler on either event sees it.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyAsksThenLogsOutAndLeaves() throws Exception {
        openReady();
        pressBack();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The message's #### marker is replaced with the app's name.
        assertEquals(app.getString(R.string.exit_config_message).replace("####", app.getAppName()),
                ((TextView) ask.findViewById(R.id.item_message_dialog_text)).getText().toString());
        // Cancel must leave the login and the main screen as they were.
        ask.findViewById(R.id.item_message_dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(app.isLoginStatus());
        assertFalse(main.get().isFinishing());

        pressBack();
        // System.exit is turned into ExitCalled before OK is pressed, because OK leads to the
        // logout and then the exit.
        SecurityManager before = AppHost.stopExit();
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.item_message_dialog_ok).performClick();
            // The exit runs in a looper task, so it surfaces as ExitCalled from inside this wait.
            // Reaching fail means 10 s passed without it.
            waitFor(() -> false, 10000);
            fail("no exit");
        } catch (AppHost.ExitCalled expected) {
            // the app ends its process after the logout
        } finally {
            // Restoring the manager in finally keeps System.exit unchanged for later tests, even
            // when an assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(camera.commands.contains("RemoteControl:LOGOUT"));
        // The camera's session is gone after LOGOUT, so a new login is needed to send more
        // commands.
        assertEquals(null, camera.session);
        assertFalse(app.isLoginStatus());
        assertTrue(view.isFinishing());
        // The home intent is started from the View tab, which is also finishing.
        Intent home = shadowOf(view).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void cardErrorsAndARefusedCommand() throws Exception {
        openReady();
        // Card full: its message; OK gives the buttons back.
        camera.sd = CameraStandIn.SD_FULL;
        // With the card full, the shot is refused before any photo is taken. The memory_full alert
        // shows, and the camera button stays off until OK.
        button(R.id.PagePreview_CameraButton).performClick();
        assertTrue(waitFor(() -> app.getString(R.string.memory_full).equals(alertMessage()), 10000));
        assertFalse(button(R.id.PagePreview_CameraButton).isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // 1 s is enough because OK itself gives the buttons back, without waiting for a later
        // status.
        assertTrue(waitFor(() -> button(R.id.PagePreview_CameraButton).isEnabled(), 1000));
        assertEquals(0, camera.photos);

        // No card, recording refused: the buttons come back at once, the code shows no message.
        camera.sd = CameraStandIn.SD_ABSENT;
        // Clearing the shown alerts makes alertMessage null again, so the null check below proves
        // no new alert came.
        ShadowAlertDialog.reset();
        button(R.id.PagePreview_RecordButton).performClick();
        // Waiting for VIDEO_START first shows that the refusal came from the camera, not from a
        // check on the phone.
        assertTrue(waitFor(() -> camera.commands.contains("RemoteControl:VIDEO_START"), 10000));
        assertTrue(waitFor(() -> button(R.id.PagePreview_RecordButton).isEnabled(), 10000));
        assertFalse(camera.recording);
        assertEquals(null, alertMessage());

        // A command the camera refuses (no valid session): the connection message, buttons back.
        camera.session = "other";
        ToggleButton invert = (ToggleButton) button(R.id.PagePreview_ReversionButton);
        // A session key the app never got makes the camera refuse the invert command, logged as
        // RemoteControl:refused. The connection alert shows and inverter stays off.
        invert.performClick();
        assertTrue(waitFor(() -> camera.commands.contains("RemoteControl:refused")
                && invert.isEnabled(), 10000));
        assertEquals(app.getString(R.string.connect_problems_label), alertMessage());
        assertFalse(camera.inverter);
    }
}
