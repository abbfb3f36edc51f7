/*
 * Listener holding an optional target file; it seals onStart, onCancel and onOutput as no-ops and
 * adds onSuccess and onFailure hooks for subclasses, which nothing here calls.
 */
package unnamed;

import java.io.File;

public class FileListener extends FFmpegListenerAdapter {
    private File file;

    public FileListener() {
    
    }
    
    @Override
    public final void onStart() {
        
    }
    
    @Override
    public final void onCancel() {
        
    }
    
    @Override
    public final void onOutput(String output) {
        
    }

    public void onSuccess(String path) {

    }

    public void onFailure(String message) {

    }

    public void setFile(File file) {
        this.file = file;
    }

    protected String getFilePath() {
        // Null until setFile is called with a non-null file.
        return file != null ? file.getPath() : null;
    }
}
