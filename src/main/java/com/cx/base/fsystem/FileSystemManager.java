/*
 * Moves, copies, deletes, names and lists files and folders on local storage, and reads device
 * storage state. Folder listings filtered to positive integer names are sorted by number, largest
 * first, and also drive a rule that removes the smallest-numbered entry once a count is reached.
 * Other listings are sorted by modification time, newest first. The two public static path fields
 * start null and are filled only when initHuanJiPackagePath and getDirectoryPath run. Most methods
 * report failure through -1, null or false and log the error instead of throwing.
 */
package com.cx.base.fsystem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXAESUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 * desc   : 文件操作封装
 * </pre>
 */
public class FileSystemManager {
	/**
	 * APK path of this app; null until initHuanJiPackagePath succeeds.
	 */
	public static String 	HUANJI_PACKAGE_FILE = null;
	/**
	 * Root folder with "/huanji/" appended; null until getDirectoryPath has run.
	 */
	public static String	HJ_ROOT_DIR	= null;
	private static final String TAG			= "FileSystemManager";

	/**
	 * 若文件已存在，则以序号后缀生成不重名的文件名
	 *
	 * @param targetDir
	 * @param fileName
	 * @return
	 */
	public static String buildFileName(String targetDir, String fileName) {
		// If the folder is missing, it is created and the name is returned unchanged. Otherwise
		// "_0", "_1" and so on is tried before the last dot until a free name is found: with
		// "a.txt" and "a_0.txt" both present, the result is "a_1.txt".
		CXLog.d(TAG, "dir=" + targetDir + ", fileName=" + fileName);
		String tempFileName = fileName;
		File file = new File(targetDir);
		if (!file.exists()) {
			// 如果目录不存在就创建
			file.mkdirs();
			return tempFileName;
		} else {
			File tempFile = new File(targetDir + "/" + tempFileName);
			if (!tempFile.exists()) {
				return tempFileName;
			}

			int indexReverse = tempFileName.lastIndexOf(".");
			// With no dot the counter goes at the very end, so "readme" becomes "readme_0".
			if (indexReverse < 0) {
				indexReverse = tempFileName.length();
			}
			String fileHead = tempFileName.substring(0, indexReverse);
			String fileEnd = tempFileName.substring(indexReverse);

			boolean hasDiffFileName = false;
			int index = 0;
			while (!hasDiffFileName) {
				tempFileName = fileHead + "_" + index + fileEnd;
				tempFile = new File(targetDir + "/" + tempFileName);
				if (!tempFile.exists()) {
					hasDiffFileName = true;
				}
				index++;
			}
			return tempFileName;
		}
	}

	/**
	 * 根据文件名和时间戳组成文件名
	 *
	 * @param fileName
	 * @param time
	 * @return
	 */
	public static String buildTimeFileName(String fileName, String time) {
		// Names with no dot, or whose only dot is the first character, are returned unchanged.
		// Otherwise "photo.jpg" with time "123" becomes "photo_sdk_123.jpg".
		if (null == fileName) {
			return fileName;
		}

		String tempFileName = fileName;
		int indexReverse = tempFileName.lastIndexOf(".");
		if(indexReverse < 1){
			return fileName;
		}

		String fileHead = tempFileName.substring(0, indexReverse);
		String fileEnd = tempFileName.substring(indexReverse);

		tempFileName = fileHead + "_" + "sdk" + "_" + time + fileEnd;

		return tempFileName;
	}

	public static int copyThenDel(String fromFile, String toFile) {
		// Moves a folder tree by plain string concatenation, so toFile must end with a separator;
		// the recursive call keeps that by passing paths ending in "/". Returns -1 only when the
		// source is missing, and 0 otherwise, whatever the result of each file move.
		CXLog.d(TAG, "copyThenDel fromFile=" + fromFile + ", toFile=" + toFile);
		File root = new File(fromFile);
		if (!root.exists()) {
			return -1;
		}
		File[] currentFiles;
		currentFiles = root.listFiles();

		File targetDir = new File(toFile);
		if (!targetDir.canWrite()) {
			CXLog.d(TAG, "can not to write.targetDir=" + targetDir);
		}
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		for (int i = 0; i < currentFiles.length; i++) {
			if (currentFiles[i].isDirectory()) {
				copyThenDel(currentFiles[i].getPath() + "/", toFile + currentFiles[i].getName() + "/");
			} else {
				CopyFileThenDel(currentFiles[i].getPath(), toFile + currentFiles[i].getName());
			}
		}
		CXLog.d(TAG, "del file=" + root.getPath());
		// Runs after every child has been moved, because File.delete removes a folder only when it
		// is empty.
		root.delete();
		return 0;
	}

