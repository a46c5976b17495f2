/*
 * Base class for dialogs that show a layout chosen by the subclass in a window sized as a fraction
 * of the display. A subclass supplies getContentLayoutId() and initView(). On first show, onCreate
 * inflates the layout into mRootView and calls initView. It then wires the stored click listener
 * to the registered ids, and finally sizes the window and makes its background transparent.
 * setClickListener and setLayoutParams only store values that onCreate reads, so they must be
 * called before the dialog is created to have any effect.
 */
package com.jalmevel.magicbox.ui.fragment.settings.sub.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 基础对话框：
 * <p><p/>
 * 此基类默认采用宽度占屏幕80%，高度占屏幕50%，如需特别修改，可以调用setLayoutParams()方法。
 * <p><p/>
 * 对于数据初始化，则有强类型对象接口setData()来设置，然后再initView()中使用解析，并设置好初始值。
 */
public abstract class BaseDialog<T> extends Dialog {

    /**
     * The base class never reads this value; it stays null until setData is called.
     */
    private T data;

    /**
     * 定义需要处理点击事件的控件ID集合
     */
    private int[] ids;

    /**
     * 定义View对象,即Dialog的布局管理器
     */
    protected View mRootView;

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener;

    /**
     * 定义Dialog宽度占屏幕的比例
     */
    private double widthProportion;
    /**
     * 定义Dialog高度占屏幕的比例
     */
    private double heightProportion;

    /**
     * 上下文对象
     */
    protected Context mContext;

    public BaseDialog(Context context) {
        this(context, 0.8, 0.5);
    }

    public BaseDialog(Context context, double widthProportion, double heightProportion) {
        super(context);
        this.widthProportion = widthProportion;
        this.heightProportion = heightProportion;
        this.mContext = context;
    }

    public BaseDialog(Context context, int themeResId, double widthProportion, double heightProportion) {
        super(context, themeResId);
        this.widthProportion = widthProportion;
        this.heightProportion = heightProportion;
        this.mContext = context;
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                         double widthProportion, double heightProportion) {
        super(context, cancelable, cancelListener);
        this.widthProportion = widthProportion;
        this.heightProportion = heightProportion;
        this.mContext = context;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return this.data;
    }

    /**
     * 设置点击事件
     *
     * @param listener 点击事件
     * @param ids      需要处理点击事件的控件ID
     */
    public void setClickListener(View.OnClickListener listener, int... ids) {
        // The listener is only stored here and is attached in onCreate. A later call replaces the
        // stored listener and ids but does not rewire views that are already set up.
        this.clickListener = listener;
        this.ids = ids;
    }


    /**
     * 初始化点击事件
     */
    private void initListener() {
        // With no ids registered, no listeners are attached. Ids with no matching view in the
        // inflated layout are skipped.
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            View v = mRootView.findViewById(id);
            if (v != null) {
                v.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent, so the root's layout_* attributes are not
        // applied. The window size comes from initLayoutParams instead.
        mRootView = LayoutInflater.from(mContext).inflate(getContentLayoutId(), null);

        setContentView(mRootView);
        // initView runs after setContentView so that subclasses can find views under mRootView.
        // initListener then works on the same tree. Dialog calls onCreate once, so all of this
        // runs only on the first show.
        initView();
        initListener();
        initLayoutParams();
    }

    /**
     * 设置Dialog的参数
     */
    public void setLayoutParams(double widthProportion, double heightProportion) {
        // Takes effect only if called before onCreate, because the proportions are read once in
        // initLayoutParams.
        this.widthProportion = widthProportion;
        this.heightProportion = heightProportion;
    }

    /**
     * 设置Dialog的参数
     *
     */
    private void initLayoutParams() {
        Window window = getWindow();
        // 窗口的背景色透明
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 获取屏幕尺寸
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Point size = new Point();
        display.getSize(size);
        // Example: on a 1080x1920 display with the defaults 0.8 and 0.5, width = (int)(1080*0.8) =
        // 864 and height = (int)(1920*0.5) = 960. The int cast drops any fraction.
        layoutParams.height = (int) (size.y * heightProportion);
        layoutParams.width = (int) (size.x * widthProportion);
        window.setAttributes(layoutParams);
    }

    /**
     * 子类实现，返回Dialog的内容布局layoutID
     */
    public abstract int getContentLayoutId();

    /**
     * 子类实现，初始化View对象
     */
    public abstract void initView();
}
