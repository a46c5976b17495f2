/*
 * Base for grouping jobs. Holding the Handler weakly lets it be collected while doWork runs, so
 * subclasses must expect weakHandler.get() to return null.
 */
package com.cx.module.photo.data.group;

import android.os.Handler;

import org.json.JSONException;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 分组任务：doWork 的结果通过弱引用的 Handler 发回
 */
public abstract class GroupWork {
    protected WeakReference<Handler> weakHandler;

    public GroupWork(Handler handler) {
        weakHandler = new WeakReference<>(handler);
    }

    public abstract void doWork() throws IOException, JSONException;
}
