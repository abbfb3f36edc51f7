/*
 * Prepares the ffmpeg binary on a background thread. onPreExecute signals the start.
 * doInBackground either keeps an existing executable file or downloads one into a temporary file
 * beside it and renames that into place. onPostExecute turns the boolean into success or failure,
 * followed by finish. The callback is optional; with none, the task still runs but reports
 * nothing.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes sure the ffmpeg executable is in place: an executable binary file is kept, otherwise it
 * is downloaded from args[0] and made executable. Reports onSuccess or onFailure, then onFinish.
 */
class FFmpegBinaryTask extends AsyncTask<String, Void, Boolean> {
    private final ContextProvider contextProvider;
    private final CpuArch cpuArch;
    private final ExecuteCallback callback;

    FFmpegBinaryTask(ContextProvider contextProvider, CpuArch cpuArch, ExecuteCallback callback) {
        this.contextProvider = contextProvider;
        this.cpuArch = cpuArch;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onCommandStart();
        }
    }

    @Override
    protected Boolean doInBackground(String... args) {
        File file = CacheDirs.getBinaryFile(contextProvider.getContext());
        // When CacheDirs gives no target path, the task fails before any network access.
        if (file == null) {
            return false;
        }
        if (file.exists() && file.canExecute()) {
            return true;
        }
        // Without a URL argument a missing binary cannot be fetched, so the task fails.
        if (args == null || args.length == 0) {
            return false;
        }
        Logger.debug("Downloading ffmpeg for " + cpuArch + " from " + args[0]);
        // The download goes to a .tmp sibling first, so an interrupted transfer never leaves a
        // partial file at the binary path that the exists-and-executable check could accept.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(args[0]).openConnection();
            // Any status other than 200 counts as failure, and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                IoUtils.closeQuietly(out);
                IoUtils.closeQuietly(in);
            }
            // All three steps must succeed, and evaluation stops at the first one that returns
            // false.
            return tmp.renameTo(file) && file.setExecutable(true) && file.canExecute();
        } catch (Throwable e) {
            // Any exception, from opening the URL or from a read or write, deletes the partial
            // temp file and reports failure.
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
            callback.onFinish();
        }
    }
}
