/*
 * Classifies the rows of the temp_calllog SQLite table by rewriting their data_type, and for
 * leftover rows also their operation_type, then offers counts by class. The main entry reads a
 * classification config from a JSON asset. It seeds temp_own_phone_type_calllog from that config
 * and applies its per-number types. It then marks rows in a fixed order: numbers starting with
 * 100, numbers found in temp_contact, mobile numbers among the rest, and finally everything left.
 * Each marking pass only changes rows whose data_type is still 0, so an earlier pass wins over a
 * later one. Progress goes to an optional callback against a fixed total of 11.
 */
package com.cx.tools.check.tel;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempCalllog;
import com.cx.tools.check.tel.entry.TelFirstClassifyItem;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXFileHelper;

import java.util.ArrayList;

import org.json.JSONArray;

public class SpecCalllogStrategy {
	private static final String TAG = "SpecCalllogStrategy";
	
	/**
	 * Base query aliasing temp_calllog as a, so every builder below appends a clause starting with
	 * "where".
	 */
	private static String default_sql = "select a.* from temp_calllog a ";

	/**
	 * 按分类标记临时通话记录
	 */
	public static void delSpecTempCalllog(Context context) {
		delSpecTempCalllog(null, context);
	}
	
	/**
	 * callBack may be null, in which case no progress is reported but all classification still
	 * runs; the steps must keep this order because later passes skip rows an earlier pass already
	 * typed.
	 */
	public static void delSpecTempCalllog(TelProgressCallBack callBack, Context context) {
		long strat = System.currentTimeMillis();
		CallLogClassifyManager classifyManager = new CallLogClassifyManager();
		JSONArray jsonArray = CXFileHelper.readFileJSONArrayAsset(context.getApplicationContext(), "calllogclassifyconfig.json");
		CXLog.d(TAG, "calllogclassifyconfig jsonArray" + jsonArray.toString());
		ArrayList<TelFirstClassifyItem> telList = classifyManager.getTelList(jsonArray);
		CXLog.d(TAG, "delSpecTempSms  telList.size()" + telList.size());
		classifyManager.creatTableTempOwnPhoneTypeCallLog();
		long millis = System.currentTimeMillis();
		// The seed table is filled from the config only when it holds no rows, so later runs reuse
		// the stored mapping instead of inserting it again; a null cursor skips the seeding as
		// well.
		Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb().rawQuery("select  * from temp_own_phone_type_calllog", null);
		if (cursor != null && cursor.getCount() <= 0) {
			long millis2 = System.currentTimeMillis();
			
			classifyManager.insertTelClassifyToDb(telList, TelSqlAdapter.getInstance().getSqliteDb());
			long millis3 = System.currentTimeMillis();
			CXLog.d(TAG, "delSpecTempCalllogTime insertTelClassifyToDb2 spend time:" + (millis3 - millis2));
		}
		if (cursor != null) {
			cursor.close();
		}
		ArrayList<TempOwnPhoneTypeItem> tempOwnPhoneTypeCallLogList = classifyManager.getTempOwnPhoneTypeCallLogList();
		int susCalllog = 0;
		if (tempOwnPhoneTypeCallLogList != null && tempOwnPhoneTypeCallLogList.size() > 0) {
			for (int i = 0; i < tempOwnPhoneTypeCallLogList.size(); i++) {
				// For each mapping, rows whose number equals vtype, or starts with 400 and ends
				// with vtype, get ctype; e.g. vtype 12345 matches 12345 and 40088812345. vtype is
				// placed unquoted in the equality.
				String sql = "update temp_calllog set data_type = " + tempOwnPhoneTypeCallLogList.get(i).ctype + " where number="
				        + tempOwnPhoneTypeCallLogList.get(i).vtype + " or number like '400%" + tempOwnPhoneTypeCallLogList.get(i).vtype + "'";
				CXLog.d(TAG, "delSpecTempCallLog  update sql = " + sql);
				TelSqlAdapter.getInstance().getSqliteDb().execSQL(sql);
				// report progress roughly six times over the list
				if (i % Math.max(1, tempOwnPhoneTypeCallLogList.size() / 6) == 0) {
					if (callBack != null) {
						// Here the counter only grows when a callback exists, while the later
						// steps increment it unconditionally.
						susCalllog++;
						callBack.telProgress(susCalllog, 11);
					}
				}
			}
		}
		
		// Numbers beginning with 100 are typed first so the broader passes below no longer see
		// them.
		ArrayList<TempCalllog> c100List = get100TempCalllogs();
		if(c100List != null && c100List.size() > 0){
			delSpecTempCalllogByClassify(c100List,TempCalllog.ARRANGETYPE.C100.toInt());
		}
		
		susCalllog++;
		if (callBack != null) {
			callBack.telProgress(susCalllog, 11);
		}
		
		long savedStart = System.currentTimeMillis();
		ArrayList<TempCalllog> savedList = getSavedTempCalllog();
		if (savedList != null && savedList.size() > 0) {
			delSpecTempCalllogByClassify(savedList,TempCalllog.ARRANGETYPE.SAVED.toInt());
		}
		susCalllog ++;
		if (callBack != null) {
			callBack.telProgress(susCalllog, 11);
		}

		long savedEnd = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempCalllogTime getSavedTempCalllog spend time:" + (savedEnd - savedStart));
		
		long strangerStart = System.currentTimeMillis();
		// Candidates are the still-default rows, one per number; only those that
		// classifyManager.isMobileNO accepts are marked as strangers.
		ArrayList<TempCalllog> temps = getStrangerTempCalllog();
		ArrayList<TempCalllog> tempStranger= new ArrayList<TempCalllog>();
		if (temps != null) {
			for(int i=0;i<temps.size();i++){
				if(classifyManager.isMobileNO(temps.get(i).number)){
					tempStranger.add(temps.get(i));
				}
			}
		}
		susCalllog ++;
		if (callBack != null) {
			callBack.telProgress(susCalllog, 11);
		}
		
		long strangerEnd = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempCalllogTime tempStranger spend time:" + (strangerEnd - strangerStart));
		if (tempStranger != null && tempStranger.size() > 0) {
			delSpecTempCalllogByClassify(tempStranger, TempCalllog.ARRANGETYPE.STRANGER.toInt());
		}
				
		// Whatever is still default after the stranger pass is re-typed as DEFAULT, which in
		// delSpecTempCalllogByClassify also sets operation_type to DEL.
		ArrayList<TempCalllog> otherList = getOtherCalllog();
		if (otherList != null && otherList.size() > 0) {
			delSpecTempCalllogByClassify(otherList,TempCalllog.ARRANGETYPE.DEFAULT.toInt());
		}
		susCalllog ++;
		if (callBack != null) {
			callBack.telProgress(susCalllog, 11);
		}
				
		long end = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempCalllogTime spend time:" + (end - strangerStart));
	}
 
 

