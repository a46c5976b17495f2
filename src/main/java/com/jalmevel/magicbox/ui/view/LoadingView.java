/*
 * Wraps a full-screen BaseDialog, built as an anonymous subclass, that shows the loading layout
 * with one line of text and cannot be closed by the back key or an outside touch. show and dismiss
 * check isShowing, so repeated calls do nothing. dismiss calls the optional listener only when it
 * actually closed the dialog.
 */
package com.jalmevel.magicbox.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.BaseDialog;

/**
 * 自定义loadingview
 */
public class LoadingView {

    private String contentText;
    private Context context;
    private BaseDialog dialogBase;
    private OnDismissListener onDismissListener;

    public LoadingView(Context context) {
        this(context, "正在切换首页风格...");
    }

    public LoadingView(Context context, String contentText){
        this.contentText = contentText;
        this.context = context;

        // Proportions of 1.0 and 1.0 size the window to the whole display. The context must be an
        // Activity, because BaseDialog casts it when sizing the window.
        dialogBase = new BaseDialog(this.context, 1.0, 1.0) {
            @Override
            public int getContentLayoutId() {
                return R.layout.loading;
            }

            @Override
            public void initView() {
                TextView textView = mRootView.findViewById(R.id.tv_laoding);
                // Runs once, on the first show, so the text stays the one passed to the
                // constructor.
                textView.setText(contentText);
            }
        };

        dialogBase.setCancelable(false); //不可取消
        dialogBase.setCanceledOnTouchOutside(false); //点击外部不消失

    }

    public void show(){
        if (!dialogBase.isShowing()){
            dialogBase.show();
        }
    }

    public void dismiss(){
        if (dialogBase != null && dialogBase.isShowing()){
            dialogBase.dismiss();
            if (onDismissListener != null){
                onDismissListener.onDismiss();
            }
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener){
        this.onDismissListener = onDismissListener;
    }
}
