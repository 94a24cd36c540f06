/*
 * A settable holder for RTP header values. Only the sequence number and the timestamp have
 * getters, and the sequence number is stored as a short and widened when read.
 */
package com.BelreVo.smartphone.rtsp;

/**
 * The fixed RTP header fields of one packet, as ItemCamerView reads them.
 */
public class RTPPacket {
    private short seqNumber ;
    private int timeStamp ;
    private long ssrc ;
    private byte pt ;

    public void setSeqNumber(short seqNumber) {
        this.seqNumber = seqNumber;
    }

    /**
     * Unsigned, 0 to 65535, so that it matches the expected number ItemCamerView counts up to
     * 65535 before wrapping to 0.
     */
    public int getSeqNumber() {
        // Example: a stored short of -1 (bits 0xFFFF) reads as 65535, not -1.
        return seqNumber & 0xFFFF;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setSsrc(long ssrc) {
        this.ssrc = ssrc;
    }

    public void setPT(byte pt) {
        this.pt = pt;
    }
}
