/*
 * Collects usage statistics in two ways. report sends a keyed event as request parameters through
 * a NetDataManager built once in init, whose listener only logs the outcome. recordLoveCreate and
 * recordF2Fdata instead build a timestamped, typed record on a background thread, write it to an
 * encrypted log file and start CXLogService with the log type and package. record2CacheFolder does
 * the file work, writing a '.cache' file and renaming it to the final '.log' name only when
 * writing succeeded. init must run first, because report and the file writers read the static
 * Context it stores; the string constants are the keys and source names passed to report.
 */
package com.cx.base.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cx.base.CXApplication;
import com.cx.base.conf.CXUrlConfig;
import com.cx.base.http.NetDataManager;
import com.cx.base.services.CXLogService;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.logupload.LogUPConfig;
import com.cx.tools.net.MyResponseError;
import com.cx.tools.utils.CXAESUtil;
import com.cx.tools.utils.CXNetHelper;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计接口类
 */
public class CXDataReport {

    private final static String TAG = CXDataReport.class.getSimpleName();

    /**
     * Set once by init; report does nothing while it is false, and later init calls are ignored.
     */
    private static boolean sIsInit = false;
    /**
     * Context stored by init, read by report and by the file writers for the package name and the
     * log header data.
     */
    private static Context mContext;
    /**
     * Network client built in init and shared by every report call.
     */
    private static NetDataManager mNetRequestManager;

    //手机管家历史版本来源key
    //汇集
    public static final String KEY_HUANJI = "huanji";
    //新手指引
    public static final String KEY_JINGYAN = "experienceValue";
    //升级、新功能
    public static final String KEY_FUNCTION_MADE = "functionMade";
    //app推荐
    public static final String KEY_APP_RECOMMEND = "RecommendApp";
    //今日头条
    public static final String KEY_TODAY_NEWS = "todayNews";
    //app推荐分发
    public static final String KEY_APP_DELIVERY = "AppDelivery";
    //app推荐接收
    public static final String KEY_APP_RECEIVE = "ReceiveApp";
    //扫一扫
    public static final String KEY_QUESTCOLLECT = "questCollect";
    //推荐广告
    public static final String KEY_GAME_CUT = "GameCut";
    //更多切换广告量统计
    public static final String KEY_MORE_CUT = "MoreCut";
    //导航栏点击率
    public static final String KEY_HOTTEST = "hottest";
    //云存储
    public static final String KEY_CLOUD = "Cloud";
    //卡券仓库
    public static final String KEY_PHOTO_BANK = "photoBank";
    //今日头条
    public static final String KEY_MORE = "more";
    //open直接打开一次URL
    public static final String KEY_OPEN_URLS = "openurls";
    //游戏平台热门推荐
    public static final String KEY_ADVANCE_FUNCTION = "advanceFunc";
    //账户与安全key
    public static final String KEY_BUSINESS = "business";
    //开启Url连接页的key
    public static final String KEY_OPEN_URL = "OpenUrl";
    // 进入本地管理页面统计
    public static final String KEY_TIDY_ALL = "TidyAll";
    // 清理电话记录页面统计
    public static final String KEY_TIDY_TEL = "telTidy";
    // 清理图片页面统计
    public static final String KEY_TIDY_PHOTO = "photoTidy";
    // 清理音视频页面统计
    public static final String KEY_TIDY_MEDIA = "mediatidy";
    // 清理游戏页面统计
    public static final String KEY_TIDY_GAME = "playgame";

    //设备参数key
    public static final String KEY_DEVICE_VALUE = "DeviceValue";

    //完美旧机统计
    public static final String KEY_PERFECT_PHONE = "PerfectPhone";
    //我的旧机、通知栏切换广告量统计
    public static final String KEY_OLD_PHONE_CUT = "MyOldPhoneCut";
    //批量下载照片
    public static final String KEY_DOWNLOAD_PHOTO = "downloadPhoto";
    //批量下载亦值
    public static final String KEY_DOWNLOAD_YIZHI = "downloadYizhi";
    //数据备份
    public static final String KEY_DATA_BACKUP = "dataBackUp";
    //搬家
    public static final String KEY_DOWNLOAD_TASK = "DownloadTask";
    //来源类
    //主界面
    public static final String FROM_MAIN = "Main";
    //主菜单
    public static final String FROM_MAIN_MENU = "MainMenu";
    //发送报告界面
    public static final String FROM_SEND_REPORT = "SendReportPage";
    //手机管家
    public static final String FROM_TEL_TIDY = "TelTidy";
    //时光相册
    public static final String FROM_TIMES_PHOTO = "TimesPhoto";
    //首次打开应用界面
    public static final String FROM_LAUNCHER = "Launcher";
    //更多界面
    public static final String FROM_BANK_MORE = "fromBankMore";

    //来自第三方
    public static final String FROM_ADFUNCTION = "adFunction";
    //TidyFragment界面
    public static final String FROM_TidyFragment = "TidyFragment";

