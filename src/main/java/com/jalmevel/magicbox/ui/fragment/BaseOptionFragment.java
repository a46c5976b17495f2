/*
 * Base for option screens that find a title and a content TextView in the root view and let
 * subclasses fill them from a resource id or a string. Each setter does nothing until onCreateView
 * has run, or when the layout has no R.id.title or R.id.content view.
 */
package com.jalmevel.magicbox.ui.fragment;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.yc.cbaselib.ui.base.BaseNoToolbarFragment;

public abstract class BaseOptionFragment extends BaseNoToolbarFragment {
    private TextView titleView;
    private TextView contentView;

    @Override
    protected void onCreateView(View root) {
        super.onCreateView(root);
        titleView = root.findViewById(R.id.title);
        contentView = root.findViewById(R.id.content);
    }

    protected void setTitleText(@StringRes int resId) {
        if (null != titleView) {
            titleView.setText(resId);
        }
    }

    protected void setTitleText(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    protected void setContentText(@StringRes int resId) {
        if (null != contentView) {
            contentView.setText(resId);
        }
    }

    protected void setContentText(String content) {
        if (null != contentView) {
            contentView.setText(content);
        }
    }
}
