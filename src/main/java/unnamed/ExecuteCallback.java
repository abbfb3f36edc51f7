package unnamed;

/**
 * Callback for FFmpeg.execute, handed to the binary task.
 */
public abstract interface ExecuteCallback {
    void onStart();
    
    void onSuccess();
    
    void onFailure();
}
