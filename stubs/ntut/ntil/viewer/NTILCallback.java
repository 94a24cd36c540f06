/*
 * Stand-in for the callback interface of the native NTIL viewer library that the app loads
 * (ntut.ntil.viewer: RTP and SIP core), which cannot be had. NTILCore in this folder holds it.
 */
package ntut.ntil.viewer;

public interface NTILCallback {
    void NTILEvent(int event, int value);

    void NTILVideoPush(int rtpType, byte[] data, int dataLen);

    void NTILAudioPush(int rtpType, byte[] data, int dataLen);
}