	public static int deleteFiles(String file) {
		CXLog.d(TAG, "deleteFiles fromFile=" + file);
		File fileTarget = new File(file);
		// Returns -1 for a null or missing target and 0 otherwise, even when some deletes fail.
		return deleteFiles(fileTarget);
	}

	public static int deleteFiles(File fileTarget) {
		if (null != fileTarget && fileTarget.exists()) {
			CXLog.d(TAG, "deleteFiles dir=" + fileTarget.getPath());
			File[] currentFiles;
			// listFiles gives null for a plain file, so the target is treated as having no
			// children and is then deleted itself; folders are emptied depth first.
			currentFiles = fileTarget.listFiles();
			if (currentFiles == null) {
				currentFiles = new File[0];
			}
			for (int i = 0; i < currentFiles.length; i++) {
				if (currentFiles[i].isDirectory()) {
					deleteFiles(currentFiles[i]);
					CXLog.d(TAG, "del file=" + currentFiles[i].getPath());
					currentFiles[i].delete();
				} else {
					currentFiles[i].delete();
				}
			}
			fileTarget.delete();
		} else {
			return -1;
		}
		return 0;
	}

	public static int CopyFileThenDel(String oldPath, String newPath) {
		// Copies in 1 KB chunks and deletes the source only after both streams closed without an
		// exception. On any exception it returns -1 and keeps the source. Unlike the File
		// overload, it does not create the destination's parent folders.
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteread = 0;
			inStream = new FileInputStream(oldPath);
			fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1024];
			while ( (byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			CXLog.d(TAG, "del file=" + oldPath);
			new File(oldPath).delete();
		} catch (Exception e) {
			CXLog.e(TAG, "", e);
			return -1;
		} finally {
			CXAESUtil.closeSilently(inStream);
			CXAESUtil.closeSilently(fs);
		}
		return 0;
	}
	
