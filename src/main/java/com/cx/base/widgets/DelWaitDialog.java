/*
 * Shows a wait indicator inside a CXDialog using the Dialog_Tips theme. onCreate inflates the wait
 * layout and prepares a constant-speed rotation for the spinner image. show() spins it, and
 * showWithLeftImg shows a static message with an icon instead of the spinner. When enabled through
 * setBackKeyEvent, the back key first tells an optional listener and then cancels the dialog.
 * cancel() and hide() stop the rotation.
 */
package com.cx.base.widgets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx.base.R;
import com.cx.base.utils.CXDisplayUtil;

/**
 * Extends CXDialog only through its theme constructor; none of CXDialog's builder logic is used
 * here.
 */
public class DelWaitDialog extends CXDialog {
    protected View mView;
    protected Context mContext;
    protected ImageView mImageViewBg;
    protected TextView mCount;

    protected Animation mLoadingAnim;
    /**
     * False by default, so the back key is ignored until setBackKeyEvent(true).
     */
    protected boolean backKeyEvent = false;
    protected boolean isShowText = true;

    protected OnBackPressListener mOnBackPressListener;

    public DelWaitDialog(Context context) {
        // Every instance uses the Dialog_Tips style; the two-argument constructor only adds the
        // isShowText flag.
        super(context, R.style.Dialog_Tips);
        this.mContext = context;
    }
    
    public DelWaitDialog(Context context,boolean isShowText) {
    	this(context);
    	this.isShowText=isShowText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Features are requested before super.onCreate and addContentView, while the window still
        // accepts them.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(-1);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mView = inflater.inflate(R.layout.dialog_del_wait, null);

        mImageViewBg = (ImageView) mView.findViewById(R.id.iv_loading_bg);
        mCount = (TextView) mView.findViewById(R.id.iv_loading_logo);


        mLoadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.base_disvover_rotate);// 载入动画
        LinearInterpolator lir = new LinearInterpolator();// 旋转需要插入器
        // A linear interpolator gives an even rotation speed through the whole animation.
        mLoadingAnim.setInterpolator(lir);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addContentView(mView, params);
        // Touches outside the dialog never close it; only the back key (when enabled) or code can.
        this.setCanceledOnTouchOutside(false);
    }

    public void setCount(String count) {
        // Before onCreate, mCount is null and the call does nothing; null text hides the label.
        if (mCount != null) {
            if (count == null) {
                mCount.setVisibility(View.GONE);
            } else {
                mCount.setText(count);
                mCount.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyEvent) {
            // The listener is notified before cancel(), so it runs while the dialog is still
            // showing.
            if(mOnBackPressListener!=null){
                mOnBackPressListener.onBackPress();
            }
            this.cancel();
            return true;
        }
        // Other keys return false without reaching super, so they are reported unhandled.
        return false;
    }

    @Override
    public void show() {
        // super.show() first, because the first show runs onCreate, which creates the spinner view
        // and the animation.
        super.show();
        mImageViewBg.startAnimation(mLoadingAnim);
    }

    /**
     * Shows the dialog as a static notice: no animation is started, the spinner is hidden, the
     * frame gets a different background, and imgRes is drawn to the left of the text. The
     * spinner's visibility is never set back in this class, so a later show() animates a view that
     * stays hidden.
     */
    public void showWithLeftImg(int imgRes, String text) {
        super.show();
        mView.setBackgroundResource(R.drawable.iv_gesture_create_done_bg);
        mImageViewBg.setVisibility(View.GONE);
        // An empty or null text keeps whatever the label already shows, while the icon is still
        // applied.
        if (!TextUtils.isEmpty(text)) {
            mCount.setText(text);
        }
        mCount.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
        // The 3.0 dp gap between icon and text is converted to pixels for the current screen
        // density.
        mCount.setCompoundDrawablePadding(CXDisplayUtil.dip2px(getContext(), 3.0F));
    }

    @Override
    public void cancel() {
        super.cancel();
        if (mImageViewBg != null) {
            mImageViewBg.clearAnimation();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // No null check, so hide() before the first show() throws NullPointerException.
        mImageViewBg.clearAnimation();
    }

    public boolean isBackKeyEvent() {
        return backKeyEvent;
    }

    public void setBackKeyEvent(boolean backKeyEvent) {
        this.backKeyEvent = backKeyEvent;
    }
    
    public void setOnBackPressListener(OnBackPressListener listener) {
		this.mOnBackPressListener = listener;
	}

    /**
     * Callback run on the back key only when backKeyEvent is true, just before the dialog cancels.
     */
    public interface OnBackPressListener{
        public void onBackPress();
    }
}
