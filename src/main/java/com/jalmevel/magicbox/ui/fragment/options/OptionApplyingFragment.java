/*
 * Interim screen that waits and then replaces itself with the applied screen carrying the same
 * title and content. onCreate reads title, content, an option type and a duration. When no
 * positive duration is given, it picks 2000 to 5000 ms. onCreateView schedules the switch on a
 * Handler, and onDestroyView removes it so it cannot fire after the view is gone.
 */
package com.jalmevel.magicbox.ui.fragment.options;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.pelvanor.clog.LogFacade;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

import java.util.Random;

public class OptionApplyingFragment extends BaseOptionFragment  {
    private static final String logTag = OptionApplyingFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    private int optionType;
    private String title, content;
    private int durationMs;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.title = getArguments().getString(ARG_PARAM1);
            this.content = getArguments().getString(ARG_PARAM2);
            this.optionType = getArguments().getInt(ARG_PARAM3);
            this.durationMs = getArguments().getInt(ARG_PARAM4);
        }
        // A positive duration is used exactly as passed. Unlike the applied screen, this screen
        // does not spread it randomly.
        if (durationMs <= 0) {
            durationMs = randomBetween(2000, 5000);

            LogFacade.debug(logTag, "mDurationParam=" + durationMs);
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);

        // A recreated view schedules a fresh switch, because onDestroyView cleared the previous
        // one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Image 0 and duration 0: no image and a random 2000 to 5000 ms delay on the
                // applied screen.
                BaseOptionFragment optionFragment = OptionAppliedFragment.newInstance(title, content,
                        0, 0);
                // startWithPop swaps this screen out instead of stacking on it, so back does not
                // return to the waiting screen.
                startWithPop(optionFragment);
            }
        }, durationMs);
    }

    @Override
    public void onDestroyView() {
        // Clearing first keeps the runnable from calling startWithPop once the view is being
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_option_applying;
    }


    /**
     * Same arithmetic as the applied screen: (2000, 5000) gives nextInt(5000) % 3001 + 2000, a
     * value in 2000 to 5000.
     */
    int randomBetween(int min, int max) {
        Random random = new Random();
        return random.nextInt(max) % (max - min + 1) + min;
    }
}
