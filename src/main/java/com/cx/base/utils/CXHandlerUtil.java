/*
 * Lets a Handler deliver messages to a listener held only through a WeakReference, so a queued
 * message does not keep the listener reachable. StaticHandler passes each message on while the
 * listener is still alive and drops it silently once it has been collected. The caller must
 * therefore keep its own strong reference to the listener.
 */
package com.cx.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CXHandlerUtil {
    public static interface MessageListener {
        public abstract void handleMessage(Message msg);
    }

    public static class StaticHandler extends Handler {

        WeakReference<MessageListener> listener;

        public StaticHandler(MessageListener listener) {
            this.listener = new WeakReference<MessageListener>(listener);
        }

        public StaticHandler(Looper looper, MessageListener listener) {
            super(looper);
            this.listener = new WeakReference<MessageListener>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListener mListener = listener.get();

            if (mListener != null) {
            	mListener.handleMessage(msg);
            }
        }
    }
}
