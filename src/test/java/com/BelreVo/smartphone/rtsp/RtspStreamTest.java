/*
 * Sends camera video and audio through the preview path and inspects both what reaches the decoder
 * and what comes out of it. setUp wraps FFMPEG so that every unit handed to CFFMPEGDecoder or
 * AACDecode is copied into a list before it is decoded. Its listener queues each decoded picture
 * and PCM block. One test streams from an RtspServer through RTSPClient into the view, another
 * replays recorded RTP packets with one left out, and a third checks μ-law decoding.
 */
package com.BelreVo.smartphone.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.item.ItemCamerView;

import java.awt.image.BufferedImage;
import java.net.DatagramPacket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ntut.ntil.ffmpeg.FFMPEG;
import ntut.ntil.ffmpeg.FFMPEGListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.CameraStandIn;
import standin.RtspServer;

/** The H.264/AAC preview path: stand-in RTSP server, RTSPClient, ItemCamerView, decoder. */
@RunWith(RobolectricTestRunner.class)
public class RtspStreamTest {
    /**
     * The decoder is called from the streaming threads, hence the synchronized lists; each entry
     * is trimmed to the size argument, so it holds exactly the unit handed over.
     */
    private final List<byte[]> toVideoDecoder = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> toAudioDecoder = Collections.synchronizedList(new ArrayList<>());
    /**
     * Blocking queues, so that a test can wait with poll for the first decoded picture or PCM
     * block.
     */
    private final LinkedBlockingQueue<byte[]> images = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> pcm = new LinkedBlockingQueue<>();
    private final CameraStandIn camera = new CameraStandIn();
    private ItemCamerView view;

    @Before
    public void setUp() {
        FFMPEG ffmpeg = new FFMPEG() {
            @Override
            public int CFFMPEGDecoder(byte[] buffer, int size) {
                toVideoDecoder.add(Arrays.copyOf(buffer, size));
                return super.CFFMPEGDecoder(buffer, size);
            }

            @Override
            public int AACDecode(byte[] buffer, int size) {
                toAudioDecoder.add(Arrays.copyOf(buffer, size));
                return super.AACDecode(buffer, size);
            }
        };
        ffmpeg.CFFMPEGInitial();
        ffmpeg.setOnFFMPEGListener(new FFMPEGListener() {
            public void onFFMPEGVideo(int id, byte[] buf, int len) {
                images.add(Arrays.copyOf(buf, len));
            }

            public void onFFMPEGAudio(byte[] buf, int len) {
                pcm.add(Arrays.copyOf(buf, len));
            }
        });
        SmartphoneApplication app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
        view = new ItemCamerView(new ImageView(app), app, 480, 800, ffmpeg);
    }

    @After
    public void tearDown() {
        view.setAudioClose();
    }

