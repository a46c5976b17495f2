/*
 * Manages one draggable overlay view in its own window, created through a Builder and kept as a
 * process-wide singleton by get(). The constructor fills WindowManager.LayoutParams from the size
 * and location and creates the view from a layout or as a plain Button. It installs drag handling
 * when floating is on, then adds the view and hides it. Two pairs of calls share mIsDisplayed:
 * show and dissmiss add the view to and remove it from the window manager, while visible and
 * invisible only change its visibility. Taps reach the registered OnclickListener through onClick,
 * or through onFloatViewClick when dragging is on.
 */
package com.jalmevel.magicbox.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jalmevel.magicbox.App;
import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.util.permission.PermissionCheckUtil;
import com.yc.cbaselib.utils.Screen;

/**
 * 悬浮球
 */
public class FloatingButton implements View.OnClickListener {

    private static final String TAG = "FloatingButton";
    /**
     * Built once by get() and kept for the life of the process. Construction adds the window when
     * the overlay permission is there; otherwise visible() adds it once the permission is granted.
     */
    private static FloatingButton sFloatingButtonInstance;

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;

    /**
     * True once the view has been added to the window manager. show and dissmiss check it so that
     * adding and removing alternate and are never repeated.
     */
    private boolean mIsDisplayed = false;
    private Point location;
    private int width;
    private int height;
    /**
     * When true, the drag touch listener is installed at construction. The Builder defaults it to
     * true.
     */
    private boolean mFloating;

    private OnclickListener onclickListener;
    private View mButton;

    private FloatingButton(Context context, Point location, int width, int height, int layoutId, boolean floating) {
        this.location = location;
        this.mContext = context;
        this.width = width;
        this.height = height;
        this.mFloating = floating;

        /** 得到窗口管理器 */
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        // This window type needs the overlay permission, or addView fails. From API 26 on only
        // TYPE_APPLICATION_OVERLAY is allowed.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;    // 系统提示窗口, 全局弹窗生效
        mParams.format = PixelFormat.TRANSLUCENT;  // 背景半透明
        // A window without focus never takes key input, so keys go to the window underneath.
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不可focus

        mParams.width = width;
        mParams.height = height;

        // 该属性与View的origin和gravity有关
        mParams.x = location.x;
        mParams.y = location.y;

        // The Builder defaults layoutId to -1, so with no layout set a plain Button is created.
        // Both branches route clicks to onClick.
        if (layoutId <= 0) {  // 默认
            mButton = new Button(mContext);
            mButton.setOnClickListener(this);
        } else { // 自定义
            mButton = LayoutInflater.from(mContext).inflate(layoutId, null);
            mButton.setOnClickListener(this);
        }

        if (mFloating) { // 可拖动
            this.floating();
        }

        // The window is added once (when permitted) but left invisible. Callers use visible() to reveal it.
        show();
        invisible();
    }

    /**
     * 单例获取
     */
    public static FloatingButton get() {
        if (null == sFloatingButtonInstance) {
            // Built with the application context from App.getInstance(), a square size from
            // Screen.dip2px(60), a negative x offset and the view_lightning layout. Dragging stays
            // on because the Builder's default is kept.
            sFloatingButtonInstance = new Builder()
                    .setHeight(Screen.dip2px(60))
                    .setWidth(Screen.dip2px(60))
                    .setLocation(new Point(-Screen.dip2px(180), 0))
                    .setLayoutId(R.layout.view_lightning)
                    .setContext(App.getInstance())
                    .build();
        }

        return sFloatingButtonInstance;
    }

    /**
     * 使FolatingButton可移这样它就可以通过拖动来改变位置
     */
    @SuppressLint("ClickableViewAccessibility")
    private void floating() {
        // onTouch returns true for every event, so the view's own click handling never runs. In
        // drag mode, taps reach the listener only through onFloatViewClick on ACTION_UP.
        mButton.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY;
            int oldOffsetX;
            int oldOffsetY;
            int tag = 0;// 悬浮球 所需成员变量

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                final float x = event.getX();
                final float y = event.getY();

                // oldOffsetX and oldOffsetY hold the window position at the start of a gesture.
                // Once a MOVE sets tag to 1 they are no longer refreshed, so the UP check measures
                // the whole drag.
                if (tag == 0) {
                    oldOffsetX = mParams.x; // 偏移量
                    oldOffsetY = mParams.y; // 偏移量
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    lastX = x;
                    lastY = y;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // The int cast applies before the division, so each MOVE adds a third of the
                    // truncated distance from the down point. For example, a finger 31.7 px to the
                    // right adds 31 / 3 = 10 px to x.
                    mParams.x += (int) (x - lastX) / 3; // 减小偏移量,防止过度抖动
                    mParams.y += (int) (y - lastY) / 3; // 减小偏移量,防止过度抖动

                    tag = 1;
                    mWindowManager.updateViewLayout(mButton, mParams); // 刷新显示
                } else if (action == MotionEvent.ACTION_UP) {
                    int newOffsetX = mParams.x;
                    int newOffsetY = mParams.y;

                    // A total move of at most 20 px on both axes counts as a tap. A larger move
                    // resets tag so that the next gesture records a fresh start position.
                    if (Math.abs(oldOffsetX - newOffsetX) <= 20
                            && Math.abs(oldOffsetY - newOffsetY) <= 20) {
                        onFloatViewClick();
                    } else {
                        tag = 0;
                    }
                }
                return true;
            }
        });
    }

    public void setOnclickListener(OnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * 点击FloatView触发的事件
     */
    private void onFloatViewClick() {
        if (onclickListener != null) {
            onclickListener.onClick(mButton);
        }
    }

    /**
     * 显示FloatingButton
     */

    public void visible() {
        // show() is called first, so the view is added here if the overlay permission was granted
        // after construction.
        show();
        if (null != mButton) {
            mButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏FloatingButton
     */
    public void invisible() {
        // Does nothing while the view is not in the window.
        if (null != mButton && mIsDisplayed) {
            mButton.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        // Needs the pop-up permission check to pass. Without the permission the call does nothing
        // and can be repeated later.
        if (mWindowManager != null && !mIsDisplayed && PermissionCheckUtil.getInstance().checkPopPermission()) {
            mIsDisplayed = true;
            mWindowManager.addView(mButton, mParams);
        }
    }

    public void dissmiss() {
        if (mWindowManager != null && mIsDisplayed) {
            mIsDisplayed = false;
            // Removes the view synchronously. A later show() adds it again with the same params,
            // including any dragged position.
            mWindowManager.removeViewImmediate(mButton);
        }
    }


    @Override
    public void onClick(View v) {
        if (onclickListener != null) {
            onclickListener.onClick(v);
        }
    }

    // ============ inner class ======================== //


    /**
     * 点击接口
     */
    public interface OnclickListener {
        void onClick(View view);
    }

    public static class Builder {
        private int layoutId = -1;
        private boolean floating = true;

        private Context mContext;
        private Point location;
        private int height;
        private int width;

        public Builder setLocation(Point location) {
            this.location = location;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * Returns void, so it cannot be part of a call chain.
         */
        public void setFloating(boolean isFloating) {
            this.floating = isFloating;
        }

        /**
         * Building adds the window to the screen at once when the overlay permission is there. The
         * context must provide a WindowManager.
         */
        public FloatingButton build() {
            // Width and height default to 0 and location to null when not set. The constructor
            // reads location.x, so setLocation is required.
            return new FloatingButton(mContext, location, width, height, layoutId, floating);
        }
    }
}
