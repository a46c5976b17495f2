/*
 * Lists installed apps so the user can pick one to hide, then hands the chosen package name back
 * to the fragment that opened this screen. onCreateView uses recyclerView, which is assigned only
 * in initView, so initView must run first. The list comes from PackageUtil filtered by param1,
 * minus the entries from PluApp.getWxApp and getQqApp. Confirming in a TipsDialog sets the
 * fragment result and pops this fragment.
 */
package com.jalmevel.magicbox.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.adapter.InstalledAppAdapter;
import com.jalmevel.magicbox.ui.bean.AppBase;
import com.jalmevel.magicbox.ui.bean.PluApp;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TipsDialog;
import com.jalmevel.magicbox.util.PackageUtil;
import com.cxjs.recycler.FastRecyclerView;
import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

import java.util.ArrayList;

import cn.pelvanor.clog.LogFacade;

public class InstalledAppFragment extends CustomToolbarFragment {
    private static final String tag = InstalledAppFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private FastRecyclerView recyclerView;
    private InstalledAppAdapter appAdapter;

    public InstalledAppFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InstalledAppFragment.
     */
    public static InstalledAppFragment newInstance(String param1, String param2) {
        InstalledAppFragment fragment = new InstalledAppFragment();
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
        setTitle(R.string.title_select_app_to_hide);

        appAdapter = new InstalledAppAdapter(_mActivity);
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(appAdapter);

        ArrayList<PluApp> installApps;

        LogFacade.info(tag, "PackageUtil.get().getInstallApps mFilterParam=" + param1);
        // param1 serves as the filter for getInstallApps and is logged just before the call.
        installApps = PackageUtil.get().getInstallApps(_mActivity,"/data/app", param1);
        // remove depends on PluApp's equals: it drops only the first matching entry and does
        // nothing if there is no match.
        installApps.remove(PluApp.getWxApp(_mActivity));
        installApps.remove(PluApp.getQqApp(_mActivity));
        appAdapter.addAll(installApps);

        appAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, BaseViewHolder holder) {
                // The item is looked up at click time and held final so the dialog callbacks can
                // read it.
                final AppBase app = appAdapter.getItem(position);

                TipsDialog.showConfirm(_mActivity, "", "是否确认对" + app.getAppName()+"进行应用隐藏？", new TipsDialog.Callback2() {
                    @Override
                    public void onConfirm() {
                        Bundle result = new Bundle();
                        result.putString("packageName", app.getPackageName());
                        // -1 is the value of Activity.RESULT_OK. The Bundle carries the chosen app
                        // under "packageName".
                        setFragmentResult(-1, result);
                        pop();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

    }

    @Override
    protected void initView(View root) {
        recyclerView = root.findViewById(R.id.installed_app_recycler_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_installed_app;
    }

    @Override
    protected boolean hasNavBack() {
        return true;
    }

}
