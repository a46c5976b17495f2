/*
 * Detail screen for one app's lightning-switch flag. onCreate turns the app name argument into a
 * package key. initView wires the switch so each toggle saves the flag on that package's
 * AppSettings; turning it on without overlay permission opens a non-cancelable dialog that either
 * reverts the flag or requests the permission. onResume loads the stored flag into the switch, and
 * onSupportVisible forces the flag and the switch off unless overlay permission is currently
 * granted.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.AppSettings;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TipsDialog;
import com.jalmevel.magicbox.util.PermissionUtil;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

public class SettingLightningSwitchFragment extends CustomToolbarFragment implements View.OnClickListener {
    /**
     * 包名
     */
    private String packageName;
    /**
     * 参数
     */
    private String appName;
    /**
     * 额外参数
     */
    private String extraArg;
    /**
     * 开关按钮的状态
     */
    private boolean enabled;
    /**
     * 开关
     */
    private SwitchCompat lightningSwitch;

    /**
     * 创建实例并传入参数
     */
    public static SettingLightningSwitchFragment newInstance(String appName, String extraArg) {
        // onCreate reads these back under the same "param1" and "param2" keys.
        SettingLightningSwitchFragment fragment = new SettingLightningSwitchFragment();
        Bundle args = new Bundle();
        args.putString("param1", appName);
        args.putString("param2", extraArg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传递过来的参数
        if (getArguments() != null) {
            // 应用名称
            appName = getArguments().getString("param1");
            // 额外参数
            extraArg = getArguments().getString("param2");
        }

        // equals is called on the resource string, so a null app name gives the empty package key
        // instead of throwing.
        if (getActivity().getResources().getString(R.string.privacy_app_wx).equals(appName)) {
            // 设置微信包名
            packageName = "com.tencent.mm";
        } else if (getActivity().getResources().getString(R.string.privacy_app_qq).equals(appName)) {
            packageName = "com.tencent.mobileqq";
        } else {
            packageName = "";
        }
    }

    /**
     * 创建完界面后,设置标题
     * @param view 传入的父视图
     */
    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        setTitle(R.string.lightning_switch);

    }

    /**
     * 初始化界面并传入父视图
     *
     * @param view 传入的父视图
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        // 从父视图找到开关并设置开关，并设置监听器
        lightningSwitch = view.findViewById(R.id.switch_button_lightning_switch);
        // 当开关状态改变的时候
        lightningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The flag is saved before the permission check, so it is stored as on even when the
            // dialog appears; the close button undoes this through resetLightningSwitch.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 获取指定包名的APP配置
                // 设置闪电切换开关
                DataManager.getInstance().getAppSettings(packageName)
                        .setLightningSwitch(isChecked).saveSettings();

                // 如果开启了开关但没有悬浮窗权限
                if (isChecked && !PermissionUtil.canDrawOverlays(_mActivity)) {
                    // The dialog is built only when the switch was turned on without overlay
                    // permission; turning the switch off never opens it.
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
                                    // dialog opens.
                                    resetLightningSwitch();
                                    break;
                                case R.id.btn_confirm:
                                    tipsDialog.dismiss();
                                    // The flag stays on here; the next onSupportVisible checks it
                                    // against the permission again.
                                    PermissionUtil.applyWindowPermission(_mActivity);
                                    break;
                            }
                        }
                    }, R.id.btn_close, R.id.btn_confirm);

                    tipsDialog.show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 当界面重新显示的时候
     */
    @Override
    public void onResume() {
        super.onResume();
        // If the settings lookup returns null, the last cached value, false at first, is shown. If
        // setChecked changes the state, the change listener saves the value back.
        refreshSwitch();
    }

    /**
     * 更新开关的状态
     */
    private void refreshSwitch() {
        // 获取某个包名的APP配置信息
        AppSettings appSettings = DataManager.getInstance().getAppSettings(packageName);
        // 如果APP配置信息获取到了
        if (appSettings != null) {
            // 使用配置文件中的开关的状态刷新
            enabled = appSettings.isLightningSwitch();
        }
        // 将开关修改
        lightningSwitch.setChecked(enabled);
    }

    /**
     * 根据悬浮窗权限重置闪电切换开关
     */
    private void resetLightningSwitch() {
        // 获取某个包名的APP配置信息 设置配置文件中的开关并判断闪电切换的开关状态
        DataManager.getInstance().getAppSettings(packageName)
                .setLightningSwitch(DataManager.getInstance().getAppSettings(packageName)
                        .isLightningSwitch() && PermissionUtil.canDrawOverlays(_mActivity)).saveSettings();
        // 设置开关
        lightningSwitch.setChecked(DataManager.getInstance().getAppSettings(packageName)
                .isLightningSwitch()
                && PermissionUtil.canDrawOverlays(_mActivity));
    }

    /**
     * 当fragment显示的时候
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Each time the fragment becomes visible: stored false stays false, stored true with
        // permission stays true, and stored true without permission becomes false and is saved,
        // with the switch set to match.
        resetLightningSwitch();
    }

    /**
     * 获得闪电切换layout的id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_lightning_switch;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

}
