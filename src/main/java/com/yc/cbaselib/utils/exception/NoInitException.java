/*
 * Thrown by Screen's getters and converters before init() has run.
 */
package com.yc.cbaselib.utils.exception;

public class NoInitException extends NullPointerException {
    public NoInitException() {
        super("Call init() first to initialize the class!");
    }
}
