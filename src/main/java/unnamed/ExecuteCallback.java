/*
 * Lifecycle hooks handed to FFmpeg.execute and passed on to FFmpegBinaryTask.
 */
package unnamed;

public abstract interface ExecuteCallback {
    void onCommandStart();
    
    void onSuccess();
    
    void onFailure();

    void onFinish();
}
