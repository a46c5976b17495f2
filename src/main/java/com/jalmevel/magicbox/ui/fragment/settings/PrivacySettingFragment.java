/*
 * Privacy settings menu with four PreferenceView rows, each opening its own settings sub-screen on
 * the same fragment stack. initView binds the rows and routes every click to this fragment's
 * onClick. onClick picks the sub-screen by row id and starts it with null arguments. The toolbar
 * shows the privacy title and a back arrow.
 */
package com.jalmevel.magicbox.ui.fragment.settings;

import android.os.Bundle;
import android.view.View;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingHomeStyleFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingModifyIconFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingSafetyCodeFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingValidTimeFragment;
import com.jalmevel.magicbox.ui.view.PreferenceView;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * 隐私func设置页
 */
public class PrivacySettingFragment extends CustomToolbarFragment implements View.OnClickListener {
    private static final String TAG = "PrivacySettingFragment";
    private String firstParam;
    private String secondParam;

    private PreferenceView appearanceOption;
    private PreferenceView safeCodeOption;
    private PreferenceView homeOption;
    private PreferenceView validTimeOption;

    public PrivacySettingFragment() {
    }

    /**
     * Stores both strings under "param1" and "param2"; onCreate reads them into firstParam and
     * secondParam.
     */
    public static PrivacySettingFragment newInstance(String firstParam, String secondParam) {
        PrivacySettingFragment fragment = new PrivacySettingFragment();
        Bundle args = new Bundle();
        args.putString("param1", firstParam);
        args.putString("param2", secondParam);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }


    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitle(R.string.title_privacy);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        appearanceOption = (PreferenceView)rootView.findViewById(R.id.privacy_appearance_option);
        safeCodeOption = (PreferenceView)rootView.findViewById(R.id.privacy_safe_code_option);
        homeOption = (PreferenceView)rootView.findViewById(R.id.privacy_home_option);
        // The casts assume each of these ids in fragment_privacy_setting is a PreferenceView; any
        // other view type there throws ClassCastException.
        validTimeOption= (PreferenceView)rootView.findViewById(R.id.privacy_valid_time_option);
        appearanceOption.setOnClickListener(this);
        safeCodeOption.setOnClickListener(this);
        homeOption.setOnClickListener(this);
        // One shared listener, so adding a row means binding it here and adding a case for its id
        // in onClick.
        validTimeOption.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Clicks from an id without a case here are ignored.
        switch (v.getId()) {
            case R.id.privacy_appearance_option:
                // Every sub-screen is created with null for both of its arguments.
                start(SettingModifyIconFragment.newInstance(null, null));
                break;
            case R.id.privacy_safe_code_option:
                start(SettingSafetyCodeFragment.newInstance(null, null));
                break;
            case R.id.privacy_home_option:
                start(SettingHomeStyleFragment.newInstance(null, null));
                break;
            case R.id.privacy_valid_time_option:
                start(SettingValidTimeFragment.newInstance(null, null));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_setting;
    }

    @Override
    protected boolean hasNavBack() {
        // Turns on the toolbar back arrow, unlike the payment result screen, which relies on its
        // close button.
        return true;
    }

}
