/*
 * Pairs a classify label with its list of second-level items.
 */
package com.cx.tools.check.tel.entry;

import java.util.List;

public class TelFirstClassifyItem {

    public String classify;
    public List<TelSecondClassifyItem> telClassifyItems;
}
