package com.yc.cbaselib.sort;

/**
 * Reply of an upload, read with Gson: msg holds the uploaded file's url.
 */
public class UploadResult {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
