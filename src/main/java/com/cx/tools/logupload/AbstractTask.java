/*
 * Base class for log upload tasks. Subclasses set mUploadURL, taskName and curContext, then call
 * uploadLog on a zip file. uploadLog checks activation and network, writes the file as the request
 * body, and reads the first reply line. A reply of "2" means a repeated upload; a number equal to
 * the file size means success. After a send attempt, or when the zip is missing, it records a
 * state code for the file's folder in a tag config file through ParamsFileWriter; the activation
 * and network checks return without recording anything.
 */
package com.cx.tools.logupload;

import android.content.Context;

import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXNetHelper;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * 描述：上传基类，所有网络，业务等条件判断在此类中判断
 * <br>
 */
public abstract class AbstractTask implements Runnable {
    /**
     * Uses the runtime subclass's simple name, so log lines show the concrete task.
     */
    protected final String TAG = getClass().getSimpleName();

    public static final byte STATE_NO_NET = 1;           // 无网络
    public static final byte STATE_NOT_ACTIVE = 2;       // 未激活
    public static final byte STATE_REPEAT_UPLOAD = 3;    // 重复上传
    public static final byte STATE_UPLOAD_EXCEPTION = 4; // 上传异常
    public static final byte STATE_UPLOAD_SUC = 5;       // 上传成功

    /**
     * The query built in uploadLog is appended with no separator, so this base must already end
     * where "usr=" can follow, for example with "?".
     */
    protected String mUploadURL = null;
    protected int taskType;
    protected String taskName;
    /**
     * Must be set before uploadLog, which uses it for the activation and network checks and for
     * the path of the tag file.
     */
    public Context curContext;

    /**
     * 获取文件唯一标示
     */
    public abstract String getDistinctInfo();

