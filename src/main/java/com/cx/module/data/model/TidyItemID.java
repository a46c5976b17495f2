/*
 * Integer ids for groups and items in a tidy-up list, plus two note strings that mark repeated and
 * garbage entries. Most item ids start with the digits of their group's id. Contacts group 20 owns
 * items 200 to 204, call logs 21 own 210 to 213, SMS 22 owns 220 to 222, and music 30, video 31
 * and documents 32 own 300 to 301, 310 and 320. The photo group 4 owns 40 to 43, and the app group
 * 1 owns 10 to 15. START_ID and END_ID are negative, so they match no other id here.
 */
package com.cx.module.data.model;

public class TidyItemID {

	/** 开始ID */
	public static final int START_ID = -1;
	/** 结束ID */
	public static final int END_ID = -2;

	/** 通讯录分组 */
	public static final int TELBOOK_GROUP_ID = 2;
	/**
	 * Ids 51 to 58 and 501 to 503 form a separate block that overlaps none of the group-derived
	 * ids.
	 */
	public static final int ALBUM_RECOMMAND_ITEM_ID = 52;
	public static final int YIZHE_RECOMMAND_ITEM_ID = 501;
	public static final int HUANJI_RECOMMAND_ITEM_ID = 502;
	public static final int JINYAN_VALUE_ITEM_ID = 503;
	public static final int CLOUD_BACKUP_ITEM_ID = 51;
	public static final int OPEN_URL_ITEM_ID = 54;
	public static final int DEVICEVALUE_ITEM_ID = 55;
	public static final int PERFECT_PHONE_ITEM_ID = 58;
	public static final int MORE_ITEM_ID = 53;
	public static final int INTEGRALEXCHANGE_ITEM_ID = 56;
	/** 空分组 */
	public static final int EMPETY_ITEM_ID = 57;

	/** 联系人分组 */
	public static final int CHILD_GROUP_CONTACT_GROUP_ID = 20;
	/** 通话记录分组 */
	public static final int CHILD_GROUP_CALLLOG_GROUP_ID = 21;
	/** 短信分组 */
	public static final int CHILD_GROUP_SMS_GROUP_ID = 22;

	/** 联系人重复项目 */
	public static final int ITEM_REPEAT_CONTACT_ID = 200;
	/** 联系人全为空项目 */
	public static final int ITEM_ALLNULL_CONTACT_ID = 201;
	/** 已经整理过的联系人 */
	public static final int ITEM_HAS_TIDIED_CONTACT = 202;
	/** 需要手动合并名字 */
	public static final int ITEM_MANUALLY_MERGE_NAME = 203;
	/** 需要手动合并号码 */
	public static final int ITEM_MANUALLY_MERGE_NUM = 204;

	/** 通话记录重复项目 */
	public static final int ITEM_REPEAT_CALLLOG_ID = 210;
	/** 群呼的数据 */
	public static final int ITEM_GROUP_CALL_LOG_ID = 211;
	/** 匿名的通话记录 */
	public static final int ITEM_ANONY_CALL_LOG_ID = 212;
	/**
	 * Sits with the call-log items inside the 21x range.
	 */
	public static final int ITEM_RESTORE_DATA_ID = 213;
	/** 短信重复项目 */
	public static final int ITEM_REPEAT_SMS_ID = 220;
	/** 群发的短信 */
	public static final int ITEM_GROUP_SMS_ID = 221;
	/** 匿名的短信 */
	public static final int ITEM_ANONY_SMS_ID = 222;

	/** 音乐分组 */
	public static final int CHILD_MUSIC_GROUP_ID = 30;
	/** 视频分组 */
	public static final int CHILD_VIDEO_GROUP_ID = 31;
	/** 文档分组 */
	public static final int CHILD_DOC_GROUP_ID = 32;

	/** 垃圾音乐项目 */
	public static final int ITEM_RUBBISH_MUSIC_ID = 300;
	/** 重复音乐项目 */
	public static final int ITEM_REPEAT_MUSIC_ID = 301;
	/** 重复视频项目 */
	public static final int ITEM_REPEAT_VIDEO_ID = 310;
	/** 重复文档项目 */
	public static final int ITEM_REPEAT_DOC_ID = 320;

	/** 媒体书分组 */
	public static final int MEDIABOOK_GROUP_ID = 3;
	/** 照片分组 */
	public static final int PHOTO_GROUP_ID = 4;
	/** 相似照片项目 */
	public static final int ITEM_SIMILAR_PHOTO_ID = 40;
	/** 无用照片项目 */
	public static final int ITEM_USELESS_PHOTO_ID = 41;
	/** 截屏 */
	public static final int ITEM_SCREEN_SHOT_ID = 42;
	/** 接近重复 */
	public static final int ITEM_REDUCE_WEIGHT_ID = 43;
	/** 其它分组 */
	public static final int OTHER_GROUP_ID = 5;

	/** 应用分组 */
	public static final int APP_GROUP_ID = 1;
	/** 垃圾应用 */
	public static final int APP_ITEM_RUBBISH_ID = 10;
	/** 非官方应用 */
	public static final int APP_ITEM_UNOFFICIAL_ID = 11;
	/** 卸载残留应用 */
	public static final int APP_ITEM_UNINSTALLED_ID = 12;
	/** 可更新应用 */
	public static final int APP_ITEM_UPGRADABLE_ID = 13;
	/** 应用重复项目 */
	public static final int APP_ITEM_REPEAT_ID = 14;
	/** 未知应用项目 */
	public static final int APP_ITEM_UNRESOLVED_ID = 15;

	/** 标签重复 */
	public static final String NOTE_REPEAT = "REPEAT";
	/** 标签垃圾 */
	public static final String NOTE_GARBAGE = "GARBAGE";

}
