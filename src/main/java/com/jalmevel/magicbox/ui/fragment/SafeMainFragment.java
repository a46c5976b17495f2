/*
 * Runs the main screen of the box: it shows a fixed four-column grid holding qqApp and wxApp and a
 * second grid of plugin apps that always ends with an add tile, and it launches, installs and
 * removes those plugins through PluginManager. On first run it chains onboarding option fragments
 * into the dialog frame, and before a plugin's first launch it chains privacy option fragments
 * whose answers collect in pendingAppConfig until they are saved. The option fragments and other
 * parts of the app reach it through EventBus events, so registration in onCreateView must stay
 * paired with unregistration in onDestroy. Installs, uninstalls and key polling run on
 * TaskExecutor threads and hand results back through mainHandler before touching adapters or
 * dialogs.
 */
package com.jalmevel.magicbox.ui.fragment;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cx.album.GestureConfigManager;
import com.cx.album.PhotoSecretAssistantActivity;
import com.cx.base.utils.GestureUtils;
import com.jalmevel.magicbox.App;
import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.ApiClient;
import com.jalmevel.magicbox.config.AppSettings;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.event.OptionEvent;
import com.jalmevel.magicbox.event.PaySuccessEvent;
import com.jalmevel.magicbox.event.PluAppRemoveEvent;
import com.jalmevel.magicbox.event.PluAppClickEvent;
import com.jalmevel.magicbox.event.ClosePrivateEvent;
import com.jalmevel.magicbox.event.OptionDoneEvent;
import com.jalmevel.magicbox.broadcast.PluginInstallReceiver;
import com.jalmevel.magicbox.task.PendingStore;
import com.jalmevel.magicbox.task.TaskExecutor;
import com.jalmevel.magicbox.ui.activity.HomeActivity;
import com.jalmevel.magicbox.ui.adapter.PluAppAdapter;
import com.jalmevel.magicbox.ui.bean.LoadAppLicenceResult;
import com.jalmevel.magicbox.ui.bean.PluApp;
import com.jalmevel.magicbox.ui.bean.StartAppTrialResult;
import com.jalmevel.magicbox.ui.dialog.CXUpdateDialogActivity;
import com.jalmevel.magicbox.ui.fragment.options.AppearanceOptionFragment;
import com.jalmevel.magicbox.ui.fragment.options.HomeOptionFragment;
import com.jalmevel.magicbox.ui.fragment.options.SafetyCodeOptionFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyAutoCleanFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyLightningSwitchFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.PrivacyMessageWrapperFragment;
import com.jalmevel.magicbox.ui.fragment.privacy.StartPrivacyOptionFragment;
import com.jalmevel.magicbox.ui.fragment.settings.PayFragment;
import com.jalmevel.magicbox.ui.fragment.settings.PayResultFragment;
import com.jalmevel.magicbox.ui.fragment.settings.SettingFragment;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TipsDialog;
import com.jalmevel.magicbox.ui.view.FloatingButton;
import com.jalmevel.magicbox.util.AutoCleanUtil;
import com.jalmevel.magicbox.util.CheckUpdateUtils;
import com.jalmevel.magicbox.util.PackageUtil;
import com.jalmevel.news.utils.CXLog;
import com.jalmevel.news.utils.ShareUtil;
import com.cxjs.recycler.FastRecyclerView;
import com.cxjs.recycler.adapter.BaseViewHolder;
import com.cxjs.recycler.adapter.RecyclerArrayAdapter;
import com.priravia.wanliu.puse.AppModel;
import com.priravia.wanliu.puse.PluginManager;
import com.priravia.wanliu.puse.PluginResult;
import com.yc.cbaselib.ui.base.BaseNoToolbarFragment;

import java.util.ArrayList;
import java.util.List;

import cn.pelvanor.clog.LogFacade;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment for the main screen; it also receives update-check results through returnBundle and
 * handles clicks on the setting, share and photos views.
 */
public class SafeMainFragment extends BaseNoToolbarFragment implements CheckUpdateUtils.CheckUpdateUtilsListener, View.OnClickListener {

