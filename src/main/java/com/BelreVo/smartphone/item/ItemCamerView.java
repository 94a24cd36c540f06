/*
 * Turns incoming RTP datagrams into audio chunks and decoded video frames. The 12-byte header of
 * each datagram is parsed first. Payload type 97 is copied in behind a 7-byte ADTS header and
 * passed to the audio listener, and a MyThread worker is started on the first such packet. Payload
 * type 96 is appended behind start codes into the totalByte buffer, and when an in-order packet
 * carries a new timestamp, the buffered frame goes to the FFMPEG decoder. After any loss or
 * overflow, decoding waits for a frame whose byte after the start code is 39. A Handler on the
 * constructing thread drives the loading indicator and calls run(), which scales and rotates bmp
 * into the ImageView.
 */
package com.BelreVo.smartphone.item;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.rtsp.MyThread;
import com.BelreVo.smartphone.rtsp.RTPPacket;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ntut.ntil.ffmpeg.FFMPEG;
import ntut.ntil.viewer.NTILCore;

public class ItemCamerView implements Runnable {
    private static final String TAG = "ItemCamerView";
    /**
     * Frame aspect ratios 4:3 and 16:9 that setImageViewScale compares the application's frame
     * size against.
     */
    private static final float IMAGESCALE1 = 4.0f /3.0f;
    private static final float IMAGESCALE2 = 16.0f /9.0f;
    /**
     * Capacity of one reassembled video frame, 56320 bytes; fitsInFrame checks every write into
     * totalByte against it.
     */
    private static final int BUFFER = 1024*55;
    /**
     * RTP payload type numbers that select the video and audio branches in handleRTPPacket.
     */
    private static final int VIDEOTYPE = 96;
    private static final int AUDIOTYPE = 97;
    private ImageView cameraView ;
    private SmartphoneApplication mSmartphoneApplication ;
    private Bitmap bmp ;
    private RTPPacket rtpPkt ;
    private Timer timer ;
    private long mRefreshTime ;
    private int screenWidth ;
    private int screenHeight ;
    private int rotate ;
    private Handler handler ;
    private ProgressBar mLoadingProgressBar ;
    private byte[] payload ;
    /**
     * Frame being built; desPos is both its filled length and the next write offset.
     */
    private byte[] totalByte ;
    /**
     * Packets of the frame being built, in arrival order; only the first entry's timestamp is
     * read, to detect a frame boundary.
     */
    private List<RTPPacket> rtpPacketCacheList ;
    /**
     * Next expected RTP sequence number, kept in 0 to 65535.
     */
    private int seq ;
    private int desPos ;
    private boolean loadImage ;
    private static NTILCore ntilCore ;
    /**
     * Static, so every instance shares the decoder last passed to any constructor or to
     * updateFFmpeg.
     */
    private static FFMPEG ntilCodec ;
    private int decodedFrameCount=0;
    private MyThread mMyThread=null;
    private Thread mThread=null;
    private byte[] totalAudioByte ;
    private int desAudioPos ;
    boolean bIsFirstAudioStream = true;
    /**
     * True until a frame whose byte after the start code is 39 arrives, and set again by any
     * sequence gap or buffer overflow; while it is true, finished frames are dropped instead of
     * decoded.
     */
    boolean bWaitingForIFrame = true;
    private OnPlayAudioListener mOnPlayAudioListener ;

    public ItemCamerView(ImageView imageView ,SmartphoneApplication mSmartphoneApplication ,int screenWidth,int screenHeight,FFMPEG ffmpeg){
        this.cameraView = imageView ;
        this.mSmartphoneApplication = mSmartphoneApplication ;
        this.screenWidth = screenWidth ;
        this.screenHeight = screenHeight ;
        this.ntilCodec = ffmpeg;
        setUpView();
    }
    /**
     * Leaves the shared decoder untouched, so video is decoded only once some instance or
     * updateFFmpeg has supplied one.
     */
    public ItemCamerView(ImageView imageView ,SmartphoneApplication mSmartphoneApplication ,int screenWidth,int screenHeight){
        this.cameraView = imageView ;
        this.mSmartphoneApplication = mSmartphoneApplication ;
        this.screenWidth = screenWidth ;
        this.screenHeight = screenHeight ;
        setUpView();


    }
    int frameCount = 0;
    public void updateFFmpeg(FFMPEG ffmpeg){
        this.ntilCodec = ffmpeg;
    }
    /**
     * Creates the Handler and an empty frame buffer and expects sequence number 0 first; any other
     * first number takes the loss path and resyncs.
     */
    private void setUpView(){

        setCameraView();
        totalByte = new byte[BUFFER];
        rtpPacketCacheList = new ArrayList<RTPPacket>();
        loadImage = true ;
        seq = 0 ;
    }

