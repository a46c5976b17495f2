/*
 * Adapts an xUtils string callback to XutilRequestListener. Each success or error is tagged with
 * the type fixed at construction, so one listener can tell several requests apart.
 */
package com.jalmevel.news.listener;

import org.xutils.common.Callback;

public class XutilResponsAgent implements Callback.CommonCallback<String> {

    private int type;
    private XutilRequestListener listener;

    public XutilResponsAgent(int type, XutilRequestListener listener){
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        // With a null listener the result is silently dropped.
        if (listener != null) listener.onSuccess(type, result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (listener != null) listener.onError(type, ex);
    }

    /**
     * Cancellation is not forwarded, so the listener hears nothing for a cancelled request.
     */
    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

}
