/*
 * Home screen variant with the search box in the middle. The search button and the keyboard's
 * search action both call submitSearch from BaseHomeFragment, and initNewsFragment is called with
 * null. When the arguments carry param1 equal to "first", the tip group is made visible, and a tap
 * on it hides it again. param1 is read in onCreate, so it is already set when onCreateView checks
 * it.
 */
package com.jalmevel.magicbox.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.fragment.base.BaseHomeFragment;

public class HomeSearchInMiddleFragment extends BaseHomeFragment implements View.OnClickListener {
    private static final String tag = HomeSearchInMiddleFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;


    private int mode = 1;
    private EditText searchInput;
    private ImageView searchButton;
    private ViewGroup infoTips;

    private FragmentManager childFragmentManager;


    public HomeSearchInMiddleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeSearchInMiddleFragment.
     */
    public static HomeSearchInMiddleFragment newInstance(String param1, String param2) {
        HomeSearchInMiddleFragment fragment = new HomeSearchInMiddleFragment();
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
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void onCreateView(@NonNull View root) {
        super.onCreateView(root);
        childFragmentManager = getChildFragmentManager();

        searchInput = root.findViewById(R.id.search_key);
        searchButton = root.findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(searchInput);
                }
                // Returning false leaves the action unhandled, so the editor's default handling
                // still runs after submitSearch.
                return false;
            }
        });

        infoTips = root.findViewById(R.id.infoTips);
        infoTips.setOnClickListener(this);

        // TextUtils.equals accepts null, so without arguments the tip keeps the layout's default
        // visibility.
        if (TextUtils.equals(param1, "first")) {
            infoTips.setVisibility(View.VISIBLE);
        }

        initNewsFragment(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                submitSearch(searchInput);
                break;
            case R.id.infoTips:
                // v is the tip group itself here, so the tap hides the view that was tapped.
                v.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_search_in_middle;
    }

}
