/*
 * Recompresses a list of images in place on the calling thread and reports each step through
 * OnCompressListener. startCompress walks a copy of the list, calls compressImage for each path,
 * and reports bytes saved and time taken per item. compressImage decodes through CXBitmapUtils and
 * lowers JPEG quality until the output fits COMPRESS_LIMIT_SIZE or quality reaches 10. It then
 * writes a _tmp file and moves it over the original. Other threads steer the run with stop,
 * suspend, start and destroy, sharing the volatile flags isBreak and isPaused and using the
 * current path string mObj as the wait/notify monitor.
 */
package com.cx.tools.check.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXBitmapUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImgCompresser {
    private static final int DECREMENT_MIN = 1;
    private static final int DECREMENT_SECOUD = 2;
    private static final int DECREMENT_THREAD = 3;
    private static final int DECREMENT_QUALIT = 5;
    private volatile boolean isBreak;
    private volatile boolean isPaused;
    /**
     * Path of the item being processed, which doubles as the monitor for pause waits; volatile so
     * control calls from other threads lock the current item's string.
     */
    private volatile String mObj;
    /**
     * 800 * 1024 = 819,200 bytes, the encoded size the quality loop in compressImage tries to get
     * under.
     */
    public static final long COMPRESS_LIMIT_SIZE = 800 * 1024;
    private int screenW;

    public ImgCompresser(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Shorter display side in pixels, whatever the orientation.
        screenW = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
    }

    private OnCompressListener mCompressListener;
    private int total, progress;

    public void startCompress(List<? extends ImgCheckAble> files, OnCompressListener listener) {
        isBreak = false;
        isPaused = false;
        progress = 0;
        mCompressListener = listener;
        if (mCompressListener != null) {
            mCompressListener.onCompressStart();
        }
        if (files == null || files.isEmpty()) {
            if (listener != null) {
                listener.onCompressFinish(0);
            }
            return;
        }
        // total is only updated for a non-empty list.
        total = files.size();
        // A copy is iterated, so later changes to the caller's list do not alter this run.
        List<ImgCheckAble> beans = new ArrayList<ImgCheckAble>();
        beans.addAll(files);
        try {
            for (ImgCheckAble file : beans) {
                // mObj is set before the break and pause checks so that start, stop and destroy
                // notify the object this thread waits on.
                mObj = file.getImgPath();
                if (isBreak) {
                    break;
                }
                // Pause point between items. It blocks until start(), stop() or destroy() calls notify on mObj.
                synchronized (mObj) {
                    while (isPaused && !isBreak) {
                        mObj.wait();
                    }
                }
                if (mCompressListener != null) {
                    mCompressListener.onItemCompressStart(file);
                }
                long start = System.currentTimeMillis();
                long size = compressImage(file.getImgPath());
                long duration = System.currentTimeMillis() - start;
                // -1 (skipped or failed item) is reported as 0 saved bytes, and -2 (temp file
                // could not be opened) goes through as -2.
                if (size == -1) {
                    size = 0;
                } else if (size == -2) {
                    size = -2;
                }
                if (mCompressListener != null) {
                    // progress counts every item attempted, including those that saved nothing.
                    mCompressListener.onCompressProgress(total, ++progress, file, size, duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // destroy() nulls the listener, so a destroyed run reports no finish.
        if (mCompressListener != null) {
            mCompressListener.onCompressFinish(progress);
        }
    }


    /**
     * 获取Bitmap长度
     */
    public int getBitmapSize(Bitmap bitmap) {
        //API 19
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19+ this counts the whole allocation, which can exceed the pixels in use when
            // a bitmap's memory is reused.
            return bitmap.getAllocationByteCount();
        }
        //API 12
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }

        // Fallback is row bytes times height: a 1000-pixel-wide ARGB_8888 bitmap with 500 rows
        // gives 4000 * 500 = 2,000,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Returns bytes saved (0 or more), -1 for an empty path, missing file, failed decode or failed
     * write, and -2 when the temp file cannot be opened.
     */
    private long compressImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        // 文件不存在，直接pass
        File src = new File(path);
        if (!src.exists()) {
            return -1;
        }
        Bitmap bitmap;
        int indexPoint = path.lastIndexOf(".");
        String postfix = path.substring(indexPoint + 1);
        // "/a/b.jpg" becomes "/a/b_tmp.jpg"; a path with no dot, such as "/a/b", becomes
        // "/a/b_tmp".
        String newPath = indexPoint < 0 ? path + "_tmp" : path.substring(0, indexPoint) + "_tmp." + postfix;
        bitmap = CXBitmapUtils.getCompressBitmap(path, 600);
        if (bitmap == null) {
            return -1;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            int options = 100;
            // Encoding starts at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
            // Each pass honours a pause, re-encodes at the current quality, then lowers the
            // quality by a step chosen from that size. A 950 KB result (972,800 > 921,600 bytes)
            // lowers it by 2. If stop() sets isBreak, the loop exits and whatever bos holds is
            // still written out.
            while (bos.toByteArray().length > COMPRESS_LIMIT_SIZE && !isBreak) {
                synchronized (mObj) {
                    while (isPaused && !isBreak) {
                        mObj.wait();
                    }
                }

                // reset() clears the previous encoding so bos holds only the current one.
                bos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
                if (bos.toByteArray().length > 1600 * 1024) {
                    options -= DECREMENT_QUALIT;
                } else if (bos.toByteArray().length > 1000 * 1024) {
                    options -= DECREMENT_THREAD;
                } else if (bos.toByteArray().length > 900 * 1024) {
                    options -= DECREMENT_SECOUD;
                } else {
                    options -= DECREMENT_MIN;
                }
                // The quality floor: at 10 or below the loop ends even if the output is still over
                // the limit. bos then holds the encoding at the quality before the last step.
                if (options <= 10) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CXLog.d("options", ",Exception=" + e);
            return -1;
        }catch (OutOfMemoryError e){
            // Running out of memory while encoding counts as a failed item.
            return -1;
        }

        // 防止OOM
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        long size_pre = 0;
        long size_after = 0;
        boolean compressed = false;
        // Only set to -2, when the temp file cannot be opened. Other write errors leave it 0, and
        // the method returns -1.
        long errorCode = 0;
        byte[] buffer = new byte[4 * 1024];
        int len;
        ByteArrayInputStream bis = null;
        BufferedOutputStream bos2 = null;
        try {
            bis = new ByteArrayInputStream(bos.toByteArray());
            // Output goes to the temp file first, so the original stays untouched until the write
            // and both closes have succeeded.
            bos2 = new BufferedOutputStream(new FileOutputStream(new File(newPath)));
            while ((len = bis.read(buffer)) > 0) {
                bos2.write(buffer, 0, len);
            }
            compressed = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorCode = -2;
            CXLog.d("options", ",FileNotFoundException=" + e);
        } catch (IOException e) {
            e.printStackTrace();
            CXLog.d("options", ",IOException=" + e);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos2 != null) {
                    bos2.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed close means the temp file may be incomplete, so the original is kept.
                compressed = false;
            }
        }
        // Deletes the original and renames the temp file into its place, even when the new file is
        // larger. Example: 2,000,000 bytes before and 700,000 after returns 1,300,000; a larger
        // result returns 0.
        if (compressed) {
            File src2 = new File(path);
            if (src2.exists()) {
                size_pre = src2.length();
                src2.delete();
            }
            File dest2 = new File(newPath);
            if (dest2.exists()) {
                size_after = dest2.length();
                dest2.renameTo(src2);
            }
            long sub = size_pre - size_after;
            if (sub > 0) {
                return sub;
            } else {
                return 0;
            }
        }
        if (errorCode != 0) {
            return errorCode;
        }
        return -1;
    }

    /**
     * Ends the batch at the next check. Clearing isPaused prevents a new wait, and a thread already
     * waiting is woken.
     */
    public void stop() {
        isBreak = true;
        isPaused = false;
        wakeWorker();
    }

    /**
     * Reads mObj once so the same object is both locked and notified. It does nothing before the
     * first item has set mObj.
     */
    private void wakeWorker() {
        String obj = mObj;
        if (obj != null) {
            synchronized (obj) {
                obj.notify();
            }
        }
    }

    /**
     * Takes effect at the next pause point, which is before the next item or the next quality
     * pass. An encode or write already running finishes first.
     */
    public void suspend() {
        isPaused = true;
    }

    /**
     * Needs mObj to be set, which happens once startCompress reaches its first item; locking a
     * null mObj throws NullPointerException.
     */
    public void start() {
        isBreak = false;
        isPaused = false;
        synchronized (mObj) {
            mObj.notify();
        }
    }

    /**
     * isPaused is set true here, but every wait loop also checks isBreak, so the worker does not
     * block. With the listener nulled, no further callbacks are sent, including finish.
     */
    public void destroy() {
        isBreak = true;
        isPaused = true;
        mCompressListener = null;
        wakeWorker();
    }//压缩监听接口

    /**
     * Call order per run: onCompressStart, then onItemCompressStart and onCompressProgress for
     * each item, then onCompressFinish. rebateSize is the bytes saved, or -2.
     */
    public interface OnCompressListener {
        public void onCompressStart();

        public void onCompressProgress(int total, int progress, ImgCheckAble file, long rebateSize, long time);

        public void onCompressFinish(int progress);

        void onItemCompressStart(ImgCheckAble file);
    }
}
