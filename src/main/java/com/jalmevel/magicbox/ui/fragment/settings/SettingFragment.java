/*
 * Lists the settings entries and opens a sub-page for each by calling start with a new fragment
 * instance, with null arguments except in two cases. The two app-privacy entries both open
 * SettingAppPrivacyFragment and differ only in the localized app label passed as its first
 * argument. initView binds every entry and makes this fragment their click listener, and onClick
 * maps view ids to destinations. The group-number text instead copies a fixed number to the
 * clipboard.
 */
package com.jalmevel.magicbox.ui.fragment.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingAboutFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingAppPrivacyFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.SettingFeedbackFragment;
import com.jalmevel.magicbox.ui.view.PreferenceView;
import com.jalmevel.magicbox.util.ToastUtils;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * 设置首页
 */
public class SettingFragment extends CustomToolbarFragment implements View.OnClickListener {
    private static final String TAG = "SettingFragment";

    private PreferenceView privacySettingsItem;

    /**
     * Opens PayFragment rather than RenewalFragment directly.
     */
    private PreferenceView renewalItem;

    private PreferenceView feedbackItem;

    private PreferenceView aboutItem;

    private PreferenceView wxPrivacyItem;

    private PreferenceView qqPrivacyItem;

    private PreferenceView closePrivacyItem;

    private TextView qqGroupIdView;

    // The fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingFragment() {
    }

    private String mParam1;
    private String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null; the settings pages opened from here pass none
        // of their own.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitle(R.string.title_settings);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        privacySettingsItem = view.findViewById(R.id.privacy_settings);
        renewalItem = view.findViewById(R.id.renewal);
        feedbackItem = view.findViewById(R.id.feedback);
        aboutItem = view.findViewById(R.id.about);
        wxPrivacyItem = view.findViewById(R.id.privacy_app_wx);
        qqPrivacyItem = view.findViewById(R.id.privacy_app_qq);
        closePrivacyItem = view.findViewById(R.id.privacy_close);

        // Every entry shares this listener, so a new entry needs both a binding here and a
        // matching case in onClick.
        privacySettingsItem.setOnClickListener(this);
        renewalItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        wxPrivacyItem.setOnClickListener(this);
        qqPrivacyItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        closePrivacyItem.setOnClickListener(this);

        qqGroupIdView = view.findViewById(R.id.qqGroupId);
        qqGroupIdView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall to default and are ignored.
        switch (v.getId()) {
            case R.id.privacy_settings:
                start(PrivacySettingFragment.newInstance(null, null));
                break;
            case R.id.renewal:
                start(PayFragment.newInstance(null, null));
                break;
            case R.id.feedback:
                start(SettingFeedbackFragment.newInstance(null, null));
                break;
            case R.id.about:
                start(SettingAboutFragment.newInstance(null, null));
                break;
            case R.id.privacy_app_wx:
                // The label is read from resources at click time, which needs getActivity() to
                // return a non-null activity.
                start(SettingAppPrivacyFragment.newInstance(getActivity().getResources()
                        .getString(R.string.privacy_app_wx), null));
                break;
            case R.id.privacy_app_qq:
                start(SettingAppPrivacyFragment.newInstance(getActivity().getResources()
                        .getString(R.string.privacy_app_qq), null));
                break;
            case R.id.privacy_close:
                start(SettingClosePrivateFragment.newInstance(null, null));
                break;
            case R.id.qqGroupId:
                // getSystemService may return null, so the copy and the confirmation toast happen
                // only when a clipboard manager is available.
                ClipboardManager cm = (ClipboardManager) _mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // "Label" is only the clip's description; the literal number is the text that is
                // pasted.
                ClipData mClipData = ClipData.newPlainText("Label", "123456789");
                if (null != cm) {
                    cm.setPrimaryClip(mClipData);
                    ToastUtils.showToast(_mActivity, "QQ群号已经复制到剪贴板");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id looked up in initView.
        return R.layout.fragment_setting;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }
}
