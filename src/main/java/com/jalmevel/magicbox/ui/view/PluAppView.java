/*
 * Shows one PluApp as an icon and a name, using the item_plu_app layout returned by getLayoutId.
 */
package com.jalmevel.magicbox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.bean.PluApp;
import com.yc.cbaselib.ui.base.BaseLinearLayout;

public class PluAppView extends BaseLinearLayout {

    private static final String TAG = "PluAppView";

    private ImageView mAppIconImageView;
    private TextView mAppNameTextView;

    public PluAppView(Context context) {
        super(context);
    }

    public PluAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_plu_app;
    }

    @Override
    protected void onCreateLayout(Context context) {
        super.onCreateLayout(context);
        // The two views are looked up once here and reused by every setData call.
        mAppIconImageView = (ImageView) findViewById(R.id.app_icon);
        mAppNameTextView = (TextView) findViewById(R.id.app_name);
    }



    public void setData(PluApp app) {
        // Needs the views from onCreateLayout and a non-null app. Each call replaces both the icon
        // and the name, so one view can be reused for different apps.
        mAppIconImageView.setImageDrawable(app.getAppIcon());
        mAppNameTextView.setText(app.getAppName());
    }
}
