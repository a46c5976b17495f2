/*
 * Builds a fragment view whose content sits inside a shared title-bar layout, then sets up the
 * toolbar found in it. The outer onCreateView inflates the frame and nests getLayoutId() inside
 * it. It then runs the view-level onCreateView, which looks up the toolbar and title and sets up
 * navigation. Last, it wraps the root for swipe-back when hasSwipeBack() is true. Because
 * hasSwipeBack() mirrors hasNavBack(), which returns true here, a back arrow and swipe-back come
 * together unless a subclass turns both off. Menus are attached only when the toolbar view exists;
 * otherwise each setter logs and returns.
 */
package com.yc.cbaselib.ui.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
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
 * 如果不想要toollbar,请继承{@link CustomToolbarFragment}
 */
public abstract class BaseToolbarFragment extends BaseLayoutFragment {

    private static final String TAG = "BaseToolbarFragment";


    private Toolbar mToolbar;

    private TextView mTitleTextView;

    /**
     * Menu resource shown on a navigation click; zero means none has been set, so
     * onNaviMenuClicked shows nothing.
     */
    private int mNaviMenuResId;
    private PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener;


    /**
     * 在带标题栏的布局的内容区域中填充 getLayoutId() 的视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ctitle, container, false);
        ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.fragment_content);
        // Passing true attaches the subclass layout as a child of the frame's content area instead
        // of returning it separately.
        inflater.inflate(getLayoutId(), contentView, true);

        // Runs before any swipe-back wrapping, so view lookups search the unwrapped root.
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
        // Runs after the back setup, so when both flags are true the menu icon and click handler
        // replace the back arrow.
        if (mToolbar != null && hasNavMenu()) {
            initDefaultNavMenu();
        }

        initView(view);
    }

    @Override
    protected boolean hasSwipeBack() {
        return hasNavBack();
    }

    protected void setTitle(String title) {
        // A null or empty string leaves the current title unchanged, unlike the resource overload
        // below.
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

        // Sets only the icon and click route; no menu resource is stored, so clicks show nothing
        // until initNavMenu supplies one.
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
        // Stored only once a toolbar exists; a later click reads both in onNaviMenuClicked.
        mNaviMenuResId = naviMenuResId;
        mOnMenuItemClickListener = onMenuItemClickListener;


        mToolbar.setNavigationIcon(UnSelectedImg);
        // Replaces any earlier navigation click handler, including the back action.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNaviMenuClicked();
            }
        });
    }

    public void initNavMenu(@MenuRes int naviMenuResId, PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        initNavMenu(R.drawable.ic_menu_white, naviMenuResId, onMenuItemClickListener);

    }

    protected void initActionMenu(@MenuRes int menuResId, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        if (mToolbar == null) {
            CLog.d(TAG, "mToolbar == null");
            return;
        }

        // Adds the menu's items to the toolbar; the listener receives their clicks.
        mToolbar.inflateMenu(menuResId);
        mToolbar.setOnMenuItemClickListener(onMenuItemClickListener);

    }

    protected void initActionMenu(@MenuRes int menuResId, PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {/*nothing*/ }

    public void onActionMenuClicked() {
    }

    public void onNaviMenuClicked() {
        if (mNaviMenuResId != 0 && mOnMenuItemClickListener != null) {
            // Built fresh on each click and anchored to the toolbar, aligned to its start edge.
            PopupMenu popupMenu = new PopupMenu(_mActivity, mToolbar, Gravity.START);
            popupMenu.inflate(mNaviMenuResId);
            popupMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
            popupMenu.show();
        }

    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

}
