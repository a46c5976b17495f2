/*
 * A non-cancelable message dialog with a title and a body, shown in the dialog_tips layout. The
 * text is stored in fields before show and copied to the views in initView. The static showConfirm
 * builds one and wires btn_close and btn_confirm to dismiss it and call Callback2.onCancel or
 * onConfirm. It uses the static sShowing flag with the weak sOwner reference to refuse a second
 * dialog while the first one's owner is alive.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;

import java.lang.ref.WeakReference;

/**
 * 带标题的提示
 */
public class TipsDialog extends BaseDialog {

    private static final String TAG = "c";

    /**
     * Shared by all instances, so only one confirm dialog shows at a time. It is cleared by a
     * click on close or confirm, and ignored once the context that showed it is finishing or gone.
     * The dialog is not cancelable, so those buttons are the way out.
     */
    private static boolean sShowing;

    /**
     * Held weakly so that this static field does not keep the showing Activity from being
     * collected. ownerGone() treats a cleared reference as gone.
     */
    private static WeakReference<Context> sOwner;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 内容
     */
    private TextView contentView;

    /**
     * 右上角关闭按钮
     */
    private ImageView closeView;

    private String title;
    private String content;

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // Both are set in initView, which runs in onCreate on the first show, so they apply to
        // every TipsDialog and not only to those from showConfirm.
        setCanceledOnTouchOutside(false);   // 触摸屏幕其他地方，不关闭
        setCancelable(false);               // 物理按键，不关闭

        titleView = mRootView.findViewById(R.id.tv_title);
        contentView = mRootView.findViewById(R.id.tv_content);
        closeView = mRootView.findViewById(R.id.btn_close);

        // initView runs once, so setters called after the first show do not update these views.
        titleView.setText(title);
        contentView.setText(content);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_tips;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setContentText(String content) {
        this.content = content;
    }

    @Override
    public void setTitle(int titleId) {
        // Overrides Dialog.setTitle to store the resolved string in the title field instead of
        // setting a window title.
        title = this.mContext.getResources().getString(titleId);
    }

    public void setContentText(int contentId) {
        content = this.mContext.getResources().getString(contentId);
    }

    public static void showConfirm(Context context, String title, String content, final Callback2 callback) {
        // If an earlier dialog is still flagged and its owner is alive, this returns without
        // showing anything or calling the callback. Otherwise it takes over the flag and the
        // owner, even when the earlier dialog never cleared them.
        if (sShowing && !ownerGone()) { // 已在显示中则不再弹出
            return;
        }
        sShowing = true;
        sOwner = new WeakReference<>(context);
        final TipsDialog dialog = new TipsDialog(context);

        dialog.setCancelable(false);
        dialog.setTitleText(title);
        dialog.setContentText(content);

        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_close:
                        dialog.dismiss();
                        if (null != callback) {
                            callback.onCancel();
                        }
                        break;
                    case R.id.btn_confirm:
                        dialog.dismiss();
                        if (null != callback) {
                            callback.onConfirm();
                        }
                        break;
                }
                // The flag is cleared only after the callback returns, so a showConfirm call made
                // from inside onConfirm or onCancel is dropped while the owner is alive.
                sShowing = false;
            }
        }, R.id.btn_close, R.id.btn_confirm);

        dialog.show();
    }

    private static boolean ownerGone() {
        Context owner = sOwner != null ? sOwner.get() : null;
        // A cleared reference, or a finishing or destroyed Activity, counts as gone. Any other
        // live Context never does.
        if (owner == null) {
            return true;
        }
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    public interface Callback2 {
        void onConfirm();

        void onCancel();
    }
}
