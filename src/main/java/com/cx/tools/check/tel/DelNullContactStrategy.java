/*
 * Marks contact rows with an empty phonenumber as deleted with the NULL data type, and getNullNum
 * queries the rows left in that marked state through TelSqlAdapter.
 */
package com.cx.tools.check.tel;

import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempContact;

public class DelNullContactStrategy {
    private final static String TAG = DelNullContactStrategy.class.getSimpleName();

    /**
     * Only rows still at the DEFAULT operation and data type change, leaving rows other steps
     * already classified untouched; a phonenumber holding SQL NULL does not equal '' and is
     * skipped.
     */
    public static void delNullContact() {
        long before = System.currentTimeMillis();
        StringBuffer sbUpdate = new StringBuffer("");
        sbUpdate.append("update temp_contact");
        sbUpdate.append(" set operation_type=" + ArrangeOperationType.TYPE.DEL.toInt());
        sbUpdate.append(",data_type=" + TempContact.ARRANGETYPE.NULL.toInt());
        sbUpdate.append(" where phonenumber=''");
        sbUpdate.append(" and operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sbUpdate.append(" and data_type=" + TempContact.ARRANGETYPE.DEFAULT.toInt());
        Log.d(TAG, "delNullContact sql:" + sbUpdate.toString());
        TelSqlAdapter.getInstance().updateTempContact(sbUpdate.toString());
        long after = System.currentTimeMillis();
        Log.d(TAG, "delNullContact spend time:" + (after - before));
    }

    /**
     * The select covers every contact row in the DEL and NULL state, so rows marked by earlier
     * runs are included too.
     */
    public static int getNullNum() {
        String sql = "select * from temp_contact where operation_type=" + ArrangeOperationType.TYPE.DEL.toInt()
                + " and data_type=" + TempContact.ARRANGETYPE.NULL.toInt();
        return TelSqlAdapter.getInstance().getTempContactCountBySql(sql);
    }
}
