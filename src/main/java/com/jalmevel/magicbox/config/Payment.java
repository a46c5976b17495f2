/*
 * Base for payment methods: the constructor Base64-decodes the order string once, and subclasses
 * implement pay() using the decoded text in orderInfo.
 */
package com.jalmevel.magicbox.config;

import android.app.Activity;
import android.util.Base64;

import cn.pelvanor.clog.LogFacade;

/**
 * 支付方式抽象
 *
 */

public abstract class Payment {

    private static final String TAG = "e";

    protected String orderInfo;

    //传入的 orderInfo 是 base64 编码的，这里先解码
    public Payment(String orderInfo) {
        // Malformed Base64 makes decode throw IllegalArgumentException, so construction fails.
        byte[] base64 = Base64.decode(orderInfo, Base64.DEFAULT);
        this.orderInfo = new String(base64);
        LogFacade.debug(TAG, this.orderInfo);
    }

    public abstract void pay(Activity activity);

}
