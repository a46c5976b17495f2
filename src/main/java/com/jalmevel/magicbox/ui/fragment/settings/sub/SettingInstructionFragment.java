/*
 * Minimal toolbar screen for the usage instructions. It sets the title in onCreateView and
 * supplies its layout id; onCreate and initView only call the base class.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub;

import android.os.Bundle;
import android.view.View;

import com.jalmevel.magicbox.R;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

public class SettingInstructionFragment extends CustomToolbarFragment {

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
        // 设置标题文本为使用说明
        setTitle(R.string.about_instruction);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

    }

    /**
     * 获得使用说明layout的id
     */
    @Override
    protected int getLayoutId() {
        // The resource name is spelled as it is in the layout resources and must match it exactly.
        return R.layout.fragment_setting_instrunction;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

}
