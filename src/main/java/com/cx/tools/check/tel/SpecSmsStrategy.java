/*
 * Sorts the rows of the temp_sms table into categories by rewriting their data_type, and for the
 * leftover rows also their operation_type, through a fixed sequence of SQL passes. delSpecTempSms
 * seeds number rules from the smsclassifyconfig.json asset into temp_own_phone_type when that
 * table is empty, then applies each rule. It then labels rows as S100, as SAVED when they match a
 * contact number, as STRANGER when they come from a mobile number, and finally as DEFAULT with a
 * DEL operation type. The query helpers extend default_sql and pass the text to TelSqlAdapter,
 * while delSpecTempSmsByClassify writes labels back in batches of 500 ids. The public counters
 * read how many rows ended up under each data_type.
 */
package com.cx.tools.check.tel;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempSms;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXFileHelper;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 特殊短信归类：按号码规则为 temp_sms 中的短信标记 data_type / operation_type
 */

public class SpecSmsStrategy {
	private static final String TAG = SpecSmsStrategy.class.getSimpleName();
	/**
	 * Base SELECT with alias a; every query builder below appends its own where clause to it.
	 */
	private static String default_sql = "select a.* from temp_sms a ";

	/**
	 * Runs the same passes without progress callbacks.
	 */
	public static void delSpecTempSms(Context context)
	{
		delSpecTempSms(null,context);
	}
	
