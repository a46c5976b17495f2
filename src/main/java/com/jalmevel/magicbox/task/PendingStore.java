/*
 * Single static slot for one string: put overwrites it, and take returns it once and clears it, so
 * a second take yields null.
 */
package com.jalmevel.magicbox.task;

public class PendingStore {

    private static final String TAG = "b";

    private static String value;

    public static void put(String msg) {
        value = msg;
    }

    public static String take() {
        String back = value;
        value = null;
        return back;
    }
}
