/*
 * A settings row with an optional icon, a title, an optional content line and an edit sign, filled
 * from the preference XML attributes. onCreateLayout(Context, AttributeSet) obtains the styled
 * attributes. onCreateLayout(Context) then looks up the views, applies the image, title, title
 * color and content, and recycles the array. After that, setContent and enableEdit change the
 * content text and the edit sign at run time, hiding each one when it has nothing to show.
 */
package com.jalmevel.magicbox.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.yc.cbaselib.ui.base.BaseLinearLayout;

/**
 * 简单设置选项对象
 */
public class PreferenceView extends BaseLinearLayout {
    private static final String TAG = "PreferenceView";

    private ImageView mIconImageView;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    private View mEditSignView;

    private TypedArray mTypeArray;

    public PreferenceView(Context context) {
        super(context);
    }

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_preference;
    }

    @Override
    protected void onCreateLayout(Context context) {
        super.onCreateLayout(context);

        mIconImageView = (ImageView) findViewById(R.id.image);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mContentTextView = (TextView) findViewById(R.id.content);
        mEditSignView = findViewById(R.id.edit_sign);

        // R.styleable.preference holds image, content (prefSummary), title and title color, which
        // defaults to gray.
        Drawable image = mTypeArray.getDrawable(R.styleable.preference_prefImage);

        /**
         * 1. 标题
         * 2. 内容
         * 3. 标题颜色
         */
        String title = mTypeArray.getString(R.styleable.preference_prefTitle);
        String content = mTypeArray.getString(R.styleable.preference_prefSummary);
        int titleColor = mTypeArray.getColor(R.styleable.preference_prefTitleColor, Color.GRAY);

        // Without a prefImage, the icon view is hidden instead of leaving empty space. The
        // setImageDrawable(null) call below then just clears it.
        if (image == null) {
            mIconImageView.setVisibility(GONE);
        }

        mIconImageView.setImageDrawable(image);
        mTitleTextView.setText(title);
        mTitleTextView.setTextColor(titleColor);
        setContent(content);

        // Recycled after its last read. A recycled TypedArray must not be used again, so this
        // method cannot run a second time on the same array.
        mTypeArray.recycle();
    }


    @Override
    protected void onCreateLayout(Context context, AttributeSet attrs) {
        // mTypeArray is set before super.onCreateLayout(context, attrs) runs.
        // onCreateLayout(Context) reads and recycles it, so it must already be filled by then.
        mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.preference);
        super.onCreateLayout(context, attrs);
    }

    public void setContent(String content) {
        mContentTextView.setText(content);
        // Null or empty content hides the view so the row closes up. Any non-empty string shows it
        // again.
        if (!TextUtils.isEmpty(content)) {
            mContentTextView.setVisibility(VISIBLE);
        } else {
            mContentTextView.setVisibility(GONE);
        }
    }

    public void setContent(int contentId) {
        // Resolves the string resource through mContext and applies the same visibility rule.
        setContent(mContext.getString(contentId));
    }

    /**
     * 获取内容
     */
    public String getContent() {
        // Returns an empty string when the content was set to null, because TextView stores null
        // text as empty.
        return mContentTextView.getText().toString();
    }

    /**
     * 是否显示编辑图标，即右箭头
     */
    public void enableEdit(boolean isVisiable) {
        // Uses GONE rather than INVISIBLE, so the hidden arrow takes no space.
        if (isVisiable) {
            mEditSignView.setVisibility(VISIBLE);
        } else {
            mEditSignView.setVisibility(GONE);
        }
    }
}
