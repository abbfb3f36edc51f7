/*
 * Extracts the text after the last dot of a path, falling back to a caller-supplied default.
 */
package unnamed;

import android.text.TextUtils;

public class FileNames {
    public static String getExtension(String fileName) {
        return getExtension(fileName, null);
    }

    public static String getExtension(String fileName, String defaultFormatName) {
        String format;
        if (!TextUtils.isEmpty(fileName)) {
            // E.g. "clip.v2.mp4" gives "mp4", "notes." gives "", and "README" or an empty name
            // gives the default.
            int pos = fileName.lastIndexOf(".");
            if (pos > -1) {
                format = fileName.substring(pos + 1);
            } else {
                format = defaultFormatName;
            }
        } else {
            format = defaultFormatName;
        }
        return format;
    }
}
