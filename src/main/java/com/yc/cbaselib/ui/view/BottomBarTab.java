/*
 * Builds a bottom-navigation tab in code: a borderless selectable background, then a centred
 * vertical LinearLayout holding a 27dp icon above a small title. Icon and title are tinted with
 * tab_unselect until setSelected(true) switches both to colorAccent. setTabPosition stores the
 * tab's index and selects the tab at index 0, so the first tab starts highlighted.
 */
package com.yc.cbaselib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.cbaselib.R;

/**
 * 底部单独的 Tab View
 *
 */
public class BottomBarTab extends FrameLayout {
    private Context mContext;
    private ImageView mIcon;
    private TextView mTvTitle;

    /**
     * Stays -1 until setTabPosition is called.
     */
    private int mTabPosition = -1;

    public BottomBarTab(@NonNull Context context, @DrawableRes int icon, @NonNull CharSequence title) {
        this(context, null, icon, title);
    }

    public BottomBarTab(@NonNull Context context, @Nullable AttributeSet attrs, @DrawableRes int icon, @NonNull CharSequence title) {
        this(context, attrs, 0, icon, title);
    }

    public BottomBarTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, @DrawableRes int icon, @NonNull CharSequence title) {
        super(context, attrs, defStyleAttr);
        init(context, icon, title);
    }

    protected void init(Context context, @DrawableRes int icon, @NonNull CharSequence title) {
        this.mContext = context;

        // Resolves the theme's borderless selectable background so taps get touch feedback; the
        // TypedArray is recycled once the drawable has been read.
        int[] attrsArray = {R.attr.selectableItemBackgroundBorderless};
        TypedArray typedArray = mContext.obtainStyledAttributes(attrsArray);
        Drawable drawable = typedArray.getDrawable(0);
        setBackgroundDrawable(drawable);
        typedArray.recycle();

        LinearLayout vertical = new LinearLayout(mContext);
        vertical.setOrientation(LinearLayout.VERTICAL);
        vertical.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        vertical.setLayoutParams(layoutParams);

        mIcon = new ImageView(mContext);
        // Converts 27dp to pixels and truncates: at density 2.0 this gives 54 px, at 1.5 it gives
        // 40.5, which the cast makes 40.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);

        mIcon.setImageResource(icon);
        mIcon.setLayoutParams(iconLayoutParams);
        mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.tab_unselect));
        vertical.addView(mIcon);

        mTvTitle = new TextView(mContext);
        mTvTitle.setText(title);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 0dp always converts to 0, so the title sits directly under the icon.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        titleLayoutParams.topMargin = topMargin;
        // The setTextSize overload without a unit takes scaled pixels, so this is 10sp.
        mTvTitle.setTextSize(10);
        mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.tab_unselect));
        mTvTitle.setLayoutParams(titleLayoutParams);
        vertical.addView(mTvTitle);

        addView(vertical);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super keeps the View's selected state, as isSelected reports it, in step with
        // the tint applied below.
        super.setSelected(selected);
        if (selected) {
            // A plain colour filter replaces the icon's colours while keeping its alpha, so the
            // icon shows in the accent colour in its own shape.
            mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent));
            mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.tab_unselect));
            mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.tab_unselect));
        }
    }

    public void setTabPosition(int position) {
        this.mTabPosition = position;
        // Other positions leave the current selection unchanged, so deselecting a tab is up to the
        // caller.
        if (position == 0) {
            setSelected(true);
        }
    }

    public int getTabPosition() {
        return mTabPosition;
    }

}
