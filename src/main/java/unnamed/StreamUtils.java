package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * A line for the debug log: package, Android version and CPU ABI.
     */
    public static String describe(Context context) {
        return context.getPackageName() + ", SDK " + Build.VERSION.SDK_INT + ", ABI " + Build.CPU_ABI;
    }

    /**
     * The whole stream as UTF-8 text; never null (what was read before an error, or "").
     */
    public static String readToString(InputStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (stream != null) {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException ignored) {
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
