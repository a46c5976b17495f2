/*
 * Shows a modal loading spinner, with an optional text line, that cannot be dismissed by touching
 * outside it. onCreate inflates the spinner layout and loads a rotation animation with a linear
 * interpolator. show() starts that rotation, and cancel() and hide() stop it. The back key cancels
 * the dialog only after setBackKeyEvent(true); by default it is refused.
 */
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

public class CXLoadingDialog extends Dialog {
	protected View mView;
	protected Context mContext;
	protected ImageView mImageViewBg;
	protected TextView mCount;

	protected Animation mLoadingAnim;
	/**
	 * False by default, so the back key does not close the dialog until a caller enables it.
	 */
	protected boolean backKeyEvent = false;

	public CXLoadingDialog(Context context) {
		super(context, R.style.BaseDialog_LoadingDialog);
		this.mContext = context;
	}

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		// Window features are requested before super.onCreate and before content is added, the
		// point at which the window still accepts them.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(-1);
		super.onCreate(savedInstanceState);
		// 设置自定义LoadingView
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mView = inflater.inflate(R.layout.base_dialog_del_wait, null);

		mImageViewBg = (ImageView) mView.findViewById(R.id.iv_loading_bg);
		mCount = (TextView) mView.findViewById(R.id.iv_loading_logo);

		mLoadingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.base_disvover_rotate);// 载入动画
		// A linear interpolator keeps the rotation speed constant instead of easing at each cycle
		// boundary.
		LinearInterpolator lir = new LinearInterpolator();// 旋转需要插入器
		mLoadingAnim.setInterpolator(lir);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Adds the spinner layout sized to wrap its content, on top of whatever the theme
		// supplies.
		this.addContentView(mView, params);
		this.setCanceledOnTouchOutside(false);
	}

	public void setCount(String count) {
		// Before onCreate has run, mCount is still null, so the call is silently ignored; null
		// text hides the label.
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
		// Returns false for every other key without calling super, so the dialog reports those
		// events as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyEvent) {
			this.cancel();
			return true;
		}
		return false;
	}

	@Override
	public void show() {
		// super.show() runs first because the first show triggers onCreate, which creates
		// mImageViewBg and mLoadingAnim.
		super.show();
		mImageViewBg.startAnimation(mLoadingAnim);
	}

	@Override
	public void cancel() {
		super.cancel();
		// The null check lets cancel() run safely even if the dialog was never shown.
		if (mImageViewBg != null) {
			mImageViewBg.clearAnimation();
		}
	}

	@Override
	public void hide() {
		super.hide();
		// No null check here, so calling hide() before the first show() throws
		// NullPointerException.
		mImageViewBg.clearAnimation();
	}

	public boolean isBackKeyEvent() {
		return backKeyEvent;
	}

	public void setBackKeyEvent(boolean backKeyEvent) {
		this.backKeyEvent = backKeyEvent;
	}

}
