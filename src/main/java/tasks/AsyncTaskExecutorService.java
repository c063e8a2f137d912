/*
 * Gives an AsyncTask-like lifecycle: execute posts to a Handler, runs onPreExecute there, runs
 * doInBackground on a single daemon thread, then posts onPostExecute back. The Handler binds to
 * the thread that first calls getHandler, so that thread needs a Looper. Work from one instance
 * runs in order on its own thread.
 */
package tasks;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public abstract class AsyncTaskExecutorService<Params, Progress, Result>{

    /**
     * Daemon threads do not keep the process alive; one thread means successive execute calls on
     * an instance run one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    private Handler handler;

    public AsyncTaskExecutorService() {
        super();
    }

    public void onPreExecute() {
    }

    public void onProgressUpdate(@NotNull Progress progress) {
    }

    public abstract Result doInBackground(Params params);

    public abstract void onPostExecute(Result result);

    public void publishProgress(@NotNull Progress progress) {
        getHandler().post(() -> onProgressUpdate(progress));
    }

    public void execute() {
        // Passes null params, so subclasses used this way must accept null.
        execute(null);
    }

    public void execute(Params params) {
        getHandler().post(() -> {
            onPreExecute();

            executor.execute(() -> {

                Result result = doInBackground(params);

                getHandler().post(() -> onPostExecute(result));
            });

        });
    }

    public void shutDown() {
        if (executor != null) {
            // shutdownNow interrupts running work and drops queued work; the executor then rejects
            // any later execute on this instance.
            executor.shutdownNow();
        }
    }

    public void cancel() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public boolean isCancelled(){
        // True as soon as shutdown has begun, even while a task is still finishing.
        return (executor == null || executor.isTerminated() || executor.isShutdown());
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        // new Handler() binds to the calling thread's Looper, so the first call decides which
        // thread gets onPreExecute, progress and onPostExecute.
        if (handler == null) {
            synchronized (AsyncTaskExecutorService.class ) {
                handler = new Handler();
            }
        }
        return handler;
    }
}
