package com.cx.module.photo.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.cx.base.utils.CXDialogManager;
import com.cx.base.widgets.CXDialog;
import com.cx.module.photo.R;

/**
 * 安全保险箱的默认tip
 * <p>
 */
public final class PDialogManager extends CXDialogManager {
    
    /**
     * Null until init runs. Every static factory dereferences it, so calling any of them before
     * init throws NullPointerException.
     */
    private static PDialogManager instance;
    
    /**
     * 构造方法
     * 
     * @param defaultLocationer 默认方向定位者
     */
    private PDialogManager(final CXDialog.CXDialogLocationer defaultLocationer) {
        // Private, so the only way to build one is init, which keeps a single shared instance.
        super(defaultLocationer);
    }
    
    /**
     * 初始化安全保险箱的对话框管理器
     *
     * @param defaultLocationer 默认的方位
     */
    public static void init(final CXDialog.CXDialogLocationer defaultLocationer) {
        // Each call replaces the shared manager, so every later factory call goes through the
        // manager built last.
        instance = new PDialogManager(defaultLocationer);
    }

    /**
     * tip弹框
     * @param context 上下文
     * @param view 对话框的主体view
     * @param message 描述信息
     * @param listener 点击事件的监听器
     * @return 对话框
     */
    public static CXDialog createTipDialog(Context context, View view, CharSequence message,
            DialogInterface.OnClickListener listener) {
        // Uses the ConfirmDialog style with no neutral button text or listener. context must be
        // non-null because the title is read from its resources.
        return instance.createDialog(context, R.style.ConfirmDialog, context.getString(R.string.dialog_title_tip), view,
                message, listener, null, null, instance.defLocationer);
    }
    
    /**
     * tip弹框
     * @param context 上下文
     * @param view 对话框的主体view
     * @param message 描述信息
     * @param listener 点击事件的监听器
     * @return 对话框
     */
    public static CXDialog createTipDialog(Context context, View view, CharSequence message,
            DialogInterface.OnClickListener listener, boolean cancelabled) {
        // Unlike the four-argument overload, this one switches to the ConfirmNeutralDialog style,
        // so picking it changes more than cancelability.
        return instance.createDialog(context, R.style.ConfirmNeutralDialog, context.getString(R.string.dialog_title_tip),
                view, message, listener, null, null, instance.defLocationer, cancelabled);
    }
    
    /**
     * 显示删除提示信息框
     * 
     * @param context
     * @param view 正文里面的view
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createDeleteDialog(Context context, View view, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener) {
        // The title comes from the dialog_title_delete resource. The overload taking a String
        // title lets the caller override it.
        return instance.createDialog(context, R.style.ConfirmDialog, context.getString(R.string.dialog_title_delete), view,
                message, listener, neutralBtn, neutralListener, instance.defLocationer);
    }

    /**
     * 显示私密文件取消加密提示信息框
     * 
     * @param context
     * @param view 正文里面的view
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createSecretDialog(Context context, View view, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener) {
        // Same style and arguments as the delete dialog; only the resource used for the title
        // differs.
        return instance.createDialog(context, R.style.ConfirmDialog, context.getString(R.string.dialog_title_desecret),
                view, message, listener, neutralBtn, neutralListener, instance.defLocationer);
    }

    /** 
     * 显示添加到安全保险箱的提示信息框
     * 
     * @param context
     * @param title 弹框标题
     * @param count 数量
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @param cancelabled 是否能取消
     * @param changeListener 选择监听
     * @return
     */
    public static CXDialog createAddSecretDialog(Context context, String title, int count, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn,
            DialogInterface.OnClickListener neutralListener, boolean cancelabled,
            CompoundButton.OnCheckedChangeListener changeListener) {
        // The title is the caller's string as given, not a resource. count and changeListener are
        // forwarded unchanged to the base class.
        return instance.createAddSecretTipsDialog(context, R.style.ConfirmDialog, title, count, message, listener,
                neutralBtn, neutralListener, instance.defLocationer, cancelabled, changeListener);
    }

    /**
     * 显示发送的提示信息框
     * 
     * @param context
     * @param view 正文里面的view
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createSendDialog(Context context, View view, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener) {
        // Shares the delete dialog's style and arguments; the dialog_title_send title resource is
        // the only difference.
        return instance.createDialog(context, R.style.ConfirmDialog, context.getString(R.string.dialog_title_send), view,
                message, listener, neutralBtn, neutralListener, instance.defLocationer);
    }

    /**
     * 显示取消的提示信息框
     * 
     * @param context
     * @param view 正文里面的view
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createCancelDialog(Context context, View view, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener) {
        // The title is taken from dialog_title_cancel. The confirm and neutral handlers are
        // forwarded as given.
        return instance.createDialog(context, R.style.ConfirmDialog, context.getString(R.string.dialog_title_cancel), view,
                message, listener, neutralBtn, neutralListener, instance.defLocationer);
    }

    /**
     * 显示文件分享对话框
     * 
     * @param context
     * @param view 正文里面的view
     * @return
     */
    public static CXDialog createShareDialog(Context context, View view) {
        // Only the body view is supplied; no title, message or button listeners are passed from
        // here.
        return instance.createShareDialog(context, R.style.ConfirmDialog, view, instance.defLocationer);
    }

