/*
 * Reads a fixed set of twelve integer settings from a JSON object into the inherited mIntMap,
 * keyed by the P_ constants, which double as the JSON field names.
 */
package com.cx.base.fsystem.model;

import org.json.JSONObject;

public class LoadCache extends BaseConf {
	public final static String KEY_NAME = "loadCache";
	
	public static final String P_APP = "app";
	public static final String P_DOC = "doc";
	public static final String P_IMG = "image";
	public static final String P_MUSIC = "music";
	public static final String P_VIDEO = "video";
	public static final String P_TEL = "tel";
	public static final String P_ON = "on";
	public static final String P_PD = "pd";
	public static final String P_IMG_INBOX = "image_inbox";
	public static final String P_MUSIC_INBOX = "music_inbox";
	public static final String P_VIDEO_INBOX = "video_inbox";
	public static final String P_DOC_INBOX = "doc_inbox";

	/**
	 * Each key is read with optInt, so a missing or non-numeric field is stored as 0 rather than
	 * throwing; calling it again overwrites every entry, and keys outside this list are never
	 * added.
	 */
	@Override
	public void json2Arr(JSONObject data) {
		mIntMap.put(P_APP, data.optInt(P_APP));
		mIntMap.put(P_DOC, data.optInt(P_DOC));
		mIntMap.put(P_IMG, data.optInt(P_IMG));
		mIntMap.put(P_MUSIC, data.optInt(P_MUSIC));
		mIntMap.put(P_VIDEO, data.optInt(P_VIDEO));
		mIntMap.put(P_TEL, data.optInt(P_TEL));
		mIntMap.put(P_ON, data.optInt(P_ON));
		mIntMap.put(P_PD, data.optInt(P_PD));
		mIntMap.put(P_IMG_INBOX, data.optInt(P_IMG_INBOX));
		mIntMap.put(P_MUSIC_INBOX, data.optInt(P_MUSIC_INBOX));
		mIntMap.put(P_VIDEO_INBOX, data.optInt(P_VIDEO_INBOX));
		mIntMap.put(P_DOC_INBOX, data.optInt(P_DOC_INBOX));
	}
}
