/*
 * Checks DateUtil's formatting of seconds as a clock, and that SmartPhoneRunnable keeps calling
 * runLoop until it is told to break.
 */
package com.BelreVo.smartphone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UtilTest {

    @Test
    public void timeForSecondShowsHoursMinutesSeconds() {
        assertEquals("00:00:00", DateUtil.timeForSecond(0));
        // 3725 s is 1 h, 2 min and 5 s, each padded to two digits.
        assertEquals("01:02:05", DateUtil.timeForSecond(3725));
        // 90000 s is exactly 25 hours; the hours do not wrap at 24.
        assertEquals("25:00:00", DateUtil.timeForSecond(90000));
    }

    @Test
    public void runnableLoopsUntilBroken() throws Exception {
        final CountDownLatch rounds = new CountDownLatch(3);
        SmartPhoneRunnable runnable = new SmartPhoneRunnable(10) {
            @Override
            protected void runLoop() {
                rounds.countDown();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        assertEquals(true, rounds.await(5, TimeUnit.SECONDS));
        // Once breakThread is set, the thread must leave its loop and end within the 5 s join.
        runnable.setBreakThread(true);
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
