/*
 * A settings screen with one switch that turns the message-wrapper flag on or off for a single
 * app. onCreate maps the app label passed as "param1" to a fixed package name by comparing it with
 * two string resources, and uses an empty package name for any other label. That package name is
 * the key for the read in refreshSwitch on every resume and for the write in the switch listener.
 * initView must run before onResume, because refreshSwitch uses switchButton.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.AppSettings;
import com.jalmevel.magicbox.config.DataManager;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * 消息包装
 */
public class SettingMessageWrapperFragment extends CustomToolbarFragment implements View.OnClickListener {
    private String appName;
    private String extraParam;
    private boolean enabled;
    private SwitchCompat switchButton;
    private String packageName;

    /**
     * Only param1 decides the package: it must equal one of the two localized labels compared in
     * onCreate.
     */
    public static SettingMessageWrapperFragment newInstance(String param1, String param2) {
        SettingMessageWrapperFragment fragment = new SettingMessageWrapperFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        setTitle(R.string.information_replace);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appName = getArguments().getString("param1");
            extraParam = getArguments().getString("param2");
        }
        // The labels come from resources, so a match needs the caller to pass the same localized
        // string.
        String wxAppName = getActivity().getResources().getString(R.string.privacy_app_wx);
        String qqAppName = getActivity().getResources().getString(R.string.privacy_app_qq);
        // equals is called on the resource string, so a null appName (no arguments) falls through
        // to the else branch and gives the empty package name.
        if (wxAppName.equals(appName)) {
            packageName = "com.tencent.mm";
        } else if (qqAppName.equals(appName)) {
            packageName = "com.tencent.mobileqq";
        } else {
            packageName = "";
        }

    }

    @Override
    protected void initView(View view) {
        super.initView(view);


        switchButton = view.findViewById(R.id.switch_button_information_replace);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the flag for this package's settings and saves the app settings.
                DataManager.getInstance().getAppSettings(packageName).setMessageWrapper(isChecked).saveSettings();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSwitch();
    }

    /**
     * The stored flag is read again on each resume, so a value changed elsewhere shows up when the
     * screen returns.
     */
    private void refreshSwitch() {
        AppSettings appSetting = DataManager.getInstance().getAppSettings(packageName);
        // If getAppSettings returns null, enabled keeps its last value (false on first display),
        // and the switch is set to that.
        if (appSetting != null) {
            this.enabled = appSetting.isMessageWrapper();
        }
        // setChecked fires the change listener only when the state differs. The listener then
        // writes the same value back and saves it.
        switchButton.setChecked(enabled);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_message_wrapper;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }
}
