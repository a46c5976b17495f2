package com.priravia.wanliu.puse;

/**
 * Stand-in of the plugin engine's install result (the engine is a host that is not rebuilt).
 * errorCode: 0 installed, -1 not a readable APK, -2 the APK could not be copied into the engine.
 */
public class PluginResult {
    public boolean isSuccess;
    public String packageName;
    public int errorCode;
}
