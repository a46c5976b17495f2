/*
 * Full-width dialog that plays an encrypt or decrypt animation and, when closed through
 * dimissDialog, first swaps the animation text for a finished message. The constructor records the
 * direction, and onCreate inflates the layout and passes that direction to the animation view as
 * fly-in. Back-key handling is controlled by setAllowBack together with an optional listener.
 */
package com.cx.module.photo.safebox.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cx.base.conf.CXLocConfig;
import com.cx.module.photo.R;
import com.cx.tools.utils.CXUtil;

public class EncryptDialog extends Dialog{

    private Activity mContext;
    private Handler mHandler = new Handler();
    private boolean mIsEncrypt = false;
    private BankSecretAnimView mSecretAnimView;
    private View mContentView;
    private OnBackPressListener mOnBackPressListener;

    public interface OnBackPressListener{
        void onBackDialogPress();
    }

    private boolean mIsAllowBack;

    public EncryptDialog(Activity context, boolean isEncrypt) {
        super(context, R.style.JPushDialogStyle);
        this.mIsEncrypt=isEncrypt;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.cloud_encrypt_anim_dialog_layout, null);
        setContentView(mContentView);
        // The animation view exists only after onCreate. setShowText uses it without a null check,
        // so it must not be called before the dialog is created.
        mSecretAnimView = (BankSecretAnimView) mContentView.findViewById(R.id.encrypt_anim_view);
        mSecretAnimView.setFlyIn(mIsEncrypt);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the window width from the screen width in pixels held by the config, so the dialog
        // spans the screen horizontally.
        lp.width = CXLocConfig.ScreenWidthPixels;
        getWindow().setAttributes(lp);
    }
    public void setShowText(String showText){
            // Empty text is ignored, so the view keeps whatever text it already shows.
            if(!CXUtil.isEmpty(showText)){
                mSecretAnimView.setShowText(showText);
            }
    }

    public void setAllowBack(boolean withBack){
        mIsAllowBack=withBack;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // When back is allowed, the listener runs and the key is consumed, so this path never
            // closes the dialog itself. Otherwise false is returned without calling super.
            case KeyEvent.KEYCODE_BACK:
                if(mIsAllowBack){
                    if(mOnBackPressListener!=null){
                        mOnBackPressListener.onBackDialogPress();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    public void setOnBackPressListener(OnBackPressListener listener){
            this.mOnBackPressListener=listener;
    }

    public void dimissDialog() {
        // Does nothing at all when the host activity is finishing or the content was never
        // created. Otherwise the finished text follows the direction, where fly-in means
        // encryption, and the dialog is then dismissed.
        if(mContext!=null&&!mContext.isFinishing()){
            if(mSecretAnimView!=null){
                if(mSecretAnimView.isFlyIn()){
                    setShowText(mContext.getString(R.string.cloud_encrypt_finished));
                }else{
                    setShowText(mContext.getString(R.string.cloud_decrypt_finished));
                }
                dismiss();
            }
        }
    }
}
