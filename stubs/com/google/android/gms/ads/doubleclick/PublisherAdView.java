// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherAdView (lifecycle only).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

public class PublisherAdView extends FrameLayout {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