    /**
     * 显示删除提示信息框
     * 
     * @param context
     * @param title 弹框标题
     * @param view 正文里面的view
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createDeleteDialog(Context context, String title, View view, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener) {
        // The caller supplies the title, so no resource lookup happens and context is only
        // forwarded.
        return instance.createDialog(context, R.style.ConfirmDialog, title, view, message, listener, neutralBtn,
                neutralListener, instance.defLocationer);
    }
    
    /**
     * 显示删除提示信息框
     * 
     * @param context
     * @param title 弹框标题
     * @param view 正文里面的view
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createDeleteDialog(Context context, String title, View view, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener,
            boolean cancelabled) {
        // Adding cancelabled keeps the ConfirmDialog style here, unlike the tip overloads, which
        // switch style when the flag is present.
        return instance.createDialog(context, R.style.ConfirmDialog, title, view, message, listener, neutralBtn,
                neutralListener, instance.defLocationer, cancelabled);
    }
    
    /**
     * 显示提示信息框
     * 
     * @param context
     * @param tip 子tip
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createTipsDialog(Context context, String tip, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener) {
        // Fixed title from dialog_title_tip; use the overload with a title parameter to change it.
        return instance.createTipsDialog(context, R.style.ConfirmDialog, context.getString(R.string.dialog_title_tip),
                 tip, message, listener, neutralBtn, neutralListener, instance.defLocationer);
    }

    /**
     * 显示提示信息框
     *
     * @param context
     * @param title 标题
     * @param tip 子tip
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createTipsDialog(Context context, String title, String tip, CharSequence message,
                                            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener) {
        // Same as the overload above, except the title string is taken from the caller.
        return instance.createTipsDialog(context, R.style.ConfirmDialog, title,
                tip, message, listener, neutralBtn, neutralListener, instance.defLocationer);
    }

    /**
     * 显示tips提示信息框
     * 
     * @param context
     * @param tip 子tip
     * @param message 提示信息
     * @param listener 确定按钮点击事件
     * @param neutralBtn 中间的按钮文字
     * @param neutralListener 中间的按钮点击事件
     * @return
     */
    public static CXDialog createTipsDialog(Context context, String tip, CharSequence message,
            DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener,
            boolean cancelabled) {
        // The cancelabled variant uses ConfirmNeutralDialog, while the overload without the flag
        // uses ConfirmDialog.
        return instance.createTipsDialog(context, R.style.ConfirmNeutralDialog, context.getString(R.string.dialog_title_tip),
                tip, message, listener, neutralBtn, neutralListener, instance.defLocationer, cancelabled);
    }
    
    /**
     * 同时显示两条tips对话框
     * 
     * @param context 上下文
     * @param title 标题
     * @param tip1 提醒文字
     * @param tip2 提醒文字
     * @param msg 提示内容
     * @param listener 确定按钮事件监听器
     * @param neutralBtn 中间按钮的文字
     * @param neutralListener 中间按钮事件监听器
     * @param cancelabled 是否能取消对话框
     * @return 对话框
     */
    public static CXDialog createTwoTipsDiaLog(Context context, String title, String tip1, String tip2,
    		CharSequence msg, DialogInterface.OnClickListener listener, CharSequence neutralBtn, DialogInterface.OnClickListener neutralListener, boolean cancelabled) {
    	// This is the only factory that passes null instead of instance.defLocationer as the
    	// locationer.
    	return instance.createTwoTipsDialog(context, R.style.ConfirmNeutralDialog, title, tip1, tip2,
    			msg, listener, neutralBtn, neutralListener, null, cancelabled);
    }

    /**
     *
     * @param context 上下文
     * @param title 标题
     * @param hint 提醒文字
     * @param confirmListener 确定按钮事件监听器
     * @param cancelListener 取消按钮事件监听器
     * @return
     */
    public static CXDialog createInputDiaLog(Context context, String title, String hint,
                                             CXDialogManager.OnConfirmInputListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        // The button labels come from the confirm and cancel string resources rather than from the
        // caller.
        return instance.createInputDialog(context, R.style.ConfirmDialog, title, hint, context.getString(R.string.confirm),
                confirmListener, context.getString(R.string.cancel), cancelListener, instance.defLocationer,false);
    }
}
