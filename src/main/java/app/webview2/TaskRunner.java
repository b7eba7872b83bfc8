/*
 * The shared instance is created on the first getInstance call. That method is synchronized, so
 * racing callers still get one executor and therefore one worker thread.
 */
package app.webview2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs tasks one after another on a background thread.
public final class TaskRunner
{
    private static TaskRunner instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskRunner getInstance()
    {
        if (instance == null)
            instance = new TaskRunner();
        return instance;
    }

    public void execute(Runnable task)
    {
        this.executor.execute(task);
    }
}
