/*
 * Runs one RTSP session per instance, over a TCP control connection plus a UDP socket for RTP.
 * Requests are numbered by a CSeq counter and carry the session ID once a SETUP reply returns it.
 * Setup runs before the receive loop on the same thread. Any IOException, including the one that
 * closing the UDP socket causes, falls through to teardown. Replies are parsed by hand: a status
 * line, headers up to an empty line, then exactly Content-Length bytes of body.
 */
package com.BelreVo.smartphone.rtsp;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small RTSP client for the camera's live stream (videoLink, rtsp://host[:port]/path). start()
 * runs the session on its own thread: OPTIONS, DESCRIBE, a SETUP of every track the description
 * names (all to one local UDP port, client_port=N-N+1), PLAY. Every datagram that then reaches
 * that port goes to the listener on that thread, in one DatagramPacket that is reused for the next
 * one. close() ends the loop; the thread then sends TEARDOWN and closes both sockets, so close()
 * itself does no network work and may be called on any thread.
 */
public class RTSPClient {
    private static final String TAG = "RTSPClient";
    private static final int DEFAULT_PORT = 554;
    private static final int TIMEOUT = 5000;
    /**
     * Size of the datagram buffer; DatagramSocket.receive cuts a longer datagram to fit it.
     */
    private static final int BUFFER = 65536;
    private final String videoLink ;
    /**
     * volatile so that the receive loop sees, on its next packet, a listener set from another
     * thread.
     */
    private volatile OnRTPReceiveDataListener mOnRTPReceiveDataListener ;
    private Socket rtspSocket ;
    private InputStream rtspIn ;
    private OutputStream rtspOut ;
    private DatagramSocket rtpSocket ;
    /**
     * Incremented before each request, so the first request carries CSeq 1.
     */
    private int cSeq ;
    /**
     * Stays null until a SETUP reply carries a Session header. After that every request sends it,
     * and teardown only sends TEARDOWN when it is set.
     */
    private String session ;
    /**
     * Set by close(). play() checks it before the UDP socket exists, receive() checks it on each
     * loop, and it keeps the log quiet for the exception that a close causes.
     */
    private volatile boolean closed ;

    public RTSPClient(String videoLink){
        this.videoLink = videoLink ;
    }

    public void setOnRTPReceiveDataListener(OnRTPReceiveDataListener onRTPReceiveDataListener){
        this.mOnRTPReceiveDataListener = onRTPReceiveDataListener ;
    }

