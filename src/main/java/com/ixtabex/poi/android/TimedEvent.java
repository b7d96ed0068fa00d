/*
 * Each check call starts a low-priority daemon thread that sleeps for delay milliseconds, then
 * runs whatever onTimeOut holds at that moment. An interrupt ends it silently.
 */
package com.ixtabex.poi.android;

import java.util.Date;

public class TimedEvent {
    Runnable onTimeOut;
    
    long delay;

    long startTime;

    /** Конструктор. */
    public TimedEvent(int delay) {
        this(new Runnable() {
            public void run() {
            }
        }, delay);
    }
    
    /** Конструктор. */
    public TimedEvent(Runnable onTimeOut, long delay) {
        this.onTimeOut = onTimeOut;
        this.delay = delay;
    }
    
    /** Отработка события. */
    public void check() {
        startTime = (new Date()).getTime();
        new Task();
    }
    
    public void setRunnable(Runnable onTimeOut) {
        this.onTimeOut = onTimeOut;
    }
    
    /** Внутренний класс для фоновой задачи. */
    private class Task extends Thread {
        protected static final String TAG = "TimedEvent.Task";

        /** Конструктор. */
        public Task() {
            this.setDaemon(true); // установить фоновый режим работы
            this.setPriority(Thread.MIN_PRIORITY); // установить наинизший приоритет
            this.start();
        }

        public void run() {
            try {
                sleep(delay);
                // startTime is shared, so a check during the sleep moves it forward; the earlier
                // thread then sees less than delay elapsed and skips the callback.
                if (((new Date()).getTime() - startTime) >= delay) {
                    onTimeOut.run();
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
