/*
 * Process-wide singleton that loads the app's settings from a local database on first use and
 * keeps them in memory: one Settings2 config, a list of per-package AppSettings and a list of
 * ValidTime windows. The constructor seeds each table with defaults when it is empty. Later
 * changes are made to the in-memory objects and pushed back by the update methods. updateLicences
 * folds server licence data into the package settings, and isInTimeWindow checks the current hour
 * and minute against the stored windows.
 */
package com.jalmevel.magicbox.config;

import android.database.sqlite.SQLiteDatabase;

import cn.belmenix.DbConfig;
import cn.belmenix.DbManager2;
import cn.belmenix.EntityDao;
import cn.lite.db.callback.DbCallback;

import cn.pelvanor.clog.LogFacade;
import cn.pelvanor.clog.TimeUtil;

import com.jalmevel.magicbox.App;
import com.jalmevel.magicbox.ui.bean.AppLicence;
import com.yc.cbaselib.utils.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * provide data-config to us in memory
 *
 */
public class DataManager {

    private static final String TAG = "c";


    private Settings2 config;
    private ArrayList<AppSettings> appSettings;
    private ArrayList<ValidTime> timeWindows;
    /**
     * Created on the first getInstance call; the constructor reads App.getInstance(), so this must
     * not be called before App.onCreate has set that field.
     */
    private static DataManager instance;

    private EntityDao database;

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Opens the database in an internal "db" directory; the onUpgrade callback has an empty body.
     */
    private DataManager() {
        DbConfig dbConfig = new DbConfig(App.getInstance(), FileUtil.internal()
                .createDir("db"), "xiaoyin.db");
        dbConfig.setCallback(new DbCallback() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                LogFacade.error("#####", "db created");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });

        database = DbManager2.getInstance(dbConfig);
        List<Settings2> tmpConfig = database.queryAll(Settings2.class);
        // Only the first stored Settings2 row is used; an empty table gets a fresh default row
        // inserted.
        if (tmpConfig == null || tmpConfig.size() == 0) {
            config = new Settings2();
            saveConfig();
        } else {
            config = tmpConfig.get(0);
        }


        appSettings = (ArrayList<AppSettings>) database.queryAll(AppSettings.class);
        // On an empty table, seeds exactly two packages, "com.tencent.mm" and
        // "com.tencent.mobileqq", which getWeChatSettings and getQqSettings look up.
        if (appSettings == null || appSettings.size() == 0) {
            appSettings = new ArrayList<>();
            appSettings.add(new AppSettings("com.tencent.mm"));
            appSettings.add(new AppSettings("com.tencent.mobileqq"));
            saveAppSettings();
        }

