/*
 * Shows a modal text-input dialog. An EditText inflated from dialog_input is placed in an
 * AlertDialog. The confirm button hands the typed text to an OnClickPositiveButton callback. The
 * cancel button has no listener and only closes the dialog. The one-argument overload falls back
 * to the resource-based overload, using the title_input title and the blank hint.
 */
package com.yc.cbaselib.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.yc.cbaselib.R;

/**
 * 单独输入对话框
 *
 */
public class InputDialog {
    public static void show(Activity activity, OnClickPositiveButton onClickPositiveButton) {
        show(activity, R.string.title_input, R.string.blank, onClickPositiveButton);
    }

    public static void show(Activity activity, String title, String hint, final OnClickPositiveButton onClickPositiveButton) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        final EditText et = (EditText) view.findViewById(R.id.input_edit_text);
        et.setHint(hint);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the field at click time, so the callback gets whatever text is
                        // there when confirm is pressed, which is an empty string if nothing was
                        // typed; the hint is never returned.
                        onClickPositiveButton.onTextInput(et.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void show(Activity activity, int title, int hint, final OnClickPositiveButton onClickPositiveButton) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        final EditText et = (EditText) view.findViewById(R.id.input_edit_text);
        // setHint(int) and setTitle(int) look these values up as string resources, so both must be
        // valid string resource ids.
        et.setHint(hint);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickPositiveButton.onTextInput(et.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Called only from the confirm button; cancelling, pressing back or dismissing the dialog
     * never reaches it.
     */
    public interface OnClickPositiveButton {
        void onTextInput(String text);
    }
}