    private CXDataReport() {}

    /**
     * 初始化配置
     */
    public static void init(Context context) {
        // Only the first call keeps its context and builds the client.
        if (sIsInit) {
            return;
        }
        sIsInit = true;
        mContext = context;
        // 得到volley网络请求对象
        mNetRequestManager = new NetDataManager(new NetDataManager.IVolleyResponseListener() {
            @Override
            public void parseNetWorkData(boolean isSuccess, JSONObject response, MyResponseError error, int requestID) {
                // Results are only logged; a failed report is neither retried nor stored.
                CXLog.d(TAG, "parseNetWorkData==>" + isSuccess);
            }
        });
    }

    /**
     * Returns with only a debug log when init has not run, key is empty or the network is down.
     * source is from plus '_' plus key, or key alone when from is empty; example:
     * report(KEY_CLOUD, FROM_MAIN) sends source 'Main_Cloud'.
     */
    public static void report(String key, String from) {
        if (!sIsInit || CXUtil.isEmpty(key)
                || !CXNetHelper.isNetConnected(mContext)) {
            CXLog.d(TAG, "init not finish or key and from is null");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkg", mContext.getPackageName());
        params.put("grp", CXPackageManagerUtil.getChannel(mContext));
        params.put("source", (TextUtils.isEmpty(from) ? "" : (from + "_")) + key);
        // The version code is sent as text, and usr is the UserParam.userId current at call time.
        params.put("ver", CXPackageManagerUtil.getPackageVersionCode(mContext) + "");
        params.put("usr", UserParam.userId);
        CXLog.d(TAG, "" + ",请求=" + CXUrlConfig.DATA_REPORT_URL
                + params.toString());
        // 请求网络dataPlatform
        mNetRequestManager.request(CXUrlConfig.DATA_REPORT_URL, params, 0, TAG);
    }

    /**
     * 统计接口
     * 统计用户表状记录日志落地存储，后期与日志收集一块收集解析
     */
    public static void recordLoveCreate(final Context context,
                                        final JSONObject jsonObject) {
        // A null jsonObject returns at once. Otherwise a new thread builds the record
        // 'millis;love_c;1;json' and writes it through record2CacheFolder, and CXLogService is
        // started only if that file was renamed into place. The call returns before the file is
        // written.
        if (null == jsonObject) {
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                StringBuilder sbLog = new StringBuilder();
                Date ts = new Date();
                sbLog.append(ts.getTime() + ";");//时间
                sbLog.append("love_c;");//上报类型
                sbLog.append("1;");//模版版本号
                sbLog.append(jsonObject.toString());//上报数据
                if (record2CacheFolder(context, "love_c", sbLog.toString())) {
                    Intent intent = new Intent(context, CXLogService.class);
                    intent.putExtra("log_type", LogUPConfig.LOG_TYPE_INDUSTRY);
                    // The package name comes from the Context stored by init, not from the context
                    // argument.
                    intent.putExtra("log_package", mContext.getPackageName());
                    context.startService(intent);
                }
            }
        };
        thread.start();
    }

