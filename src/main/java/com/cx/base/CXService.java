package com.cx.base;

import android.app.Service;
import android.content.Context;

public abstract class CXService extends Service {

    /**
     * Computed per instance, so each subclass gets its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext is null until this runs. Subclasses that override onCreate must call super to
        // have it set.
        mContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
