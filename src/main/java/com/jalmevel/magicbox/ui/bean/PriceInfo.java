/*
 * Gson-mapped price option with a pay code, the price to pay, a base price and the number of days
 * it covers.
 */
package com.jalmevel.magicbox.ui.bean;

import com.google.gson.annotations.SerializedName;

public class PriceInfo {

    @SerializedName("pay_code")
    private String mPayCode;

    /**
     * Both prices are doubles read from pay_price and base_price, and they stay 0.0 when a key is
     * missing.
     */
    @SerializedName("pay_price")
    private double mPayPrice;

    @SerializedName("base_price")
    private double mBasePrice;

    @SerializedName("day_num")
    private int mDayNum;

    public void setPayCode(String pPayCode) {
        this.mPayCode = pPayCode;
    }

    public void setPayPrice(double pPayPrice) {
        this.mPayPrice = pPayPrice;
    }

    public void setBasePrice(double pBasePrice) {
        this.mBasePrice = pBasePrice;
    }

    public void setDayNum(int pDayNum) {
        this.mDayNum = pDayNum;
    }

    public String getPayCode() {
        return mPayCode;
    }

    public double getPayPrice() {
        return mPayPrice;
    }

    public double getBasePrice() {
        return mBasePrice;
    }

    /**
     * The getter keeps the field's m prefix, unlike the other getters, so callers must use
     * getMDayNum.
     */
    public int getMDayNum() {
        return mDayNum;
    }

}
