/*
 * CPU families a device ABI maps to; NONE makes FFmpeg.execute reject the device.
 */
package unnamed;

public enum CpuArch {
    ARMv7,
    x86,
    NONE
}
