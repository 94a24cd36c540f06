/*
 * A stand-in for the camera (a Wi-Fi camcorder such as U30, R30, U30R or C200), not the device's
 * code: it answers what the app sends the camera, on this machine only (a 127.x.x.x address).
 * - Finder, UDP port 43110 (finderPort) on its address and on 127.255.255.255 (shared, so several
 *   stand-ins can run on 127.0.0.2..5): to the 8 bytes {0,'C','E','C',0,0,0,1} it answers from its
 *   own address with {0,'C','E','C',0,0,0,2}, its 6-byte MAC and its name (its Wi-Fi ID) in UTF-8.
 * - CGI over HTTP on its address (port 80 unless told), as ApiConstant builds the addresses.
 *   Replies are XML: <Status>OK</Status> on success, <Status>ERROR</Status><ErrorCode>-N</ErrorCode>
 *   on error (-1 wrong password, -2 no valid session, -6 SD card full, -8 no SD card, -10 busy
 *   recording). The login reply is flat, the others have one root element. Every CGI request but
 *   the login and the Finder carries the login's session key in the header "Session"; the login
 *   carries the password as the query parameter "Password".
 * - JPEG frames that change over time (/mjpeg/amba.jpg, /C/CAM_ICON.JPG), u-law audio
 *   (/mjpeg/ulaw: a 440 Hz tone, 48000 samples a second, 0.1 s a request), talk-back audio
 *   (/CGI/MobileAudio), and the RTSP stream through RtspServer (/CGI/StartStreaming).
 * It keeps its state, so a command shows in the next status or settings reply, and records the
 * commands it received in `commands` ("RemoteControl:ZOOM_IN", "CameraSetup", ...).
 * RemoteControl ON_4IN1 (join the group AP named in <SSID>) and OFF_4IN1 (back to its own AP) get
 * no reply: the camera leaves its network and the connection drops.
 * Run: java standin.CameraStandIn MODEL FW_VERSION PASSWORD [ADDRESS [PORT]]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class CameraStandIn {

    public static final int FINDER_PORT = 43110;
    public static final String BROADCAST = "127.255.255.255";
    public static final int WIDTH = 432;
    public static final int HEIGHT = 240;
    public static final String SD_IN = "1";
    public static final String SD_ABSENT = "0";
    public static final String SD_FULL = "2";
    static final float ZOOM_STEP = 0.5f;
    static final int AUDIO_RATE = 48000;
    static final int AUDIO_CHUNK = AUDIO_RATE / 10;

    public final String model;
    public final String fwVersion;
    public final String address;
    public final String mac;
    public final String cameraId;
    public volatile String password;
    public volatile String wifiName;

    public volatile String session;
    public volatile boolean recording;
    public volatile boolean loop;
    public volatile boolean inverter;
    public volatile boolean audio;
    public volatile boolean quadView;
    /** The group AP that ON_4IN1 named (the camera joins it), null after OFF_4IN1. */
    public volatile String groupSsid;
    public volatile float zoom = 1.0f;
    public volatile float zoomMax = 4.0f;
    public volatile int battery = 80;
    public volatile int rssi = 4;
    public volatile boolean adaptor;
    /** SD_IN, SD_ABSENT or SD_FULL. */
    public volatile String sd = SD_IN;
    /** What the status reports after a format: "1" formatted, "-1" not. */
    public volatile String formatStatus = "1";
    public volatile String goCloudStatus = "0";
    public volatile String streamMode = "HTTP_JPEG_WQVGA";
    public volatile int photos;
    /** What the last talk-back request carried, and how many bytes came in all. */
    public volatile byte[] lastTalkBack;
    public volatile long talkBackBytes;
    public final List<String> commands = new CopyOnWriteArrayList<>();

    /** General, car camcorder and C series settings, under the tags of CameraSetup. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> sites = new LinkedHashMap<>();
    public final List<Map<String, String>> aps = new ArrayList<>();
    String apStatus = "0";
    private long clockOffset;
    private long recordingStart;
    private double audioPhase;

    /** The UDP port the finder answers on; set before start(). */
    public int finderPort = FINDER_PORT;
    private final int httpPort;
    private HttpServer http;
    private ExecutorService executor;
    private DatagramSocket finder;
    private DatagramSocket finderBroadcast;
    private RtspServer rtsp;

    /** A U30 with firmware 2.20 and password 1234 on 127.0.0.1, port 80. */
    public CameraStandIn() {
        this("U30", "2.20", "1234", "127.0.0.1", 80);
    }

    public CameraStandIn(String model, String fwVersion, String password, String address, int httpPort) {
        this.model = model;
        this.fwVersion = fwVersion;
        this.password = password;
        this.address = address;
        this.httpPort = httpPort;
        byte[] ip = address(address).getAddress();
        mac = String.format("0050C2%02X%02X%02X", ip[1], ip[2], ip[3]);
        String prefix = model.equals("R30") || model.equals("U30R") ? "R2-"
                : model.equals("C120") || model.equals("C200") ? "C2-" : "U2-";
        cameraId = prefix + mac.substring(6);
        wifiName = cameraId;
        defaults();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length < 3) {
            System.err.println("usage: CameraStandIn MODEL FW_VERSION PASSWORD [ADDRESS [PORT]]");
            System.exit(2);
        }
        CameraStandIn camera = new CameraStandIn(args[0], args[1], args[2],
                args.length > 3 ? args[3] : "127.0.0.1", args.length > 4 ? Integer.parseInt(args[4]) : 80);
        camera.start();
        System.out.println("Camera stand-in " + camera.model + " " + camera.fwVersion + " \"" + camera.wifiName
                + "\" at http://" + camera.address + ":" + camera.getHttpPort() + "/, finder udp " + camera.address
                + ":" + FINDER_PORT);
    }

    public void start() throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CameraStandIn-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(address(address), httpPort), 16);
        http.setExecutor(executor);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        http.start();
        finder = new DatagramSocket(new InetSocketAddress(address(address), finderPort));
        finderBroadcast = new DatagramSocket(null);
        finderBroadcast.setReuseAddress(true);
        finderBroadcast.bind(new InetSocketAddress(address(BROADCAST), finderPort));
        startFinder(finder);
        startFinder(finderBroadcast);
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
        if (finder != null) {
            finder.close();
            finderBroadcast.close();
        }
        synchronized (this) {
            if (rtsp != null) {
                rtsp.close();
                rtsp = null;
            }
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public synchronized String setting(String tag) {
        return settings.get(tag);
    }

    /** The picture the camera sees: a colour that drifts and a square that moves, 10 s a cycle. */
    public BufferedImage currentFrame() {
        long t = System.currentTimeMillis() % 10000;
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(t / 10000f, 0.6f, 0.8f));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.WHITE);
        g.fillRect((int) (t * (WIDTH - 60) / 10000), HEIGHT / 2 - 30, 60, 60);
        g.dispose();
        return image;
    }

    private void startFinder(DatagramSocket socket) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[64];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    if (packet.getLength() == 8 && buffer[1] == 'C' && buffer[2] == 'E' && buffer[3] == 'C'
                            && buffer[7] == 1) {
                        commands.add("Finder");
                        byte[] name = wifiName.getBytes(StandardCharsets.UTF_8);
                        byte[] reply = new byte[14 + name.length];
                        System.arraycopy(buffer, 0, reply, 0, 8);
                        reply[7] = 2;
                        for (int i = 0; i < 6; i++) {
                            reply[8 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
                        }
                        System.arraycopy(name, 0, reply, 14, name.length);
                        finder.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed by stop
                }
            }
        }, "CameraStandIn-finder");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if (path.equals("/mjpeg/amba.jpg") || path.equals("/C/CAM_ICON.JPG")) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(currentFrame(), "jpg", jpeg);
            send(exchange, "image/jpeg", jpeg.toByteArray());
            return;
        }
        if (path.equals("/mjpeg/ulaw")) {
            Thread.sleep(1000L * AUDIO_CHUNK / AUDIO_RATE);
            send(exchange, "application/octet-stream", tone());
            return;
        }
        if (!path.startsWith("/CGI/")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String name = path.substring("/CGI/".length());
        String reply;
        if (name.equals("CameraLogin")) {
            reply = login(query);
        } else if (name.equals("Finder")) {
            reply = ok(name, "<ID>" + esc(wifiName) + "</ID><MAC>" + mac + "</MAC>");
        } else if (session == null || !session.equals(exchange.getRequestHeaders().getFirst("Session"))) {
            commands.add(name + ":refused");
            reply = error(name, "-2");
        } else {
            reply = cgi(name, query, raw);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (reply.isEmpty()) {
            // the camera left its network: the connection drops without a reply
        } else {
            send(exchange, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String login(Map<String, String> query) {
        commands.add("CameraLogin");
        if (!password.equals(query.get("Password"))) {
            return "<Status>ERROR</Status><ErrorCode>-1</ErrorCode>";
        }
        session = Long.toHexString(new Random().nextLong() | Long.MIN_VALUE);
        if (query.get("Stream") != null) {
            streamMode = query.get("Stream");
        }
        return "<Status>OK</Status><Login>" + session + "</Login><HWVER>1.0</HWVER><FWVER>" + fwVersion
                + "</FWVER><MODEL>" + model + "</MODEL><PN>" + model + "-01</PN><CameraID>" + cameraId
                + "</CameraID>";
    }

    private synchronized String cgi(String name, Map<String, String> query, byte[] raw) throws Exception {
        String body = new String(raw, StandardCharsets.UTF_8);
        switch (name) {
        case "CameraStatus":
            commands.add(name);
            return ok(name, status());
        case "GoCloudStatus":
            commands.add(name);
            return ok("GoCloud", "<GoCloudStatus>" + goCloudStatus + "</GoCloudStatus>");
        case "RemoteControl":
            return remoteControl(xml(body));
        case "CameraSetting":
            commands.add(name);
            return ok(name, cameraSetting(query));
        case "CameraSetup":
            commands.add(name);
            if (recording) {
                return error(name, "-10");
            }
            cameraSetup(xml(body));
            return ok(name, "");
        case "APmodeInfo":
            commands.add(name);
            return ok("CloudSetting", apModeInfo());
        case "APmodeSetup":
            commands.add(name);
            if (recording) {
                return error(name, "-10");
            }
            cloudSetup(xml(body));
            return ok(name, "");
        case "RemoteCameraSetup":
            Element setup = xml(body);
            commands.add(name + ":" + text(setup, "Item"));
            if (text(setup, "Item").equals("DEFAULT_SETTING")) {
                defaults();
            }
            return ok(name, "");
        case "MobileAudio":
            lastTalkBack = raw;
            talkBackBytes += raw.length;
            return ok(name, "");
        case "StartStreaming":
            commands.add(name);
            if (rtsp == null) {
                rtsp = new RtspServer(this);
            }
            return ok("Streaming", "<videoLink>" + rtsp.link() + "</videoLink>");
        case "StopStreaming":
            commands.add(name);
            if (rtsp != null) {
                rtsp.close();
                rtsp = null;
            }
            return ok("Streaming", "");
        default:
            return null;
        }
    }

    private String status() {
        int recordingTime = recording ? (int) ((System.currentTimeMillis() - recordingStart) / 1000) : 0;
        int remainingTime = sd.equals(SD_IN) ? Math.max(0, 7200 - recordingTime) : 0;
        return "<Adaptor>" + bit(adaptor) + "</Adaptor><Audio>" + bit(audio) + "</Audio><Battery>" + battery
                + "</Battery><DigitalZoom>" + zoom
                + "</DigitalZoom><DigitalZoomMax>" + zoomMax + "</DigitalZoomMax><FormatStatus>" + formatStatus + "</FormatStatus>"
                + "<Inverter>" + bit(inverter) + "</Inverter><Loop>" + bit(loop) + "</Loop><Recording>"
                + bit(recording) + "</Recording><RecordingTime>" + recordingTime + "</RecordingTime><RemainingTime>"
                + remainingTime + "</RemainingTime><Rssi>" + rssi + "</Rssi><Sd>" + sd + "</Sd><VoiceRecording>"
                + bit("ON".equals(settings.get("VOICE_RECORDING"))) + "</VoiceRecording>";
    }

    private String remoteControl(Element request) {
        String action = text(request, "Action");
        commands.add("RemoteControl:" + action);
        switch (action) {
        case "PHOTO":
        case "VIDEO_START":
        case "LOOP_ON":
            if (sd.equals(SD_ABSENT)) {
                return error("RemoteControl", "-8");
            }
            if (sd.equals(SD_FULL)) {
                return error("RemoteControl", "-6");
            }
            if (action.equals("PHOTO")) {
                photos++;
            } else if (!recording) {
                recording = true;
                recordingStart = System.currentTimeMillis();
            }
            // Loop recording is a recording in loop mode: on starts both, off stops both.
            loop |= action.equals("LOOP_ON");
            break;
        case "VIDEO_STOP":
        case "LOOP_OFF":
            recording = false;
            loop &= action.equals("VIDEO_STOP");
            break;
        case "INVERTER_ON":
        case "INVERTER_OFF":
            inverter = action.endsWith("ON");
            break;
        case "AUDIO_ON":
        case "AUDIO_OFF":
            audio = action.endsWith("ON");
            break;
        case "ZOOM_IN":
            zoom = Math.min(zoomMax, zoom + ZOOM_STEP);
            break;
        case "ZOOM_OUT":
            zoom = Math.max(1.0f, zoom - ZOOM_STEP);
            break;
        case "FORMATSD":
            if (sd.equals(SD_ABSENT)) {
                return error("RemoteControl", "-8");
            }
            sd = SD_IN;
            photos = 0;
            break;
        case "DEFAULT":
            defaults();
            break;
        case "STREAM_CHANGE":
            streamMode = text(request, "STREAM");
            break;
        case "ON_4IN1":
        case "OFF_4IN1":
            // The camera leaves its own AP for the group's (ON) or returns to it (OFF): no reply.
            // The group's SSID first: a reader that sees quadView set sees the SSID too.
            groupSsid = action.startsWith("ON") ? text(request, "SSID") : null;
            quadView = action.startsWith("ON");
            return "";
        case "LOGOUT":
            session = null;
            break;
        default:
            // GOCLOUD, SUPER_AP: the camera leaves for another network; recorded only
            break;
        }
        return ok("RemoteControl", "");
    }

    private String cameraSetting(Map<String, String> query) {
        StringBuilder sb = new StringBuilder();
        for (String item : query.keySet()) {
            if (item.equals("TIME")) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
                sb.append("<Time><Year>").append(c.get(Calendar.YEAR)).append("</Year><Month>")
                        .append(c.get(Calendar.MONTH) + 1).append("</Month><Day>").append(c.get(Calendar.DAY_OF_MONTH))
                        .append("</Day><Hour>").append(c.get(Calendar.HOUR_OF_DAY)).append("</Hour><Minute>")
                        .append(c.get(Calendar.MINUTE)).append("</Minute></Time>");
                continue;
            }
            String tag = item.equals("SOUND") ? "Sound" : item.equals("TV_SYSTEM") ? "TVSystem" : item;
            if (settings.containsKey(tag)) {
                sb.append('<').append(tag).append('>').append(settings.get(tag)).append("</").append(tag).append('>');
            }
        }
        return sb.toString();
    }

    private void cameraSetup(Element request) {
        for (Element e : children(request)) {
            String tag = e.getTagName();
            if (tag.equals("CameraSetup")) {
                cameraSetup(e);
            } else if (tag.equals("Time")) {
                Calendar c = Calendar.getInstance();
                c.set(Integer.parseInt(text(e, "Year")), Integer.parseInt(text(e, "Month")) - 1,
                        Integer.parseInt(text(e, "Day")), Integer.parseInt(text(e, "Hour")),
                        Integer.parseInt(text(e, "Minute")), 0);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
            } else if (tag.equals("IDPassword")) {
                wifiName = text(e, "ID");
                password = text(e, "Password");
            } else if (settings.containsKey(tag)) {
                settings.put(tag, e.getTextContent());
            }
        }
    }

    private String apModeInfo() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> site : sites.entrySet()) {
            sb.append('<').append(site.getKey()).append('>').append(elements(site.getValue()))
                    .append("</").append(site.getKey()).append('>');
        }
        sb.append("<APList><STATUS>").append(apStatus).append("</STATUS>");
        for (Map<String, String> ap : aps) {
            sb.append("<AP>").append(elements(ap)).append("</AP>");
        }
        return sb.append("</APList>").toString();
    }

    private void cloudSetup(Element request) {
        for (Element e : children(children(request).get(0))) {
            if (e.getTagName().equals("APList")) {
                aps.clear();
                for (Element item : children(e)) {
                    if (item.getTagName().equals("STATUS")) {
                        apStatus = item.getTextContent();
                    } else {
                        Map<String, String> ap = new LinkedHashMap<>();
                        for (Element field : children(item)) {
                            ap.put(field.getTagName(), field.getTextContent());
                        }
                        aps.add(ap);
                    }
                }
            } else if (sites.containsKey(e.getTagName())) {
                for (Element field : children(e)) {
                    sites.get(e.getTagName()).put(field.getTagName(), field.getTextContent());
                }
            }
        }
    }

    private synchronized void defaults() {
        String[] values = { "Sound", "ON", "TVSystem", "60HZ", "AUTO_RECORDING", "ON", "MOTION_DETECTOR", "OFF",
                "VOICE_RECORDING", "ON", "RECORD_INTERVAL", "3MIN", "DELAY_SHUTDOWN", "10SEC", "RESOLUTION", "FHD",
                "LIGHT", "OFF", "NIGHT_MODE", "OFF", "SLOW_MOTION", "OFF", "TIME_LAPSE", "OFF", "SELF_TIMER", "OFF" };
        for (int i = 0; i < values.length; i += 2) {
            settings.put(values[i], values[i + 1]);
        }
        for (String site : new String[] { "Ustream", "Sensr" }) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String tag : new String[] { "NEW", "STATUS", "USERNAME", "EMAIL", "PASSWORD", "ACCESS_TOKEN",
                    "MAC_KEY", "CREATED_AT", site.equals("Ustream") ? "CHANNEL_NAME" : "CAMERA_NAME", "CHANNEL_ID",
                    "FTP_URL", "FTP_USERNAME", "FTP_PASSWORD", "TIME_ZONE", "ACTIVE" }) {
                fields.put(tag, tag.equals("NEW") || tag.equals("STATUS") || tag.equals("ACTIVE") ? "0" : "");
            }
            sites.put(site, fields);
        }
        aps.clear();
        apStatus = "0";
        wifiName = cameraId;
        clockOffset = 0;
        inverter = false;
        loop = false;
        audio = false;
        zoom = 1.0f;
    }

    /** AUDIO_CHUNK samples of a 440 Hz tone, u-law coded. */
    private synchronized byte[] tone() {
        byte[] ulaw = new byte[AUDIO_CHUNK];
        for (int i = 0; i < ulaw.length; i++) {
            ulaw[i] = linear2ulaw((int) (8000 * Math.sin(audioPhase)));
            audioPhase += 2 * Math.PI * 440 / AUDIO_RATE;
        }
        return ulaw;
    }

    static byte linear2ulaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static String ok(String root, String inner) {
        return "<" + root + "><Status>OK</Status>" + inner + "</" + root + ">";
    }

    private static String error(String root, String code) {
        return "<" + root + "><Status>ERROR</Status><ErrorCode>" + code + "</ErrorCode></" + root + ">";
    }

    private static String bit(boolean on) {
        return on ? "1" : "0";
    }

    private static String elements(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            sb.append('<').append(field.getKey()).append('>').append(esc(field.getValue())).append("</")
                    .append(field.getKey()).append('>');
        }
        return sb.toString();
    }

    private static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The body wrapped in one root, so a body of several elements parses too. */
    private static Element xml(String body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(("<Body>" + body + "</Body>").getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add((Element) n);
            }
        }
        return children;
    }

    /** The text of the first element named tag under parent, "" when there is none. */
    private static String text(Element parent, String tag) {
        Node n = parent.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                int eq = part.indexOf('=');
                query.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static InetAddress address(String host) {
        try {
            return InetAddress.getByName(host);
        } catch (IOException e) {
            throw new IllegalArgumentException(host, e);
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
