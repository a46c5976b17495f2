/*
 * Marks call-log rows with an empty number as deleted with the NULL data type, and getNullNum
 * queries the rows left in that marked state, both through TelSqlAdapter.
 */
package com.cx.tools.check.tel;

import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempCalllog;

public class DelNullCalllogStrategy {
    private final static String TAG = DelNullCalllogStrategy.class.getSimpleName();

    /**
     * Only rows still at the DEFAULT operation and data type change, so rows already classified by
     * another step keep their state; a number column holding SQL NULL does not equal '' and is not
     * matched.
     */
    public static void delNullCalllog() {
        long before = System.currentTimeMillis();
        StringBuffer sbUpdate = new StringBuffer("");
        sbUpdate.append("update temp_calllog");
        sbUpdate.append(" set operation_type=" + ArrangeOperationType.TYPE.DEL.toInt());
        sbUpdate.append(",data_type=" + TempCalllog.ARRANGETYPE.NULL.toInt());
        sbUpdate.append(" where number=''");
        sbUpdate.append(" and operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sbUpdate.append(" and data_type=" + TempCalllog.ARRANGETYPE.DEFAULT.toInt());
        Log.d(TAG, "delNullCalllog sql:" + sbUpdate.toString());
        TelSqlAdapter.getInstance().updateTempCalllog(sbUpdate.toString());
        long after = System.currentTimeMillis();
        Log.d(TAG, "delNullCalllog spend time:" + (after - before));
    }

    /**
     * The select covers every row in the DEL and NULL state, including rows marked by earlier
     * runs, not only the last update.
     */
    public static int getNullNum() {
        String sql = "select * from temp_calllog where operation_type=" + ArrangeOperationType.TYPE.DEL.toInt()
                + " and data_type=" + TempCalllog.ARRANGETYPE.NULL.toInt();
        return TelSqlAdapter.getInstance().getTempCalllogCountBySql(sql);
    }
}
