/*
 * Shared entry point for running the FFmpeg binary. getInstance builds one instance bound to the
 * application context, with an initial binary path from CacheDirs. execute checks the CPU family
 * and starts an FFmpegBinaryTask. executeCommand prepends the binary path to the arguments and
 * starts an FFmpegCommandTask, also on AsyncTask's thread pool. Only the latest command task is
 * tracked, and isRunning, stopRunningProcess and killRunningProcess all act on it.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Map;

import nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

public class FFmpeg {
    private static FFmpeg instance = null;
    /**
     * Latest command task; null before any command and after stopRunningProcess or
     * killRunningProcess.
     */
    private FFmpegCommandTask currentCommandTask;
    private FFmpegBinaryTask currentBinaryTask;
    private final ContextProvider contextProvider;
    
    private String binaryPath;
    private long timeout = Long.MAX_VALUE;

    private FFmpeg(ContextProvider contextProvider) {
        File f = CacheDirs.getBinaryFile(contextProvider.getContext());
        this.binaryPath = f != null ? f.getPath() : null;
        this.contextProvider = contextProvider;
        
        Logger.debug(StreamUtils.describe(contextProvider.getContext()));
    }
    
    public static FFmpeg getInstance(final Context context) {
        // Only the first caller's context is used. Holding its application context avoids
        // keeping that caller's component alive.
        if (instance == null) {
            final Context appContext = context.getApplicationContext();
            instance = new FFmpeg(new ContextProvider() {
                @Override
                public Context getContext() {
                    return appContext;
                }
            });
        }
        
        return instance;
    }
    
    public void execute(String[] args, ExecuteCallback cb) throws FFmpegNotSupportedException {
        // Unsupported ABIs are rejected before any task exists, so the callback receives no events
        // on this path.
        CpuArch cpuArch = CpuDetector.detect();
        if(cpuArch == CpuArch.NONE) {
            throw new FFmpegNotSupportedException("Device not supported");
        }
        
        this.currentBinaryTask = new FFmpegBinaryTask(this.contextProvider, cpuArch, cb);
        this.currentBinaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
    
    public void executeCommand(Map<String, String> environment, String[] command, FFmpegListener callback) throws FFmpegCommandAlreadyRunningException {
        if(this.isRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }

        if(command.length == 0) {
            throw new IllegalArgumentException("shell command cannot be empty");
        } else {

            // Retries the lookup while the path is null or empty; a still-missing file yields ""
            // and another retry on the next call.
            if (TextUtils.isEmpty(binaryPath)) {
                File file = CacheDirs.getBinaryFile(contextProvider.getContext());
                this.binaryPath = file != null ? file.getAbsolutePath() : "";
            }

            // With command {"-i", "in.mp4"} the task receives {binaryPath, "-i", "in.mp4"}; the
            // caller's array is left as is.
            command = concat(new String[]{this.binaryPath}, command);
            this.currentCommandTask = new FFmpegCommandTask(command, environment, this.timeout, callback);
            this.currentCommandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
    }
    
    /**
     * Builds a new array of first's runtime component type, e.g. {"a"} + {"b","c"} gives
     * {"a","b","c"}; neither input is changed.
     */
    private static <T> T[] concat(T[] first, T[] second) {
        int firstLen = first.length;
        int secondLen = second.length;
        T[] concatArr = (T[])Array.newInstance(first.getClass().getComponentType(), firstLen + secondLen);
        System.arraycopy(first, 0, concatArr, 0, firstLen);
        System.arraycopy(second, 0, concatArr, firstLen, secondLen);
        return concatArr;
    }
    
    public void executeCommand(String[] command, FFmpegListener callback) throws FFmpegCommandAlreadyRunningException {
        this.executeCommand(null, command, callback);
    }
    
    public boolean isRunning() {
        boolean running = true;
        if(this.currentCommandTask == null || this.currentCommandTask.isProcessCompleted()) {
            running = false;
        }
        
        return running;
    }
    
    public boolean stopRunningProcess() {
        // False when no task exists or stopProcess reports false; the reference is dropped either
        // way.
        boolean stopped = this.currentCommandTask != null && this.currentCommandTask.stopProcess() ?  true:  false;
        this.currentCommandTask = null;
        return stopped;
    }
    
    public void killRunningProcess(OnConfirmCallback cb) {
        // Clearing the reference makes isRunning false at once, whenever the kill actually
        // completes.
        if(this.currentCommandTask != null) {
            this.currentCommandTask.killProcess(cb);
            this.currentCommandTask = null;
        }
        else if(cb != null) {
            cb.onConfirm(false);
        }
    }
}
