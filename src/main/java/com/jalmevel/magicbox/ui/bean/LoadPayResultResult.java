/*
 * Gson-mapped reply describing a payment order's outcome: success and error code, order number,
 * pay channel code and name, whether it was paid, the amount, the day count, and the package, app
 * name and subject it concerns.
 */
package com.jalmevel.magicbox.ui.bean;

import com.google.gson.annotations.SerializedName;

public class LoadPayResultResult {

    private boolean success;

    @SerializedName("err_code")
    private int errCode;

    @SerializedName("order_no")
    private String orderNo;

    /**
     * The JSON key pay_chann fills payChannel and chann_name fills channelName, so the annotation
     * values, not the Java names, must match the server's keys.
     */
    @SerializedName("pay_chann")
    private String payChannel;

    @SerializedName("chann_name")
    private String channelName;

    /**
     * paid and amount carry no SerializedName and map from JSON keys with exactly these names.
     */
    private boolean paid;

    /**
     * Held as a double, so a decimal amount is kept as the nearest binary value and display code
     * has to round it.
     */
    private double amount;

    /**
     * A primitive int, so it reads 0 when day_num is missing from the reply.
     */
    @SerializedName("day_num")
    private int dayNum;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("app_name")
    private String appName;

    @SerializedName("pay_subject")
    private String paySubject;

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

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPaySubject(String paySubject) {
        this.paySubject = paySubject;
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

    public String getChannelName() {
        return channelName;
    }

    /**
     * The boolean getter is named getPaid rather than isPaid.
     */
    public boolean getPaid() {
        return paid;
    }

    public double getAmount() {
        return amount;
    }

    public int getDayNum() {
        return dayNum;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPaySubject() {
        return paySubject;
    }

}
