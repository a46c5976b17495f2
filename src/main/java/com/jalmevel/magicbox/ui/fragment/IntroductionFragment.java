/*
 * Introduction option screen: it fills the inherited title and content with the introduction
 * strings. Tapping the start button posts an OptionDoneEvent on the default EventBus, and
 * subscribers decide what comes next.
 */
package com.jalmevel.magicbox.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.OptionDoneEvent;

import org.greenrobot.eventbus.EventBus;

public class IntroductionFragment extends BaseOptionFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private Button startButton;

    public IntroductionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IntroductionFragment.
     */
    public static IntroductionFragment newInstance(String param1, String param2) {
        IntroductionFragment fragment = new IntroductionFragment();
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
        // Called after super.onCreateView because that is where BaseOptionFragment binds the title
        // and content views; earlier calls would be ignored.
        setTitleText(R.string.title_introduction);
        setContentText(R.string.content_introduction);
    }

    @Override
    protected void initView(View root) {
        startButton = root.findViewById(R.id.start_setting);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the start button posts the event; other clicks routed here are ignored.
        if (id == R.id.start_setting) {
            EventBus.getDefault().post(new OptionDoneEvent());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_introduction;
    }

}
