/*
 * Thrown by SoundUtil.get before context() has created the instance.
 */
package com.yc.cbaselib.utils.exception;

public class NoContextException extends NullPointerException {
    public NoContextException() {
        super("Call context() first to initialize the instance!");
    }
}
