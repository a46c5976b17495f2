package com.jalmevel.magicbox.ui.bean;

/**
 * Answer of the feedback endpoint: {"success": true|false}.
 */
public class FeedbackResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
