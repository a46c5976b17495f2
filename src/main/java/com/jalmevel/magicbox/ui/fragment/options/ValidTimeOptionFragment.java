/*
 * Lets the user set a start and end time for a valid-time window stored in DataManager's config.
 * onCreateView fills the title and body from string resources. initView binds the two time fields
 * and the enable button. A click appends ":00" to each entry and parses it with
 * TimeUtil.parseTimeDefault. It then logs the values, adds the default zone's raw offset, stores
 * both, and opens the applied screen.
 */
package com.jalmevel.magicbox.ui.fragment.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelvanor.clog.LogFacade;
import cn.pelvanor.clog.TimeUtil;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

import java.util.TimeZone;

public class ValidTimeOptionFragment extends BaseOptionFragment  implements View.OnClickListener{
    private static final String logTag = ValidTimeOptionFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String argument1;
    private String argument2;
    /**
     * Free-text fields. Their contents go to the parser with ":00" appended and nothing else
     * checked.
     */
    private EditText startTimeInput, endTimeInput;


    private Button enableButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitleText(R.string.title_valid_time_option);
        setContentText(R.string.content_valid_time_option);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_valid_time_option;
    }

    @Override
    protected void initView(View view) {
        enableButton = view.findViewById(R.id.enable_setting);
        enableButton.setOnClickListener(this);
        startTimeInput = view.findViewById(R.id.start_time);
        endTimeInput = view.findViewById(R.id.end_time);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enable_setting) {
            // Appends seconds to whatever was typed, so "08:30" becomes "08:30:00" and an empty
            // field becomes ":00".
            String startTime = startTimeInput.getText().toString() + ":00";
            String endTime = endTimeInput.getText().toString() + ":00";
            long startTimeParse =TimeUtil.parseTimeDefault(startTime);
            long endTimeParse = TimeUtil.parseTimeDefault(endTime);
            LogFacade.debug(logTag, "startTime:" + startTimeParse + ",endTime:" + endTimeParse);

            // For logging only, each parsed value is added to the start of today to print a full
            // date-time. The stored values do not use these sums.
            LogFacade.info(logTag,TimeUtil.formatDateTime(TimeUtil.startOfToday()+startTimeParse));
            LogFacade.info(logTag,TimeUtil.formatDateTime(TimeUtil.startOfToday()+endTimeParse));

            // Stores the parsed value plus the zone's raw offset. In a UTC+8 zone, for example,
            // 28,800,000 ms is added. Daylight saving is not included in getRawOffset.
            DataManager.getInstance().getConfig().setValidStartTime(startTimeParse+TimeZone.getDefault().getRawOffset());
            DataManager.getInstance().getConfig().setValidEndTime(endTimeParse+TimeZone.getDefault().getRawOffset());

            // Zero image and zero duration give the applied screen no image and a random 2000 to
            // 5000 ms title delay.
            start(OptionAppliedFragment.newInstance(getString(R.string.title_setting_success), getString(R.string.content_valid_time_option_done), 0, 0));
        }
    }
}
