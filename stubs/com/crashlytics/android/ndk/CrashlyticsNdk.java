// Stand-in for Fabric's native crash reporter kit com.crashlytics.android.ndk.CrashlyticsNdk: reports nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
