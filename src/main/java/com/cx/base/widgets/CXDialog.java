/*
 * Builds a framed tip dialog from values gathered on CXBaseBuilder and places it with a pluggable
 * locationer. The setters only store values; create() inflates the frame layout, hides the title,
 * line, content area, buttons or close icon for anything left unset, and wires each visible button
 * to call its listener and then cancel the dialog. If a locationer is set, create() gives the
 * frame a white background and hands the finished dialog to it to adjust window gravity and size.
 * Otherwise the frame keeps its shaped background drawable. Two locationers are provided: one pins
 * the window near the top with side margins, the other to the bottom at full width.
 */
package com.cx.base.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cx.base.R;
import com.cx.base.conf.CXLocConfig;

/**
 * Adds no behaviour of its own beyond Dialog; instances come from CXBaseBuilder.create() or from
 * subclasses such as DelWaitDialog.
 */
public class CXDialog extends Dialog {

	public CXDialog(Context context, int theme) {
		super(context, theme);
	}

	public CXDialog(Context context) {
		super(context);
	}

	/**
	 * Base Builder
	 * 
	 */
	public static class CXBaseBuilder {

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		/**
		 * 对话框所设置主题
		 */
		private int theme = -1;
		private CharSequence title = null;
		/**
		 * Defaults to true, which makes create() use the btn_confirm button; false swaps in
		 * btn_confirm_neutral and hides btn_confirm.
		 */
		private boolean isAlarm = true;
		/**
		 * Boxed Boolean: create() unboxes it with !, so passing null to setTitleLineVisible throws
		 * NullPointerException there.
		 */
		private Boolean isTitleLineVisible = true;
		private CharSequence confirmText = null;
		private OnClickListener confirmClickListener;
		private CharSequence cancelText = null;
		private OnClickListener cancelClickListener;
		/**
		 * A non-null close listener is the only thing that makes the close icon visible.
		 */
		private OnClickListener closeClickListener;
		private View contentView;
		/**
		 * When non-null, create() also switches the frame to a plain white background instead of
		 * the shaped drawable.
		 */
		private CXDialogLocationer dialogLocationer;

		/**
		 * 对话框的子控件
		 */
		private View mView;
		/**
		 * These view references are reassigned on every create(), so after several calls they
		 * point at the views of the most recent dialog only.
		 */
		private LinearLayout ll_base_dialog;
		private TextView tv_title;
		private View title_line;
		private LinearLayout ll_content;
		private Button btn_confirm;
		private Button btn_cancel;
		private ImageView iv_close;

