// Stand-in for AppNext's com.appnext.core.callbacks.OnVideoEnded.
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
