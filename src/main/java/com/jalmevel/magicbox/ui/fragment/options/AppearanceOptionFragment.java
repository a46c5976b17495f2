/*
 * Option screen that turns on an appearance setting. onCreateView fills the title and body from
 * string resources. initView binds the enable button with this fragment as its listener. A click
 * writes appearance update value 3 into the shared config, calls save(), and then moves to the
 * applied screen. The two string arguments are read in onCreate only when arguments exist.
 */
package com.jalmevel.magicbox.ui.fragment.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

public class AppearanceOptionFragment extends BaseOptionFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Button enableButton;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appearance_option;
    }

    /**
     * Stores both strings under "param1" and "param2". onCreate reads them back with the same
     * keys.
     */
    public static AppearanceOptionFragment newInstance(String param1, String param2) {
        AppearanceOptionFragment fragment = new AppearanceOptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitleText(R.string.title_appearance_option);
        setContentText(R.string.content_appearance_option);
    }

    @Override
    protected void initView(View view) {
        enableButton = view.findViewById(R.id.enable_setting);
        enableButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id check lets only the enable button act, even though this listener could be
        // attached to other views.
        if (v.getId() == R.id.enable_setting) {
            String optionResultTitle = getString(R.string.option_applied);
            String optionResultContent = getString(R.string.content_appearance_option_done);
            // The config is changed and save() is called before navigating, so the stored value is
            // already written when the applied screen appears.
            DataManager.getInstance()
                    .getConfig()
                    .setAppearanceUpdate(3)
                    .save();
            // A zero image and a zero duration make the applied screen show no image and pick its
            // own random title delay.
            start(OptionAppliedFragment.newInstance(optionResultTitle, optionResultContent, 0, 0));
        }
    }
}
