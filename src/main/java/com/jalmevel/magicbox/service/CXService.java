package com.jalmevel.magicbox.service;

import android.app.Service;
import android.content.Context;

public abstract class CXService extends Service {

    /**
     * Computed per instance, so each subclass gets its own simple name.
     */
    protected final String tag = getClass().getSimpleName();
    protected Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext is null until this runs. Subclasses that override onCreate must call super to
        // have it set.
        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
