package com.cx.base.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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

/**
 * Loading spinner dialog with the same flow as CXLoadingDialog, but using the
 * HJDialog_LoadingDialog style, the dialog_del_wait layout and the disvover_rotate animation.
 * onCreate builds the view and the linear rotation. show() starts the spin, and cancel(), hide()
 * and dismiss() stop it. The back key cancels only after setBackKeyEvent(true).
 */
public class HjLoadingDialog extends Dialog {
	protected View mView;
	protected Context mContext;
	protected ImageView mImageViewBg;
	protected TextView mCount;

	protected Animation mLoadingAnim;
	/**
	 * False by default, so the back key is ignored until a caller enables it.
	 */
	protected boolean backKeyEvent = false;

	public HjLoadingDialog(Context context) {
		super(context, R.style.HJDialog_LoadingDialog);
		this.mContext = context;
	}

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Features are requested before super.onCreate and before content is added, while the
		// window still accepts them.
		this.requestWindowFeature(-1);
		super.onCreate(savedInstanceState);
		// 设置自定义LoadingView
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mView = inflater.inflate(R.layout.dialog_del_wait, null);

		mImageViewBg = (ImageView) mView.findViewById(R.id.iv_loading_bg);
		mCount = (TextView) mView.findViewById(R.id.iv_loading_logo);

		mLoadingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.disvover_rotate);// 载入动画
		LinearInterpolator lir = new LinearInterpolator();// 旋转需要插入器
		// Linear interpolation keeps the rotation at a constant speed.
		mLoadingAnim.setInterpolator(lir);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addContentView(mView, params);
		// Touching outside the dialog does not close it.
		this.setCanceledOnTouchOutside(false);
	}

	public void setCount(String count) {
		// Ignored before onCreate, because mCount is still null then; null text hides the label.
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
		// Other keys return false without calling super, so they are reported unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyEvent) {
			this.cancel();
			return true;
		}
		return false;
	}

	@Override
	public void show() {
		// super.show() runs first because the first show invokes onCreate, which creates
		// mImageViewBg and mLoadingAnim.
		super.show();
		mImageViewBg.startAnimation(mLoadingAnim);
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
		// No null check here, so hide() before the first show() throws NullPointerException.
		mImageViewBg.clearAnimation();
	}

	@Override
	public void dismiss() {
		// The animation is cleared before super.dismiss(), so dismissing directly also stops the
		// rotation, not only cancel() or hide(); the null check covers a dialog that was never
		// shown.
		if (mImageViewBg != null) {
			mImageViewBg.clearAnimation();
		}
		super.dismiss();
	}

	public boolean isBackKeyEvent() {
		return backKeyEvent;
	}

	public void setBackKeyEvent(boolean backKeyEvent) {
		this.backKeyEvent = backKeyEvent;
	}

}
