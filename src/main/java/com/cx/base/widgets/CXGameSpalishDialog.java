/*
 * Builds a frameless dialog whose whole body is a caller-supplied view. The builder stores
 * settings through chained setters; create() inflates the game frame layout, inserts the content
 * view into its container, sets the result as the dialog content, and, if a locationer was given,
 * lets it adjust the window. A content view is mandatory: create() throws when none was set. The
 * bottom locationer stretches the window across the screen width and anchors it to the bottom
 * edge.
 */
package com.cx.base.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
 * Adds no behaviour beyond Dialog; instances come from CXBaseBuilder.create() below.
 */
public class CXGameSpalishDialog extends Dialog {

	public CXGameSpalishDialog(Context context, int theme) {
		super(context, theme);
	}

	public CXGameSpalishDialog(Context context) {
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
		private Boolean isTitleLineVisible = true;
		private CharSequence confirmText = null;
		private OnClickListener confirmClickListener;
		private CharSequence cancelText = null;
		private OnClickListener cancelClickListener;
		private OnClickListener closeClickListener;
		private View contentView;
		/**
		 * Optional; when null, create() leaves the window placement to the theme.
		 */
		private CXGameDialogLocationer dialogLocationer;

		/**
		 * 对话框的子控件
		 */
		private View mView;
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
			// -1 marks "no theme chosen", and create() then substitutes R.style.BaseDialog.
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
			// The string resource is resolved immediately through mContext, and only the text is
			// kept.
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
			// Required before create(), which throws a RuntimeException when this is still null.
			contentView = v;
			return this;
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

		public CXBaseBuilder setLocationer(CXGameDialogLocationer locationer) {
			this.dialogLocationer = locationer;
			return this;
		}

		@SuppressLint("InflateParams")
		public CXGameSpalishDialog create() {
			// A theme of -1 falls back to R.style.BaseDialog; any other value is passed through as
			// a style resource.
			final CXGameSpalishDialog dialog = new CXGameSpalishDialog(mContext,
					-1 != theme ? theme : R.style.BaseDialog);

			// Inflated with a null parent, hence the lint suppression; the root view's window
			// layout comes from setContentView below.
			mView = mLayoutInflater.inflate(R.layout.base_dialog_game_frame, null);
			// Content
			if (null == contentView) {
				// The check happens only here, at build time, not in setContentView.
				throw new RuntimeException("Can't be without content,content view is null.");
			} else {
				// The content goes straight into the frame's ll_base_dialog container; because a
				// view can have only one parent, the same content view cannot go into two created
				// dialogs.
				LinearLayout llBaseDialog=(LinearLayout)mView.findViewById(R.id.ll_base_dialog);
				llBaseDialog.addView(contentView);
			}
			dialog.setContentView(mView);
			// Unlike CXDialog, no background is changed here; the locationer only adjusts window
			// attributes.
			if (null != dialogLocationer) {
				dialogLocationer.setLocation(dialog);
			}
			return dialog;
		}
	}

	/**
	 * 设置Dialog的位置(Loaction)
	 * 
	 */
	public interface CXGameDialogLocationer {
		/**
		 * Called from create() after the content is set and before the dialog is shown.
		 */
		public void setLocation(CXGameSpalishDialog dialog);
	}

	/**
	 * Bottom Location,Usually just for sheet.
	 * 
	 * 底部显示,分享页.
	 * 
	 */
	public static class CXGameBottomLocationer implements CXGameDialogLocationer {

		@Override
		public void setLocation(CXGameSpalishDialog dialog) {
			// A null dialog is ignored.
			if (null != dialog) {
				// 获得dialog的window窗口
				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// 设置dialog在屏幕底部
				params.gravity = Gravity.BOTTOM;
				// Full screen width with wrap-content height, anchored to the bottom edge.
				params.width = CXLocConfig.ScreenWidthPixels;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
			}
		}

	}

}
