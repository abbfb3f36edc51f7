package unnamed;

import java.util.ArrayList;

/**
 * Listener to know when folders are loaded.
 */
public interface FolderListener {
    /**
     * Receives the grouped folders, with the all folder first when any item was kept. It is not
     * called when the cursor is null.
     */
    void onFoldersLoaded(ArrayList<MediaFolder> folders);
}
