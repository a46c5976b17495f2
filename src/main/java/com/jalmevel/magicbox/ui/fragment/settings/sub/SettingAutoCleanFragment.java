/*
 * Detail screen for one app's auto-clean flag. onCreate turns the app name argument into a package
 * key, onCreateView sets the title and wires the single switch, and onResume copies the stored
 * flag into it. A toggle sets the flag on that package's AppSettings and then asks DataManager to
 * persist the app settings, as two separate calls.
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

public class SettingAutoCleanFragment extends CustomToolbarFragment implements View.OnClickListener {
    /**
     * 参数
     */
    private String appName;
    /**
     * 额外参数
     */
    private String extraArg;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 开关开启状态
     */
    private boolean enabled;
    /**
     * 开关
     */
    private SwitchCompat autoCleanSwitch;

    /**
     * 创建实例并传入参数
     *
     * @param appName  应用名称
     * @param extraArg 额外参数
     * @return 创建好的SettingAutoCleanFragment实例对象
     */
    public static SettingAutoCleanFragment newInstance(String appName, String extraArg) {
        // onCreate reads these back under the same "param1" and "param2" keys.
        SettingAutoCleanFragment fragment = new SettingAutoCleanFragment();
        Bundle args = new Bundle();
        args.putString("param1", appName);
        args.putString("param2", extraArg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建Fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Here equals is called on the resource string, so a null app name does not throw; it
        // falls through to the empty package key.
        super.onCreate(savedInstanceState);
        // 获取传递过来的参数
        if (getArguments() != null) {
            // 应用名称
            appName = getArguments().getString("param1");
            // 额外参数
            extraArg = getArguments().getString("param2");
        }
        // 如果是微信
        if (getActivity().getResources().getString(R.string.privacy_app_wx).equals(appName)) {
            // 设置包名为微信包名
            packageName = "com.tencent.mm";
        } else if (getActivity().getResources().getString(R.string.privacy_app_qq).equals(appName)) { // 如果是QQ
            // 设置包名为QQ包名
            packageName = "com.tencent.mobileqq";
        } else {
            // 否则包名为空
            packageName = "";
        }
    }

    /**
     * 刷新界面
     */
    @Override
    public void onResume() {
        super.onResume();
        // A null settings object keeps the cached value, false at first. Because setChecked fires
        // the change listener when the state differs, loading the stored value also writes it back
        // and persists it.
        refreshSwitch();
    }

    /**
     * 刷新开关状态
     */
    private void refreshSwitch() {
        // 获取指定包名的APP配置信息
        AppSettings appSettings = DataManager.getInstance().getAppSettings(packageName);
        // 如果获取到的配置不为null
        if (appSettings != null) {
            // 自动清理开关设置为当前配置文件中的开关
            enabled = appSettings.isAutoClean();
        }
        // 设置自动清理的可选状态
        autoCleanSwitch.setChecked(enabled);
    }

    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        // 设置标题栏的标题
        setTitle(R.string.automatic_cleaning);

        // 初始化开关控件
        autoCleanSwitch = view.findViewById(R.id.switch_button_automatic_cleaning);

        // 设置开关
        autoCleanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 设置该APP的自动清理 (refreshSwitch 读的也是它)
                DataManager.getInstance().getAppSettings(packageName).setAutoClean(isChecked);
                // 保存APP配置
                DataManager.getInstance().updateAppSettings();
            }
        });
    }

    // 返回自动清理的layout文件
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_auto_clean;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

    @Override
    public void onClick(View view) {

    }
}
