/*
 * Holds one contact row for the temporary table. Its enum gives the arrange categories int codes 0
 * to 6.
 */
package com.cx.tools.check.tel.entry;

public class TempContact {
    public int _id;
    public String displayname;
    public String phonenumber;
    public int datatype;
    public int operationtype;

    public enum ARRANGETYPE {
        DEFAULT(0), NULL(1), REPEAT(2), MANUAL(3), SDK(4), SAMENAME(5), SAMENUMBER(6);
        private int code;
        private ARRANGETYPE(int c) {
            code = c;
        }

        public int toInt() {
            return code;
        }

        /**
         * Maps an int code to its label. Codes outside 0 to 6 give DEFAULT, so they read the same
         * as code 0.
         */
        public static String toString(int c) {
            switch (c) {
                case 0: return "DEFAULT";
                case 1: return "NULL";
                case 2: return "REPEAT";
                case 3: return "MANUAL";
                case 4: return "SDK";
                case 5: return "SAMENAME";
                case 6: return "SAMENUMBER";
            }
            return "DEFAULT";
        }
    }
}
