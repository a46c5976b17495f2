/*
 * Gives callers one shared HTTP entry point: get() lazily creates a single OkHttpUtil that carries
 * the request methods. The upload and download helpers here delegate to an Uploader and a
 * Downloader, each created on first use and kept on the instance. Each upload runs on a new
 * background thread. The list upload sends progress, errors and the final URL list through a
 * caller-supplied Handler, so the listener methods run on that Handler's thread.
 */
package com.yc.cbaselib.utils.http;

import android.os.Handler;

import com.google.gson.Gson;
import com.yc.cbaselib.sort.UploadResult;
import com.yc.cbaselib.utils.file.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class HttpUtil {
    private static final String TAG = "HttpUtil";

    /**
     * Values for the code argument of onJsonReceived; OkHttpUtil sends HTTP_FAIL both for
     * transport errors and for non-2xx responses.
     */
    public static final int HTTP_FAIL = -1;
    public static final int HTTP_SUCCESS = 0;

    private static HttpUtil s_HttpUtil;

    /**
     * In OkHttpUtil, hash receives the request URL as a string and response holds the body on
     * success or an error text on failure; the int return value is ignored by the shown callers.
     */
    public interface OnJsonResponse {
        int onJsonReceived(String hash, int code, String response);
    }

    public abstract void post(String url, Map<String, String> params, OnJsonResponse listener);
    public abstract void post(String url, Map<String, String> header, Map<String, String> params, OnJsonResponse listener);
    public abstract String post(String url, Map<String, String> params);
    public abstract String post(String url, Map<String, String> header, Map<String, String> params);
    public abstract void get(String url, Map<String, String> header, OnJsonResponse listener);
    public abstract String get(String url, Map<String, String> header);
    public abstract void stop();
    public abstract void test();

    private Downloader mDownloader = null;
    private Uploader mUploader = null;

    /**
     * 获取HttpUtil
     */
    public static HttpUtil get() {
        // Only the first call creates the instance, so every later caller shares the same object
        // and its one OkHttpClient.
        if (s_HttpUtil == null) {
            s_HttpUtil = new OkHttpUtil();
        }
        return s_HttpUtil;
    }

    /**
     * 上传单张图片
     * @param uploadUrl 服务器上传地址
     * @param filePath 文件路径
     * @param listener 上传返回监听
     * @param handler handler
     */
    public void upload(final String uploadUrl, final String filePath, final Uploader.UploaderListener listener, final Handler handler){
        if (mUploader == null){
            mUploader = new HttpUploader();
        }

        // formUpload blocks, so it runs on a fresh thread; its return value is discarded and
        // results reach the caller only through listener and handler. The file name from FileUtil
        // is passed in the fieldName position.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUploader.formUpload(uploadUrl, FileUtil.getFileName(filePath), filePath, listener, handler);
            }
        }).start();
    }

    public interface UploaderFileListListener{
        void onError(int Code);

        void onUploadProgress(int progress);

        void onUploadResult(List<String> urls);
    }
    /**
     * 上传多文件
     * @param uploadUrl 文件上传的url
     * @param fileList 文件列表
     * @param listener 上传返回监听
     * @param handler handler
     */
    public void upload(final String uploadUrl, final List<String> fileList, final UploaderFileListListener listener, final Handler handler){
        if (mUploader == null){
            mUploader = new HttpUploader();
        }

        new Thread(new Runnable() {

            // The three helpers post to the handler so listener methods run on its thread; with a
            // null handler or listener nothing is delivered.
            private void handleUploadProgress(final Handler handler, final UploaderFileListListener listener, final int progress){
                if (handler != null && listener != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadProgress(progress);
                        }
                    });
                }
            }

            private void handleUploadResult(final Handler handler, final UploaderFileListListener listener, final List<String> urls){
                if (handler != null && listener != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadResult(urls);
                        }
                    });
                }
            }

            private void handleUploadError(final Handler handler, final UploaderFileListListener listener, final int error){
                if (handler != null && listener != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }

            @Override
            public void run() {
                // Files upload one after another in list order; an empty list skips the loop and
                // delivers an empty URL list.
                int size = fileList.size();
                String filePath = null;
                List<String> urls = new ArrayList<>();
                for (int i =0; i < size; i++){
                    filePath = fileList.get(i);
                    String json = mUploader.formUpload(uploadUrl, FileUtil.getFileName(filePath), filePath);
                    // Progress is computed as i*100/size with integer division after each file, so
                    // 4 files report 0, 25, 50, 75; completion comes through onUploadResult.
                    handleUploadProgress(handler, listener, (i * 100) / size);
                    if (json != null){
                        // The upload reply is parsed as UploadResult JSON, and its getMsg value is
                        // taken as that file's URL.
                        String url = new Gson().fromJson(json, UploadResult.class).getMsg();
                        urls.add(url);
                    }else{
                        //返回error
                        handleUploadError(handler, listener, HTTP_FAIL);
                    }
                }
                handleUploadResult(handler, listener, urls);
            }
        }).start();
    }

    /**
     * 下载文件
     * @param url 下载地址
     * @param savePath 保存地址
     * @param onFileResponse 下载进度监听
     * @return 任务taskId
     */
    public int download(String url, String savePath, Downloader.OnFileResponse onFileResponse){
        // Only download creates the downloader; pauseDownload, resumeDownload, getDownloadOptions
        // and setDownloadOptions called before it return false, null or do nothing.
        if (mDownloader == null){
            mDownloader = new HttpDownloader();
        }
        return mDownloader.download(url, savePath, onFileResponse);
    }

    /**
     * 暂停下载某个任务
     * @param taskId 任务id
     * @return 是否暂停成功
     */
    public boolean pauseDownload(int taskId){
        if (mDownloader == null){
            return false;
        }
        return mDownloader.pauseDownload(taskId);
    }

    /**
     * 继续下载某个任务
     * @param taskId 任务id
     * @return 是否继续成功
     */
    public boolean resumeDownload(int taskId){
        if (mDownloader == null){
            return false;
        }
        return mDownloader.resumeDownload(taskId);
    }

    /**
     * 获取下载器配置参数
     * @return 下载配置参数
     */
    public DownloadOptions getDownloadOptions(){
        if (mDownloader == null){
            return null;
        }
        return mDownloader.getDownloadOptions();
    }

    /**
     * 设置下载器的配置参数
     * @param options 下载器配置参数
     */
    public void setDownloadOptions(DownloadOptions options){
        if (mDownloader == null){
            return;
        }
        mDownloader.setDownloadOptions(options);
    }


}
