/*
 * Gson-mapped server reply to an order request, carrying a success flag, an error code, the order
 * number, the pay channel and a pay_info string.
 */
package com.jalmevel.magicbox.ui.bean;

import com.google.gson.annotations.SerializedName;

public class LoadAliOrderInfoResult {

    /**
     * Without SerializedName, Gson matches this field to the JSON key success by its Java name.
     */
    private boolean success;

    @SerializedName("err_code")
    private int errCode;

    @SerializedName("order_no")
    private String orderNo;

    /**
     * The JSON key is pay_chann while the Java name is payChannel; changing the annotation value
     * would stop Gson filling it.
     */
    @SerializedName("pay_chann")
    private String payChannel;

    /**
     * Kept as one string; this class does not parse its contents.
     */
    @SerializedName("pay_info")
    private String payInfo;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPayInfo() {
        return payInfo;
    }

}
