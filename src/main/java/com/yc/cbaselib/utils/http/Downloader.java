/*
 * Defines the contract for a downloader. It can start a download for a url and a destination, and
 * pause or resume it by the id that download returns. It reports start, progress, end and errors
 * through an OnFileResponse listener. Subclasses share the result codes, the two file suffixes and
 * the options field, and they carry the destination and listener of one request in
 * FileRequestParam.
 */
package com.yc.cbaselib.utils.http;

import java.io.File;

public abstract class Downloader
{
	private static final String TAG = "Downloader";

    /**
     * In HttpDownloader, ".dl" names the file that records how many bytes have been written so
     * far, and ".temp" names the partial file until it is renamed.
     */
    protected static final String DOWNLOADED_EXT = ".dl";
    protected static final String DOWNLOADING_EXT = ".temp";

	public interface OnFileResponse
	{
		void onFileDownloadStart(String url);
		
		void onProgressChanged(String url, long downloadedBytes, long totalBytes);

		void onFileDownloadEnd(String url, int downloadCode, File storedFile);

		void onError(int errorCode);
	}

    public final static int DOWNLOAD_SUCESS	= 0;
	public final static int DOWNLOAD_EXIST	= 1;
	public final static int DOWNLOAD_FAIL	= -1;
    public final static int ERROR_NO_PERMISSION_FOR_STORAGE = -101;

    protected DownloadOptions mDownloadOptions = new DownloadOptions();

    public abstract int download(String url, String file_StorePath, OnFileResponse onFileResponse);
    public abstract boolean pauseDownload(int requestId);
    public abstract boolean resumeDownload(int requestId);

    public DownloadOptions getDownloadOptions()
    {
        return mDownloadOptions;
    }

    public void setDownloadOptions(DownloadOptions mDownloadOptions)
    {
        this.mDownloadOptions = mDownloadOptions;
    }

    protected class FileRequestParam
	{
        public String dir;
        public OnFileResponse onFileResponse;
        public File file;
        private String m_SaveAsFileName = null;

		public FileRequestParam(String dir, OnFileResponse onFileResponse)
		{
            this.dir = dir;
			this.onFileResponse = onFileResponse;
		}

        public void setSaveAsFileName(String filename)
        {
            m_SaveAsFileName = filename;
        }

        public String getSaveAsFileName()
        {
            return m_SaveAsFileName;
        }
	}

    /**
     * Returns everything after the last '/'. A url with no '/' comes back whole, because
     * lastIndexOf gives -1 and the substring starts at 0. A url ending in '/' gives an empty
     * string.
     */
    public static String getFileNameFromUrl(String url){
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
