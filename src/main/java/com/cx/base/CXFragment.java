/*
 * Fragment base that logs create, resume, stop and destroy under a page tag supplied by the
 * subclass's getPageTag, falling back to the text "null".
 */
package com.cx.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cx.tools.loglocal.CXMyLog;

public abstract class CXFragment extends Fragment {
    /**
     * Equals Activity.RESULT_OK.
     */
    public static final int RESULT_OK = -1;
    protected String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getPageTag() == null ? "null" : getPageTag();
        CXMyLog.debugKeyValue("page-begin", "page", TAG);
    }

    @Override
    public void onStop() {
        CXMyLog.debugKeyValue("page-stop", "page", TAG);
        super.onStop();
    }

    @Override
    public void onResume() {
        CXMyLog.debugKeyValue("page-resume", "page", TAG);
        super.onResume();
    }

    /**
     * 获取当前页面的Tag
     *
     * @return 页面TAG
     */
    public abstract String getPageTag();

    @Override
    public void onDestroy() {
        CXMyLog.debugKeyValue("page-end", "page", TAG);
        super.onDestroy();
    }

    /**
     * Returns the host activity from getActivity, which is null while the fragment is not
     * attached.
     */
    public FragmentActivity getTargetActivity() {
        return super.getActivity();
    }
}
