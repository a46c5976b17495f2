package com.jalmevel.news.recyclerview.internal;

import android.support.v4.view.q;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewHelper {

    /**
     * Puts a view back to its default values so a reused item keeps nothing from an earlier
     * animation.
     */
    public static void clear(View v) {
        q.c(v, 1.0F);
        q.h(v, 1.0F);
        q.g(v, 1.0F);
        q.b(v, 0.0F);
        q.a(v, 0.0F);
        q.d(v, 0.0F);
        q.f(v, 0.0F);
        q.e(v, 0.0F);
        // The pivot is half the measured size, e.g. 300 px gives 150. An unmeasured view gets 0.
        q.j(v, v.getMeasuredHeight() / 2);
        q.i(v, v.getMeasuredWidth() / 2);
        q.p(v).a((Interpolator) null).b(0L);
    }
}
