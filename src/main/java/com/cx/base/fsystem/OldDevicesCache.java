/*
 * Keeps a process-wide cache of known devices, keyed by folder name, under the "huanji" cache
 * folder. loadDevices fills it once from numbered subfolders, reading each folder's
 * ".oldDevice.json". It then adds a single "huanji" entry if an older per-type layout has content,
 * marks loading as finished and notifies the listener. refreshOldDevice finds or assigns a folder
 * for a device, writes its JSON there and updates the map. getAllOldDevices hands out the live
 * map, not a copy.
 */
package com.cx.base.fsystem;

import android.Manifest;
import android.content.Context;

import com.cx.base.model.Device;
import com.cx.base.model.FileInfo;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXFileHelper;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.PermissionUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 设备列表
 *
 */
public class OldDevicesCache {
	/**
	 * Digits with at least one non-zero digit: "01" passes, "0" and "00" do not.
	 */
	public static final String TAG 			 = "OldDevicesCache";
	private static OldDevicesCache instance;
	private HashMap<String, Device> mOldDevicesMap;
	private Context mContext;
	private ILoadDevicesListener mListener;
	private AtomicBoolean mIsFinished 	  = new AtomicBoolean(false);
	/**
	 * Digits with at least one non-zero digit: "01" passes, "0" and "00" do not.
	 */
	public static final String INTREGEX = "^[0-9]*[1-9][0-9]*$";

	private OldDevicesCache(Context context) {
		mOldDevicesMap = new HashMap<String, Device>();
		// Only the application context is kept, so the singleton does not hold the caller's
		// context.
		mContext = context.getApplicationContext();
	}

	public static synchronized OldDevicesCache getInstance(Context context) {
		if (null == instance) {
			instance = new OldDevicesCache(context);
		}
		return instance;
	}

	public void loadDevices() {
		// On Android M and later, lacking read permission returns without marking the load
		// finished, so a later call can retry. Once finished, later calls do nothing.
		if(PermissionUtils.isAndroidM() && !PermissionUtils.checkSinglePermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)){
            return ;
        }
		
		if(mIsFinished.get()){
			return ;
		}
		
		
		File rootDir = CXStorageUtil.getDirInCache(mContext, "/huanji/");
		File[] subFile = rootDir.listFiles(new DirFileFilter(INTREGEX));
		
		if (null != subFile) {
			for (File fileItem : subFile) {
				CXLog.d(TAG, "fileItem.path=" + fileItem.getPath());
				File file = new File(fileItem, ".oldDevice.json");
				Device device = null;
				// A JSON file that cannot be parsed is deleted. The folder still becomes a blank
				// Device if any file exists anywhere inside it.
				if(file.exists()){
					device = loadDevice(file);

                    if (device == null) {
                        file.delete();
                        CXLog.e(TAG, "fileItem. Analysis err to delete file.path=" + fileItem.getPath());
                    }
				}
				
				if(device == null && this.hasFileInDir(fileItem)){
					device = new Device();
				}
				
				if (device != null) {
					device.setFolderName(fileItem.getName());
					CXLog.d(TAG, "loadDevices folderName=" + device.getFolderName() + ", deviceName=" + device.getDeviceName());
                    mOldDevicesMap.put(device.getFolderName(), device);
                }
			}
		}
		
		// The listener is notified only if it was set before this point; later callers can check
		// isFinished.
		this.loadHistoryDevice();
		mIsFinished.set(true);
		if(mListener != null){
			mListener.notifyFinished();
		}
		
