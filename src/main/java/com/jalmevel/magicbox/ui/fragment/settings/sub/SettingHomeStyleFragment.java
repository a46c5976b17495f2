/*
 * Lets the user choose between two home styles, numbered 1 (left) and 2 (right). onCreateView
 * binds both option rows and their in-use labels, creates a loading view with this fragment as its
 * dismiss listener, and shows the label for the style stored in the config. A click records the
 * chosen number, shows the loading view for 500 ms only if it differs from the stored style, and
 * then saves it to the config. The label is updated in onDismiss, so choosing the style already in
 * use changes nothing on screen.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.view.LoadingView;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

public class SettingHomeStyleFragment extends CustomToolbarFragment implements View.OnClickListener, LoadingView.OnDismissListener {

    /**
     * 左右样式的按钮
     */
    private RelativeLayout leftStyleLayout, rightStyleLayout;
    /**
     * 是否被选择了
     */
    private TextView leftStyleText, rightStyleText;
    /**
     * 加载
     */
    private LoadingView loadingView;
    /**
     * 做延时的句柄
     */
    private Handler handler;
    /**
     * 选择的类型
     */
    private int selectedStyle = -1;

    /**
     * 创建实例并传入参数
     */
    public static SettingHomeStyleFragment newInstance(String no, String name) {
        // The values go under "param1" and "param2"; this class never reads them back.
        SettingHomeStyleFragment fragment = new SettingHomeStyleFragment();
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
     * 初始化好界面后调用
     *
     * @param view 传入的父视图
     */
    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        // 首页样式
        setTitle(R.string.privacy_home_option);
        // -----------设置布局------------
        // 左边
        leftStyleLayout = view.findViewById(R.id.rll_left_seyle);
        // 右边
        rightStyleLayout = view.findViewById(R.id.rl_right_seyle);
        // Only one of these two labels is visible at a time; it marks the style in use.
        leftStyleText = view.findViewById(R.id.tv_using_left);
        rightStyleText = view.findViewById(R.id.tv_using_right);
        leftStyleLayout.setOnClickListener(this);
        rightStyleLayout.setOnClickListener(this);

        // -----------初始化加载框-----------
        loadingView = new LoadingView(_mActivity);
        loadingView.setOnDismissListener(this);
        // The Handler is created here with the no-argument constructor, so it runs the delayed
        // dismiss on the thread that called onCreateView.
        handler = new Handler();

        // ---------更新样式指示-----------
        updateStyleIndicator(DataManager.getInstance().getConfig().getHomeStyle());
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    /**
     * 点击事件的处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // isStyleSelected has to be checked before saveStyle; once the style is saved, the
            // stored value always equals selectedStyle and the loading view would never show. For
            // example, with 2 stored, a tap on the left row sets selectedStyle to 1, and since 1
            // differs from 2 the loading view shows before 1 is saved.
            case R.id.rll_left_seyle:
                // 选择了左Style
                selectedStyle = 1;
                // 选择的样式和当前配置的样式不一致的话
                if (!isStyleSelected()) {
                    // 显示加载框
                    showLoadingThenDismiss();
                }
                // 保存修改，更新全局data
                saveStyle(1);
                break;
            case R.id.rl_right_seyle:
                // Same steps for the right style: record 2, compare it with the stored value, then
                // save.
                selectedStyle = 2;
                if (!isStyleSelected()) {
                    showLoadingThenDismiss();
                }
                saveStyle(2);
                break;
            default:
                break;
        }
    }

    /**
     * 更新样式指示
     *
     * @param style 样式编号
     */
    public void updateStyleIndicator(int style) {
        // 如果是左边的样式
        if (style == 1) {
            // 左边的字体可见
            leftStyleText.setVisibility(View.VISIBLE);
            // 右边的为不可见
            rightStyleText.setVisibility(View.GONE);
        } else {
            // The else branch covers 2 and any other value, including the initial -1.
            leftStyleText.setVisibility(View.GONE);
            rightStyleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存样式
     *
     * @param style 将要更新的样式
     */
    public void saveStyle(int style) {
        // 根据风格更新配置文件
        DataManager.getInstance().getConfig().setHomeStyle(style);
        // 更新数据
        DataManager.getInstance().updateConfig();
    }

    /**
     * 判断样式是不是被选择了
     */
    public boolean isStyleSelected() {
        // 选择的样式和配置文件中的样式一致
        return selectedStyle == DataManager.getInstance().getConfig().getHomeStyle();
    }

    /**
     * 显示加载
     */
    private void showLoadingThenDismiss() {
        // 展示加载
        loadingView.show();
        // 延时关闭
        handler.postDelayed(new Runnable() {
            // Runs 500 ms after show and closes the loading view; the style label is updated in
            // onDismiss, this fragment's registered dismiss callback.
            @Override
            public void run() {
                // 关闭加载对话框
                loadingView.dismiss();
            }
        }, 500);
    }

    /**
     * 关闭加载对话框时的回调
     */
    @Override
    public void onDismiss() {
        Log.i("", "onDismiss: " + selectedStyle);
        // Uses selectedStyle, which saveStyle has already written to the config.
        updateStyleIndicator(selectedStyle);
    }

    /**
     * 获取当前Fragment对应的布局文件
     *
     * @return 对应的布局文件的id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_home_style;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

}
