/*
 * Maps calendar dates to fixed groups of icon and name resource ids and looks them up by year,
 * month and day. The static block fills one map for the years 2012 to 2016. append turns a date
 * into the string key used both when filling the map and when querying it, so both sides always
 * share one format. getJieri returns the stored JieriDays for a key, or a shared empty JieriDays
 * for any date not in the map, so callers never get null and test isOrdinaryDay instead. Each
 * JieriDay holds a drawable id, a string id and an index, and a JieriDays wraps an array of them.
 */
package com.cx.module.photo.utils;

import com.cx.module.photo.R;
import com.cx.tools.loglocal.CXLog;

import java.util.HashMap;

public class JieriUnit {
    /**
     * Keyed by the output of append. The initial capacity of 57 is well below the number of
     * distinct keys put in the static block, so HashMap resizes while the map is filled. Java runs
     * static initializers in textual order, so this field is set before the static block below
     * uses it.
     */
    private static HashMap<String, JieriDays> Jieris = new HashMap<String, JieriUnit.JieriDays>(57);
    /**
     * Single shared instance returned by getJieri for every date missing from Jieris. Any caller
     * holding it holds the same object as every other caller that looked up an unlisted date.
     */
    private static JieriDays JieriOrdinaryDay;

    // holidays keyed by "year-month-day"
    static{
        Jieris.clear();
        // Calling the varargs constructor with no arguments passes a zero-length array, not null,
        // so isOrdinaryDay on this instance is true through the length check.
        JieriOrdinaryDay = new JieriDays();
        
        // A key can carry more than one JieriDay: 2012-1-1 lists index 1 and index 11 together,
        // and getJieriDays returns them in that order. In every entry shown, the index equals the
        // numeric suffix of the drawable and string names.
        Jieris.put(append(2012,1,1), new JieriDays(new JieriDay( R.drawable.qr_1,R.string.qr_1,1),new JieriDay( R.drawable.qr_11,R.string.qr_11,11)));
        Jieris.put(append(2012,1,22), new JieriDays(new JieriDay( R.drawable.qr_3,R.string.qr_3,3)));
        Jieris.put(append(2012,1,23), new JieriDays(new JieriDay( R.drawable.qr_4,R.string.qr_4,4)));
        Jieris.put(append(2012,2,6), new JieriDays(new JieriDay( R.drawable.qr_5,R.string.qr_5,5)));
        Jieris.put(append(2012,6,23), new JieriDays(new JieriDay( R.drawable.qr_6,R.string.qr_6,6)));
        Jieris.put(append(2012,8,23), new JieriDays(new JieriDay( R.drawable.qr_7,R.string.qr_7,7)));
        Jieris.put(append(2012,9,30), new JieriDays(new JieriDay( R.drawable.qr_9,R.string.qr_9,9)));
        Jieris.put(append(2012,10,23), new JieriDays(new JieriDay( R.drawable.qr_10,R.string.qr_10,10)));
        Jieris.put(append(2012,2,14), new JieriDays(new JieriDay( R.drawable.qr_15,R.string.qr_15,15)));
        Jieris.put(append(2012,3,5), new JieriDays(new JieriDay( R.drawable.qr_17,R.string.qr_17,17)));
        Jieris.put(append(2012,3,7), new JieriDays(new JieriDay( R.drawable.qr_19,R.string.qr_19,19)));
        Jieris.put(append(2012,3,8), new JieriDays(new JieriDay( R.drawable.qr_20,R.string.qr_20,20)));
        Jieris.put(append(2012,3,12), new JieriDays(new JieriDay( R.drawable.qr_21,R.string.qr_21,21)));
        Jieris.put(append(2012,3,14), new JieriDays(new JieriDay( R.drawable.qr_22,R.string.qr_22,22)));
        Jieris.put(append(2012,4,1), new JieriDays(new JieriDay( R.drawable.qr_24,R.string.qr_24,24)));
        Jieris.put(append(2012,4,4), new JieriDays(new JieriDay( R.drawable.qr_25, R.string.qr_25,25)));
        Jieris.put(append(2012,5,1), new JieriDays(new JieriDay( R.drawable.qr_28,R.string.qr_28,28)));
        Jieris.put(append(2012,5,4), new JieriDays(new JieriDay( R.drawable.qr_29,R.string.qr_29,29)));
        Jieris.put(append(2012,5,13), new JieriDays(new JieriDay( R.drawable.qr_31, R.string.qr_31,31)));
        Jieris.put(append(2012,6,1), new JieriDays(new JieriDay( R.drawable.qr_33, R.string.qr_33,33)));
        Jieris.put(append(2012,6,17), new JieriDays(new JieriDay( R.drawable.qr_35, R.string.qr_35,35)));
        Jieris.put(append(2012,7,1), new JieriDays(new JieriDay( R.drawable.qr_37,R.string.qr_37,37)));
        Jieris.put(append(2012,8,1), new JieriDays(new JieriDay( R.drawable.qr_40,R.string.qr_40,40)));
        Jieris.put(append(2012,9,10), new JieriDays(new JieriDay( R.drawable.qr_44,R.string.qr_44,44)));
        Jieris.put(append(2012,10,1), new JieriDays(new JieriDay( R.drawable.qr_46,R.string.qr_46,46)));
        Jieris.put(append(2012,10,31), new JieriDays(new JieriDay( R.drawable.qr_49,R.string.qr_49,49)));
        Jieris.put(append(2012,11,11), new JieriDays(new JieriDay( R.drawable.qr_51,R.string.qr_51,51)));
        Jieris.put(append(2012,11,25), new JieriDays(new JieriDay( R.drawable.qr_53,R.string.qr_53,53)));
        Jieris.put(append(2012,12,24), new JieriDays(new JieriDay( R.drawable.qr_56,R.string.qr_56,56)));
        Jieris.put(append(2012,12,25), new JieriDays(new JieriDay( R.drawable.qr_57,R.string.qr_57,57)));
        
        // Entries with the same index sit on different dates from year to year (index 1 is on
        // 2012-1-22 here but on 2013-1-19 the next year), so each year is written out in full
        // rather than computed from a rule.
        Jieris.put(append(2013,1,19), new JieriDays(new JieriDay( R.drawable.qr_1,R.string.qr_1,1)));
        Jieris.put(append(2013,2,9), new JieriDays(new JieriDay( R.drawable.qr_3,R.string.qr_3,3)));
        Jieris.put(append(2013,2,10), new JieriDays(new JieriDay( R.drawable.qr_4,R.string.qr_4,4)));
        Jieris.put(append(2013,2,24), new JieriDays(new JieriDay( R.drawable.qr_5,R.string.qr_5,5)));
        Jieris.put(append(2013,6,12), new JieriDays(new JieriDay( R.drawable.qr_6,R.string.qr_6,6)));
        Jieris.put(append(2013,8,13), new JieriDays(new JieriDay( R.drawable.qr_7,R.string.qr_7,7)));
        Jieris.put(append(2013,9,19), new JieriDays(new JieriDay( R.drawable.qr_9,R.string.qr_9,9)));
        Jieris.put(append(2013,10,13), new JieriDays(new JieriDay( R.drawable.qr_10,R.string.qr_10,10)));
        // Within a year the order of puts matters only for repeated keys; distinct keys land in
        // the map whatever their order.
        Jieris.put(append(2013,1,1), new JieriDays(new JieriDay( R.drawable.qr_11,R.string.qr_11,11)));
        Jieris.put(append(2013,2,14), new JieriDays(new JieriDay( R.drawable.qr_15,R.string.qr_15,15)));
        Jieris.put(append(2013,3,5), new JieriDays(new JieriDay( R.drawable.qr_17,R.string.qr_17,17)));
        Jieris.put(append(2013,3,7), new JieriDays(new JieriDay( R.drawable.qr_19,R.string.qr_19,19)));
        Jieris.put(append(2013,3,8), new JieriDays(new JieriDay( R.drawable.qr_20,R.string.qr_20,20)));
        Jieris.put(append(2013,3,12), new JieriDays(new JieriDay( R.drawable.qr_21,R.string.qr_21,21)));
        Jieris.put(append(2013,3,14), new JieriDays(new JieriDay( R.drawable.qr_22,R.string.qr_22,22)));
        Jieris.put(append(2013,4,1), new JieriDays(new JieriDay( R.drawable.qr_24,R.string.qr_24,24)));
        Jieris.put(append(2013,4,4), new JieriDays(new JieriDay( R.drawable.qr_25, R.string.qr_25,25)));
        Jieris.put(append(2013,5,1), new JieriDays(new JieriDay( R.drawable.qr_28,R.string.qr_28,28)));
        Jieris.put(append(2013,5,4), new JieriDays(new JieriDay( R.drawable.qr_29,R.string.qr_29,29)));
        Jieris.put(append(2013,5,12), new JieriDays(new JieriDay( R.drawable.qr_31, R.string.qr_31,31)));
        Jieris.put(append(2013,6,1), new JieriDays(new JieriDay( R.drawable.qr_33, R.string.qr_33,33)));
        Jieris.put(append(2013,6,16), new JieriDays(new JieriDay( R.drawable.qr_35, R.string.qr_35,35)));
        Jieris.put(append(2013,7,1), new JieriDays(new JieriDay( R.drawable.qr_37,R.string.qr_37,37)));
        Jieris.put(append(2013,8,1), new JieriDays(new JieriDay( R.drawable.qr_40,R.string.qr_40,40)));
        Jieris.put(append(2013,9,10), new JieriDays(new JieriDay( R.drawable.qr_44,R.string.qr_44,44)));
        Jieris.put(append(2013,10,1), new JieriDays(new JieriDay( R.drawable.qr_46,R.string.qr_46,46)));
        Jieris.put(append(2013,10,31), new JieriDays(new JieriDay( R.drawable.qr_49,R.string.qr_49,49)));
        Jieris.put(append(2013,11,11), new JieriDays(new JieriDay( R.drawable.qr_51,R.string.qr_51,51)));
        Jieris.put(append(2013,11,28), new JieriDays(new JieriDay( R.drawable.qr_53,R.string.qr_53,53)));
        Jieris.put(append(2013,12,24), new JieriDays(new JieriDay( R.drawable.qr_56,R.string.qr_56,56)));
        Jieris.put(append(2013,12,25), new JieriDays(new JieriDay( R.drawable.qr_57,R.string.qr_57,57)));
        
        Jieris.put(append(2014,1,8), new JieriDays(new JieriDay( R.drawable.qr_1,R.string.qr_1,1)));
        Jieris.put(append(2014,1,30), new JieriDays(new JieriDay( R.drawable.qr_3,R.string.qr_3,3)));
        Jieris.put(append(2014,1,31), new JieriDays(new JieriDay( R.drawable.qr_4,R.string.qr_4,4)));
        // The key 2014-2-14 is put again further down. HashMap.put replaces the value, so only the
        // later put for the same key survives.
        Jieris.put(append(2014,2,14), new JieriDays(new JieriDay( R.drawable.qr_5,R.string.qr_5,5)));
        Jieris.put(append(2014,6,2), new JieriDays(new JieriDay( R.drawable.qr_6,R.string.qr_6,6)));
        Jieris.put(append(2014,8,2), new JieriDays(new JieriDay( R.drawable.qr_7,R.string.qr_7,7)));
        Jieris.put(append(2014,9,8), new JieriDays(new JieriDay( R.drawable.qr_9,R.string.qr_9,9)));
        Jieris.put(append(2014,10,2), new JieriDays(new JieriDay( R.drawable.qr_10,R.string.qr_10,10)));
        Jieris.put(append(2014,1,1), new JieriDays(new JieriDay( R.drawable.qr_11,R.string.qr_11,11)));
        // Replaces the single-entry value stored earlier for 2014-2-14, so a lookup of that date
        // returns index 5 followed by index 15.
        Jieris.put(append(2014,2,14), new JieriDays(new JieriDay( R.drawable.qr_5,R.string.qr_5,5),new JieriDay( R.drawable.qr_15,R.string.qr_15,15)));
        Jieris.put(append(2014,3,5), new JieriDays(new JieriDay( R.drawable.qr_17,R.string.qr_17,17)));
        Jieris.put(append(2014,3,7), new JieriDays(new JieriDay( R.drawable.qr_19,R.string.qr_19,19)));
        Jieris.put(append(2014,3,8), new JieriDays(new JieriDay( R.drawable.qr_20,R.string.qr_20,20)));
        Jieris.put(append(2014,3,12), new JieriDays(new JieriDay( R.drawable.qr_21,R.string.qr_21,21)));
        Jieris.put(append(2014,3,14), new JieriDays(new JieriDay( R.drawable.qr_22,R.string.qr_22,22)));
        Jieris.put(append(2014,4,1), new JieriDays(new JieriDay( R.drawable.qr_24,R.string.qr_24,24)));
        Jieris.put(append(2014,4,5), new JieriDays(new JieriDay( R.drawable.qr_25, R.string.qr_25,25)));
        Jieris.put(append(2014,5,1), new JieriDays(new JieriDay( R.drawable.qr_28,R.string.qr_28,28)));
        Jieris.put(append(2014,5,4), new JieriDays(new JieriDay( R.drawable.qr_29,R.string.qr_29,29)));
        Jieris.put(append(2014,5,11), new JieriDays(new JieriDay( R.drawable.qr_31, R.string.qr_31,31)));
        Jieris.put(append(2014,6,1), new JieriDays(new JieriDay( R.drawable.qr_33, R.string.qr_33,33)));
        Jieris.put(append(2014,6,15), new JieriDays(new JieriDay( R.drawable.qr_35, R.string.qr_35,35)));
        Jieris.put(append(2014,7,1), new JieriDays(new JieriDay( R.drawable.qr_37,R.string.qr_37,37)));
        Jieris.put(append(2014,8,1), new JieriDays(new JieriDay( R.drawable.qr_40,R.string.qr_40,40)));
        Jieris.put(append(2014,9,10), new JieriDays(new JieriDay( R.drawable.qr_44,R.string.qr_44,44)));
        Jieris.put(append(2014,10,1), new JieriDays(new JieriDay( R.drawable.qr_46,R.string.qr_46,46)));
        Jieris.put(append(2014,10,31), new JieriDays(new JieriDay( R.drawable.qr_49,R.string.qr_49,49)));
        Jieris.put(append(2014,11,11), new JieriDays(new JieriDay( R.drawable.qr_51,R.string.qr_51,51)));
        Jieris.put(append(2014,11,27), new JieriDays(new JieriDay( R.drawable.qr_53,R.string.qr_53,53)));
        Jieris.put(append(2014,12,24), new JieriDays(new JieriDay( R.drawable.qr_56,R.string.qr_56,56)));
        Jieris.put(append(2014,12,25), new JieriDays(new JieriDay( R.drawable.qr_57,R.string.qr_57,57)));
        
        Jieris.put(append(2015,1,27), new JieriDays(new JieriDay( R.drawable.qr_1,R.string.qr_1,1)));
        Jieris.put(append(2015,2,18), new JieriDays(new JieriDay( R.drawable.qr_3,R.string.qr_3,3)));
        Jieris.put(append(2015,2,19), new JieriDays(new JieriDay( R.drawable.qr_4,R.string.qr_4,4)));
        // The key 2015-3-5 is also put a second time below, and that later put decides what the
        // map keeps.
        Jieris.put(append(2015,3,5), new JieriDays(new JieriDay( R.drawable.qr_5,R.string.qr_5,5)));
        Jieris.put(append(2015,6,20), new JieriDays(new JieriDay( R.drawable.qr_6,R.string.qr_6,6)));
        Jieris.put(append(2015,8,20), new JieriDays(new JieriDay( R.drawable.qr_7,R.string.qr_7,7)));
        Jieris.put(append(2015,9,27), new JieriDays(new JieriDay( R.drawable.qr_9,R.string.qr_9,9)));
        Jieris.put(append(2015,10,21), new JieriDays(new JieriDay( R.drawable.qr_10,R.string.qr_10,10)));
        Jieris.put(append(2015,1,1), new JieriDays(new JieriDay( R.drawable.qr_11,R.string.qr_11,11)));
        Jieris.put(append(2015,2,14), new JieriDays(new JieriDay( R.drawable.qr_15,R.string.qr_15,15)));
        // Replaces the single index-5 value put earlier for 2015-3-5, so the stored group is index
        // 5 followed by index 17.
        Jieris.put(append(2015,3,5), new JieriDays(new JieriDay( R.drawable.qr_5,R.string.qr_5,5),new JieriDay( R.drawable.qr_17,R.string.qr_17,17)));
        Jieris.put(append(2015,3,7), new JieriDays(new JieriDay( R.drawable.qr_19,R.string.qr_19,19)));
        Jieris.put(append(2015,3,8), new JieriDays(new JieriDay( R.drawable.qr_20,R.string.qr_20,20)));
        Jieris.put(append(2015,3,12), new JieriDays(new JieriDay( R.drawable.qr_21,R.string.qr_21,21)));
        Jieris.put(append(2015,3,14), new JieriDays(new JieriDay( R.drawable.qr_22,R.string.qr_22,22)));
        Jieris.put(append(2015,4,1), new JieriDays(new JieriDay( R.drawable.qr_24,R.string.qr_24,24)));
        Jieris.put(append(2015,4,5), new JieriDays(new JieriDay( R.drawable.qr_25, R.string.qr_25,25)));
        Jieris.put(append(2015,5,1), new JieriDays(new JieriDay( R.drawable.qr_28,R.string.qr_28,28)));
        Jieris.put(append(2015,5,4), new JieriDays(new JieriDay( R.drawable.qr_29,R.string.qr_29,29)));
        Jieris.put(append(2015,5,10), new JieriDays(new JieriDay( R.drawable.qr_31, R.string.qr_31,31)));
        Jieris.put(append(2015,6,1), new JieriDays(new JieriDay( R.drawable.qr_33, R.string.qr_33,33)));
        Jieris.put(append(2015,6,21), new JieriDays(new JieriDay( R.drawable.qr_35, R.string.qr_35,35)));
        Jieris.put(append(2015,7,1), new JieriDays(new JieriDay( R.drawable.qr_37,R.string.qr_37,37)));
        Jieris.put(append(2015,8,1), new JieriDays(new JieriDay( R.drawable.qr_40,R.string.qr_40,40)));
        Jieris.put(append(2015,9,10), new JieriDays(new JieriDay( R.drawable.qr_44,R.string.qr_44,44)));
        Jieris.put(append(2015,10,1), new JieriDays(new JieriDay( R.drawable.qr_46,R.string.qr_46,46)));
        Jieris.put(append(2015,10,31), new JieriDays(new JieriDay( R.drawable.qr_49,R.string.qr_49,49)));
        Jieris.put(append(2015,11,11), new JieriDays(new JieriDay( R.drawable.qr_51,R.string.qr_51,51)));
        Jieris.put(append(2015,11,26), new JieriDays(new JieriDay( R.drawable.qr_53,R.string.qr_53,53)));
        Jieris.put(append(2015,12,24), new JieriDays(new JieriDay( R.drawable.qr_56,R.string.qr_56,56)));
        Jieris.put(append(2015,12,25), new JieriDays(new JieriDay( R.drawable.qr_57,R.string.qr_57,57)));
        
        // Last year in the map: any date after 2016, or before 2012, falls through to
        // JieriOrdinaryDay in getJieri.
        Jieris.put(append(2016,1,17), new JieriDays(new JieriDay( R.drawable.qr_1,R.string.qr_1,1)));
        Jieris.put(append(2016,2,7), new JieriDays(new JieriDay( R.drawable.qr_3,R.string.qr_3,3)));
        Jieris.put(append(2016,2,8), new JieriDays(new JieriDay( R.drawable.qr_4,R.string.qr_4,4)));
        Jieris.put(append(2016,2,22), new JieriDays(new JieriDay( R.drawable.qr_5,R.string.qr_5,5)));
        Jieris.put(append(2016,6,9), new JieriDays(new JieriDay( R.drawable.qr_6,R.string.qr_6,6)));
        Jieris.put(append(2016,8,9), new JieriDays(new JieriDay( R.drawable.qr_7,R.string.qr_7,7)));
        Jieris.put(append(2016,9,15), new JieriDays(new JieriDay( R.drawable.qr_9,R.string.qr_9,9)));
        Jieris.put(append(2016,10,9), new JieriDays(new JieriDay( R.drawable.qr_10,R.string.qr_10,10)));
        Jieris.put(append(2016,1,1), new JieriDays(new JieriDay( R.drawable.qr_11,R.string.qr_11,11)));
        Jieris.put(append(2016,2,14), new JieriDays(new JieriDay( R.drawable.qr_15,R.string.qr_15,15)));
        Jieris.put(append(2016,3,5), new JieriDays(new JieriDay( R.drawable.qr_17,R.string.qr_17,17)));
        Jieris.put(append(2016,3,7), new JieriDays(new JieriDay( R.drawable.qr_19,R.string.qr_19,19)));
        Jieris.put(append(2016,3,8), new JieriDays(new JieriDay( R.drawable.qr_20,R.string.qr_20,20)));
        Jieris.put(append(2016,3,12), new JieriDays(new JieriDay( R.drawable.qr_21,R.string.qr_21,21)));
        Jieris.put(append(2016,3,14), new JieriDays(new JieriDay( R.drawable.qr_22,R.string.qr_22,22)));
        Jieris.put(append(2016,4,1), new JieriDays(new JieriDay( R.drawable.qr_24,R.string.qr_24,24)));
        Jieris.put(append(2016,4,4), new JieriDays(new JieriDay( R.drawable.qr_25, R.string.qr_25,25)));
        Jieris.put(append(2016,5,1), new JieriDays(new JieriDay( R.drawable.qr_28,R.string.qr_28,28)));
        Jieris.put(append(2016,5,4), new JieriDays(new JieriDay( R.drawable.qr_29,R.string.qr_29,29)));
        Jieris.put(append(2016,5,8), new JieriDays(new JieriDay( R.drawable.qr_31, R.string.qr_31,31)));
        Jieris.put(append(2016,6,1), new JieriDays(new JieriDay( R.drawable.qr_33, R.string.qr_33,33)));
        Jieris.put(append(2016,6,19), new JieriDays(new JieriDay( R.drawable.qr_35, R.string.qr_35,35)));
        Jieris.put(append(2016,7,1), new JieriDays(new JieriDay( R.drawable.qr_37,R.string.qr_37,37)));
        Jieris.put(append(2016,8,1), new JieriDays(new JieriDay( R.drawable.qr_40,R.string.qr_40,40)));
        Jieris.put(append(2016,9,10), new JieriDays(new JieriDay( R.drawable.qr_44,R.string.qr_44,44)));
        Jieris.put(append(2016,10,1), new JieriDays(new JieriDay( R.drawable.qr_46,R.string.qr_46,46)));
        Jieris.put(append(2016,10,31), new JieriDays(new JieriDay( R.drawable.qr_49,R.string.qr_49,49)));
        Jieris.put(append(2016,11,11), new JieriDays(new JieriDay( R.drawable.qr_51,R.string.qr_51,51)));
        Jieris.put(append(2016,11,24), new JieriDays(new JieriDay( R.drawable.qr_53,R.string.qr_53,53)));
        Jieris.put(append(2016,12,24), new JieriDays(new JieriDay( R.drawable.qr_56,R.string.qr_56,56)));
        Jieris.put(append(2016,12,25), new JieriDays(new JieriDay( R.drawable.qr_57,R.string.qr_57,57)));
        
    }
    
