/*
 * Holds two settings a downloader reads during a download: whether a target file that already
 * exists is fetched again, and the size in bytes above which the temporary file is created through
 * a separate preallocating call.
 */
package com.yc.cbaselib.utils.http;

public class DownloadOptions
{
    // 如果指定的文件已经存在，是否重新下载
    private boolean isDownloadEvenIfExisted = false;

    /**
     * 当文件大小超过此值（默认10M）时，会直接创建一个文件占位，然后下载之后，写入到此文件。
     */
    private int mDownloadPreCreateLowerLimit = 10485760;

    public boolean isDownloadEvenIfExisted()
    {
        return isDownloadEvenIfExisted;
    }

    public void setDownloadEvenIfExisted(boolean isDownloadEvenIfExisted)
    {
        this.isDownloadEvenIfExisted = isDownloadEvenIfExisted;
    }

    public int getDownloadPreCreateLowerLimit()
    {
        return mDownloadPreCreateLowerLimit;
    }

    public void setDownloadPreCreateLowerLimit(int mDownloadPreCreateLowerLimit)
    {
        this.mDownloadPreCreateLowerLimit = mDownloadPreCreateLowerLimit;
    }
}
