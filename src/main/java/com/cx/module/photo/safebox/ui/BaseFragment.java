/*
 * Base for lazily loaded fragments whose host activity must implement IFragmentCallBack. The host
 * is captured in onCreate and is told which fragment is selected when lazyLoad runs. The class
 * also owns one blocking wait dialog that subclasses open with showDialog and close with
 * hideWaitDialog.
 */
package com.cx.module.photo.safebox.ui;

import android.content.Context;
import android.os.Bundle;

import com.cx.base.widgets.DelWaitDialog;
import com.cx.module.photo.ui.LazyFragment;
import com.cx.tools.utils.CXUtil;

public abstract class BaseFragment extends LazyFragment {

    private IFragmentCallBack mFragmentCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the host fails this check, onCreate throws, so any activity hosting these fragments
        // has to implement IFragmentCallBack.
        if (getActivity() instanceof IFragmentCallBack)
            mFragmentCallBack = (IFragmentCallBack) getActivity();
        else
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 当任务量比较大的时候，显示该diglog，调用此方法之后，必须调用hideWaitDialog
     *
     * @param text
     * @param backPressListener
     */
    protected void showDialog(Context mContext, String text, DelWaitDialog.OnBackPressListener backPressListener) {
        // The dialog is built once, with the Context of the first call. Later calls reuse it and
        // only swap the back-press listener.
        if (mWaitingDialog == null) {
            initDialog(mContext);
        }
        mWaitingDialog.setOnBackPressListener(backPressListener);

        // Text is set only when the dialog is newly shown; a call while it is already showing
        // keeps the old text.
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
            if (!CXUtil.isEmpty(text)) {
                mWaitingDialog.setCount(text);
            }
        }
    }

    private DelWaitDialog mWaitingDialog;

    private void initDialog(Context mContext) {
        mWaitingDialog = new DelWaitDialog(mContext);
        mWaitingDialog.setBackKeyEvent(true);
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.setCanceledOnTouchOutside(false);
    }

    protected void hideWaitDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.cancel();
        }
    }

    protected abstract boolean onBackPressed();

    protected void lazyLoad() {
        mFragmentCallBack.setSelectedFragment(this);
    }
}
