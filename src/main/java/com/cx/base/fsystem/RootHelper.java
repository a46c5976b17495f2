/*
 * Static helpers that detect a su binary and drive a su shell process. The intended order is
 * getRoot to start the shell, then excCommand to run one command, then closeRoot to destroy the
 * process. excCommand sends exit and closes the process input, so each process from getRoot serves
 * a single command.
 */
package com.cx.base.fsystem;

import com.cx.tools.loglocal.CXLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootHelper {
    private static final String TAG = "RootHelper";
    public static final String ROOT_DEFAULT = "660";
    public static final String ROOT_ADMIN = "777";

    /**
     * 是否已经root
     */
    public static boolean isRoot() {
        boolean haveRoot = false;
        try {
            // Only these two fixed paths are checked, and the result is true if either exists.
            if (!new File("/system/bin/su").exists() && !new File("/system/xbin/su").exists()) {
                haveRoot = false;
            } else {
                haveRoot = true;
            }
        } catch (Exception e) {
            CXLog.d(TAG, "", e);
            haveRoot = false;
        }
        return haveRoot;
    }

    /**
     * 获取管理员权限
     * 
     * @param delay
     *            单次等待时间，单位ms
     * @return 成功获取返回Process,失败返回null
     * @throws InterruptedException
     * @throws IOException
     */
    public static Process getRoot(long delay) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec("su");
        // The sleep gives su time to report a refusal on stderr before the check. ready() does not
        // block, so an error that arrives after the delay goes unseen and the process is returned.
        Thread.sleep(delay);
        // 错误流中有输出则视为获取失败
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getErrorStream(), "UTF-8"));
        if (reader.ready()) {
            reader.close();
            process.destroy();
            return null;
        }
        return process;
    }

    /**
     * 关闭root权限
     * 
     * @param process
     *            special process
     */
    public static void closeRoot(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * 执行ROOT命令
     */
    public static void excCommand(Process process, String command) {
        CXLog.d(TAG, "command=" + command);
        DataOutputStream out = new DataOutputStream(process.getOutputStream());
        try {
            out.writeBytes(command + "\n");
            // Sending exit makes the shell end after the command, which lets waitFor below return;
            // without it the call would block.
            out.writeBytes("exit\n");
            out.flush();
            process.waitFor();
        } catch (Exception e) {
            CXLog.d(TAG, "", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    CXLog.d(TAG, "", e);
                }
            }
        }
    }
}
