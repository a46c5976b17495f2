/*
 * TextView that stores a fly-in flag for callers to read back; setShowText only sets the text, and
 * the flag does not change how the view draws.
 */
package com.cx.module.photo.safebox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 加密（飞入）或解密（飞出）时显示的提示
 */
public class BankSecretAnimView extends TextView {
    private boolean flyIn;

    public BankSecretAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlyIn(boolean flyIn) {
        this.flyIn = flyIn;
    }

    public boolean isFlyIn() {
        return flyIn;
    }

    public void setShowText(String text) {
        setText(text);
    }
}
