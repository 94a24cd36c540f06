/*
 * Repeats a subclass's polling step on one thread with a fixed pause between rounds, stopped by a
 * volatile flag or by interrupting the thread.
 */
package com.BelreVo.smartphone.util;

/**
 * Runs runLoop every interval milliseconds until setBreakThread(true). The flag is checked before
 * each round, so clear it again before the runnable goes to a new Thread.
 */
public abstract class SmartPhoneRunnable implements Runnable {
    private final int interval;
    private volatile boolean breakThread;

    public SmartPhoneRunnable(int interval) {
        this.interval = interval;
    }

    protected abstract void runLoop();

    public void setBreakThread(boolean breakThread) {
        this.breakThread = breakThread;
    }

    @Override
    public void run() {
        // runLoop runs at once, and the pause comes after each round; a flag set mid-round still
        // lets that round's sleep finish.
        while (!breakThread) {
            runLoop();
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // Interrupting the sleep ends the loop at once, and the restored interrupt status
                // stays visible to code on this thread.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
