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
     * Clears the callback, so the buttons of this prompt just close the dialog.
     */
    public static void show(Context context, String title, String message){
        if(sPromptDialog == null){
            sPromptDialog = new PromptDialog();
        }
        sPromptDialog.mOnDialogAction = null;
        sPromptDialog.pop(context,title,message);
    }

    public  static void show(Context context, String title, String message, OnDialogAction onDialogAction){
        if(sPromptDialog == null){
            sPromptDialog = new PromptDialog();
        }
        // Used by this prompt's buttons only; a dialog already open keeps its own callback.
        sPromptDialog.mOnDialogAction = onDialogAction;
        sPromptDialog.pop(context,title,message);
    }

    /**
     * The button handlers keep the callback set when the dialog is built. A null callback makes
     * both buttons just close the dialog.
     */
    private void pop(Context context, String title,String message){
        final OnDialogAction onDialogAction = mOnDialogAction;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onDialogAction != null) {
                    onDialogAction.onClickOk();
                }
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onDialogAction != null) {
                    onDialogAction.onClickCancel();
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
