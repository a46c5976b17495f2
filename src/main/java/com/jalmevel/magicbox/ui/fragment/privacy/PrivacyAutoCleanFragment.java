/*
 * Offers the auto-clean privacy option as one step of a wizard whose screens report back through
 * EventBus OptionEvent posts. Choosing it now pushes the shared applied screen with result code 1
 * and the auto-clean success message, and that screen later posts OptionEvent(1, set_now) itself.
 * Choosing later posts OptionEvent(1, set_later) straight away.
 */
package com.jalmevel.magicbox.ui.fragment.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.event.OptionEvent;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

import org.greenrobot.eventbus.EventBus;

public class PrivacyAutoCleanFragment extends BaseOptionFragment implements View.OnClickListener {

    private Button setNowButton;
    private Button setLaterButton;

    private String mParam1;
    private String mParam2;

    public PrivacyAutoCleanFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle under "param1" and "param2" so they survive
     * fragment recreation; onCreate reads them back with the same keys.
     */
    public static PrivacyAutoCleanFragment newInstance(String param1, String param2) {
        PrivacyAutoCleanFragment fragment = new PrivacyAutoCleanFragment();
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
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        setNowButton.setOnClickListener(this);
        setLaterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_now:
                DataManager.getInstance();
                // A duration of 0 lets the applied screen pick its own random wait of 2000 to 5000
                // ms.
                start(PrivacyOptionAppliedFragment.newInstance("", getString(R.string.success_privacy_auto_clean), 1, 0));
                break;

            case R.id.set_later:
                EventBus.getDefault().post(new OptionEvent(1, R.id.set_later));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_auto_clean;
    }
}