    /**
     * 统计接口
     * 统计用户表状记录日志落地存储，后期与日志收集一块收集解析
     */
    public static void recordF2Fdata(final Context context,
                                     final JSONObject jsonObject) {
        // Same flow as recordLoveCreate, with the type tag 'f2f_d', which also becomes the file
        // name prefix.
        if (null == jsonObject) {
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                StringBuilder sbLog = new StringBuilder();
                Date ts = new Date();
                sbLog.append(ts.getTime() + ";");//时间
                sbLog.append("f2f_d;");//上报类型
                sbLog.append("1;");//模版版本号
                sbLog.append(jsonObject.toString());//上报数据
                if (record2CacheFolder(context, "f2f_d", sbLog.toString())) {
                    Intent intent = new Intent(context, CXLogService.class);
                    intent.putExtra("log_type", LogUPConfig.LOG_TYPE_INDUSTRY);
                    intent.putExtra("log_package", mContext.getPackageName());
                    context.startService(intent);
                }
            }
        };
        thread.start();
    }

    /**
     * 将上报数据加密后写入日志缓存目录
     */
    public static boolean record2CacheFolder(Context context, String prefix,
                                             String logContent) {
        // 创建缓存文件
        File dir = CXStorageUtil.getDirDataLog(context);

        // The record is written to '<prefix>-<millis>.log.cache' in the data log folder, then
        // renamed to '<prefix>-<millis>.log'; example: prefix love_c at 12345 ms gives
        // 'love_c-12345.log.cache', then 'love_c-12345.log'.
        File cacheFile = null;
        String fname = String.format(Locale.getDefault(), "%s-%d%s", prefix,
                System.currentTimeMillis(), ".log");

        FileOutputStream fos = null;
        boolean failed = false;
        try {
            cacheFile = new File(dir, fname + ".cache");
            fos = new FileOutputStream(cacheFile);
            // Null or empty content leaves an empty file, which is still renamed and reported as
            // success.
            if (null != logContent && logContent.length() > 0) {
                byte[] retAesArray, retRSAArray;
                byte[] mByteCRLF = "\r\n".getBytes("UTF-8");
                // First line: the bytes CXRSAUtil.encrytData returns for
                // CXJSONUtil.getInitLogData, followed by CRLF; nothing is written for a null
                // result.
                retRSAArray = CXRSAUtil.encrytData(
                        CXJSONUtil.getInitLogData(mContext), context);
                // 1.写入公钥加密数据
                if (null != retRSAArray) {
                    fos.write(retRSAArray);
                    fos.write(mByteCRLF);
                }
                // Second line: logContent passed through CXAESUtil.encrypt2Java with
                // CXApplication.AESKEY, as UTF-8 bytes plus CRLF. An exception here is caught
                // locally, so the file keeps only the first line and is still renamed as a
                // success.
                try {
                    String key = CXApplication.AESKEY;
                    // 2.写入ase加密数据
                    retAesArray = CXAESUtil.encrypt2Java(
                            key, logContent).getBytes("UTF-8");
                    if (null != retAesArray) {
                        fos.write(retAesArray);
                        fos.write(mByteCRLF);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, including opening the stream, marks the attempt as failed, so the
            // partial file is deleted below.
            failed = true;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The rename is the commit step: only a fully closed file gets the final name. The result
        // is whether renameTo succeeded, and false after a failure.
        boolean renamed = false;
        if (failed && cacheFile != null) {
            cacheFile.delete();
        } else if (cacheFile != null && cacheFile.exists()) {
            File file = new File(dir, fname);
            renamed = cacheFile.renameTo(file);
        }

        CXLog.d(TAG, "record2CacheFolder,name=", fname, ",b=", renamed);
        return renamed;
    }

    /**
     * 主界面 key value
     */
    public interface KeyCutValue {
        //点击跳灵积
        public static final String KEY_CUT_PHOTO_APP = "PhotoApp";
        //点击跳回收站
        public static final String KEY_CUT_TIDY_APP = "TidyApp";
        //点击跳动态
        public static final String KEY_DYNAMIC_APP = "DynamicApp";
        //点击跳灵积汇集
        public static final String KEY_HUANJI_APP = "HuanJiApp";
        //主界面点击跳动态
        public static final String KEY_MAIN_DYNAMIC_APP = "DynamicMainApp";
        // 点击跳图片 收割统计
        public static final String KEY_PHOTO_BANK = "PhotoBankApp";

    }

    /**
     * 清理界面收割 key
     */
    public interface KeyTidyValue {
        //点击跳到积分
        public static final String KEY_TIDY_INTEGRAL = "TidyPointsFor";
        //点击跳卡券包
        public static final String KEY_TIDY_BANK = "TidyPhotoBank";
        //点击取消广告
        public static final String KEY_TIDY_CANCEL = "TidyCancel";
        //点击广告确定
        public static final String KEY_TIDY_CONFIRM = "TidyConfirm";
        //点击跳转详情页
        public static final String KEY_TIDY_PROGRESSBAR = "TidyProgressbar";
        //点击跳转Url详情页
        public static final String KEY_TIDY_OPEN_URL = "TidyOpenUrl";
        //点击消耗流量即时到账
        public static final String KEY_TIDY_IMMEDIATELY_OPEN = "TidyImmediatelyOpen";
        // 应用分发点击
        public static final String KEY_TIDY_APP_DELIVERY = "TidyAppDelivery";

    }

    /**
     * 开机收割统计 key
     */
    public interface KeyLaunCutValue {
        //开机界面点击跳灵积 统计
        public static final String KEY_LAUN_CUT_PHOTO_APP = "LaunPhotoApp";
        //开机界面点击跳回收站 统计
        public static final String KEY_LAUN_CUT_TIDY_APP = "LaunTidyApp";
        //开机界面点击跳动态 统计
        public static final String KEY_LAUN_MAIN_DYNAMIC_APP = "LaunMainDynamicApp";
        //开机界面点击跳动态图片收割 统计
        public static final String KEY_LAUN_DYNAMIC_APP = "LaunDynamicApp";
        //开机跳灵积汇集 统计
        public static final String KEY_LAUN_HUANJI_APP = "LaunHuanJiApp";
        // 开机点击跳图片 统计
        public static final String KEY_LAUN_PHOTO_BANK = "LaunPhotoBankApp";


    }

    /**
     * 功能点击 key
     */
    public interface KeyValueOther {
        //积分墙转化积分点击统计
        public static final String KEY_LOVE_GO_BANK = "LoveGoBank";
        //敬请期待界面点击"前往"统计
        public static final String KEY_MORE_CLICK = "MoreClick";
        //盒子里 卡卷包点击 统计
        public static final String KEY_BAR_GO_BANK = "BarGoBank";

    }

}
