/*
 * Shared constants for log upload: the zip file name for each log type, byte codes for log types
 * and states, and key suffixes that build state-file keys as package name plus suffix. States are
 * stored in that file as decimal strings, e.g. "1" for LOG_STATE_CAN_ZIP, and the type codes also
 * pick the task name and upload endpoint in UpLoadTask.
 */
package com.cx.tools.logupload;

public class LogUPConfig {
	public static final String KEY_LOG_PACKAGE_NAME = "log_package";
	public static final String KEY_LOG_TYPE = "log_type";
	
	public static final String ZIP_OPERATE = "operate.zip";
	public static final String ZIP_INDUSTRY = "industry.zip";
	public static final String ZIP_TRANSPORT = "transport.zip";
	
	public static final byte LOG_TYPE_OPERATE = 0;
	public static final byte LOG_TYPE_INDUSTRY = 1;
	public static final byte LOG_TYPE_TRANSPORT = 2;
	
	public static final String KEY_SUFFIX_FOR_OPERATE = "_opt";
	public static final String KEY_SUFFIX_FOR_INDUSTRY = "_cache";
	public static final String KEY_SUFFIX_FOR_TRANSPORT = "_transport";
	public static final String KEY_SUFFIX_FOR_TIME = "_time";
	
	public static final byte LOG_STATE_CAN_ZIP = 1;
	public static final byte LOG_STATE_UPLOAD_EXCEPTION = 2;
	public static final byte LOG_STATE_UPLOAD_FINISH = 3;
	/**
	 * ClientLog has no case for this state, so a folder marked 4 is neither zipped nor uploaded.
	 */
	public static final byte LOG_STATE_IS_UPLOADING = 4;

	public static final String CACHESUFFIXNAME = ".log";
	public static final String TEMPCACHESUFFIXNAME = ".cache";
}
