/*
 * A circular gauge view that draws a number with a suffix in its centre and a ring around it.
 * While scanning, a gradient arc spins a full turn every 1.5 s. Stopping the scan plays a Y-axis
 * flip; if the text still shows progress, that is followed by a fade out and in combined with a
 * reverse flip, which switches the text from progress to score at its midpoint. The number shown
 * comes from mCountAnimator, which setProgress, addScore and the animation listeners feed. Text
 * and ring colour come from getScoreColor. The animations only set shared fields or the view
 * transformation and call invalidate; onDraw reads those fields.
 */
package com.cx.tidy.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.cx.module.photo.R;
import com.cx.tools.loglocal.CXLog;

public class BreathView extends View {

    private static final String TAG = "BreathView";
    private static final int TYPE_PROGRESS = 1;
    /**
     * When true the suffix is always "%", whatever textType is.
     */
    public boolean isOnlypecent = false;
    /**
     * Running score starting at 100. It reaches the counter only through addScore, the fade's
     * repeat, or a flip ending during a scan.
     */
    private int mScore = 100;
    /**
     * Chooses the suffix and the colour rule. It moves from TYPE_PROGRESS to TYPE_SCORE in the
     * listeners, and only resetData moves it back.
     */
    private int textType = TYPE_PROGRESS;
    private static final int TYPE_SCORE = 2;
    private CustomAnimation mSweepAnimation;
    private PaintFlagsDrawFilter mDrawFilter;
    private AnimationSet mAnimationSet;
    /**
     * Canvas rotation in degrees, 0 to 360, written by SweepAnimation.
     */
    private float mSweepDegree = 0;
    private int mSweepRadius; // 扫描圆弧的半径
    private RectF mSweepArcRect;// 扫描圆弧的外接矩形
    private Paint mPaint;
    private Rect mTextBounds = new Rect();
    private SweepGradient mSweepGradient;

    private int mWidth;
    private int mHeight;
    private int mCenterX;
    private int mCenterY;
    private int mCircleWidth;
    private int mOffset = 0;

    private CustomAnimation mAlphaAnimation;
    /**
     * Text alpha from 0 to 255, driven by AlphaAnimation; it starts fully opaque.
     */
    private int mTextAlpha = 255;
    private CustomAnimation mYAnimation;
    private ViewCountAnimator mCountAnimator;
    private RotateYAnimation mRotateYInterpolated;
    private int mBSize;
    private int mSsize;


    private int mStartColor;
    private int mEndColor;
    private State mState = State.normal;

    private enum State {
        scaning,
        normal,
        tidying,
    }

    private void initial(Context context, AttributeSet attrs, int defStyleAttr) {
        mSweepAnimation = new CustomAnimation(new SweepAnimation());
        mSweepAnimation.setDuration(1500);
        mSweepAnimation.setInterpolator(new LinearInterpolator());
        mSweepAnimation.setRepeatCount(Animation.INFINITE);

        mCountAnimator = new ViewCountAnimator(this, 25);

        // 750 ms with one reversed repeat, so alpha runs 255 to 0 and back to 255 over 1.5 s, the
        // same length as the flip. The repeat point, where the text is fully transparent, is where
        // it turns into the score.
        AlphaAnimation alphaAnimation = new AlphaAnimation();
        mAlphaAnimation = new CustomAnimation(alphaAnimation);
        mAlphaAnimation.setDuration(750);
        mAlphaAnimation.setRepeatCount(1);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setAnimationListener(alphaAnimation);


        // Plays the flip once over 1.5 s. Its listener chains the next step when it ends.
        mRotateYInterpolated = new RotateYAnimation();
        mYAnimation = new CustomAnimation(mRotateYInterpolated);
        mYAnimation.setDuration(1500);
        mYAnimation.setInterpolator(new LinearInterpolator());
        mYAnimation.setRepeatCount(0);
        mYAnimation.setRepeatMode(Animation.REVERSE);
        mYAnimation.setAnimationListener(mRotateYInterpolated);


        mPaint = new Paint();
        mAnimationSet = new AnimationSet(false);
        mBSize = ViewHelper.getWidth(getContext(), 80);
        mSsize = ViewHelper.getWidth(getContext(), 36);
        mCircleWidth = ViewHelper.getWidth(getContext(), 10);
        mOffset = ViewHelper.getWidth(getContext(), 10);

        // The startColor and endColor attributes fall back to the red_start and green_end
        // resources; the TypedArray is recycled after reading.
        TypedArray tp = context.obtainStyledAttributes(attrs, R.styleable.BreathView);
        mStartColor = tp.getColor(R.styleable.BreathView_startColor, getResources().getColor(R.color.red_start));
        mEndColor = tp.getColor(R.styleable.BreathView_endColor, getResources().getColor(R.color.green_end));
        tp.recycle();

    }

    public BreathView(Context context) {
        this(context, null);
    }

