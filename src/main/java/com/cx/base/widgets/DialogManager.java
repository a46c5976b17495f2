/*
 * Holds one shared manager whose default locationer is used by the createCommonDialog helpers, and
 * offers static shortcuts for building tip dialogs, game content dialogs and popup windows. init()
 * installs an instance with a chosen default locationer. Otherwise getInstance() builds one with a
 * bottom locationer the first time it is needed. The dialog helpers pass a fixed tip theme and
 * forward the rest to methods inherited from CXDialogManager.
 */
package com.cx.base.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cx.base.R;
import com.cx.base.utils.CXDialogManager;

/**
 * final with a private constructor, so instances come only from init() or getInstance().
 */
public final class DialogManager extends CXDialogManager {
	private static final String TAG = "DialogManager";

	/**
	 * Shared instance; whichever of init() or getInstance() runs first sets it.
	 */
	private static DialogManager instance;
	private DialogManager(CXDialog.CXDialogLocationer defLocationer){
		super(defLocationer);
	};

	/**
	 * Call before the first getInstance() to choose the default locationer; calling it later
	 * replaces the existing instance with a new one.
	 */
	public static void init(CXDialog.CXDialogLocationer defLocationer){
		instance=new DialogManager(defLocationer);
	}
	
	public static DialogManager getInstance() {
		if (null == instance) {
			// Locks on the TAG string constant, and the second null check inside the lock keeps
			// two racing threads from both building the fallback.
			synchronized (TAG) {
				if (null == instance) {
					// With no init(), tip dialogs default to the bottom locationer.
					instance = new DialogManager(new CXDialog.CXBottomLocationer());
				}
			}
		}
		return instance;
	}

	public static CXDialog createCommonDialog(Context context, String msg, CharSequence confirmText,
											  DialogInterface.OnClickListener confirmClickListener, CharSequence cancelText,
											  DialogInterface.OnClickListener cancelClickListener) {
		// Builds a dialog with no title, the Dialog_Tips style and the manager's default
		// locationer.
		return DialogManager.getInstance().createTipsDialog(context, R.style.Dialog_Tips, null, msg, confirmText, confirmClickListener,
				cancelText, cancelClickListener, DialogManager.getInstance().defLocationer);
	}

	public static CXDialog createCommonDialog(Context context, CharSequence title, String msg, CharSequence confirmText,
											  DialogInterface.OnClickListener confirmClickListener, CharSequence cancelText, DialogInterface.OnClickListener cancelClickListener) {
		return DialogManager.getInstance().createTipsDialog(context, R.style.Dialog_Tips, title, msg, confirmText, confirmClickListener,
				cancelText, cancelClickListener, DialogManager.getInstance().defLocationer);
	}

public static CXDialog createCommonDialog(Context context, CharSequence title, String msg, CharSequence confirmText,
            DialogInterface.OnClickListener confirmClickListener, CharSequence cancelText,DialogInterface.OnClickListener cancelClickListener, 
            boolean isAlarm) {
		// Same as the overload above, plus isAlarm, which is passed on to createTipsDialog.
		return DialogManager.getInstance().createTipsDialog(context, R.style.Dialog_Tips, title, msg, confirmText, confirmClickListener, 
		            cancelText, cancelClickListener, DialogManager.getInstance().defLocationer, isAlarm);
	}

	public static CXDialog createCenterDialog(Context context, CharSequence title, String msg, CharSequence confirmText,
											  DialogInterface.OnClickListener confirmClickListener, CharSequence cancelText, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnClickListener closeClickListener) {
		// Uses the Dialog_Tips_center style, forwards a close listener, and passes null instead of
		// the default locationer.
		return DialogManager.getInstance().createTipsDialog(context, R.style.Dialog_Tips_center, title, msg, confirmText,
				confirmClickListener, cancelText, cancelClickListener, closeClickListener, null);
	}

	public static CXGameSpalishDialog createCenterDialog(Context context, int theme, View contentView) {
		// Forwards the caller's own theme and content view to createDialog; no default theme or
		// locationer is applied here.
		return DialogManager.getInstance().createDialog(context, theme, contentView);
	}

	/**
	 * PopupWindow
	 */
	public static PopupWindow createPopuwindow(Context context, int res, int animStyle) {
		// Inflated with a null parent; the popup's size comes from the constructor arguments
		// below.
		View contentView = LayoutInflater.from(context).inflate(res, null);
		// The popup spans the full width of its parent, and its height follows the content.
		PopupWindow popuwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popuwindow.setFocusable(true);// 设置focus使点击外部其他区域不会触发按钮的click事件
		popuwindow.setOutsideTouchable(false);// 设置触摸外部拒绝消失
		popuwindow.setAnimationStyle(animStyle);
		return popuwindow;
	}
}
