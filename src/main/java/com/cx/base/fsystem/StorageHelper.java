/*
 * Reports free and total bytes of the filesystem that holds the app's cache parent directory,
 * using StatFs block counts times block size. It also builds the "/huanji/" cache directory path,
 * creating it on demand. Three private helpers read memory and CPU details from ActivityManager
 * and the /proc files and format them for display.
 */
package com.cx.base.fsystem;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.cx.tools.utils.CXStorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/****
 * 
 * @Description 获取手机上和存储相关的工具类（获取sd卡信息、内存信息、cpu信息）
 *
 */

public class StorageHelper {

    /**
     * 外置sd卡是否可用。
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取sd卡可用空间的大小，不足10MB时返回0
     */
    public static long getStorageAvaiableSize(Context context) {
        File path = CXStorageUtil.getHjCacheParent(context);
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is computed in long. Below 10 MiB (10,485,760 bytes) it reports 0, so
        // callers treat low space as none: 2,000 blocks of 4,096 bytes is 8,192,000 bytes, which
        // gives 0.
        if (availableBlocks * blockSize < 10 * 1024 * 1024) {
            return 0;
        }
        return availableBlocks * blockSize;
    }

    /**
     * 获取可用空间的大小
     */
    public static long getStorageAvaiableSize2(Context context) {
        File path = CXStorageUtil.getHjCacheParent(context);
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Same figure as above but with no 10 MiB cutoff, so small amounts are returned as they
        // are.
        return availableBlocks * blockSize;
    }

    /**
     * 获取sd卡总空间的大小
     */
    public static long getTotalStorageSize(Context context) {
        File path = CXStorageUtil.getHjCacheParent(context);
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Total capacity is all blocks times block size, whether used or free.
        return totalBlocks * blockSize;
    }

    /**
     * 获取系统可用内存大小
     */
    @SuppressWarnings("unused")
    private String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);
    }

    /**
     * 获取系统总内存大小
     */
    @SuppressWarnings("unused")
    private String getTotalMemory(Context context) {
        String path = "/proc/meminfo";
        String memTotalKb = null;
        long totalRam = 0;
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path), "UTF-8"), 8192);
            // Expects a first line like "MemTotal:  2048000 kB"; token 1 is the count in kB, and
            // times 1024 that is 2,097,152,000 bytes.
            memTotalKb = br.readLine().split("\\s+")[1];
            totalRam = Long.parseLong(memTotalKb) * 1024;
            br.close();
        } catch (IOException e) {
        }
        // On an IOException totalRam stays 0, so the formatted result is the size for 0 bytes.
        return Formatter.formatFileSize(context, totalRam);// Byte转换为KB或者MB，内存大小规格化
    }

    // 获得CPU型号
    @SuppressWarnings("unused")
    private String[] getCpuInfo() {
        String path = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo = {
                "", ""
        };
        String[] tokens;
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path), "UTF-8"), 8192);
            line = br.readLine();
            tokens = line.split("\\s+");
            // Joins the first line's tokens from index 2 on, each followed by a space: "Processor
            // : ARMv7 rev 1" becomes "ARMv7 rev 1 ".
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
            }
            line = br.readLine();
            tokens = line.split("\\s+");
            // Takes the third token of the second line, which skips the label and the colon.
            cpuInfo[1] += tokens[2];
            br.close();
        } catch (IOException e) {
        }
        return cpuInfo;
    }

    /**
     * 获取存储缓存文件目录的路径，不存在时创建。
     * 
     * @return 以/huanji/结尾的目录路径
     */
    public static String getStorageCachePath(Context context) {
        String filepath = FileSystemManager.getDirectoryPath(context);
        StringBuffer sb = new StringBuffer(filepath);
        sb.append("/huanji/");
        File cacheFile = new File(sb.toString());
        // The result of mkdirs is not checked; the path, ending in "/huanji/", is returned whether
        // or not the directory exists.
        if (!cacheFile.exists())
            cacheFile.mkdirs();
        return sb.toString();
    }
}
