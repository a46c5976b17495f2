/*
 * Reports whether the app may draw overlay windows, opens the matching settings screen, and finds
 * which package is in the foreground. The check and the apply path both try vendor-specific
 * helpers first when the SDK is below M, then fall back to a common path that reaches Settings by
 * reflection. Foreground lookup uses UsageStatsManager on Lollipop and later. It widens a
 * 20-second window to one day when no stats come back, and otherwise uses
 * ActivityManager.getRunningTasks. One lazily created instance holds the system services, which
 * are obtained from the context returned by App.getInstance().
 */
package com.jalmevel.magicbox.util.permission;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import cn.pelvanor.clog.LogFacade;

import com.jalmevel.magicbox.App;
import com.jalmevel.magicbox.util.Utils;
import com.jalmevel.magicbox.util.permission.rom.HuaweiUtils;
import com.jalmevel.magicbox.util.permission.rom.MeizuUtils;
import com.jalmevel.magicbox.util.permission.rom.MiuiUtils;
import com.jalmevel.magicbox.util.permission.rom.OppoUtils;
import com.jalmevel.magicbox.util.permission.rom.QikuUtils;
import com.jalmevel.magicbox.util.permission.rom.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;

public class PermissionCheckUtil {
    private static final String TAG = PermissionCheckUtil.class.getSimpleName();
    /**
     * Short lookup window: 20 * 1000 = 20000 ms back from the current time.
     */
    public static final int TWENTYSECOND = 20 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int. Used when the 20-second
     * query yields no stats.
     */
    public static final int ONEDAY = 24 * 60 * 60 * 1000;
    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile PermissionCheckUtil instance;
    private UsageStatsManager mUsageStatsManager;
    /**
     * Reflective handle to UsageStats.mLastEvent, looked up on first use in getTopRunningTasks and
     * reused after that.
     */
    private Field mLastEventField;
    /**
     * Field initializers run before the constructor body, so mContext is already set when the
     * services are fetched.
     */
    private Context mContext = App.getInstance();

    /**
     * mUsageStatsManager stays null below Lollipop; the methods that use it are guarded by the
     * same SDK check.
     */
    public PermissionCheckUtil() {
        super();
        //更早期的版本在使用getRunningTasks

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // noinspection ResourceType
            mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        }

