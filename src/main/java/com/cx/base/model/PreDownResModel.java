/*
 * Model for a resource to download in advance, always created with the app file type, plus
 * download flags and counts.
 */
package com.cx.base.model;

public class PreDownResModel extends BaseFileModel {
    /**
     * isWifi 是否WiFi状态下静默下载
     */
    public boolean isWifi;
    public boolean isOpen;
    /**
     * 拥有文件是否收费
     */
    public boolean isCharge;
    /**
     * 拥有文件下载数量
     */
    public long downLoadCount;

    public PreDownResModel() {
        super(FileInfo.Type.APP);
    }

    private static final long serialVersionUID = -7441941890208180372L;
}