    /**
     * Returns at once; connection and protocol errors show up only in the log, since the session
     * thread catches them.
     */
    public void start(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    play();
                    receive();
                } catch (IOException e) {
                    if (!closed) {
                        Log.e(TAG, "stream " + videoLink + " ended: " + e);
                    }
                } finally {
                    teardown();
                }
            }
        }, TAG);
        thread.start();
    }

    public void close(){
        // Shares this lock with the socket creation in play(), so either close() sees the UDP
        // socket and closes it, or play() sees closed and stops before creating one.
        synchronized (this) {
            closed = true ;
            if (rtpSocket != null) {
                // Closing the socket wakes a receive() that is blocked with no timeout; it then
                // throws, and the thread goes on to teardown.
                rtpSocket.close();
            }
        }
    }

    private void play() throws IOException {
        URI uri = URI.create(videoLink);
        int port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT;
        rtspSocket = new Socket();
        rtspSocket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT);
        // Applies to reading replies: a camera that stays silent for 5 s fails the request with a
        // SocketTimeoutException.
        rtspSocket.setSoTimeout(TIMEOUT);
        rtspIn = rtspSocket.getInputStream();
        rtspOut = rtspSocket.getOutputStream();
        synchronized (this) {
            if (closed) {
                throw new SocketException("closed");
            }
            // The local address of the RTSP connection is the one the camera sends RTP to.
            rtpSocket = new DatagramSocket(0, rtspSocket.getLocalAddress());
        }
        // Asks for a 256 KiB receive buffer to hold bursts while the listener is busy; the system
        // may grant a different size.
        rtpSocket.setReceiveBufferSize(BUFFER * 4);
        int rtpPort = rtpSocket.getLocalPort();

        request("OPTIONS", videoLink, null);
        Map<String, String> headers = new HashMap<String, String>();
        String sdp = request("DESCRIBE", videoLink, "Accept: application/sdp\r\n", headers);
        // Content-Base, when the DESCRIBE reply has one, is what relative track controls resolve
        // against.
        String base = headers.containsKey("content-base") ? headers.get("content-base") : videoLink;
        List<String> tracks = getTracks(sdp, base);
        // With no a=control line inside a media section, the stream URL itself is set up as the
        // only track.
        if (tracks.isEmpty()) {
            tracks.add(videoLink);
        }
        for (String track : tracks) {
            headers.clear();
            // Every track asks for the same pair of client ports, so the RTP of all tracks arrives
            // on the one socket and the listener sees it interleaved.
            request("SETUP", track, "Transport: RTP/AVP;unicast;client_port=" + rtpPort + "-" + (rtpPort + 1) + "\r\n", headers);
            if (session == null && headers.containsKey("session")) {
                // Keeps only the ID: a header such as 12345678;timeout=60 gives 12345678.
                session = headers.get("session").split(";")[0].trim();
            }
        }
        request("PLAY", videoLink, "Range: npt=0.000-\r\n");
        Log.i(TAG, "playing " + videoLink + " on UDP port " + rtpPort);
    }

    private void receive() throws IOException {
        byte[] buf = new byte[BUFFER];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (!closed) {
            // Resets the length each time, because receive() shrinks it to the last datagram's
            // size and a smaller limit would truncate the next one.
            packet.setLength(buf.length);
            rtpSocket.receive(packet);
            // Read once into a local, so a listener swapped at that moment can't change between
            // the null check and the call.
            OnRTPReceiveDataListener listener = mOnRTPReceiveDataListener;
            if (listener != null) {
                listener.onRTPReceiveData(packet);
            }
        }
    }

    private void teardown() {
        try {
            // Skipped when no session was set up or the control socket is already closed.
            if (session != null && rtspSocket != null && !rtspSocket.isClosed()) {
                request("TEARDOWN", videoLink, null);
            }
        } catch (IOException e) {
            Log.i(TAG, "TEARDOWN: " + e);
        }
        // Marks the client closed and closes the UDP socket, which the loop has not done when it
        // ended through an error.
        close();
        try {
            if (rtspSocket != null) {
                rtspSocket.close();
            }
        } catch (IOException e) {
            // already gone
        }
    }

    /**
     * The track URLs of the SDP's media sections (a=control after an m= line), relative ones
     * resolved against base.
     */
    private static List<String> getTracks(String sdp, String base) {
        List<String> tracks = new ArrayList<String>();
        boolean inMedia = false;
        // Accepts both CRLF and bare LF line ends.
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                // Control lines before the first m= line are session-level and are skipped.
                inMedia = true;
            } else if (inMedia && line.startsWith("a=control:")) {
                String control = line.substring("a=control:".length()).trim();
                if (control.startsWith("rtsp://")) {
                    tracks.add(control);
                } else if (control.equals("*")) {
                    tracks.add(base);
                } else {
                    tracks.add(base.endsWith("/") ? base + control : base + "/" + control);
                }
            }
        }
        return tracks;
    }

    private String request(String method, String url, String extraHeaders) throws IOException {
        return request(method, url, extraHeaders, new HashMap<String, String>());
    }

    /**
     * Sends one request and reads its reply; a status other than 200 is an IOException. Fills
     * headers (names in lower case) and returns the body.
     */
    private String request(String method, String url, String extraHeaders, Map<String, String> headers) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(url).append(" RTSP/1.0\r\n");
        // Pre-increment, so the counter becomes the number of the request being sent.
        sb.append("CSeq: ").append(++cSeq).append("\r\n");
        if (session != null) {
            sb.append("Session: ").append(session).append("\r\n");
        }
        if (extraHeaders != null) {
            sb.append(extraHeaders);
        }
        // The blank line ends the header block; these requests carry no body.
        sb.append("User-Agent: ").append(TAG).append("\r\n\r\n");
        rtspOut.write(sb.toString().getBytes("ISO-8859-1"));
        rtspOut.flush();

        String status = readLine();
        if (status == null) {
            throw new IOException(method + ": connection closed");
        }
        String line;
        // Headers end at the first empty line. A line without a colon, or starting with one, is
        // dropped, and a repeated name keeps its last value.
        while ((line = readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        // Without a Content-Length header the body is taken as empty.
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] body = new byte[length];
        int read = 0;
        // read() may return fewer bytes than asked for, so this loops until the whole body is in.
        while (read < length) {
            int n = rtspIn.read(body, read, length - read);
            if (n < 0) {
                throw new IOException(method + ": connection closed");
            }
            read += n;
        }
        // The body is read before the status is checked, so that after an error reply the stream
        // is positioned at the start of the next reply.
        String[] parts = status.split(" ");
        // "RTSP/1.0 200 OK" splits so that parts[1] is 200; any other code, 401 or 454 included,
        // fails the request.
        if (parts.length < 2 || !parts[1].equals("200")) {
            throw new IOException(method + " " + url + ": " + status);
        }
        return new String(body, "ISO-8859-1");
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time so that no bytes past the line end up buffered out of reach of
        // the body read that follows.
        while ((c = rtspIn.read()) != '\n') {
            if (c < 0) {
                // At end of stream a partial line is still returned; null comes only when nothing
                // at all was read.
                return line.size() > 0 ? line.toString("ISO-8859-1") : null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    public interface OnRTPReceiveDataListener {
        public void onRTPReceiveData(DatagramPacket packet);
    }
}
