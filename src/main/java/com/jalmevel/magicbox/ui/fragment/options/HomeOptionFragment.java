/*
 * Option screen for a home setting that only confirms. onCreateView sets the title and body from
 * string resources. initView binds the enable button, and its click starts the applied screen with
 * a success title. Unlike the appearance screen, the click writes nothing into DataManager's
 * config. The two string arguments are kept in fields from onCreate when arguments are present.
 */
package com.jalmevel.magicbox.ui.fragment.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

public class HomeOptionFragment extends BaseOptionFragment  implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Button enableButton;

    /**
     * Arguments use the same "param1"/"param2" keys that onCreate reads back.
     */
    public static HomeOptionFragment newInstance(String param1, String param2) {
        HomeOptionFragment fragment = new HomeOptionFragment();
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
    protected void initView(View view) {
        enableButton =  view.findViewById(R.id.enable_setting);
        enableButton.setOnClickListener(this);
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitleText(R.string.title_home_option);
        setContentText(R.string.content_home_option);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_option;
    }

    @Override
    public void onClick(View v) {
        // Only the enable button is handled. Other views routed to this listener are ignored.
        if (v.getId() == R.id.enable_setting) {
            String optionDoneTitle = getString(R.string.title_setting_success);
            String optionDoneContent = getString(R.string.content_home_option_done);
            // Passes empty content, zero image and zero duration, so the applied screen shows only
            // the success title after its random delay of 2000 to 5000 ms.
            start(OptionAppliedFragment.newInstance(optionDoneTitle, "", 0, 0));
        }
    }
}
