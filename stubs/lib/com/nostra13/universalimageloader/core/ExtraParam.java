/*
 * Replacement of the app's own addition to Universal Image Loader (not in UIL 1.9.5): the extra
 * object that DisplayImageOptions.extraForDownloader hands to the image downloader, carrying the
 * key of an encrypted image and whether the file starts with a header. The decrypting downloader
 * is com.cx.module.photo.utils.SecretImageDownloader.
 */
package com.nostra13.universalimageloader.core;

public class ExtraParam {
    private String secrtImageKey;
    private boolean containHead;

    public String getSecrtImageKey() {
        return secrtImageKey;
    }

    public void setSecrtImageKey(String secrtImageKey) {
        this.secrtImageKey = secrtImageKey;
    }

    public boolean isContainHead() {
        return containHead;
    }

    public void setContainHead(boolean containHead) {
        this.containHead = containHead;
    }
}
