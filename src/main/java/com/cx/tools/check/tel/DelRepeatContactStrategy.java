/*
 * Flags duplicate contacts in temp_contact with one SQL update. Among rows still at the DEFAULT
 * operation and data type, any row whose phonenumber and displayname both match a row with a lower
 * _id gets DEL and REPEAT. Rows that another step has already moved off DEFAULT are neither
 * compared nor changed. getDelRepeatNum reads back how many rows the update flagged.
 */
package com.cx.tools.check.tel;

import android.util.Log;

import com.cx.tools.check.tel.db.TelSqlAdapter;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempContact;

/**
 * 筛选重复联系人
 * 
 *
 * 类描述： 有同名同号同姓名的多条重复联系人
 */
public class DelRepeatContactStrategy {

    private static final String TAG = DelRepeatContactStrategy.class
            .getSimpleName();

    public static void delRepeatContact() {
        long start = System.currentTimeMillis();

        StringBuffer sql = new StringBuffer("");
        sql.append("update temp_contact");
        sql.append(" set operation_type=" + ArrangeOperationType.TYPE.DEL.toInt());
        sql.append(",data_type=" + TempContact.ARRANGETYPE.REPEAT.toInt());
        //仅仅对默认的可操作项操作
        sql.append(" where operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(" and data_type=" + TempContact.ARRANGETYPE.DEFAULT.toInt());
        
        //筛选出重复的项进行归类，出现2条以上。
        sql.append(" and _id not in(");
        // Each phonenumber-and-displayname group keeps its lowest _id. If _ids 4 and 7 share both
        // values, 4 stays DEFAULT and only 7 is flagged. A single contact is its own minimum and
        // stays unflagged.
        sql.append("select min(a._id) from temp_contact a");
        sql.append(" where a.operation_type=" + ArrangeOperationType.TYPE.DEFAULT.toInt());
        sql.append(" and a.data_type=" + TempContact.ARRANGETYPE.DEFAULT.toInt());
        sql.append(" group by a.phonenumber,a.displayname");
        sql.append(")");
        
        TelSqlAdapter.getInstance().updateTempContact(sql.toString());
        long end = System.currentTimeMillis();
        Log.d(TAG, "delRepeatContact spend time:" + (end - start));
    }

    public static int getDelRepeatNum() {
        String sql = "select * from temp_contact where operation_type="
                + ArrangeOperationType.TYPE.DEL.toInt() + " and data_type="
                + TempContact.ARRANGETYPE.REPEAT.toInt();
        // Counts flagged rows, not groups, so three copies of one contact add 2.
        return TelSqlAdapter.getInstance().getTempContactCountBySql(sql);
    }
}
