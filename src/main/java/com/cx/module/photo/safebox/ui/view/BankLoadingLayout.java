/*
 * LoadingDataLayout subclass that adds only the Context and AttributeSet constructor, the one used
 * when it is inflated from an XML layout.
 */
package com.cx.module.photo.safebox.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cx.base.widgets.LoadingDataLayout;

/**
 * 保险箱页面的加载中视图
 */
public class BankLoadingLayout extends LoadingDataLayout {

    public BankLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
