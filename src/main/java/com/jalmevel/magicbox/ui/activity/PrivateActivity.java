/*
 * Shell activity that loads a SafeMainFragment into fl_container as its root, passing it the
 * launching intent's whole extras bundle, which is null when the intent carries no extras, and
 * uses vertical fragment transitions.
 */
package com.jalmevel.magicbox.ui.activity;

import android.os.Bundle;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.fragment.SafeMainFragment;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;

public class PrivateActivity extends SupportActivity {
    private static final String TAG = "PrivateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        setFragmentAnimator(new DefaultVerticalAnimator());
        Bundle bundle = getIntent().getExtras();
        loadRootFragment(R.id.fl_container, SafeMainFragment.newInstance(bundle));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
