package com.teltavex;

import android.os.AsyncTask;

/**
 * Runs the listener's toDoInBackground off the main thread, then its completedInBackground on the
 * main thread. A cancelled task never calls completedInBackground.
 */
public class HttpConnectionTask extends AsyncTask<String, Void, Void> {

    public interface BackgroudnTaskListener {
        void toDoInBackground(String... params);

        void completedInBackground();
    }

    private final BackgroudnTaskListener listener;

    public HttpConnectionTask(BackgroudnTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        listener.toDoInBackground(params);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.completedInBackground();
    }
}
