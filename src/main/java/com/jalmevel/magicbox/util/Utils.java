package com.jalmevel.magicbox.util;

import com.cx.base.utils.CXToastUtil;

import cn.pelvanor.clog.LogFacade;

/**
 * The app's short toasts (showToast, from CXToastUtil) and its debug log line.
 */
public class Utils extends CXToastUtil {

    public static void writeLog(String message) {
        LogFacade.debug("Utils", message);
    }
}
