/*
 * Recycler adapter that lists AppBase items, each row showing the app icon and name from the
 * item_installed_app layout. OnCreateViewHolder makes one holder per row, and setData forwards
 * each item to bind.
 */
package com.jalmevel.magicbox.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.bean.AppBase;
import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;

public class InstalledAppAdapter extends RecyclerArrayAdapter<AppBase> {

    public InstalledAppAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new InstalledAppViewHolder(parent);
    }

    class InstalledAppViewHolder extends BaseViewHolder<AppBase> {

        ImageView icon;
        TextView name;
        public InstalledAppViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_installed_app);
            // Views are looked up once here and reused on every bind of a recycled row.
            icon = $(R.id.app_icon);
            name = $(R.id.app_name);
        }

        @Override
        public void setData(AppBase appBase) {
            bind(appBase);
        }

        public void bind(AppBase app) {
            icon.setImageDrawable(app.getAppIcon());
            name.setText(app.getAppName());
        }
    }
}
