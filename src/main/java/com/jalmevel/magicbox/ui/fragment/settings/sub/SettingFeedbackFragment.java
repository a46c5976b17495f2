/*
 * Feedback form. initView binds two text fields and a submit button, and a tap on the button
 * passes both field values to submitFeedback. That method rejects an empty field with a toast;
 * otherwise it hands both values to the API client. On success the callback shows a toast, clears
 * the fields and pops the screen two seconds later. A false success flag goes to the same
 * onFailure toast as an outright failure.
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
import com.jalmevel.magicbox.config.ApiClient;
import com.jalmevel.magicbox.util.Utils;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * 反馈界面
 */
public class SettingFeedbackFragment extends CustomToolbarFragment implements View.OnClickListener {
    private static final String TAG = "SettingFeedbackFragment";
    /**
     * 建议框
     */
    private EditText adviseInput;
    /**
     * 联系人
     */
    private EditText contactInput;
    /**
     * 提交按钮
     */
    private Button commitButton;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the delayed pop runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * 创建实例并传入参数
     *
     * @param no   第一个参数
     * @param name 第二个参数
     * @return 创建好的SettingFeedbackFragment实例对象
     */
    public static SettingFeedbackFragment newInstance(String no, String name) {
        // The values go under "param1" and "param2"; this class never reads them back.
        SettingFeedbackFragment fragment = new SettingFeedbackFragment();
        Bundle args = new Bundle();
        args.putString("param1", no);
        args.putString("param2", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置标题栏的标题
     *
     * @param view 传入的父视图
     */
    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        // 设置标题文本为反馈
        setTitle(R.string.feedback);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 从父视图的控件中获取到反馈的文本框
        adviseInput = view.findViewById(R.id.feedback_advise);
        // 从父视图的控件中获取到联系方式文本框
        contactInput = view.findViewById(R.id.feedback_qqorphone);
        // 从父视图的控件中获取到提交按钮
        commitButton = view.findViewById(R.id.feedback_commit);

        // 设置提交按钮的监听器
        commitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_commit:
                // 提交反馈内容，内容包括“建议框中的信息”和“联系方式”
                submitFeedback(adviseInput.getText().toString(), contactInput.getText().toString());
                break;
        }
    }

    /**
     * 提交反馈的内容
     *
     * @param feedback    反馈
     * @param contactWays 联系方式
     */
    public void submitFeedback(String feedback, String contactWays) {
        // 如果反馈为null或者反馈为空
        if (TextUtils.isEmpty(feedback)) {
            // 提示反馈不能为空
            Utils.showToast(_mActivity, "请填写反馈内容!");
            // 直接返回
            return;
        }
        // 如果联系方式为null或者联系方式为空
        if (TextUtils.isEmpty(contactWays)) {
            // 提示联系方式不能为空
            Utils.showToast(_mActivity, "请填写联系方式!");
            // The contact field is checked only after the feedback field passes, so at most one
            // toast appears per tap.
            return;
        }
        // 提交反馈信息
        ApiClient.getInstance().submitFeedback(_mActivity, feedback, contactWays, new ApiClient.FeedbackCallback() {
            /**
             * 提交反馈的回调函数
             */
            @Override
            public void onSuccess(boolean success) {
                // 如果提交成功
                if (success) {
                    // 提示提交成功，并清空文本框
                    Toast.makeText(_mActivity, R.string.prompt_feedback_success, Toast.LENGTH_SHORT).show();
                    // Clearing both fields means another tap during the two-second wait fails the
                    // empty check instead of submitting again.
                    adviseInput.setText("");
                    contactInput.setText("");
                    // 通过handler post一个延时任务，2秒后自动pop，返回上一层
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 2 * 1000 = 2000 ms after a successful submission and returns to
                            // the previous screen.
                            pop();
                        }
                    }, 2 * 1000);
                } else {
                    // 调用失败的显示
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                // Shared by a reported failure and by a success call whose flag is false.
                Toast.makeText(_mActivity, R.string.prompt_feedback_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获得layout的id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_feedback;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

}
