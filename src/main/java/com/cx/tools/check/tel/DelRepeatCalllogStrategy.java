/*
 * Flags duplicate call-log rows in temp_calllog with a single SQL update. Among rows still at the
 * DEFAULT operation and data type, any row whose number and date match a row with a lower _id is
 * set to DEL and REPEAT. getDelRepeatNum counts the rows flagged this way, so it reflects the most
 * recent update.
 */
package com.cx.tools.check.tel;

import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempCalllog;

public class DelRepeatCalllogStrategy {

    private static final String TAG = DelRepeatCalllogStrategy.class
            .getSimpleName();

    public static void delRepeatCalllog() {

        long start = System.currentTimeMillis();

        StringBuffer sql = new StringBuffer("");
        sql.append("update temp_calllog");
        sql.append(" set operation_type=" + ArrangeOperationType.TYPE.DEL.toInt());
        sql.append(",data_type=" + TempCalllog.ARRANGETYPE.REPEAT.toInt());
        //仅仅对默认的可操作项操作
        sql.append(" where operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(" and data_type=" + TempCalllog.ARRANGETYPE.DEFAULT.toInt());
      //筛选出重复的项进行归类，出现2条以上。
        sql.append(" and _id not in(");
        // The subquery takes the lowest _id in each number-and-date group. If _ids 3, 5 and 9
        // share both values, 3 stays DEFAULT and 5 and 9 are flagged. A row with no duplicate is
        // its own minimum, so it is left alone.
        sql.append("select min(a._id) from temp_calllog a");
        sql.append(" where a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(" and a.data_type=" + TempCalllog.ARRANGETYPE.DEFAULT.toInt());
        sql.append(" group by a.number,a.date");
        sql.append(")");

        TelSqlAdapter.getInstance().updateTempCalllog(sql.toString());
        long end = System.currentTimeMillis();
        Log.d(TAG, "delRepeatCalllog spend time:" + (end - start));
    }

    public static int getDelRepeatNum() {
        String sql = "select * from temp_calllog where operation_type="
                + ArrangeOperationType.TYPE.DEL.toInt() + " and data_type="
                + TempCalllog.ARRANGETYPE.REPEAT.toInt();
        // The count is of rows, so a group of n copies adds n-1.
        return TelSqlAdapter.getInstance().getTempCalllogCountBySql(sql);
    }

}
