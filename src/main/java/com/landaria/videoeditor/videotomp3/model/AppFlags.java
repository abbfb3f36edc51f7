/*
 * Process-wide mutable flags; firstLaunch and notificationsEnabled start true, debugMode starts
 * false.
 */
package com.landaria.videoeditor.videotomp3.model;

public class AppFlags {
    public static boolean firstLaunch = true;
    public static boolean notificationsEnabled = true;
    public static boolean debugMode;
}
