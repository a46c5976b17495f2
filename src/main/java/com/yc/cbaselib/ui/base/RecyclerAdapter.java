/*
 * Thin abstract layer over RecyclerArrayAdapter using raw types. The constructors pass an optional
 * initial array or list to the parent, and view-holder creation is left to the parent's own
 * implementation.
 */
package com.yc.cbaselib.ui.base;

import android.content.Context;
import android.view.ViewGroup;

import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;

import java.util.List;

/**
 * RecyclerArrayAdapter包装后的适配器
 */
public abstract class RecyclerAdapter extends RecyclerArrayAdapter {

    public RecyclerAdapter(Context context) {
        super(context);
    }

    public RecyclerAdapter(Context context, Object[] objects) {
        super(context, objects);
    }

    public RecyclerAdapter(Context context, List objects) {
        super(context, objects);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }


}
