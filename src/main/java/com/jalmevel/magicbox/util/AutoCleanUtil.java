/*
 * Starts background tasks that rename WeChat and QQ pictures (clean) or recover them (restore) for
 * each app whose auto-clean setting is on. Both methods return at once. The settings are read when
 * the task runs on TaskExecutor, not when the method is called. restore checks the same flags as
 * clean, and the two apps are checked independently.
 */
package com.jalmevel.magicbox.util;

import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.task.TaskExecutor;

public class AutoCleanUtil {

    public static void clean() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (DataManager.getInstance().getWeChatSettings().isAutoClean()) {
                    FileNameHelper.renameWxPic();
                }
                if (DataManager.getInstance().getQqSettings().isAutoClean()) {
                    FileNameHelper.renameQqPic();
                }
            }
        });
    }

    public static void restore() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (DataManager.getInstance().getWeChatSettings().isAutoClean()) {
                    FileNameHelper.recoverWxPic();
                }
                if (DataManager.getInstance().getQqSettings().isAutoClean()) {
                    FileNameHelper.recoverQqPic();
                }
            }
        });
    }
}
