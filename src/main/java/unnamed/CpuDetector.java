/*
 * Maps the device's primary ABI string to a CpuArch, folding each 64-bit ABI into its 32-bit
 * family.
 */
package unnamed;

import android.os.Build;

public class CpuDetector {
    public static CpuArch detect() {
        Logger.debug("Build.CPU_ABI : " + Build.CPU_ABI);
        // Any unlisted ABI string yields NONE.
        switch (Build.CPU_ABI) {
            case "armeabi-v7a":
            case "arm64-v8a":
                return CpuArch.ARMv7;
            case "x86":
            case "x86_64":
                return CpuArch.x86;
            default:
                return CpuArch.NONE;
        }
    }
}
