/*
 * Reads and writes text files and bundled assets, turning their content into JSON, and also
 * handles file sizes, copying, MD5 hex strings, thumbnails, directory listings and unique file
 * names. The encrypted readers readFile2Json and readFileToString join a file's lines through
 * readFile and then decrypt them with AESKEY via CXAESUtil. The writers encrypt with the same key
 * before writing UTF-8, so files written here can only be read back through those decrypting
 * readers. The asset readers go through readFileAsset and parse plain JSON without decrypting.
 * Failures are logged and become null, false, -1 or 0 instead of being thrown.
 */
package com.cx.tools.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cx.tools.conf.CXTLocConfig;
import com.cx.tools.loglocal.CXLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件信息处理类
 */
public class CXFileHelper {
	/**
	 * Log
	 */
	private static final String TAG = CXFileHelper.class.getSimpleName();
	// aes密钥
	private static final String AESKEY = "YOUR_AES_KEY_16B";

	/**
	 * read file to mString
	 * 
	 * @param filePath
	 * @return
	 */
	public static String readFile(File filePath) {
		// A missing file gives null and is not created. readLine drops line separators, so lines
		// are joined with nothing between them, e.g. "a\nb" becomes "ab".
		if (filePath.exists()) {
			StringBuilder sb = new StringBuilder();
			String strLine = null;
			InputStream instream = null;
			InputStreamReader inputreader = null;
			try {
				instream = new FileInputStream(filePath);
				inputreader = new InputStreamReader(instream, "UTF-8");
				BufferedReader buffreader = new BufferedReader(inputreader);
				while ((strLine = buffreader.readLine()) != null) {
					sb.append(strLine);
				}
				strLine = sb.toString();
				CXLog.d(TAG, "" + strLine);
				return strLine;
			} catch (Exception ex) {
				// Any read or decoding failure is logged, and the method falls through to return
				// null once the finally block has closed the streams.
				CXLog.e(TAG, "", ex);
			} finally {
				try {
					if (inputreader != null) {
						inputreader.close();
					}
				} catch (IOException ex) {
					CXLog.e(TAG, "", ex);
				}
				try {
					if (instream != null) {
						instream.close();
					}
				} catch (IOException ex) {
					CXLog.e(TAG, "", ex);
				}
			}
		}
		return null;
	}
	
	/**
	 * Opens the path inside the app's assets through context.getAssets() and joins lines as
	 * readFile does, with separators dropped. Any IOException, including a missing asset, is
	 * logged as a warning and gives null.
	 */
	public static String readFileAsset(Context context, String filePath) {
		StringBuilder sb = new StringBuilder();
		String strLine = null;
		InputStream instream = null;
		InputStreamReader inputreader = null;
		try {
			instream = context.getAssets().open(filePath);
			inputreader = new InputStreamReader(instream, "UTF-8");
			BufferedReader buffreader = new BufferedReader(inputreader);
			while ((strLine = buffreader.readLine()) != null) {
				sb.append(strLine);
			}
			strLine = sb.toString();
			return strLine;
		} catch (IOException ex) {
			CXLog.w(TAG, "", ex);
		} finally {
			try {
				if (inputreader != null) {
					inputreader.close();
				}
			} catch (IOException ex) {
				CXLog.e(TAG, "", ex);
			}
			try {
				if (instream != null) {
					instream.close();
				}
			} catch (IOException ex) {
				CXLog.e(TAG, "", ex);
			}
		}
		return null;
	}

