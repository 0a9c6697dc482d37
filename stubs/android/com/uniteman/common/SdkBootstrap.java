/*
 * Stand-in for the app's attribution and analytics SDK, which cannot be had here: it only keeps
 * the settings the app gives it and sends nothing.
 */
package com.uniteman.common;

public class SdkBootstrap {

    private static boolean started;
    private static boolean debugMode;

    public static void initAppsFlyer() {
        started = true;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
