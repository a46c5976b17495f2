/*
 * Adapter for selection lists where each row shows one piece of text. Subclasses supply that text
 * through getDataName, and an inner holder inflates the row layout and writes the text into its
 * name view when data is bound.
 */
package com.yc.cbaselib.ui.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;
import com.yc.cbaselib.R;

/**
 * 选择项的适配器
 */
public abstract class SelectItemAdapter<T> extends RecyclerArrayAdapter<T> {

    public SelectItemAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    // 获取要显示的内容 name
    public abstract String getDataName(T data);

    private class ViewHolder extends BaseViewHolder<T> {

        /**
         * Field initializers run after the super constructor has inflated the row, so this lookup
         * finds the view.
         */
        TextView name = $(R.id.name);

        public ViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_select_dialog_item);
        }

        @Override
        public void setData(T data) {
            super.setData(data);
            name.setText(getDataName(data));
        }

    }
}