		/**
		 * The inflater is taken from the given context once and reused by every create().
		 */
		public CXBaseBuilder(Context context, int theme) {
			mContext = context;
			this.theme = theme;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public CXBaseBuilder(Context context) {
			// -1 means no theme was chosen, and create() then falls back to R.style.BaseDialog.
			this(context, -1);
		}

		/**
		 * 设置Dialog的主题style
		 */
		public CXBaseBuilder setTheme(int theme) {
			this.theme = theme;
			return this;
		}

		/**
		 * 提示框的标题
		 */
		public CXBaseBuilder setTitle(int title) {
			// The resource is resolved to text at call time, so only the resulting CharSequence is
			// stored.
			this.title = mContext.getText(title);
			return this;
		}

		public CXBaseBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * 主体显示自定义view的方式
		 */
		public CXBaseBuilder setContentView(View v) {
			// create() adds this view to the content container; a view can have only one parent,
			// so a second create() with the same view fails in addView.
			contentView = v;
			return this;
		}

		public boolean isAlarm() {
			return isAlarm;
		}

		/**
		 * Unlike the other setters it returns nothing, so it cannot be part of a chained call.
		 */
		public void setAlarm(boolean isAlarm) {
			this.isAlarm = isAlarm;
		}

		/**
		 * Title下方的线条是否显示,默认为显示
		 */
		public CXBaseBuilder setTitleLineVisible(Boolean isTitleLineVisible) {
			this.isTitleLineVisible = isTitleLineVisible;
			return this;
		}

		/**
		 * 设置确定按钮
		 */
		public CXBaseBuilder setConfirmBtn(CharSequence confirmText,
				OnClickListener listener) {
			// A null text hides the confirm button in create(), even if a listener is given.
			this.confirmText = confirmText;
			this.confirmClickListener = listener;
			return this;
		}

		/**
		 * 设置取消按钮
		 */
		public CXBaseBuilder setCancelBut(CharSequence cancelText,
				OnClickListener listener) {
			this.cancelText = cancelText;
			this.cancelClickListener = listener;
			return this;
		}

		/**
		 * 设置右上方关闭图标，默认不出现
		 */
		public CXBaseBuilder setColseBut(OnClickListener listener) {
			this.closeClickListener = listener;
			return this;
		}

		public CXBaseBuilder setLocationer(CXDialogLocationer locationer) {
			this.dialogLocationer = locationer;
			return this;
		}

		@SuppressLint("InflateParams")
		public CXDialog create() {
			// A theme of -1 falls back to R.style.BaseDialog; any other value is used as a style
			// resource.
			final CXDialog dialog = new CXDialog(mContext,
					-1 != theme ? theme : R.style.BaseDialog);

			// Inflated with a null parent (hence the lint suppression); the root gets its window
			// layout through dialog.setContentView below.
			mView = mLayoutInflater.inflate(R.layout.base_dialog_frame, null);
			ll_base_dialog = (LinearLayout) mView
					.findViewById(R.id.ll_base_dialog);
			// Title
			tv_title = (TextView) mView.findViewById(R.id.title);
			title_line = mView.findViewById(R.id.title_line);
			// Only the line's visibility is changed here; the title text is handled separately, so
			// the line can show even when the title is hidden.
			if (!isTitleLineVisible) {
				title_line.setVisibility(View.GONE);
			}
			// TextUtils.isEmpty covers both null and "", so either hides the title view.
			if (TextUtils.isEmpty(title)) {
				tv_title.setVisibility(View.GONE);
			} else {
				tv_title.setText(title);
			}
			// Content
			ll_content = (LinearLayout) mView.findViewById(R.id.content);
			// Without a content view the whole content container is hidden rather than left empty.
			if (null == contentView) {
				ll_content.setVisibility(View.GONE);
			} else {
				ll_content.addView(contentView);
			}
			// Action
			btn_confirm = null;
			// Exactly one of the two confirm buttons ends up visible before the text check below,
			// which may still hide it.
			if (!isAlarm) {
				btn_confirm = (Button) mView
						.findViewById(R.id.btn_confirm_neutral);
				btn_confirm.setVisibility(View.VISIBLE);
				mView.findViewById(R.id.btn_confirm).setVisibility(View.GONE);
			} else {
				btn_confirm = (Button) mView.findViewById(R.id.btn_confirm);
				btn_confirm.setVisibility(View.VISIBLE);
				mView.findViewById(R.id.btn_confirm_neutral).setVisibility(
						View.GONE);
			}
			// The confirm button is shown only when text was set; a listener alone is not enough.
			if (confirmText != null) {
				btn_confirm.setText(confirmText);
				btn_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != confirmClickListener) {
							confirmClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
						// The listener runs first and the dialog is then cancelled
						// unconditionally, so a listener cannot keep the dialog open by itself.
						dialog.cancel();
					}
				});
			} else {
				btn_confirm.setVisibility(View.GONE);
			}
			btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
			// Same rule as confirm: null text hides the cancel button, and a click reports
			// BUTTON_NEGATIVE before cancelling.
			if (cancelText != null) {
				btn_cancel.setText(cancelText);
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != cancelClickListener) {
							cancelClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.cancel();
					}
				});
			} else {
				btn_cancel.setVisibility(View.GONE);
			}
			iv_close = (ImageView) mView.findViewById(R.id.iv_close);
			if (closeClickListener != null) {
				iv_close.setVisibility(View.VISIBLE);
				iv_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != closeClickListener) {
							// The close icon reports BUTTON_NEGATIVE, the same code as the cancel
							// button, so a listener shared by both cannot tell them apart.
							closeClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.cancel();
					}
				});
			} else {
				iv_close.setVisibility(View.GONE);
			}
			// The content is attached before the locationer runs, so the locationer works on a
			// dialog whose window already holds the frame.
			dialog.setContentView(mView);
			if (null != dialogLocationer) {
				// With a locationer the frame is painted plain white; without one it keeps the
				// shaped background from shape_bg_sms.
				ll_base_dialog.setBackgroundColor(mContext.getResources()
						.getColor(R.color.white));
				dialogLocationer.setLocation(dialog);
			} else {
				ll_base_dialog.setBackgroundResource(R.drawable.shape_bg_sms);
			}
			return dialog;
		}
	}

	/**
	 * 设置Dialog的位置(Loaction)
	 * 
	 */
	public interface CXDialogLocationer {
		/**
		 * Called from create() before the dialog is shown; implementations change the dialog's
		 * window attributes in place.
		 */
		public void setLocation(CXDialog dialog);
	}

	/**
	 * Top Location,Usually Show the notifies in the top.
	 * 
	 * 上方显示,类似分享提示.
	 * 
	 */
	public static class CXTopLocationer implements CXDialogLocationer {

		@Override
		public void setLocation(CXDialog dialog) {
			// A null dialog is ignored and nothing is changed.
			if (null != dialog) {
				// 获得dialog的window窗口
				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// 设置dialog在屏幕顶部
				params.gravity = Gravity.TOP;
				Resources res = dialog.getContext().getResources();
				// y is a pixel offset measured down from the top edge because gravity is TOP.
				params.y = res.getDimensionPixelSize(R.dimen.dialog_top_distance);
				int ld = res.getDimensionPixelSize(R.dimen.dialog_lf_distance);
				// Width is the screen width less one margin per side; for example, a 1080 px
				// screen with a 40 px margin gives 1080 - 2 * 40 = 1000 px.
				params.width = CXLocConfig.ScreenWidthPixels - 2 * ld;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
			}
		}

	}

	/**
	 * Bottom Location,Usually just for sheet.
	 * 
	 * 底部显示,分享页.
	 * 
	 */
	public static class CXBottomLocationer implements CXDialogLocationer {

		@Override
		public void setLocation(CXDialog dialog) {
			if (null != dialog) {
				// 获得dialog的window窗口
				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// 设置dialog在屏幕底部
				params.gravity = Gravity.BOTTOM;
				// Full screen width with wrap-content height, anchored to the bottom edge with no
				// offset.
				params.width = CXLocConfig.ScreenWidthPixels;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
			}
		}

	}

}
