package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.List;

/**
 * Tells the media store about new, renamed or deleted files.
 */
public class MediaScanHelper {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void scanFiles(Context context, List<String> paths) {
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }
}
