/*
 * Marks SMS rows with an empty address as deleted with the NULL data type, and getNullNum queries
 * the rows left in that marked state through TelSqlAdapter.
 */
package com.cx.tools.check.tel;

import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempSms;

public class DelNullSmsStrategy {
    private final static String TAG = DelNullSmsStrategy.class.getSimpleName();

    /**
     * Only rows still at the DEFAULT operation and data type change, so earlier classifications
     * stay; an address holding SQL NULL does not equal '' and is not matched.
     */
    public static void delNullSms() {
        long before = System.currentTimeMillis();
        StringBuffer sbUpdate = new StringBuffer("");
        sbUpdate.append("update temp_sms");
        sbUpdate.append(" set operation_type=" + ArrangeOperationType.TYPE.DEL.toInt());
        sbUpdate.append(",data_type=" + TempSms.ARRANGETYPE.NULL.toInt());
        sbUpdate.append(" where address=''");
        sbUpdate.append(" and operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sbUpdate.append(" and data_type=" + TempSms.ARRANGETYPE.DEFAULT.toInt());
        Log.d(TAG, "delNullSms sql:" + sbUpdate.toString());
        TelSqlAdapter.getInstance().updateTempSms(sbUpdate.toString());
        long after = System.currentTimeMillis();
        Log.d(TAG, "delNullSms spend time:" + (after - before));
    }

    /**
     * The select covers every SMS row in the DEL and NULL state, including rows marked by earlier
     * runs.
     */
    public static int getNullNum() {
        String sql = "select * from temp_sms where operation_type=" + ArrangeOperationType.TYPE.DEL.toInt()
                + " and data_type=" + TempSms.ARRANGETYPE.NULL.toInt();
        return TelSqlAdapter.getInstance().getTempSmsCountBySql(sql);
    }
}
