/*
 * Looks up fixed calendar dates in a static table that maps a year-month-day key to a JieqiDay
 * holding an icon resource, a name resource and an index from 1 to 24. The static block fills the
 * table once, when the class is first used. It stores 24 dates for each year from 2012 to 2016,
 * and every year reuses the same 24 resource pairs in the same order. getJieqi builds the key with
 * append and falls back to a shared sentinel whose fields are all -1, so callers always get a
 * non-null JieqiDay.
 */
package com.cx.module.photo.utils;

import com.cx.module.photo.R;
import com.cx.tools.loglocal.CXLog;

import java.util.HashMap;

public class JieqiUnit {
	/**
	 * The three fields are public and non-final, and the sentinel instance is shared by every date
	 * outside the table, so writing to its fields changes what all later misses return.
	 */
	public static class JieqiDay {

		public JieqiDay(int iconResId,int nameResId,int index) {
			this.iconResId = iconResId;
			this.nameResId = nameResId;
			this.index = index;
		}

		public int iconResId;
		public int nameResId;
		/**
		 * index is the position within a year's 24 entries, from 1 for the first January date to
		 * 24 for the last December one; the sentinel uses -1.
		 */
		public int index;
		/**
		 * A day counts as ordinary when either resource id is -1, which is how callers recognise
		 * the sentinel returned for unlisted dates; no table entry uses -1.
		 */
		public boolean isOrdinaryDay() {
			return -1 == iconResId || -1 == nameResId;
		}
	}

	/**
	 * The initial capacity of 24 is only a sizing hint; the map grows to hold the 120 entries put
	 * in by the static block. Keys are the unpadded strings from append, so lookups must use the
	 * same format.
	 */
	private static HashMap<String, JieqiDay> JieQis = new HashMap<String,JieqiDay>(24);
	private static JieqiDay JieqiOrdinaryDay;

