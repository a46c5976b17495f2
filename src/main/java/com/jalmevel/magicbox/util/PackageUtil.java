/*
 * Wraps PackageManager to read an APK archive's icon and label, install APKs through the system
 * installer or a shell "pm install" command, report this app's and an archive's versions, check
 * for an installed package, and list installed apps filtered by path and a package-name list.
 * instance(context, uri) parses the archive in its constructor and replaces the stored instance on
 * every call. get() returns a separate, lazily created instance with no context. installSilent
 * runs its command on a new thread and reports back through a Handler to an OnAppInstallListener.
 * The other helpers are static and keep no state.
 */
package com.jalmevel.magicbox.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.UserManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.jalmevel.magicbox.ui.bean.PluApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageUtil
{
    /**
     * Holds the instance most recently built by instance(); get() neither reads nor sets it.
     */
    private static PackageUtil sPackageUtil;
    private Context mContext;
    private Uri mPackageFileUri;
    /**
     * Copied from the parsed archive, with both source paths pointed at the file, so icon and
     * label load from the APK and not from an installed package.
     */
    private ApplicationInfo mAppInfo;

    private static final String TAG = PackageUtil.class.getSimpleName();

    /**
     * installSilent calls only onInstallComplete, on the handler's thread, passing whether the
     * command output contained "Success".
     */
    public static interface OnAppInstallListener
    {
        public void onInstallResult();

        public void onInstallStart();

        public void onInstallComplete(boolean result);
    }

    /**
     * Lazily creates an instance with no context or archive. Only the static helpers and
     * getInstallApps work on it, because getIcon and getAppName dereference mContext and
     * mAppInfo.
     */
    public static PackageUtil get()
    {
        if (sPackageUtilInstance == null)
            sPackageUtilInstance = new PackageUtil();
        return sPackageUtilInstance;
    }

    /**
     * Separate from sPackageUtil, so get() never hands out the context-bound instance made by
     * instance().
     */
    private static PackageUtil sPackageUtilInstance;

    private PackageUtil()
    {
    }

    /**
     * The archive is parsed here, so the uri's path must already point at a readable APK when this
     * is called.
     */
    public static PackageUtil instance(Context context, Uri uri)
    {
        sPackageUtil = new PackageUtil(context, uri);
        return sPackageUtil;
    }

    /**
     * mAppInfo stays null when the archive cannot be parsed. In that case getIcon and
     * getAppName throw NullPointerException, so callers must pass a readable APK path.
     */
    private PackageUtil(Context context, Uri packageFileUri)
    {
        mContext = context;
        mPackageFileUri = packageFileUri;

        // Only the URI's path component is used, and getPackageArchiveInfo reads it as a
        // filesystem path.
        String source = mPackageFileUri.getPath();

        PackageInfo p = mContext.getPackageManager().getPackageArchiveInfo(source,
                PackageManager.GET_ACTIVITIES);

        if (p != null)
        {
            mAppInfo = p.applicationInfo;
            // Both source paths are set to the archive so that loadIcon and getApplicationLabel
            // resolve resources from that file.
            mAppInfo.sourceDir = source;
            mAppInfo.publicSourceDir = source;
        }
    }

    public Drawable getIcon()
    {
        PackageManager pm = mContext.getPackageManager();
        return mAppInfo.loadIcon(pm);
    }

    public static String getPackageName(Context context)
    {
        return context.getPackageName();
    }

    /**
     * Returns the archive's application label.
     */
    public String getAppName()
    {

        PackageManager pm = mContext.getPackageManager();
        return pm.getApplicationLabel(mAppInfo).toString();
    }

    /**
     * Always returns true once startActivity returns. Below N a file URI is used with a new-task
     * flag. From N on, a content URI from the FileProvider with authority "<package>.fileprovider" is
     * used with a read grant, so that provider must cover the file's directory.
     */
    public static boolean install(Context context, File file)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        } else
        {
            { // android7.0以上使用内容提供者进行URI访问
                // setFlags replaces any earlier flags, so from N on this intent carries only the
                // read grant.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                        .getPackageName() + ".fileprovider", file);

            }
        }
        // The package-archive MIME type is what routes this VIEW intent to an installer activity.
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(i);
        return true;
    }

    /**
     * Returns at once; the result arrives later through the listener. The command is "pm install
     * -i <own package> --user <serial> -r <path>": -i names this app as the installer and -r
     * replaces an existing install. For serial 0 and path /sdcard/a.apk it reads "pm install -i
     * <own package> --user 0 -r /sdcard/a.apk".
     */
    public static void installSilent(final Context context, String path, final Handler handler,
            final OnAppInstallListener listener)
    {
        String command = "pm install -i " + context.getPackageName() + " --user "
                + getUserSerial(context) + " -r " + path;
        Log.i(TAG, "command=" + command);
        Thread t = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                String status = "";
                Process p = null;
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();

                try
                {
                    // exec(String) splits the command on whitespace, so each part of the command
                    // becomes its own argument.
                    p = Runtime.getRuntime().exec(command);
                    // Waits for the process to exit before reading stdout, so the output is read
                    // only after pm has finished.
                    p.waitFor();
                    reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    status = sb.toString();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // On failure the status keeps whatever was read so far, so the result is false
                    // unless "Success" was already read.
                    status = sb.toString();
                } finally
                {
                    try
                    {
                        if (p != null)
                        {
                            p.destroy();
                        }

                        if (reader != null)
                        {
                            reader.close();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                final String msg = status;
                // Posting runs the listener on the handler's looper thread, not on this worker
                // thread.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onInstallComplete(msg.contains("Success"));
                        Log.e(TAG, msg);
                    }
                });

            }
        });

        t.start();
    }

    public static boolean install(final Context context, String fileName)
    {

        File file = new File(fileName);
        return install(context, file);
    }

    public static String getVersionName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try
        {
            packageInfo = pm.getPackageInfo(getPackageName(context), 0);
            return packageInfo.versionName;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Fallback returned when this app's own package lookup throws.
        return "0.9.20141128.1";
    }

    public static int getVersionCode(Context context)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try
        {
            packageInfo = pm.getPackageInfo(getPackageName(context), 0);
            return packageInfo.versionCode;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Zero when this app's own package lookup throws.
        return 0;
    }

    /**
     * Returns the archive's versionName, or null when the file cannot be parsed; the label and
     * package name are only logged.
     */
    public static String getVersion(Context context, String fileName)
    {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = pManager.getPackageArchiveInfo(fileName,
                PackageManager.GET_ACTIVITIES);

        if (pInfo != null)
        {
            ApplicationInfo appInfo = pInfo.applicationInfo;
            String appName = pManager.getApplicationLabel(appInfo).toString();
            String packageName = appInfo.packageName;
            String version = pInfo.versionName;

            Log.v(TAG, "appName:" + appName + "packageName:" + packageName + ",version:"
                    + version);
            return version;
        }
        return null;

    }

    /**
     * Scans every installed package and compares names exactly, so the match is case-sensitive and
     * a prefix does not count.
     */
    public static boolean isPackageInstalled(Context context, String packName)
    {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);
        for (int j = 0; j < pinfo.size(); j++)
        {
            if (pinfo.get(j).packageName.equals(packName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Serial number of the user running this process, passed to pm as --user; returns 0 when no
     * UserManager is available.
     */
    private static long getUserSerial(Context context)
    {
        UserManager userManager = (UserManager) context
                .getSystemService(Context.USER_SERVICE);
        if (userManager == null)
        {
            Log.e(TAG, "userManager not exsit !!!");
            return 0;
        }
        return userManager.getSerialNumberForUser(android.os.Process.myUserHandle());
    }

    public static void clearDefaultAndSet(Context context,
            Class<? extends AppCompatActivity> cls)
    {
        // 临时启用指定组件并发起APK查看请求，随后将组件恢复为默认启用状态
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String className = cls.getName();
        // The component is enabled only for the startActivity call and set back to its default
        // state right after it.
        ComponentName component = new ComponentName(packageName, className);
        // The intent carries a MIME type but no data URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("application/vnd.android.package-archive");
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        context.startActivity(intent);
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 获取处理 VIEW 动作的默认程序包名并输出到日志
     */
    public static void readDefaultApp(Context context)
    {
        PackageManager localPackageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        ResolveInfo resolveInfo = localPackageManager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = resolveInfo.activityInfo.packageName;
        Log.i(TAG, "Default app package name: " + packageName);
    }

    /**
     * Logs the action of each broadcast it receives, at error level, and does nothing else.
     */
    public static class AppInstallReceiver extends BroadcastReceiver
    {

        private static final String TAG = "PackageUtil"
                + "$" + AppInstallReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e(TAG, intent.getAction());

        }
    }

    /** 黑名单 */
    public static String HIDE_APP_BLACK_LIST = "com.tencent.mm, com.tencent.mobileqqi, "
            + "com.tencent.qqlite, com.tencent.tim, com.jalmevel.magicbox";

    /**
     * Keeps a package only when it is not an updated system app, its sourceDir contains appFilter,
     * and its name is not in filter. An empty appFilter matches every path. For filter "a.b, c.d"
     * the split gives [a.b, c.d], so package c.d is hidden but package c is not.
     */
    public ArrayList<PluApp> getInstallApps(final Context context, String appFilter,
            String filter)
    {

        final PackageManager mPm = context.getPackageManager();
        List<PackageInfo> packs = mPm.getInstalledPackages(0);
        ArrayList<PluApp> pluApps = new ArrayList<>();
        // filter holds whole package names, each followed by ", ".
        List<String> hidden = Arrays.asList(filter.split(", "));
        for (PackageInfo info : packs)
        {
            String pkgPathName = info.applicationInfo.sourceDir;

            // Updated system apps are dropped here, while system apps that were never updated
            // still pass if their path matches.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                    && pkgPathName.contains(appFilter) // 按安装路径过滤
                    && (!hidden.contains(info.packageName))) // 过滤显示的包名
            {
                PluApp pluApp = new PluApp();
                // The icon and label are loaded for each kept package inside the loop, so the cost
                // grows with the number of matches.
                pluApp.setAppIcon(info.applicationInfo.loadIcon(mPm));
                pluApp.setAppName(info.applicationInfo.loadLabel(mPm).toString());
                pluApp.setPackageName(info.packageName);
                pluApp.setVersionCode(info.versionCode);
                pluApp.setVersionName(info.versionName);
                pluApp.setApkPath(pkgPathName);
                pluApps.add(pluApp);
            }
        }
        return pluApps;
    }

    /**
     * 根据关键字过滤需要获取的程序
     */
    public ArrayList<PluApp> getInstallApps(final Context context, String appFilter)
    {

        // An empty filter splits into [""], which equals no package name, so nothing is hidden by
        // name.
        return getInstallApps(context, appFilter, "");
    }
}