    final static private String logTag = "";

    /**
     * Filled in onCreate from the "param1" and "param2" arguments.
     */
    private String firstParam;
    private String secondParam;

    private FrameLayout rootView;
    private FastRecyclerView shadowAppList, hiddenAppList;
    private PluAppAdapter shadowAppAdapter, hiddenAppAdapter;
    private ViewGroup dialogContainer, dialogFrame;
    private ImageView settingButton, shareButton;
    /**
     * addApp is the add tile, and each rebuild of hiddenAppAdapter puts it last; installPluApp and
     * refreshPluApps both keep that order.
     */
    private PluApp wxApp, qqApp, blankApp, addApp;
    /**
     * Installed packages scanned under /data/app in onCreateView; onFragmentResult resolves the
     * package picked in InstalledAppFragment against this list.
     */
    private ArrayList<PluApp> installedApps;
    /**
     * Settings of the plugin that launchPluApp is about to open; onPrivacyOptionDone writes each
     * privacy answer into it, and showNextPrivacyOption persists it once the last page is done.
     */
    private AppSettings pendingAppConfig;
    /**
     * The four privacy pages, built in onCreateView, that showNextPrivacyOption walks through in
     * array order.
     */
    private BaseOptionFragment[] privacyOptionFragments;
    private View photosView;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the background tasks below use it to get back to that thread before touching
     * views.
     */
    private Handler mainHandler = new Handler();

    ///////////////////////////////////////////////////////////////////////////
    // options related
    ///////////////////////////////////////////////////////////////////////////

    int optionIndex = 0;
    /**
     * Each index points at the next page to show; it is read, used, then incremented, so after the
     * last page it equals the array length.
     */
    int privacyIndex = 0;