	public static int CopyFileThenDel(File oldPath, File newPath) {
		// Returns -1 for a null argument or a missing source, before any folder is created.
		if(oldPath == null || newPath == null || !oldPath.exists()){
			return -1;
		}
		
		if(!newPath.getParentFile().exists()){
			newPath.getParentFile().mkdirs();
		}
		InputStream inStream = null;
		FileOutputStream fs = null;
		
		try {
			int byteread = 0;
			inStream = new FileInputStream(oldPath);
			fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1024];
			while ( (byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			CXLog.d(TAG, "del file=" + oldPath);
			oldPath.delete();
		} catch (Exception e) {
			CXLog.e(TAG, "", e);
			return -1;
		} finally {
			CXAESUtil.closeSilently(inStream);
			CXAESUtil.closeSilently(fs);
		}
		return 0;
	}

	/**
	 * 当数量达到count时，删除文件夹中最老的一个
	 *
	 * @param filePath
	 * @param count
	 * @return 返回删除的文件路径
	 */
	public static String deleteTheOldByCount(File filePath, int count) {
		// Only entries named as positive integers without a leading zero are counted. When at
		// least count of them exist, they are sorted largest first and the last one, the smallest
		// number, is removed. With 3, 7 and 10 and count 3, entry 3 is deleted and its path is
		// returned. Only one entry is removed per call.
		if (null == filePath || !filePath.exists()) {
			return null;
		}
		final Pattern pattern = Pattern.compile(INTEGERREGEX);
		// 只取以数字命名的项
		File[] fileList = filePath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return pattern.matcher(name).matches();
			}
		});
		if (null != fileList && fileList.length >= count) {
			int len = fileList.length;
			ArrayList<File> fileListNew = new ArrayList<File>(len);
			for (File file : fileList) {
				fileListNew.add(file);
			}
			Collections.sort(fileListNew, new FileComparatorByNameTimeDesc());
			File oldestFile = fileListNew.get(len - 1);
			String result = oldestFile.getPath();
			CXLog.d(TAG, "deleteTheOldByCount result=" + result);
			if(oldestFile.isDirectory()){
				deleteFiles(oldestFile);
			}else{
				oldestFile.delete();
			}
			return result;
		}
		return null;
	}

	/**
	 * 以文件夹名字排序
	 */
	private static class FileComparatorByNameTimeDesc implements Comparator<File> {
		/**
		 * Orders by the numeric value of the name, larger first. Long.parseLong needs names that
		 * are all digits, which the integer filter provides.
		 */
		@Override
		public int compare(File file1, File file2) {
			long time = Long.parseLong(file1.getName()) - Long.parseLong(file2.getName());
			if (0 == time)
				return 0;
			return (time > 0) ? -1 : 1;
		}
	}

	/**
	 * A null startFilter lists every entry. Files are sorted by lastModified, newest first. The
	 * method gives null, not an empty list, when the folder is missing or nothing matches.
	 */
	public static ArrayList<File> getFilesDesc(File filePath,final String startFilter) {
		if (null == filePath || !filePath.exists()) {
			return null;
		}
		
		File[] fileList = null;
		if(startFilter == null){
			fileList = filePath.listFiles();
		}else{
			fileList = filePath.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith(startFilter);
				}
			});
		}
		
		if (null != fileList && fileList.length != 0) {
			int len = fileList.length;
			ArrayList<File> fileListNew = new ArrayList<File>(len);
			for(int i=0; i<len; i++){
				fileListNew.add(fileList[i]);
			}
			Collections.sort(fileListNew, new FileComparatorByTimeDesc());
			return fileListNew;
		}
		return null;
	}
	
	/**
	 * Same integer-name filter and order as deleteTheOldByCount, without deleting anything. The
	 * filter checks names only, so plain files with numeric names are included too.
	 */
	public static ArrayList<File> getAllBackupDirsDesc(File filePath) {
		if (null == filePath || !filePath.exists()) {
			return null;
		}

		final Pattern pattern = Pattern.compile(INTEGERREGEX);
		// 只取以数字命名的项
		File[] fileList = filePath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return pattern.matcher(name).matches();
			}
		});
		if (null != fileList && fileList.length != 0) {
			int len = fileList.length;
			ArrayList<File> fileListNew = new ArrayList<File>(len);
			for (File file : fileList) {
				fileListNew.add(file);
			}
			Collections.sort(fileListNew, new FileComparatorByNameTimeDesc());
			return fileListNew;
		}
		return null;
	}

	/**
	 * 以文件修改时间排序
	 */
	private static class FileComparatorByTimeDesc implements Comparator<File> {
		/**
		 * Orders by modification time, newer first; equal times count as equal.
		 */
		@Override
		public int compare(File file1, File file2) {
			long time = file1.lastModified() - file2.lastModified();
			if (0 == time)
				return 0;
			return (time > 0) ? -1 : 1;
		}
	}

	/**
	 * 将Bitmap以PNG格式保存到文件
	 *
	 * @param bitmap
	 */
	public static void saveMyBitmap(Bitmap bitmap, String fileName) {
		// Any existing file is deleted and recreated first. Failures are only logged, so callers
		// cannot tell whether the image was written. For PNG, Bitmap.compress ignores the quality
		// value 90.
		File myCaptureFile = new File(fileName);
		if(!myCaptureFile.getParentFile().exists()){
			myCaptureFile.getParentFile().mkdirs();
		}
		if (myCaptureFile.exists()) {
			myCaptureFile.delete();
		}
		try {
			myCaptureFile.createNewFile();
			FileOutputStream bos = new FileOutputStream(myCaptureFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			CXLog.e(TAG, "", e);
		} catch (IOException e) {
			CXLog.e(TAG, "", e);
		}
	}
	
	/**
	 * 获取应用安装包路径
	 * @param context
	 */
	public static void initHuanJiPackagePath(Context context){
		// On NameNotFoundException, HUANJI_PACKAGE_FILE keeps its earlier value.
		PackageManager pm = context.getPackageManager();
		
		String pkName = context.getPackageName();
		
		try {
			HUANJI_PACKAGE_FILE = pm.getApplicationInfo(pkName, PackageManager.GET_UNINSTALLED_PACKAGES).sourceDir;
			CXLog.d(TAG, "huanjipackage:" + HUANJI_PACKAGE_FILE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据Bitmap路径加载Bitmap
	 */
	public static Bitmap loadBitmap(String sourcePath) {
		// Returns null when the file is missing, cannot be opened, or cannot be decoded. The
		// stream is closed in finally, after the decode has returned.
		File sdFile = new File(sourcePath);
		if(!sdFile.exists()){
			CXLog.d(TAG, "loadBitmap file is no exist. sourcePath=" + sourcePath);
			return null;
		}
		
		FileInputStream stream = null;
		try {
			// 读取sd卡中文件流
			stream = new FileInputStream(sourcePath);
			// 生成bitmap
			return BitmapFactory.decodeFileDescriptor(stream.getFD());
		} catch (FileNotFoundException e) {
			CXLog.e(TAG, "", e);
			return null;
		}catch(IOException ex){
			CXLog.e(TAG, "", ex);
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					CXLog.e(TAG, "", e);
				}
			}
		}

	}
	
	public final static String SRCREGEX = "(?<=\\b(src|href)=\")([^\"]+(?=\"))";
	public static String transToAbsolutePath(String content, String path){
		Pattern srcPat = Pattern.compile(SRCREGEX, Pattern.CASE_INSENSITIVE);
		Matcher m = srcPat.matcher(content);
		StringBuffer sb = new StringBuffer();
		while(m.find()){
			   String src = m.group();
			   if(src.startsWith("/")){
				   String tPath = path + src;
				   CXLog.d(TAG, "/: absolute-----tPath=" + tPath);
				   m.appendReplacement(sb, tPath);
			   }else{
				   CXLog.d(TAG, "/: absolute-----tPath=" + path);
				   m.appendReplacement(sb, path);
			   }
		}
		
		// With no match sb stays empty, the tail is not appended, and content is returned
		// unchanged.
		if(sb.length() > 0){
			m.appendTail(sb);
			content = sb.toString();
		}
		CXLog.d(TAG, "transToAbsolutePath end content=" + content);
		return content;
	}
	
	/**
	 * 将输入流保存到文件中
	 * @param is    输入流
	 * @param file fil
	 * @return 是否成功
	 */
	public static boolean inputStreamToFile(InputStream is, File file) {
		// Copies until read returns -1, then closes both streams, including the caller's input
		// stream. Any exception gives false and can leave a partly written file.
		if (is == null || file == null)
			return false;
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}

		boolean result = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);

			byte[] buf = new byte[1024];
			int bufferLength;
			while ((bufferLength = is.read(buf)) != -1) {
				fos.write(buf, 0, bufferLength);
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Positive integer with no leading zero; used with matches(), so the whole name must fit.
	 */
	public static final String INTEGERREGEX = "^[1-9]\\d*";

	/**
	 *
	 *  获取根目录：SD卡可用时为外部存储目录，否则为应用缓存目录，并据此设置HJ_ROOT_DIR
	 *
	 */
	public static String getDirectoryPath(Context context) {
		// Uses external storage when it is mounted and the app cache folder otherwise. As a side
		// effect it sets HJ_ROOT_DIR to that root plus "/huanji/", while it returns the root
		// without the suffix.
		boolean hasSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File cacheDir;
		if (hasSdcard) {
			cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		} else
			cacheDir = context.getCacheDir();

		String rootEx = cacheDir.getAbsolutePath();
		HJ_ROOT_DIR = rootEx + "/huanji/";
		return rootEx;
	}
	
	
	/*************************SD卡问题**************************************/

	/**
	 * 判断sd卡是否存在且有足够的容量
	 * 
	 * @return
	 */
	public static boolean sdCardHasEnoughSpace() {
		// "Enough" only means more than zero free bytes.
		if (!sdCardIsAvailable())
			return false;

		if (getRealSizeOnSdCard() > 0)
			return true;
		else
			return false;
	}

	/**
	 * 判断sd卡是否可用
	 * 
	 * @return
	 */
	public static boolean sdCardIsAvailable() {
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 获取sd的可用内存
	 * 
	 * @return
	 */
	private static long getRealSizeOnSdCard() {
		// Free bytes are available blocks times block size: for example, 1000 blocks of 4096 bytes
		// give 4,096,000.
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
}
