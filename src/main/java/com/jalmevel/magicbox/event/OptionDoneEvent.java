/*
 * Carries no data a subscriber can read; its one field is private.
 */
package com.jalmevel.magicbox.event;

public class OptionDoneEvent {

    private static final String TAG = "c";
}
