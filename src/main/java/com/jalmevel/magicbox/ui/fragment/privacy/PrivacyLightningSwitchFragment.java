/*
 * Offers the lightning-switch option in the same EventBus-driven wizard, using result code 2. The
 * feature needs the draw-over-other-apps permission, so choosing it now first checks that
 * permission. With it, the shared applied screen is pushed with the lightning-switch success
 * message; without it, a confirm dialog explains the need, and its confirm button sends the user
 * to grant it. Choosing later posts OptionEvent(2, set_later) at once.
 */
package com.jalmevel.magicbox.ui.fragment.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.OptionEvent;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TipsDialog;
import com.jalmevel.magicbox.util.PermissionUtil;

import org.greenrobot.eventbus.EventBus;

public class PrivacyLightningSwitchFragment extends BaseOptionFragment implements View.OnClickListener {
    private String mParam1;
    private String mParam2;

    private Button setNowButton;
    private Button setLaterButton;

    public PrivacyLightningSwitchFragment() {
        // Required empty public constructor
    }

    public static PrivacyLightningSwitchFragment newInstance(String param1, String param2) {
        PrivacyLightningSwitchFragment fragment = new PrivacyLightningSwitchFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }


    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        setNowButton = rootView.findViewById(R.id.set_now);
        setLaterButton = rootView.findViewById(R.id.set_later);
        setNowButton.setOnClickListener(this);
        setLaterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_now:
                // Checked on every tap, so a permission granted after the dialog takes effect the
                // next time this button is pressed.
                boolean canWindow = PermissionUtil.canDrawOverlays(_mActivity);
                if (canWindow) {
                    start(PrivacyOptionAppliedFragment.newInstance("", getString(R.string.success_privacy_lightning_switch),
                            2, 0));
                } else {
                    TipsDialog.showConfirm(_mActivity, "", "请给小隐大师开启悬浮窗权限，否则将无法使用闪电切换功能", new TipsDialog.Callback2() {
                        @Override
                        public void onConfirm() {
                            // Only opens the permission request; the wizard stays on this step,
                            // and the user has to tap set-now again once back.
                            PermissionUtil.applyWindowPermission(_mActivity);
                        }

                        // Cancelling just closes the dialog and leaves the user on this step with
                        // nothing posted.
                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;

            case R.id.set_later:
                // Result code 2 marks this step in the event, matching the code this fragment
                // passes to the applied screen.
                EventBus.getDefault().post(new OptionEvent(2, R.id.set_later));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_lightning_switch;
    }
}
