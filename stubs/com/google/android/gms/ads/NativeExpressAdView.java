// Stand-in for Google Mobile Ads' com.google.android.gms.ads.NativeExpressAdView (lifecycle only).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
