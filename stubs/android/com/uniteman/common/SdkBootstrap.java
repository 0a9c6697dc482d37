/*
 * Stand-in for the app's attribution and analytics SDK, which cannot be had here: it starts
 * nothing and sends nothing.
 */
package com.uniteman.common;

public class SdkBootstrap {

    public static void initAppsFlyer() {
    }

    public static void setDebugMode(boolean debug) {
    }
}
