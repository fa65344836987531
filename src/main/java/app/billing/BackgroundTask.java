/*
 * Runs work in three steps: execute posts onPreExecute to the activity's UI thread, which then
 * queues doInBackground on a worker thread, and when that returns onPostExecute is posted back to
 * the UI thread.
 */
package app.billing;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTask {

    /**
     * Static, so all instances share one worker thread and their background steps run one at a
     * time in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    private void runInBackground() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                finishOnUi();
            }
        });
    }

    private void finishOnUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPostExecute();
            }
        });
    }

    private void startOnUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                runInBackground();
            }
        });
    }

    /**
     * Each of the three hooks throws unless a subclass overrides it.
     */
    protected void doInBackground() {
        throw null;
    }

    public final void execute() {
        startOnUi();
    }

    protected void onPostExecute() {
        throw null;
    }

    protected void onPreExecute() {
        throw null;
    }
}