        timeWindows = (ArrayList<ValidTime>) database.queryAll(ValidTime.class);
        if (timeWindows == null || timeWindows.size() == 0) {
            timeWindows = new ArrayList<>();
            saveTimeWindows();
        }
    }

    public Settings2 getConfig() {
        if (config == null) {
            config = new Settings2();
        }
        return config;
    }


    public ArrayList<ValidTime> getTimeWindows() {
        return timeWindows;
    }

    protected void saveConfig() {
        database.insert(config);
    }

    protected void saveAppSettings() {
        database.insertAll(appSettings);
    }

    protected void saveTimeWindows() {
        database.insertAll(timeWindows);
    }

    public void updateConfig() {
        database.update(config);
    }

    public void updateAppSettings() {
        database.updateAll(appSettings);
    }

    /**
     * Upserts each window keyed by its timestamp: a window with no stored row for its timestamp is
     * inserted, otherwise updated. Windows dropped from the list are not deleted here;
     * removeTimeWindow handles removal.
     */
    public void updateTimeWindows() {
        for (ValidTime validTime : timeWindows) {
            ValidTime stored = database.queryOne(ValidTime.class, validTime.getTimestamp() + "");
            if (stored == null) {
                database.insert(validTime);
            } else {
                database.update(validTime);
            }
        }
    }

    /**
     * Rewrites the table by deleting the current rows, removing the window from memory,
     * renumbering the rest with timestamps 1..n and inserting them again. With windows 1, 2 and 3
     * and removal of 2, the stored rows become 1 and 2, where the new 2 was the old 3.
     */
    public void removeTimeWindow(ValidTime validTime) {
        // The delete runs while the list still holds the old timestamps, before any of them is
        // changed.
        database.deleteAll(timeWindows);
        timeWindows.remove(validTime);
        for (int i = 0; i < timeWindows.size(); i++) {
            ValidTime window = timeWindows.get(i);
            window.setTimestamp(i + 1);
        }
        database.insertAll(timeWindows);
    }

    public void updateAll() {
        updateConfig();
        updateAppSettings();
        updateTimeWindows();
    }

    /**
     * For each licence, the package is marked enabled only when its expiry is not after its trial
     * end, and the expiry is set to the later of the two. For example, expire 200 and trial 100
     * give enabled false and an expiry of 200. setExpiredTime never moves backwards, so a value
     * earlier than the stored one is ignored. Unknown packages are logged and skipped, and all
     * changes stay in memory until updateAppSettings or updateAll runs.
     */
    public void updateLicences(List<AppLicence> licences){
        if(licences == null){
            return;
        }
        for(AppLicence licence : licences){
            AppSettings settings = getAppSettings(licence.getPackageName());
            if(settings == null){
                LogFacade.error(TAG, "updateAppLicences: "+licence.getPackageName());
                continue;
            }

            long expire = licence.getExpiredTime();
            long trial = licence.getTrialEnd();
            settings.setEnabled(expire <= trial);
            if(expire > trial){
                settings.setExpiredTime(expire);
            }else {
                settings.setExpiredTime(trial);
            }
        }
    }

    public AppSettings getWeChatSettings() {
        return getAppSettings("com.tencent.mm");
    }

    public AppSettings getQqSettings() {
        return getAppSettings("com.tencent.mobileqq");
    }

    public AppSettings getAppSettings(String packageName) {
        int index = indexOfPackage(packageName);
        if (index < 0) {
            return null;
        }

        return appSettings.get(index);
    }

    /**
     * Linear search that returns the first matching index or -1.
     */
    protected int indexOfPackage(String pkg) {
        int index = -1;
        for (int i = 0; i < appSettings.size(); i++) {
            AppSettings settings = appSettings.get(i);
            if (settings.getPackageName().equals(pkg)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Copies the option flags and expiry from a separate object onto the stored entry for the same
     * package; enabled is not copied. getAppSettings returns null for an unknown package, so the
     * argument's package must already be in the list.
     */
    public void applySettings(AppSettings appSettings1) {
        AppSettings appSettings = getAppSettings(appSettings1.getPackageName());
        appSettings.setAutoClean(appSettings1.isAutoClean());
        appSettings.setLightningSwitch(appSettings1.isLightningSwitch());
        appSettings.setMessageWrapper(appSettings1.isMessageWrapper());
        appSettings.setAllOptionsDone(appSettings1.isAllOptionsDone());
        appSettings.setExpiredTime(appSettings1.getExpiredTime());
    }

    /**
     * Judge current time is in valid time window or not.
     */
    public boolean isInTimeWindow() {
        // With the feature off or no windows defined, every time counts as allowed.
        if (!getConfig().isValidTimeEnabled() || timeWindows == null || timeWindows.size() == 0) {
            return true;
        }

        long now = TimeUtil.now();
        int h = TimeUtil.hourOf(now);
        int m = getMinute(now);
        for (ValidTime window : timeWindows) {
            // A whole hour strictly inside a window passes at once. The second test covers windows
            // that wrap past midnight: with start 22 and end 6, hours 23 and 3 are accepted.
            if ((window.getStartH() < h && h < window.getEndH())
                    || (window.getEndH() < window.getStartH() && (h > window.getStartH() || h < window.getEndH()))) {
                return true;
            }
            if (h == window.getStartH()) {
                // On the start hour the minute must be at least startM, and if the window also
                // ends in that hour, below endM: 9:15-9:45 accepts 9:30 but not 9:50.
                if (m >= window.getStartM() && (h != window.getEndH() || m < window.getEndM())) {
                    return true;
                }
                continue;
            }

            if (h == window.getEndH()) {
                // On the end hour only minutes before endM count, so the end is exclusive: a
                // window ending at 18:00 rejects 18:00.
                if (m < window.getEndM()) {
                    return true;
                }
                continue;
            }
        }

        return false;
    }

    /**
     * Minute of the hour, 0-59, obtained by formatting with the "mm" pattern in the default time
     * zone and parsing the result back.
     */
    public static int getMinute(long time) {
        return Integer.parseInt(formatMinute(time));
    }

    private static String formatMinute(long time){
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat format = new SimpleDateFormat("mm", Locale.getDefault());
        return format.format(date);
    }
}
