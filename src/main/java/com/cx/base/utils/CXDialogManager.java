/*
 * A base factory for the app's custom CXDialog and CXGameSpalishDialog windows, left abstract so
 * that a subclass supplies the default locationer. Most tips methods inflate a content layout and
 * fill in its text. They then hand that view to one of the createDialog overloads. Each overload
 * drives a fresh CXDialog.CXBaseBuilder through the same setter chain and returns
 * builder.create(). The overloads differ only in whether they add a close button and whether they
 * pass isAlarm. No state is kept between calls apart from defLocationer, so each call yields an
 * independent dialog.
 */
package com.cx.base.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cx.base.R;
import com.cx.base.widgets.CXDialog;
import com.cx.base.widgets.CXGameSpalishDialog;

/**
 * 对话框工厂
 */
public abstract class CXDialogManager {
    /**
     * Default locationer supplied by the subclass; it may be null, since the constructor accepts
     * whatever it is given.
     */
    protected CXDialog.CXDialogLocationer defLocationer = null;

    /**
     * Protected, so instances come only from subclasses, which choose the default locationer
     * passed to super.
     */
    protected CXDialogManager(CXDialog.CXDialogLocationer defLocationer) {
        super();
        this.defLocationer = defLocationer;
    }

    //提示框
    public CXDialog createTipsDialog(Context context, int themeResId, CharSequence title,
                                     String msg, CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                     CharSequence delTxt, DialogInterface.OnClickListener delCb, CXDialog.CXDialogLocationer locationer) {


        // The tips layout's root view must itself be a TextView, or this cast throws
        // ClassCastException. msg is parsed as HTML, so markup such as bold tags renders as
        // formatting instead of appearing as literal text.
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.base_dialog_content_tips, null);
        tv.setText(Html.fromHtml(msg));
        return createDialog(context, themeResId, title, tv, tipsBut, cb, delTxt, delCb, locationer);
    }

    /**
     * Same as the overload above, except that isAlarm is forwarded, so this routes to the
     * createDialog variant that calls builder.setAlarm.
     */
    public CXDialog createTipsDialog(Context context, int themeResId, CharSequence title,
                                     String msg, CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                     CharSequence delTxt, DialogInterface.OnClickListener delCb, CXDialog.CXDialogLocationer locationer,boolean isAlarm) {
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.base_dialog_content_tips, null);
        tv.setText(Html.fromHtml(msg));
        return createDialog(context, themeResId, title, tv, tipsBut, cb, delTxt, delCb, locationer, isAlarm);
    }

    public CXDialog createTwoTipsDialog(Context context, int themeResId, CharSequence title, String msg1,
                                        String msg2, CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                        CharSequence delTxt, DialogInterface.OnClickListener delCb, CXDialog.CXDialogLocationer locationer, boolean isAlarm) {
        // The two messages are set as plain text, not through Html.fromHtml, so markup in msg1 or
        // msg2 shows literally.
        View v = LayoutInflater.from(context).inflate(R.layout.base_dialog_content_two_tips, null);
        TextView tv1 = (TextView) v.findViewById(R.id.tv_cloud_atuo_sync_dialog_1);
        TextView tv2 = (TextView) v.findViewById(R.id.tv_cloud_atuo_sync_dialog_2);
        tv1.setText(msg1);
        tv2.setText(msg2);
        return createDialog(context, themeResId, title, v, tipsBut, cb, delTxt, delCb, locationer, isAlarm);
    }

    /**
     * Receives the text typed into the input dialog when its confirm button is pressed.
     */
    public interface OnConfirmInputListener {
        void onConfirmInputListener(String input);
    }

    public CXDialog createInputDialog(Context context, int themeResId, CharSequence title,
                                      String msg, CharSequence tipsBut, final OnConfirmInputListener cb,
                                      CharSequence delTxt, DialogInterface.OnClickListener delCb, CXDialog.CXDialogLocationer locationer, boolean isAlarm) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.base_dialog_content_input, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_cloud_atuo_sync_dialog_1);
        final EditText input = (EditText) view.findViewById(R.id.input);
        tv.setText(msg);
        // The wrapper reads the EditText at click time, not at build time, so the listener gets
        // whatever the user typed last. A null cb is only dereferenced on that click, where it
        // throws NullPointerException.
        return createDialog(context, themeResId, title, view, tipsBut, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.onConfirmInputListener(input.getText().toString());
            }
        }, delTxt, delCb, locationer, isAlarm);
    }


    public CXDialog createAddSecretTipsDialog(Context context, int themeResId, CharSequence title, int count,
                                              CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                              CharSequence delTxt, DialogInterface.OnClickListener delCb, CXDialog.CXDialogLocationer locationer, boolean isAlarm, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        View v = LayoutInflater.from(context).inflate(R.layout.base_dialog_content_checkbox_hint, null);
        TextView info = (TextView) v.findViewById(R.id.info);
        CheckBox nextTimeCb = (CheckBox) v.findViewById(R.id.cb_next_time);  //不再提醒
        // count fills the format placeholder of the string resource. For example, count 3 is
        // substituted before the result is parsed as HTML on the next line.
        String str = context.getString(R.string.base_comfir_add_dialog_text, count);
        info.setText(Html.fromHtml(str));
        // The dialog never reads the checkbox itself. The caller learns its state only through
        // this listener and must store it there.
        nextTimeCb.setOnCheckedChangeListener(onCheckedChangeListener);
        return createDialog(context, themeResId, title, v, tipsBut, cb, delTxt, delCb, locationer, isAlarm);
    }

    /**
     * No close button and no alarm flag are set here, so the builder keeps whatever defaults it
     * has for those.
     */
    public CXDialog createDialog(Context context, int themeResId, CharSequence title,
                                 View view, CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                 CharSequence delTxt, DialogInterface.OnClickListener delCb, CXDialog.CXDialogLocationer locationer) {
        CXDialog.CXBaseBuilder builder = new CXDialog.CXBaseBuilder(context);
        builder.setTheme(themeResId);
        builder.setTitle(title);
        builder.setContentView(view);
        builder.setConfirmBtn(tipsBut, cb);
        builder.setCancelBut(delTxt, delCb);
        builder.setLocationer(locationer);
        return builder.create();
    }

    /**
     * Only theme, content and placement are set: there is no title and no buttons, so the supplied
     * view must carry its own controls.
     */
    public CXDialog createShareDialog(Context context, int themeResId, View view, CXDialog.CXDialogLocationer locationer) {
        CXDialog.CXBaseBuilder builder = new CXDialog.CXBaseBuilder(context);
        builder.setTheme(themeResId);
        builder.setContentView(view);
        builder.setLocationer(locationer);
        return builder.create();
    }

    //有关闭按钮提示框
    public CXDialog createTipsDialog(Context context, int themeResId, CharSequence title,
                                     String msg, CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                     CharSequence delTxt, DialogInterface.OnClickListener delCb,
                                     final DialogInterface.OnClickListener closeCb, CXDialog.CXDialogLocationer locationer) {


        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.base_dialog_content_tips, null);
        if (tv != null) {
            tv.setText(Html.fromHtml(msg));
        }
        // closeCb is forwarded so the resulting dialog also gets the close button that the builder
        // wires up via setColseBut.
        return createDialog(context, themeResId, title, tv, tipsBut, cb, delTxt, delCb, closeCb, locationer);
    }

    /**
     * Identical to the plain overload except that setColseBut is called between the confirm and
     * cancel setters.
     */
    public CXDialog createDialog(Context context, int themeResId, CharSequence title,
                                 View view, CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                 CharSequence delTxt, DialogInterface.OnClickListener delCb,
                                 DialogInterface.OnClickListener closeCb, CXDialog.CXDialogLocationer locationer) {
        CXDialog.CXBaseBuilder builder = new CXDialog.CXBaseBuilder(context);
        builder.setTheme(themeResId);
        builder.setTitle(title);
        builder.setContentView(view);
        builder.setConfirmBtn(tipsBut, cb);
        builder.setColseBut(closeCb);
        builder.setCancelBut(delTxt, delCb);
        builder.setLocationer(locationer);
        return builder.create();
    }

    /**
     * Adds builder.setAlarm(isAlarm) to the plain setter chain. The create methods that take
     * isAlarm all funnel through this overload or the one below.
     */
    public CXDialog createDialog(Context context, int themeResId, CharSequence title,
                                 View view, CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                 CharSequence delTxt, DialogInterface.OnClickListener delCb, CXDialog.CXDialogLocationer locationer,
                                 boolean isAlarm) {
        CXDialog.CXBaseBuilder builder = new CXDialog.CXBaseBuilder(context);
        builder.setTheme(themeResId);
        builder.setTitle(title);
        builder.setContentView(view);
        builder.setConfirmBtn(tipsBut, cb);
        builder.setCancelBut(delTxt, delCb);
        builder.setLocationer(locationer);
        builder.setAlarm(isAlarm);
        return builder.create();
    }

    /**
     * The fullest variant: close button plus alarm flag. Every other CXDialog overload is this
     * chain minus one or both of those calls.
     */
    public CXDialog createDialog(Context context, int themeResId, CharSequence title,
                                 View view, CharSequence tipsBut, DialogInterface.OnClickListener cb,
                                 CharSequence delTxt, DialogInterface.OnClickListener delCb,
                                 DialogInterface.OnClickListener closeCb, CXDialog.CXDialogLocationer locationer,
                                 boolean isAlarm) {
        CXDialog.CXBaseBuilder builder = new CXDialog.CXBaseBuilder(context);
        builder.setTheme(themeResId);
        builder.setTitle(title);
        builder.setContentView(view);
        builder.setConfirmBtn(tipsBut, cb);
        builder.setColseBut(closeCb);
        builder.setCancelBut(delTxt, delCb);
        builder.setLocationer(locationer);
        builder.setAlarm(isAlarm);
        return builder.create();
    }

    //没反应的dialog
    public CXGameSpalishDialog createDialog(Context context, int themeResId, View view) {
        // Builds a CXGameSpalishDialog from theme and content only, with no buttons or locationer,
        // so the view alone defines how it looks.
        CXGameSpalishDialog.CXBaseBuilder builder = new CXGameSpalishDialog.CXBaseBuilder(context);
        builder.setTheme(themeResId);
        builder.setContentView(view);
        return builder.create();
    }

    //游戏中心通用dialog模板
    public CXGameSpalishDialog createDialog(Context context, int themeResId, View view, CXGameSpalishDialog.CXGameDialogLocationer locationer) {
        // Same as the overload above, but it also applies the game dialog's own locationer type,
        // which is distinct from CXDialog's.
        CXGameSpalishDialog.CXBaseBuilder builder = new CXGameSpalishDialog.CXBaseBuilder(context);
        builder.setTheme(themeResId);
        builder.setContentView(view);
        builder.setLocationer(locationer);
        return builder.create();
    }
}
