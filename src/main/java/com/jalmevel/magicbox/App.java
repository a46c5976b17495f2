/*
 * Application entry point that connects the plugin host and runs a chain of library and module
 * initializers before the rest of the process starts. attachBaseContext passes the base context to
 * the PluginApplication singleton. onCreate then publishes the static instance, forwards onCreate
 * to that plugin object, and initializes logging, screen, file, data, dialog, gesture and search
 * helpers in a fixed sequence. initAesKey reads a certificate from assets and stores a
 * 16-character string in aesKey and in the AESKEY fields of two other classes. The last steps set
 * the hidden-API warning flag and start AppService.
 */
package com.jalmevel.magicbox;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import cn.pelvanor.clog.LogFacade;

import com.cx.base.CXApplication;
import com.cx.base.conf.CXLocConfig;
import com.cx.base.utils.CXRSAUtil;
import com.cx.base.utils.GestureUtils;
import com.cx.base.widgets.CXDialog;
import com.cx.base.widgets.DialogManager;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.utils.GestureUtilsEx;
import com.cx.module.photo.utils.PDialogManager;
import com.cx.tools.loglocal.CXLog;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.service.AppService;
import com.jalmevel.news.NewsContext;
import com.mob.MobSDK;
import com.priravia.wanliu.puse.PluginApplication;
import com.yc.cbaselib.utils.Screen;
import com.yc.cbaselib.utils.file.FileUtil;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.PublicKey;

import org.xutils.x;

/**
 * CX application
 *
 */
public class App extends MultiDexApplication {
    private static final String TAG = App.class.getSimpleName();


    /**
     * Assigned in onCreate, so getInstance returns null before then; DataManager's constructor
     * reads it, so DataManager.getInstance must not run any earlier.
     */
    private static Application instance;



    private PluginApplication pluginApp;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // pluginApp is assigned only here, and onCreate calls pluginApp.onCreate, so this step
        // must complete before onCreate runs.
        pluginApp = PluginApplication.getApp();
        pluginApp.attachBaseContext(base, "com.jalmevel.magicbox");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and CXApplication.mAppContext are set before any initializer below so that code
        // reading them, such as DataManager's constructor calling App.getInstance, sees this
        // object.
        instance = this;
        CXApplication.mAppContext = this;
        pluginApp.onCreate();
        // init
        x.Ext.init(this);
        LogFacade.reset();
        Screen.init(this);
        FileUtil.context(this);
        DataManager.getInstance();

        NewsContext.init();
        GestureUtils.getServerPrivateAlbumKey(this);

        // If this fails, aesKey and the two AESKEY fields are not assigned and only an error is
        // logged; the initializers after it still run.
        initAesKey();
        CXLocConfig.initLocConfig(this);
        PDialogManager.init(new CXDialog.CXBottomLocationer());
        DialogManager.init(new CXDialog.CXBottomLocationer());
        BusinessCenter.initDataManager(this);
        BusinessCenter.scanSdcardExcludeInbox(this);
        GestureUtilsEx.getServerGestureConfigs(this);

        NewImgSearchDbHelper.getInstance(this);
        //初始化mob sdk
        MobSDK.init(this);
        disableHiddenApiWarning();
        startService(new Intent(this, AppService.class));
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * From Android P on, this reflectively sets ActivityThread's mHiddenApiWarningShown flag to
     * true, so the platform treats its hidden-API warning dialog as already shown. Each reflective
     * block has its own try, so a failure is only printed and the next block still runs. Below P
     * the method returns at once.
     */
    private void disableHiddenApiWarning() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Written only by initAesKey; it stays null if the asset cannot be read or the key string is
     * too short.
     */
    public static String aesKey;

    private void initAesKey() {
        try {

            InputStream in = getAssets().open("cx_sdk.cer");
            PublicKey key = CXRSAUtil.loadPublicKey(in);
            String keyStr = CXRSAUtil.getKeyString(key);

            // Picks 16 characters at fixed positions of the key's string form. The highest index
            // is 201, so a keyStr shorter than 202 characters throws
            // StringIndexOutOfBoundsException; the catch below logs it and aesKey stays unset.
            aesKey = "" + keyStr.charAt(10) + keyStr.charAt(12) + keyStr.charAt(15) + keyStr.charAt(19) + keyStr.charAt(25)
                    + keyStr.charAt(29) + keyStr.charAt(40) + keyStr.charAt(56) + keyStr.charAt(70) + keyStr.charAt(72) +
                    keyStr.charAt(85) + keyStr.charAt(90) + keyStr.charAt(102) + keyStr.charAt(150) + keyStr.charAt(184) + keyStr.charAt(201);

            // The chained assignment gives both other classes the same string as aesKey.
            ImagesDataManager.AESKEY = CXApplication.AESKEY = aesKey;
            CXLog.d(TAG, "initAESKEY AESKEY loaded");

        } catch (Exception e) {
            CXLog.e(TAG, "initAESKEY,ex:", e);
        }

    }

}