    /**
     * Builds the key with append and looks it up; a miss yields the shared empty JieriDays, never
     * null. For example getJieri(2013, 2, 10) builds "2013-2-10" and returns the index-4 group,
     * while getJieri(2013, 2, 11) finds no key and returns the ordinary instance. Month is 1-based
     * as in the map, so a 0-based month from java.util.Calendar needs 1 added first or it hits a
     * wrong key or none.
     */
    public static JieriDays getJieri(int year,int month,int day){
        String _day=append(year, month, day);
        JieriDays jieriDays=Jieris.get(_day);
        if(jieriDays==null)
            jieriDays=JieriOrdinaryDay;
        // Logs every call, hits and misses alike, with the key and the returned group.
        CXLog.d("JieriUnit", "getJieri,_day=",_day, ",jieriDays=",jieriDays);
        return jieriDays;
    }
    
    /**
     * Builds keys with no zero padding, so (2012, 1, 1) gives "2012-1-1", and a caller-built
     * "2012-01-01" would never match. The dashes keep dates such as 2012-1-11 and 2012-11-1 apart,
     * which plain concatenation ("2012111") would merge into one key.
     */
    public static String append(int year,int month,int day){
        return   year+ "-" + month + "-" + day;
    }
    
    /**
     * One entry for a date. The three int fields are public and not final, so any holder can
     * change an entry that is stored in the shared map and seen by later lookups.
     */
    public static class JieriDay{
        /**
         * Takes the ids in icon, name, index order. All three are int, so swapping the first two
         * still compiles but hands a string id to code expecting a drawable.
         */
        public JieriDay(int iconResId,int nameResId,int index) {
            this.iconResId = iconResId;
            this.nameResId = nameResId;
            this.index = index;
        }
        public int iconResId,nameResId,index;
        
