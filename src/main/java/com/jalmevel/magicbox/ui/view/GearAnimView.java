/*
 * Inflates gear_layout into this RelativeLayout and spins its three gear images together. The big
 * and little gears turn to +360 degrees and the middle one to -360, so it turns the opposite way.
 * All three animators share one AnimatorSet that gives them a linear interpolator and a 2000 ms
 * duration, and each repeats without end.
 */
package com.jalmevel.magicbox.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmevel.magicbox.R;

/**
 * 齿轮动画View
 */
public class GearAnimView extends RelativeLayout {

    private Context mContext;

    private ImageView imgBig;
    private ImageView imgMid;
    private ImageView imgLit;

    private ObjectAnimator animatorBig;
    private ObjectAnimator animatorMid;
    private ObjectAnimator animatorLit;

    private AnimatorSet mAnimatorSet;

    public GearAnimView(Context context) {
        super(context);
        init(context);
    }

    public GearAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GearAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.gear_layout, this);

        mAnimatorSet = new AnimatorSet();

        imgBig = findViewById(R.id.img_gear_big);
        imgMid = findViewById(R.id.img_gear_mid);
        imgLit = findViewById(R.id.img_gear_lit);

        // With a single value, each animator runs from the view's rotation when it starts to that
        // value.
        animatorBig = ObjectAnimator.ofFloat(imgBig, "rotation", 360);
        animatorMid = ObjectAnimator.ofFloat(imgMid, "rotation", -360);
        animatorLit = ObjectAnimator.ofFloat(imgLit, "rotation", 360);

        animatorBig.setRepeatCount(ValueAnimator.INFINITE);
        animatorMid.setRepeatCount(ValueAnimator.INFINITE);
        animatorLit.setRepeatCount(ValueAnimator.INFINITE);

        mAnimatorSet.playTogether(animatorBig, animatorMid, animatorLit);
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        // A duration set on the AnimatorSet overrides each child's own duration, so every gear
        // finishes a turn in 2 s at constant speed.
        mAnimatorSet.setDuration(2000);
        // Started once at construction. Detaching cancels it, and attaching again restarts it.
        mAnimatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isStarted check avoids restarting the set when the view is first attached while the
        // run started in init is still going.
        if (!mAnimatorSet.isStarted()) {
            mAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAnimatorSet.cancel();
    }
}
