/*
 * Checks what the View tab shows and plays. After open(fw) logs in through the launcher, tests
 * poll the ImageView for new coloured frames and turn the phone through WindowOrientationService.
 * They also read the status bar and listen, through a ShadowAudioTrack listener, to what the app
 * wrote to its AudioTracks. Firmware 2.20 exercises the JPEG path, and 2.B7 the H.264 path with
 * StartStreaming. Native graphics mode gives decoded bitmaps real pixels for nextFrame to test.
 * tearDown guards each step, because open may have failed part way or a test may have stopped the
 * camera itself.
 */
package com.BelreVo.smartphone.activity.preview;

import static com.BelreVo.smartphone.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BelreVo.smartphone.AppHost;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.service.WindowOrientationService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import standin.CameraStandIn;

/**
 * The View tab's picture, status bar and audio against the camera stand-in on 127.0.6.1 (phone's
 * Wi-Fi 127.0.6.1/32): JPEG frames below firmware 2.B7, the H.264 stream from it on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PreviewPictureTest {

    private static final String IP = "127.0.6.1";

    private CameraStandIn camera;
    private ActivityController<CameraScanListActivity> list;
    private ActivityController<PhoneMainActivity> main;
    private Preview8Activity preview;
    private ImageView picture;
    /** What the app wrote to its AudioTracks, that is what the phone played. */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    /** The AudioTrack the app wrote to last. */
    private volatile AudioTrack sounding;
    /**
     * Runs on whichever thread writes to a track, hence the copy-on-write list and the volatile
     * field that the test thread reads.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> {
        played.add(data);
        sounding = track;
    };

    /** Launcher, finder, login with the password, main screen on its View tab. */
    private void open(String fw) throws Exception {
        camera = new CameraStandIn("U30", fw, "1234", IP, 80);
        camera.start();
        AppHost.setUpPhoneWifi(IP, 0xFFFFFFFF);
        AppHost.allowChildActivities();
        AppHost.parallelTasks();
        // Registered before login, so sound from the first moments of the View tab is captured.
        ShadowAudioTrack.addAudioDataListener(player);
        list = Robolectric.buildActivity(CameraScanListActivity.class).setup();
        ListView cameras = (ListView) list.get().findViewById(R.id.CameraList_ListView);
        assertTrue(waitFor(() -> cameras.getCount() > 0, 15000));
        cameras.performItemClick(null, 0, 0);
        // Here the password is typed rather than saved, so the tap opens the login dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_login_dialog_password_input)).setText("1234");
        dialog.findViewById(R.id.item_login_dialog_ok).performClick();
        assertTrue(waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null, 15000));
        main = Robolectric.buildActivity(PhoneMainActivity.class, shadowOf(list.get()).getNextStartedActivity())
                .setup();
        preview = (Preview8Activity) main.get().getLocalActivityManager().getCurrentActivity();
        picture = (ImageView) preview.findViewById(R.id.PagePreview_CamerView);
    }

    @After
    public void tearDown() {
        // The listener is registered statically on ShadowAudioTrack, so it is removed to stop it
        // filling this instance's list in later tests.
        ShadowAudioTrack.removeAudioDataListener(player);
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (list != null) {
            list.pause().stop().destroy();
        }
        // camera is null when a test stopped the camera itself, as the lost-camera test does.
        if (camera != null) {
            camera.stop();
        }
    }

    /** An alert with this message was shown. */
    private boolean alertShown(int message) {
        // Searches every shown dialog rather than the latest one, because other dialogs may appear
        // after the alert. getMessage goes through String.valueOf, so a null message becomes
        // "null" instead of throwing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && preview.getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
    }

    private TextView text(int id) {
        return (TextView) preview.findViewById(id);
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Waits for a frame other than previous, coloured as the stand-in's picture is, and returns it. */
    private Bitmap nextFrame(Bitmap previous) throws InterruptedException {
        // The one-element array carries the bitmap out of the lambda, which can only capture
        // effectively final variables.
        Bitmap[] shown = new Bitmap[1];
        assertTrue("a new camera frame shown", waitFor(() -> {
            Drawable d = picture.getDrawable();
            Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            // The same bitmap, a recycled one or an empty one is not a new frame.
            if (b == null || b == previous || b.isRecycled() || b.getWidth() == 0) {
                return false;
            }
            float[] hsv = new float[3];
            // The pixel a tenth of the way in from the top-left corner must have saturation above
            // 0.4 and brightness above 0.5. That is, it must be clearly coloured, not black, white
            // or grey.
            Color.colorToHSV(b.getPixel(b.getWidth() / 10, b.getHeight() / 10), hsv);
            // shown[0] is set before the colour test, but the caller only receives it after the
            // assertion passed, so it is always a matching frame.
            shown[0] = b;
            return hsv[1] > 0.4f && hsv[2] > 0.5f;
        }, 20000));
        return shown[0];
    }

    /** Live frames in portrait, after a turn to landscape (in their own window) and back. */
    private void assertPictureKeepsShowingThroughATurn() throws InterruptedException {
        View parent = preview.findViewById(R.id.PagePreview_CamerViewParentLayout);
        // Two frames in a row show the picture keeps updating, not merely that one arrived.
        Bitmap frame = nextFrame(nextFrame(null));
        assertTrue(frame.getWidth() > frame.getHeight());
        SmartphoneApplication app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
        // At 270 degrees the next frame must be taller than wide, and the picture must sit in a
        // window other than the tab's.
        app.getWindowOrientationService().onOrientationChanged(270);
        frame = nextFrame(frame);
        assertTrue("turned frame", frame.getHeight() > frame.getWidth());
        assertFalse(picture.getRootView() == parent.getRootView());
        // Back at 0, frames are wide again and the picture returns to the tab's own view tree.
        app.getWindowOrientationService().onOrientationChanged(0);
        frame = nextFrame(nextFrame(frame));
        assertTrue(frame.getWidth() > frame.getHeight());
        assertTrue(picture.getRootView() == parent.getRootView());
    }

    @Test
    public void jpegFramesShowInPortraitAndLandscape() throws Exception {
        open("2.20");
        assertPictureKeepsShowingThroughATurn();
        // Below 2.B7 the app never asks for the stream.
        assertFalse(camera.commands.contains("StartStreaming"));
    }

    @Test
    public void h264StreamShowsThroughATurnAndPlaysTheCamerasSound() throws Exception {
        open("2.B7");
        assertPictureKeepsShowingThroughATurn();
        assertTrue(camera.commands.contains("StartStreaming"));
        // loud finds decoded samples among the track writes; silence would not pass.
        assertTrue("decoded AAC played", waitFor(() -> played.stream().anyMatch(PreviewPictureTest::loud), 10000));
    }

    /** A tablet shows portrait in a window of its own and landscape, either side, in the screen. */
    @Test
    @Config(qualifiers = "xlarge")
    public void tabletTurnsFromOneLandscapeSideToTheOther() throws Exception {
        open("2.20");
        View parent = preview.findViewById(R.id.PagePreview_CamerViewParentLayout);
        WindowOrientationService turns = ((SmartphoneApplication) RuntimeEnvironment.getApplication())
                .getWindowOrientationService();
        // On a tablet, 270 then 0 moves the picture into its own window, while 270 then 90 keeps
        // it in the screen. A frame must still arrive after the turns.
        turns.onOrientationChanged(270);
        turns.onOrientationChanged(0);
        assertFalse(picture.getRootView() == parent.getRootView());
        turns.onOrientationChanged(270);
        turns.onOrientationChanged(90);
        assertTrue(picture.getRootView() == parent.getRootView());
        nextFrame(null);
    }

    /** The camera's talk-back was left on: turning it off, and a pause, free the H.264 path's player. */
    @Test
    public void h264PlayerIsReleasedWhenReplacedAndOnPause() throws Exception {
        open("2.B7");
        View audio = preview.findViewById(R.id.PagePreview_AudioButton);
        // track is the View tab's current AudioTrack field, read from the same package.
        AudioTrack first = preview.track;
        camera.audio = true;
        // The camera reports talk-back on without the app asking; the wait shows the app started
        // uploading and enabled the button.
        assertTrue(waitFor(() -> camera.talkBackBytes > 0 && audio.isEnabled(), 10000));
        audio.performClick();
        assertTrue(waitFor(() -> preview.track != first, 10000));
        // The replaced track has been released, which leaves it STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
        AudioTrack second = preview.track;
        // Pausing releases the current track, and resume must create one that is playing.
        main.pause();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, second.getState());
        main.resume();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, preview.track.getPlayState());
    }

    @Test
    public void statusBarFollowsTheCamera() throws Exception {
        open("2.20");
        TextView power = text(R.id.PagePreview_BarPower);
        ImageView wifi = (ImageView) preview.findViewById(R.id.PagePreview_BarWifi);
        // After the first status: 80 on the battery icon, four Wi-Fi bars, 02:00:00 of card time
        // and no zoom bar.
        assertTrue(waitFor(() -> "80".equals(power.getText().toString()), 10000));
        assertEquals(R.drawable.ico_wifi_4, resId(wifi.getDrawable()));
        assertEquals(R.drawable.ico_battery, resId(power.getBackground()));
        assertEquals("02:00:00", text(R.id.PagePreview_BarRecorder_Time).getText().toString());
        assertEquals(View.GONE, preview.findViewById(R.id.PagePreview_ZoomLayout).getVisibility());

        camera.battery = 35;
        camera.rssi = 2;
        camera.zoom = 2.5f;
        // Three fields change together and only the battery text is waited for; the other values
        // come with the same status.
        assertTrue(waitFor(() -> "35".equals(power.getText().toString()), 10000));
        assertEquals(R.drawable.ico_wifi_2, resId(wifi.getDrawable()));
        assertEquals("2.5X", text(R.id.PagePreview_BarZoomText).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.PagePreview_ZoomLayout).getVisibility());

        // With the adaptor on, the percentage text is emptied and the plug icon replaces the
        // battery icon.
        camera.adaptor = true;
        assertTrue(waitFor(() -> power.getText().length() == 0, 10000));
        assertEquals(R.drawable.ico_plug, resId(power.getBackground()));
    }

    @Test
    public void audioOnSendsTheMicrophoneAndOffPlaysTheCamera() throws Exception {
        // The microphone hears a constant 0x1234; resampled to 12 kHz it stays 0x1234.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // i + 1 < offset + size keeps an odd size from writing past the requested range.
                // Each pair is 0x1234 low byte first.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = 0x34;
                    data[i + 1] = 0x12;
                }
                // Reports the whole size as read, so a read never comes back short.
                return size;
            }
        });
        open("2.20");
        View audio = preview.findViewById(R.id.PagePreview_AudioButton);
        // The camera's sound already plays before the button is touched.
        assertTrue("camera's u-law sound played", waitFor(() -> played.stream().anyMatch(PreviewPictureTest::loud), 10000));
        assertTrue(waitFor(audio::isEnabled, 10000));

        audio.performClick();
        assertTrue(waitFor(() -> camera.talkBackBytes > 0, 10000));
        assertTrue(camera.commands.contains("RemoteControl:AUDIO_ON"));
        assertTrue(camera.audio);
        byte[] talk = camera.lastTalkBack;
        // Each talk-back upload is 72000 bytes. Bytes 1000 and 1001, at an even offset, hold the
        // low then high byte of 0x1234, so the samples arrived unchanged.
        assertEquals(72000, talk.length);
        assertEquals(0x34, talk[1000]);
        assertEquals(0x12, talk[1001]);

        assertTrue(waitFor(audio::isEnabled, 10000));
        audio.performClick();
        assertTrue(waitFor(() -> !camera.audio, 10000));
        assertTrue(camera.commands.contains("RemoteControl:AUDIO_OFF"));
        long sent = camera.talkBackBytes;
        // Clearing played ensures that the next loud buffer was written after AUDIO_OFF.
        played.clear();
        assertTrue("camera's sound again", waitFor(() -> played.stream().anyMatch(PreviewPictureTest::loud), 10000));
        // After AUDIO_OFF at most one more 72000-byte upload may still arrive.
        assertTrue(camera.talkBackBytes <= sent + 72000);
    }

    /** 16-bit PCM with a sample above a tenth of full scale. */
    private static boolean loud(byte[] pcm) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Bytes are little-endian. The low byte is masked to avoid sign extension, and the
            // high byte's sign carries into the short. 0x34, 0x12 gives 0x1234 = 4660 > 3000;
            // 0x00, 0x80 gives -32768, whose absolute value as an int is 32768.
            if (Math.abs((short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff))) > 3000) {
                return true;
            }
        }
        return false;
    }

    // Error paths the picture and status rest on.

    @Test
    public void lostCameraEndsThePictureAndFreesTheSoundWithTheConnectionAlert() throws Exception {
        AudioRecord[] microphone = new AudioRecord[1];
        // Each AudioRecord the app makes is kept for the final check and given an empty
        // AudioRecordSource.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone[0] = record;
            return new ShadowAudioRecord.AudioRecordSource() {};
        });
        open("2.20");
        nextFrame(null);
        // sounding is set once the app has written to a track, so there is a player to be
        // released.
        assertTrue(waitFor(() -> sounding != null, 10000));
        camera.audio = true;
        assertTrue(waitFor(() -> camera.talkBackBytes > 0, 10000));
        // Stopping the server mid-stream must lead to connect_fail_label within 30 s.
        camera.stop();
        assertTrue(waitFor(() -> alertShown(R.string.connect_fail_label), 30000));
        // Cleared so that tearDown does not stop the camera a second time.
        camera = null;
        // Both the player and the microphone must have been released by the time the connection
        // alert shows.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, sounding.getState());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone[0].getState());
    }

    @Test
    public void lostSessionIsReportedAndCardStateShowsInTheRemainingTime() throws Exception {
        open("2.20");
        TextView time = text(R.id.PagePreview_BarRecorder_Time);
        assertTrue(waitFor(() -> "02:00:00".equals(time.getText().toString()), 10000));
        // No card and a full card both show 00:00:00, while a card present shows 02:00:00 again.
        // Each change arrives with a later status.
        camera.sd = CameraStandIn.SD_ABSENT;
        assertTrue(waitFor(() -> "00:00:00".equals(time.getText().toString()), 10000));
        camera.sd = CameraStandIn.SD_IN;
        assertTrue(waitFor(() -> "02:00:00".equals(time.getText().toString()), 10000));
        camera.sd = CameraStandIn.SD_FULL;
        assertTrue(waitFor(() -> "00:00:00".equals(time.getText().toString()), 10000));

        // With no session the camera refuses CameraStatus, logged as CameraStatus:refused, and the
        // app shows connect_problems_label.
        camera.session = null;
        assertTrue(waitFor(() -> alertShown(R.string.connect_problems_label), 10000));
        assertTrue(camera.commands.contains("CameraStatus:refused"));
    }
}
