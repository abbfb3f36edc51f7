// Stand-in for Fabric's io.fabric.sdk.android.Fabric: with() starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {}

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
