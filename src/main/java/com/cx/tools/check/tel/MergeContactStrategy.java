/*
 * Finds contacts in temp_contact that share a name, or that share a number, and tags them with the
 * SAMENAME or SAMENUMBER data type. Both tags leave the operation type at DEFAULT, so the rows
 * stay open to later steps. delMergeContact runs the name pass before the number pass. The two
 * count methods then read back how many rows each tag holds.
 */
package com.cx.tools.check.tel;

import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempContact;

/**
 * 整理合并联系人
 */
public class MergeContactStrategy {

    private static final String TAG = MergeContactStrategy.class
            .getSimpleName();

    /**
     * Order matters. The name pass moves rows off data type DEFAULT, so the number pass neither
     * counts nor tags them. Example: A and B are both named X with number 1, and C is named Y with
     * number 1. Here A and B become SAMENAME, and number 1 then has only C left among DEFAULT
     * rows. A count of 1 fails "num >1", so C stays untagged.
     */
    public static void delMergeContact() {
        //删除同名
        delSameNameContact();
        //删除同号。
        delSameNumberContact();

    }

    private static void delSameNameContact() {
        long start = System.currentTimeMillis();
        StringBuffer sql = new StringBuffer("");
        sql.append("update temp_contact");
        sql.append(" set data_type=" + TempContact.ARRANGETYPE.SAMENAME.toInt());
        sql.append(" where displayname in(");
        sql.append("select displayname from (");
        // "!=''" drops empty names, and NULL names too, because a comparison with NULL is never
        // true. Such contacts are never grouped as same-name.
        sql.append("select a.[displayname] as displayname, count(a.displayname) as num from temp_contact a where a.[displayname]!=''");
        sql.append(" and a.data_type=" + TempContact.ARRANGETYPE.DEFAULT.toInt());
        sql.append(" and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(" group by a.displayname having num >1");
        sql.append(")");
        sql.append(")");
        // Repeating the DEFAULT filters on the outer update keeps rows that are already flagged
        // from being retagged, even when their name is one of the shared ones.
        sql.append(" and data_type=" + TempContact.ARRANGETYPE.DEFAULT.toInt());
        sql.append(" and operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(";");
        Log.d(TAG, "delSameNameContact sql:" + sql.toString());
        TelSqlAdapter.getInstance().updateTempContact(sql.toString());
        long end = System.currentTimeMillis();
        Log.d(TAG, "delSameNameContact spend time:" + (end - start));
    }

    private static void delSameNumberContact() {
        long start = System.currentTimeMillis();
        StringBuffer sql = new StringBuffer("");
        // The string is only a condition, with no update or where keyword. The adapter receives it
        // together with the DEFAULT operation type and the SAMENUMBER data type.
        sql.append("phonenumber in(");
        sql.append("select phonenumber from (");
        // Empty and NULL numbers are excluded, just as names are, so contacts without a number
        // never become same-number.
        sql.append("select a.[phonenumber] as phonenumber, count(a.phonenumber) as num from temp_contact a where a.[phonenumber]!=''");
        sql.append(" and a.data_type=" + TempContact.ARRANGETYPE.DEFAULT.toInt());
        sql.append(" and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(" group by a.phonenumber having num >1");
        sql.append(")");
        sql.append(")");
        sql.append(" and data_type=" + TempContact.ARRANGETYPE.DEFAULT.toInt());
        sql.append(" and operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        TelSqlAdapter.getInstance().updateTempContactByWhere(sql.toString(),
                ArrangeOperationType.TYPE.DEFAULT.toInt(), TempContact.ARRANGETYPE.SAMENUMBER.toInt());
        long end = System.currentTimeMillis();
        Log.d(TAG, "delSameNumberContact spend time:" + (end - start));
    }

    /**
     * Returns the number of SAMENAME rows, not distinct names. Two contacts named X and three
     * named Y give 5.
     */
    public static int getSameNameGroupCount() {
        StringBuffer sql = new StringBuffer();
        sql.append("select a.* from temp_contact a ");
        sql.append("where a.displayname!='' ");
        sql.append("and a.data_type=" + TempContact.ARRANGETYPE.SAMENAME.toInt() + " ");
        sql.append("and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt() + " ");
        sql.append(";");
        return TelSqlAdapter.getInstance().getTempContactCountBySql(
                sql.toString());
    }

    /**
     * Likewise counts SAMENUMBER rows that still have a non-empty number and a DEFAULT operation
     * type.
     */
    public static int getSameNumberGroupCount() {
        StringBuffer sql = new StringBuffer();

        sql.append("select a.* from temp_contact a ");
        sql.append("where a.phonenumber!='' ");

        sql.append("and a.data_type=" + TempContact.ARRANGETYPE.SAMENUMBER.toInt() + " ");
        sql.append("and a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt() + " ");
        sql.append(";");
        return TelSqlAdapter.getInstance().getTempContactCountBySql(
                sql.toString());
    }

}
