/*
 * Entry screen of the privacy wizard. Its single enable button posts OptionEvent(0, 0), and
 * whatever subscribes to OptionEvent is left to move on to the first option step.
 */
package com.jalmevel.magicbox.ui.fragment.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.OptionEvent;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

import org.greenrobot.eventbus.EventBus;

public class StartPrivacyOptionFragment extends BaseOptionFragment implements View.OnClickListener {
    private String mParam1;
    private String mParam2;

    private Button enableButton;

    public StartPrivacyOptionFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the arguments under "param1" and "param2", the keys onCreate reads back.
     */
    public static StartPrivacyOptionFragment newInstance(String param1, String param2) {
        StartPrivacyOptionFragment fragment = new StartPrivacyOptionFragment();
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
        // Binds the one button this screen handles; onClick reacts only to its id.
        enableButton = rootView.findViewById(R.id.enable_setting);
        enableButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_setting:
                // A second argument of 0, rather than a button id, sets this event apart from the
                // set_now and set_later posts of the option steps.
                EventBus.getDefault().post(new OptionEvent(0, 0));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_privacy_option;
    }
}
