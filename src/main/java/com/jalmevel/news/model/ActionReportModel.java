/*
 * Parcelable record of user actions on a page, passed between Android components: page URL, scroll
 * distance, click coordinates, ad slot, durations and indices. The parcel constructor and
 * writeToParcel must read and write the fields in the same order. Equality depends only on
 * pageUrl.
 */
package com.jalmevel.news.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionReportModel implements Parcelable {

    public static final int DEFALT_VAL = 0;

    public static final int HEAD_AD = 1;
    public static final int INFO_AD = 2;
    public static final int END_AD = 3;
    public static final int AD_INNER = 3;

    public static final int DEFAULT_DETALT = 0;
    /**
     * Values for detailStream: 0, 1, 2, 4 and 5. No constant here uses 3.
     */
    public static final int FIRST_DETAIL = 1;
    public static final int SECOND_DETAIL = 2;
    public static final int READ_ALL = 4;
    public static final int OLNY_SCROLL = 5;

    public String pageUrl;
    public String apkOrg;
    public int scrollDistance;
    public int clickX;
    public int clickY;
    public int adType; // 广告位置:1头部 2资讯流 3底部
    /**
     * Durations are kept as text and written with writeString, so a null value survives the parcel
     * round trip.
     */
    public String progressDuration;
    public String stayDuration;
    public int pageIndex; // 互联网标题索引
    public int detailStream; // 详情页内广告 1第1条下 2第2条下 3都可点

    public ActionReportModel(){}

    /**
     * Reads each field in exactly the order writeToParcel writes it. A field added in one method
     * but not the other, or at a different spot, shifts every later read into the wrong slot.
     */
    protected ActionReportModel(Parcel in) {
        pageUrl = in.readString();
        apkOrg = in.readString();
        scrollDistance = in.readInt();
        clickX = in.readInt();
        clickY = in.readInt();
        adType = in.readInt();
        progressDuration = in.readString();
        stayDuration = in.readString();
        pageIndex = in.readInt();
        detailStream = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageUrl);
        dest.writeString(apkOrg);
        dest.writeInt(scrollDistance);
        dest.writeInt(clickX);
        dest.writeInt(clickY);
        dest.writeInt(adType);
        dest.writeString(progressDuration);
        dest.writeString(stayDuration);
        dest.writeInt(pageIndex);
        dest.writeInt(detailStream);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel. newArray
     * backs arrays of this type.
     */
    public static final Creator<ActionReportModel> CREATOR = new Creator<ActionReportModel>() {
        @Override
        public ActionReportModel createFromParcel(Parcel in) {
            return new ActionReportModel(in);
        }

        @Override
        public ActionReportModel[] newArray(int size) {
            return new ActionReportModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof ActionReportModel){
            ActionReportModel other = (ActionReportModel)o;//Object 类型要想获取对象的属性 必须进行强制类型转换
            // Two reports are equal only when they share a non-null pageUrl. A report whose
            // pageUrl is null equals nothing, not even itself.
            return pageUrl!= null && pageUrl.equals(other.pageUrl);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ActionReportModel{" +
                "apkOrg='" + apkOrg + '\'' +
                ", scrollDistance=" + scrollDistance +
                ", clickX=" + clickX +
                ", clickY=" + clickY +
                ", adType=" + adType +
                ", progressDuration='" + progressDuration + '\'' +
                ", stayDuration='" + stayDuration + '\'' +
                ", pageIndex=" + pageIndex +
                ", detailStream=" + detailStream +
                '}';
    }
}
