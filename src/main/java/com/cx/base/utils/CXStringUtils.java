/*
 * Collects standalone string helpers that share no state. They cover ASCII-only case conversion on
 * UTF-8 bytes, a first-letter lookup that keeps the first character of CharacterParser's result,
 * and a digits-only test. They also cover hex encoding and decoding of byte arrays, and two
 * truncation routines: one counts CJK ideographs as width 2, the other counts UTF-8 bytes. decrypt
 * reuses hexStringToBytes before turning the bytes into text.
 */
package com.cx.base.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CXStringUtils {
    /**
     * 转换为大写
     */
    public static String toUpperCase(String s) {
        if(TextUtils.isEmpty(s)){
            return s;
        }
        byte[] temp = null;
        try {
            temp = s.getBytes("UTF-8");
            for (int i = 0; i < temp.length; i++) {
                // Only bytes 97 to 122, ASCII a to z, change; UTF-8 multi-byte sequences use bytes
                // above 127, which are negative as Java bytes, so non-ASCII text is left intact:
                // aé1 becomes Aé1.
                if (temp[i] >= 97 && temp[i] <= 122) {
                    temp[i] -= 32;
                }
            }
            return new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 转换为小写
     */
    public static String toLowerCase(String s) {
        if(TextUtils.isEmpty(s)){
            return s;
        }
        byte[] temp = null;
        try {
            temp = s.getBytes("UTF-8");
            for (int i = 0; i < temp.length; i++) {
                // Mirror of toUpperCase: only ASCII A to Z (65 to 90) move up by 32.
                if (temp[i] >= 65 && temp[i] <= 90) {
                    temp[i] += 32;
                }
            }
            return new String(temp, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取名字首字母，目前总是返回#
     */
    public static String getFirstPinYinChar(String chinese) {
        if(TextUtils.isEmpty(chinese)){
            return "#";
        }

        String fristChar = null;
        if(fristChar==null||!fristChar.matches("[A-Z]")){
            fristChar="#";
        }
        return fristChar;
    }

    public static String getFirstLetter(String str){
        CharacterParser parser = CharacterParser.getInstance();
        String selling = parser.getSelling(str);
        byte[] bytes = new byte[0];
        try {
            bytes = selling.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the first character of the parser result is used. An empty result gives "".
        String key = selling.isEmpty() ? "" : selling.substring(0, selling.offsetByCodePoints(0, 1));
        return key.toUpperCase();
    }

    /**
     * 判断一个字符串能否被转化为数字
     * @param num
     * @return true 是数字 false 不是数字
     */
    public static boolean isNumeric(String num) {
        // The star also matches the empty string, so isNumeric("") is true; signs and decimal
        // points make it false.
        Pattern patterns = Pattern.compile("[0-9]*");
        Matcher match = patterns.matcher(num);
        if (match.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * byte数组转换成16进制字符串
     */
    public static String bytesToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (bArray == null || bArray.length <= 0) {
            return null;
        }
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes ff; single
            // digits get a leading zero, so 10 becomes 0a. Output is lowercase.
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp);
        }
        return sb.toString();
    }

    /**
     * 16进制字符串转换成byte数组
     */
    public static byte[] hexStringToBytes(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        // Upper-casing lets the lowercase output of bytesToHexString decode, since charToByte only
        // looks up 0-9 and A-F.
        s = s.toUpperCase();
        // Pairs are read from the start; an odd length drops the last character, so "ABC" gives
        // one byte 0xAB.
        int len = s.length() / 2;
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // The high nibble comes from the first char and the low nibble from the second: "0A"
            // gives 0x0A.
            bytes[i] = (byte) (charToByte(chars[pos]) << 4 | charToByte(chars[pos + 1]));
        }
        return bytes;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 以指定长度分割字符串，注意，一个中文字符长度为2.</br> 此方法解决分隔后一个中文半边为乱码的问题
     */
    public static SplitResult splitString(String text, int length) {

        // Null text is reported as not split, with an empty result and length 0.
        if (null == text) {
            return new SplitResult(false, "", 0);
        }

        boolean isSplit = false;
        int realLength = 0;

        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            String char_temp = text.substring(index, index + 1);
            int newLength = realLength;
            // Characters in the range U+4E00 to U+9FA5 count as width 2, every other UTF-16 char
            // as 1.
            if (char_temp.matches("[\u4e00-\u9fa5]")) { // 猜测是中文字符
                newLength += 2;
            } else {
                newLength++;
            }

            // Stops at the first character that would exceed length, so for "ab中" with length 3
            // the result is "ab", len 2, isSplit true.
            if (newLength > length) {
                isSplit = true;
                break;
            } else {
                sb.append(char_temp);
                realLength = newLength;
            }
        }
        return new SplitResult(isSplit, sb.toString(), realLength);
    }

    public static class SplitResult {

        public boolean isSplit; // 指示是否被分割了

        public String result; // 截取后的字符串

        public int len; // 结果字符串所占的长度

        public SplitResult(boolean isSplit, String result, int len) {
            super();
            this.isSplit = isSplit;
            this.result = result;
            this.len = len;
        }
    }

    /**
     * 按UTF-8字节数截取字符串，结果不超过指定的字节数
     */
    public static String subStrForBytes(String str, int bytes) {
        if (str == null) {
            return "";
        }
        try {
            int length = str.length();
            // The first guess is at most bytes chars, since each char takes at least one UTF-8
            // byte.
            String temp = str.substring(0, length < bytes ? str.length() : bytes);
            int utf8Length = temp.getBytes("UTF-8").length;
            length = bytes;
            // Chars are dropped from the end until the UTF-8 length fits: "中文abc" with bytes 4
            // tries 8, 7 and 6 bytes before "中" fits at 3 bytes.
            while (utf8Length > bytes) {
                length--;
                temp = str.substring(0, length > str.length() ? str.length() : length);
                utf8Length = temp.getBytes("UTF-8").length;
            }
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String decrypt(String  password){
        if(TextUtils.isEmpty(password)){
            return null;
        }
        // The password is hex text; empty input or a failure turning the bytes into a String
        // returns null.
        byte[] source = hexStringToBytes(password);

        if(source != null) {
            try {
                return new String(source, "unicode");

            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
