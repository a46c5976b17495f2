/*
 * Per-app privacy screen. The app name argument picks a package key, and three switches mirror
 * that package's AppSettings flags for auto clean, lightning switch and message wrapping. Each
 * switch writes its new state straight into the settings and saves; tapping a row instead opens
 * the matching detail fragment with the same two arguments. Switch states are reloaded on resume
 * and again when the screen becomes visible, and at that point the lightning switch is also forced
 * off unless overlay permission is granted. Turning lightning on without that permission opens a
 * non-cancelable dialog whose buttons either revert the switch or request the permission.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.AppSettings;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TipsDialog;
import com.jalmevel.magicbox.util.PermissionUtil;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * APP隐私保护界面
 */
public class SettingAppPrivacyFragment extends CustomToolbarFragment implements View.OnClickListener {
    /**
     * 应用名称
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
     * 自动清理开关
     */
    private boolean autoCleanEnabled;
    /**
     * 闪电切换开关
     */
    private boolean lightningEnabled;
    /**
     * 信息替换开关
     */
    private boolean informationEnabled;
    /**
     * 自动清理布局
     */
    private LinearLayout autoClearLayout;
    /**
     * 闪电切换布局
     */
    private LinearLayout lightningLayout;
    /**
     * 信息替换布局
     */
    private LinearLayout informationLayout;
    /**
     * 自动清理开关
     */
    private SwitchCompat autoCleanSwitch;
    /**
     * 闪电切换开关
     */
    private SwitchCompat lightningSwitch;
    /**
     * 信息替换开关
     */
    private SwitchCompat informationSwitch;

