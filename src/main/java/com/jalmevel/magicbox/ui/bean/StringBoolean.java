/*
 * Converts between booleans and the exact strings "true" and "false"; parsing is case-sensitive,
 * so null, "TRUE" or "yes" all read as false.
 */
package com.jalmevel.magicbox.ui.bean;

public class StringBoolean {

    public static boolean value(String pString) {
        return pString != null && pString.equals("true");
    }

    public static String value(boolean pBoolean) {
        return pBoolean ? "true" : "false";
    }
}
