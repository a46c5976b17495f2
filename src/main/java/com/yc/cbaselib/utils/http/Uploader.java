/*
 * Abstract uploader whose subclasses supply only the five-argument formUpload. Each other overload
 * forwards to it, filling in the field name or a null listener and handler. HttpUtil parses the
 * returned String as UploadResult JSON.
 */
package com.yc.cbaselib.utils.http;

import android.os.Handler;

public abstract class Uploader {
    private static final String TAG = "Uploader";

    public abstract String formUpload(String url, String fieldName, String filePath, UploaderListener listener, Handler handler);

    /**
     * Overloads without a field name pass "userfile" in its place.
     */
    public String formUpload(String url, String filePath){
        return formUpload(url, "userfile", filePath);
    }

    public String formUpload(String url, String filePath, UploaderListener listener, Handler handler){
        return formUpload(url, "userfile", filePath, listener, handler);
    }
    /**
     * With null listener and handler, only the return value carries the result.
     */
    public String formUpload(final String url, final String fieldName, final String filePath){
        return formUpload(url, fieldName, filePath, null, null);
    }

    public interface UploaderListener{
        void onError(int errorCode);

        void onUploadProgress(int progress);

        void onUploadResult(String result);
    }
}
