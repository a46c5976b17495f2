/*
 * Draws a square grid of GestureLockView points and records the order in which a finger passes
 * over them as a gesture pattern. The first onMeasure builds the grid. After that, touch events
 * add point ids to mCheckedIDs and extend mPath between point centers. dispatchDraw paints that
 * path plus a trailing segment to the finger. On finger up, the registered OnGestureCheckListener
 * judges the id list, and the result colors the points and the line and sets arrow angles; redraw
 * clears everything, but only once a first draw has happened.
 */
package com.cx.module.photo.safebox.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cx.base.utils.CXDisplayUtil;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.ui.view.GestureLockView.Status;

import java.util.ArrayList;
import java.util.List;

public class GestureLockViewGroup extends RelativeLayout {
    private final String TAG = GestureLockViewGroup.class.getSimpleName();

    private final int DEFAULT_ROW_POINTS = 3;

    /**
     * Both dimensions are set to the same value in onMeasure, the smaller of the two measure-spec
     * sizes.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Side of each point view in pixels, also used to size the touch hit zone; it stays 0 until
     * the first measure.
     */
    private int mGestureLockViewWidth;
    private int mMargin;

    /**
     * 内圆颜色
     */
    private int mInnerCircleColor = 0xFFF5F5F5;
    /**
     * 外圆颜色
     */
    private int mOuterCircleColor = 0xFF666666;
    /**
     * 外圆disabled颜色
     */
    private int mOuterCircleDisabledColor = 0xFFE1E1E1;
    /**
     * checking连线的颜色
     */
    private int mCheckingColor = 0xFF107AF2;
    /**
     * check匹配成功的颜色
     */
    private int mCheckedMatchColor = 0xFF107AF2;
    /**
     * checked不匹配的颜色
     */
    private int mCheckedMismatchColor = 0xFFF85353;

    private GestureLockView[] mGestureLockViews;

    private final boolean DEFAULT_POINT_RECHECKABLE = false;

    /**
     * Ids of the points in the order they were hit (ids run from 1 to mRowPoints squared); the
     * listener receives this live list, which redraw clears.
     */
    private List<Integer> mCheckedIDs = new ArrayList<Integer>();

    /**
     * Set from row_points when it appears in the XML attributes. Otherwise it keeps
     * DEFAULT_ROW_POINTS.
     */
    private int mRowPoints = DEFAULT_ROW_POINTS;

    /**
     * 指定中间一个点是否是复用的，默认不是
     */
    private boolean mPointRecheckable;
    private Paint mPaint;

    private Path mPath;
    /**
     * Center of the most recently checked point; the segment to the finger starts here.
     */
    private int mLastPathX;
    private int mLastPathY;
    /**
     * End of the trailing segment: it follows the finger while moving and is set to the last
     * center on finger up, so the segment has zero length.
     */
    private Point mTempTarget = new Point();


