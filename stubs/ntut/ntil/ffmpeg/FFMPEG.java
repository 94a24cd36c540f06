/*
 * Stand-in for the native FFmpeg decoder library that the app loads (ntut.ntil.ffmpeg), which
 * cannot be had. The work is handed to jcodec (org.jcodec:jcodec): its H264Decoder for the video
 * and the JAAD AAC decoder inside it for the audio. The listener gets what the app expects of the
 * native one: a 24-bit BMP per picture, small enough for the preview's 311094-byte slots, and
 * 16-bit PCM per AAC frame.
 */
package ntut.ntil.ffmpeg;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;

import java.nio.ByteBuffer;

public class FFMPEG {
    /**
     * The preview's slots hold 311094 bytes, a 360x288 24-bit BMP (54 + 360 * 288 * 3). A picture
     * whose BMP is larger is scaled down into that box.
     */
    private static final int MAX_SIZE = 311094;
    private static final int MAX_WIDTH = 360;
    private static final int MAX_HEIGHT = 288;
    private static final int BMP_HEADER = 54;
    private volatile FFMPEGListener mListener;
    private H264Decoder mVideoDecoder;
    private byte[][] mPictureData;
    private int mPictureWidth, mPictureHeight;
    private AACDecoder mAudioDecoder;
    private int mFrameId;

    /** Video and audio come on different threads and are decoded independently. */
    private final Object mVideoLock = new Object();
    private final Object mAudioLock = new Object();

    public int CFFMPEGInitial() {
        synchronized (mVideoLock) {
            mVideoDecoder = new H264Decoder();
            mPictureData = null;
        }
        synchronized (mAudioLock) {
            mAudioDecoder = null;
        }
        return 0;
    }

    public void setOnFFMPEGListener(FFMPEGListener listener) {
        mListener = listener;
    }

    /**
     * Decodes one H.264 access unit in Annex-B form (start codes, SPS and PPS first in a key
     * frame), buffer[0..size), and hands the picture to the listener as a BMP. Returns the BMP's
     * length, or -1 when no picture came out.
     */
    public int CFFMPEGDecoder(byte[] buffer, int size) {
        byte[] bmp;
        synchronized (mVideoLock) {
            bmp = decodeVideo(buffer, size);
        }
        if (bmp == null) {
            return -1;
        }
        if (mListener != null) {
            mListener.onFFMPEGVideo(mFrameId++, bmp, bmp.length);
        }
        return bmp.length;
    }

    private byte[] decodeVideo(byte[] buffer, int size) {
        if (mVideoDecoder == null) {
            mVideoDecoder = new H264Decoder();
        }
        try {
            ByteBuffer frame = ByteBuffer.wrap(buffer, 0, size);
            if (size > 4 && (buffer[4] & 0x1F) == 7) {
                VideoCodecMeta meta = mVideoDecoder.getCodecMeta(frame);
                if (meta != null) {
                    Size s = meta.getSize();
                    int w = (s.getWidth() + 15) & ~15, h = (s.getHeight() + 15) & ~15;
                    if (mPictureData == null || w != mPictureWidth || h != mPictureHeight) {
                        mPictureData = Picture.create(w, h, ColorSpace.YUV420J).getData();
                        mPictureWidth = w;
                        mPictureHeight = h;
                    }
                }
            }
            if (mPictureData == null) {
                return null;
            }
            Picture picture = mVideoDecoder.decodeFrame(frame, mPictureData);
            return picture == null ? null : toBmp(picture);
        } catch (RuntimeException e) {
            // The native decoder skips a broken unit; so does this one.
            return null;
        }
    }

    /**
     * Decodes one ADTS frame (7-byte header and AAC data), buffer[0..size), and hands its 16-bit
     * PCM to the listener. The decoder is set up from the first frame's header. Returns the PCM's
     * length, or -1 when the frame could not be decoded.
     */
    public int AACDecode(byte[] buffer, int size) {
        byte[] pcm;
        synchronized (mAudioLock) {
            try {
                ByteBuffer frame = ByteBuffer.wrap(buffer, 0, size);
                if (mAudioDecoder == null) {
                    mAudioDecoder = new AACDecoder(frame.duplicate());
                }
                ByteBuffer data = mAudioDecoder.decodeFrame(frame, null).getData();
                pcm = new byte[data.remaining()];
                data.get(pcm);
            } catch (Exception e) {
                return -1;
            }
        }
        if (mListener != null) {
            mListener.onFFMPEGAudio(pcm, pcm.length);
        }
        return pcm.length;
    }

    /**
     * The picture's visible part as a bottom-up 24-bit BMP, at its own size when that fits in
     * MAX_SIZE bytes, else scaled (nearest sample) into MAX_WIDTH x MAX_HEIGHT. The planes hold
     * full-range YUV 4:2:0 with 128 taken off every sample.
     */
    private static byte[] toBmp(Picture picture) {
        int cropX = picture.getStartX(), cropY = picture.getStartY();
        int srcW = picture.getCroppedWidth(), srcH = picture.getCroppedHeight();
        int w = srcW, h = srcH;
        if (BMP_HEADER + (long) ((w * 3 + 3) & ~3) * h > MAX_SIZE) {
            float scale = Math.min((float) MAX_WIDTH / srcW, (float) MAX_HEIGHT / srcH);
            w = Math.max(1, (int) (srcW * scale));
            h = Math.max(1, (int) (srcH * scale));
        }
        int stride = (w * 3 + 3) & ~3;
        byte[] bmp = new byte[BMP_HEADER + stride * h];
        ByteBuffer header = ByteBuffer.wrap(bmp).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put((byte) 'B').put((byte) 'M').putInt(bmp.length).putInt(0).putInt(BMP_HEADER);
        header.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(stride * h).putInt(2835).putInt(2835).putInt(0).putInt(0);

        byte[] yPlane = picture.getPlaneData(0), uPlane = picture.getPlaneData(1), vPlane = picture.getPlaneData(2);
        int yWidth = picture.getPlaneWidth(0), cWidth = picture.getPlaneWidth(1);
        for (int row = 0; row < h; row++) {
            int y = cropY + row * srcH / h;
            int pos = BMP_HEADER + (h - 1 - row) * stride;
            for (int col = 0; col < w; col++) {
                int x = cropX + col * srcW / w;
                int lum = yPlane[y * yWidth + x] + 128;
                int u = uPlane[(y >> 1) * cWidth + (x >> 1)];
                int v = vPlane[(y >> 1) * cWidth + (x >> 1)];
                bmp[pos++] = clip(lum + 1.772f * u);
                bmp[pos++] = clip(lum - 0.344136f * u - 0.714136f * v);
                bmp[pos++] = clip(lum + 1.402f * v);
            }
        }
        return bmp;
    }

    private static byte clip(float value) {
        int i = Math.round(value);
        return (byte) (i < 0 ? 0 : (i > 255 ? 255 : i));
    }
}