	/**
	 * read file to json obj
	 * 
	 * @param filePath
	 * @return
	 */
	public static JSONObject readFile2Json(File filePath) {
		// A null or missing file gives null, and so does empty content, before any decryption is
		// tried.
		if (filePath == null || !filePath.exists()) {
			return null;
		} else {
			CXLog.d(TAG, "readFile2Json enter.path=" + filePath.getPath());
			String filecontent = readFile(filePath);
			if (filecontent == null || filecontent.length() == 0) {
				return null;
			}
			try {
				// A decryption failure counts as a corrupt file, so the file is deleted and null
				// is returned.
				filecontent = CXAESUtil.decrypt(AESKEY, filecontent);
			} catch (Exception e) {
				CXLog.e(TAG, "file will be delete. file=" + filePath.getAbsolutePath(), e);
				filePath.delete();
				return null;
			}
			JSONObject jObject = null;
			try {
				// If decryption works but parsing fails, the file is kept and null is returned.
				jObject = new JSONObject(filecontent);
			} catch (JSONException e) {
				CXLog.e(TAG, "", e);
			}
			return jObject;
		}
	}


	/**
	 * read file to mString
	 * 
	 * @param filePath
	 * @return
	 */
	public static String readFileToString(File filePath) {
		// Follows the same steps as readFile2Json, including deleting the file when decryption
		// fails, but returns the decrypted text without parsing it.
		if (filePath == null || !filePath.exists()) {
			return null;
		} else {
			CXLog.d(TAG, "readFile2Json enter.path=" + filePath.getPath());
			String filecontent = readFile(filePath);
			CXLog.d(TAG, "readFile2Json filecontent=" + filecontent);
			if (filecontent == null || filecontent.length() == 0) {
				return null;
			}
			try {
				filecontent = CXAESUtil.decrypt(AESKEY, filecontent);
				CXLog.d(TAG, "readFile2Json filecontent=" + filecontent);
			} catch (Exception e) {
				CXLog.e(TAG, "file will be delete. file=" + filePath.getAbsolutePath(), e);
				filePath.delete();
				return null;
			}
			return filecontent;
		}
	}

