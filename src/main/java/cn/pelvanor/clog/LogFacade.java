/*
 * Routes static logging calls through one shared LogFacade instance, a LogcatLogger by default, so
 * callers never hold a logger themselves. Each level method forwards its tag and message to the
 * matching abstract print method, and reset() puts a fresh LogcatLogger back in place.
 */
package cn.pelvanor.clog;

import java.util.List;

/**
 * Logger facade.
 *
 */
public abstract class LogFacade {

    private static LogFacade instance = new LogcatLogger();

    public static void reset() {
        instance = new LogcatLogger();
    }

    /**
     * Prepended to every tag by the subclass print methods, so a tag "Net" is written as
     * "CLog:Net".
     */
    protected static String tagPrefix = "CLog:";

    public static void verbose(String tagName, String message) {
        instance.printVerbose(tagName, message);
    }

    public static void debug(String tagName, String message) {
        instance.printDebug(tagName, message);
    }

    public static void info(String tagName, String message) {
        instance.printInfo(tagName, message);
    }

    public static void warn(String tagName, String message) {
        instance.printWarn(tagName, message);
    }

    public static void error(String tagName, String message) {
        instance.printError(tagName, message);
    }

    protected abstract int printVerbose(String tagName, String message);
    protected abstract int printDebug(String tagName, String message);
    protected abstract int printInfo(String tagName, String message);
    protected abstract int printWarn(String tagName, String message);
    protected abstract int printError(String tagName, String message);

    /**
     * Logs each element's toString() at debug level under the same tag, one line per element in
     * list order, so every element must be non-null.
     */
    public static void debugAll(final String tagName, List elements) {
        for (int i=0;i<elements.size();i++) {
            debug(tagName, elements.get(i).toString());
        }
    }

}
