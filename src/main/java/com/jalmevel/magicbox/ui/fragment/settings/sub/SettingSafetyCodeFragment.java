/*
 * A form for changing the stored safety code. On a confirm click the old, new and confirm inputs
 * are passed to changeSafetyCode, which runs its checks in a fixed order; the first check that
 * fails shows a toast and stops. On success the new code is written into the config and saved with
 * updateConfig, the fields are cleared, the button is disabled and the handler pops the screen
 * after 2000 ms. onDestroy removes any pending callbacks, so that pop can't run after the fragment
 * is destroyed.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.util.Utils;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * 安全码
 */
public class SettingSafetyCodeFragment extends CustomToolbarFragment implements View.OnClickListener {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private Button confirmButton;
    /**
     * Bound to the looper of the thread that constructs the fragment; its only job is the delayed
     * pop.
     */
    private Handler handler = new Handler();

    public static SettingSafetyCodeFragment newInstance(String param1, String param2) {
        SettingSafetyCodeFragment fragment = new SettingSafetyCodeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        setTitle(R.string.privacy_safe_code_option);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        oldPwdInput = view.findViewById(R.id.et_old_pwd);
        newPwdInput =  view.findViewById(R.id.et_new_pwd);
        confirmPwdInput =  view.findViewById(R.id.et_new_pwd_confirm);
        confirmButton =  view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Passing null clears every pending callback and message, so a pop still queued within the
        // two seconds is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                changeSafetyCode(oldPwdInput.getText().toString(),
                        newPwdInput.getText().toString(),
                        confirmPwdInput.getText().toString());
                break;
        }
    }

    /**
     * Checks length only: "12ab" passes, because digits are not required.
     */
    private boolean isValidCode(String code) {
        return code.length() == 4;
    }

    private void changeSafetyCode(String oldPwd, String newPwd, String confirmPwd) {
        // The stored code is read first; TextUtils.equals below treats two nulls as equal and null
        // against text as unequal.
        String currentCode = DataManager.getInstance().getConfig().getSafeCode();
        if(TextUtils.isEmpty(oldPwd)) {
            Utils.showToast(_mActivity, "请输入原口令!");
            return;
        }
        if(TextUtils.isEmpty(newPwd)) {
            Utils.showToast(_mActivity, "请输入新口令!");
            return;
        }
        if(TextUtils.isEmpty(confirmPwd)) {
            Utils.showToast(_mActivity, "请再次输入新口令!");
            return;
        }

        // The old code is verified before the new entries are compared, so a wrong old code is
        // reported even when new and confirm also differ.
        if(!TextUtils.equals(currentCode, oldPwd)){
            Utils.showToast(_mActivity, "旧口令错误!");
            return;
        }
        if(!TextUtils.equals(newPwd, confirmPwd)){
            Utils.showToast(_mActivity, "两次输入新口令不一致!");
            return;
        }
        // By this point newPwd equals confirmPwd, so this really compares the new code with the
        // old one: old "1234" and new "1234" is rejected.
        if(TextUtils.equals(oldPwd, confirmPwd)){
            Utils.showToast(_mActivity, "新旧口令不能相同!");
            return;
        }
        // Length is checked last, so "12" with a correct old code and a matching confirm only
        // fails here.
        if(!isValidCode(newPwd)) {
            Utils.showToast(_mActivity, "请输入4位口令!");
            return;
        }

        DataManager.getInstance().getConfig().setSafeCode(newPwd);
        DataManager.getInstance().updateConfig();

        Toast.makeText(_mActivity, R.string.prompt_set_safety_code_success, Toast.LENGTH_SHORT).show();

        oldPwdInput.setText("");
        newPwdInput.setText("");
        confirmPwdInput.setText("");
        // Disabling the button blocks a second submission while the delayed pop is pending.
        confirmButton.setEnabled(false);

        //2秒后退出当前界面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pop();
            }
        }, 2000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_safety_code;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }
}
