/*
 * Replacement of the recycler library com.cxjs.recycler (not served by any registry here),
 * written from this project's calls; not the library's own source. The list view that layouts
 * name: a support RecyclerView that hands out itself as its inner list.
 */
package com.cxjs.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FastRecyclerView extends RecyclerView {

    public FastRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView getRecyclerView() {
        return this;
    }
}
