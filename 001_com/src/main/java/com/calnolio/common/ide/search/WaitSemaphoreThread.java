/*
 * Thread that sleeps for delayMillis and then releases one permit on the given semaphore, so a
 * thread blocked in acquire wakes up after the delay. If interrupted while sleeping, the thread
 * ends without releasing.
 */
package com.calnolio.common.ide.search;

import java.util.concurrent.Semaphore;

public class WaitSemaphoreThread extends Thread {

    private final Semaphore semaphore;
    private final long delayMillis;

    public WaitSemaphoreThread(Semaphore semaphore, long delayMillis) {
        super(WaitSemaphoreThread.class.getSimpleName());
        this.semaphore = semaphore;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMillis);
            semaphore.release();
        } catch (InterruptedException e) {}
    }
}
