package cn.pelvanor.clog;

/**
 * Short name of LogFacade's debug call, as com.yc.cbaselib calls it. It calls a LogcatLogger
 * itself rather than LogFacade.debug, so LogcatLogger's fixed stack offset still finds the caller.
 */
public final class CLog {

    private static final LogFacade logger = new LogcatLogger();

    public static void d(String tagName, String message) {
        logger.printDebug(tagName, message);
    }
}
