/*
 * Builds a fragment whose view comes straight from getLayoutId(), so the subclass layout must
 * itself hold the toolbar and title views for any toolbar feature to work. The view-level
 * onCreateView looks those views up, applies back or menu navigation, then calls initView. The
 * outer onCreateView then wraps the root for swipe-back if hasSwipeBack() is true. Both
 * hasNavBack() and hasNavMenu() return false here, so by default there is no navigation icon and
 * no swipe-back. When the layout has no toolbar, mToolbar stays null and every toolbar setter logs
 * and returns.
 */
package com.yc.cbaselib.ui.base;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelvanor.clog.CLog;

import com.yc.cbaselib.R;

/**
 * 带toollbar的的BaseFragment
 */
public abstract class CustomToolbarFragment extends BaseLayoutFragment {

    private static final String TAG = "CustomToolbarFragment";

    private Toolbar mToolbar;

    private TextView mTitleTextView;

    private int mNaviMenuResId;
    private PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener;


    /**
     * 直接使用 getLayoutId() 的视图, toolbar 由该布局自行提供
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Not attached to the container; the returned view is added by the fragment framework.
        View rootView = inflater.inflate(getLayoutId(), container, false);

        // Looks up views on the unwrapped root, before any swipe-back container is added.
        onCreateView(rootView);

        if (hasSwipeBack()) {
            return attachToSwipeBack(rootView);
        } else {
            return rootView;
        }
    }

    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleTextView = (TextView) view.findViewById(R.id.titleText);

        if (mToolbar != null && hasNavBack()) {
            initToolbarNavBack();
        }
        // Runs after the back setup, so a subclass enabling both ends up with the menu icon and
        // menu click handler.
        if (mToolbar != null && hasNavMenu()) {
            initDefaultNavMenu();
        }

        initView(view);
    }

    @Override
    protected boolean hasSwipeBack() {
        // Ties swipe-back to the back arrow, which is off by default through hasNavBack().
        return hasNavBack();
    }

    protected void setTitle(String title) {
        // Null or empty titles are ignored, keeping the current text.
        if (mTitleTextView != null && !TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
        }
    }

    protected void setTitle(int titleResId) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(titleResId);
        }
    }

    private void initToolbarNavBack() {
        if (mToolbar == null) {
            CLog.d(TAG, "mToolbar == null");
            return;
        }

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.onBackPressed();
            }
        });
    }


    private void initDefaultNavMenu() {
        if (mToolbar == null) {
            CLog.d(TAG, "mToolbar == null");
            return;
        }

        // No menu resource is stored here, so a click shows nothing until initNavMenu provides
        // one.
        mToolbar.setNavigationIcon(R.drawable.ic_menu_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNaviMenuClicked();
            }
        });
    }


    /**
     * 设置导航图标, 点击导航图标时弹出 naviMenuResId 对应的菜单
     */
    public void initNavMenu(@DrawableRes int UnSelectedImg, @MenuRes int naviMenuResId, PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        if (mToolbar == null) {
            CLog.d(TAG, "mToolbar == null");
            return;
        }
        // Set only when the toolbar exists; onNaviMenuClicked needs both a nonzero resource and a
        // listener.
        mNaviMenuResId = naviMenuResId;
        mOnMenuItemClickListener = onMenuItemClickListener;


        mToolbar.setNavigationIcon(UnSelectedImg);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNaviMenuClicked();
            }
        });
    }

    public void initNavMenu(@MenuRes int naviMenuResId, PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        // Same as the three-argument form, using the default menu icon.
        initNavMenu(R.drawable.ic_menu_white, naviMenuResId, onMenuItemClickListener);

    }

    protected void initActionMenu(@MenuRes int menuResId, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        if (mToolbar == null) {
            CLog.d(TAG, "mToolbar == null");
            return;
        }

        // Inflates the items into the toolbar's own menu and sends their clicks to the given
        // listener.
        mToolbar.inflateMenu(menuResId);
        mToolbar.setOnMenuItemClickListener(onMenuItemClickListener);

    }

    protected void initActionMenu(@MenuRes int menuResId, PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {/*nothing*/ }

    public void onActionMenuClicked() {
    }

    public void onNaviMenuClicked() {
        if (mNaviMenuResId != 0 && mOnMenuItemClickListener != null) {
            // Built fresh on each click and anchored to the toolbar at its start edge.
            PopupMenu popupMenu = new PopupMenu(_mActivity, mToolbar, Gravity.START);
            popupMenu.inflate(mNaviMenuResId);
            popupMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
            popupMenu.show();
        }

    }

    @Override
    protected boolean hasNavBack() {
        return false;
    }

    @Override
    protected boolean hasNavMenu() {
        return false;
    }

}
