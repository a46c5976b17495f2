/*
 * Offers a button that, once the user confirms in a warning dialog, replaces the stored token with
 * a random value, saves all data and posts a ClosePrivateEvent on the default EventBus.
 * onCreateView builds the TipsDialog and routes its close and confirm buttons to this fragment's
 * onClick, which also handles the page's own button, so one switch drives the whole flow.
 */
package com.jalmevel.magicbox.ui.fragment.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.event.ClosePrivateEvent;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TipsDialog;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * 关闭隐私页面
 */
public class SettingClosePrivateFragment extends CustomToolbarFragment
        implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Built in onCreateView, and shown or dismissed from onClick.
     */
    private TipsDialog dialog;

    private Button closePrivacyButton;

    private boolean privacyClosed = false;

    public static SettingClosePrivateFragment newInstance(String param1, String param2) {
        SettingClosePrivateFragment fragment = new SettingClosePrivateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitle(R.string.privacy_close);

        dialog = new TipsDialog(getActivity());
        dialog.setClickListener(this, R.id.btn_close, R.id.btn_confirm);

        dialog.setTitle(R.string.warning);
        dialog.setContentText(R.string.content_hint_permanent_close);

        dialog.setLayoutParams(.8, .5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        closePrivacyButton = view.findViewById(R.id.btn_close_privicy);
        closePrivacyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_privicy:
                dialog.show();
                break;
            // Close only dismisses the dialog. Confirm dismisses it and then resets, so the token
            // changes only after an explicit confirmation.
            case R.id.btn_close:
                dialog.dismiss();
                break;
            case R.id.btn_confirm:
                dialog.dismiss();
                resetAccountAndNotify();
                break;
        }
    }

    /**
     * A UUID string is 36 characters with four dashes, so removing the dashes leaves 32 hex
     * characters.
     */
    private String generateRandomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Overwrites the stored token with a random one, persists all data, then posts a ClosePrivateEvent.
     * Nothing here keeps the previous token.
     */
    private void resetAccountAndNotify() {
        // 重置Token
        DataManager.getInstance().getConfig().setToken(generateRandomToken());
        // Saving comes before the post, so any subscriber that reads DataManager sees the new
        // token.
        DataManager.getInstance().updateAll();

        EventBus.getDefault().post(new ClosePrivateEvent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_close_private;
    }

    /**
     * Enables the toolbar's back navigation for this page.
     */
    @Override
    protected boolean hasNavBack() {
        return true;
    }
}
