/*
 * An Android service whose only work is a thread that sleeps in one-second steps until
 * isBreakThread is set or the thread is interrupted. Nothing binds to it, and the system does not
 * recreate it after killing it.
 */
package com.BelreVo.smartphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The application's background service. Its worker thread keeps running until isBreakThread is
 * set, which SmartphoneApplication.stopBackgroundService does before it stops the service.
 */
public class ThreadService extends Service {

    private static final int INTERVAL = 1000;

    /**
     * static and volatile: it is set from outside the service and read by the worker thread, and
     * once true it also ends the worker of any later instance until it is set back.
     */
    public static volatile boolean isBreakThread;

    private Thread workerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isBreakThread) {
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "ThreadService");
        workerThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system doesn't recreate the service after killing it for memory.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Interrupting ends the sleep at once, so the thread stops with the service even when
        // isBreakThread was never set.
        workerThread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
