/*
 * Supplies the Android Context on demand; FFmpeg reads it through this interface.
 */
package unnamed;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