    /**
     * Returns one of the STATE_ codes. Activation is checked before network. logType 0 requires
     * Wi-Fi, and any other value accepts any network. Types 1 and 2 also select the tag key.
     */
    public byte uploadLog(final File zipFile, int logType) {
        // 0 is never returned: every path sets one of the STATE_ codes first.
        byte result = 0;
        // 2.激活判断
        if (!UserParam.isActivated(curContext)) {
            // This return, like the no-network returns below, records no file state, unlike the
            // later paths.
            return STATE_NOT_ACTIVE;
        }

        // 1.判断网络
        if (logType == LogUPConfig.LOG_TYPE_OPERATE) {
            // 普通数据只能wifi环境下上传
            if (!CXNetHelper.isWifiConnected(curContext)) {
                result = STATE_NO_NET;
                CXLog.d(TAG, "你妹的!上传操作Log，连个wifi都没有");
                CXUtil.debugTraceLog(curContext, "无网络，不能上传" + taskName + "数据");
                return result;
            }
        } else {
            if (!CXNetHelper.isNetworkConnected(curContext)) {
                result = STATE_NO_NET;
                CXLog.d(TAG, "次奥! 上传 " + taskName + "什么网络都没有");
                CXUtil.debugTraceLog(curContext, "无网络，不能上传" + taskName + "数据");
                return result;
            }
        }

        // 3.通信上传，下载
        CXLog.i(TAG, " uploadLog() zipFile = " + zipFile.getAbsolutePath());
        // A missing zip counts as success and is marked finished.
        if (!zipFile.exists()) {
            result = STATE_UPLOAD_SUC;
            markLogFileState(logType, zipFile, LogUPConfig.LOG_STATE_UPLOAD_FINISH);
            return result;
        }
        CXLog.d(TAG, "好吧,正式可以去上传..." + taskName);
        InputStream fis;
        // Starts as an exception, and only a recognised server reply below changes it.
        result = STATE_UPLOAD_EXCEPTION;
        StringBuilder param = new StringBuilder();
        // Example: userId "u1", time 1000 s, logType 0 and a 2048-byte file give
        // usr=u1&ts=1000&cf=zip&tp=0&ds=2048.
        param.append("usr=" + UserParam.userId)
                .append("&ts=" + (System.currentTimeMillis() / 1000))
                .append("&cf=zip")
                .append("&tp=" + logType)
                .append("&ds=" + zipFile.length());

        URLConnection connection;
        String uploadURL = null;
        BufferedReader in = null;
        DataOutputStream out = null;
        String reply = null;
        try {
            uploadURL = mUploadURL + param.toString();
            CXLog.d(TAG, "AbstractTask.uploadLog uploadURL=" + uploadURL);
            URL realURL = new URL(uploadURL);
            // 连接资源
            connection = realURL.openConnection();
            // A timeout raises an exception caught by the outer catch, so the result stays
            // STATE_UPLOAD_EXCEPTION.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoOutput(true);
            out = new DataOutputStream(connection.getOutputStream());
            // The file is copied in 1 KB chunks, and the file stream is closed in the finally
            // block even when a write fails.
            byte[] buffer = new byte[1024];
            fis = null;
            try {
                fis = new FileInputStream(zipFile);
                int bytesRead = 0;
                while (-1 != (bytesRead = fis.read(buffer))) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }

            try {
                CXLog.d(TAG, "呵呵，服务器同学给我回话了: 收到" + taskName);
                CXUtil.debugTraceLog(curContext, "呵呵，服务器同学给我回话了: 收到" + taskName);
                InputStream fi = new BufferedInputStream(connection.getInputStream());
                in = new BufferedReader(new InputStreamReader(fi, "UTF-8"));
                // Only the first line of the reply is read.
                reply = in.readLine();
                // The finally block below closes these streams again and ignores any IOException
                // from that.
                out.close();
                in.close();

                if (!isNull(reply)) {
                    byte[] bytes = reply.getBytes("UTF-8");
                    // Byte length equals character length only when every character encodes to one
                    // UTF-8 byte (U+0000 to U+007F); any other reply leaves the exception state.
                    if (bytes.length == reply.length()) {
                        // "2" is tested before the size comparison. For a 2-byte file, a reply of
                        // "2" is therefore treated as a repeat, not a size match.
                        if (reply != null && reply.equals("2")) {
                            result = STATE_REPEAT_UPLOAD;
                            CXLog.d(TAG, "少年，服务器同学说你吃了没事(重复上传" + taskName + "干嘛！)...");
                            CXUtil.debugTraceLog(curContext, "呵呵，服务器同学给我回话了: 属于重复上传" + taskName);
                        } else {
                            long l = 0;
                            try {
                                // A reply that is not a number leaves l at 0, which matches only a
                                // zero-length file.
                                l = Long.parseLong(reply.trim());
                            } catch (NumberFormatException e) {
                            }
                            // Example: for a 2048-byte file, the reply "2048" gives success, while
                            // "1024" leaves STATE_UPLOAD_EXCEPTION.
                            if (zipFile.length() == l) {
                                result = STATE_UPLOAD_SUC;
                                CXLog.d(TAG, "￥￥￥ 上传" + taskName + "成功 ，打完收工，这功劳看来加薪有望? ￥￥￥");
                                CXUtil.debugTraceLog(curContext, "上传" + taskName + "数据成功！！！");
                            }
                        }
                    }
                }
            } catch (IOException e) {
                CXLog.d(TAG, "哎，服务器同学说的话有异常，上传" + taskName + "失败！..." + e);
                CXUtil.debugTraceLog(curContext, "上传" + taskName + "数据失败，" + e);
                CXLog.e("fee", TAG + " --> uploadLog() read server response exception...");
            }

        } catch (Exception e) {
            CXLog.d(TAG, "》》》" + taskName + "无法上传,连接服务有问题《《《" + e);
            CXUtil.debugTraceLog(curContext, "上传" + taskName + "数据失败，" + e);
            CXLog.e("fee", TAG + " --> uploadLog() connect server exception...e = " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        // On success or repeat, the zip is deleted (the result of delete is not checked) and
        // marked finished. Any other outcome keeps the file and marks an upload exception.
        if (result == STATE_UPLOAD_SUC || result == STATE_REPEAT_UPLOAD) {
            zipFile.delete();
            markLogFileState(logType, zipFile, LogUPConfig.LOG_STATE_UPLOAD_FINISH);
        } else {
            markLogFileState(logType, zipFile, LogUPConfig.LOG_STATE_UPLOAD_EXCEPTION);
        }
        return result;
    }

    /**
     * 结果码解析成结果
     */
    protected String getResultName(byte result) {
        // Any code not listed, such as 0, yields an empty string.
        String name = "";
        switch (result) {
            case STATE_NO_NET:
                name = "无网络";
                break;
            case STATE_NOT_ACTIVE:
                name = "未激活";
                break;
            case STATE_REPEAT_UPLOAD:
                name = "重复上传";
                break;
            case STATE_UPLOAD_EXCEPTION:
                name = "上传失败";
                break;
            case STATE_UPLOAD_SUC:
                name = "上传成功";
                break;
        }
        return name;
    }

    private void markLogFileState(int logType, File zipFile, byte state) {
        // 根据zip父目录名称来定标记的键名
        String dirName = zipFile.getParentFile().getName();
        String key;
        if (logType == LogUPConfig.LOG_TYPE_TRANSPORT || logType == LogUPConfig.LOG_TYPE_INDUSTRY) {
            if (logType == LogUPConfig.LOG_TYPE_TRANSPORT) {
                key = dirName + "_transport";
            } else {
                key = dirName + "_cache";
            }

            // This runs after any delete, so for transport and cache types, a folder that still
            // has entries is marked LOG_STATE_CAN_ZIP whatever the upload result was.
            String[] list = zipFile.getParentFile().list();
            if (list != null && list.length > 0) {
                state = LogUPConfig.LOG_STATE_CAN_ZIP;
            }
        } else {
            key = dirName + "_opt";
        }
        ParamsFileWriter writer = ParamsFileWriter.getWriter();
        File file = CXStorageUtil.getFieInCache(curContext, "/huanji/.tag_conf.dat");
        writer.writeInfo(file.getPath(), key, "" + state);
    }

    /**
     * 判断对象是否为空，空的标准为 null, "", "null" 或仅含空白
     */
    private boolean isNull(Object object) {
        // The literal string "null" and text that is blank after trimming also count as empty.
        if (object == null || "".equals(object) || "null".equals(object) || "".equals(object.toString().trim())) {
            return true;
        }
        return false;
    }
}
