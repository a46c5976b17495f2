/*
 * Plain support-library fragment that shows fragment_single_app_setting and copies param1 and
 * param2 from its arguments into fields. There is no factory method, so callers must build the
 * arguments bundle themselves using those two keys.
 */
package com.jalmevel.magicbox.ui.fragment.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmevel.magicbox.R;

public class SingleAppSettingFragment extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them; data must
     * travel through arguments instead.
     */
    public SingleAppSettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; passing true would add it a second time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_single_app_setting, container, false);
    }
}
