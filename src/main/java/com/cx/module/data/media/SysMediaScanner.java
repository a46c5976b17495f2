/*
 * Asks the system media scanner to index one file at a time: scanFile stores the request and
 * connects, MediaSannerClient starts the scan once connected, then disconnects and reports the
 * path and content Uri to an optional listener.
 */
package com.cx.module.data.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.cx.tools.loglocal.CXLog;

import java.lang.ref.WeakReference;

public class SysMediaScanner {
	
	private final static String TAG = "SysMediaScanner";
	
	private MediaScannerConnection mediaScanConn = null;
	private MediaSannerClient client = null;
	private DefScanFile mScanFile = null;

	/**
	 * The null checks always pass here, since both fields start null; each instance owns one
	 * connection and one client.
	 */
	public SysMediaScanner(Context context){
		if(client == null)
			client = new MediaSannerClient();
		if(mediaScanConn == null)
			mediaScanConn = new MediaScannerConnection(context,client);
	}
	/**
	 * Held weakly, so this scanner does not keep the listener alive; a collected listener simply
	 * gets no callback.
	 */
	private WeakReference<ISysMediaScan> mWeakListener;
	public SysMediaScanner(Context context, ISysMediaScan listener){
		this(context);
		mWeakListener = new WeakReference<ISysMediaScan>(listener);
	}
	
	/***
	 * 扫描文件
	 * @param filepath 文件路径
	 * @param filetype 文件类型
	 */
	public void scanFile(String filepath,String filetype){
		mScanFile = new DefScanFile(filepath,filetype);
		mediaScanConn.connect();
	}
	
	public class DefScanFile{
		public  String filePath = null;
		public  String fileType = null;
		public  Uri uri = null;
		public  boolean result = false;
		public DefScanFile(String filePath,String fileType){
			this.filePath = filePath;
			this.fileType = fileType;
		}
		public String getFilePath(){
			return filePath;
		}
		public String getFileType(){
			return fileType;
		}
	}
	
	public class MediaSannerClient implements MediaScannerConnection.MediaScannerConnectionClient{
		@Override
		public void onMediaScannerConnected() {
			CXLog.e(TAG, "onMediaScannerConnected");
			if(mScanFile != null){
				mediaScanConn.scanFile(mScanFile.getFilePath(), mScanFile.getFileType());
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			CXLog.e(TAG, "onScanCompleted.");
			// Saved before the listener runs so that a scanFile call made from the callback is not
			// cleared below.
			DefScanFile finished = mScanFile;
			mediaScanConn.disconnect();
			if(mWeakListener != null){
				ISysMediaScan listener = mWeakListener.get();
				if(listener != null)
					listener.mediaScanFinish(path, uri);
			}
			// Cleared only if no new scanFile call replaced it, so a reconnect without a new
			// scanFile call scans nothing.
			if(mScanFile == finished)
				mScanFile = null;
		}
	}
	
	public interface ISysMediaScan{
		public void mediaScanFinish(String path, Uri uri);
	}
	
}
