/*
 * Presents a generic privacy option whose title, body and image come from its arguments, and
 * reports to the wizard with result code 0. Set now pushes the shared applied screen with the
 * message argument, and that screen later posts OptionEvent(0, set_now); set later posts
 * OptionEvent(0, set_later) directly. Each tap also shows a short toast naming the pressed
 * button's resource id.
 */
package com.jalmevel.magicbox.ui.fragment.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.OptionEvent;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

import org.greenrobot.eventbus.EventBus;

public class PrivacyOptionFragment extends BaseOptionFragment implements View.OnClickListener {

    private Button setNowButton;
    private Button setLaterButton;
    private ImageView imageView;
    private String title;
    private String content;
    private int resultCode;
    private String message;

    public PrivacyOptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("param1");
            content = getArguments().getString("param2");
            resultCode = getArguments().getInt("param3");
            // param3 is read as an int and later handed to setImage as a drawable resource id,
            // while param4 is the success text for the applied screen.
            message = getArguments().getString("param4");
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitleText(title);
        setContentText(content);
        setImage(resultCode);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        imageView = rootView.findViewById(R.id.image);
        setNowButton = rootView.findViewById(R.id.set_now);
        setLaterButton = rootView.findViewById(R.id.set_later);
        setNowButton.setOnClickListener(this);
        setLaterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_now:
                Toast.makeText(_mActivity, "R.id.set_now:" + R.id.set_now, Toast.LENGTH_SHORT).show();
                // Passes result code 0 rather than the resultCode field, so the applied screen
                // always reports 0 for this step.
                start(PrivacyOptionAppliedFragment.newInstance("", message, 0, 0));
                break;
            case R.id.set_later:
                Toast.makeText(_mActivity, "R.id.set_later:" + R.id.set_later, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new OptionEvent(0, R.id.set_later));
                break;
        }
    }

    /**
     * Guarded because imageView is assigned only in initView; called before that, it does nothing.
     */
    public void setImage(int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_option;
    }
}