	static {
		JieQis.clear();
		// The sentinel is created before the puts and is never stored in the map, so getJieqi
		// detects a miss only through the null returned by get.
		JieqiOrdinaryDay = new JieqiDay(-1, -1,-1);

		// Months here are 1-based calendar months, not the 0-based months of java.util.Calendar,
		// so this first key is 2012-1-6. A caller holding a Calendar must add one to its month.
		JieQis.put(append(2012, 1, 6), new JieqiDay(R.drawable.qj_1, R.string.qj_1,1));
		JieQis.put(append(2012, 1, 20), new JieqiDay(R.drawable.qj_2, R.string.qj_2,2));
		JieQis.put(append(2012, 2, 4), new JieqiDay(R.drawable.qj_3, R.string.qj_3,3));
		JieQis.put(append(2012, 2, 19), new JieqiDay(R.drawable.qj_4, R.string.qj_4,4));
		JieQis.put(append(2012, 3, 5), new JieqiDay(R.drawable.qj_5, R.string.qj_5,5));
		JieQis.put(append(2012, 3, 20), new JieqiDay(R.drawable.qj_6, R.string.qj_6,6));
		JieQis.put(append(2012, 4, 4), new JieqiDay(R.drawable.qj_7, R.string.qj_7,7));
		JieQis.put(append(2012, 4, 20), new JieqiDay(R.drawable.qj_8, R.string.qj_8,8));
		JieQis.put(append(2012, 5, 5), new JieqiDay(R.drawable.qj_9, R.string.qj_9,9));
		JieQis.put(append(2012, 5, 21), new JieqiDay(R.drawable.qj_10, R.string.qj_10,10));
		JieQis.put(append(2012, 6, 5), new JieqiDay(R.drawable.qj_11, R.string.qj_11,11));
		JieQis.put(append(2012, 6, 21), new JieqiDay(R.drawable.qj_12, R.string.qj_12,12));
		JieQis.put(append(2012, 7, 7), new JieqiDay(R.drawable.qj_13, R.string.qj_13,13));
		JieQis.put(append(2012, 7, 22), new JieqiDay(R.drawable.qj_14, R.string.qj_14,14));
		JieQis.put(append(2012, 8, 7), new JieqiDay(R.drawable.qj_15, R.string.qj_15,15));
		JieQis.put(append(2012, 8, 23), new JieqiDay(R.drawable.qj_16, R.string.qj_16,16));
		JieQis.put(append(2012, 9, 7), new JieqiDay(R.drawable.qj_17, R.string.qj_17,17));
		JieQis.put(append(2012, 9, 22), new JieqiDay(R.drawable.qj_18, R.string.qj_18,18));
		JieQis.put(append(2012, 10, 8), new JieqiDay(R.drawable.qj_19, R.string.qj_19,19));
		JieQis.put(append(2012, 10, 23), new JieqiDay(R.drawable.qj_20, R.string.qj_20,20));
		JieQis.put(append(2012, 11, 7), new JieqiDay(R.drawable.qj_21, R.string.qj_21,21));
		JieQis.put(append(2012, 11, 22), new JieqiDay(R.drawable.qj_22, R.string.qj_22,22));
		JieQis.put(append(2012, 12, 6), new JieqiDay(R.drawable.qj_23, R.string.qj_23,23));
		JieQis.put(append(2012, 12, 21), new JieqiDay(R.drawable.qj_24, R.string.qj_24,24));

		// Each year repeats the same 24 resource pairs, but the days shift between years: the
		// third entry is 2012-2-4 but 2013-2-3. A date therefore only hits when year, month and
		// day all match exactly.
		JieQis.put(append(2013, 1, 5), new JieqiDay(R.drawable.qj_1, R.string.qj_1,1));
		JieQis.put(append(2013, 1, 20), new JieqiDay(R.drawable.qj_2, R.string.qj_2,2));
		JieQis.put(append(2013, 2, 3), new JieqiDay(R.drawable.qj_3, R.string.qj_3,3));
		JieQis.put(append(2013, 2, 19), new JieqiDay(R.drawable.qj_4, R.string.qj_4,4));
		JieQis.put(append(2013, 3, 5), new JieqiDay(R.drawable.qj_5, R.string.qj_5,5));
		JieQis.put(append(2013, 3, 20), new JieqiDay(R.drawable.qj_6, R.string.qj_6,6));
		JieQis.put(append(2013, 4, 4), new JieqiDay(R.drawable.qj_7, R.string.qj_7,7));
		JieQis.put(append(2013, 4, 20), new JieqiDay(R.drawable.qj_8, R.string.qj_8,8));
		JieQis.put(append(2013, 5, 5), new JieqiDay(R.drawable.qj_9, R.string.qj_9,9));
		JieQis.put(append(2013, 5, 21), new JieqiDay(R.drawable.qj_10, R.string.qj_10,10));
		JieQis.put(append(2013, 6, 5), new JieqiDay(R.drawable.qj_11, R.string.qj_11,11));
		JieQis.put(append(2013, 6, 21), new JieqiDay(R.drawable.qj_12, R.string.qj_12,12));
		JieQis.put(append(2013, 7, 7), new JieqiDay(R.drawable.qj_13, R.string.qj_13,13));
		JieQis.put(append(2013, 7, 23), new JieqiDay(R.drawable.qj_14, R.string.qj_14,14));
		JieQis.put(append(2013, 8, 7), new JieqiDay(R.drawable.qj_15, R.string.qj_15,15));
		JieQis.put(append(2013, 8, 23), new JieqiDay(R.drawable.qj_16, R.string.qj_16,16));
		JieQis.put(append(2013, 9, 7), new JieqiDay(R.drawable.qj_17, R.string.qj_17,17));
		JieQis.put(append(2013, 9, 23), new JieqiDay(R.drawable.qj_18, R.string.qj_18,18));
		JieQis.put(append(2013, 10, 8), new JieqiDay(R.drawable.qj_19, R.string.qj_19,19));
		JieQis.put(append(2013, 10, 23), new JieqiDay(R.drawable.qj_20, R.string.qj_20,20));
		JieQis.put(append(2013, 11, 7), new JieqiDay(R.drawable.qj_21, R.string.qj_21,21));
		JieQis.put(append(2013, 11, 22), new JieqiDay(R.drawable.qj_22, R.string.qj_22,22));
		JieQis.put(append(2013, 12, 7), new JieqiDay(R.drawable.qj_23, R.string.qj_23,23));
		JieQis.put(append(2013, 12, 21), new JieqiDay(R.drawable.qj_24, R.string.qj_24,24));

		// Single-digit months and days are written without padding, so 2014-3-6 is the key here
		// and a lookup built as 2014-03-06 would miss.
		JieQis.put(append(2014, 1, 5), new JieqiDay(R.drawable.qj_1, R.string.qj_1,1));
		JieQis.put(append(2014, 1, 20), new JieqiDay(R.drawable.qj_2, R.string.qj_2,2));
		JieQis.put(append(2014, 2, 4), new JieqiDay(R.drawable.qj_3, R.string.qj_3,3));
		JieQis.put(append(2014, 2, 19), new JieqiDay(R.drawable.qj_4, R.string.qj_4,4));
		JieQis.put(append(2014, 3, 6), new JieqiDay(R.drawable.qj_5, R.string.qj_5,5));
		JieQis.put(append(2014, 3, 21), new JieqiDay(R.drawable.qj_6, R.string.qj_6,6));
		JieQis.put(append(2014, 4, 5), new JieqiDay(R.drawable.qj_7, R.string.qj_7,7));
		JieQis.put(append(2014, 4, 20), new JieqiDay(R.drawable.qj_8, R.string.qj_8,8));
		JieQis.put(append(2014, 5, 5), new JieqiDay(R.drawable.qj_9, R.string.qj_9,9));
		JieQis.put(append(2014, 5, 21), new JieqiDay(R.drawable.qj_10, R.string.qj_10,10));
		JieQis.put(append(2014, 6, 6), new JieqiDay(R.drawable.qj_11, R.string.qj_11,11));
		JieQis.put(append(2014, 6, 21), new JieqiDay(R.drawable.qj_12, R.string.qj_12,12));
		JieQis.put(append(2014, 7, 7), new JieqiDay(R.drawable.qj_13, R.string.qj_13,13));
		JieQis.put(append(2014, 7, 23), new JieqiDay(R.drawable.qj_14, R.string.qj_14,14));
		JieQis.put(append(2014, 8, 7), new JieqiDay(R.drawable.qj_15, R.string.qj_15,15));
		JieQis.put(append(2014, 8, 23), new JieqiDay(R.drawable.qj_16, R.string.qj_16,16));
		JieQis.put(append(2014, 9, 7), new JieqiDay(R.drawable.qj_17, R.string.qj_17,17));
		JieQis.put(append(2014, 9, 23), new JieqiDay(R.drawable.qj_18, R.string.qj_18,18));
		JieQis.put(append(2014, 10, 8), new JieqiDay(R.drawable.qj_19, R.string.qj_19,19));
		JieQis.put(append(2014, 10, 23), new JieqiDay(R.drawable.qj_20, R.string.qj_20,20));
		JieQis.put(append(2014, 11, 7), new JieqiDay(R.drawable.qj_21, R.string.qj_21,21));
		JieQis.put(append(2014, 11, 22), new JieqiDay(R.drawable.qj_22, R.string.qj_22,22));
		JieQis.put(append(2014, 12, 7), new JieqiDay(R.drawable.qj_23, R.string.qj_23,23));
		JieQis.put(append(2014, 12, 22), new JieqiDay(R.drawable.qj_24, R.string.qj_24,24));

		// Keys stay distinct within each year because every entry uses a different month and day;
		// a repeated key would silently replace the earlier entry.
		JieQis.put(append(2015, 1, 6), new JieqiDay(R.drawable.qj_1, R.string.qj_1,1));
		JieQis.put(append(2015, 1, 20), new JieqiDay(R.drawable.qj_2, R.string.qj_2,2));
		JieQis.put(append(2015, 2, 4), new JieqiDay(R.drawable.qj_3, R.string.qj_3,3));
		JieQis.put(append(2015, 2, 19), new JieqiDay(R.drawable.qj_4, R.string.qj_4,4));
		JieQis.put(append(2015, 3, 6), new JieqiDay(R.drawable.qj_5, R.string.qj_5,5));
		JieQis.put(append(2015, 3, 21), new JieqiDay(R.drawable.qj_6, R.string.qj_6,6));
		JieQis.put(append(2015, 4, 5), new JieqiDay(R.drawable.qj_7, R.string.qj_7,7));
		JieQis.put(append(2015, 4, 20), new JieqiDay(R.drawable.qj_8, R.string.qj_8,8));
		JieQis.put(append(2015, 5, 6), new JieqiDay(R.drawable.qj_9, R.string.qj_9,9));
		JieQis.put(append(2015, 5, 21), new JieqiDay(R.drawable.qj_10, R.string.qj_10,10));
		JieQis.put(append(2015, 6, 6), new JieqiDay(R.drawable.qj_11, R.string.qj_11,11));
		JieQis.put(append(2015, 6, 22), new JieqiDay(R.drawable.qj_12, R.string.qj_12,12));
		JieQis.put(append(2015, 7, 7), new JieqiDay(R.drawable.qj_13, R.string.qj_13,13));
		JieQis.put(append(2015, 7, 23), new JieqiDay(R.drawable.qj_14, R.string.qj_14,14));
		JieQis.put(append(2015, 8, 8), new JieqiDay(R.drawable.qj_15, R.string.qj_15,15));
		JieQis.put(append(2015, 8, 23), new JieqiDay(R.drawable.qj_16, R.string.qj_16,16));
		JieQis.put(append(2015, 9, 8), new JieqiDay(R.drawable.qj_17, R.string.qj_17,17));
		JieQis.put(append(2015, 9,23), new JieqiDay(R.drawable.qj_18, R.string.qj_18,18));
		JieQis.put(append(2015, 10, 8), new JieqiDay(R.drawable.qj_19, R.string.qj_19,19));
		JieQis.put(append(2015, 10, 24), new JieqiDay(R.drawable.qj_20, R.string.qj_20,20));
		JieQis.put(append(2015, 11, 8), new JieqiDay(R.drawable.qj_21, R.string.qj_21,21));
		JieQis.put(append(2015, 11, 22), new JieqiDay(R.drawable.qj_22, R.string.qj_22,22));
		JieQis.put(append(2015, 12, 7), new JieqiDay(R.drawable.qj_23, R.string.qj_23,23));
		JieQis.put(append(2015, 12, 22), new JieqiDay(R.drawable.qj_24, R.string.qj_24,24));

		// 2016 is the last year in the table, so any date after 2016-12-21 or before 2012-1-6, and
		// any unlisted day in between, resolves to the ordinary sentinel.
		JieQis.put(append(2016, 1, 6), new JieqiDay(R.drawable.qj_1, R.string.qj_1,1));
		JieQis.put(append(2016, 1, 21), new JieqiDay(R.drawable.qj_2, R.string.qj_2,2));
		JieQis.put(append(2016, 2, 4), new JieqiDay(R.drawable.qj_3, R.string.qj_3,3));
		JieQis.put(append(2016, 2, 19), new JieqiDay(R.drawable.qj_4, R.string.qj_4,4));
		JieQis.put(append(2016, 3, 5), new JieqiDay(R.drawable.qj_5, R.string.qj_5,5));
		JieQis.put(append(2016, 3, 20), new JieqiDay(R.drawable.qj_6, R.string.qj_6,6));
		JieQis.put(append(2016, 4, 4), new JieqiDay(R.drawable.qj_7, R.string.qj_7,7));
		JieQis.put(append(2016, 4, 19), new JieqiDay(R.drawable.qj_8, R.string.qj_8,8));
		JieQis.put(append(2016, 5, 5), new JieqiDay(R.drawable.qj_9, R.string.qj_9,9));
		JieQis.put(append(2016, 5, 20), new JieqiDay(R.drawable.qj_10, R.string.qj_10,10));
		JieQis.put(append(2016, 6, 5), new JieqiDay(R.drawable.qj_11, R.string.qj_11,11));
		JieQis.put(append(2016, 6, 21), new JieqiDay(R.drawable.qj_12, R.string.qj_12,12));
		JieQis.put(append(2016, 7, 7), new JieqiDay(R.drawable.qj_13, R.string.qj_13,13));
		JieQis.put(append(2016, 7, 22), new JieqiDay(R.drawable.qj_14, R.string.qj_14,14));
		JieQis.put(append(2016, 8, 7), new JieqiDay(R.drawable.qj_15, R.string.qj_15,15));
		JieQis.put(append(2016, 8, 23), new JieqiDay(R.drawable.qj_16, R.string.qj_16,16));
		JieQis.put(append(2016, 9, 7), new JieqiDay(R.drawable.qj_17, R.string.qj_17,17));
		JieQis.put(append(2016, 9, 22), new JieqiDay(R.drawable.qj_18, R.string.qj_18,18));
		JieQis.put(append(2016, 10, 8), new JieqiDay(R.drawable.qj_19, R.string.qj_19,19));
		JieQis.put(append(2016, 10, 23), new JieqiDay(R.drawable.qj_20, R.string.qj_20,20));
		JieQis.put(append(2016, 11, 7), new JieqiDay(R.drawable.qj_21, R.string.qj_21,21));
		JieQis.put(append(2016, 11, 22), new JieqiDay(R.drawable.qj_22, R.string.qj_22,22));
		JieQis.put(append(2016, 12, 6), new JieqiDay(R.drawable.qj_23, R.string.qj_23,23));
		JieQis.put(append(2016, 12,21), new JieqiDay(R.drawable.qj_24, R.string.qj_24,24));

	}



	/**
	 * The year, month and day are used exactly as given, with no range check, so out-of-range
	 * values such as month 13 simply miss and return the sentinel.
	 */
	public static JieqiDay getJieqi(final int year, final int month, final int day) {
		String _day = append(year, month, day);
		JieqiDay jieqiDay = JieQis.get(_day);
		if (null == jieqiDay) {
			jieqiDay = JieqiOrdinaryDay;
		}
		// The built key and the result go to the debug log on every call, for hits and misses
		// alike.
		CXLog.d("JieqiUnit", "getJieqi,_day=",_day,",jieqiDay=",jieqiDay);
		return jieqiDay;
	}

	/**
	 * Builds the key shared by the static block and getJieqi as plain decimal numbers joined by
	 * hyphens, for example (2015, 9, 23) gives 2015-9-23.
	 */
	public static String append(int year, int month, int day) {
		return year + "-" + month + "-" + day;
	}
}
