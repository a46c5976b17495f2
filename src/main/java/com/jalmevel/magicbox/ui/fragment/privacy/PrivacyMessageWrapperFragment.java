/*
 * A wizard step with two buttons, both wired in initView after the base class's own setup. A click
 * either pushes a result screen for option 3 or posts OptionEvent(3, set_later) on the default
 * EventBus, so whoever listens on that bus moves the wizard on.
 */
package com.jalmevel.magicbox.ui.fragment.privacy;

import android.os.Bundle;
import android.view.View;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.OptionEvent;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Last step of the per-app privacy options: the message wrapper, code 3. "later" posts its
 * OptionEvent at once; "now" goes through the applied screen, which posts it with R.id.set_now.
 */
public class PrivacyMessageWrapperFragment extends BaseOptionFragment implements View.OnClickListener {

    public static PrivacyMessageWrapperFragment newInstance(String param1, String param2) {
        PrivacyMessageWrapperFragment fragment = new PrivacyMessageWrapperFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        // The base class's view setup runs before the two buttons are wired.
        super.initView(rootView);
        rootView.findViewById(R.id.set_now).setOnClickListener(this);
        rootView.findViewById(R.id.set_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_now:
                // The 3 matches the code that the later branch posts, so both branches report the
                // same step.
                start(PrivacyOptionAppliedFragment.newInstance("", getString(R.string.success_privacy_message_wrapper), 3, 0));
                break;

            case R.id.set_later:
                // Nothing is pushed here; only the bus listener moves on from this step.
                EventBus.getDefault().post(new OptionEvent(3, R.id.set_later));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_message_wrapper;
    }
}