    /**
     * 创建实例并传入参数
     */
    public static SettingAppPrivacyFragment newInstance(String appName, String extraArg) {
        // onCreate reads the app name and extra argument back under "param1" and "param2", so
        // these keys must stay in step with it.
        SettingAppPrivacyFragment fragment = new SettingAppPrivacyFragment();
        Bundle args = new Bundle();
        args.putString("param1", appName);
        args.putString("param2", extraArg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 界面被创建后调用
     *
     * @param view 传入的父视图
     */
    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        // 设置标题文本为应用名称
        setTitle(appName);
    }

    /**
     * 创建Fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After the base setup, the app name from param1 is compared with two string resources to
        // choose a package key; any other name gives an empty key, which is still passed to
        // getAppSettings. equals is called on appName, so a non-null name is required here.
        super.onCreate(savedInstanceState);
        // 获取传递过来的参数
        if (getArguments() != null) {
            // 应用名称
            appName = getArguments().getString("param1");
            // 额外参数
            extraArg = getArguments().getString("param2");
        }
        // 如果是微信
        if (appName.equals(getActivity().getResources().getString(R.string.privacy_app_wx))) {
            // 设置包名为微信包名
            packageName = "com.tencent.mm";
        } else if (appName.equals(getActivity().getResources().getString(R.string.privacy_app_qq))) {  // 如果是QQ
            // 设置包名为QQ包名
            packageName = "com.tencent.mobileqq";
        } else {
            // 否则包名为空
            packageName = "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("", "onResume: ");
        // setChecked calls a CompoundButton's change listener only when the state actually
        // changes, so a refresh that flips a switch also writes that value back and saves it
        // through the listeners set in initView.
        refreshSwitches();
    }

    /**
     * 此方法刷新开关状态
     */
    private void refreshSwitches() {
        // Each refresh fetches the settings again; a null result leaves that refresh's cached
        // boolean unchanged, so the switch keeps its previous value, which is false at first.
        refreshAutoClean();
        refreshLightning();
        refreshInformation();
    }

    /**
     * 刷新自动清理开关状态
     */
    private void refreshAutoClean() {
        // 获取指定包名的APP配置信息
        AppSettings appSettings = DataManager.getInstance().getAppSettings(packageName);
        // 如果获取到的配置不为null
        if (appSettings != null) {
            // 自动清理开关设置为当前配置文件中的开关
            autoCleanEnabled = appSettings.isAutoClean();
        }
        // 设置自动清理开关状态
        autoCleanSwitch.setChecked(autoCleanEnabled);
    }

    /**
     * 刷新闪电切换开关
     */
    private void refreshLightning() {
        // 获取指定包名的APP配置信息
        AppSettings appSettings = DataManager.getInstance().getAppSettings(packageName);
        // 如果获取到的配置不为null
        if (appSettings != null) {
            // 闪电切换开关设置为当前配置文件中的开关
            lightningEnabled = appSettings.isLightningSwitch();
        }
        // 设置闪电切换开关状态
        lightningSwitch.setChecked(lightningEnabled);
    }

    /**
     * 刷新信息替换开关
     */
    private void refreshInformation() {
        // 获取指定包名的APP配置信息
        AppSettings appSettings = DataManager.getInstance().getAppSettings(packageName);
        // 如果获取到的配置不为null
        if (appSettings != null) {
            // 信息替换开关设置为当前配置文件中的开关
            informationEnabled = appSettings.isMessageWrapper();
        }
        // 设置信息替换开关状态
        informationSwitch.setChecked(informationEnabled);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView(View view) {
        // The switch fields found here are used by every refresh and by resetLightningSwitch,
        // which call setChecked on them. Rows and switches behave differently: a row tap navigates
        // to a detail page, while a switch toggle saves immediately.
        super.initView(view);
        // 从父视图找到自动清理的布局
        autoClearLayout = view.findViewById(R.id.ll_auto_clear);
        // 从父视图找到闪电切换的布局
        lightningLayout = view.findViewById(R.id.ll_lightning_switch);
        // 从父视图找到信息替换的布局
        informationLayout = view.findViewById(R.id.ll_information_replace);

        // 从父视图找到自动清理开关的按钮
        autoCleanSwitch = view.findViewById(R.id.switch_button_automatic_cleaning);
        // 从父视图找到闪电切换开关的按钮
        lightningSwitch = view.findViewById(R.id.switch_button_lightning_switch);
        // 从父视图找到信息替换开关的按钮
        informationSwitch = view.findViewById(R.id.switch_button_information_replace);

        // 为自动清理布局设置点击事件
        autoClearLayout.setOnClickListener(this);
        // 为闪电切换布局设置点击事件
        lightningLayout.setOnClickListener(this);
        // 为信息替换布局设置点击事件
        informationLayout.setOnClickListener(this);

        // 为自动清理开关设置监听事件
        autoCleanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * 当开关状态改变时触发
             */
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 获取指定包名的APP配置信息，然后设置自动清理为开关的状态，并保存这些修改
                DataManager.getInstance().getAppSettings(packageName).setAutoClean(isChecked).saveSettings();
            }
        });
        // 为闪电切换开关设置监听事件
        lightningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * 当开关状态改变的时候
             */
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 获取指定包名的APP配置信息，然后设置闪电开关为开关的状态，并保存这些修改
                DataManager.getInstance().getAppSettings(packageName).setLightningSwitch(isChecked).saveSettings();
                // 如果开启了开关但没有悬浮窗权限
                if (isChecked && !PermissionUtil.canDrawOverlays(_mActivity)) {
                    // The dialog is built only when the switch was turned on and overlay drawing
                    // is not allowed. The flag has already been saved as on by the line above, so
                    // the close button has to run resetLightningSwitch to store it as off again.
                    TipsDialog tipsDialog = new TipsDialog(_mActivity);
                    // 设置不可取消
                    tipsDialog.setCancelable(false);
                    // 设置标题为空
                    tipsDialog.setTitleText("");
                    // 设置提示内容
                    tipsDialog.setContentText("请给小隐大师开启悬浮窗权限，否则将无法使用闪电切换功能");
                    // 从弹出的对话框中获取控件并设置监听器
                    tipsDialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_close:
                                    tipsDialog.dismiss();
                                    // With permission still missing, the reset computes stored
                                    // true && false = false, saves it and unchecks the switch. The
                                    // listener call this causes has isChecked false, so no second
                                    // dialog appears.
                                    resetLightningSwitch();
                                    break;
                                case R.id.btn_confirm:
                                    tipsDialog.dismiss();
                                    // The flag stays on here; the next onSupportVisible recomputes
                                    // it against the permission state at that time.
                                    PermissionUtil.applyWindowPermission(_mActivity);
                                    break;
                            }
                        }
                    }, R.id.btn_close, R.id.btn_confirm);

                    tipsDialog.show();
                }

            }
        });
        // 为信息替换开关设置监听事件
        informationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * 当开关状态改变的时候
             */
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 获取指定包名的APP配置信息，然后设置信息替换为开关的状态，并保存这些修改
                DataManager.getInstance().getAppSettings(packageName).setMessageWrapper(isChecked).saveSettings();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Every row passes the same appName and extraArg, so each detail screen derives the
            // same package key from it.
            case R.id.ll_auto_clear:
                start(SettingAutoCleanFragment.newInstance(appName, extraArg));
                break;
            case R.id.ll_lightning_switch:
                start(SettingLightningSwitchFragment.newInstance(appName, extraArg));
                break;
            case R.id.ll_information_replace:
                start(SettingMessageWrapperFragment.newInstance(appName, extraArg));
                break;
        }
    }

    /**
     * 重置闪电切换开关
     */
    private void resetLightningSwitch() {
        // Saves the stored flag ANDed with the current overlay permission. Stored true without
        // permission saves false; stored true with permission keeps true; stored false stays
        // false.
        DataManager.getInstance()
                // 获取带有包名的数据
                .getAppSettings(packageName)
                // 设置闪电切换为配置文件中的状态
                .setLightningSwitch(DataManager.getInstance().getAppSettings(packageName).isLightningSwitch()
                        // 并且判断是否可以绘制悬浮窗
                        && PermissionUtil.canDrawOverlays(_mActivity))
                // 保存设置
                .saveSettings();
        // The switch is set from the same expression, read back after the save, so the switch and
        // the stored flag agree.
        lightningSwitch.setChecked(DataManager.getInstance()
                .getAppSettings(packageName)
                .isLightningSwitch()
                && PermissionUtil.canDrawOverlays(_mActivity));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // 从子页面返回时重新读取开关状态
        refreshSwitches();
        // The reset runs after the refresh, so the lightning switch ends on the permission-checked
        // value rather than the raw stored one.
        resetLightningSwitch();
    }

    /**
     * 返回当前Fragment的布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_app_privacy;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

}
