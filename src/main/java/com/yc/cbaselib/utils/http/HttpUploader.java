/*
 * Uploads one file as a multipart/form-data POST and returns the response body. formUpload runs on
 * the caller's thread. It writes the part header, streams the file in 1024-byte chunks, then the
 * closing boundary, and finally reads the whole reply line by line. Progress goes from 0 to at
 * most 95 while the file is copied and becomes 100 after the reply is read. Progress, result and
 * error reach the listener only when both a Handler and a listener are given, and they are posted
 * to that handler. setUploaderListener stores a static listener, but formUpload uses only the one
 * passed in.
 */
package com.yc.cbaselib.utils.http;

import android.os.Handler;

import cn.pelvanor.clog.LogFacade;
import cn.pelvanor.clog.TimeUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUploader extends Uploader
{
	private final static String TAG = "HttpUploader";

	/**
	 * Static, so one value is shared by every instance.
	 */
	public static	UploaderListener sUploaderListener;
	
	public HttpUploader(){}
	
	public static void setUploaderListener(UploaderListener listener)
	{
		sUploaderListener = listener;
	}
	
	/**
	 * Does nothing when either the handler or the listener is null, so the listener is optional.
	 */
	private void handleUploadProgress(Handler handleMsg, final UploaderListener uploaderListener, final int progress)
	{
		if (handleMsg != null && uploaderListener != null)
		{
			handleMsg.post(new Runnable() {	
				public void run() 
				{
					uploaderListener.onUploadProgress(progress);
				}
			});
		}
	}
	
	private void handleUploadResult(Handler handleMsg, final UploaderListener uploaderListener, final String result)
	{
		if (handleMsg != null && uploaderListener != null)
		{
			handleMsg.post(new Runnable() {	
				public void run() 
				{
					uploaderListener.onUploadResult(result);
				}
			});
		}
	}
	
	private void handleUploadError(Handler handleMsg, final UploaderListener uploaderListener, final int errorCode)
	{
		if (handleMsg != null && uploaderListener != null)
		{
			handleMsg.post(new Runnable() {	
				public void run() 
				{
					uploaderListener.onError(errorCode);
				}
			});
		}
	}
		
	/**
	 * Returns the reply body with each line ended by "\n", or null on any exception.
	 */
	public String formUpload(String url, String fieldName, String filePath, UploaderListener uploaderListener, Handler handleMsg)
	{
		// The boundary ends in the current time, and the file bytes must not contain it.
		String beginBoundary = "---------------------------" + TimeUtil.now();	
		
		handleUploadProgress(handleMsg, uploaderListener, 0);
		
		String result = null;
		
		HttpURLConnection conn = null;
		
		try 
        {			
			URL uploadURL = new URL(url);			
			
			conn = (HttpURLConnection) uploadURL.openConnection();
			
			// The connection waits 15 s to connect and 30 s for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);			
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Connection", 	"Keep-Alive");
			conn.setRequestProperty("User-Agent",	"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + beginBoundary);	 

			OutputStream 		out 			= new DataOutputStream(conn.getOutputStream());		
			
			final String newLine = "\r\n";			
			final String boundaryPrefix = "--";			
				
			// A null or empty filePath sends only the closing boundary.
			if (filePath != null && filePath.length() > 0) 
			{
				//文件处理
				File 				file 			= new File(filePath);				
				long 				fileLength 		= file.length();	
				String 				fileNameWithExt = file.getName();
				
				// The part opens with a CRLF before its boundary. The filename header carries
				// filePath exactly as passed in, path included.
				StringBuffer fileContent =
						new StringBuffer()
							.append(newLine)
							.append(boundaryPrefix)
							.append(beginBoundary)
							.append(newLine)
							.append				("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + filePath + "\"" + newLine)
							.append				("Content-Type:text" + newLine + newLine);
								
				out.write(fileContent.toString().getBytes());			
				
				DataInputStream in 		= new DataInputStream(new FileInputStream(file));
				try {
		        int uploadFileSize 		= 0;
		        int bufferSize 			= 1024;		        
		        byte[] buffer 			= new byte[bufferSize];
		        int step 				= 0;
		        
		        while ((step = in.read(buffer)) != -1) 
		        {
		            out.write(buffer, 0, step);	            
		          
		            uploadFileSize += step;
		            // For example, 512 of 1024 bytes gives (int)(0.5*95) = 47. Reading the whole
		            // file gives 95, which leaves 100 for the reply. An empty file never enters
		            // the loop.
		            final int uploadProgress = (int)(1.0*uploadFileSize/fileLength*95);		            
		            handleUploadProgress(handleMsg, uploaderListener, uploadProgress);
		        }
		        
				} finally {
		        in.close();
				}
		    }	            
				
			// 定义最后数据分隔线，标志着发送请求完了
	        String endMark = newLine + boundaryPrefix + beginBoundary + boundaryPrefix + newLine;
	        out.write(endMark.getBytes());
	        
	        out.flush ();	              
	        out.close ();
	        
	        StringBuffer buffer = new StringBuffer();
	        
	        // getInputStream throws for error statuses, and that exception is reported through
	        // handleUploadError. The reader decodes with the platform default charset.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        String line = null;
	        
	        while ((line = reader.readLine()) != null)
	        {	
	            buffer.append(line);
	            // Each line gets "\n", so CRLF lines come back as LF and a non-empty body ends
	            // with "\n".
	            buffer.append("\n");
	        }
	      
	        result = buffer.toString();
	        		
	        reader.close();
	        reader = null;		
			
	        handleUploadProgress(handleMsg, uploaderListener, 100);
			handleUploadResult(handleMsg, uploaderListener, result);
		} 
        catch (Exception e) 
        {
			e.printStackTrace();			
			LogFacade.error(TAG, "Send post error: " + url);
            // Every exception, from a bad url to a missing file or an error status, is reported
            // with the same HttpUtil.HTTP_FAIL code.
            handleUploadError(handleMsg, uploaderListener, HttpUtil.HTTP_FAIL);
            result = null;
		}
        finally
        {
        	if (conn != null) {
        		conn.disconnect();
        	}
        }
		
		return result;
	}
}
