package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task as the app does (execute on the task executor) and waits for its callback.
 */
public class TaskWaiter implements TaskCallback {
    private final CountDownLatch done = new CountDownLatch(1);

    @Override
    public void onTaskDone(NetworkTask task) {
        done.countDown();
    }

    /**
     * The task must have been built with a TaskWaiter as its callback, or the cast fails. The test
     * fails after 20 seconds without a callback.
     */
    public static <T extends NetworkTask> T run(T task) throws InterruptedException {
        TaskWaiter waiter = (TaskWaiter) task.callback;
        task.execute();
        if (!waiter.done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("task did not finish");
        }
        return task;
    }
}
