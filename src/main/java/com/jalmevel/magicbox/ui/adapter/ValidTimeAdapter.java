/*
 * Recycler adapter for the list of valid time windows. Each row formats the start and end hour and
 * minute through the valid_time_format string resource. Its delete button posts
 * DeleteValidTimeEvent with the row's position, so whoever listens for that event handles the
 * removal.
 */
package com.jalmevel.magicbox.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.DeleteValidTimeEvent;
import com.jalmevel.magicbox.ui.bean.ValidTimeBean;
import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;

public class ValidTimeAdapter extends RecyclerArrayAdapter<ValidTimeBean> {

    public ValidTimeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ValidTimeViewHolder(parent);
    }

    @Override
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because OnCreateViewHolder only creates ValidTimeViewHolder; binding goes
        // to bind with the position instead of through setData.
        ValidTimeViewHolder validTimeViewHolder = (ValidTimeViewHolder) holder;
        validTimeViewHolder.bind(getItem(position), position);
    }

    class ValidTimeViewHolder extends BaseViewHolder<ValidTimeBean> {

        TextView timeText;
        TextView deleteButton;

        public ValidTimeViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_valid_time);
            timeText = $(R.id.tv_time);
            deleteButton = $(R.id.bt_delete);
        }

        public void bind(ValidTimeBean bean, int position) {
            timeText.setText(String.format(
                    getContext().getResources().getString(R.string.valid_time_format),
                            bean.getStartH(),  bean.getStartM(),
                            bean.getEndH(), bean.getEndM()));
            // A fresh listener is set on each bind and keeps the position from that bind, so rows
            // must be rebound after the list changes for the posted index to match.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteValidTimeEvent.post(position);
                }
            });
        }
    }
}
