/*
 * No-op bodies for the listener callbacks, so subclasses such as ProgressTracker and FileListener
 * override only the ones they need.
 */
package unnamed;

public class FFmpegListenerAdapter extends ExecuteResponseHandler implements FFmpegListener {
    
    public FFmpegListenerAdapter() {
        
    }
    
    @Override
    public void onStart() {
            
    }
    
    @Override
    public void onFinish(String output) {
        
    }

    @Override
    public void onFinish() {

    }
    
    @Override
    public void onCancel() {
            
    }
    
    @Override
    public void onError(String error) {
        
    }
    
    @Override
    public void onOutput(String output) {
        
    }
}
