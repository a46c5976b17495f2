/*
 * Replacement of the Fragmentation library's SupportFragment (not served by any registry here),
 * written from this project's calls; not the library's own source. Screens are real fragment
 * transactions on the support FragmentManager that holds this fragment: start adds the new
 * fragment into the same container and hides this one, as one back-stack entry that pop undoes.
 */
package me.yokeyword.fragmentation;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {
    private static final String KEY_REQUEST_CODE = "fragmentation_request_code";

    protected FragmentActivity _mActivity;

    private boolean mSupportVisible;
    private int mResultCode = 0; // Activity.RESULT_CANCELED
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) context;
    }

    /** Opens {@code toFragment} in this fragment's container, above this one. */
    public void start(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        FragmentTransaction ft = beginAnimated(fm);
        ft.add(getId(), toFragment, toFragment.getClass().getName());
        ft.hide(this);
        ft.addToBackStack(toFragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    /** Like start; when {@code toFragment} is popped, this fragment's onFragmentResult gets its result. */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            toFragment.setArguments(args);
        }
        args.putInt(KEY_REQUEST_CODE, requestCode);
        start(toFragment);
    }

    /** Replaces this fragment with {@code toFragment}: back from it returns to what was below this one. */
    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        SupportFragment pre = getPreFragment();
        if (pre == null || fm.getBackStackEntryCount() == 0) {
            fm.beginTransaction().remove(this).add(getId(), toFragment, toFragment.getClass().getName())
                    .commitAllowingStateLoss();
            return;
        }
        pop();
        pre.start(toFragment);
    }

    /** Goes back to the fragment below this one. */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        final SupportFragment pre = getPreFragment();
        fm.popBackStack();
        Bundle args = getArguments();
        if (pre == null || args == null || !args.containsKey(KEY_REQUEST_CODE)) return;
        final int requestCode = args.getInt(KEY_REQUEST_CODE);
        args.remove(KEY_REQUEST_CODE);
        final int resultCode = mResultCode;
        final Bundle data = mResultData;
        // Posted behind the pending pop, so the result arrives once the caller is back in front.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pre.onFragmentResult(requestCode, resultCode, data);
            }
        });
    }

    /** The fragment below this one in the same container, or null. */
    public SupportFragment getPreFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return null;
        List<Fragment> fragments = fm.getFragments();
        SupportFragment pre = null;
        for (Fragment f : fragments) {
            if (f == this) return pre;
            if (f instanceof SupportFragment && f.getId() == getId()) pre = (SupportFragment) f;
        }
        return null;
    }

    /** The result that the fragment which started this one for a result receives when this one is popped. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * Puts {@code toFragment} alone into a container of this fragment's own view, shown: the screens
     * started above the last root are popped first, and a fragment loaded before comes back un-hidden.
     */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        FragmentManager fm = getChildFragmentManager();
        if (!fm.isStateSaved()) fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction()
                .replace(containerId, toFragment, toFragment.getClass().getName())
                .show(toFragment)
                .commitAllowingStateLoss();
    }

    /** Back key: true when handled here; false lets the activity go back a screen. */
    public boolean onBackPressedSupport() {
        return false;
    }

    boolean dispatchBackPressed() {
        SupportFragment child = SupportActivity.topFragment(getChildFragmentManager());
        return (child != null && child.dispatchBackPressed()) || onBackPressedSupport();
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /** Called each time this fragment comes to the front: resumed, not hidden, inside a visible parent. */
    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    private void updateVisible() {
        Fragment parent = getParentFragment();
        boolean visible = isResumed() && !isHidden()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible());
        if (visible == mSupportVisible) return;
        mSupportVisible = visible;
        if (visible) onSupportVisible(); else onSupportInvisible();
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) ((SupportFragment) child).updateVisible();
            }
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        FragmentAnimator animator = animator();
        if (animator == null || (transit != FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                && transit != FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator.create(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN, enter);
    }

    private FragmentAnimator animator() {
        return _mActivity instanceof SupportActivity ? ((SupportActivity) _mActivity).getFragmentAnimator() : null;
    }

    private FragmentTransaction beginAnimated(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        if (animator() != null) ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        return ft;
    }
}
