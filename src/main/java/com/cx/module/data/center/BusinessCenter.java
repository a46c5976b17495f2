/*
 * Keeps one set of data managers per storage area and starts file scans that feed them; it also
 * looks up stored media and document records by id. initDataManager must run first: it builds a
 * fresh set for INBOX and SDCARD and stores both in the static map read by the scan methods and
 * getDataManager. Each scan hands a ScanRequest and the area's manager set to the FileScanManager
 * singleton. The id lookups query the media DAOs or the document helper directly.
 */
package com.cx.module.data.center;

import android.content.Context;

import com.cx.base.model.BaseModel;
import com.cx.base.model.FileInfo;
import com.cx.module.data.doc.DocDbOpenHelper;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.media.MusicDbDao;
import com.cx.module.data.media.VideoDbDao;
import com.cx.module.data.model.DocModel;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.data.model.MusicModel;
import com.cx.module.data.model.VideoModel;
import com.cx.module.data.scan.FileScanManager;
import com.cx.module.data.scan.ScanRequest;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusinessCenter {

	private static final String TAG = "BusinessCenter";
	/**
	 * Empty until initDataManager runs; before that, lookups return null and scans receive null
	 * manager sets.
	 */
	private static final Map<DataArea, Set<AbstractDataManager<?>>> mAreaToManager = new HashMap<BusinessCenter.DataArea, Set<AbstractDataManager<?>>>();

	public enum DataArea {
		INBOX, SDCARD
	}

    public static synchronized void scanInbox(Context context) {
        scanInbox(context, false);
    }

	/**
	 * Scan entry points are static synchronized, so calls to them are serialized on the
	 * BusinessCenter class lock; getDataManager and initDataManager take no lock.
	 */
	public static synchronized void scanInbox(Context context, boolean isForceScan) {
		CXLog.d(TAG, "scanInbox");
		Set<AbstractDataManager<?>> dataManagers = mAreaToManager.get(DataArea.INBOX);
		FileScanManager scanManager = FileScanManager.getInstance(context);
		File file = CXStorageUtil.getHjCacheRoot(context);
		String inboxPath = file.getAbsolutePath();
		scanManager.scan(new ScanRequest(inboxPath), dataManagers, isForceScan);
	}

    public static synchronized void scanSdcardExcludeInbox(Context context) {
        scanSdcardExcludeInbox(context, false);
    }

	/**
	 * Starts from the external storage root and puts the inbox directory in the request's extra
	 * path set, which the method name marks as left out of this scan.
	 */
	public static synchronized void scanSdcardExcludeInbox(Context context, boolean isForceScan) {
		CXLog.d(TAG, "scanSdcardExcludeInbox");
		Set<AbstractDataManager<?>> dataManagers = mAreaToManager.get(DataArea.SDCARD);
		FileScanManager scanManager = FileScanManager.getInstance(context);
		String rootPath = CXStorageUtil.getExternalStorageDirectoryPath();
		File file = CXStorageUtil.getHjCacheRoot(context);
		String inboxPath = file.getAbsolutePath();
		Set<String> nScanPathSet = new HashSet<String>();
		nScanPathSet.add(inboxPath);
		scanManager.scan(new ScanRequest(rootPath, nScanPathSet), dataManagers, isForceScan);
	}
	
	/**
	 * Builds the request from the storage root alone, without the inbox path set, and always
	 * passes false for the force flag.
	 */
	public static synchronized void scanSdcard(Context context) {
		CXLog.d(TAG, "scanSdcardExcludeInbox");
		Set<AbstractDataManager<?>> dataManagers = mAreaToManager.get(DataArea.SDCARD);
		FileScanManager scanManager = FileScanManager.getInstance(context);
		String rootPath = CXStorageUtil.getExternalStorageDirectoryPath();
		scanManager.scan(new ScanRequest(rootPath), dataManagers, false);
	}

	/**
	 * Matches by exact runtime class, so a subclass of clazz is not returned; gives null when the
	 * area has no set yet or nothing matches.
	 */
	public static AbstractDataManager<?> getDataManager(Context context, DataArea area, Class<?> clazz) {
        Set<AbstractDataManager<?>> dataManagers = mAreaToManager.get(area);
        if (dataManagers == null) {
            return null;
        }
        for (AbstractDataManager<?> dataManager : dataManagers) {
            if(dataManager.getClass() == clazz) {
            	return dataManager;
            }
        }
        return null;
    }

	/**
	 * Any area but INBOX, null included, takes the non-forced exclude-inbox SDCARD scan.
	 */
	public static void scan(Context context, DataArea area){
		if (area==DataArea.INBOX){
			scanInbox(context);
		}else{
			scanSdcardExcludeInbox(context);
		}
	}
	
	/**
	 * Each call replaces both entries with new manager instances; the returned value is the static
	 * map itself, not a copy.
	 */
	public static Map<BusinessCenter.DataArea, Set<AbstractDataManager<?>>> initDataManager(Context context) {
        Set<AbstractDataManager<?>> inboxDataManagers = getAllDataManager(context, DataArea.INBOX);
        Set<AbstractDataManager<?>> sdcardDataManagers = getAllDataManager(context, DataArea.SDCARD);
        mAreaToManager.put(BusinessCenter.DataArea.INBOX, inboxDataManagers);
        mAreaToManager.put(BusinessCenter.DataArea.SDCARD, sdcardDataManagers);


        // The lookup can return null, in which case app info setup is skipped.
        ApkDataManager apkDataManager = (ApkDataManager) getDataManager(context, BusinessCenter.DataArea.SDCARD, ApkDataManager.class);
        if (apkDataManager != null) {
            apkDataManager.initAppInfo();
        }

		return mAreaToManager;
	}

    /**
     * Every area gets its own ImagesDataManager built for that area, so the two sets share no
     * instance.
     */
    private static Set<AbstractDataManager<?>> getAllDataManager(Context context, DataArea area) {
        HashSet<AbstractDataManager<?>> dataManagers = new HashSet<AbstractDataManager<?>>();
        ImagesDataManager imagesDataManager = new ImagesDataManager(context, area);
        dataManagers.add(imagesDataManager);
        return dataManagers;
    }

    public static List<MusicModel> getAudioByIds(Context context, ArrayList<Long> ids) {

        return MusicDbDao.queryMusicByIds(context.getContentResolver(), ids, null);
    }

    public static List<VideoModel> getVedioByIds(Context context, ArrayList<Long> ids) {

        return VideoDbDao.queryVideoByIds(context.getContentResolver(), ids, null);
    }

    public static List<ImagesModel> getImagesByIds(Context context, ArrayList<Long> ids) {

        return ImagesDbDao.queryImagesByIds(context.getContentResolver(), ids, null);
    }

    /**
     * Flattens records of several types into one list: each type key is queried with its ids, null
     * results add nothing, and keys other than IMAGE, VIDEO, MUSIC and DOC are ignored. Rows come
     * grouped by type in the map's key order, e.g. {IMAGE:[1,2], DOC:[7]} yields two image rows
     * and one doc row, ordered by how the map iterates. The map itself must not be null.
     */
    public static ArrayList<BaseModel> getDataByMiscId(Context context, Map<FileInfo.Type, ArrayList<Long>> map) {
        ArrayList<BaseModel> models = new ArrayList<BaseModel>();
        for (FileInfo.Type type : map.keySet()) {
            ArrayList<Long> ids = map.get(type);
            switch (type) {
            case IMAGE: {
                ArrayList<ImagesModel> list = ImagesDbDao.queryImagesByIds(context.getContentResolver(), ids, null);
                if (list != null) {
                    models.addAll(list);
                }

            }
                break;
            case VIDEO: {
                ArrayList<VideoModel> list = VideoDbDao.queryVideoByIds(context.getContentResolver(), ids, null);

                if (list != null) {
                    models.addAll(list);
                }

            }
                break;
            case MUSIC: {
                ArrayList<MusicModel> list = MusicDbDao.queryMusicByIds(context.getContentResolver(), ids, null);
                if (list != null) {
                    models.addAll(list);
                }
            }
                break;
            case DOC: {
                ArrayList<DocModel> list = DocDbOpenHelper.DocDbHelper.getInstance(context).queryByIds(ids, null);
                if (list != null) {
                    models.addAll(list);
                }
            }
                break;

            default:
                break;
            }

        }
        return models;
    }
}
