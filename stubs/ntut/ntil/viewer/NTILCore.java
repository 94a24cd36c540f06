/*
 * Stand-in for the native NTIL viewer library that the app loads (ntut.ntil.viewer: RTP and SIP
 * core), which cannot be had. The app only creates it with its callback; the stream it would push
 * comes in through RTSPClient and ItemCamerView instead, so this core never calls back.
 */
package ntut.ntil.viewer;

public class NTILCore {
    private final NTILCallback mCallback;

    public NTILCore(NTILCallback callback) {
        this.mCallback = callback;
    }
}
