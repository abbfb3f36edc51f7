// Stand-in for AppNext's com.appnext.core.callbacks.OnAdOpened.
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