    public BreathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        CXLog.i(TAG, "mWidth:" + mWidth + " mHeight:" + mHeight);
        int percent = 80;
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;
        // The ring takes 80% of the shorter side. For a 500x400 view the radius is 400*80/100/2 =
        // 160, the centre is (250,200) and the arc rect is (90,40,410,360).
        mSweepRadius = Math.min(mWidth, mHeight) * percent / 100 / 2;
        mSweepArcRect = getSweepArcRect();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        CXLog.i(TAG, "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
    }


    private RectF getSweepArcRect() {
        return new RectF(mCenterX - mSweepRadius, mCenterY - mSweepRadius,
                mCenterX + mSweepRadius, mCenterY + mSweepRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Text is drawn first so the ring paints over it.
        drawCenterText(canvas);

        if (mState == State.scaning) {
            drawHalfCircle(canvas);
        } else {
            drawCircle(canvas);
        }
    }

    private void drawCenterText(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(mBSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(getScoreColor());
        mPaint.setAlpha(mTextAlpha);

        String score = mCountAnimator.getValue() + "";
        String pastfix = "";
        if (!isOnlypecent) {
            if (textType == TYPE_PROGRESS) {
                pastfix = "%";
            } else {
                pastfix = getResources().getString(R.string.tidy_score);
            }
        } else {
            pastfix = "%";
        }

        canvas.save();
        canvas.setDrawFilter(mDrawFilter);
        mPaint.getTextBounds(score, 0, score.length(), mTextBounds);
        // The baseline is centreY minus the bounds' exactCenterY. That value is negative for
        // glyphs above the baseline, so the number is centred vertically and shifted left by
        // mOffset.
        canvas.drawText("" + score, mCenterX - mOffset, mCenterY - mTextBounds.exactCenterY(), mPaint);

        mPaint.setTextSize(mSsize);
        // Bounds are measured again at the small size, but on the score string rather than the
        // suffix. The suffix baseline sits twice that half-height above centre, and "100" places
        // it mOffset further right than any other value.
        mPaint.getTextBounds(score, 0, score.length(), mTextBounds);
        if (score.equals("100")) {
            canvas.drawText(pastfix, mCenterX + mBSize, mCenterY - mTextBounds.exactCenterY() * 2, mPaint);
        } else {
            canvas.drawText(pastfix, mCenterX + mBSize - mOffset, mCenterY - mTextBounds.exactCenterY() * 2, mPaint);
        }
        canvas.restore();
    }


    private void drawCircle(Canvas canvas) {
        mPaint.reset();
        mPaint.setStrokeWidth(mCircleWidth);
        mPaint.setAntiAlias(true);
        mPaint.setShader(null);
        mPaint.setAlpha(255);
        mPaint.setColor(getScoreColor());
        mPaint.setStyle(Paint.Style.STROKE);

        canvas.save();
        canvas.setDrawFilter(mDrawFilter);
        // A 240° arc from 30° and a full circle are both stroked with the same paint, so the
        // result reads as one complete ring.
        canvas.drawArc(mSweepArcRect, 30, 240, false, mPaint);
        canvas.drawCircle(mCenterX, mCenterY, mSweepRadius, mPaint);
        canvas.restore();
    }


    private void drawHalfCircle(Canvas canvas) {
        int scoreColor = getScoreColor();
        int r = Color.red(scoreColor);
        int g = Color.green(scoreColor);
        int b = Color.blue(scoreColor);

        // With null positions the three colours are spread evenly around the circle. At the arc's
        // 30° start, alpha is about 21; at its 270° end, about 191. Rotating the canvas turns this
        // fading tail along with the arc.
        mSweepGradient = new SweepGradient(mCenterX, mCenterY, new int[]{
                Color.argb(0, r, g, b),
                Color.argb(128, r, g, b),
                Color.argb(255, r, g, b),
        }, null);

        mPaint.reset();
        mPaint.setStrokeWidth(mCircleWidth);
        mPaint.setAntiAlias(true);
        mPaint.setShader(mSweepGradient);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        canvas.save();
        canvas.setDrawFilter(mDrawFilter);
        canvas.rotate(mSweepDegree, mCenterX, mCenterY);
        canvas.drawArc(mSweepArcRect, 30, 240, false, mPaint);
        canvas.restore();
    }


    private class SweepAnimation implements CustomAnimation.OnApplyTransformationListener {
        public void onApplyTransformation(float v, Transformation transformation) {
            // v runs 0 to 1 each 1.5 s cycle; for example, v = 0.25 gives 90°.
            mSweepDegree = (360.0f * v);
            invalidate();
        }
    }


    /**
     * Changes only the counter; textType stays as it is.
     */
    public void setProgress(int progress) {
        CXLog.d(TAG, "checkProgress=" + progress);
        mCountAnimator.setValue(progress);
    }

    public void addScore(int score) {
        mScore += score;
        mCountAnimator.setValue(mScore);
    }

    /**
     * Unlike addScore this does not update the counter, so the lower score appears only at the
     * next switch to score.
     */
    public void decrementScore(int score) {
        mScore -= score;
    }

    /**
     * Zeroing mCurrentValue directly drops the shown number to 0 at once. RESTART makes the next
     * flip run forward. mState is left unchanged.
     */
    public void resetData() {
        mScore = 100;
        textType = TYPE_PROGRESS;
        mRotateYInterpolated.setOrientation(RotateYAnimation.ORIENTATION_RESTART);
        mCountAnimator.mCurrentValue = 0;
        invalidate();
    }

    public void release() {
        if (mCountAnimator != null)
            mCountAnimator.destroy();
    }

    /**
     * clearAnimation cancels any running flip or set before the endless sweep starts.
     */
    public void startSweepAnimation() {
        mState = State.scaning;
        clearAnimation();
        startAnimation(mSweepAnimation);
    }

    /**
     * Returning to normal state draws the full ring. When the flip ends, its listener decides
     * whether the fade-and-reverse step follows.
     */
    public void stopSweepAnimation() {
        mState = State.normal;
        clearAnimation();
        startAnimation(mYAnimation);
    }


    public int getScore() {
        return mCountAnimator.getValue();
    }


    private class AlphaAnimation implements Animation.AnimationListener,
            CustomAnimation.OnApplyTransformationListener {
        public void onApplyTransformation(float v, Transformation transformation) {
            // At v = 0.5, alpha is (int)(255 * 0.5) = 127.
            mTextAlpha = (int) (255 * (1 - v));
            invalidate();
        }

        public void onAnimationStart(Animation animation) {
            //do nothing
        }

        public void onAnimationEnd(Animation animation) {
            //do nothing
        }

        /**
         * With repeat count 1 this fires once, at full transparency, so the swap to the score is
         * hidden by the fade.
         */
        public void onAnimationRepeat(Animation animation) {
            CXLog.d(TAG, "AlphaAnimation onAnimationRepeat");
            textType = TYPE_SCORE;
            mCountAnimator.setValue(mScore);
        }
    }

    private class RotateYAnimation implements Animation.AnimationListener,
            CustomAnimation.OnApplyTransformationListener {
        public final static int ORIENTATION_RESTART = 1;
        public final static int ORIENTATION_REVERSE = 2;
        private int mOritentation = ORIENTATION_RESTART;
        private final Camera mCamera = new Camera();

        public RotateYAnimation() {
        }

        public void setOrientation(int oritentation) {
            mOritentation = oritentation;
        }

        /**
         * RESTART turns 0 to 360°, REVERSE turns 360 to 0°. The translations move the rotation
         * pivot from the origin to the view centre.
         */
        public void onApplyTransformation(float interpolatedTime, Transformation transformation) {
            float degrees;
            if (mOritentation == ORIENTATION_RESTART) {
                degrees = 360.0f * interpolatedTime;
            } else {
                degrees = 360.0f * (1 - interpolatedTime);
            }
            final Matrix matrix = transformation.getMatrix();
            mCamera.save();
            mCamera.rotateY(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }

        public void onAnimationStart(Animation animation) {
            CXLog.d(TAG, "onAnimationStart");
        }

        public void onAnimationEnd(Animation animation) {
            CXLog.d(TAG, "RotateYAnimation onAnimationEnd");
            // This runs only while the text still shows progress. In normal state it queues the
            // fade together with a reverse flip; if a scan has started again, it switches to the
            // score directly, without fading.
            if (textType == TYPE_PROGRESS) {
                if (mState == State.normal) {
                    clearAnimation();
                    // The set is emptied before re-adding, so it never holds the two animations
                    // twice.
                    mAnimationSet.getAnimations().clear();
                    mRotateYInterpolated.setOrientation(ORIENTATION_REVERSE);
                    mAnimationSet.addAnimation(mAlphaAnimation);
                    mAnimationSet.addAnimation(mYAnimation);
                    startAnimation(mAnimationSet);
                } else if (mState == State.scaning) {
                    textType = TYPE_SCORE;
                    mCountAnimator.setValue(mScore);
                }
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Progress always uses the end colour. A score below 60 uses the start colour, 100 or more the
     * end colour, and any other score blends from the start colour to the end colour.
     */
    private int getScoreColor() {
        if (textType == TYPE_PROGRESS) {
            return mEndColor;
        } else {
            int score = mCountAnimator.getValue();
            if (score < 60) {
                return mStartColor;
            } else if (score >= 100) {
                return mEndColor;
            }
            // For example, a score of 80 gives (80 - 60) / 40 = 0.5, a colour halfway between
            // start and end.
            return (Integer) new ArgbEvaluator().evaluate((score - 60) / 40f, mStartColor, mEndColor);
        }
    }
}
