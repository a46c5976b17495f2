/*
 * Holds constants for package names, archive file names, display titles and storage paths, plus
 * mutable static server URLs and switches that gate network requests. Values are read when used,
 * so initTestUrl and the setters affect only requests made after they run.
 */
package com.cx.module.data;

public class DataModuleConfig {
	public static final String MAIN_PKG_NAME = "com.cx.huanji";
	public static final String TIDY_PKG_NAME = "com.cx.tidy";
	public static final String PHOTO_PKG_NAME = "com.cx.photo";
	public static final String YIZHE_PKG_NAME = "com.cx.discountbuy";

	public static final String PHOTO_APK_FILE_NAME = "Photo_CX.apk";
	public static final String TIDY_DLFULLVERAPKNAME = "tidy_dlfullver.apk";

	public static final String TIDY_PKG_TITLE = "整理智多星";
	public static final String PHOTO_TITLE = "时光相册";
	public static final String YIZHE_TITLE = "一折抢购";
	public static final String MAIN_PKG_TITLE = "换机精灵";
	public static final String APPDATADIR = "/huanji/.appdata/";
	public static final String APPDATA_BACKUP = "/huanji/.backup/";

	public static String SERVERIP = "http://bs.service.example";
	public static String DOC_RECOMMEND = "/app/recomlist/ebook_recoms/";
	public static String DOWNLOAD_RECOMMEND = "/app/recomlist/download_recoms/";
	public static String GET_NEED_UPDATE_APP_URL = "querylist/myapp_manage/";

	/**
	 * Template for String.format with four positional arguments filled in order: pkg, sdk, grp and
	 * fromPkg.
	 */
	public static String URL_DLFULLVER = "http://cnf.service.example/dlfullver/?pkg=%1$s&sdk=%2$s&grp=%3$s&fromPkg=%4$s";
	public static final String MainDLFULLVERAPKNAME = "HuanJi_dlfullver.apk";

	/**
	 * Switches only SERVERIP to a development host; the other URLs are unchanged.
	 */
	public static void initTestUrl() {
		SERVERIP = "http://bs.dev.service.example";
	}

	/**
	 * Every request switch defaults to enabled except the tidy recommendation one.
	 */
	private static boolean REQUEST_NETWORK = true;
	private static boolean REQUEST_NETWORK_GAME = true;
	private static boolean REQUEST_NETWORK_UPGRADE = true;
	private static boolean REQUEST_NETWORK_TIDY_COMMEND = false;

	public static void setRequestNetwork(boolean enable) {
		REQUEST_NETWORK = enable;
	}

	public static void setRequestGame(boolean enable) {
		REQUEST_NETWORK_GAME = enable;
	}

	public static void setRequestUpgrade(boolean enable) {
		REQUEST_NETWORK_UPGRADE = enable;
	}

	public static void setRequestTidyRecommend(boolean enable) {
		REQUEST_NETWORK_TIDY_COMMEND = enable;
	}

	/**
	 * Returns only the general switch; the game, upgrade and recommendation checks are separate
	 * and do not consult it.
	 */
	public static boolean allowNetwork() {
		return REQUEST_NETWORK;
	}

	public static boolean allowRequestGame() {
		return REQUEST_NETWORK_GAME;
	}

	public static boolean allowRequestUpgrade() {
		return REQUEST_NETWORK_UPGRADE;
	}

	public static boolean allowRequestTidyRecommend() {
		return REQUEST_NETWORK_TIDY_COMMEND;
	}
}
