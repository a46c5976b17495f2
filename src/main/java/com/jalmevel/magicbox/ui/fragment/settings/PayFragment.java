/*
 * Hosts renewal pages in a ViewPager, one page per messaging package. With no package argument it
 * shows both pages under tabs; with a package it hides the tabs, sets the renewal title and shows
 * only that package's page. tabCount decides both the adapter's page count and which fragment
 * getItem returns, and it is set in onCreateView before the adapter is built.
 */
package com.jalmevel.magicbox.ui.fragment.settings;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.jalmevel.magicbox.R;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

public class PayFragment extends CustomToolbarFragment {
    private static final String TAG = "PayFragment";

    /**
     * An empty or null value selects two-tab mode; any other value selects single-page mode.
     */
    private String packageName;
    private String secondParam;
    int tabCount;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Fragment[] fragments;
    private FragmentStatePagerAdapter pagerAdapter;

    public static PayFragment newInstance(String param1, String param2) {
        PayFragment fragment = new PayFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packageName = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        // Both pages are built even in single-page mode; getItem picks between them.
        fragments = new Fragment[]{RenewalFragment.newInstance("com.tencent.mm", "微信"), RenewalFragment.newInstance
                ("com.tencent.mobileqq", "QQ")};

        if (TextUtils.isEmpty(packageName)) {
            tabLayout.setVisibility(View.VISIBLE);
            tabCount = 2;
        } else {
            setTitle(R.string.title_renewal);
            tabLayout.setVisibility(View.GONE);
            tabCount = 1;
        }
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (tabCount == 1) {
                    // Any package other than "com.tencent.mm", for example "com.tencent.mobileqq"
                    // or an unrecognised one, falls through to the second page.
                    if (packageName.equals("com.tencent.mm")) {
                        return fragments[0];
                    } else {
                        return fragments[1];
                    }
                }
                return fragments[position];
            }

            @Override
            public int getCount() {
                return tabCount;
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page and fills their texts from the
        // adapter, so tabs 0 and 1 exist only when tabCount is 2, and the texts must be set after
        // setup.
        if (tabCount > 1) {
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setText(R.string.wx_shadow);
            tabLayout.getTabAt(1).setText(R.string.qq_shadow);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        tabLayout = (TabLayout) rootView.findViewById(R.id.renewalType);
        viewPager = (ViewPager) rootView.findViewById(R.id.payViewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the page array and the adapter, and detaches the adapter from the pager before
        // releasing the pager reference.
        fragments = null;
        pagerAdapter = null;
        viewPager.setAdapter(null);
        viewPager = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay;
    }

    @Override
    protected boolean hasSwipeBack() {
        return false;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }
}