    /**
     * 只整理需要用到的属性
     */
    public GestureLockViewGroup(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        // Only attributes actually present in the XML are visited, so each unset color keeps its
        // field default.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.GestureLockViewGroup, defStyle, 0);
        int n = a.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.GestureLockViewGroup_inner_circle_color) {
                mInnerCircleColor = a.getColor(attr, mInnerCircleColor);
            } else if (attr == R.styleable.GestureLockViewGroup_outer_circle_color) {
                mOuterCircleColor = a.getColor(attr, mOuterCircleColor);
            } else if (attr == R.styleable.GestureLockViewGroup_outer_circle_disabled_color) {
                mOuterCircleDisabledColor = a.getColor(attr, mOuterCircleDisabledColor);
            } else if (attr == R.styleable.GestureLockViewGroup_checking_color) {
                mCheckingColor = a.getColor(attr, mCheckingColor);
            } else if (attr == R.styleable.GestureLockViewGroup_checked_match_color) {
                mCheckedMatchColor = a.getColor(attr, mCheckedMatchColor);
            } else if (attr == R.styleable.GestureLockViewGroup_checked_mismatch_color) {
                mCheckedMismatchColor = a.getColor(attr, mCheckedMismatchColor);
            } else if (attr == R.styleable.GestureLockViewGroup_row_points) {
                mRowPoints = a.getInt(attr, DEFAULT_ROW_POINTS);
            } else if (attr == R.styleable.GestureLockViewGroup_point_recheckable) {
                mPointRecheckable = a.getBoolean(attr, DEFAULT_POINT_RECHECKABLE);
            }
        }
        a.recycle();
        // Round caps and joins keep the polyline corners smooth at each point center.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPath = new Path();
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Forces a square: a 1080x1600 spec gives 1080x1080.
        mWidth = mHeight = mWidth < mHeight ? mWidth : mHeight;
        setMeasuredDimension(mWidth, mHeight);
        // Children are created only once, from the first measured width; later size changes do not
        // resize them.
        if (mGestureLockViews == null) {
            mGestureLockViews = new GestureLockView[mRowPoints * mRowPoints];
            mGestureLockViewWidth = (int) (mWidth * 0.2516F);
            // With a side of 1000 and no navigation bar: cell 251, margin 121, so a 3-point row
            // spans 2+251+121+251+121+251 = 997.
            mMargin = (int) (mWidth * (CXDisplayUtil.hasNavigationBar(getContext()) ? 0.1051F : 0.1208F));
            // One dp rounded to whole pixels, for example density 3.0 gives 3.
            mPaint.setStrokeWidth((int) (getContext().getResources().getDisplayMetrics().density * 1.0f + 0.5f));

            for (int i = 0; i < mGestureLockViews.length; i++) {
                mGestureLockViews[i] = new GestureLockView(getContext(), mInnerCircleColor, mOuterCircleColor, mOuterCircleDisabledColor, mCheckingColor, mCheckedMatchColor, mCheckedMismatchColor);
                // Ids start at 1 so that RIGHT_OF and BELOW rules and findViewById in the
                // finger-up pass can refer to each point.
                mGestureLockViews[i].setId(i + 1);
                mGestureLockViews[i].setStatus(GestureLockView.Status.STATUS_INI);
                RelativeLayout.LayoutParams lockerParam = new RelativeLayout.LayoutParams(mGestureLockViewWidth, mGestureLockViewWidth);

                if (i % mRowPoints != 0) {//不是第一列
                    lockerParam.addRule(RelativeLayout.RIGHT_OF, mGestureLockViews[i - 1].getId());
                }
                if (i > mRowPoints - 1) {
                    lockerParam.addRule(RelativeLayout.BELOW, mGestureLockViews[i - mRowPoints].getId());
                }
                // Left 2 only for the first column, right margin except on the last column, bottom
                // margin except on the last row.
                lockerParam.setMargins((i % mRowPoints == 0 ? 2 : 0), 0, (i % mRowPoints == mRowPoints - 1 ? 0 : mMargin), (i < mRowPoints * (mRowPoints - 1) ? mMargin : 0));
                addView(mGestureLockViews[i], lockerParam);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Resets the points to initial or disabled status and invalidates before the enabled flag
        // changes.
        redraw(enabled ? Status.STATUS_INI : Status.STATUS_DISABLE, true);
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when disabled, because true is returned in every case.
        if (isEnabled()) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // No break: after clearing the last pattern, DOWN runs the MOVE code so the
                    // point under the first touch is checked at once.
                    redraw(Status.STATUS_INI, false);
                case MotionEvent.ACTION_MOVE:
                    mPaint.setColor(mCheckingColor);
                    GestureLockView lockView = getChildByPos(x, y);
                    if (lockView != null) {
                        int id = lockView.getId();
                        // Recheckable mode lets a point be added again, just not twice in a row;
                        // otherwise each id can be added only once.
                        if ((mPointRecheckable && (mCheckedIDs.size() == 0 || id != mCheckedIDs.get(mCheckedIDs.size() - 1)))
                                || (!mPointRecheckable && !mCheckedIDs.contains(id))) {
                            mCheckedIDs.add(id);
                            lockView.setStatus(Status.STATUS_CHECKING);
                            if (mOnGestureCheckListener != null) {
                                mOnGestureCheckListener.onPointChecked(id);
                            }
                            // Halves are taken before adding, so left 251 and right 502 give 125 +
                            // 251 = 376.
                            mLastPathX = lockView.getLeft() / 2 + lockView.getRight() / 2;
                            mLastPathY = lockView.getTop() / 2 + lockView.getBottom() / 2;
                            // The first point starts the path, and each later point adds a line to
                            // it.
                            if (mCheckedIDs.size() == 1) {
                                mPath.moveTo(mLastPathX, mLastPathY);
                            } else {
                                mPath.lineTo(mLastPathX, mLastPathY);
                            }
                        }
                    }
                    mTempTarget.x = x;
                    mTempTarget.y = y;
                    break;
                case MotionEvent.ACTION_UP:
                    boolean matchResult = false;
                    if (mOnGestureCheckListener != null) {
                        // With no points checked the listener is skipped and matchResult stays
                        // false, so the mismatch color is used.
                        if (mCheckedIDs.size() > 0) {
                            matchResult = mOnGestureCheckListener.onGestureDone(mCheckedIDs);
                        }
                    }
                    mPaint.setColor(matchResult ? mCheckedMatchColor : mCheckedMismatchColor);
                    mTempTarget.x = mLastPathX;
                    mTempTarget.y = mLastPathY;
                    changeItemMode(matchResult ? Status.STATUS_CHECKED_MATCH : Status.STATUS_CHECKED_MISMATCH);
                    int nextIndex = 0;
                    // For each consecutive pair the arrow is set on the earlier point: a next
                    // point to the right gives atan2(0,+)=0 plus 90 = 90, and one directly below
                    // gives 90 + 90 = 180.
                    while (nextIndex + 1 < mCheckedIDs.size()) {
                        int nextId = mCheckedIDs.get(nextIndex);
                        int nextNextId = mCheckedIDs.get(nextIndex + 1);
                        GestureLockView nextChild = (GestureLockView) findViewById(nextId);
                        GestureLockView nextNextChild = (GestureLockView) findViewById(nextNextId);
                        int dx = nextNextChild.getLeft() - nextChild.getLeft();
                        int dy = nextNextChild.getTop() - nextChild.getTop();
                        int degree = (int) Math.toDegrees(Math.atan2(dy, dx)) + 90;
                        nextChild.setArrowDegree(degree);
                        nextIndex++;
                    }
                    break;
                default:
                    break;
            }
            invalidate();
        }
        return true;
    }

    public void redraw(Status status, boolean cleanPath) {
        // Before the first dispatchDraw nothing is reset; this also avoids iterating
        // mGestureLockViews before onMeasure has created it. cleanPath only decides whether
        // invalidate is called, since the path is reset either way.
        if (hasDrawn) {
            mCheckedIDs.clear();
            mPath.reset();
            for (GestureLockView g : mGestureLockViews) {
                g.setStatus(status);
                g.setArrowDegree(-1);
            }
            if (cleanPath) {
                invalidate();
            }
        }
    }

    private GestureLockView getChildByPos(int x, int y) {
        // Returns the first point in array order whose inset area contains the touch, or null.
        for (GestureLockView gestureLockView : mGestureLockViews) {
            if (isPosInCurrentChild(gestureLockView, x, y)) {
                return gestureLockView;
            }
        }
        return null;
    }

    private boolean isPosInCurrentChild(View v, int x, int y) {
        // The hit area is shrunk by 12% of the cell width on each side, so with a 251-pixel cell
        // the touch must be at least 30 pixels inside the edge.
        int xMargin = (int) (mGestureLockViewWidth * 0.12);
        return x >= v.getLeft() + xMargin && x <= v.getRight() - xMargin && y >= v.getTop() + xMargin && y <= v.getBottom() - xMargin;
    }

    private void changeItemMode(Status status) {
        for (GestureLockView gestureLockView : mGestureLockViews) {
            // Only checked points take the result status; the others keep their current status.
            if (mCheckedIDs.contains(gestureLockView.getId())) {
                gestureLockView.setStatus(status);
            }
        }
    }

    private OnGestureCheckListener mOnGestureCheckListener;

    public void setOnGestureCheckListener(OnGestureCheckListener listener) {
        mOnGestureCheckListener = listener;
    }

    public interface OnGestureCheckListener {
        /**
         * 点中回调
         */
        void onPointChecked(int id);

        /**
         * @return 如果匹配则返回true
         */
        boolean onGestureDone(List<Integer> pattern);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The path is drawn after the children, so the line lies on top of the points.
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
        // A last center of 0 on either axis skips the trailing segment.
        if (mCheckedIDs.size() > 0 && mLastPathX != 0 && mLastPathY != 0) {
            canvas.drawLine(mLastPathX, mLastPathY, mTempTarget.x, mTempTarget.y, mPaint);
        }
        // Set only after a real draw, which enables redraw from then on.
        hasDrawn = true;
    }

    private boolean hasDrawn = false;

    public boolean hasDrawn() {
        return hasDrawn;
    }
}
