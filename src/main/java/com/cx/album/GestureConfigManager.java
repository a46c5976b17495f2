/*
 * Creates, reads and deletes per-gesture private albums. Each album is a directory under the
 * secret-photo root holding a one-line AES-encrypted JSON config plus photo and thumb
 * subdirectories. createUniqueConfig draws random digit sets until one matches no gesture in the
 * given list, then hands it to createConfig, which picks an unused timestamp directory name,
 * builds the folders and writes the config. scanConfigs walks the root's subdirectories, decrypts
 * the first line of each config with the private album key and rebuilds the beans.
 * deleteConfigAlbum removes an album folder tree.
 */
package com.cx.album;

import android.content.Context;
import android.text.TextUtils;

import com.cx.base.utils.GestureUtils;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXAESUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GestureConfigManager {
	private static final String logTag = "a";
	
	/**
	 * Retries until the candidate gesture matches no bean in configBeanList, so with a null or
	 * empty list the first candidate is taken. A candidate is the toString of a six-number list,
	 * such as "[1, 2, 4, 5, 7, 9]", so stored gestures count as duplicates only in that same
	 * format. Returns null when createConfig fails.
	 */
	public static GestureConfigBean createUniqueConfig(Context context,String name,List<GestureConfigBean> configBeanList){
		String gesture = "";
		GestureConfigBean configBean = null;
		while (true) {
			gesture = shuffledNumbers().toString();
			configBean = findByGesture(gesture, configBeanList);
			if (configBean == null) {
				break;
			}
		}
		return createConfig(context, gesture, name);
	}
	
	/**
	 * Linear search by exact string equality: an empty or null gesture or a null list yields null,
	 * and when gestures repeat the first match wins.
	 */
	public static GestureConfigBean findByGesture(String gesture, List<GestureConfigBean> list){
		if( TextUtils.isEmpty( gesture ) ){
			return null;
		}
		if (list == null) {
			return null;
		}
		for (GestureConfigBean gestureConfigBean : list) {
			if( gesture.equals( gestureConfigBean.getGesture() ) ){
				return gestureConfigBean;
			}
		}
		return null;
	}

	/**
	 * 删除该手势对应的隐私相册目录
	 * @param context
	 * @param gestureConfigBean
	 */
	public static void deleteConfigAlbum(Context context, GestureConfigBean gestureConfigBean) {
		
		// File.delete removes a directory only when it is empty, so for a populated album the
		// direct call returns false and the recursive pass below does the clearing; the logged
		// value is the result of the direct call.
		File parent = new File(CloudUtils.getPhotoSecretAlbumPath(context, gestureConfigBean.getDir()));
		if (parent.exists()) {
			boolean delete = parent.delete();
			//删除子文件，递归删除
			deleteRecursively(parent);
			CXLog.d(logTag,"parent.delete:" + delete);

		}
	}

	
	public static List<GestureConfigBean> loadConfigs(Context context){
		List<GestureConfigBean> gestureConfigs = new ArrayList<GestureConfigBean>();
		 scanConfigs(context,gestureConfigs);
		return gestureConfigs;
	}
	
	/**
	 * Returns the number of subdirectories that contain a config file, whether or not that file
	 * decrypts and parses; pass null for gestureConfigs to only count. A failure on one entry is
	 * printed and skipped, so the other entries still load.
	 */
	public static int scanConfigs(Context context,List<GestureConfigBean> gestureConfigs){
		int count = 0; 
		File filePath = new File( CloudUtils.getPhotoSecretPath(context));
		if( !filePath.exists() ){
			return 0;
		}
		BufferedReader reader = null;
		
		File[] configs = filePath.listFiles();
		
		CXLog.i("aba","configs.length--->"+configs.length);
		if(configs.length==0){
			return 0;
		}
		
		for(File d:configs){
			String configAlbumName = d.getName();
			// The bean's dir is set from this folder name, not from the JSON, so it always matches
			// the folder on disk.
			filePath = new File( CloudUtils.getPhotoSecretCongfigPath(context,configAlbumName) );
			if( filePath.exists() ){
				count ++;
				if( gestureConfigs == null ){
					continue;
				}
				try {
					reader = new BufferedReader( new InputStreamReader( new FileInputStream( filePath),"UTF-8" ) );
					// Only the first line is read, which matches createConfig writing the
					// encrypted JSON with no line break.
					String line = reader.readLine();
					String decryAES = CXAESUtil.decrypt( GestureUtils.getPrivateAlbumKey(context) , line);
					JSONObject o = new JSONObject( decryAES );
					
					CXLog.i("aba","scan gesture");
					
					GestureConfigBean gestureConfigBean = new GestureConfigBean();
					// Missing sync flags fall back to the NO constants, and missing string fields
					// become empty through optString.
					gestureConfigBean.setSyncFlag( o.optInt( "syncFlag", GestureConfigBean.FLAG_SYNC_NO ));
					
					gestureConfigBean.setSyncModifyFlag(o.optInt("syncModifyFlag", GestureConfigBean.FLAG_SYNC_MODIFY_NO));
					
					
					gestureConfigBean.setGesture0( o.optString("gesture0") );
					gestureConfigBean.setGesture( o.optString("gesture") );
					gestureConfigBean.setMail( o.optString("mail") );
					gestureConfigBean.setDir(configAlbumName);
					gestureConfigBean.setPath(o.optString("path"));
					
					
					gestureConfigBean.setName( o.optString("name") );
					gestureConfigs.add(gestureConfigBean);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if( reader != null ){
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Returns null if any filesystem, JSON or encryption step throws; dir and path are set on the
	 * bean only after the config has been written.
	 */
	public static GestureConfigBean createConfig(Context context,String gesture,String name){
		boolean suc =  false;
		BufferedWriter writer = null;
		GestureConfigBean gestureBean = new GestureConfigBean();
		gestureBean.setGesture(gesture);
		gestureBean.setGesture0(gesture);
		gestureBean.setName(name);
		gestureBean.setMail("xxx@yyy.com");
		//确保每次都获取不同的dir
		String albumDir = null;
		File albumDirFile = null;
		do {
			// The directory name is the current millisecond time plus one; while an album folder
			// with that name exists, the loop retries until the clock moves to a free value.
			albumDir = String.valueOf( System.currentTimeMillis() + 1 );
			File file = new File(CloudUtils.getPhotoSecretAlbumPath(context,albumDir));
			if (!file.exists()) {
				break;
			}
		} while (true);
		try {
			//创建新的相册目录
			albumDirFile = new File(CloudUtils.getPhotoSecretAlbumPath(context,albumDir ));
			if (!albumDirFile.exists()) {
				albumDirFile.mkdirs();
			}
			//创建_q.pwd文件
			File file =  new File(CloudUtils.getPhotoSecretCongfigPath(context, albumDir) );
			if( !file.exists() ){
				file.createNewFile();
			}
			//创建photo和thumb目录
			File photoDir =  new File( CloudUtils.getPhotoSecretPhotoPath(context,albumDir) );
			if( !photoDir.exists() ){
				photoDir.mkdirs();
			}
			File thumbDir =  new File( CloudUtils.getPhotoSecretThumbPath(context,albumDir) );;
			if( !thumbDir.exists() ){
				thumbDir.mkdirs();
			}
			JSONObject o;
			o = new JSONObject();
			
			// syncFlag is taken from the new bean's default, while syncModifyFlag is always
			// written as the NO constant.
			o.put("syncFlag",gestureBean.getSyncFlag());
			
			o.put("syncModifyFlag",GestureConfigBean.FLAG_SYNC_MODIFY_NO);
			
			o.put("gesture0",gestureBean.getGesture0());
			o.put("gesture",gestureBean.getGesture());
			o.put("mail",gestureBean.getMail());
			o.put("path",albumDirFile.getPath());
			o.put("name",gestureBean.getName());
			String jsonStr = o.toString();
			// Uses the same private album key that scanConfigs decrypts with, so a config written
			// under a different key fails there and is skipped.
			String encrcyAES = CXAESUtil.encrypt(GestureUtils.getPrivateAlbumKey(context),jsonStr);
			writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(file) ) );
			writer.write(encrcyAES);
			writer.flush();
			suc = true;
			CXLog.i("aba","create or modified gesture");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if( writer != null ){
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(suc){
			gestureBean.setDir(albumDir);
			gestureBean.setPath(albumDirFile.getPath());
			return gestureBean;
		}else{
			return null;
		}
	}
	
	// 形成随机数
	private static ArrayList<Integer> shuffledNumbers()
	{
		// Three of the nine digits are removed at random, leaving six in ascending order; the
		// order is never shuffled, so gestures differ only in which digits remain, giving 84
		// possible sets.
		Integer[] gestureIntArray = new Integer[]{1,2,3,4,5,6,7,8,9};		//  取值1-9，对应手势乱序数


		int removeCount = 3;	//  随机移除的个数
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		Collections.addAll(numbers, gestureIntArray);
		for (int i = removeCount; i > 0; i--)
			numbers.remove(randomInRange(0, numbers.size()));

		return numbers;
	}
	
	
	/**
	 * With min 0, nextInt(max) already gives 0..max-1 and the modulus by max+1 leaves it
	 * unchanged, so max 9 yields an index 0..8 that remove accepts. max must be positive or
	 * nextInt throws.
	 */
	private static int randomInRange(int min, int max) 
	{
		SecureRandom r = new SecureRandom();
		int result = r.nextInt(max);
		result  = result % (max - min + 1) + min;
		return result;
	}
	
	// 删除目录
	private static boolean deleteRecursively(File parent) {          
        // Depth-first: children are deleted before their parent, and the first failure stops the
        // walk and returns false, leaving the remaining entries in place.
        if (parent.isDirectory()) {          
            String[] children = parent.list();          
            for (int i = 0; i < children.length; i++) {          
                boolean  deletSuccess =     deleteRecursively(new File(parent, children[i]));           
                if (!deletSuccess) {          
                    return false;          
                    }          
                }          
            }          
              
        return parent.delete();          
    }  
}
