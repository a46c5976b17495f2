/*
 * Holds one top-level category from the SMS classification JSON, with its name and its list of
 * second-level items.
 */
package com.cx.tools.check.tel;

import java.util.List;

public class SmsFirstClassifyItem {
    public String classify;
    public List<SmsSecondClassifyItem> smSClassifyItems;
}
