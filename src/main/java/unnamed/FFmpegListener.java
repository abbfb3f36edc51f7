/*
 * Receives text from a command run: streamed output, the final output or an error.
 */
package unnamed;

public abstract interface FFmpegListener extends BaseCallback {
    void onFinish(String output);
    
    void onError(String error);
    
    void onOutput(String output);
}
