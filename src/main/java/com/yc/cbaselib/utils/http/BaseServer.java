package com.yc.cbaselib.utils.http;

/**
 * A server the app talks to: subclasses give its base address.
 */
public abstract class BaseServer {

    public abstract String getServerAddress();
}
