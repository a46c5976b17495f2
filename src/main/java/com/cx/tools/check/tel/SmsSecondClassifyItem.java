/*
 * Holds one named sub-item and its numbers. Each number becomes a row in temp_own_phone_type.
 */
package com.cx.tools.check.tel;

import java.util.ArrayList;

public class SmsSecondClassifyItem {
    public String name;
    public ArrayList<String> numberList;
}
