package com.jalmevel.magicbox.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.task.TaskExecutor;
import com.yc.cbaselib.ui.base.BaseFrameLayout;

/**
 * 进度
 */
public class MaskProgressView extends BaseFrameLayout {
    private static final String TAG = "MaskProgressView";

    private IconProgressView mIconProgressView;

    // 是否处于扫描中
    private volatile boolean mIsSweeping = false;

    // 当前扫描轮次，旧循环据此退出
    private volatile int mSweepGen = 0;

    // 处理线程内部进度跳转
    private int mProgress = 0;

    private boolean mIsRise = true;

    private Handler mHandler;

    public MaskProgressView(Context context) {
        super(context);
    }

    public MaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_mask_progress;
    }

    @Override
    protected void onCreateLayout(Context context) {
        super.onCreateLayout(context);
        mIconProgressView = findViewById(R.id.icon_progress);
        // Bound to the main looper, so posted steps run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        mIconProgressView.setProgress(progress);
    }


    /**
     * 开始扫描
     *
     * @param intervalMs 每步间隔（毫秒）
     */
    public void startSweep(final int intervalMs) {
        // One loop per view on TaskExecutor: a call while it sweeps starts no other.
        if (mIsSweeping) return;
        mIsSweeping = true;
        final int sweepGen = ++mSweepGen;

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The increment and the wrap check run later on the main thread.
                // The counter covers about 0 to 199. At the default 250 ms a
                // full cycle takes about 50 s.
                while (mIsSweeping && sweepGen == mSweepGen) {
                    // 使用该hander可进行UI操作
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(mProgress++);
                            if (mProgress >= 200) {
                                mProgress = 0;
                            }
                        }
                    });

                    try {
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 开始扫描
     */
    public void startSweep() {
        startSweep(250);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view off the screen sweeps no more and frees its TaskExecutor thread.
        stopSweep();
    }

    /**
     * 停止扫描
     */
    public void stopSweep() {
        // Only clears the flag. The loop ends after its current sleep, and steps already posted
        // still run.
        mIsSweeping = false;
    }
}
