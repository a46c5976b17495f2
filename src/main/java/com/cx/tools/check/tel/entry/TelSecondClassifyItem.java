/*
 * Pairs a name with a list of number strings.
 */
package com.cx.tools.check.tel.entry;

import java.util.ArrayList;

public class TelSecondClassifyItem {

    public String name;
    public ArrayList<String> numberList;
}
