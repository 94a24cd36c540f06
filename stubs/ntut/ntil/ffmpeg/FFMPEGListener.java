/*
 * Stand-in for the callback interface of the native FFmpeg decoder library that the app loads
 * (ntut.ntil.ffmpeg), which cannot be had. FFMPEG in this folder calls it.
 */
package ntut.ntil.ffmpeg;

public interface FFMPEGListener {
    /**
     * One decoded picture as an image file (a 24-bit BMP) that BitmapFactory decodes: buf[0..len).
     */
    void onFFMPEGVideo(int id, byte[] buf, int len);

    /**
     * One decoded AAC frame as 16-bit little-endian PCM, channels interleaved: buf[0..len).
     */
    void onFFMPEGAudio(byte[] buf, int len);
}
