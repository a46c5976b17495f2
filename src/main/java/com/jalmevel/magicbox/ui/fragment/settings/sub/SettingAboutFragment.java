/*
 * Shows the About screen. initView binds the two info entries, the update button and the version
 * label, and onCreateView sets the title. Clicks are routed by view id. The info entries push a
 * web-view fragment that loads a bundled asset page. The update button is disabled and handed to
 * the update checker, whose listener re-enables it and then either opens the update dialog
 * activity with the returned bundle or shows a "no new version" toast when the bundle is null.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.dialog.CXUpdateDialogActivity;
import com.jalmevel.magicbox.ui.fragment.BaseWebviewFragment;
import com.jalmevel.magicbox.ui.view.PreferenceView;
import com.jalmevel.magicbox.util.CheckUpdateUtils;
import com.jalmevel.magicbox.util.PackageUtil;
import com.jalmevel.magicbox.util.Utils;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * 关于界面的fragment
 */
public class SettingAboutFragment extends CustomToolbarFragment implements View.OnClickListener {
    private PreferenceView instructionView;
    private PreferenceView agreementView;
    private Button checkUpdateButton;
    private TextView versionText;

    /**
     * 创建实例并传入参数
     */
    public static SettingAboutFragment newInstance(String no, String name) {
        // The two values are stored under "param1" and "param2"; nothing in this class reads them
        // back.
        SettingAboutFragment fragment = new SettingAboutFragment();
        Bundle args = new Bundle();
        args.putString("param1", no);
        args.putString("param2", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        instructionView = view.findViewById(R.id.settingabouts_instruction);
        agreementView = view.findViewById(R.id.settingabouts_agreement);
        checkUpdateButton = view.findViewById(R.id.settingabouts_checkupdate);
        versionText = view.findViewById(R.id.tv_version);
        instructionView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        checkUpdateButton.setOnClickListener(this);

        // Concatenating with an empty string yields a String, so a null version name would display
        // as the literal text null.
        versionText.setText(PackageUtil.getVersionName(_mActivity) + "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 界面被创建后调用
     *
     * @param view 传入的父视图
     */
    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        // 设置标题文本
        setTitle(R.string.about);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settingabouts_instruction:
                openInstruction();
                break;
            case R.id.settingabouts_agreement:
                openAgreement();
                break;
            case R.id.settingabouts_checkupdate:
                // Disabling the button before the check starts keeps repeated taps from launching
                // overlapping checks; only the update listener makes it clickable again.
                checkUpdateButton.setClickable(false);
                checkForUpdate();
                break;
        }
    }

    /**
     * 检查更新
     */
    public void checkForUpdate() {
        // The shared checker is initialised with the host activity on every tap, and init must
        // come before checkAppUpdate; the first argument is passed through unchanged.
        CheckUpdateUtils mUpdateManager= CheckUpdateUtils.getInstance();
        mUpdateManager.init(_mActivity);
        mUpdateManager.checkAppUpdate(3, new CheckUpdateUtils.CheckUpdateUtilsListener() {
            @Override
            public void returnBundle(Bundle bundle) {
                // The button is re-enabled before the result is inspected, so it works again
                // whether or not an update was found.
                checkUpdateButton.setClickable(true);
                if (bundle!=null){
                    Intent cxUpdateDialogActivityIntent = new Intent(_mActivity, CXUpdateDialogActivity.class);
                    cxUpdateDialogActivityIntent.putExtras(bundle);
                    cxUpdateDialogActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _mActivity.startActivity(cxUpdateDialogActivityIntent);
                }else {
                    Utils.showToast(_mActivity, R.string.not_find_newversion);
                }
            }
        });
    }

    /**
     * 使用说明界面
     */
    public void openInstruction() {
        start(BaseWebviewFragment.newInstance("file:///android_asset/product.html", ""));
    }

    /**
     * 隐私协议界面
     */
    public void openAgreement() {
        start(BaseWebviewFragment.newInstance("file:///android_asset/privacy.html", ""));
    }

    /**
     * 获得layout的id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_about;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

}
