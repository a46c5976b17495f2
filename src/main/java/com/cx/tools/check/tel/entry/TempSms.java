/*
 * Holds one message row for the temporary table, including a count field. Its enum gives the
 * arrange categories int codes 0 to 11, and toString prints only the thread, address and count.
 */
package com.cx.tools.check.tel.entry;

import java.util.Locale;

public class TempSms {
    public int _id;
    public int thread_id;
    public String address;
    public String body;
    public String name;
    public String pname;
    public String cname;
    public String markname;
    public long date;
    public int person;
    public int type;
    public int count;
    public int datatype;
    public int operationtype;

    /**
     * address 保存短信历史记录中的手机号或服务号
     * count   保存相同 address 的短信个数
     */
    @Override
    public String toString() {
        // Formats with the default locale, so the %d fields may print in that locale's digits. For
        // thread_id 3, address abc and count 2 it yields {thread_id=3, address=abc, count=2}.
        return String.format(Locale.getDefault(), "{thread_id=%d, address=%s, count=%d}"
                , thread_id
                , address
                , count);
    }

    public enum ARRANGETYPE {
        DEFAULT(0), REPEAT(1), SDK(2), S95(3), S100(4),S400(5), S1069(6), S1065(7), S12306(8), SAVED(9), STRANGER(10), NULL(11);
        private int code;
        private ARRANGETYPE(int c) {
            code = c;
        }

        public int toInt() {
            return code;
        }

        /**
         * Codes outside 0 to 11 give DEFAULT, as code 0 does.
         */
        public static String toString(int c) {
            switch (c) {
                case 0: return "DEFAULT";
                case 1: return "REPEAT";
                case 2: return "SDK";
                case 3: return "S95";
                case 4: return "S100";
                case 5: return "S400";
                case 6: return "S1069";
                case 7: return "S1065";
                case 8: return "S12306";
                case 9: return "SAVED";
                case 10: return "STRANGER";
                case 11: return "NULL";
            }
            return "DEFAULT";
        }
    }
}
