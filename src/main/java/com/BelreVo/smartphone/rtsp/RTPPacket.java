package com.BelreVo.smartphone.rtsp;

/**
 * The fixed RTP header fields of one packet, as ItemCamerView reads them.
 */
public class RTPPacket {
    private short SeqNumber ;
    private int TimeStamp ;
    private long Ssrc ;
    private byte PT ;

    public void setSeqNumber(short seqNumber) {
        this.SeqNumber = seqNumber;
    }

    /**
     * Unsigned, 0 to 65535, so that it matches the expected number ItemCamerView counts up to
     * 65535 before wrapping to 0.
     */
    public int getSeqNumber() {
        return SeqNumber & 0xFFFF;
    }

    public void setTimeStamp(int timeStamp) {
        this.TimeStamp = timeStamp;
    }

    public int getTimeStamp() {
        return TimeStamp;
    }

    public void setSsrc(long ssrc) {
        this.Ssrc = ssrc;
    }

    public void setPT(byte pt) {
        this.PT = pt;
    }
}
