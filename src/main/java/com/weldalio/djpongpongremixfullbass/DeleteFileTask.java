package com.weldalio.djpongpongremixfullbass;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given paths off the main thread; its listener hears on the main thread whether all
 * of them went.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    interface DeleteResultListener {
        void onDeleted(boolean success);
    }

    private final DeleteResultListener listener;

    DeleteFileTask(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            success &= new File(path).delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onDeleted(success);
    }
}
