/*
 * Generic serializable response wrapper that holds a code, a message, a result number and typed
 * data. It names codes for unknown error, repeated password and illegal login, and toString prints
 * all four fields.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class Result<T> implements Serializable {

    public static final int ERROR_UNKNOW = -1;

    public int code;
    public String msg;
    public int result;
    public T data;

    public static final int PASSWORD_REPEAT = 103;       //密码已存在
    public static final int ILLEGAL_LOGGING = 505;

    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", result='" + result + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
