package com.ixtabex.poi.android;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**<p>
 * Абстрактный класс для выполнения задачи в отдельном потоке с опциональным
 * указанием отрабатываемых событий.
 * </p>
 */
public abstract class BackgroundTask implements Runnable {

    /** Коды возврата фоновой задачи. */
    public static class TaskResult {
        /**
         * The return codes are bytes, while doInBackground returns an int, so any other int
         * reaches onPostExecute unchanged.
         */
        public static final byte OK = 0;
        public static final byte ERROR = 1;
    }
    /** Компонента сцепления с главным потоком. */
    private final Handler handler;
    /** Компонента выполнения задачи (в частности: событий - старта/завершения работы). */
    private final Runnable onStart;
    
    /** Счетчик выполнения задачи. */
    private int executedCount;
    
    /** Экзекутор, манагер фоновых потоков задачи. */
    private final ExecutorService executor;

    /** Конструктор. */
    public BackgroundTask() {
        // Wraps the event hooks so they can be posted to the handler unchanged on every run.
        onStart = new Runnable() {
            public void run() {
                onPreExecute();
            }
        };

        // The handler binds to the looper of the thread that builds the task, so construct it on
        // the main thread or the events will not reach the UI.
        handler = new Handler();
        
        // поток исполнения; он завершается, когда задач нет, и создается снова при следующем запуске
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;

        // Every new task starts with a count of zero.
        setCount(0);
    }
    /** Геттер счетчика выполнения задачи. */
    public int getExecutedCount() {
        return this.executedCount;
    }
    /** Сеттер счетчика выполнения задачи. */
    public void setCount(int c) {
        this.executedCount = c;
    }
    /** Выполнение событий. */
    public final void run() {
        // передаем задачу в поток исполнения, в фоновый режим
        executor.execute(new TaskExecution());
    }
    /** Задача для запуска в фоновом режиме. */
    protected abstract int doInBackground();
    /**
     * Событие: до запуска задачи.
     * <p>Отправляется в главный поток при старте фоновой задачи.</p>
     */
    protected void onPreExecute() {
    }
    /**
     * Событие: после завершения задачи.
     * <p>Вызывается ГЛАВНЫМ потоком для изменения UI после завершения задачи.</p>
     *
     * @param result код возврата фоновой задачи
     */
    protected void onPostExecute(int result) {
    }

    /**
     * Внутренний класс для фоновой задачи.
     * Используется для отработки событий без блокировки UI.
     */
    private final class TaskExecution implements Runnable {
        /**
         * Runs on the executor thread. The start and finish events are only posted to the
         * handler's thread, so onPreExecute may still be queued while doInBackground is already
         * running.
         */
        public void run() {
            // событие при старте (пока работа фоновой программы)
            handler.post(onStart);

            // (!!) ВЫПОЛНЕНИЕ (фоновой задачи)
            final int status = doInBackground();

            // событие при финише (по завершении фоновой задачи); it carries this run's status, so
            // a later run of the same task can't change it before it is handled
            handler.post(new Runnable() {
                public void run() {
                    onPostExecute(status);
                }
            });

            // The count is raised after the finish event is posted, so onPostExecute can see the
            // value from before this run.
            setCount(getExecutedCount()+1);
        }
    }
}
