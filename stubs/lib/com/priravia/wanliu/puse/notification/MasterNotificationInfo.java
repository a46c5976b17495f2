package com.priravia.wanliu.puse.notification;

/**
 * Stand-in of the plugin engine's notification record (the engine is a host that is not rebuilt).
 * The app reads none of its fields.
 */
public class MasterNotificationInfo {
}
