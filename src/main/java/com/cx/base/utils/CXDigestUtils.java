/*
 * Hashes a string or a file with any MessageDigest algorithm named by the caller and returns
 * lowercase hex. For example, "MD5" gives 32 characters. Each method swallows exceptions and
 * returns "", so a bad algorithm name or an unreadable file yields an empty result, not an error.
 */
package com.cx.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 数据摘要工具类
 */
public class CXDigestUtils {

    /**
     * The string is encoded as UTF-8 before hashing, so the same text gives the same digest on any
     * platform charset.
     */
    public static String encode(String res, String algorithm) {
        String resultString = "";
        try {
            byte[] input = res.getBytes("UTF-8");
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] digest = messageDigest.digest(input);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes the byte unsigned. For example, byte -1 becomes 255 and
                // then "ff", while 10 becomes "a" and is padded to "0a", so every byte is always
                // two characters.
                String shaHex = Integer.toHexString(b & 0xFF);
                if (shaHex.length() == 1) {
                    sb.append("0");
                }
                sb.append(shaHex);
            }
            resultString = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Streams the file in 1024-byte chunks, so large files are hashed without loading them whole.
     * The stream is closed in finally even if a read fails.
     */
    public static String encode(File res, String algorithm) {
        String resultString = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            FileInputStream fis = new FileInputStream(res);
            try {
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = fis.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
            } finally {
                fis.close();
            }
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String shaHex = Integer.toHexString(b & 0xFF);
                if (shaHex.length() == 1) {
                    sb.append("0");
                }
                sb.append(shaHex);
            }
            resultString = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }
}