    public void setDatagramPacket(DatagramPacket mDatagramPacket){

        // A null packet is ignored; getData returns the whole backing array, so the datagram's
        // length, not the array size, bounds the parsing below.
        if(mDatagramPacket != null ) {
            byte[] data = mDatagramPacket.getData();
            handleRTPPacket(mDatagramPacket, data);
        }
    }
    public int  getRotate(){
        return rotate ;
    }
    public void setRotate(int rotate){
        this.rotate = rotate ;
    }

    public void handleRTPPacket(DatagramPacket mDatagramPacket ,byte[] buf){
        int timeStamp;
        byte pt;
        short seqNo;
        long SSRC;

        // Anything shorter than the fixed RTP header is dropped.
        if (mDatagramPacket.getLength() < 12) {
            return;
        }

        //ogni pacchetto è etichettato con SN
        pt = (byte) (buf[1] & 0xFF);
        pt &= 0x7F; // (BIN)0111 1111 needed (last bit confuse framenumber)
        // Big-endian 16-bit sequence number; the short cast discards the sign extension from
        // buf[2], and unsignedseqNo below recovers the 0 to 65535 value for logging.
        seqNo = (short) (buf[2] << 8 | (buf[3] & 0xFF));
        timeStamp = (buf[4] & 0xFF) << 24 | (buf[5] & 0xFF) << 16 | (buf[6] & 0xFF) << 8 | (buf[7] & 0xFF);
        SSRC = (buf[8] & 0xFF) << 24 | (buf[9] & 0xFF) << 16 | (buf[10] & 0xFF) << 8 | (buf[11] & 0xFF);
        rtpPkt = new RTPPacket();
        rtpPkt.setSeqNumber(seqNo);
        int unsignedseqNo = 0xFFFF & seqNo ;
        rtpPkt.setTimeStamp(timeStamp);
        rtpPkt.setSsrc(SSRC);
        rtpPkt.setPT(pt);

        if(pt == AUDIOTYPE && mDatagramPacket.getLength() >= 16){
            int i =0 ;
            // Skips the 12-byte RTP header plus 4 more bytes and reserves 7 leading bytes for the
            // ADTS header; for example, a 216-byte datagram yields 207 bytes, 200 of them copied
            // from buf[16] onward.
            payload = new byte[mDatagramPacket.getLength() - 12 - 4+7];
            for (i = 0; i < payload.length-7 ; i++) {
                payload[i + 7] = buf[i + 16];
            }
            bIsFirstAudioStream = false;
            desAudioPos = 0;
            //Modify ADTS header to fit adts format
            {
                byte ADTS[] = new byte[7];
                // fill in ADTS data
                int frame_length = payload.length,
                        sampling_frequency_index = -1,
                        audioSampleRate = 48000,
                        num_data_block = frame_length / 2047;
                // The rate is fixed at 48000, so this always picks index 3.
                switch (audioSampleRate) {
                    case 96000:
                        sampling_frequency_index = 0;
                        break;
                    case 88200:
                        sampling_frequency_index = 1;
                        break;
                    case 64000:
                        sampling_frequency_index = 2;
                        break;
                    case 48000:
                        sampling_frequency_index = 3;
                        break;
                    case 44100:
                        sampling_frequency_index = 4;
                        break;
                    case 32000:
                        sampling_frequency_index = 5;
                        break;
                    case 16000:
                        sampling_frequency_index = 8;
                        break;
                    default:
                        sampling_frequency_index = 4;
                }
                /* *
                * Syntax of ADTS header, in the MPEG-2 AAC specification.
                *
                * adts_fixed_header(){
                *     12 syncword;
                *     1 ID;
                *     2 layer;
                *     1 protection_absent;//denotes whether error_check() data is present or not
                *     2 profile_objecttype;
                *     4 sampling_frequency_index;
                *     1 private_bit;
                *     3 channel_configuration;
                *     1 original/copy;
                *     1 home;
                * }
                *
                * adts_variable_header(){
                *     1 copyright_identification_bit;
                *     1 copyright_identification_start;
                *     13 frame_length;//this value must include 7 or 9 bytes of header length: FrameLength = (ProtectionAbsent == 1 ? 7 : 9) + size(AACFrame)
                *     11 adts_buffer_fullness;
                *     2 number_of_raw_data_blocks_in_frame;
                * }
                *
                * adts_error_check(){
                *     16 crc_check;//if protection_absent == 0
                * }
                *
                * adts_header(){
                *     adts_fixed_header();
                *     adts_variable_header();
                *     if(protection_absent == 0){
                *         adts_error_check();
                *     }
                * }
                * */
                //fill in ADTS data
                ADTS[0] = (byte) 0xFF;// 11111111 	= syncword
                ADTS[1] = (byte) 0xF1;// 1111 0 00 1 = syncword, ID, layer, protection_absent
                ADTS[2] = (byte) (64);// 01 00 0000 = profile, 4 sampling_frequency_index, 0 private_bit
                // With index 3 this gives 64 | 12 = 0x4C.
                ADTS[2] |= ((sampling_frequency_index & 0x0F) << 2);
                ADTS[2] |= (0 & 0x04);//third bit of the channel configuration
                ADTS[3] = (byte) (128);// 10 000000 = low bits of channel_configuration (2 channels), original_copy 0, home 0
                // frame_length includes the 7 header bytes and is spread over 13 bits: for 207
                // (0xCF), ADTS[3] gains 0, ADTS[4] becomes 25, and ADTS[5] becomes 0xE0 before the
                // 0x1F fill makes it 0xFF.
                ADTS[3] |= ((frame_length & 0x1800) >> 11);
                ADTS[4] = (byte) ((frame_length & 0x1FF8) >> 3);
                ADTS[5] = (byte) ((frame_length & 0x07) << 5);
                ADTS[5] |= 0x1f;
                ADTS[6] = (byte) 0xFC;
                // num_data_block is frame_length / 2047, so it is 0 for any payload shorter than
                // 2047 bytes.
                ADTS[6] |= num_data_block & 0x03;
                // desAudioPos was reset to 0 above, so the header fills the 7 reserved front
                // bytes.
                System.arraycopy(ADTS, 0, payload, desAudioPos, ADTS.length);
                Log.i("ModaLog_Audio", " ADTS[0]=" + ADTS[0] + " ADTS[1]=" + ADTS[1] + "  ADTS[2]= " + ADTS[2]);
                Log.i("ModaLog_Audio", "ntilCodec: payload length=" + payload.length + "mDatagramPacket.getLength()=" + mDatagramPacket.getLength() + " finalArraySize=" + frame_length + " ADTS.length=" + ADTS.length);
            }

            if(payload.length > 0 ){
                // Starts the audio worker once, on the first audio packet that finds neither
                // reference set.
                if(mThread==null && mMyThread==null) {
                    mMyThread = new MyThread(this, mSmartphoneApplication, ntilCodec);
                    mThread = new Thread(mMyThread);
                    mThread.start();
                }

                if(mOnPlayAudioListener != null ){
                    // The listener receives the whole buffer, ADTS header included.
                    mOnPlayAudioListener.onPlayAudio(payload);
                }

            }
            

            Log.i("RTPLog", "AUDIOTYPE, length:" + payload.length );
        }

        if( pt == VIDEOTYPE && mDatagramPacket.getLength() > 12 ){
            byte[] tag = new byte[4];
            // tag is the 4-byte start code 00 00 00 01 written before each unit copied into
            // totalByte.
            tag[3] = 1;
            int i;
            //get the payload video bitstream;
            payload = new byte[mDatagramPacket.getLength()-12];
            for (i = 0; i < payload.length; i++){
                payload[i] = buf[i + 12];
            }


            // In-order packet: advance the expected number, wrapping 65535 to 0.
            if (rtpPkt.getSeqNumber() == seq) {
                seq ++;

                if (seq >= 65536)
                    seq = 0;

                if( rtpPacketCacheList.size() >0){
                    RTPPacket oldRtpPacket = rtpPacketCacheList.get(0);

                    // A timestamp change means the previous frame is complete; the current
                    // packet's data is appended after the reset below and so starts the next
                    // frame.
                    if( oldRtpPacket.getTimeStamp() != rtpPkt.getTimeStamp()) {
                        if( loadImage){
                            // Swapping in a fresh buffer passes the finished one to the decoder
                            // without later packets overwriting it; desPos is its valid length.
                            byte[] tmpByte = totalByte;
                            totalByte = new byte[BUFFER];
                            frameCount++;
                            // tmpByte[4] is the first byte after the leading start code.
                            if (bWaitingForIFrame && tmpByte[4] == 39) {
                                bWaitingForIFrame = false;
                            }

                            if (!bWaitingForIFrame && ntilCodec != null) {
                                decodedFrameCount++;
                                Log.i("RTPLog", "JD_count=" + decodedFrameCount + " PT:" + pt + " bWaitingForIFrame=" + bWaitingForIFrame + " seq=" + seq);
                                ntilCodec.CFFMPEGDecoder(tmpByte, desPos);

                            }
                        }
                        rtpPacketCacheList.clear();
                        desPos = 0;
                        loadImage = true ;
                    }
                }
            }else{

                // Gap or reorder: the partial frame is discarded, decoding waits for the next
                // frame starting with byte 39, and the expected number resyncs to this packet plus
                // one. For example, receiving 100 while expecting 98 sets seq to 101, and this
                // packet's data still starts the new buffer.
                Log.i("RTPLog", "JD_count PacketDrop PT:"+ pt+", SN:"+unsignedseqNo + ", TS:"+timeStamp+", len:"+mDatagramPacket.getLength());
                bWaitingForIFrame = true;
                seq = rtpPkt.getSeqNumber() + 1;
                if (seq >= 65536)
                    seq = 0;
                rtpPacketCacheList.clear();
                desPos = 0;
            }

            // A first byte of 0x3C marks a fragment. If the second byte's high nibble is 0x8, a
            // start code is written and data is copied from the second byte with that nibble
            // replaced by 0x2, so 0x85 becomes 0x25. Any other second byte drops both leading
            // bytes and appends the rest to the unit already in progress.
            if (payload[0] == 0x3C && payload.length >= 2) {
                if ((payload[1] & 0xF0) == 0x80) {
                    if (fitsInFrame(tag.length + payload.length - 1)) {
                        payload[1] = (byte)((payload[1] & 0x0F) + 0x20);
                        System.arraycopy(tag, 0, totalByte, desPos, tag.length);
                        desPos += tag.length;
                        System.arraycopy(payload, 1, totalByte, desPos, payload.length-1);
                        desPos += payload.length-1;
                    }
                    Log.i("RTPLog", "VIDEOTYPE, if condition 0x3C8X");
                }
                else
                {
                    if (fitsInFrame(payload.length - 2)) {
                        System.arraycopy(payload, 2, totalByte, desPos, payload.length-2);
                        desPos += payload.length-2;
                    }
                    Log.i("RTPLog", "VIDEOTYPE, else condition 0x3CXX");
                }
            }else
            {
                // Any other payload is copied whole behind its own start code.
                if (fitsInFrame(tag.length + payload.length)) {
                    System.arraycopy(tag, 0, totalByte, desPos, tag.length);
                    desPos += tag.length;
                    System.arraycopy(payload, 0, totalByte, desPos, payload.length);
                    desPos += payload.length;
                }
            }

            // Cached after appending, so the next packet can compare its timestamp with the first
            // one of this frame.
            rtpPacketCacheList.add(rtpPkt);

        }

    }


