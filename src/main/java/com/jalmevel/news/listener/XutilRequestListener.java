/*
 * Receives the outcome of an xUtils request, tagged with the caller's request type.
 */
package com.jalmevel.news.listener;

public interface XutilRequestListener {
    void onSuccess(int type, String result);

    void onError(int type, Throwable error);
}