        // Assigns the activityManager field declared further down, which
        // getTopActivtyFromLolipopOnwards reads.
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both saw null from each building an instance.
     */
    public static PermissionCheckUtil getInstance() {
        if (instance == null) {
            synchronized (PermissionCheckUtil.class) {
                if (instance == null) {
                    instance = new PermissionCheckUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 注意检测成功只可以代表当前是被允许的 不能代表下次点击就是允许的
     */
    public boolean checkPopPermission() {
        // Below M the vendors are tried in the order Miui, Meizu, Huawei, 360, Oppo, and the first
        // match returns. On M and above, or on an unmatched ROM, control reaches the common check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.checkIsMiuiRom()) {
                return miuiPermissionCheck(mContext);
            } else if (RomUtils.checkIsMeizuRom()) {
                return meizuPermissionCheck(mContext);
            } else if (RomUtils.checkIsHuaweiRom()) {
                return huaweiPermissionCheck(mContext);
            } else if (RomUtils.checkIs360Rom()) {
                return qikuPermissionCheck(mContext);
            } else if (RomUtils.checkIsOppoRom()) {
                return oppoPermissionCheck(mContext);
            }
        }
        return commonROMPermissionCheck(mContext);
    }

    private boolean huaweiPermissionCheck(Context context) {

        return HuaweiUtils.checkFloatWindowPermission(context);
    }

    private boolean miuiPermissionCheck(Context context) {

        return MiuiUtils.checkFloatWindowPermission(context);
    }

    private boolean meizuPermissionCheck(Context context) {

        return MeizuUtils.checkFloatWindowPermission(context);
    }

    private boolean qikuPermissionCheck(Context context) {

        return QikuUtils.checkFloatWindowPermission(context);
    }

    private boolean oppoPermissionCheck(Context context) {

        return OppoUtils.checkFloatWindowPermission(context);
    }

    private boolean commonROMPermissionCheck(Context context) {
        //魅族系统需要单独适配
        if (RomUtils.checkIsMeizuRom()) {
            return meizuPermissionCheck(context);
        } else {
            // Starts as true, so below M, or when the reflective call throws, the check reports
            // the overlay as allowed.
            Boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = Settings.class;
                    // canDrawOverlays is looked up and invoked by reflection; any exception is
                    // caught and result keeps its default.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * 跳转开启应用权限设置页
     */
    public void applyPermission(Context context) {
        // A vendor match does not return here, so commonROMPermissionApply still runs afterwards.
        // Below M that method only acts on Meizu.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.checkIsMiuiRom()) {
                miuiROMPermissionApply(context);
            } else if (RomUtils.checkIsMeizuRom()) {
                meizuROMPermissionApply(context);
            } else if (RomUtils.checkIsHuaweiRom()) {
                huaweiROMPermissionApply(context);
            } else if (RomUtils.checkIs360Rom()) {
                ROM360PermissionApply(context);
            } else if (RomUtils.checkIsOppoRom()) {
                ROMoppoPermissionApply(context);
            }
        }
        commonROMPermissionApply(context);
    }

    private void ROM360PermissionApply(Context context) {
        QikuUtils.applyPermission(context);
    }

    private void ROMoppoPermissionApply(Context context) {
        OppoUtils.applyPermission(context);
    }

    private void huaweiROMPermissionApply(Context context) {
        HuaweiUtils.applyPermission(context);
    }

    private void meizuROMPermissionApply(Context context) {
        // If the Meizu settings page cannot be opened, a toast asks the user to set the permission
        // manually.
        try {
            MeizuUtils.applyPermission(context);
        } catch (Exception e) {
            Utils.showToast(context, "进入设置页面失败，请手动设置");
            e.printStackTrace();
        }
    }

    private void miuiROMPermissionApply(Context context) {
        MiuiUtils.applyMiuiPermission(context);
    }

    /**
     * 通用权限申请，6.0及以上跳转悬浮窗权限设置页
     */
    private void commonROMPermissionApply(Context context) {
        //这里也一样，魅族系统需要单独适配
        if (RomUtils.checkIsMeizuRom()) {
            meizuROMPermissionApply(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = Settings.class;
                    // The action constant is read by reflection, and its string value becomes the
                    // intent action.
                    Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                    Intent intent = new Intent(field.get(null).toString());
                    // NEW_TASK lets the activity start from a non-Activity context such as the
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package: URI points the overlay settings screen at this app's own entry.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogFacade.error(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }


    private ActivityManager activityManager;

    /**
     * 得到当前栈顶应用的包名
     */
    public String getTopRunningTasks() {
        return getTopRunningTasks(true);
    }

    /**
     * With shortTime true the query covers the last 20 s; with false it covers the last day. Stats
     * are keyed by last-used time and scanned newest first, and the first whose mLastEvent equals
     * MOVE_TO_FOREGROUND gives the package.
     */
    public String getTopRunningTasks(boolean shortTime) {
        String topApp = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long ts = System.currentTimeMillis();
            List<UsageStats> queryUsageStats = null;
            if (shortTime) {
                queryUsageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - TWENTYSECOND, ts);
            } else {
                queryUsageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - ONEDAY, ts);
            }

            if (queryUsageStats != null) {
                // Two packages with the same getLastTimeUsed share one key, and the one put later
                // replaces the earlier.
                TreeMap<Long, UsageStats> runningTask = new TreeMap();
                for (UsageStats usageStats : queryUsageStats) {
                    runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!runningTask.isEmpty()) {
                    // 对TreeMap的key(也就是时间),进行逆向排序
                    NavigableSet<Long> navigableKeySet = runningTask.navigableKeySet().descendingSet();
                    // 获取最近使用的app
                    for (long timeKey : navigableKeySet) {
                        UsageStats usageStats = runningTask.get(timeKey);
                        // 通过反射读取mLastEvent，判断该应用是否处于前台
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            // A missing field or refused access breaks out of the scan and leaves
                            // topApp empty, so the fallback below decides.
                            if (mLastEventField == null) {
                                try {
                                    mLastEventField = UsageStats.class.getField("mLastEvent");
                                } catch (NoSuchFieldException e) {
                                    break;
                                }
                            }

                            if (mLastEventField != null) {
                                int lastEvent = 0;
                                try {
                                    lastEvent = mLastEventField.getInt(usageStats);
                                } catch (IllegalAccessException e) {
                                    break;
                                }
                                // Example: A last used at t=100 with a background event and B at
                                // t=90 with a foreground event. The scan visits A, skips it, then
                                // returns B.
                                if (lastEvent == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                                    topApp = usageStats.getPackageName();
                                    break;
                                }
                            }
                        }
                    }
                    // Fallback trace with keys 300, 200, 100: lastPackage is the package at 300,
                    // floorKey(299)=200, then floorKey(199)=100, so the result is the package at
                    // 100. With keys 300 and 200 the result is the package at 200. With a single
                    // key it stays the newest package.
                    if (TextUtils.isEmpty(topApp)) {
                        Long lastKey = runningTask.lastKey();
                        String lastPackage = runningTask.get(lastKey).getPackageName();
                        topApp = lastPackage;
                        lastKey = runningTask.floorKey(lastKey - 1L);
                        if (null != lastKey) {
                            topApp = runningTask.get(lastKey).getPackageName();
                            lastKey = runningTask.floorKey(lastKey.longValue() - 1L);
                        }
                        if (null != lastKey && null != topApp) {
                            topApp = runningTask.get(lastKey).getPackageName();
                        }
                        // If a package name came back null, the newest package is used instead.
                        if (null == topApp) {
                            topApp = lastPackage;
                        }
                    }
                } else {
                    // An empty map makes the 20-second query retry once with one day; an empty
                    // one-day query uses getRunningTasks. A null list leaves the result as "".
                    if (shortTime) {
                        topApp = getTopRunningTasks(false);
                    } else {
                        topApp = getTopActivtyFromLolipopOnwards();
                    }
                }
            }

        } else {
            // Below Lollipop only getRunningTasks is used.
            topApp = getTopActivtyFromLolipopOnwards();
        }
        return topApp;
    }


    /**
     * 通过getRunningTasks获取栈顶应用的包名
     */
    public String getTopActivtyFromLolipopOnwards() {
        final List<ActivityManager.RunningTaskInfo> singleList = activityManager
                .getRunningTasks(1);
        // Returns null when no task is listed, unlike the "" that getTopRunningTasks yields for a
        // null stats list.
        if (singleList != null && singleList.size() > 0) {
            final ActivityManager.RunningTaskInfo runningTaskInfo = singleList
                    .get(0);
            final ComponentName topActivityInfo = runningTaskInfo.topActivity;
            return topActivityInfo.getPackageName();
        }
        return null;
    }

    /**
     * 获取使用统计权限的状态
     *
     * @return true if the app is granted access to usage stats
     */
    public boolean hasUSAGEPermission() {

        // Checks this app's own uid and package. Only MODE_ALLOWED counts, so MODE_DEFAULT reports
        // false. Below Lollipop this app op does not exist, and the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Os.getuid(), mContext.getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
        return true;
    }

}
