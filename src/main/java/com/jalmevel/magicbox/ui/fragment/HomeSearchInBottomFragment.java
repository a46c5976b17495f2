/*
 * Home screen variant with the search box at the bottom. The search button and the keyboard's
 * search action both call submitSearch from BaseHomeFragment, and initNewsFragment is called with
 * null. param1 is read from the arguments in onCreate, before onCreateView uses it. When param1
 * equals "first", a tip and a covering layer are shown and a second tip is hidden; tapping the tip
 * or the covering container reverses those three visibilities through hideInfoTips.
 */
package com.jalmevel.magicbox.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.fragment.base.BaseHomeFragment;

public class HomeSearchInBottomFragment extends BaseHomeFragment implements View.OnClickListener {
    private static final String tag = HomeSearchInBottomFragment.class.getSimpleName();


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private EditText searchInput;
    private View searchButton;
    private View infoTips;

    private LinearLayout coverContainer;
    private RelativeLayout coverings;
    private RelativeLayout infoTip1;

    private Handler handler = new Handler();

    public HomeSearchInBottomFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeSearchInBottomFragment.
     */
    public static HomeSearchInBottomFragment newInstance(String param1, String param2) {
        HomeSearchInBottomFragment fragment = new HomeSearchInBottomFragment();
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
        searchInput = root.findViewById(R.id.search_key);
        searchButton = root.findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);

        infoTips = root.findViewById(R.id.infoTips);
        infoTips.setOnClickListener(this);
        coverContainer = root.findViewById(R.id.ll_coverings_container);
        coverings = root.findViewById(R.id.rl_coverings);

        infoTip1 = root.findViewById(R.id.infoTip1);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(searchInput);
                }
                // Returning false reports the action as unhandled, so the editor's default
                // handling still runs after the search is submitted.
                return false;
            }
        });


        // TextUtils.equals accepts null, so a fragment created without arguments simply keeps the
        // layout's default visibilities.
        if (TextUtils.equals(param1, "first")) {
            infoTips.setVisibility(View.VISIBLE);
            coverings.setVisibility(View.VISIBLE);
            infoTip1.setVisibility(View.GONE);
            // The covering container only becomes clickable in the first-run case, so only then
            // can a tap on it dismiss the tips.
            coverContainer.setOnClickListener(this);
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
            // Tapping the tip itself or the covering area both dismiss the first-run tips.
            case R.id.ll_coverings_container:

                hideInfoTips();
                break;
        }
    }

    private void hideInfoTips() {
        infoTips.setVisibility(View.GONE);
        // INVISIBLE keeps the covering's space in the layout, while the tip set to GONE gives up
        // its space.
        coverings.setVisibility(View.INVISIBLE);
        infoTip1.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_search_in_bottom;
    }

}
