package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The folder of that name on the external storage, created when missing. Every caller that
     * names "Video2Mp3/audio" gets the same folder, so saved files are listed in My media.
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }
}