	/**
	 * Runs the passes in order, logging the time of each one to CXLog, and reports progress
	 * against a fixed total of 12. The stranger and default passes select only rows whose
	 * data_type and operation_type are both still DEFAULT, so a row moved off DEFAULT by an
	 * earlier pass is not picked up again, and reordering passes changes which label wins. The
	 * rule loop produces at most six ticks, and one more follows each of the five later stages.
	 */
	public static void delSpecTempSms(TelProgressCallBack progressCall,Context context)
	{
		// The TestTime and TestTestTime stamps swap roles from step to step, and each log line
		// prints the gap between the two most recent stamps.
		long delSpecTempSmsStartTime = 0; 
		delSpecTempSmsStartTime = System.currentTimeMillis();
		long delSpecTempSmsTestTime = 0;
		long delSpecTempSmsTestTestTime = 0;

		int progressCount = 0;// 当前进度

		delSpecTempSmsTestTime = System.currentTimeMillis();
		// smClassify is also used later for the mobile-number check in the stranger pass.
		SmsClassifyManager smClassify = new SmsClassifyManager();
		smClassify.creatTableTempOwnPhoneType();
		delSpecTempSmsTestTestTime = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempSmsTime creatTableTempOwnPhoneType spend time:" + (delSpecTempSmsTestTestTime - delSpecTempSmsTestTime));
		long readAndInsertStartTime = System.currentTimeMillis();
		Cursor cursor = TelSqlAdapter.getInstance().getSqliteDb().rawQuery("select  * from temp_own_phone_type", null);
		// Seeding happens only when the query returns no rows, so later runs reuse the rules
		// already stored; a null cursor skips seeding too.
		if(cursor != null && cursor.getCount()<=0)
		{
			delSpecTempSmsTestTestTime = System.currentTimeMillis();
			JSONArray jsonArray = CXFileHelper.readFileJSONArrayAsset(context.getApplicationContext(),"smsclassifyconfig.json");
			delSpecTempSmsTestTime = System.currentTimeMillis();
			CXLog.d(TAG, "delSpecTempSmsTime readFileJSONArrayAsset spend time:" + (delSpecTempSmsTestTime - delSpecTempSmsTestTestTime));
			// insert短信分类
			CXLog.d(TAG, "delSpecTempSms jsonArray" + jsonArray);
			delSpecTempSmsTestTestTime = System.currentTimeMillis();
			ArrayList<SmsFirstClassifyItem> arrayListSms = smClassify.getSmSList(jsonArray);
			delSpecTempSmsTestTime = System.currentTimeMillis();
			CXLog.d(TAG, "delSpecTempSmsTime getSmSList spend time:" + (delSpecTempSmsTestTime - delSpecTempSmsTestTestTime));
			delSpecTempSmsTestTestTime = System.currentTimeMillis();
			smClassify.insertSmsClassifyToDb(arrayListSms, TelSqlAdapter.getInstance().getSqliteDb());
			delSpecTempSmsTestTime = System.currentTimeMillis();
			CXLog.d(TAG, "delSpecTempSmsTime insertSmsClassifyToDb spend time:" + (delSpecTempSmsTestTime - delSpecTempSmsTestTestTime));
		}
		// The cursor is only used for its row count and is closed on both branches.
		if(cursor != null)
		{
			cursor.close();
		}
		delSpecTempSmsTestTestTime = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempSmsTime readFile+insertSms Total spend time:" + (delSpecTempSmsTestTestTime - readAndInsertStartTime));
		delSpecTempSmsTestTime = System.currentTimeMillis();
		ArrayList<TempOwnPhoneTypeItem> tempOwnPhoneTypeList = smClassify.getTempOwnPhoneTypeList();
		CXLog.d(TAG, "delSpecTempSms  tempOwnPhoneTypeList.size()"+tempOwnPhoneTypeList.size());
		// 寻找广告短信
		if (tempOwnPhoneTypeList != null && tempOwnPhoneTypeList.size() > 0) {
			for (int i = 0; i < tempOwnPhoneTypeList.size(); i++) {
				// Each rule rewrites data_type for rows whose address equals vtype or ends in
				// vtype after a "106" prefix. For vtype 12345 and ctype 7 the statement is "update
				// temp_sms set data_type = 7 where address=12345 or address like '106%12345'".
				// Rules run in list order, so a row matched by two rules keeps the later rule's
				// ctype.
				String sql_update ="update temp_sms set data_type = "+tempOwnPhoneTypeList.get(i).ctype+" where address="+tempOwnPhoneTypeList.get(i).vtype+" or address like " +
						"'106%"+ tempOwnPhoneTypeList.get(i).vtype+"'";
				TelSqlAdapter.getInstance().getSqliteDb().execSQL(sql_update);
				// Rounding the divisor up gives at most six ticks. For example, with 12 rules (size+5)/6 is 2
				// and ticks fire at i = 0, 2, 4, 6, 8 and 10; with 6 or fewer rules every rule ticks.
				if(i%Math.max(1, (tempOwnPhoneTypeList.size()+5)/6) == 0)
				{
					progressCount++;
					if(progressCall != null)
					{
						progressCall.telProgress(progressCount,12);
					}
				}
			}}
		// This tick follows the rule pass and fires even when the rule list is empty.
		if(progressCall != null)
		{
			progressCount++;
			progressCall.telProgress(progressCount,12);
		}
		delSpecTempSmsTestTime = System.currentTimeMillis();
		// 1 幂等处理数据库中的100短信
		ArrayList<TempSms> array = get100TempSmss();
		// The S100 pass sees only rows whose address starts with "100" and whose two columns are
		// still DEFAULT, so rows that a rule already relabelled keep that label.
		if (array != null && array.size() > 0) {
			delSpecTempSmsByClassify(array, TempSms.ARRANGETYPE.S100.toInt());
		}
		if(progressCall != null)
		{
			progressCount++;
			progressCall.telProgress(progressCount,12);
		}
		delSpecTempSmsTestTestTime = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempSmsTime s100 spend time:" + (delSpecTempSmsTestTestTime - delSpecTempSmsTestTime));

		delSpecTempSmsTestTime = System.currentTimeMillis();
		// 2 幂等 通讯录短信
		ArrayList<TempSms> tempSavedSmss = getSavedTempSms();
		delSpecTempSmsTestTestTime = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempSmsTime saved getSavedTempSms spend time:" + (delSpecTempSmsTestTestTime - delSpecTempSmsTestTime));
		delSpecTempSmsTestTime = System.currentTimeMillis();
		// SAVED is written onto every returned row, which covers all messages at a matched contact
		// address, even ones an earlier pass labelled.
		if (tempSavedSmss != null && tempSavedSmss.size() > 0) {
			delSpecTempSmsByClassify(tempSavedSmss, TempSms.ARRANGETYPE.SAVED.toInt());
		}
		delSpecTempSmsTestTestTime = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempSmsTime saved delSpecTempSmsByClassify  spend time:" + (delSpecTempSmsTestTestTime - delSpecTempSmsTestTime));
		if(progressCall != null)
		{
			progressCount++;
			progressCall.telProgress(progressCount,12);
		}
		delSpecTempSmsTestTime = System.currentTimeMillis();

		// 3 陌生人短信：1.短信号码是手机号 并且 2.通讯录不存在
		ArrayList<TempSms> tempStrangerSmsList = new ArrayList<TempSms>();
		// Stranger candidates are all rows still at DEFAULT; the loop keeps only addresses that
		// pass isMobileNO, and the rest stay DEFAULT for the final pass.
		final ArrayList<TempSms> tempstranger = getStrangerTempSms();
		if (tempstranger != null) {
			for (int i = 0; i < tempstranger.size(); i++) {
				if (smClassify.isMobileNO(tempstranger.get(i).address)) {
					tempStrangerSmsList.add(tempstranger.get(i));
					CXLog.d(TAG, "tempstranger.get(i).address = " + tempstranger.get(i).address);
				}
			}
		}
		if (tempStrangerSmsList != null && tempStrangerSmsList.size() > 0) {
			delSpecTempSmsByClassify(tempStrangerSmsList, TempSms.ARRANGETYPE.STRANGER.toInt());
		}
		if(progressCall != null)
		{
			progressCount++;
			progressCall.telProgress(progressCount,12);
		}
		delSpecTempSmsTestTestTime = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempSmsTime tempstranger spend time:" + (delSpecTempSmsTestTestTime - delSpecTempSmsTestTime));
		delSpecTempSmsTestTime = System.currentTimeMillis();
		// 4 剩余的默认数据
		final ArrayList<TempSms> mdefault = getDefaultTempSms();
		// Every row still at DEFAULT in both columns, including the non-mobile numbers skipped
		// above, gets DEFAULT data_type plus DEL operation_type.
		if (mdefault != null && mdefault.size() > 0) {
			delSpecTempSmsByClassify(mdefault, TempSms.ARRANGETYPE.DEFAULT.toInt());
		}
		if(progressCall != null)
		{
			progressCount++;
			progressCall.telProgress(progressCount,12);
		}
		delSpecTempSmsTestTestTime = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempSmsTime mdefault spend time:" + (delSpecTempSmsTestTestTime - delSpecTempSmsTestTime));
		delSpecTempSmsTestTime = System.currentTimeMillis();
		CXLog.d(TAG, "delSpecTempSmsTime spend time:" + (delSpecTempSmsTestTime - delSpecTempSmsStartTime));
	}

