/*
 * Runs the audio side of the H.264 stream. A bounded queue hands frames from the view's receiving
 * thread to this decoding thread, and a volatile flag tells both sides when to stop. Decoding
 * happens one frame at a time, in arrival order, on this thread only.
 */
package com.BelreVo.smartphone.rtsp;

import android.util.Log;

import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.item.ItemCamerView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ntut.ntil.ffmpeg.FFMPEG;

/**
 * The audio thread of the H.264 path, started by ItemCamerView on its first audio packet. It
 * takes the ADTS frames that ItemCamerView hands to its OnPlayAudioListener and decodes them in
 * order with the shared decoder, whose listener (the preview screen) writes the PCM to its
 * AudioTrack; the screen's AUDIO_ON and AUDIO_OFF make and drop that track. releaseAudioTrack()
 * stops the feed and ends the thread.
 */
public class MyThread implements Runnable, ItemCamerView.OnPlayAudioListener {
    private static final String TAG = "MyThread";
    /**
     * About two seconds of 48 kHz AAC frames. While the decoder lags behind, newer frames are
     * dropped.
     */
    private static final int MAX_FRAMES = 96;
    private ItemCamerView mItemCamerView ;
    private FFMPEG mFFMPEG ;
    /**
     * Bounded at MAX_FRAMES; offer() returns false instead of blocking when the queue is full, so
     * the receiving thread never waits on the decoder.
     */
    private LinkedBlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<byte[]>(MAX_FRAMES);
    /**
     * volatile because the receiving thread, this thread and the caller of releaseAudioTrack all
     * read or write it.
     */
    private volatile boolean mRunning = true ;

    /**
     * Registers at once as the view's audio listener, so the packet that started the thread is
     * caught too. The application is not needed: the screen decides whether sound is played.
     */
    public MyThread(ItemCamerView itemCamerView, SmartphoneApplication smartphoneApplication, FFMPEG ffmpeg){
        this.mItemCamerView = itemCamerView ;
        this.mFFMPEG = ffmpeg ;
        itemCamerView.setOnPlayAudioListener(this);
    }

    @Override
    public void onPlayAudio(byte[] payload) {
        if (mRunning) {
            // The result of offer is ignored, so a full queue silently loses this frame.
            mFrames.offer(payload);
        }
    }

    @Override
    public void run() {
        while (mRunning) {
            byte[] frame;
            try {
                // The 200 ms wait bounds how long the loop takes to notice that mRunning turned
                // false while no frames arrive.
                frame = mFrames.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            // mRunning is checked again so that a frame taken just before releaseAudioTrack is not
            // decoded after it.
            if (frame != null && mFFMPEG != null && mRunning) {
                mFFMPEG.AACDecode(frame, frame.length);
            }
        }
        Log.i(TAG, "audio thread ended");
    }

    public void releaseAudioTrack(){
        mRunning = false ;
        // Unhooking the listener stops new frames, clear() drops the queued ones, and the run loop
        // then ends within one poll timeout.
        mItemCamerView.setOnPlayAudioListener(null);
        mFrames.clear();
    }
}
