/*
 * Gson-mapped server reply to an order request, carrying a success flag, an error code, the order
 * number, the pay channel, a pay subject and a pay_info string.
 */
package com.jalmevel.magicbox.ui.bean;

import com.google.gson.annotations.SerializedName;

public class LoadWxOrderInfoResult {

    /**
     * Without SerializedName, Gson matches this field to the JSON key success by its Java name;
     * the other fields use the snake_case keys in their annotations.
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

    @SerializedName("pay_subject")
    private String paySubject;

    /**
     * Kept as one opaque string; this class does not parse or check it.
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

    public void setPaySubject(String paySubject) {
        this.paySubject = paySubject;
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

    public String getPaySubject() {
        return paySubject;
    }

    public String getPayInfo() {
        return payInfo;
    }

}
