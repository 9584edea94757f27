package com.velmeren.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 在一个专用线程上依次执行任务（媒体资源的创建与释放都在这个线程上）
 */
public class LooperExecutor implements Executor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LooperExecutor");
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void execute(Runnable command) {
        if (!executor.isShutdown()) {
            executor.execute(command);
        }
    }

    /**
     * 停止：已提交的任务执行完，之后提交的不再执行
     */
    public void requestStop() {
        executor.shutdown();
    }
}
