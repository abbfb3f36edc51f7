// Stand-in for Fabric's crash reporter kit com.crashlytics.android.Crashlytics: reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
