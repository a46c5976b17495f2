/*
 * Shows four wheel pickers, for a start hour and minute and an end hour and minute, in the
 * dialog_time_edit layout at BaseDialog's default size. initView binds the wheels and gives each
 * one its hour or minute style once the dialog is created. The getters then turn each wheel's
 * current index into a number. Because the getters read the wheel fields, they work only after the
 * dialog has been shown or created.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub.dialog;

import android.content.Context;
import android.view.View;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.view.timewheel.WheelStyle;
import com.jalmevel.magicbox.ui.view.timewheel.WheelView;

public class TimeEditDialog extends BaseDialog implements View.OnClickListener {

    private WheelView startHour;   // 开始小时
    private WheelView startMinute; // 开始分钟

    private WheelView endHour;   // 结束小时
    private WheelView endMinute; // 结束分钟

    public TimeEditDialog(Context context) {
        super(context);
        initData();
    }

    private void initData() {

    }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_time_edit;
    }

    @Override
    public void initView() {
        startHour = mRootView.findViewById(R.id.wv_start_time_h);
        startMinute = mRootView.findViewById(R.id.wv_start_time_m);

        endHour = mRootView.findViewById(R.id.wv_end_time_h);
        endMinute = mRootView.findViewById(R.id.wv_end_time_m);

        // 1：小时，2：分钟
        startHour.setWheelStyle(WheelStyle.STYLE_HOUR);
        startMinute.setWheelStyle(WheelStyle.STYLE_MINUTE);

        endHour.setWheelStyle(WheelStyle.STYLE_HOUR);
        endMinute.setWheelStyle(WheelStyle.STYLE_MINUTE);
    }

    @Override
    public void onClick(View view) {
        // Only btn_close and btn_confirm end by dismissing the dialog. Clicks from any other view
        // return and leave it open.
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
            case R.id.btn_confirm:
                break;
            default:
                return;
        }

        dismiss();
    }


    public int getStartHour() {
        // Looks up the label at the wheel's current index in the hour list from
        // WheelStyle.getItemList and parses it. The list is rebuilt on every call, and a label
        // that is not a plain integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(WheelStyle.getItemList(mContext, WheelStyle.STYLE_HOUR)
                .get(startHour.getCurrentItem()));
    }

    public int getStartMinute() {
        return Integer.parseInt(WheelStyle.getItemList(mContext, WheelStyle.STYLE_MINUTE)
                .get(startMinute.getCurrentItem()));
    }

    public int getEndHour() {
        return Integer.parseInt(WheelStyle.getItemList(mContext, WheelStyle.STYLE_HOUR)
                .get(endHour.getCurrentItem()));
    }

    public int getEndMinute() {
        return Integer.parseInt(WheelStyle.getItemList(mContext, WheelStyle.STYLE_MINUTE)
                .get(endMinute.getCurrentItem()));
    }
}