    //导航
    private BaseOptionFragment[] optionFragments;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private PluginInstallReceiver installReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_main;
    }

    /**
     * The array order is the onboarding order: showNextOption loads optionFragments[0] first and
     * moves one step per OptionDoneEvent.
     */
    public SafeMainFragment() {
        // Public no-arg constructor required for fragments
        optionFragments = new BaseOptionFragment[] {
                IntroductionFragment.newInstance(null, null),
                HomeOptionFragment.newInstance(null,null),
                SafetyCodeOptionFragment.newInstance(null,null),
                AppearanceOptionFragment.newInstance(null,null)
        };

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment SafeMainFragment.
     */
    public static SafeMainFragment newInstance(Bundle bundle) {
        // A null bundle becomes an empty one, so getArguments() is non-null in onCreate for
        // fragments made here.
        SafeMainFragment fragment = new SafeMainFragment();
        Bundle args = bundle == null ? new Bundle() : bundle;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    protected boolean hasNavBack() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        // The parameter shadows the field; the field gets the FrameLayout child with id root_view,
        // which onCreateView later gives the wallpaper background.
        this.rootView = (FrameLayout) rootView.findViewById(R.id.root_view);
        shadowAppList = (FastRecyclerView) rootView.findViewById(R.id.shadow_app_recyclerview);
        hiddenAppList = (FastRecyclerView) rootView.findViewById(R.id.hide_app_recyclerview);
        dialogContainer = (ViewGroup) rootView.findViewById(R.id.dialog_container);
        dialogFrame = (ViewGroup) rootView.findViewById(R.id.dialog_frame);
        settingButton = (ImageView) rootView.findViewById(R.id.setting);
        shareButton = (ImageView) rootView.findViewById(R.id.share);
        settingButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        photosView = rootView.findViewById(R.id.photos);
        photosView.setOnClickListener(this);
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);

        // From here the fragment receives every @Subscribe event below, until onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // The current system wallpaper drawable becomes the screen background.
        Drawable wallpaperDrawable = WallpaperManager.getInstance(App.getInstance()).getDrawable();
        this.rootView.setBackground(wallpaperDrawable);

        addApp = PluApp.getAddApp(_mActivity);
        blankApp = PluApp.getBlankApp(_mActivity);
        wxApp = PluApp.getWxApp(_mActivity);
        qqApp = PluApp.getQqApp(_mActivity);
        //加载试用
        if (!DataManager.getInstance().getConfig().isAllInitOptionsDone()){

            checkPrivateAlbumKey();

            loadAppTrial(wxApp);

            loadAppTrial(qqApp);

            // After 4000 ms the onboarding starts only if the fragment is still the visible one;
            // otherwise the whole host activity is finished.
            mainHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (isSupportVisible()){
                                LogFacade.debug(logTag, "SafeMainFragment.isSupportVisible == true");
                                dialogFrame.setVisibility(View.VISIBLE);
                                showNextOption();
                            }else {
                                LogFacade.debug(logTag, "SafeMainFragment.isSupportVisible == false");
                                _mActivity.finish();
                            }
                        }
                    }
                    , 4000);

        }else {
            dialogFrame.setVisibility(View.GONE);
        }

        // Scanned here so onFragmentResult can later map a chosen package name back to its PluApp.
        installedApps = PackageUtil.get().getInstallApps(_mActivity, "/data/app");

        shadowAppAdapter = new PluAppAdapter(_mActivity);
        hiddenAppAdapter = new PluAppAdapter(_mActivity);

        // Both grids use four columns.
        GridLayoutManager shadowAppLayoutManager = new GridLayoutManager(_mActivity, 4);
        GridLayoutManager hiddenAppLayoutManager = new GridLayoutManager(_mActivity, 4);

        shadowAppList.setLayoutManager(shadowAppLayoutManager);
        shadowAppList.setAdapter(shadowAppAdapter);
        shadowAppList.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        hiddenAppList.setLayoutManager(hiddenAppLayoutManager);
        hiddenAppList.setAdapter(hiddenAppAdapter);
        hiddenAppList.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        //hidden app 编辑模式
        hiddenAppAdapter.setOnItemLongClickListener(
                new RecyclerArrayAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(int position, BaseViewHolder holder) {

                        hiddenAppAdapter.enterEditMode();

                        return false;
                    }
                }
        );

        // Marks each fixed app as installing while PluginManager does not yet have it; the install
        // receiver callback later clears this through finishInstalling.
        wxApp.setInstalling(!PluginManager.isAppInstalled(wxApp.getPackageName()));
        qqApp.setInstalling(!PluginManager.isAppInstalled(qqApp.getPackageName()));

        // The fixed grid shows qqApp first, then wxApp.
        shadowAppAdapter.add(qqApp);
        shadowAppAdapter.add(wxApp);

        // Add tile is in place before refreshPluApps rebuilds the list and appends it again at the
        // end.
        hiddenAppAdapter.add(addApp);

        //安装监听
        registerInstallReceiver();
        //加载hidden插件
        refreshPluApps();

        //隐私指导页
        privacyOptionFragments = new BaseOptionFragment[] {
                StartPrivacyOptionFragment.newInstance(null,null),
                PrivacyAutoCleanFragment.newInstance(null,null),
                PrivacyLightningSwitchFragment.newInstance(null,null),
                PrivacyMessageWrapperFragment.newInstance(null,null)
        };

        //加载权限
        loadLicenses();
        //更新检测
        CheckUpdateUtils checkUpdateUtils = CheckUpdateUtils.getInstance();
        // Each start with a positive stored count runs checkAppUpdate(1) and saves count minus
        // one; for example a count of 2 gives mode 1 on this start and the next, then mode 0 from
        // then on.
        checkUpdateUtils.init(_mActivity);
        int updateTempCount = DataManager.getInstance().getConfig().getUpdateCheckCount();
        if (updateTempCount > 0) {
            checkUpdateUtils.checkAppUpdate(1,this);
            int leftCount = updateTempCount - 1;
            DataManager.getInstance().getConfig().setUpdateCheckCount(leftCount).save();
        }else {
            //常规更新
            checkUpdateUtils.checkAppUpdate(0, this);
        }
        //加载闪电开关
        FloatingButton.get().setOnclickListener(
                new FloatingButton.OnclickListener() {
                    // Tapping the floating button hides it, sends the user to the home screen, and
                    // 1000 ms later finishes this activity and opens HomeActivity with code
                    // "lightning".
                    @Override
                    public void onClick(View v) {

                        FloatingButton.get().invisible();
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);

                        mainHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        _mActivity.finish();

                                        Intent intent = new Intent(_mActivity, HomeActivity.class);
                                        intent.putExtra("code", "lightning");
                                        startActivity(intent);
                                    }
                                }
                                , 1000);

                    }
                }
        );
    }

    /**
     * Undoes the EventBus and receiver registrations made in onCreateView, runs the auto-clean and
     * hides the floating button.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        _mActivity.unregisterReceiver(installReceiver);
        AutoCleanUtil.clean();
        FloatingButton.get().invisible();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        LogFacade.info(logTag, "####### onFragmentResult");
        // Cancelled or failed results are dropped, so data is only read on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            LogFacade.warn(logTag, "####### onFragmentResult resultCode != RESULT_OK, doing nothing");
            return;
        }

        // 1001 is the request code that onClickPluApp passes to startForResult for
        // InstalledAppFragment.
        if (requestCode == 1001) {
            //添加插件...
            String tempPackageName = data.getString("packageName");

            // indexOf compares with PluApp.equals, so the lookup depends on that equality holding
            // for a probe that carries only the package name.
            PluApp targetApp = new PluApp();
            targetApp.setPackageName(tempPackageName);

            int index = installedApps.indexOf(targetApp);
            PluApp userAddedApp = installedApps.get(index);
            LogFacade.debug(logTag, "tempPackageName:" + tempPackageName + ",index:" + index + ",userAddedApp:" + userAddedApp.toString());
            installPluApp(userAddedApp);
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // 导航相关
    ///////////////////////////////////////////////////////////////////////////

    void loadOptionFragment(BaseOptionFragment optionFragment) {
        // Loads the page into dialog_container, which sits inside dialogFrame; callers make
        // dialogFrame visible first.
        LogFacade.info(logTag, "loading " + optionFragment.getClass().getSimpleName());
        this.loadRootFragment(R.id.dialog_container, optionFragment);
    }


    /**
     * While pages remain and the flag is unset, shows optionFragments[optionIndex] and advances;
     * with four pages the fifth call marks onboarding done, saves the config, hides the frame,
     * finishes the activity and restarts HomeActivity with code "first".
     */
    void showNextOption() {
        if (optionIndex < optionFragments.length && !DataManager.getInstance().getConfig().isAllInitOptionsDone()) {
            dialogFrame.setVisibility(View.VISIBLE);
            loadOptionFragment(optionFragments[optionIndex]);
            optionIndex++;
        } else {
            DataManager.getInstance().getConfig().setAllInitOptionsDone(true);
            DataManager.getInstance().updateConfig();
            dialogFrame.setVisibility(View.GONE);

            _mActivity.finish();

            Intent intent = new Intent(_mActivity, HomeActivity.class);
            intent.putExtra("code", "first");
            startActivity(intent);
        }
    }

    /**
     * With four privacy pages the fifth call marks pendingAppConfig done and saves it through
     * applySettings and updateAppSettings; it hides the frame but does not start the plugin.
     */
    void showNextPrivacyOption() {
        if (privacyIndex < privacyOptionFragments.length) {
            dialogFrame.setVisibility(View.VISIBLE);
            loadOptionFragment(privacyOptionFragments[privacyIndex]);
            privacyIndex++;
        } else {
            //options 全完毕
            pendingAppConfig.setAllOptionsDone(true);
            DataManager.getInstance().applySettings(pendingAppConfig);
            DataManager.getInstance().updateAppSettings();

            dialogFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the package is not installed in PluginManager. With no stored settings the
     * plugin starts at once, with no license check; otherwise it runs the privacy pages from index
     * 0 or, once they are done, the license check.
     */
    void launchPluApp(PluApp app) {

        String pkgName = app.getPackageName();
        if (PluginManager.isAppInstalled(pkgName)) {
            LogFacade.debug(logTag, pkgName + " PluginManager.isAppInstalled");
            //查询配置...
            pendingAppConfig = DataManager.getInstance().getAppSettings(pkgName);
            if (pendingAppConfig != null) {
                if (!pendingAppConfig.isAllOptionsDone()) {
                    privacyIndex = 0;//重置索引
                    showNextPrivacyOption();
                } else {
                    checkLicenseAndStart(app);
                }

            } else {
                //直接进入
                PluginManager.startPluginApp(_mActivity, pkgName);
            }

        }
    }

    /**
     * On success the trial end from the server is stored as the app's expiry and the fixed grid is
     * redrawn; failures are ignored, so the stored expiry stays as it was.
     */
    void loadAppTrial(PluApp app) {
        ApiClient.getInstance().startAppTrial(_mActivity, app.getPackageName(), app.getAppName(), new ApiClient.StartAppTrialCallback() {
            @Override
            public void onSuccess(StartAppTrialResult result) {
                DataManager.getInstance().getAppSettings(app.getPackageName())
                        .setExpiredTime(result.getTrialEnd())
                        .saveSettings();
                shadowAppAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // PrivateAlbum related
    ///////////////////////////////////////////////////////////////////////////
    void checkPrivateAlbumKey() {
        // Runs only when scanConfigs finds zero gesture configs; with one or more nothing is set
        // up here.
        int gestureCount = GestureConfigManager.scanConfigs(_mActivity, null);
        if (gestureCount == 0) {
            //0手势配置才去获取，否则是不需要的
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String privateAlbumKey = null;
                    // Polls on a background thread every 100 ms until getPrivateAlbumKey returns a
                    // non-empty key, then creates three gesture configs.
                    while (TextUtils.isEmpty(privateAlbumKey)) {
                        CXLog.d(logTag, "Wait for PrivateAlbumKey........");
                        privateAlbumKey = GestureUtils.getPrivateAlbumKey(_mActivity);
                        CXLog.d(logTag, "after, key " + (TextUtils.isEmpty(privateAlbumKey) ? "empty" : "received"));
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    CXLog.d(logTag, "PrivateAlbumKey received");

                    GestureConfigManager.createConfig(_mActivity, "", null);
                    GestureConfigManager.createConfig(_mActivity, "", null);
                    GestureConfigManager.createConfig(_mActivity, "", null);
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // license auth
    ///////////////////////////////////////////////////////////////////////////

    void checkLicenseAndStart(PluApp app) {

        // An unexpired app starts right away, after showing the floating button when its lightning
        // switch is on.
        AppSettings appSettings = DataManager.getInstance().getAppSettings(app.getPackageName());
        if (!appSettings.isExpired()) {
            //未过期
            if (appSettings.isLightningSwitch()) {
                FloatingButton.get().visible();
            }

            PluginManager.startPluginApp(_mActivity, app.getPackageName());
        } else {
            // The expired case shows the trial-ended message when the app's settings are enabled,
            // otherwise the VIP-ended one; confirming opens PayFragment for this package.
            final String promptPay = getString(R.string.prompt_vip_end_need_pay);
            String msg = promptPay;
            if (DataManager.getInstance().getAppSettings(app.getPackageName()).isEnabled()) {
                msg = getString(R.string.prompt_trial_end_need_pay);
            }

            TipsDialog.showConfirm(_mActivity, "", msg, new TipsDialog.Callback2() {
                @Override
                public void onConfirm() {
                    start(PayFragment.newInstance(app.getPackageName(), app.getAppName()));
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // plu interactions
    ///////////////////////////////////////////////////////////////////////////

    void installPluApp(PluApp app) {
        // Marks the app as installing and moves the add tile behind it by removing and re-adding
        // it, so the tile stays last.
        app.setInstalling(true);
        hiddenAppAdapter.remove(addApp);
        hiddenAppAdapter.add(app);
        hiddenAppAdapter.add(addApp);

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The install itself runs off the main thread.
                installPluginFromPath(app.getApkPath());
            }
        });

    }


    void installPluginFromPath(final String apkFilePath) {
        // Runs on a TaskExecutor thread; the result is handed to mainHandler so adapter and dialog
        // work happens on its thread.
        final PluginResult result = PluginManager.installPluginApp(_mActivity.getApplicationContext(), apkFilePath);
        LogFacade.error(logTag, result.isSuccess + ", " + result.packageName + ", " + result.errorCode);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A failed install only leaves the log line above; the list keeps the entry added
                // by installPluApp until the next refresh.
                if (!result.isSuccess) {
                    return;
                }
                refreshPluApps();
                showInstallSuccess(result.packageName);
            }
        });
    }

    /**
     * Confirming the dialog sends ACTION_DELETE with a package: URI for this package name, which
     * opens the system uninstall screen for the app installed on the device.
     */
    void showInstallSuccess(final String packageName) {
        TipsDialog.showConfirm(_mActivity, "",
                getString(R.string.prompt_install_success),
                new TipsDialog.Callback2() {
                    @Override
                    public void onConfirm() {
                        Uri uri = Uri.fromParts("package", packageName, null);
                        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );

    }

    void refreshPluApps() {
        List<AppModel> loadedApps = PluginManager.getAllApps();
        ArrayList<PluApp> loadedPluApps = new ArrayList<>();

        for (AppModel appModel : loadedApps) {
            //过滤自己安装后存在的其它系统应用
            if (!"android, com.tencent.mm, com.tencent.mobileqq, com.tencent.tim, com.jalmevel.magicbox".contains(appModel.packageName)) {
                loadedPluApps.add(PluApp.fromAppModel(appModel));
            }
        }
        LogFacade.debugAll(logTag + "", loadedPluApps);

        //更新ui
        hiddenAppAdapter.clear();
        hiddenAppAdapter.addAll(loadedPluApps);
        hiddenAppAdapter.add(addApp);
    }

    private void loadLicenses() {
        // On a successful result the server time and licence list are stored and the fixed grid
        // redrawn; failures and unsuccessful results change nothing.
        ApiClient.getInstance().loadAppLicence(_mActivity, new ApiClient.AppLicenceCallback() {
            @Override
            public void onSuccess(LoadAppLicenceResult result) {

                if (result.isSuccess()) {
                    DataManager.getInstance().getConfig().setLastSyncLicenceTime(result.getServerTime());
                    DataManager.getInstance().updateLicences(result.getAppLicenceList());
                    DataManager.getInstance().updateAll();
                    shadowAppAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 事件监听
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onOptionDone(OptionDoneEvent event) {
        // Each finished onboarding page moves the chain one step.
        showNextOption();
    }

    // privacy options 选择 以及下一个
    @Subscribe
    public void onPrivacyOptionDone(OptionEvent optionEvent) {

        // Types 1, 2 and 3 set auto-clean, lightning switch and message wrapper, each true only
        // when the chosen id is set_now; any other type just advances to the next page.
        switch (optionEvent.getOptionType()) {
            case 1:
                pendingAppConfig.setAutoClean(optionEvent.getChoiceId() == R.id.set_now);
                break;
            case 2:
                pendingAppConfig.setLightningSwitch(optionEvent.getChoiceId() == R.id.set_now);
                break;
            case 3:
                pendingAppConfig.setMessageWrapper(optionEvent.getChoiceId() == R.id.set_now);
                break;
            default:
        }

        showNextPrivacyOption();
    }

    @Subscribe
    public void onClickPluApp(PluAppClickEvent event) {
        PluApp pluApp = event.getPluApp();
        // The count includes the add tile, so 8 means 7 hidden apps: with 7 apps plus the tile the
        // toast is shown instead of the picker.
        if (pluApp.equals(addApp)) {
            if (hiddenAppAdapter.getCount() >= 8) {//表示不能超过7个
                Toast.makeText(_mActivity, "最多添加7个隐藏应用", Toast.LENGTH_SHORT).show();
            } else {
                //添加应用
                String packageNames = hiddenAppAdapter.joinPackageNames();
                // The current package names are passed to the picker fragment, whose result
                // returns under request code 1001.
                InstalledAppFragment installedAppFragment = InstalledAppFragment.newInstance(packageNames, null);
                this.startForResult(installedAppFragment, 1001);
            }

        } else {
            //启动目标插件app
            launchPluApp(pluApp);
        }
    }

    //插件删除
    @Subscribe
    public void onRemovePluApp(PluAppRemoveEvent event) {
        final PluApp pluApp = event.getPluApp();
        // The add tile cannot be removed.
        if (pluApp.equals(addApp)) return;

        TipsDialog.showConfirm(_mActivity,
                "" + pluApp.getAppName() +"",
                "删除此应用将同时删除其数据",
                new TipsDialog.Callback2() {
                    @Override
                    public void onConfirm() {

                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Uninstall runs off the main thread; removal from the grid is
                                // posted back through mainHandler.
                                PluginManager.uninstallApp(pluApp.getPackageName());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hiddenAppAdapter.remove(pluApp);
                                        // A count of 1 or less means only the add tile is left, so
                                        // edit mode is closed.
                                        if (hiddenAppAdapter.getCount() <= 1) {
                                            hiddenAppAdapter.exitEditMode();
                                        }
                                    }
                                });

                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    @Subscribe
    public void onClosePrivateEvent(ClosePrivateEvent event) {
        _mActivity.finish();
    }

    @Subscribe
    public void onPayResultEvent(PaySuccessEvent event){
        // Takes the package name held in PendingStore, shows the pay result page for it and
        // reloads licences so the new state appears in the grid.
        String pkgName = PendingStore.take();
        start(PayResultFragment.newInstance(pkgName,""));
        loadLicenses();
    }

    ///////////////////////////////////////////////////////////////////////////
    // other features
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // The setting view opens SettingFragment, share passes fixed title, description, link and
        // thumbnail to ShareUtil, and photos starts the album assistant activity.
        switch (v.getId()) {
            case R.id.setting:
                start(SettingFragment.newInstance(null,null));
                break;
            case R.id.share:
                String title = "小隐大师-最安全私人空间";
                String url = "";
                String des = "泡妞不暴露，私密更安全，生活更和谐，手机不再变手雷";
                String thumb = "";
                ShareUtil.shareUrl(_mActivity, title, url, thumb, des);
                break;
            case R.id.photos:
                //启动小助理页
                PhotoSecretAssistantActivity.start(_mActivity, null, null, "value_start_assistant_from_me");
                break;
            default:
                break;
        }
    }


    private void registerInstallReceiver() {
        installReceiver = new PluginInstallReceiver();
        IntentFilter installFilter = new IntentFilter();
        // The receiver listens for these two custom actions only.
        installFilter.addAction("android.intent.action.InstallReceiver");
        installFilter.addAction("android.intent.action.CHECKCXAPPRESULT");
        // From API 33 on a receiver registered at run time says whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _mActivity.registerReceiver(installReceiver, installFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            _mActivity.registerReceiver(installReceiver, installFilter);
        }
        // The callback is set through a static setter; each result clears the installing flag of
        // that package in the fixed grid.
        PluginInstallReceiver.setCallback(new PluginInstallReceiver.InstallCallback() {
            @Override
            public void onResult(String packageName, boolean result) {
                System.out.println(logTag + " pkg " + packageName + " , isPluginInstall " + result);
                shadowAppAdapter.finishInstalling(packageName);
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // While the hidden grid is in edit mode, back only leaves edit mode and is consumed;
        // otherwise normal back handling runs.
        if (hiddenAppAdapter.isEditMode()) {
            hiddenAppAdapter.exitEditMode();
        } else {
            return super.onBackPressedSupport();
        }
        return true;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The floating button is hidden each time this screen becomes visible again.
        FloatingButton.get().invisible();
    }

    @Override
    public void returnBundle(Bundle bundle) {
        // A null bundle means no update; otherwise the bundle goes to the update dialog activity,
        // started with FLAG_ACTIVITY_NEW_TASK.
        if (bundle != null) {
            //有更新
            Intent intent = new Intent(_mActivity, CXUpdateDialogActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _mActivity.startActivity(intent);
        }
    }
}
