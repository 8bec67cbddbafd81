/*
 * Runs NetworkTask instances on one shared thread pool, built on the first getInstance call.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance;

    private ThreadPoolExecutor executor = null;

    /**
     * 单例模式私有构造
     */
    private TaskExecutor() {
        int nThreads = 2;
        // Two core threads, at most six, two queued: with six running and two waiting, a ninth
        // task is dropped silently by DiscardPolicy. Threads above two end after 30 idle seconds.
        executor = new ThreadPoolExecutor(nThreads, 6, 30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<java.lang.Runnable>(2),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void submit(NetworkTask task) {
        runTask(task);
    }

    private void runTask(NetworkTask task) {
        executor.execute(task);
    }
}
