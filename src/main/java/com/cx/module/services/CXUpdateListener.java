package com.cx.module.services;

/**
 * Callback that reports the outcome of an update as an integer result code.
 */
public interface CXUpdateListener {
    /**
     * 更新的回调接口
     *
     * @param resultCode 结果码
     */
    public void onUpdateReturned(int resultCode);
}
