/*
 * Writes debug lines to the Android log under one fixed tag; String.valueOf turns a null message
 * into "null".
 */
package unnamed;

import android.util.Log;

public class Logger {

    private static final String TAG = "FFmpeg";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
