/*
 * Forwards each UIListener call to a wrapped listener by posting it to a Handler. Background
 * threads can report loading, selection and count changes, and the listener then runs on the
 * Handler's thread, which is the main thread by default. Every method returns at once, and the
 * calls are delivered later in the order they were posted.
 */
package com.cx.base.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * UIListener 代理  用于子线程中回到操作界面
 */

public class UIListenerAgent implements UIListener{
    protected UIListener uiListener;
    protected Handler handler;

    public UIListenerAgent(UIListener uiListener) {
        // The default Handler is bound to the main Looper, so the agent may be built on any
        // thread.
        this(uiListener, new Handler(Looper.getMainLooper()));
    }

    public UIListenerAgent(UIListener uiListener, Handler handler) {
        this.uiListener = uiListener;
        this.handler = handler;
    }

    @Override
    public void isLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                uiListener.isLoading();
            }
        });

    }

    @Override
    public void selectChanged(final long selectedSize, final boolean isSelectAll, final int selectedCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                uiListener.selectChanged(selectedSize, isSelectAll, selectedCount);
            }
        });
    }

    @Override
    public void dataCountChanged(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                uiListener.dataCountChanged(count);
            }
        });
    }

    @Override
    public void loadFinished() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                uiListener.loadFinished();
            }
        });

    }

}