    @Test
    public void streamReachesDecoderAsBitmapAndPcm() throws Exception {
        RtspServer server = new RtspServer(camera);
        RTSPClient client = new RTSPClient(server.link());
        client.setOnRTPReceiveDataListener(packet -> view.setDatagramPacket(packet));
        client.start();
        // Each poll waits up to 10 s and gives null on timeout, which the assertions below turn
        // into failures; client and server are closed before asserting.
        byte[] image = images.poll(10, TimeUnit.SECONDS);
        byte[] sound = pcm.poll(10, TimeUnit.SECONDS);
        client.close();
        server.close();

        assertNotNull("no picture decoded", image);
        // Byte 4 is the first byte after the four-byte start code, that is, the header of the
        // first NAL unit.
        assertEquals("first frame is a key frame: SPS (0x27) first", 0x27, toVideoDecoder.get(0)[4]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        BufferedImage frame = camera.currentFrame();
        assertEquals(frame.getWidth(), bitmap.getWidth());
        assertEquals(frame.getHeight(), bitmap.getHeight());

        // The stand-in sends tone.aac's frames without their ADTS header; ItemCamerView's
        // header (48 kHz, stereo, AAC-LC, no CRC) rebuilds the file's first frame exactly.
        byte[] file = Files.readAllBytes(Paths.get("stubs/standin/tone.aac"));
        // The ADTS frame length is 13 bits spread over bytes 3 to 5: the low two bits of byte 3,
        // all of byte 4 and the top three bits of byte 5. It counts the 7-byte header too, so the
        // copy is the file's whole first frame.
        int length = ((file[3] & 3) << 11) | ((file[4] & 0xFF) << 3) | ((file[5] & 0xFF) >> 5);
        assertArrayEquals(Arrays.copyOf(file, length), toAudioDecoder.get(0));
        assertNotNull("no PCM decoded", sound);
        // 4096 bytes is 1024 samples times 2 channels times 2 bytes per sample.
        assertEquals("1024 stereo 16-bit samples", 4096, sound.length);
    }

    @Test
    public void lostPacketWaitsForNextKeyFrame() throws Exception {
        // Capture the video packets of two key-frame intervals, then replay them without the
        // first packet of the third frame.
        List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());
        // Three packets whose payload starts with 0x27 mark three key frames, which bound two
        // complete intervals.
        CountDownLatch keyFrames = new CountDownLatch(3);
        RtspServer server = new RtspServer(camera);
        RTSPClient client = new RTSPClient(server.link());
        client.setOnRTPReceiveDataListener(packet -> {
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            // The RTP payload type is the low seven bits of byte 1, the top bit being the marker;
            // data[12] is the first payload byte after the fixed 12-byte header.
            if ((data[1] & 0x7F) == 96) {
                packets.add(data);
                if (data[12] == 0x27) {
                    keyFrames.countDown();
                }
            }
        });
        client.start();
        assertTrue("too few key frames", keyFrames.await(15, TimeUnit.SECONDS));
        client.close();
        server.close();

        List<Integer> frameStarts = new ArrayList<>();
        for (int i = 0; i < packets.size(); i++) {
            // Bytes 4 to 7 are the RTP timestamp, which all packets of one frame share, so a
            // change marks the start of a new frame.
            if (i == 0 || !Arrays.equals(Arrays.copyOfRange(packets.get(i), 4, 8), Arrays.copyOfRange(packets.get(i - 1), 4, 8))) {
                frameStarts.add(i);
            }
        }
        // The packets are replayed in order straight into the view, with no RTSP client, and this
        // one is skipped.
        int lost = frameStarts.get(2);
        for (int i = 0; i < packets.size(); i++) {
            if (i != lost) {
                byte[] data = packets.get(i);
                view.setDatagramPacket(new DatagramPacket(data, data.length));
            }
        }

        // Frame 0 (key) is decoded when frame 1 starts; frame 1 is dropped with the gap, and
        // nothing more reaches the decoder until the next key frame (frame 5).
        assertTrue(toVideoDecoder.size() >= 2);
        assertEquals(0x27, toVideoDecoder.get(0)[4]);
        assertEquals(0x27, toVideoDecoder.get(1)[4]);
        // Every unit that reached the decoder produced a picture, so no unit containing the gap
        // was passed on.
        assertEquals(toVideoDecoder.size(), images.size());
    }

    @Test
    public void ulawDecodesToLittleEndianPcm() {
        // Only the first 6 of the 7 bytes are decoded, so 0x55 is ignored and the output is 12
        // bytes, two per sample; in G.711 μ-law, 0xFF and 0x7F both give 0, and 0x80 and 0x00 give
        // +32124 and -32124.
        byte[] pcm = PCMU.ulaw2linear(new byte[] {(byte) 0xFF, 0x7F, (byte) 0x80, 0x00, (byte) 0xF0, 0x10, 0x55}, 6);
        short[] expected = {0, 0, 32124, -32124, 120, -15996};
        assertEquals(12, pcm.length);
        for (int i = 0; i < expected.length; i++) {
            // Rebuilds each sample with its low byte first; the high byte keeps its sign.
            assertEquals(expected[i], (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
        }
    }
}
