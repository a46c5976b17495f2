/*
 * Wraps a MediaScannerConnection so callers can ask for files to be scanned before the connection
 * is up. Requests made while disconnected are queued and sent from onMediaScannerConnected. Each
 * finished scan is reported to a listener held by weak reference. Normal order is: construct,
 * optionally set the callback, call startConnect, call scanFile, then stopConnected. The queue is
 * guarded by this object's monitor, which both scanFile and the connect callback use.
 */
package com.cx.base.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.cx.tools.loglocal.CXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SysMediaScanner {

    private static final String TAG = "SysMediaScanner";
    private MediaScannerConnection mediaScanConn = null;
    private MediaScannerClient client = null;
    /**
     * A weak reference lets the listener be collected. Once it has been collected, scan results
     * are only logged.
     */
    private WeakReference<ISysMediaScan> mWeakListener;
    private List<DefScanFile> mScanFileList = new ArrayList<DefScanFile>();
    
    public static class DefScanFile{
    	private String filePath = null;
    	private String fileType = null;
    	
    	public DefScanFile(String filePath, String fileType) {
    		this.filePath = filePath;
    		this.fileType = fileType;
    	}
    	
		public String getFilePath() {
			return filePath;
		}
		public String getFileType() {
			return fileType;
		}
    }
    
    

    public SysMediaScanner(Context context) {
	
    	if (client == null) {
            client = new MediaScannerClient();
        }
    	
    	if (mediaScanConn == null) {
            // The connection is only created here; nothing is scanned until startConnect succeeds.
            mediaScanConn = new MediaScannerConnection(context, client);
        }
	}
    public boolean isConnected(){
    	return mediaScanConn != null && mediaScanConn.isConnected();
    }
    
    public void setScannerCallback(ISysMediaScan listener) {
    	mWeakListener = new WeakReference<ISysMediaScan>(listener);
    }
    
    public synchronized void startConnect() {
        if (!isConnected()) {
        	// Files queued earlier are sent by the connect callback, not by this method.
        	mediaScanConn.connect();
        }
    }
    
    public synchronized void stopConnected() {
        if (isConnected()) {
        	mediaScanConn.disconnect();
        }
    }
    
    /**
     * 未连接时先缓存，连接成功后再统一扫描
     */
    public synchronized boolean scanFile(String filePath,String fileType){
    	DefScanFile defFile = new DefScanFile(filePath, fileType);
    	// Returns false when the request is only queued. The file is scanned later if a connection
    	// is made. Calls made after stopConnected are queued the same way.
    	if (!isConnected()) {
    		mScanFileList.add(defFile);
			return false;
		}
    	
    	if(null != defFile){
    		mediaScanConn.scanFile(defFile.getFilePath(), defFile.getFileType());
    	}
    	return true;
    }
    
    public class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public void onMediaScannerConnected() {
        	CXLog.d(TAG, "onMediaScannerConnected");
        	// Locks the outer instance so that scanFile cannot add to the list while it is walked
        	// and cleared.
        	synchronized (SysMediaScanner.this) {
        	if(mScanFileList.size() > 0){
        		for (DefScanFile mScannerFile: mScanFileList) {
        			mediaScanConn.scanFile(mScannerFile.getFilePath(), mScannerFile.getFileType());
				}
        		mScanFileList.clear();
        	}
        	}
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
        	CXLog.d(TAG, "onScanCompleted."+path);
        	if(mWeakListener != null){
        		ISysMediaScan callback = mWeakListener.get();
        		if(callback != null){
        			callback.mediaScanFinish(path, uri);
        		}
        	}
        }       
    }

    public static interface ISysMediaScan{
    	void mediaScanFinish(String filePath, Uri fileUri);
    }
}
