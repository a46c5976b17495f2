/*
 * Flags duplicate messages in temp_sms with one SQL update. Among rows still at the DEFAULT
 * operation and data type, each message whose address and date match a message with a lower _id
 * gets DEL and REPEAT. getDelRepeatNum counts the rows flagged, so call it after delRepeatSms for
 * a current figure.
 */
package com.cx.tools.check.tel;

import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempSms;

/**
 * 删除重复短信
 * 
 *
 * 类描述：有2条以上同联系人，同时间的短信
 */
public class DelRepeatSmsStrategy {

    private static final String TAG = DelRepeatSmsStrategy.class
            .getSimpleName();

    /**
     * Marks repeats keyed on address and date, keeping the lowest _id of each pair among DEFAULT
     * rows.
     */
    public static void delRepeatSms() {
        long start = System.currentTimeMillis();

        StringBuffer sql = new StringBuffer("");
        sql.append("update temp_sms");
        sql.append(" set operation_type=" + ArrangeOperationType.TYPE.DEL.toInt());
        sql.append(",data_type=" + TempSms.ARRANGETYPE.REPEAT.toInt());
        //仅仅对默认的可操作项操作
        sql.append(" where operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(" and data_type=" + TempSms.ARRANGETYPE.DEFAULT.toInt());
      //筛选出重复的项进行归类，出现2条以上。
        sql.append(" and _id not in(");
        // A group can hold any number of rows, not just two. With _ids 10, 11 and 12 sharing one
        // address and date, 10 stays DEFAULT and 11 and 12 are flagged. Because the subquery
        // applies the same DEFAULT filters, rows already handled elsewhere never count as a kept
        // original.
        sql.append("select min(a._id) from temp_sms a");
        sql.append(" where a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(" and a.data_type=" + TempSms.ARRANGETYPE.DEFAULT.toInt());
        sql.append(" group by a.address,a.date");
        sql.append(")");

        TelSqlAdapter.getInstance().updateTempSms(sql.toString());
        long end = System.currentTimeMillis();
        Log.d(TAG, "delRepeatSms spend time:" + (end - start));
    }

    public static int getDelRepeatNum() {
        String sql = "select * from temp_sms where operation_type="
                + ArrangeOperationType.TYPE.DEL.toInt() + " and data_type="
                + TempSms.ARRANGETYPE.REPEAT.toInt();
        // Counts every flagged row, so each group of n copies adds n-1.
        return TelSqlAdapter.getInstance().getTempSmsCountBySql(sql);
    }

}