        /**
         * Treats -1 in either the icon id or the name id as the mark of an ordinary day. The
         * static block builds every JieriDay from R fields and never passes a -1 literal.
         */
        public boolean isOrdinaryDay(){
            return -1 == iconResId || -1 == nameResId;
        }
    }
    
    /**
     * Groups the JieriDay entries for one date; an empty group stands for a date with no entries.
     */
    public static class JieriDays{
        /**
         * Holds the exact array passed in. For a varargs call this is the array Java creates at
         * the call site, and for a direct array argument it is the caller's own array.
         */
        protected JieriDay[] jiris;
        public JieriDays(JieriDay ...jieris) {
            this.jiris=jieris;
        }

        /**
         * Returns the stored array itself, so writes to its slots change the value kept in the map
         * for every later lookup of that date. For the ordinary instance it is a zero-length
         * array, so a loop over the result needs no null check unless some JieriDays was built
         * with an explicit null array.
         */
        public JieriDay[] getJieriDays() {
            return jiris;
        }
        
        /**
         * True for a null array or a zero-length one. It does not look at the elements, so a group
         * whose only entry uses -1 ids still reports false here while that JieriDay reports true.
         */
        public boolean isOrdinaryDay() {
            return null == jiris ||  jiris.length<1;
        }
        
    }
    
}