    /**
     * Rejects a write of length bytes at desPos that would run past totalByte; the frame so far is
     * abandoned and decoding waits for byte 39 again. For example, desPos 56000 plus 400 exceeds
     * 56320, so desPos becomes 0 and this packet's bytes are skipped.
     */
    private boolean fitsInFrame(int length) {
        if (length < 0 || desPos < 0 || desPos + length > totalByte.length) {
            desPos = 0;
            bWaitingForIFrame = true;
            return false;
        }
        return true;
    }

    /**
     * Releases the worker's audio track and drops the worker reference; it does nothing if no
     * worker was started.
     */
    public void setAudioClose(){
        if(mMyThread!=null) {
            mMyThread.releaseAudioTrack();
            mMyThread=null;
        }
    }
    public void setOnPlayAudioListener(OnPlayAudioListener onPlayAudioListener){
        this.mOnPlayAudioListener = onPlayAudioListener ;
    }
    private void setCameraView(){

        // A no-argument Handler binds to the Looper of the thread that built this object, so both
        // messages are handled there.
        handler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                int msgId = msg.what ;
                switch (msgId) {
                    case 1:
                        long newTime = System.currentTimeMillis();
                        if (getLoadingProgressBar() != null) {
                            // Shows the loading indicator once more than 1000 ms have passed since
                            // mRefreshTime, and hides it otherwise.
                            if ((newTime - mRefreshTime) > 1000) {
                                getLoadingProgressBar().setVisibility(View.VISIBLE);
                            } else {
                                getLoadingProgressBar().setVisibility(View.INVISIBLE);
                            }
                        }
                        break ;
                    case 2:
                        // Message 2 draws the pending bitmap on the Handler's thread.
                        run();
                        break ;
                    default:
                        break ;
                }
            }
        };
    }

    private void refreshView(){
        // Posts message 1 at once and then every 200 ms; the timer must already be set with
        // setTimer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 0, 200);
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setLoadingProgressBar(ProgressBar progressBar ){
        mLoadingProgressBar = progressBar ;
    }

    public ProgressBar getLoadingProgressBar(){
        return mLoadingProgressBar ;
    }

    public ImageView getCameraView() {
        return cameraView;
    }

    @Override
    public void run() {
        // Only a present, unrecycled bitmap is drawn, and bmp is cleared afterwards so each bitmap
        // is shown once.
        if (bmp != null && !bmp.isRecycled()) {
            cameraView.setScaleType(ImageView.ScaleType.CENTER);
            cameraView.setBackgroundColor(Color.BLACK);
            // rotation 0 and 2 keep the view's own size, 1 and 3 use the swapped screen size
            if( getRotate() == 0 || getRotate() == 2){
                cameraView.setImageBitmap( setImageViewScale(cameraView.getWidth(), cameraView.getHeight()));
            }else{
                cameraView.setImageBitmap( setImageViewScale(screenHeight,screenWidth));
            }
            bmp = null;
        }
    }
    /**
     * Fits a box of the frame's aspect ratio inside imageWidth by imageHeight, then scales bmp to
     * that box and applies rotation 1 or 3. For example, 1080 by 600 at 4:3 gives 1080/4*3 = 810,
     * which exceeds 600, so the box is 800 by 600.
     */
    private Bitmap setImageViewScale(int imageWidth,int imageHeight){
        float cameraViewWidth = 0 ;
        float cameraViewHeight = 0 ;

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        float frameWidth = mSmartphoneApplication.getWidthScale();
        float frameHeight = mSmartphoneApplication.getHeightScale();
        // Exact float comparison, so only frame sizes whose float ratio equals 4/3 or 16/9 take
        // these branches.
        if( frameWidth / frameHeight == IMAGESCALE1){
           if( (imageWidth/4)*3 > imageHeight){
               cameraViewHeight = imageHeight ;
               cameraViewWidth = cameraViewHeight/3 *4;
           }else{
               cameraViewWidth =imageWidth ;
               cameraViewHeight = cameraViewWidth /4*3;
           }
        }
        if( frameWidth / frameHeight == IMAGESCALE2){
            if( (imageWidth/16)*9 > imageHeight){
                cameraViewHeight = imageHeight ;
                cameraViewWidth = cameraViewHeight/9 *16;
            }else{
                cameraViewWidth =imageWidth ;
                cameraViewHeight = cameraViewWidth /16*9;
            }
        }
        // Separate x and y factors stretch bmp to the box even if its own ratio differs.
        float scale1 = cameraViewWidth / bmpWidth;
        float scale2 = cameraViewHeight / bmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scale1, scale2);
        // Rotation comes after scaling: 1 turns 90 degrees clockwise and 3 turns 90 degrees
        // counter-clockwise, while 0 and 2 add none here.
        if(getRotate() == 1 ){
            matrix.postRotate(90);
        }
        if(getRotate() == 3){
            matrix.postRotate(-90);
        }

        return  Bitmap.createBitmap(bmp, 0, 0,  bmpWidth,  bmpHeight,matrix, true);
    }

    /**
     * Receives each audio payload with its ADTS header, on the thread that calls handleRTPPacket.
     */
    public interface  OnPlayAudioListener{
        public void onPlayAudio(byte[] payload ) ;
    }
}
