package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Runs one ffmpeg command line as a process. Each stderr line goes to onOutput; the run ends with
 * onFinish(output) on exit code 0 or onError(output) otherwise, and then onFinish().
 */
class FFmpegCommandTask extends AsyncTask<Void, String, ProcessResult> {
    private final String[] cmd;
    private final Map<String, String> environment;
    private final long timeout;
    private final FFmpegListener listener;
    private final StringBuilder output = new StringBuilder();
    private volatile Process process;
    // Set once the process has ended. A task that has not started yet counts as running.
    private volatile boolean completed;
    private volatile boolean killed;

    FFmpegCommandTask(String[] cmd, Map<String, String> environment, long timeout, FFmpegListener listener) {
        this.cmd = cmd;
        this.environment = environment;
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected ProcessResult doInBackground(Void... params) {
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);
            if (environment != null) {
                builder.environment().putAll(environment);
            }
            process = builder.start();
            // A kill that came before the process existed ends it now.
            if (killed || isCancelled()) {
                process.destroy();
            }
            long start = System.currentTimeMillis();
            // ffmpeg writes its report to stderr; progress lines end in \r, which readLine splits.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
                publishProgress(line);
                if (System.currentTimeMillis() - start > timeout) {
                    process.destroy();
                }
            }
            process.waitFor();
            return ProcessResult.fromProcess(process);
        } catch (IOException | InterruptedException e) {
            return ProcessResult.failure();
        } finally {
            completed = true;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (listener != null && values != null && values[0] != null && !isCancelled()) {
            listener.onOutput(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ProcessResult result) {
        if (listener != null) {
            // The stderr text was consumed line by line, so it is handed on from the buffer.
            if (result.success) {
                listener.onFinish(output + result.output);
            } else {
                listener.onError(output + result.output);
            }
            listener.onFinish();
        }
    }

    @Override
    protected void onCancelled(ProcessResult result) {
        if (listener != null) {
            listener.onCancel();
            listener.onFinish();
        }
    }

    boolean isProcessCompleted() {
        return completed;
    }

    /**
     * Cancels the task and ends its process. Returns true if it was still running.
     */
    boolean stopProcess() {
        boolean running = !completed;
        cancel(true);
        if (process != null) {
            process.destroy();
        }
        return running;
    }

    /**
     * Ends the process off the main thread, waits until the task has delivered its result, then
     * confirms on the main thread.
     */
    void killProcess(final OnConfirmCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                killed = true;
                Process p = process;
                if (p != null) {
                    p.destroy();
                }
                try {
                    get();
                } catch (Throwable ignored) {
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onConfirm(true);
                        }
                    }
                });
            }
        }).start();
    }
}
