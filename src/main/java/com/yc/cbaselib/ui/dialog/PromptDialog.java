package com.yc.cbaselib.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.yc.cbaselib.R;

/**
 * 提示对话框
 */
public class PromptDialog {
    /**
     * One shared instance for every show call.
     */
    private static  PromptDialog sPromptDialog;
    private OnDialogAction mOnDialogAction;

    public PromptDialog() {

    }

    /**
     * Does not clear the callback, so the callback from an earlier four-argument show stays in
     * effect.
     */
    public static void show(Context context, String title, String message){
        if(sPromptDialog == null){
            sPromptDialog = new PromptDialog();
        }
        sPromptDialog.pop(context,title,message);
    }

    public  static void show(Context context, String title, String message, OnDialogAction onDialogAction){
        if(sPromptDialog == null){
            sPromptDialog = new PromptDialog();
        }
        // Replaces the callback for every later show, and for any dialog already open.
        sPromptDialog.mOnDialogAction = onDialogAction;
        sPromptDialog.pop(context,title,message);
    }

    /**
     * The button handlers read mOnDialogAction when clicked, not when the dialog is built. A null
     * callback makes both buttons just close the dialog.
     */
    private void pop(Context context, String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnDialogAction != null) {
                    mOnDialogAction.onClickOk();
                }
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnDialogAction != null) {
                    mOnDialogAction.onClickCancel();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public interface OnDialogAction{
        void onClickOk();
        void onClickCancel();
    }
}