		CXLog.d(TAG, "loadDevices size=" + mOldDevicesMap.size());
	}
	
	/**
	 * Searches recursively and returns true as soon as any non-folder entry is found at any depth.
	 */
	private boolean hasFileInDir(File dir){
		boolean result = false;
		
		if(dir == null || !dir.exists()){
			return result;
		}
		
		File[] files = dir.listFiles();
		if(files == null){
			return result;
		}
		
		for(File file : files){
			if(!file.isDirectory()){
				result = true;
				break;
			}else{
				if(this.hasFileInDir(file)){
					result = true;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * 加载老版本保存的设备
	 * 
	 */
	private void loadHistoryDevice(){
		// Checks the type folders in a fixed order and stops at the first non-empty one, so at
		// most one "huanji" entry is added.
		File historyPath = CXStorageUtil.getDirInCache(mContext, "/huanji/");
		if(this.putHistoryDevice(historyPath, FileInfo.Type.CONTACT.toString())){
			return ;
		}
		if(this.putHistoryDevice(historyPath, FileInfo.Type.SMSDATA.toString())){
			return ;
		}
		if(this.putHistoryDevice(historyPath, FileInfo.Type.CALLLOG.toString())){
			return ;
		}
		if(this.putHistoryDevice(historyPath, FileInfo.Type.SETTING.toString())){
			return ;
		}
		if(this.putHistoryDevice(historyPath, FileInfo.Type.APP.toString())){
			return ;
		}
		if(this.putHistoryDevice(historyPath, FileInfo.Type.IMAGE.toString())){
			return ;
		}
		if(this.putHistoryDevice(historyPath, FileInfo.Type.MUSIC.toString())){
			return ;
		}
		if(this.putHistoryDevice(historyPath, FileInfo.Type.VIDEO.toString())){
			return ;
		}
		if(this.putHistoryDevice(historyPath, FileInfo.Type.DOC.toString())){
			return ;
		}
	}
	
	private boolean putHistoryDevice(File historyPath, String subPath){
		File infoPath = new File(historyPath, subPath);
		File[] infoFiles = infoPath.listFiles();
		if(infoFiles != null && infoFiles.length > 0){
			Device device = new Device();
			device.setFolderName("huanji");
			device.setOperatingSystem(Device.Type.ANDROID);
			CXLog.d(TAG, "loadDevices folderName=" + device.getFolderName() + ", deviceName=" + device.getDeviceName());
            mOldDevicesMap.put(device.getFolderName(), device);
            return true;
		}
		return false;
	}
	
	public Device loadDevice(File file){
		// Returns null when the file cannot be read as JSON; otherwise it returns what
		// Device.fromOldDeviceJSON builds.
		Device device = null;
		JSONObject jb = CXFileHelper.readFile2Json(file);
		CXLog.d(TAG, "loadDevice json=", jb);
		if (jb != null) {
			device = Device.fromOldDeviceJSON(jb);
		}
		
		return device;
	}
	
	//刷新设备信息并保存到其目录
	public void refreshOldDevice(Device nowDevice){
		// Reuses the folder of the first cached device that isSame reports as matching. Otherwise
		// it takes the smallest unused positive number: with keys "1", "2" and "4", the new folder
		// is "3".
		nowDevice.setLastTime(System.currentTimeMillis());
		boolean hasExist = false;
		CXLog.d(TAG, "refreshOldDevice mOldDevicesMap.size=" + mOldDevicesMap.size() + ", values.size=" + mOldDevicesMap.values().size());
		for(Device temp : mOldDevicesMap.values()){
			if(nowDevice.isSame(temp)){
				nowDevice.setFolderName(temp.getFolderName());
				hasExist = true;
				break;
			}
		}
		
		CXLog.d(TAG, "refreshOldDevice hasExist=" + hasExist);
		
		if(!hasExist){
			int index = 0;
			while(!hasExist){
				index = index + 1;
				if(!mOldDevicesMap.containsKey("" + index)){
					hasExist = true;
					nowDevice.setFolderName("" + index);
					CXLog.d(TAG, "refreshOldDevice create folderName=" + nowDevice.getFolderName());
				}
			}
		}
		
		JSONObject json = nowDevice.toOldDeviceJSON();
		File file = CXStorageUtil.getOldDeviceFile(mContext, nowDevice.getFolderName());
		CXFileHelper.writeJson2File(file, json);
		
		// The map stores a copy rebuilt from the written JSON, so it holds only what survives the
		// JSON round trip.
		Device device = Device.fromOldDeviceJSON(json);
		device.setFolderName(nowDevice.getFolderName());
		mOldDevicesMap.put(nowDevice.getFolderName(), device);
		CXLog.d(TAG, "refreshOldDevice folderName=" + nowDevice.getFolderName());
	}

	public HashMap<String, Device> getAllOldDevices() {
		return mOldDevicesMap;
	}

	public ILoadDevicesListener getListener() {
		return mListener;
	}

	public void setListener(ILoadDevicesListener listener) {
		this.mListener = listener;
	}

	public boolean isFinished() {
		return mIsFinished.get();
	}

	public interface ILoadDevicesListener {
		void notifyFinished();
	}
	
	/*************************************文件过滤*****************************************/
	public static class DirFileFilter implements FileFilter{
	    private Pattern mPatter;
	    
	    public DirFileFilter(String pattern){
	        mPatter=Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	    }
	    
        @Override
        public boolean accept(File pathname) {
            // Accepts only folders. find() is used, but the pattern's anchors still require the
            // whole name to match.
            if(!pathname.isDirectory()){
            	return false;
            }
            String name=pathname.getName();
            Matcher mc=mPatter.matcher(name);
            return mc.find();
        }
	}
}
