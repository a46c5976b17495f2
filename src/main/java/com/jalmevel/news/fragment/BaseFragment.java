/*
 * Caches the host activity in onCreate as both a Context and an Activity; both fields stay null
 * until then.
 */
package com.jalmevel.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mActivity = (Activity)mContext;
    }
}
