/*
 * A stateless μ-law decoder: each input byte maps to one 16-bit sample with no table and no
 * carried state, so a stream can be decoded in any split.
 */
package com.BelreVo.smartphone.rtsp;

/**
 * G.711 μ-law (PCMU), the camera's audio over HTTP.
 */
public class PCMU {

    /**
     * Decodes len μ-law bytes of in to 16-bit linear PCM, little-endian as AudioTrack plays it:
     * 2 * len bytes. 0xFF and 0x7F give 0, 0x80 gives 32124 and 0x00 gives -32124.
     */
    public static byte[] ulaw2linear(byte[] in, int len) {
        byte[] out = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            // Trace of 0x80: u = 0x7F, t = (0x78 + 0x84) << 7 = 252 << 7 = 32256, and with the
            // sign bit clear the sample is 32256 - 132 = 32124.
            int u = ~in[i] & 0xFF;
            int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
            int sample = (u & 0x80) != 0 ? (0x84 - t) : (t - 0x84);
            // Low byte first: 32124 = 0x7D7C is written as 0x7C, then 0x7D.
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        return out;
    }
}
