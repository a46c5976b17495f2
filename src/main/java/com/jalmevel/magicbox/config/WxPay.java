/*
 * Payment for WeChat Pay. The constructor parses the order text kept by Payment into a WxPayInfo
 * with Gson, and pay copies its fields into a WxPayRequest that is sent from the given activity.
 */
package com.jalmevel.magicbox.config;

import android.app.Activity;

import com.cx.module.photo.safebox.bean.WxPayInfo;
import com.google.gson.Gson;

public class WxPay extends Payment{

    private static final String TAG = "i";
    private WxPayInfo payInfo;

    public WxPay(String orderInfo) {
        super(orderInfo);
        // Runs after super(orderInfo), so it reads the field Payment has already set rather than
        // the raw argument.
        payInfo = new Gson().fromJson(this.orderInfo, WxPayInfo.class);
    }

    @Override
    public void pay(Activity context) {
        // Every request field comes from payInfo, parsed from the decoded orderInfo.
        new io.github.mayubao.pay_library.WxPayRequest.Builder()
                .with(context)
                .setAppId(payInfo.getAppid())
                .setPartnerId(payInfo.getPartnerid())
                .setPrepayId(payInfo.getPrepayid())
                .setPackageValue(payInfo.getPackage())
                .setNonceStr(payInfo.getNoncestr())
                .setTimeStamp(payInfo.getTimestamp())
                .setSign(payInfo.getSign())
                .create()
                .send();
    }
}
