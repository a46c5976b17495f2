/*
 * Downloads a url to a file on a pool of four worker threads, with pause, resume and continuation
 * of a partial file. download registers a random id for the url in m_IdMap under its lock and then
 * submits the job. downloadFile copies the stream into "<name>.temp" and, after each chunk, writes
 * the byte count to "<name>.dl". A positive id in the map means running and its negative means
 * paused, so pause and resume only flip the sign while the copy loop polls the map. Every listener
 * call is posted through m_Handler.
 */
package com.yc.cbaselib.utils.http;

import android.os.Handler;
import android.util.Log;

import cn.pelvanor.clog.LogFacade;
import cn.pelvanor.clog.TimeUtil;

import com.yc.cbaselib.utils.file.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloader extends Downloader
{
	private final static String TAG = "HttpDownloader";
	private HashMap<String, FileRequestParam> m_FileRequestList = new HashMap<String, FileRequestParam>();
	/**
	 * Maps each registered url to its request id, stored positive while running and negative while
	 * paused. The entry is removed on completion, on failure, or when the target already exists.
	 */
	private UrlMap m_IdMap = new UrlMap();
	private static final int BUFFER_SIZE = 1024;

    /**
     * Built with the no-argument Handler constructor, so posts run on the looper of the thread
     * that constructs this downloader, and that thread must have a looper.
     */
    private Handler m_Handler = new Handler();
	private ExecutorService m_ExecutorService = Executors.newFixedThreadPool(4);

    /**
     * Package-private, so instances can be created only from within this package.
     */
    HttpDownloader()
    {

    }

    /**
     * 将url对应的文件下载到file_StorePath指定的路径中。
     * file_StorePath可以是一个目录，此时文件名称通过URL得到。
     * file_StorePath也可以是一个指定的本地文件名称，此时使用指定的名称。
     */
	public int download(final String url, final String file_StorePath, final OnFileResponse onFileResponse)
	{
		// A url that is already registered and whose target exists is reported as existing with
		// its old id. Otherwise its download is still running or paused, and that id is returned.
		final Integer requestId;
		// The check and the registration sit under one lock, so two calls with the same url cannot
		// both register a new id.
		synchronized (m_IdMap)
		{
		if (m_IdMap.containsKey(url))
		{
            if (FileUtil.isAbsoluteFileExist(file_StorePath))
            {
                // The stored id is returned as it is here, so a paused download's negative id
                // reaches the caller. The branch below returns the absolute value instead.
                onFileDownloadProgressChanged(onFileResponse, url, 1, 1);
                onFileDownloadResult(onFileResponse, url, DOWNLOAD_EXIST, new File(file_StorePath));
                return m_IdMap.get(url);
            }

            return Math.abs(m_IdMap.get(url));
		}

		// 在提交异步任务之前登记requestId
		requestId = generateId(999999);
		m_IdMap.put(url, requestId);
		}
		
		m_ExecutorService.submit(new Runnable(){
			public void run()
			{
				// dir first holds the whole path. When the path is not a directory, it is split
				// into the save-as file name and its parent directory.
				FileRequestParam param = new FileRequestParam(file_StorePath, onFileResponse);

                if (!FileUtil.isDirectory(file_StorePath)) {
                    // file_StorePath指定了文件名称
                    param.setSaveAsFileName(FileUtil.getFileName(file_StorePath));
                    param.dir = FileUtil.getDirectoryPath(file_StorePath, true);
                }

                try
                {
				    doDownload(url, param, requestId);		
                }
                catch (Exception e)
                {
                    // Any exception from doDownload lands here. Releasing the url lets a later
                    // call register it again, and the listener gets
                    // ERROR_NO_PERMISSION_FOR_STORAGE whatever the cause.
                    releaseId(url);
                    m_Handler.post(new Runnable(){
                        public void run()
                        {
                            onFileResponse.onError(ERROR_NO_PERMISSION_FOR_STORAGE);
                        }
                    });

                    e.printStackTrace();
                }
			}
		});
		
		// Returned before the job has run, so pauseDownload can already find this id.
		return requestId;
	}
	
	/**
	 * Finds the entry whose value equals requestId and stores its negation, which the copy loop
	 * reads as not running. It returns false when no entry holds exactly that value, for example
	 * when the download is already paused or has finished.
	 */
	public boolean pauseDownload(int requestId)
	{
		synchronized(m_IdMap)
		{
			// 按Value查询需要遍历整个map
			Map.Entry<String, Integer> e = m_IdMap.findKeyWithValue(requestId);
			if (e != null)
			{
				e.setValue(-requestId);
				
				return true;
			}
			else
			{
				return false;
			}
			
		}		
	}
	
	public boolean resumeDownload(int requestId)
	{
		// Zero and negative ids are rejected; generateId never issues one.
		if(requestId <= 0)
		{
			return false;
		}
		
		synchronized(m_IdMap)
		{
			// 按Value查询需要遍历整个map
			Map.Entry<String, Integer> e = m_IdMap.findKeyWithValue(-requestId);
			if (e != null)
			{
				e.setValue(requestId);
				
				return true;
			}
			else
			{
				return false;
			}
		}	
	}
	
	/**
	 * Seeds Random with TimeUtil.now() and draws until the value is nonzero and not held by any
	 * entry. nextInt(limit) gives 0 to limit-1, so for 999999 the ids run from 1 to 999998. It is
	 * called under the m_IdMap lock from download.
	 */
	private Integer generateId(int limit)
	{
		Random random = new Random(TimeUtil.now());
		
		Integer requestId;
		
		do 
		{
			requestId = Math.abs(random.nextInt(limit));
		} while(m_IdMap.containsValue(requestId) || requestId == 0);
		
		return requestId;
	}

	/**
	 * Runs on the worker thread. It posts the start, runs downloadFile to the end, then posts the
	 * end with its code and param.file, which is set only on the finished and already-existing
	 * paths.
	 */
	private void doDownload(final String url, final FileRequestParam param, Integer requestId)
	{
        Log.d(TAG, "################## start downloading");

        m_Handler.post(new Runnable(){
			@Override
			public void run()
			{
				param.onFileResponse.onFileDownloadStart(url);
			}
		});

		int downloadCode = downloadFile(url, param, requestId);
        onFileDownloadResult(param.onFileResponse, url, downloadCode, param.file);

        Log.d(TAG, "^^^^^^^^^^^^^^^^^^ end downloading");
	}
	
	/**
	 * Returns DOWNLOAD_FAIL, DOWNLOAD_EXIST or DOWNLOAD_SUCESS. It blocks, including while paused,
	 * until the copy ends.
	 */
	private int downloadFile(final String url, final FileRequestParam param, Integer requestId) 
	{
		URL mURL = null;
		
		int readSize = 0;
		
		long totalSize = 0;
		long downloadSize = 0;

		BufferedInputStream mInputStream = null;
		RandomAccessFile mOutputStream = null;
		byte[] buf = new byte[BUFFER_SIZE];
		String filename = null;

		File localFile = null;

		if (param == null)
			return DOWNLOAD_FAIL;

        // An empty or missing save-as name falls back to the text after the url's last '/'.
        filename = param.getSaveAsFileName();
        if (filename == null || filename.length() == 0) {
            // 未指定文件名称时，从URL中获取
            filename = getFileNameFromUrl(url);
        }

		try
		{
			mURL	= new URL(url);
		}
		catch (MalformedURLException e)
		{
			LogFacade.error(TAG, "MalformedURLException:" + e.toString());
			e.printStackTrace();
			// The id is released so the same url can be registered again later.
			releaseId(url);
			return DOWNLOAD_FAIL;
		}

		HttpURLConnection mURLConnection = null;

        // 如果xxx.dl文件存在，值为其中记录的已下载大小；否则为-1
        long lastDownloadedSize = getLastDownloadedFileSize(param.dir, filename); 
        try
		{
			mURLConnection = (HttpURLConnection) mURL.openConnection();
			mURLConnection.setAllowUserInteraction(true);
            // Asking for identity encoding keeps Content-Length equal to the bytes written to
            // disk, which totalSize and the Range offset rely on.
            mURLConnection.setRequestProperty("Accept-Encoding", "identity");

            if (lastDownloadedSize >= 0) // 表示文件还未下载完成
			{
				mURLConnection.setRequestProperty("User-Agent", TAG);
				// For example, a record of 4096 sends "bytes=4096-", so a server that honours it
				// returns the body from byte 4096 on.
				mURLConnection.setRequestProperty("Range", "bytes=" + lastDownloadedSize + "-");
			}
			else
			{
                // -1 means there is no .dl record, so the fresh-file path below is used and
                // writing starts at offset 0.
                lastDownloadedSize = 0;
			}

			mURLConnection.connect();

			// A server that ignores Range answers 200 with the whole file, so it is written from the start.
			if (lastDownloadedSize > 0 && mURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				lastDownloadedSize = 0;
			}

            // 即使是断点续传，这里得到的则是全部的文件大小，即Content-Length + 已下载的大小
			totalSize = mURLConnection.getContentLength() + lastDownloadedSize;
		}
		catch (IOException e)
		{
			LogFacade.error(TAG, "IOException:" + e.toString());
			e.printStackTrace();
			totalSize = -1;
		}

		// 如果不要求重新下载且目标文件已经存在，直接返回DOWNLOAD_EXIST
        if (!mDownloadOptions.isDownloadEvenIfExisted() && FileUtil.isAbsoluteFileExist(param.dir, filename))
		{
            if (mURLConnection != null)
                mURLConnection.disconnect();
            releaseId(url);
            param.file = new File(param.dir, filename);
            return DOWNLOAD_EXIST;
		}
				
		try
		{
			// Zero covers three cases: no record, a record of 0, and a server that ignored Range.
			if(lastDownloadedSize == 0)
			{
                // With the default limit of 10485760, a 20 MB body goes through sdcard.createFile
                // with totalSize. Smaller bodies, and an unknown size of -1, use
                // createAbsoluteFile.
                if (totalSize > mDownloadOptions.getDownloadPreCreateLowerLimit()) {
                    localFile = FileUtil.sdcard.createFile(param.dir, filename + DOWNLOADING_EXT, totalSize);
                }
                else{
                    localFile = FileUtil.createAbsoluteFile(param.dir, filename + DOWNLOADING_EXT);
                }

                downloadSize = 0;
			}
			else
			{   // 断点续传
                // Continuation reopens the existing .temp and counts on from the recorded size.
                localFile = new File(param.dir, filename + DOWNLOADING_EXT);
				downloadSize = lastDownloadedSize;
			}
			
			onFileDownloadProgressChanged(param.onFileResponse, url, downloadSize, totalSize);

            InputStream inputStream = mURLConnection.getInputStream();

			mInputStream = new BufferedInputStream(inputStream);
		
			// Mode "rw" keeps the existing contents, and the seek puts the next write at the
			// recorded offset, or at 0 for a fresh file.
			mOutputStream = new RandomAccessFile(localFile, "rw");
			mOutputStream.seek(lastDownloadedSize);
			while (true)
			{
				boolean running;
				// The map is read under its lock on every pass. A paused (negative) or released id
				// makes containsValue fail, so no read happens on that pass.
				synchronized (m_IdMap)
				{
					running = m_IdMap.containsValue(requestId);
				}

				if (running && (readSize = mInputStream.read(buf, 0 , BUFFER_SIZE)) != -1)
				{
					mOutputStream.write(buf, 0, readSize);
					
					downloadSize += readSize;

	                // The record is updated after the chunk is written to .temp, so a later Range
	                // request starts at bytes already in the file.
	                writeLastDownloadedFileSize(param.dir, filename, downloadSize);

	                onFileDownloadProgressChanged(param.onFileResponse, url, downloadSize, totalSize);
	                continue;
				}

                // Completion needs an exact match with totalSize, or the end of a stream whose
                // length was not sent. The id is then released, .temp
                // is renamed and the .dl record is deleted.
                if (downloadSize == totalSize || (running && readSize == -1 && mURLConnection.getContentLength() < 0)) {

                    // A pause right at the end leaves the value negative, so both signs are
                    // searched before the url is removed.
                    synchronized(m_IdMap) {
                        Map.Entry<String, Integer> e = m_IdMap.findKeyWithValue(requestId);
                        if (e == null) e = m_IdMap.findKeyWithValue(-requestId);
                        m_IdMap.remove(e.getKey());
                    }

                    localFile.renameTo(new File(param.dir, filename));
                    param.file = new File(param.dir, filename);

                    // This also closes the shared record handle, so the next write opens its own
                    // file afresh.
                    removeLastDownloadedFileSize(param.dir, filename);
                    break;
                }

                // The stream ended short while running. The IOException handler below keeps .temp
                // and .dl, so a later call can continue from the recorded size.
                if (running && readSize == -1)
                {
                    throw new IOException("stream ended at " + downloadSize + " of " + totalSize);
                }

                // 暂停中或尚未下载完成，稍后再检查
                Thread.sleep(500);
            }
		}
		catch (IOException e)
		{
			// Closes both streams, the connection and the record handle, then releases the id. The
			// partial files stay on disk.
			LogFacade.error(TAG, "IOException:" + e.toString());
			e.printStackTrace();
			try
			{
				if (mOutputStream != null)
					mOutputStream.close();
				if (mInputStream != null)
					mInputStream.close();
			}
			catch (IOException ce)
			{
				ce.printStackTrace();
			}
			if (mURLConnection != null)
				mURLConnection.disconnect();
			closeLastDownloadedFileSize();
			releaseId(url);
			return DOWNLOAD_FAIL;
		}
		catch(InterruptedException e)
		{
			// An interrupt during the pause wait leaves the loop and goes on to the closing steps
			// below.
			LogFacade.error(TAG, "InterruptedException:" + e.toString());
			e.printStackTrace();
		}
		
		try
		{
			// Reached after the completion break or after an interrupt; both return
			// DOWNLOAD_SUCESS.
			mOutputStream.close();
			mInputStream.close();
			mURLConnection.disconnect();	
		}
		catch(IOException e)
		{
			LogFacade.error(TAG, "IOException:" + e.toString());
			e.printStackTrace();
		}

        return DOWNLOAD_SUCESS;
	}

	private void onFileDownloadResult(final OnFileResponse listener, final String url, final int downloadCode, final File file)
	{
		m_Handler.post(new Runnable() {
			public void run() 
			{
				listener.onFileDownloadEnd(url, downloadCode, file);
			}
		});
	}
	 
	/**
	 * totalSize can be -1 here when the size is unknown or the connection failed.
	 */
	private void onFileDownloadProgressChanged(final OnFileResponse listener, final String url, final long downloadSize, final long totalSize)
	{
		m_Handler.post(new Runnable() {
			public void run() 
			{
				listener.onProgressChanged(url, downloadSize, totalSize);
			}
		});
	}

    /**
     * Returns the long stored at offset 0 of "<name>.dl", or -1 when that file is absent. A read
     * error leaves the result at 0, which leads to a fresh download.
     */
    private long getLastDownloadedFileSize(String storedDir, String filename)
    {
        // 下载过程中每写入一块数据都会更新记录的大小，以此为依据支持断点续传

        if (FileUtil.isAbsoluteFileExist(storedDir, filename + DOWNLOADED_EXT))
        {
            File flagFile = new File(storedDir, filename + DOWNLOADED_EXT);

            long result = 0;

            RandomAccessFile random = null;
            try
            {
                random = new RandomAccessFile(flagFile, "r");

                random.seek(0);

                // readLong needs 8 bytes. An empty or shorter file throws EOFException, an
                // IOException, so 0 is returned.
                result = random.readLong();
            }
            catch (FileNotFoundException e)
            {
                LogFacade.error(TAG, "FileNotFoundException:" + e.toString());
                e.printStackTrace();
            }catch (IOException e)
            {
                LogFacade.error(TAG, "IOException:" + e.toString());
                e.printStackTrace();
            }

            if (random != null)
            {
                try
                {
                    random.close();
                }
                catch (IOException e)
                {
                    LogFacade.error(TAG, "IOException:" + e.toString());
                    e.printStackTrace();
                }
            }

            return result;
        }
        else
            return -1;
    }

    /**
     * One open record per downloader, shared by all worker threads. The methods that touch it are
     * synchronized on this instance.
     */
    private File mSizeFile = null;
    private RandomAccessFile mSizeFileIO = null;
    private synchronized boolean writeLastDownloadedFileSize(String storedDir, String filename, long size)
    {
        // A write for a different file closes the current handle and switches to that file.
        // Parallel downloads therefore reopen their records in turn.
        if (mSizeFile != null && !mSizeFile.equals(new File(storedDir, filename + DOWNLOADED_EXT)))
        {
            closeLastDownloadedFileSize();
        }

        if (mSizeFile == null)
        {
            if (FileUtil.isAbsoluteFileExist(storedDir, filename + DOWNLOADED_EXT))
            {
                mSizeFile = new File(storedDir, filename + DOWNLOADED_EXT);
            }
            else
            {
                mSizeFile = FileUtil.createAbsoluteFile(storedDir, filename + DOWNLOADED_EXT);
            }
        }

        if (mSizeFileIO == null)
        {
            try
            {
                mSizeFileIO = new RandomAccessFile(mSizeFile, "rw");
            }
            catch (FileNotFoundException e)
            {
                LogFacade.error(TAG, "FileNotFoundException:" + e.toString());
                e.printStackTrace();
            }
        }

        try
        {
            // 始终覆盖文件开头的记录，读取时从位置0读取
            mSizeFileIO.seek(0);
            // writeLong writes 8 big-endian bytes, which getLastDownloadedFileSize reads back with
            // readLong.
            mSizeFileIO.writeLong(size);
        }
        catch (IOException e)
        {
            LogFacade.error(TAG, "IOException:" + e.toString());
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Both fields are cleared, so the next write opens the file again.
     */
    private synchronized void closeLastDownloadedFileSize()
    {
        mSizeFile = null;

        try
        {
            if (mSizeFileIO != null)
            mSizeFileIO.close();
        }
        catch (IOException e)
        {
            LogFacade.error(TAG, "IOException:" + e.toString());
            e.printStackTrace();
        }

        mSizeFileIO = null;
    }

    /**
     * Removing the url frees it for a new download call. It also makes containsValue false for its
     * id, which stops that id's copy loop.
     */
    private void releaseId(String url)
    {
        synchronized (m_IdMap)
        {
            m_IdMap.remove(url);
        }
    }

    private synchronized boolean removeLastDownloadedFileSize(String storedDir, String filename)
    {
        // The handle is closed before the file is deleted, so the record is no longer open when it
        // is removed.
        closeLastDownloadedFileSize();

        return FileUtil.removeAbsoluteFile(storedDir, filename + DOWNLOADED_EXT);
    }
	
	// <url, requestId>
	private class UrlMap extends HashMap<String, Integer>
	{
		/**
		 * Walks the entries of m_IdMap. Each value is unboxed for ==, so values compare by number.
		 * The live entry is returned, so setValue on it changes the map.
		 */
		Map.Entry<String, Integer> findKeyWithValue(int requestId)
		{
			for(Map.Entry<String, Integer> e : m_IdMap.entrySet())
			{
				if (e.getValue() == requestId)
				{
					return e;
				}
			}
				
			return null;
		}
	}
}
