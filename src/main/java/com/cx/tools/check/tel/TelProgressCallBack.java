package com.cx.tools.check.tel;

/**
 * SpecSmsStrategy passes a fixed count of 12 and raises currentIndex by one per call.
 */
public interface TelProgressCallBack {
    /**
     * 进度回调
     *
     * @param currentIndex 当前进度索引
     * @param count        总进度数
     */
    void telProgress(int currentIndex, int count);
}
