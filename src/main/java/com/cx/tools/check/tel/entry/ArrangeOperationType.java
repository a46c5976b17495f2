/*
 * Maps arrange operations to int codes: DEFAULT 0, DEL 1, UPDATE 2.
 */
package com.cx.tools.check.tel.entry;

public class ArrangeOperationType {

    public  static enum TYPE {
        DEFAULT(0), DEL(1), UPDATE(2);
        private int code;
        private TYPE(int c) {
            code = c;
        }

        public int toInt() {
            return code;
        }

        /**
         * Unknown codes, such as 5 or -1, map back to DEFAULT.
         */
        public static String toString(int c) {
            switch (c) {
                case 0: return "DEFAULT";
                case 1: return "DEL";
                case 2: return "UPDATE";
            }

            return "DEFAULT";
        }
    }
}
