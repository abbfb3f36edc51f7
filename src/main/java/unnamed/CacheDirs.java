package unnamed;

import android.content.Context;

import java.io.File;

public class CacheDirs {

    /**
     * Where FFmpegBinaryTask puts the downloaded ffmpeg binary.
     */
    public static File getBinaryFile(Context context) {
        return new File(context.getFilesDir(), "ffmpeg");
    }
}
