/*
 * Describes one app's data as an APPDATA model for packing. It lists which relative paths under
 * the app's private data directory and under external storage belong to that app, and where its
 * archive lives. getZipFilePath fixes mPath in a cache folder on first use, and toFileInfo reports
 * that file only once it exists. getConfInfo serializes identity, download details and the source
 * path lists into a JSON string.
 */
package com.cx.module.data.model;

import android.os.Environment;
import android.text.TextUtils;

import com.cx.base.model.BaseModel;
import com.cx.base.model.FileInfo;
import com.cx.module.data.DataModule;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataModel extends BaseModel {
    private static final long serialVersionUID = -6806609974757118820L;
    
    public boolean game = false;
    public String packageName;
    public int versionCode;
    public String icon_url;
    public String app_name;
    
    public ApkModel apkModel;
    
    public ArrayList<String> mSubDAList =  new ArrayList<String>();/* 相对路径 (data/data/pkn下的文件夹和文件) */
    public ArrayList<String> mSubSDListFiles =  new ArrayList<String>();/* sdcard下的文件相对路径 */
    
    /**
     * JSON forms of the path lists, read only by getConfInfo. isAbleSubList and isRequestRoot read
     * the ArrayList fields above instead, and neither pair is derived from the other here.
     */
    public JSONArray mSubDataList;
    public JSONArray mSubSdCardFiles;
    
    public int state;

    public AppDataModel() {
        super(FileInfo.Type.APPDATA);
    }
    public AppDataModel(String pkn) {
        super(FileInfo.Type.APPDATA);
        this.packageName = pkn;
    }
    
    @Override
    public FileInfo toFileInfo() {
        // Returns null when no path is set or the file is missing, so callers must handle null.
        // Call getZipFilePath first if the path still needs computing.
        if(TextUtils.isEmpty(mPath)){
            return null;
        }
        FileInfo info = super.toFileInfo();
        File file = new File(mPath);
        if(file.exists()){
            info.setPath(mPath);
            info.setSize(file.length());
            info.setFileName(file.getName());
        }else{
            CXLog.d(TAG, "toFileInfo,file isn't exists! mPath",mPath);
            info = null;
        }
        return info;
    }
    
    /**
     * Computes the path only while mPath is null, then reuses it. For example, package
     * com.example.game at version 12 gives com.example.game-v12.appdata inside the cache
     * subfolder.
     */
    public String getZipFilePath(){
        if(mPath==null){
            File file = CXStorageUtil.getDirInCache(DataModule.getContext(), "/huanji/.appdata/");
            file=new File(file, String.format("%s-v%d.appdata", packageName,versionCode));
            mPath=file.getAbsolutePath();
            CXLog.d(TAG, "getZipFilePath,mPath=",mPath);
        }
        return mPath;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("packageName=").append(packageName);
        sb.append(",versionCode=").append(versionCode);
        sb.append(",apkModel=").append(apkModel);
        sb.append(",mDataFiles=").append(mSubDAList);
        sb.append(",mStorgeFiles=").append(mSubSDListFiles);
        sb.append(",mPath=").append(mPath);
        sb.append("}");
        return sb.toString();
    }

    public File getBaseSdcard(){
        return CXStorageUtil.getExternalStorageDirectory();
    }
    public List<String> getSubSDList() {
        return mSubSDListFiles;
    }

    /**
     * Environment.getDataDirectory() is normally /data, which gives /data/data/<packageName>.
     */
    public File getBaseData(){
        File datapath = Environment.getDataDirectory();
        return new File(datapath,"data"+File.separator+packageName);
    }
    public List<String> getSubDAList() {
        return mSubDAList;
    }
    /**
     * True only when there are external-storage entries and no data-directory entries.
     */
    public boolean isAbleSubList(){
        return ((mSubSDListFiles!=null&&mSubSDListFiles.size()>0)&&(mSubDAList==null||mSubDAList.isEmpty()));
    }
    /**
     * True whenever any data-directory entry is listed, whatever the external-storage list holds.
     */
    public boolean isRequestRoot(){
        return mSubDAList!=null&&!mSubDAList.isEmpty();
    }
    /**
     * conf_v is fixed at 1. Each sourcePaths entry pairs a base directory with its list and is
     * tagged pathType 1 for the data directory or 2 for external storage; a null or empty list
     * adds no entry. A JSONException is logged, and the partly filled object is still returned.
     */
    public String getConfInfo(){
        JSONObject object = new JSONObject();
        try {
            object.put("conf_v", 1);
            object.put("packageName", packageName);
            object.put("versionCode", versionCode);
            object.put("icon_url", icon_url);
            object.put("app_name", app_name);
            object.put("game", game);
            if(apkModel!=null){
                object.put("downloadURL", apkModel.getDownloadUrl());
                object.put("versionName", apkModel.getVersionName());
                object.put("size", apkModel.getSize());
            }
            
            JSONArray spath = new JSONArray();
            if(mSubDataList!=null&&mSubDataList.length()>0){
                JSONObject tmp = new JSONObject();
                tmp.put("base", getBaseData());
                tmp.put("list", mSubDataList);
                tmp.put("pathType",1);
                spath.put(tmp);
            }
            if(mSubSdCardFiles!=null&&mSubSdCardFiles.length()>0){
                JSONObject tmp = new JSONObject();
                tmp.put("base", getBaseSdcard());
                tmp.put("list", mSubSdCardFiles);
                tmp.put("pathType",2);
                spath.put(tmp);
            }
            object.put("sourcePaths", spath);
            
        } catch (JSONException e) {
            CXLog.d(TAG, "getConfInfo.ex:",e);
        }
        return object.toString();
    }
}
