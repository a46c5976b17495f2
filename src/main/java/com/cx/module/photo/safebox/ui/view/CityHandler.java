/*
 * Loads province and city lists from the bundled area.json asset and serves them as parallel name
 * and code lists for pickers. loadAllCityData must run first. It reads the asset once, builds the
 * province list from the area0 object, and builds a map from province code to city list from the
 * area1 object. getProvinces and getCity then clear and refill shared list instances in place, so
 * a list returned earlier changes on the next call. getIndexOf reads the province text list, so it
 * relies on getProvinces having run.
 */
package com.cx.module.photo.safebox.ui.view;

import android.content.Context;

import com.cx.tools.utils.CXUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityHandler {

	private Context mContext;
    private ArrayList<String> mProvinceTextList  = new ArrayList<String>();
    private ArrayList<String> mCityTextList = new ArrayList<String>();

	/**
	 * Index-aligned with the province text list after getProvinces; during parsing it first
	 * collects every area0 key.
	 */
	public  ArrayList<String> mProvinceCodeList = new ArrayList<String>();
	/**
	 * Index-aligned with the city text list after getCity; parsing first fills it with every city
	 * id across all provinces.
	 */
	public  ArrayList<String> mCityCodeList     = new ArrayList<String>();

	private List<CityInfo> mProvinceList            = new ArrayList<CityInfo>();
	/**
	 * Keyed by the area1 object's keys, which getCity looks up with a province code, so those keys
	 * are expected to match the area0 codes.
	 */
	private HashMap<String,List<CityInfo>> mCityMap = new HashMap<String,List<CityInfo>>();

	/**
	 * City name to city id across all provinces; a later duplicate name overwrites the earlier id.
	 */
	private HashMap<String,String> mSearchMap = new HashMap<String,String>();
	
	public CityHandler(Context context){
		this.mContext 					= context;
	}
	
	public ArrayList<String> getProvinceCodeList(){
		return mProvinceCodeList;
	}
	public ArrayList<String> getCityCodeList(){
		return mCityCodeList;
	}


	/**
	 * Clears and rebuilds the province name and code lists from the parsed province list in the
	 * same order, so index i in both refers to one province, and returns the shared name list.
	 */
	public ArrayList<String> getProvinces(){

		if(mProvinceCodeList.size()>0){
			mProvinceCodeList.clear();
		}
		
		if(mProvinceTextList.size()>0){
			mProvinceTextList.clear();
		}
        for (int i = 0;i<mProvinceList.size();i++) {
        	mProvinceTextList.add(mProvinceList.get(i).getCity_name());
        	mProvinceCodeList.add(mProvinceList.get(i).getId());
        }
		return mProvinceTextList;
	}

	/**
	 * Returns the position of the first province whose name starts with the given prefix, or -1.
	 * The loop bound is the text list size, so before getProvinces has filled it the result is
	 * always -1. With names [A, Gua, Gub], the prefix Gu yields 1.
	 */
	public int getIndexOf(String province){

		int listsize = mProvinceTextList.size();

		for(int i=0;i<listsize;i++){
			if(mProvinceList.get(i).getCity_name().startsWith(province)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the shared city name and code lists for one province; provinceCode must be a key
	 * present in the area1 data because the looked-up list is iterated directly.
	 */
	public ArrayList<String> getCity(String provinceCode){
		
		if(mCityCodeList.size()>0){
			mCityCodeList.clear();
		}
        
        if(mCityTextList.size()>0){
        	mCityTextList.clear();
        }

		List<CityInfo> cityList = new ArrayList<CityInfo>();
		cityList                = mCityMap.get(provinceCode);

		for (int i = 0; i<cityList.size();i++) {
			mCityTextList.add(cityList.get(i).getCity_name());
			mCityCodeList.add(cityList.get(i).getId());
		}
		
		return mCityTextList;
	}

	public String getCityCodeByName(String cityName){
		if(!CXUtil.isEmpty(cityName)&&mCityCodeList!=null){
			int listsize = mCityCodeList.size();

			for(int i=0;i<listsize;i++){
			}
		}

		return "";
	}


	/**
	 * 加载数据
	 */
	public void loadAllCityData(){
		// The whole asset is read once into a string, then parsed separately for each root node.
		String cityData = readAssets(mContext,"area.json");
		//读取省级数据
		mProvinceList = getJSONParserResult(cityData,"area0");
		//读取城市数据
		mCityMap = getJSONParserResultArray(cityData,"area1");
	}

	/**
	 * 解析省份数据
	 * @param province_rootname 省份数据的根节点名
	 */
	private List<CityInfo> getJSONParserResult(String cityData ,String province_rootname){

		List<CityInfo> provinceList = new ArrayList<CityInfo>();
		JsonParser jsonParser       = new JsonParser();
		JsonElement root            = jsonParser.parse(cityData);

		// area0 is a flat object of code to name: {"p1":"NameA"} gives a CityInfo with id p1 and
		// name NameA, and entries keep the object's order.
		JsonObject json = root.getAsJsonObject().getAsJsonObject(province_rootname);

		for(Map.Entry<String, JsonElement> entry : json.entrySet()){
			CityInfo provinceInfo = new CityInfo();
			provinceInfo.setCity_name(entry.getValue().getAsString());
			provinceInfo.setId(entry.getKey());
			mProvinceCodeList.add(entry.getKey());
			provinceList.add(provinceInfo);
		}
		return provinceList;
	}

	/**
	 * 解析城市数据，按省份编号分组
	 * @param rootname 城市数据的根节点名
	 */
	private HashMap<String, List<CityInfo>> getJSONParserResultArray(String cityData,String rootname){

		HashMap<String, List<CityInfo>> hashMap = new HashMap<String, List<CityInfo>>();

		JsonParser jsonParser = new JsonParser();
		JsonElement root      = jsonParser.parse(cityData);
		JsonObject json       = root.getAsJsonObject().getAsJsonObject(rootname);


		for(Map.Entry<String, JsonElement> entry : json.entrySet()) {

			List<CityInfo> cityInfoList = new ArrayList<CityInfo>();
			// Each area1 value is an array of two-element [name, id] arrays:
			// "p1":[["CityA","c1"],["CityB","c2"]] becomes two CityInfo entries stored under p1.
			JsonArray jsonarray         = entry.getValue().getAsJsonArray();

			for (int i = 0; i < jsonarray.size(); i++) {

				CityInfo cityInfo = new CityInfo();
				cityInfo.setCity_name(jsonarray.get(i).getAsJsonArray().get(0).getAsString());
				cityInfo.setId(jsonarray.get(i).getAsJsonArray().get(1).getAsString());
				mCityCodeList.add(jsonarray.get(i).getAsJsonArray().get(1).getAsString());

				mSearchMap.put(jsonarray.get(i).getAsJsonArray().get(0).getAsString(),jsonarray.get(i).getAsJsonArray().get(1).getAsString());
				cityInfoList.add(cityInfo);
			}
			hashMap.put(entry.getKey(), cityInfoList);
		}
		return hashMap;
	}

	/**
	 * Reads an asset fully into memory in 1 KB chunks and decodes it as UTF-8; on any IOException
	 * it prints the stack trace and returns null.
	 */
	public static  String readAssets(Context context, String path){
		String content = null;
		InputStream in = null;
		try {
			in       =context.getAssets().open(path);
			
			if (in != null) {
				byte[] buffer    = new byte[1024];
				int len          = 0;
				ByteArrayOutputStream bos   = new ByteArrayOutputStream();
				try {
					while ((len = in.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					in.close();
					bos.close();
					content =new String(bos.toByteArray(), "UTF-8");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;	
	}
}
