/*
 * Gson-mapped wrapper for the pay_list array of PriceInfo options.
 */
package com.jalmevel.magicbox.ui.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PriceInfoResult {

    /**
     * Left null when pay_list is missing; the accessors are named PayInfoList although the field
     * is mPriceInfoList.
     */
    @SerializedName("pay_list")
    private List<PriceInfo> mPriceInfoList;

    public void setPayInfoList(List<PriceInfo> pPriceInfoList) {
        this.mPriceInfoList = pPriceInfoList;
    }

    public List<PriceInfo> getPayInfoList() {
        return mPriceInfoList;
    }

}
