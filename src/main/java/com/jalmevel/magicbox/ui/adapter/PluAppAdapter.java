/*
 * Recycler adapter for the plugin app list, with an edit mode. A row click posts PluAppRemoveEvent
 * in edit mode and PluAppClickEvent otherwise, both on the default EventBus. Each row shows the
 * icon, the name and an installing sweep. When DataManager has settings for the package, it also
 * shows an expiry label built with Settings2.formatRemainingTime. editMode is read by both the
 * click handler and every bind, so changing it calls notifyDataSetChanged to redraw the remove
 * buttons.
 */
package com.jalmevel.magicbox.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.AppSettings;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.config.Settings2;
import com.jalmevel.magicbox.event.PluAppRemoveEvent;
import com.jalmevel.magicbox.event.PluAppClickEvent;
import com.jalmevel.magicbox.ui.bean.PluApp;
import com.jalmevel.magicbox.ui.view.MaskProgressView;
import com.jalmevel.magicbox.util.PackageUtil;
import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;

import java.util.List;

public class PluAppAdapter extends RecyclerArrayAdapter<PluApp> {

    /**
     * Starts off; enterEditMode and exitEditMode are its only writers.
     */
    private boolean editMode = false;

    public PluAppAdapter(Context context) {
        super(context);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, BaseViewHolder holder) {
                // In edit mode a click is sent as PluAppRemoveEvent, otherwise as PluAppClickEvent.
                // A position with no item sends nothing.
                if (editMode) {
                    PluApp pluApp = getItem(position);
                    if (pluApp == null) {
                        return;
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PluAppRemoveEvent(pluApp));
                } else {
                    PluApp pluApp = getItem(position);
                    if (pluApp == null) {
                        return;
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PluAppClickEvent(pluApp));
                }
            }
        });
    }

    public void enterEditMode() {
        // Edit mode opens only with two or more items; with zero or one the call does nothing.
        if (getCount() > 1) {
            editMode = true;
            notifyDataSetChanged();
        }
    }

    public void exitEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void finishInstalling(String pkg) {
        // Clears the installing flag on every item whose package matches pkg and redraws once per
        // match; no match leaves the list unchanged.
        for (PluApp app :
                getAllData()) {
            if (app.getPackageName().equals(pkg)) {
                app.setInstalling(false);
                notifyDataSetChanged();
            }
        }
    }

    public String joinPackageNames() {
        StringBuilder builder = new StringBuilder();
        List<PluApp> all = getAllData();
        // The result starts with HIDE_APP_BLACK_LIST. For items with packages a and b, the result
        // is that value followed by ", a, b, ".
        builder.append(PackageUtil.HIDE_APP_BLACK_LIST).append(", ");
        for (PluApp app :
                all) {
            // Every name, including the last, is followed by ", ".
            builder.append(app.getPackageName()).append(", ");
        }
        return builder.toString();
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new PluAppViewHolder(parent);
    }

    class PluAppViewHolder extends BaseViewHolder<PluApp> {

        ImageView icon;
        TextView name;
        TextView expTime;
        MaskProgressView progress;
        View removeButton;

        public PluAppViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_plu_app);
            icon = $(R.id.app_icon);
            name = $(R.id.app_name);
            expTime = $(R.id.app_exp_time);
            progress = $(R.id.maskProgress);
            removeButton = $(R.id.remove);
        }

        @Override
        public void setData(PluApp pluApp) {
            bind(pluApp);
        }

        public void bind(PluApp app) {
            icon.setImageDrawable(app.getAppIcon());
            name.setText(app.getAppName());

            // The sweep runs only while the item is installing; otherwise it is stopped and the
            // view is removed from layout.
            if (app.isInstalling()) {
                progress.setVisibility(View.VISIBLE);
                progress.startSweep();
            } else {
                progress.stopSweep();
                progress.setVisibility(View.GONE);
            }

            if (editMode) {
                removeButton.setVisibility(View.VISIBLE);
                // This one package never shows a remove button, even in edit mode.
                if (app.getPackageName().equals("yyy.yyy.yyyyyy")) {
                    removeButton.setVisibility(View.GONE);
                }
            } else {
                removeButton.setVisibility(View.GONE);
            }

            AppSettings appSettings = DataManager.getInstance().getAppSettings(app.getPackageName());
            // With no settings for the package, this bind leaves the expiry label unchanged.
            if (appSettings == null) {
                return;
            }
            long expiredTime = appSettings.getExpiredTime();
            // An expiry time of zero or less hides the label.
            if (expiredTime > 0) {
                expTime.setVisibility(View.VISIBLE);
                // Expired items show the expired text. Otherwise the remaining time gets a trial
                // prefix when the settings are enabled and a remaining prefix when they are not.
                if (appSettings.isExpired()) {
                    expTime.setText("已过期");
                } else {
                    String remaining = Settings2.formatRemainingTime(expiredTime);
                    if (appSettings.isEnabled()) {
                        expTime.setText("试用:" + remaining);
                    } else {
                        expTime.setText("剩余:" + remaining);
                    }
                }
            } else {
                expTime.setVisibility(View.GONE);
            }
        }
    }
}
