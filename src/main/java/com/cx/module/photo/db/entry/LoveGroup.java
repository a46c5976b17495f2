/*
 * Holds a named group of photos with its dates and its LoveMidd members. The solar date is kept in
 * dateAdd as yyyymmdd, or as mmdd when there is no year. The lunar date is kept in dateAddNong as
 * mmdd and is worked out lazily from dateAdd on first read. revert rebuilds a group and its
 * members from an ImgSearchGroup, putting recTag into whichever date field dateType selects.
 */
package com.cx.module.photo.db.entry;

import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.data.group.ImgSearchGroup;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.Lunar;

import java.io.Serializable;
import java.util.ArrayList;

public class LoveGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	public long id;
	// 标题
	public String title;
	// 时间
	public String subTitle;
	// 日期
	public int dateAdd = -1;
	// 农历日期
	private int dateAddNong = -1;
	// 数据加入类型,0加入（收集时间）, 1阴历时间, 2阳历时间
	public int dateType;
	// 创建时间
	public long createDate;

	/**
	 * Only setTime sets these; every constructor leaves them at 0.
	 */
	public int year;
	public int month;
	public int day;

	public int isSync;

	public ArrayList<LoveMidd> midds = new ArrayList<LoveMidd>();

	public String fileMd5;

	public LoveGroup() {
		super();
	}

	public LoveGroup(long id, String title, String subTitle, long createDate,
			int dateAdd, int dateAddNong, int dateType, int isSync) {
		super();
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
		this.createDate = createDate;
		this.dateAdd = dateAdd;
		this.dateAddNong = dateAddNong;
		this.dateType = dateType;
		this.isSync = isSync;
	}

	/**
	 * id stays 0, and dateType 0 marks dateAdd as a collection time.
	 */
	public LoveGroup(String title, long createDate, int dateAdd) {
		super();
		this.title = title;
		this.createDate = createDate;
		this.dateAdd = dateAdd;
		this.dateType = 0;
		this.isSync = 0;
	}

	/**
	 * Converts only when no lunar date is stored (<= 0) and dateAdd has a year, meaning it exceeds
	 * 9999; the result is cached. For 20200315 the split gives day 15, month 3 and year 2020, and
	 * Lunar receives month 2 because the code passes the month minus one. The result is packed as
	 * lunar month * 100 + lunar day. On failure the error is logged and the stored value, -1 by
	 * default, is returned.
	 */
	public int getDateAddNong() {
		if (dateAddNong <= 0 && dateAdd > 9999) {
			try {
				int tempDay = dateAdd % 100;
				int mouPast = dateAdd / 100;
				int tempMonth = mouPast % 100;
				int yearPast = mouPast / 100;
				Lunar l = new Lunar(yearPast, tempMonth - 1, tempDay);
				dateAddNong = l.getLunarMonth() * 100 + l.getLunarDay();
			} catch (Exception e) {
				CXLog.v("fan", "无法解析为阴历时间:" + dateAdd);
			}
		}
		return dateAddNong;
	}

	public void setDateAddNong(int dateAddNong) {
		this.dateAddNong = dateAddNong;
	}

	/**
	 * Packs the date as yyyymmdd, so (2020, 3, 15) gives 20200315. With year 0 the result is 315,
	 * which getDateAddNong will not convert.
	 */
	public void setTime(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.dateAdd = year * 10000 + month * 100 + day;
	}

	/**
	 * Does not zero-pad: the result is 2020-3-15, or 3-15 when year is not positive.
	 */
	public String getTimeWithSplit() {
		if (year > 0)
			return "" + this.year + "-" + this.month + "-" + this.day;
		else
			return "" + this.month + "-" + this.day;
	}

	/**
	 * dateType 1 puts recTag into dateAddNong and dateType 2 puts it into dateAdd; any other type
	 * leaves both at -1. Each item becomes a LoveMidd keyed by the group's loveGid, and items
	 * whose conversion returns null are left out.
	 */
	public static LoveGroup revert(ImgSearchGroup group) {
		if (group == null)
			return null;
		LoveGroup tmp = new LoveGroup();
		tmp.id = group.loveGid;
		tmp.isSync = group.isSync ? 1 : 0;
		tmp.title = group.title;
		tmp.subTitle = group.subTitle;
		tmp.createDate = group.loveCreateTime;
		tmp.dateType = group.dateType;
		if (tmp.dateType == 1) {
			tmp.dateAddNong = group.recTag;
		} else if (tmp.dateType == 2) {
			tmp.dateAdd = group.recTag;
		}
		if (group.size() > 0) {
			LoveMidd tmpMidd = null;
			for (ImagesModel model : group.items) {
				tmpMidd = LoveMidd.revert(tmp.id, model);
				if (tmpMidd != null)
					tmp.midds.add(tmpMidd);
			}
		}
		return tmp;
	}

}
