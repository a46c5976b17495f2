/*
 * Holds one call-log row for the temporary table, with int datatype and operationtype codes. Its
 * enum gives the arrange categories int codes 0 to 8.
 */
package com.cx.tools.check.tel.entry;

public class TempCalllog {
    public int _id;
    public String number;
    public int type;
    public String cname;
    public String name;
    public String pname;
    public long date;
    public int contactid;
    public String markname;
    public int datatype;
    public int operationtype;

    public enum ARRANGETYPE {
        DEFAULT(0), REPEAT(1), SDK(2), C95(3), C100(4), SAVED(5), STRANGER(6), NULL(7), C400(8);
        private int code;
        private ARRANGETYPE(int c) {
            code = c;
        }

        public int toInt() {
            return code;
        }

        /**
         * Turns a stored int code back into a label. Any code outside 0 to 8 gives DEFAULT, the
         * same label as code 0.
         */
        public static String toString(int c) {
            switch (c) {
                case 0: return "DEFAULT";
                case 1: return "REPEAT";
                case 2: return "SDK";
                case 3: return "S95";
                case 4: return "S100";
                case 5: return "SAVED";
                case 6: return "STRANGER";
                case 7: return "NULL";
                case 8: return "C400";
            }
            return "DEFAULT";
        }

    }

}