	/**
	 * 获取其余未分类的通话记录
	 * @return
	 */
	private static ArrayList<TempCalllog> getOtherCalllog() {
		// Same query as getStrangerTempCalllog, but it is called after the stranger pass, so it
		// returns only the rows that pass left untyped.
		StringBuffer buffer = new StringBuffer(default_sql);
		buffer.append("where a.data_type=" + TempCalllog.ARRANGETYPE.DEFAULT.toInt());
		buffer.append(" ");
		buffer.append("and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
		buffer.append(" ");
		buffer.append("group by a.number  ");
		Log.d(TAG, "CalllogOther： " + buffer.toString());
		return TelSqlAdapter.getInstance().getTempCalllogs(buffer.toString());
	}
	
	/***
	 * 默认的标准处理
	 */
	private static ArrayList<TempCalllog> getDefaultTempCalllogs(String filter) {
		StringBuffer buffer = new StringBuffer(default_sql);
		buffer.append("where a.data_type=" + TempCalllog.ARRANGETYPE.DEFAULT.toInt());
		buffer.append(" ");
		buffer.append("and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
		buffer.append(" ");
		buffer.append("and a.number like ");
		buffer.append("'" + filter + "'");
		buffer.append(" ");
		buffer.append("group by a.number ");
		buffer.append(";");
		Log.d(TAG, "getDefaultTempCalllogs 100 ：" + buffer.toString());
		return TelSqlAdapter.getInstance().getTempCalllogs(buffer.toString());
	}
	
	/***
	 * 100标准处理
	 */
	private static ArrayList<TempCalllog> get100TempCalllogs() {
		return getDefaultTempCalllogs("100%");
	}
	
	/***
	 * 获取已存为联系人的通话记录
	 */
	private static ArrayList<TempCalllog> getSavedTempCalllog() {
		// 匹配通讯录中存储的号码
		return TelSqlAdapter.getInstance().getTempCalllogs(
		        " select b2.* from temp_contact a,(select b.* from temp_calllog b group by b.number) b2 "
		           + "where b2.data_type = 0"
		        		   + " and a.phonenumber!='' "
		        		   + " and (replace(a.phonenumber, '-', '') like '%'||b2.number||'%' "
		        		   + " or replace(a.phonenumber, '-', '') like '%'||replace(b2.number, '+86', '')||'%'"
		        		   + " or replace(a.phonenumber, '-', '') like '%+86'||b2.number||'%') ");
	}

	/**
	 * 获取陌生人
	 * @return
	 */
	private static ArrayList<TempCalllog> getStrangerTempCalllog() {
		StringBuffer buffer = new StringBuffer(default_sql);
		buffer.append("where a.data_type=" + TempCalllog.ARRANGETYPE.DEFAULT.toInt());
		buffer.append(" ");
		buffer.append("and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
		buffer.append(" ");
		buffer.append("group by a.number  ");
		Log.d(TAG, "CalllogStranger ：" + buffer.toString());
		return TelSqlAdapter.getInstance().getTempCalllogs(buffer.toString());
	}

	/**
	 * 根据分类删除特定的记录
	 * @param toDels
	 * @param type
	 */
	private static void delSpecTempCalllogByClassify(ArrayList<TempCalllog> toDels, int type) {
		// Returning early also avoids building an empty "in ()" list, which SQLite would reject.
		if (toDels == null || toDels.size() <= 0) {
			return;
		}
		Log.d(TAG, "delSpecTempCalllogByClassify temps size:" + toDels.size() + ",type=" + type);
		StringBuffer buffer = new StringBuffer("");
		buffer.append("update temp_calllog");
		buffer.append(" ");
		buffer.append("set ");
		// Only the DEFAULT class also flags rows for deletion; other classes change data_type
		// alone.
		if (type == TempCalllog.ARRANGETYPE.DEFAULT.toInt()) {
			buffer.append("operation_type=" + ArrangeOperationType.TYPE.DEL.toInt());
			buffer.append(", ");
		}
		buffer.append("data_type=" + type);
		buffer.append(" ");
		// Restricting to data_type 0 keeps types already set by earlier passes, since the list may
		// include numbers shared with rows typed before.
		buffer.append("where data_type=0 and temp_calllog.number in (");
		for (int i = 0; i < toDels.size(); i++) {
			// escape single quotes so the number stays a literal
			String number = String.valueOf(toDels.get(i).number).replace("'", "''");
			if (i == 0) {
				buffer.append("'" + number + "'");
			} else {
				buffer.append(",'" + number + "'");
			}
		}
		buffer.append(");");
		Log.d(TAG, "delSpecTempCalllogByClassify sql:" + buffer.toString());
		TelSqlAdapter.getInstance().updateTempCalllog(buffer.toString());
	}

	/**
	 * 获取默认的要删除的数量
	 * @return
	 */
	public static int getDefaultToDelCount() {
		// Counts rows typed STRANGER, SDK or C400, the classes this method groups as default
		// deletions; a count of 0 means none were classified that way.
		StringBuffer buffer = new StringBuffer(default_sql);
		buffer.append("where a.data_type in(");
		buffer.append(TempCalllog.ARRANGETYPE.STRANGER.toInt() + "");
		buffer.append("," + TempCalllog.ARRANGETYPE.SDK.toInt() );
		buffer.append(" ");
		buffer.append("," + TempCalllog.ARRANGETYPE.C400.toInt() );
		buffer.append(" ");
		buffer.append(");");
		Log.d(TAG, "getDefaultToDelCount sql:" + buffer.toString());
		return TelSqlAdapter.getInstance().getCount(buffer.toString());
	}
	
	/**
	 * @return 陌生通话记录的数量
	 */
	public static int getStrangerCalllogCount() {
		// Counts only the rows the stranger pass marked, independent of their operation_type.
		StringBuffer buffer = new StringBuffer(default_sql);
		buffer.append("where a.data_type in(");
		buffer.append(TempCalllog.ARRANGETYPE.STRANGER.toInt() + "");
		buffer.append(");");
		Log.d(TAG, "getDefaultToDelCount sql:" + buffer.toString());
		return TelSqlAdapter.getInstance().getCount(buffer.toString());
	}
	
	/**
	 * @return 400通话记录的数量
	 */
	public static int get400CalllogCount() {
		// Counts rows typed C400; that type is not set in this class, so these rows come from the
		// config mapping updates or from elsewhere.
		StringBuffer buffer = new StringBuffer(default_sql);
		buffer.append("where a.data_type in(");
		buffer.append(TempCalllog.ARRANGETYPE.C400.toInt() + "");
		buffer.append(");");
		Log.d(TAG, "getDefaultToDelCount sql:" + buffer.toString());
		return TelSqlAdapter.getInstance().getCount(buffer.toString());
	}
	
	/**
	 * @return 所有待处理的通话记录数量
	 */
	public static int getAllNeedArrangeCount() {
		
		// Every row counts except those typed REPEAT or NULL, including rows still untyped.
		StringBuffer buffer = new StringBuffer(default_sql)
			.append("where a.data_type !=" + TempCalllog.ARRANGETYPE.REPEAT.toInt())
			.append(" and a.data_type !=" +TempCalllog.ARRANGETYPE.NULL.toInt());
		
		return TelSqlAdapter.getInstance().getCount(buffer.toString());
	}
}
