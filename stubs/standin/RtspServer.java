/*
 * A stand-in for the camera's stream: the RTSP server behind the link that the camera's
 * start-streaming CGI replies with. It listens on a free TCP port of 127.0.0.1 and answers
 * OPTIONS, DESCRIBE, SETUP, PLAY and TEARDOWN. After PLAY it sends RTP over UDP to the client's
 * port on 127.0.0.1 only:
 * - payload type 96: H.264 made with jcodec's H264Encoder from the camera's current frame, FPS
 *   frames a second, a key frame every KEY_INTERVAL frames. The NAL units of a frame share one
 *   timestamp (90 kHz) and go out in order (SPS, PPS, IDR slice in a key frame), each with
 *   nal_ref_idc 1 as the camera sends them: one unit per packet, or FU-A fragments (indicator
 *   0x3C) when larger than MAX_PAYLOAD. The last packet of a frame has the marker bit.
 * - payload type 97: the AAC frames of tone.aac (48 kHz stereo AAC-LC, next to this file), one
 *   per packet, their ADTS header replaced by a 4-byte AU header section (RFC 3640), looped.
 * Each type has its own sequence numbers, starting at 0, and its own SSRC.
 */
package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.encode.H264FixedRateControl;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtspServer {
    static final int FPS = 5;
    static final int KEY_INTERVAL = 5;
    static final int MAX_PAYLOAD = 1400;
    /** Encoded frames stay well below the 56320 bytes that ItemCamerView joins a frame in. */
    static final int FRAME_BUDGET = 30000;
    private static final InetAddress LOOPBACK = loopback();
    private final CameraStandIn camera;
    private final ServerSocket server;
    private final DatagramSocket rtp;
    private final List<byte[]> aacFrames;
    private final List<Socket> connections = new ArrayList<>();
    private volatile boolean closed;

    public RtspServer(CameraStandIn camera) {
        this.camera = camera;
        try {
            server = new ServerSocket(0, 5, LOOPBACK);
            rtp = new DatagramSocket(0, LOOPBACK);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        aacFrames = loadAac();
        Thread accept = new Thread(this::accept, "RtspServer");
        accept.setDaemon(true);
        accept.start();
    }

    public String link() {
        return "rtsp://127.0.0.1:" + server.getLocalPort() + "/live";
    }

    public void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (connections) {
            for (Socket s : connections) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        rtp.close();
    }

    private void accept() {
        while (!closed) {
            try {
                Socket s = server.accept();
                synchronized (connections) {
                    connections.add(s);
                }
                Thread t = new Thread(() -> serve(s), "RtspServer-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One RTSP connection: its requests in turn; its streams stop with TEARDOWN or when it ends. */
    private void serve(Socket s) {
        Session session = new Session();
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                in.readNBytes(length);
                out.write(session.answer(request[0], request.length > 1 ? request[1] : "", headers));
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            session.stop();
            synchronized (connections) {
                connections.remove(s);
            }
        }
    }

    private class Session {
        final String id = Long.toHexString(System.nanoTime() & 0xFFFFFFFFL);
        int videoPort = -1, audioPort = -1;
        Thread video, audio;
        volatile boolean playing;

        byte[] answer(String method, String url, Map<String, String> headers) throws IOException {
            String cseq = headers.getOrDefault("cseq", "0");
            String extra = "";
            String body = "";
            switch (method) {
                case "OPTIONS":
                    extra = "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n";
                    break;
                case "DESCRIBE":
                    body = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=Camera\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                            + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:trackID=0\r\n"
                            + "m=audio 0 RTP/AVP 97\r\na=rtpmap:97 mpeg4-generic/48000/2\r\n"
                            + "a=fmtp:97 streamtype=5;profile-level-id=15;mode=AAC-hbr;config=1190;"
                            + "sizelength=13;indexlength=3;indexdeltalength=3\r\na=control:trackID=1\r\n";
                    extra = "Content-Base: " + link() + "/\r\nContent-Type: application/sdp\r\n";
                    break;
                case "SETUP":
                    String transport = headers.getOrDefault("transport", "");
                    int at = transport.indexOf("client_port=");
                    if (at < 0) {
                        return reply("461 Unsupported Transport", cseq, "", "");
                    }
                    int port = Integer.parseInt(transport.substring(at + 12).split("[-;]")[0]);
                    if (!url.contains("trackID=1")) {
                        videoPort = port;
                    }
                    if (!url.contains("trackID=0")) {
                        audioPort = port;
                    }
                    extra = "Transport: RTP/AVP;unicast;client_port=" + port + "-" + (port + 1)
                            + ";server_port=" + rtp.getLocalPort() + "-" + (rtp.getLocalPort() + 1)
                            + "\r\nSession: " + id + "\r\n";
                    break;
                case "PLAY":
                    if (!playing) {
                        playing = true;
                        if (videoPort > 0) {
                            video = startThread(() -> sendVideo(videoPort));
                        }
                        if (audioPort > 0 && !aacFrames.isEmpty()) {
                            audio = startThread(() -> sendAudio(audioPort));
                        }
                    }
                    extra = "Session: " + id + "\r\nRange: npt=0.000-\r\n";
                    break;
                case "TEARDOWN":
                    stop();
                    extra = "Session: " + id + "\r\n";
                    break;
                default:
                    return reply("405 Method Not Allowed", cseq, "", "");
            }
            return reply("200 OK", cseq, extra, body);
        }

        void stop() {
            playing = false;
        }

        Thread startThread(Runnable r) {
            Thread t = new Thread(r, "RtspServer-rtp");
            t.setDaemon(true);
            t.start();
            return t;
        }

        void sendVideo(int port) {
            H264Encoder encoder = null;
            int width = 0, height = 0, seq = 0, frameNo = 0;
            long start = System.nanoTime();
            while (playing && !closed) {
                BufferedImage image = camera.currentFrame();
                if (image != null) {
                    if (encoder == null || image.getWidth() != width || image.getHeight() != height) {
                        width = image.getWidth();
                        height = image.getHeight();
                        int mbs = ((width + 15) / 16) * ((height + 15) / 16);
                        encoder = new H264Encoder(new H264FixedRateControl(FRAME_BUDGET * 8 / mbs));
                        encoder.setKeyInterval(KEY_INTERVAL);
                    }
                    Picture picture = toPicture(image);
                    ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
                    VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture, out);
                    int timestamp = (int) (frameNo * 90000L / FPS);
                    List<ByteBuffer> nals = H264Utils.splitFrame(frame.getData());
                    for (int i = 0; i < nals.size(); i++) {
                        seq = sendNal(port, nals.get(i), seq, timestamp, i == nals.size() - 1);
                    }
                }
                frameNo++;
                sleepUntil(start + frameNo * 1000000000L / FPS);
            }
        }

        /** Sends one NAL unit, whole or as FU-A fragments; returns the next sequence number. */
        int sendNal(int port, ByteBuffer nal, int seq, int timestamp, boolean lastOfFrame) {
            byte[] unit = new byte[nal.remaining()];
            nal.get(unit);
            int type = unit[0] & 0x1F;
            if (unit.length <= MAX_PAYLOAD) {
                unit[0] = (byte) (0x20 | type);
                send(port, 96, seq, timestamp, 0x00000096, lastOfFrame, unit, 0, unit.length, null);
                return (seq + 1) & 0xFFFF;
            }
            for (int pos = 1; pos < unit.length; pos += MAX_PAYLOAD - 2) {
                int len = Math.min(MAX_PAYLOAD - 2, unit.length - pos);
                boolean first = pos == 1, last = pos + len == unit.length;
                byte[] fu = {0x3C, (byte) ((first ? 0x80 : 0) | (last ? 0x40 : 0) | type)};
                send(port, 96, seq, timestamp, 0x00000096, last && lastOfFrame, unit, pos, len, fu);
                seq = (seq + 1) & 0xFFFF;
            }
            return seq;
        }

        void sendAudio(int port) {
            int seq = 0, i = 0;
            long start = System.nanoTime();
            while (playing && !closed) {
                byte[] raw = aacFrames.get(i % aacFrames.size());
                byte[] au = {0x00, 0x10, (byte) (raw.length >> 5), (byte) ((raw.length & 0x1F) << 3)};
                send(port, 97, seq, i * 1024, 0x00000097, true, raw, 0, raw.length, au);
                seq = (seq + 1) & 0xFFFF;
                i++;
                sleepUntil(start + i * 1024L * 1000000000L / 48000);
            }
        }
    }

    private void send(int port, int pt, int seq, int timestamp, int ssrc, boolean marker,
                      byte[] data, int offset, int length, byte[] prefix) {
        int pre = prefix == null ? 0 : prefix.length;
        ByteBuffer packet = ByteBuffer.allocate(12 + pre + length);
        packet.put((byte) 0x80).put((byte) ((marker ? 0x80 : 0) | pt)).putShort((short) seq)
                .putInt(timestamp).putInt(ssrc);
        if (prefix != null) {
            packet.put(prefix);
        }
        packet.put(data, offset, length);
        try {
            rtp.send(new DatagramPacket(packet.array(), packet.capacity(), LOOPBACK, port));
        } catch (IOException e) {
            // the client is gone or the server closed
        }
    }

    /** Full-range YUV 4:2:0 with 128 taken off every sample, as jcodec holds pictures. */
    static Picture toPicture(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        Picture picture = Picture.create(w, h, ColorSpace.YUV420J);
        byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
        int cw = picture.getPlaneWidth(1);
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        int[] uSum = new int[u.length], vSum = new int[v.length], count = new int[u.length];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = rgb[row * w + col];
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                y[row * picture.getPlaneWidth(0) + col] = (byte) (clip(0.299 * r + 0.587 * g + 0.114 * b) - 128);
                int c = (row >> 1) * cw + (col >> 1);
                uSum[c] += clip(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
                vSum[c] += clip(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
                count[c]++;
            }
        }
        for (int c = 0; c < u.length; c++) {
            if (count[c] > 0) {
                u[c] = (byte) (uSum[c] / count[c] - 128);
                v[c] = (byte) (vSum[c] / count[c] - 128);
            }
        }
        return picture;
    }

    private static int clip(double value) {
        long i = Math.round(value);
        return (int) (i < 0 ? 0 : (i > 255 ? 255 : i));
    }

    /** tone.aac from the class path, else from stubs/standin/ under the working directory. */
    private static List<byte[]> loadAac() {
        List<byte[]> frames = new ArrayList<>();
        byte[] adts;
        try (InputStream in = RtspServer.class.getResourceAsStream("tone.aac")) {
            adts = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/standin/tone.aac").toPath());
        } catch (IOException e) {
            System.err.println("RtspServer: no tone.aac, sending no audio: " + e);
            return frames;
        }
        int pos = 0;
        while (pos + 7 <= adts.length && (adts[pos] & 0xFF) == 0xFF && (adts[pos + 1] & 0xF0) == 0xF0) {
            int header = (adts[pos + 1] & 0x01) != 0 ? 7 : 9;
            int length = ((adts[pos + 3] & 0x03) << 11) | ((adts[pos + 4] & 0xFF) << 3) | ((adts[pos + 5] & 0xFF) >> 5);
            if (length <= header || pos + length > adts.length) {
                break;
            }
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            raw.write(adts, pos + header, length - header);
            frames.add(raw.toByteArray());
            pos += length;
        }
        return frames;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return line.size() > 0 ? line.toString("ISO-8859-1") : null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static byte[] reply(String status, String cseq, String headers, String body) throws IOException {
        String head = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + headers
                + (body.isEmpty() ? "" : "Content-Length: " + body.length() + "\r\n") + "\r\n";
        return (head + body).getBytes("ISO-8859-1");
    }

    private static void sleepUntil(long nanoTime) {
        long wait = nanoTime - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static InetAddress loopback() {
        try {
            return InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
