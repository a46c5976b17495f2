package com.cx.module.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 自动分配每个item的widget
 */
public class AutoAssignLinearLayout extends LinearLayout {

    /**
     * Indices of the children that are not GONE, rebuilt on every size change.
     */
    private ArrayList<Integer> mVisibleIndexList;
    /**
     * Measured width of the first non-GONE child, captured once and left at 0 until a size change
     * happens while children exist.
     */
    private int mChildOriginWidth;
    private int mChildVisibleCount;
    /**
     * Display width, read once at construction and never refreshed afterwards.
     */
    private int mScreenWidth;

    public AutoAssignLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public AutoAssignLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoAssignLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mScreenWidth = ((WindowManager) getContext()
                .getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        mVisibleIndexList = new ArrayList<>();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first non-GONE child is sampled, and its width stands for every child in the
        // fit check below.
        if (mChildOriginWidth == 0 && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getVisibility() != View.GONE) {
                    mChildOriginWidth = getChildAt(i).getMeasuredWidth();
                    break;
                }
            }
        }

        // Runs on every size change, after the sample width has been captured.
        reseatInitChild();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void reseatInitChild() {
        mChildVisibleCount = 0;
        mVisibleIndexList.clear();
        for (int i = 0; i < getChildCount(); i++) {
            // INVISIBLE children still occupy a slot, so they are counted, and only GONE ones are
            // skipped.
            if (getChildAt(i).getVisibility() == View.VISIBLE ||
                    getChildAt(i).getVisibility() == View.INVISIBLE) {
                mChildVisibleCount++;
                mVisibleIndexList.add(i);
            }
        }

        // Children are widened only when they fit with room to spare: three children of 200 px on
        // a 1080 px screen give 600 < 1080, so each becomes 360 px.
        if (mVisibleIndexList.size() > 0 && mChildOriginWidth * mChildVisibleCount < mScreenWidth) {
            reseatChildWidth();
        }
    }

    private void reseatChildWidth() {
        for (int i = 0; i < mVisibleIndexList.size(); i++) {
            final View child = getChildAt(mVisibleIndexList.get(i));
            // Posted so the layout params change after the current layout pass, not inside
            // onSizeChanged.
            child.post(new Runnable() {
                               @Override
                               public void run() {
                                   LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                                   // Integer division drops the remainder: 1080 / 7 gives 154 px
                                   // each, leaving 2 px unused.
                                   layoutParams.width = mScreenWidth / mChildVisibleCount;
                                   child.setLayoutParams(layoutParams);
                               }
                           }
            );

        }
    }

}