	/**
	 * read assets path, return json
	 * 
	 * @param context
	 * @param readPath
	 *            asset下的路径
	 * @return
	 */
	public static JSONObject readFileJSONAsset(Context context, String readPath) {
		// Asset content is parsed as plain JSON, with no decryption, unlike readFile2Json.
		CXLog.d(TAG, "readFileJSONAsset enter.path=" + readPath);
		String filecontent = readFileAsset(context, readPath);
		CXLog.d(TAG, "readFileJSONAsset filecontent=" + filecontent);
		if (filecontent == null || filecontent.length() == 0) {
			return null;
		}
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(filecontent);
		} catch (JSONException e) {
			CXLog.d(TAG, ",JSONException=", e);
		}
		return jObject;
	}
	
	public static JSONArray readFileJSONArrayAsset(Context context, String readPath) {
		Log.d(TAG, "readFileJSONAsset enter.path=" + readPath);
		String filecontent = readFileAsset(context, readPath);
		Log.d(TAG, "readFileJSONAsset filecontent=" + filecontent);
		if (filecontent != null) {
			// Every space character is removed before parsing, including spaces inside string
			// values, e.g. ["a b"] parses as ["ab"]; tabs and newlines are left as they are.
			filecontent = filecontent.replace(" ", "");
		}
		if (filecontent == null || filecontent.length() == 0) {
			return null;
		}
		JSONArray jObject = null;
		try {
			jObject = new JSONArray(filecontent);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return jObject;
	}

	/**
	 * write json object and write to file
	 * 
	 * @param file
	 * @param jsonObject
	 *            need write content
	 * @return true suc,false fail
	 */
	public static synchronized boolean writeJson2File(File file, JSONObject jsonObject) {
		// Synchronized on the class, so two writeJson2File calls never write at the same time;
		// writeStringTOFile does not take this lock. The file must be non-null and have a parent
		// directory.
		CXLog.d(TAG, "writeJson2File enter.path=" + file.getPath());
		if (jsonObject == null) {
			return false;
		}

		// The parent is created when needed; if mkdirs fails, opening the FileOutputStream below
		// throws and the method returns false.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		String content = null;
		try {
			// Any encryption exception leaves content null, which gives false below.
			content = CXAESUtil.encrypt(AESKEY, jsonObject.toString());
			CXLog.d(TAG, "writeJson2File filecontent=" + content);
		} catch (Exception e) {
			CXLog.e(TAG, "", e);
		}

		if (content == null) {
			return false;
		}

		try {
			// FileOutputStream opened without append replaces whatever the file held before.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			bw.append(content);
			bw.flush();
			bw.close();
		} catch (IOException e) {
			CXLog.e(TAG, "", e);
			return false;
		}
		return true;
	}

	/**
	 * write string and write to file
	 * 
	 * @param file
	 * @param string
	 *            need write content
	 * @return true suc,false fail
	 */
	public static boolean writeStringTOFile(File file, String string) {
		CXLog.d(TAG, "writeJson2File enter.path=" + file.getPath());
		// Content that CXUtil.isEmpty rejects is not written and gives false. Apart from that
		// check, the steps match writeJson2File, without the class lock.
		if (CXUtil.isEmpty(string)) {
			return false;
		}

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		String content = null;
		try {
			content = CXAESUtil.encrypt(AESKEY, string);
			CXLog.d(TAG, "writeJson2File filecontent=" + content);
		} catch (Exception e) {
			CXLog.e(TAG, "", e);
		}

		if (content == null) {
			return false;
		}

		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			bw.append(content);
			bw.flush();
			bw.close();
		} catch (IOException e) {
			CXLog.e(TAG, "", e);
			return false;
		}
		return true;
	}

	// =============文本文件 end=============

	// ==================文件大小,offline==================
	/**
	 * 取得指定文件或文件夹的大小
	 * 
	 * @param filePath
	 * @return
	 */
	public static long getAutoFileOrFilesSize(String filePath) {
		// Any exception in either branch, e.g. an unreadable subdirectory during the walk, throws
		// away the partial total and gives 0.
		File file = new File(filePath);
		long size = 0;
		try {
			if (file.isDirectory()) {
				size = getFileSizes(file);
			} else {
				size = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 取得文件夹大小
	 * 
	 * @param f
	 *            File
	 * @return long
	 */
	public static long getFileSizes(File f) {
		// f must be a readable directory; otherwise listFiles returns null and flist.length
		// throws. Subdirectories are summed recursively.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 取得文件大小
	 * 
	 * @param f
	 *            File
	 * @return long
	 */
	private static long getFileSize(File f) {
		// The size is what available() reports on a freshly opened stream. A missing file is
		// created empty and reports 0.
		long size = 0;
		FileInputStream fis = null;
		if (f.exists()) {
			try {
				fis = new FileInputStream(f);
				size = fis.available();// 取得文件的字节数
			} catch (Exception e) {
				CXLog.e(TAG, "getFileSize,ex:" + e.toString());
			} finally {
				if (fis != null) {
					try {
						fis.close();// 关闭文件流
					} catch (Exception e) {
						CXLog.e(TAG, "getFileSize,ex:" + e.toString());
					}
				}
			}
		} else {
			try {
				f.createNewFile();// 创建文件
			} catch (IOException e) {
				CXLog.e(TAG, "getFileSize,ex:" + e.toString());
			}
		}
		return size;
	}

	/**
	 * 复制文件， 复制后删除原文件， 复制到对应的目录下
	 * 
	 * @param srcFile
	 * @param destFile
	 * @return 0成功；-1失败
	 */
	public static int CopyFileThenDel(File srcFile, File destFile) {
		// Returns 0 on success and -1 for null arguments, a missing source or any copy error; data
		// moves in 1024-byte chunks.
		if (srcFile == null || destFile == null) {
			return -1;
		}
		if (srcFile.exists()) {
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}

			InputStream inStream = null;
			OutputStream outStream = null;
			try {
				inStream = new FileInputStream(srcFile);

				outStream = new FileOutputStream(destFile);

				byte[] buf = new byte[1024];

				int byteread;
				while ((byteread = inStream.read(buf)) > 0) {
					outStream.write(buf, 0, byteread);
				}

				// Both streams are closed before the source is deleted, so the source is removed
				// only after the whole copy has succeeded. The result of delete is not checked, so
				// 0 can be returned while the source still exists.
				inStream.close();
				outStream.close();

				CXLog.d(TAG, "del file=" + srcFile);
				srcFile.delete();
			} catch (Exception e) {
				CXLog.e(TAG, "", e);
				return -1;
			} finally {
				CXAESUtil.closeSilently(inStream);
				CXAESUtil.closeSilently(outStream);
			}

		} else {// 不存在，直接返回失败

			return -1;
		}
		return 0;
	}

	/**
	 * 复制大图
	 * 
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public static boolean copyBigImage(String srcFile, String destFile) {
		// Unlike CopyFileThenDel, this does not create the destination's parent directory. A
		// missing parent makes FileOutputStream throw FileNotFoundException, which gives false. An
		// existing destination is deleted first, then bytes are copied one at a time through
		// buffered streams.
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// 原文件名称
			File file_a = new File(srcFile);
			if (!file_a.exists()) {
				CXLog.d(TAG, "Test-Data copyBigImage no exist. sourceFile="
						+ file_a.getAbsolutePath());
				return false;
			}

			// 新文件名称
			File file_b = new File(destFile);
			if (file_b.exists()) {
				file_b.delete();
			}

			// 输入文件流
			inStream = new BufferedInputStream(new FileInputStream(
					file_a));
			// 输出文件流
			outStream = new BufferedOutputStream(
					new FileOutputStream(file_b));
			int c;
			try {
				while ((c = inStream.read()) != -1) {
					outStream.write(c);
				}

				outStream.flush();
				outStream.close();
				inStream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			CXAESUtil.closeSilently(inStream);
			CXAESUtil.closeSilently(outStream);
		}

		return false;
	}

	/**
	 * 获取MD5取值
	 * 
	 * @param input
	 * @return
	 */
	public static String md5String32(String input) {
		// Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex characters. A null input
		// throws inside the try, and the catch turns it into null.
		try {
			byte[] data = input.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			return bytesToString(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String bytesToString(byte[] b) {
		char[] hex = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// Each byte becomes two hex characters, high nibble first. >>> sign-extends the byte to an
		// int, so the 0x0f mask is what keeps only four bits. Example: byte 0xAB (-85) gives
		// hex[0xa] and hex[0xb], that is "ab".
		char[] buff = new char[2 * b.length];
		for (int i = 0; i < b.length; i++) {
			buff[2 * i] = hex[(b[i] >>> 4) & 0x0f];
			buff[2 * i + 1] = hex[b[i] & 0x0f];
		}

		return new String(buff);
	}

	/**
	 * 拷贝缩略图
	 * 
	 * @param sourceFile
	 * @param desFile
	 * @return
	 */
	public static boolean copyThumbnailFile(String sourceFile, String desFile) {
		// desFile must be non-empty. The bitmap is requested at ScreenWidthPixels/3 by
		// ScreenWidthPixels/3*2/3, evaluated left to right in integer math: 1080 gives 360 and
		// 240. If no bitmap is produced, false is returned, but the destination file has already
		// been created empty by FileOutputStream.
		if (TextUtils.isEmpty(desFile)) {
			return false;
		}

		File destfile = new File(desFile);
		if (!destfile.getParentFile().exists()) {
			destfile.getParentFile().mkdirs();
		}
		// 生成缩略图
		Bitmap thumBit = CXBitmapUtils.getImageBitmap(sourceFile,
				CXTLocConfig.ScreenWidthPixels / 3, CXTLocConfig.ScreenWidthPixels / 3 * 2 / 3);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(desFile);
			if (null != thumBit) {

				// The output is always PNG whatever the file's extension, and PNG ignores the
				// quality argument.
				thumBit.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();

				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 获取制定文件夹下的目录
	 * 
	 * @param postPath
	 * @return
	 */
	public static ArrayList<String> getDirectoryPath(String postPath) {
		// Gives null when the path is not a readable directory. Otherwise it gives the absolute
		// paths of the direct subdirectories only, with no recursion, in the order listFiles
		// returns them.
		File dir = new File(postPath);

		ArrayList<String> path = new ArrayList<String>();
		File[] tempList = dir.listFiles();

		if (tempList == null) {
			return null;
		}
		for (int i = 0; i < tempList.length; i++) {
			// 只遍历目录
			if (tempList[i].isDirectory()) {

				path.add(tempList[i].getAbsolutePath());
			}
		}
		return path;
	}

	/**
	 * 获取制定文件夹下的所有文件
	 * 
	 * @param postPath
	 * @return
	 */
	public static ArrayList<String> getFilePath(String postPath) {
		// Works like getDirectoryPath but keeps only regular files at the top level.
		File dir = new File(postPath);

		ArrayList<String> path = new ArrayList<String>();
		File[] tempList = dir.listFiles();

		if (tempList == null) {
			return null;
		}
		for (int i = 0; i < tempList.length; i++) {
			// 只遍历文件
			if (tempList[i].isFile()) {
				path.add(tempList[i].getAbsolutePath());

				CXLog.d(TAG, "file[i].getAbsolutePath() = "
						+ tempList[i].getAbsolutePath());
			}
		}
		return path;
	}
	
	/**
	 * 从文件中获取文件后缀
	 * 
	 * @param fileName
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getFileType(String fileName) {
		// Returns the text after the last dot, uppercased with Locale.ROOT so the result does not
		// depend on the device locale. "a.b.jpg" gives "JPG", "name." gives "", and no dot gives
		// null. A dot in a directory part counts too: "dir.x/file" gives "X/FILE".
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		String fileType = null;
		int posTag = fileName.lastIndexOf('.');
		if (posTag < 0) {
			return null;
		}
		fileType = fileName.substring(posTag + 1).toUpperCase(Locale.ROOT);
		return fileType;
	}

	// 判断系统是否需要生成缩略图
	public static boolean isNeedCreateThumb(String fileName) {
		// True only for JPG or JPEG extensions, in any letter case, since getFileType uppercases
		// them.
		String fileType = getFileType(fileName);
		if (fileType != null && ("JPG".equals(fileType) || "JPEG".equals(fileType))) {
			return true;
		}
		return false;
	}
	/*
	 * 获取文件名称
	 */
	public static String getFlieNameFromPath(String filePath){
		// Splits on "/" and returns the last piece. split drops trailing empty strings, so "a/b/"
		// gives "b", and a path with no slash is returned whole.
		String[] arr = filePath.split("/");
		String filename =  arr[arr.length-1];
		CXLog.d(TAG, "fileName = "+filename);
		return filename;
	}
	/**
	 * 生成不重复的文件名
	 * 
	 * @param path 保存文件的路径
	 * @param fileName 原文件名
	 * @return 新文件名
	 */
	public static String buildFileName(String path, String fileName) {
		// Returns only a name, not a path. The name comes back unchanged when the folder is
		// missing (the folder is then created) or when the name is free. Otherwise _0, _1 and so
		// on are inserted before the extension until an unused name is found: with pic.jpg and
		// pic_0.jpg present, the result is pic_1.jpg.
		CXLog.d(TAG, "dir=" + path+", fileName="+fileName);
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		} else {
			File pic = new File(path + "/" + fileName);
			if (pic.exists()) {
				String newName = fileName;
				int dot = fileName.lastIndexOf(".");
				if (dot < 0) {
					// With no dot, the suffix goes at the end, so "notes" becomes "notes_0".
					dot = fileName.length();
				}
				String prefix = fileName.substring(0, dot);
				String postfix = fileName.substring(dot);
				boolean isExist = true;
				int number = 0;
				while (isExist) {
					newName = prefix + "_" + (number++) + postfix;
					isExist = new File(path + "/" + newName).exists();
				}
				return newName;
			} else {
				return fileName;
			}
		}
		return fileName;
	}
}
