package com.priravia.wanliu.puse.notification;

/**
 * Stand-in of the plugin engine's listener for notifications posted by the apps it runs (the
 * engine is a host that is not rebuilt). PluginManager.Notification registers it.
 */
public interface MasterNotificationListener {
    void onResultNotification(MasterNotificationInfo masterNotificationInfo);
}
