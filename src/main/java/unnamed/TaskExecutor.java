package unnamed;

import android.os.AsyncTask;

public class TaskExecutor {

    /**
     * Runs the task on the thread pool, so several loads can run side by side.
     */
    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
