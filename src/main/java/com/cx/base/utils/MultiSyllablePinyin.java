/*
 * Static map from single Chinese characters with several readings to the one pinyin spelling used
 * for them. It is filled once, when the class loads.
 */
package com.cx.base.utils;

import java.util.HashMap;

public class MultiSyllablePinyin {

	public static final HashMap<String, String> pinyin=new HashMap<String, String>();
	static
	{
		pinyin.clear();
		pinyin.put("曾","zeng");
		pinyin.put("单","shan");
		pinyin.put("重","chong");
		pinyin.put("区","ou");
		pinyin.put("仇","qiu");
		pinyin.put("秘","bi");
		pinyin.put("冼","xian");
		pinyin.put("翟","zhai");
		pinyin.put("查","zha");

	}
}
