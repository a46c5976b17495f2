/*
 * Writes messages to Android logcat, prefixing each tag with tagPrefix and each message with the
 * caller's "(File:line)" position read from the current thread's stack.
 */
package cn.pelvanor.clog;

import android.util.Log;

/**
 * Logcat logger.
 *
 */
class LogcatLogger extends LogFacade {

    @Override
    protected int printVerbose(String tag, String msg) {
        final String location = callerLocation(tag, 0);
        return Log.v(tagPrefix + tag, location + msg);
    }

    @Override
    protected int printDebug(String tag, String msg) {
        final String location = callerLocation(tag, 0);
        return Log.d(tagPrefix + tag, location + msg);
    }

    @Override
    protected int printInfo(String tag, String msg) {
        final String location = callerLocation(tag, 0);
        return Log.i(tagPrefix + tag, location + msg);
    }

    @Override
    protected int printWarn(String tag, String msg) {
        final String location = callerLocation(tag, 0);
        return Log.w(tagPrefix + tag, location +  msg);
    }

    @Override
    protected int printError(String tag, String msg) {
        final String location = callerLocation(tag, 0);
        return Log.e(tagPrefix + tag, location + msg);
    }

    /**
     * 拼接调用位置，形如 (文件名:行号)
     * @param tag 请求打印的tag
     * @param level 堆栈级别 0代表调用日志方法的位置，更大的值会依次追加更外层的调用位置
     * @return 调用位置字符串
     */
    private static String callerLocation(String tag, int level) {
        final StringBuilder sb = new StringBuilder();

        for (int i=0;i<=level;i++) {
            final StackTraceElement ste = stackElementAt(tag, i);
            if (ste == null) return null;
            sb.append("(");
            sb.append(ste.getFileName());
            sb.append(":");
            sb.append(ste.getLineNumber());
            sb.append(")");
        }
        return sb.toString();
    }

    private static StackTraceElement stackElementAt(String tag, int level) {
         // The fixed offset 6 assumes a set call depth from the logging call down to here, so
         // adding or removing any method between the caller and this helper shifts which frame is
         // reported.
         return Thread.currentThread().getStackTrace()[6 + level];
    }
}
