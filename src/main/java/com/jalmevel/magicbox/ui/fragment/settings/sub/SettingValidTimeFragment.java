/*
 * A screen that manages up to three daily time windows and the config flag that switches them on.
 * initView builds the list from DataManager.getTimeWindows and creates the shared TimeEditDialog,
 * whose confirm and close buttons call back into onClick. It then sets the switch from config and
 * only after that attaches the listener. To add a window, btn_add calls showAddDialog (limit of
 * three, feature must be on); the dialog's confirm then runs isTimeRangeValid, and saveValidTime
 * appends the window, saves and rebuilds the list. Deletions arrive as a DeleteValidTimeEvent over
 * EventBus, subscribed from onCreate until onDestroy.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.config.ValidTime;
import com.jalmevel.magicbox.event.DeleteValidTimeEvent;
import com.jalmevel.magicbox.ui.adapter.ValidTimeAdapter;
import com.jalmevel.magicbox.ui.bean.ValidTimeBean;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TimeEditDialog;
import com.jalmevel.magicbox.util.Utils;
import com.cxjs.recycler.FastRecyclerView;
import com.cxjs.recycler.decoration.DividerDecoration;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 有效时间段
 */
public class SettingValidTimeFragment extends CustomToolbarFragment implements View.OnClickListener {
    /**
     * Created in initView and dismissed in onDestroyView, so the dialog does not outlive the view
     * it was built for.
     */
    TimeEditDialog timeDialog;
    private SwitchCompat enableSwitch;
    private Button addButton;
    private FastRecyclerView recyclerView;
    private ValidTimeAdapter adapter;

    public static SettingValidTimeFragment newInstance(String param1, String param2) {
        SettingValidTimeFragment fragment = new SettingValidTimeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        setTitle(R.string.privacy_valid_time_option);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts for the whole fragment lifetime, not only while the view exists,
        // and must be balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        if (timeDialog != null) {
            timeDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        enableSwitch =  view.findViewById(R.id.switch_button_pricacy_space_time);
        addButton =  view.findViewById(R.id.btn_add);
        recyclerView =  view.findViewById(R.id.rcy_privacy_time);
        adapter = new ValidTimeAdapter(_mActivity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        DividerDecoration decoration = new DividerDecoration(_mActivity.getResources().getColor(R.color.color_gray1),4);
        //是否绘制最后一个item的分割线
        decoration.setDrawLastItem(false);
        recyclerView.addItemDecoration(decoration);
        // The list is filled before the dialog exists; refreshList depends only on adapter and
        // DataManager.
        refreshList();
        timeDialog = new TimeEditDialog(getContext());
        timeDialog.setLayoutParams(0.8, 0.5);
        timeDialog.setClickListener(this, R.id.btn_confirm, R.id.btn_close);
        addButton.setOnClickListener(this);

        // The state is set before the listener is attached, so this initial setChecked neither
        // writes config nor opens the add dialog.
        refreshSwitch();

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("loguser", "onCheckedChanged: " + isChecked);
                // The flag is saved before showAddDialog runs because that method checks
                // isValidTimeEnabled; in the other order it would show the not-enabled toast
                // instead.
                DataManager.getInstance().getConfig().setValidTimeEnabled(isChecked);
                DataManager.getInstance().updateConfig();
                if(isChecked) {
                    addButton.setEnabled(true);
                    // Turning the feature on with no windows opens the add dialog right away.
                    if(DataManager.getInstance().getTimeWindows().size() == 0){
                        showAddDialog();
                    }
                }else {
                    addButton.setEnabled(false);
                }
            }
        });

    }

    /**
     * The add button is enabled exactly when the stored flag is on.
     */
    private void refreshSwitch() {
        boolean checked = DataManager.getInstance().getConfig().isValidTimeEnabled();
        enableSwitch.setChecked(checked);
        addButton.setEnabled(checked);
    }


    private void refreshList() {
        List items = new ArrayList();
        ArrayList<ValidTime> validTimes = DataManager.getInstance().getTimeWindows();
        for (int i = 0; validTimes != null && i < validTimes.size(); i++) {
            ValidTime validTime = validTimes.get(i);
            ValidTimeBean item = new ValidTimeBean(validTime.getStartH(), validTime.getStartM(), validTime.getEndH(), validTime.getEndM());
            items.add(item);
        }
        // The adapter is rebuilt from scratch, so adapter position i always matches index i in
        // getTimeWindows. deleteValidTime relies on this for event.position.
        adapter.removeAll();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_valid_time;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                showAddDialog();
                break;
            case R.id.btn_close:
                timeDialog.dismiss();
                // Cancelling while no window exists unchecks the switch; the listener then saves
                // false and disables the add button, so the feature is not left on with an empty
                // list.
                if(DataManager.getInstance().getTimeWindows().size() == 0) {
                    enableSwitch.setChecked(false);
                }
                break;
            case R.id.btn_confirm:
                // Returning here keeps the dialog open so the user can correct the times.
                if(!isTimeRangeValid()) {
                    return;
                }
                saveValidTime();
                timeDialog.dismiss();
                break;
        }
    }

    /**
     * The three-item limit is checked before the enabled flag: with three windows the limit toast
     * shows even when the feature is off.
     */
    private void showAddDialog() {
        int size = DataManager.getInstance().getTimeWindows().size();
        if(size >= 3) {
            Utils.showToast(_mActivity, "只可添加三项！");
            return;
        }
        if(!DataManager.getInstance().getConfig().isValidTimeEnabled()){
            Utils.showToast(_mActivity, "未开启！");
            return;
        }
        timeDialog.show();
    }

    /**
     * Compares hours first and minutes only on a tie: 09:10 to 09:05 fails, 08:30 to 08:30 passes,
     * and a range across midnight such as 22:00 to 06:00 is rejected.
     */
    private boolean isTimeRangeValid() {
        if(timeDialog.getStartHour() > timeDialog.getEndHour()) {
            Utils.showToast(_mActivity, "开始时间不能大于结束时间");
            return false;
        }else if(timeDialog.getStartHour() == timeDialog.getEndHour()){
            if(timeDialog.getStartMinute() > timeDialog.getEndMinute()) {
                Utils.showToast(_mActivity, "开始时间不能大于结束时间");
                return false;
            }
        }
        return true;
    }

    private void saveValidTime() {
        // The new window is appended to the list that getTimeWindows returns, and then
        // updateTimeWindows is called to save it.
        final ArrayList<ValidTime> timeWindows = DataManager.getInstance().getTimeWindows();
        ValidTime validTime = new ValidTime(timeDialog.getStartHour(),
                timeDialog.getStartMinute(),
                timeDialog.getEndHour(),
                timeDialog.getEndMinute());
        // The timestamp is the window's 1-based position when it is added: with two windows
        // already stored, the new one gets 3.
        validTime.setTimestamp(timeWindows.size() + 1);
        timeWindows.add(validTime);
        DataManager.getInstance().updateTimeWindows();
        refreshList();

    }

    /**
     * Delivered on the main thread because it refreshes the adapter. event.position is an index into
     * getTimeWindows, and an index out of range throws IndexOutOfBoundsException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteValidTime(DeleteValidTimeEvent event) {
        Log.i("loguser", "deleteValidTime: " + event.position);

        ArrayList<ValidTime> validTimes = DataManager.getInstance().getTimeWindows();
        // The position is turned into the stored ValidTime object, which removeTimeWindow receives
        // instead of an index.
        DataManager.getInstance().removeTimeWindow(validTimes.get(event.position));
        refreshList();
    }
}
