// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController: placeholder ads have no video.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