	/**
	 * 默认（未归类、未操作）且号码匹配给定 like 模式的短信
	 * 
	 * @param mdefaultSql address 的 like 匹配模式
	 */
	private static ArrayList<TempSms> getDefaultTempSmss(String mdefaultSql) {

		// With "100%" the query is "select a.* from temp_sms a where a.data_type=D and
		// a.operation_type=O and a.address like '100%';", where D and O are the DEFAULT codes. The
		// pattern goes between the quotes exactly as passed, so its % wildcard still works.
		StringBuffer sb = new StringBuffer(default_sql);
		sb.append("where a.data_type=" + TempSms.ARRANGETYPE.DEFAULT.toInt());
		sb.append(" ");
		sb.append("and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
		sb.append(" ");
		sb.append("and a.address like ");
		sb.append("'" + mdefaultSql + "'");
		sb.append(";");

		return TelSqlAdapter.getInstance().getTempSmss(sb.toString());
	}

	private static ArrayList<TempSms> get95TempSmss() {

		// Same selection for addresses that start with "95".
		return getDefaultTempSmss("95%");
	}

	private static ArrayList<TempSms> get100TempSmss() {

		return getDefaultTempSmss("100%");
	}

	/**
	 * 转义 SQL 字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps an address such as a'b inside its literal as 'a''b'. A
		// null address stays null and is then concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * SAVED("通讯录好友发送的"),
	 */
	private static ArrayList<TempSms> getSavedTempSms() {

		ArrayList<TempSms> tempSmss = null;
		// One row per thread_id is taken from temp_sms and kept if its data_type is 0, then
		// matched against contacts that have a non-empty number. After dashes are removed, the
		// contact number must contain the address, or the address without "+86", or "+86" followed
		// by the address. For example, contact "123-4567" becomes "1234567" and matches address
		// "+861234567" through the second test.
		String querySql = "select b2.* from temp_contact a,(select b.* from temp_sms b group by b.thread_id) b2  " +
				"where b2.data_type = 0 and a.phonenumber!=''  and " +
				"(replace(a.phonenumber, '-', '') like '%'||b2.address||'%'  or replace(a.phonenumber, '-', '') like '%'||replace(b2.address, '+86', '')||'%' or replace(a.phonenumber, '-', '') like '%+86'||b2.address||'%')";
		tempSmss = TelSqlAdapter.getInstance().getTempSmss(querySql);
		if(tempSmss !=null && tempSmss.size()!= 0)
		{
			// The join only finds addresses, so each address is re-queried in OR batches of 500 to
			// return every temp_sms row at it, whatever its data_type. With 1,200 addresses that
			// means three queries of 500, 500 and 200 terms. An address listed twice can land in
			// two batches, so dels may hold a row twice, and the later update by _id simply
			// repeats.
			StringBuffer sbInner = new StringBuffer();
			// 每 500 个号码查询一次
			final int step2Line = 500;
			int totallength = tempSmss.size();
			int innerAvailLine = 0;
			ArrayList dels = new ArrayList();
			for (int i = 0; i < totallength; i++) {
				// The buffer is reset at the top of the next iteration, after the full batch has
				// already been queried below.
				if (innerAvailLine == step2Line) {
					innerAvailLine = 0;
					sbInner = new StringBuffer();
				}
				if (innerAvailLine == 0) {
					sbInner.append("address='" + escapeSql(tempSmss.get(i).address) + "'");
				} else {
					sbInner.append(" or " + "address='" + escapeSql(tempSmss.get(i).address) + "'");
				}
				innerAvailLine++;

				// A batch is flushed when it reaches 500 terms or at the last address, so a short
				// final batch is still queried.
				if (innerAvailLine == step2Line || i == totallength - 1) {
					String delSql = "select * from temp_sms where " + sbInner.toString() ;
					final ArrayList<TempSms> delTempList = TelSqlAdapter.getInstance().getTempSmss(delSql);
					if (delTempList != null) {
						dels.addAll(delTempList);
					}
				}
			}
			return dels;
		}
		// Returns null, not an empty list, when the join matched nothing; the caller checks for
		// both.
		return null;
	}

	/**
	 * 陌生人发的
	 */
	private static ArrayList<TempSms> getStrangerTempSms() {

		// Same query as getDefaultTempSms, selecting every row still at DEFAULT in both columns
		// with no address filter; the mobile-number filtering happens in the caller.
		StringBuffer sb = new StringBuffer(default_sql);
		sb.append("where a.data_type=" + TempSms.ARRANGETYPE.DEFAULT.toInt());
		sb.append(" ");
		sb.append("and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
		sb.append(" ");
		Log.d(TAG, "陌生人 ：" + sb.toString());
		return TelSqlAdapter.getInstance().getTempSmss(sb.toString());
	}

	private static ArrayList<TempSms> getDefaultTempSms() {

		StringBuffer sb = new StringBuffer(default_sql);
		sb.append("where a.data_type=" + TempSms.ARRANGETYPE.DEFAULT.toInt());
		sb.append(" ");
		sb.append("and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
		sb.append(" ");
		Log.d(TAG, "其他 = 默认  ：" + sb.toString());
		return TelSqlAdapter.getInstance().getTempSmss(sb.toString());
	}


	
	/**
	 * Writes valueDataType onto each listed row by _id, and only the DEFAULT pass also sets
	 * operation_type to DEL. Ids go in batches of 500, so 1,001 rows give three updates with 500,
	 * 500 and 1 ids. A null or empty list returns before any SQL is built.
	 */
	private static void delSpecTempSmsByClassify(ArrayList<TempSms> tempSmss, int valueDataType) {
		if (tempSmss == null || tempSmss.size() <= 0) {
			return;
		}
		CXLog.d(TAG, "delSpecTempSmsByClassify temps size:" + tempSmss.size() + ",type=" + valueDataType);
		String sql = "";
		StringBuffer sb = new StringBuffer("");
		sb.append("update temp_sms");
		sb.append(" ");
		sb.append("set ");
		if (valueDataType == TempSms.ARRANGETYPE.DEFAULT.toInt()) {
			sb.append("operation_type=" + ArrangeOperationType.TYPE.DEL.toInt());
			sb.append(", ");
		}
		sb.append("data_type=" + valueDataType);
		sb.append(" ");
		sb.append("where ");

		StringBuffer sbInner = new StringBuffer();
		// 每 500 条更新一次
		final int step2Line = 500;
		int totallength = tempSmss.size();
		int innerAvailLine = 0;
		for (int i = 0; i < totallength; i++) {
			if (innerAvailLine == step2Line) {
				innerAvailLine = 0;
				sbInner = new StringBuffer();
			}

			if (innerAvailLine == 0) {
				sbInner.append(" _id = " + tempSmss.get(i)._id);
			} else {
				sbInner.append(" or _id = " + tempSmss.get(i)._id);
			}
			innerAvailLine++;

			if (innerAvailLine == step2Line || i == totallength - 1) {
				// The fixed "update ... where " prefix in sb is reused for every batch; only
				// sbInner changes.
				sql = sb.toString() + sbInner.toString();
				TelSqlAdapter.getInstance().updateTempSms(sql);
			}
		}
	}

	public static int getDefaultToDelCount() {

		// Counts rows labelled DEFAULT or SDK, whatever their operation_type; the text reads "...
		// where a.data_type in(D,S );".
		StringBuffer sb = new StringBuffer(default_sql);
		sb.append("where a.data_type in(");
		sb.append(TempSms.ARRANGETYPE.DEFAULT.toInt());
		sb.append("," + TempSms.ARRANGETYPE.SDK.toInt());
		sb.append(" ");
		sb.append(");");
		CXLog.d(TAG, "getDefaultToDelCount sql:" + sb.toString());
		return TelSqlAdapter.getInstance().getCount(sb.toString());
	}

	public static int get1065And1069SmsCount() {

		// Counts rows labelled S1065 or S1069.
		StringBuffer sb = new StringBuffer(default_sql);
		sb.append("where a.data_type in(");
		sb.append(TempSms.ARRANGETYPE.S1065.toInt());
		sb.append("," + TempSms.ARRANGETYPE.S1069.toInt());
		sb.append(");");
		Log.d(TAG, "getDefaultToDelCount sql:" + sb.toString());
		return TelSqlAdapter.getInstance().getCount(sb.toString());
	}

	public static int get400SmsCount() {

		// Counts rows labelled S400.
		StringBuffer sb = new StringBuffer(default_sql);
		sb.append("where a.data_type in(");
		sb.append("" + TempSms.ARRANGETYPE.S400.toInt());
		sb.append(");");
		Log.d(TAG, "getDefaultToDelCount sql:" + sb.toString());
		return TelSqlAdapter.getInstance().getCount(sb.toString());
	}

	/**
	 * Counts rows at STRANGER data_type, regardless of operation_type.
	 */
	public static int getStrangerSmsCount() {

		StringBuffer sb = new StringBuffer(default_sql);
		sb.append("where a.data_type in(");
		sb.append("" + TempSms.ARRANGETYPE.STRANGER.toInt());
		sb.append(");");
		Log.d(TAG, "getDefaultToDelCount sql:" + sb.toString());
		return TelSqlAdapter.getInstance().getCount(sb.toString());
	}
	public static int getAllNeedArrangeCount() {

		// Counts rows whose data_type is neither REPEAT nor NULL and whose type column is not 3.
		StringBuffer sb = new StringBuffer(default_sql);
		sb.append("where a.data_type !=" + TempSms.ARRANGETYPE.REPEAT.toInt());
		sb.append(" and a.data_type !=" + TempSms.ARRANGETYPE.NULL.toInt());
		sb.append(" and a.type != 3");
		return TelSqlAdapter.getInstance().getCount(sb.toString());
	}
}
