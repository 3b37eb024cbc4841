/*
 * Provides one shared fixed-size thread pool for running tasks away from the caller's thread.
 * instance() lazily creates the pool under a class lock and sizes it to 10 threads through init,
 * and execute() hands tasks to it. createExecutor builds a ThreadPoolExecutor whose core and
 * maximum sizes are equal, with a bounded queue. DefaultThreadFactory gives each thread a numbered
 * name and a fixed priority. execute needs init to have run first, which instance() ensures.
 */
package com.ralsadex.adsdk;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 执行线程池，对外提供了单例模式的接口
 */
public class ADExecutorPool {
    /**
     * The single shared instance; it is created and read only inside the synchronized block of
     * instance().
     */
    private static ADExecutorPool gPool;

    /**
     * Assigned by init; execute dereferences it, so it is null until init runs.
     */
    private ExecutorService mExecute;

    /**
     * 创建线程池
     * 
     * @param nThreads 线程池中线程数量
     * @param priority 线程优先级
     */
    public static Executor createExecutor(int nThreads, int priority) {
        // Core and maximum sizes are equal, so tasks wait here once all nThreads are busy. After
        // 10000 tasks are waiting, the default abort policy makes execute throw
        // RejectedExecutionException.
        ArrayBlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(
                10000);
        return new ThreadPoolExecutor(nThreads, nThreads, 0,
                TimeUnit.MILLISECONDS, taskQueue, createThreadFactory(priority,
                        "ad-pool-"));
    }

    private static ThreadFactory createThreadFactory(int threadPriority,
            String threadNamePrefix) {
        return new DefaultThreadFactory(threadPriority, threadNamePrefix);
    }

    private static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each pool's thread names carry their own number; the first
         * factory uses "ad-pool-1-thread-" and the second uses "ad-pool-2-thread-".
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        /**
         * Counts per factory, so the threads of one pool are numbered 1, 2, 3 and so on.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        private final int threadPriority;

        DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
            this.threadPriority = threadPriority;
            // Taken from the thread that builds the factory, so every pool thread joins that
            // thread's group.
            group = Thread.currentThread().getThreadGroup();
            namePrefix = threadNamePrefix + poolNumber.getAndIncrement()
                    + "-thread-";
        }

        public Thread newThread(Runnable r) {
            // A stack size of 0 means the platform default. A new thread copies the daemon flag of
            // its creator, so the flag is cleared explicitly.
            Thread t = new Thread(group, r, namePrefix
                    + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            // setPriority throws outside 1..10 and is capped by the group's maximum; init always
            // passes 1, the lowest priority.
            t.setPriority(threadPriority);
            return t;
        }
    }

    /**
     * 取得该类的实例
     */
    public static ADExecutorPool instance() {
        // The class lock makes creation and init happen once, even when callers race.
        synchronized (ADExecutorPool.class) {
            if (gPool == null) {
                gPool = new ADExecutorPool();
                gPool.init(10);
            }
            return gPool;
        }
    }

    /**
     * 执行任务
     */
    public void execute(Runnable r) {
        mExecute.execute(r);
    }

    /**
     * 初始化线程池
     * 
     * @param nThreads 线程池中线程数量
     */
    public void init(int nThreads) {
        // The cast holds because createExecutor always returns a ThreadPoolExecutor.
        mExecute = (ExecutorService) ADExecutorPool.createExecutor(nThreads, 1);
    }
}
