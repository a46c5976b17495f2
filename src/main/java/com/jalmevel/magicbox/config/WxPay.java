package com.jalmevel.magicbox.config;

import android.app.Activity;

import com.jalmevel.magicbox.ui.bean.WxPayInfo;
import com.google.gson.Gson;

public class WxPay extends Payment{

    private static final String TAG = "i";
    private WxPayInfo payInfo;

    /**
     * Parsing happens here once, so malformed JSON throws JsonSyntaxException at construction. A
     * null or empty orderInfo makes Gson return null, leaving payInfo null.
     */
    public WxPay(String orderInfo) {
        super(orderInfo);
        payInfo = new Gson().fromJson(orderInfo, WxPayInfo.class);
    }

    @Override
    public void pay(Activity context) {
        // Every request field comes from the parsed payInfo; the raw orderInfo is only handed to
        // the superclass.
        new io.github.mayubao.pay_library.e.a()
                .a(context)
                .a(payInfo.getAppid())
                .b(payInfo.getPartnerid())
                .c(payInfo.getPrepayid())
                .d(payInfo.getPackage())
                .e(payInfo.getNoncestr())
                .f(payInfo.getTimestamp())
                .g(payInfo.getSign())
                .a()
                .a();
    }
}
