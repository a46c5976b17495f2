/*
 * Turns the contacts provider's name and phone data rows into flat TempContact records and a
 * number-to-name map. getProjectArranges reads the raw rows into ProjectArrange objects and sorts
 * them. getTempContactFromProjectArrange groups those by contact id, keeping the first name row
 * and every phone row. getDisplayNameFromPhoneBook builds its map from that list. Each step calls
 * the one before it, so every call queries the provider afresh.
 */
package com.cx.tools.check.tel.sysapi;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.cx.tools.check.tel.TelUtils;
import com.cx.tools.check.tel.entry.ArrangeOperationType;
import com.cx.tools.check.tel.entry.TempContact;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LocalSystemContactApi {
    private final static String TAG = LocalSystemContactApi.class.getSimpleName();

    private static final String[] PROJECTION = new String[]{
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2,
            ContactsContract.Data._ID,
    };

    /**
     * Reads the name and phone rows of every contact, sorted by _id. Returns an empty list when
     * there is no resolver, the query fails or finds nothing.
     */
    public static ArrayList<ProjectArrange> getProjectArranges(final Context context) {
        ArrayList<ProjectArrange> arranges = new ArrayList<ProjectArrange>();
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null)
            return arranges;
        Cursor cursor = null;
        try {
            // The selection binds the two MIME types as arguments, so structured-name rows and
            // phone rows arrive in one cursor.
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION,
                    ContactsContract.Data.MIMETYPE + " in (?,?)", new String[]{
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            if (cursor == null || !cursor.moveToFirst())
                return arranges;
            do {
                ProjectArrange arrange = new ProjectArrange();
                arrange.contact_id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                arrange.mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                arrange.data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                arrange.data2 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2));
                arrange._id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
                arranges.add(arrange);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // An exception keeps the rows read so far; they are still sorted and returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The grouping below depends on this order: it decides which name row is kept for a
        // contact and in what order contacts and their numbers come out.
        Collections.sort(arranges);
        return arranges;
    }

    /**
     * One TempContact per phone row, whose _id is that data row's _id, so ids never repeat. A
     * contact without a phone gives one entry with phonenumber "" and the _id of its name row.
     * Numbers lose all spaces. Returns null when there are no contacts.
     */
    public static ArrayList<TempContact> getTempContactFromProjectArrange(final Context context) {
        ArrayList<ProjectArrange> arranges = getProjectArranges(context);
        if (arranges.size() <= 0)
            return null;
        HashMap<Integer, ProjectArrange> names = new HashMap<Integer, ProjectArrange>();
        // LinkedHashMap keeps contacts in the order their first row appeared, and that becomes the
        // output order. A name row also registers an empty phone list, so contacts without phones
        // still appear.
        LinkedHashMap<Integer, ArrayList<ProjectArrange>> phones = new LinkedHashMap<Integer, ArrayList<ProjectArrange>>();
        for (ProjectArrange arrange : arranges) {
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(arrange.mimetype)) {
                if (!phones.containsKey(arrange.contact_id))
                    phones.put(arrange.contact_id, new ArrayList<ProjectArrange>());
                phones.get(arrange.contact_id).add(arrange);
            } else if (!names.containsKey(arrange.contact_id)) {
                names.put(arrange.contact_id, arrange);
                if (!phones.containsKey(arrange.contact_id))
                    phones.put(arrange.contact_id, new ArrayList<ProjectArrange>());
            }
        }
        ArrayList<TempContact> contacts = new ArrayList<TempContact>();
        for (Integer contactId : phones.keySet()) {
            ProjectArrange name = names.get(contactId);
            // A contact with phones but no name row gets displayname "".
            String displayname = name == null ? "" : TelUtils.formatNullStr(name.data1);
            ArrayList<ProjectArrange> numbers = phones.get(contactId);
            // An empty list can only come from a name row, so name is non-null here.
            if (numbers.size() == 0) {
                contacts.add(createTempContact(name._id, displayname, ""));
                continue;
            }
            for (ProjectArrange number : numbers) {
                // Example: contact 7 with name row _id 20 "A" and phone rows _id 21 "1 2" and _id
                // 22 "3" yields (21, "A", "12") and (22, "A", "3").
                contacts.add(createTempContact(number._id, displayname,
                        TelUtils.formatNullStr(number.data1).replaceAll(" ", "")));
            }
        }
        CXLog.d(TAG, "getTempContactFromProjectArrange size :" + contacts.size());
        return contacts;
    }

    private static TempContact createTempContact(int id, String displayname, String phonenumber) {
        TempContact contact = new TempContact();
        contact._id = id;
        contact.displayname = displayname;
        contact.phonenumber = phonenumber;
        contact.operationtype = ArrangeOperationType.TYPE.DEFAULT.toInt();
        contact.datatype = TempContact.ARRANGETYPE.DEFAULT.toInt();
        return contact;
    }

    /**
     * Maps each number, without spaces, to its contact's name. Never null: no contacts give an
     * empty map.
     */
    public static HashMap<String, String> getDisplayNameFromPhoneBook(final Context context) {
        HashMap<String, String> nameMap = new HashMap<String, String>();
        ArrayList<TempContact> contacts = getTempContactFromProjectArrange(context);
        if (contacts == null)
            return nameMap;
        for (TempContact contact : contacts) {
            // Empty numbers from contacts without phones are skipped. When two contacts share a
            // number, the one later in the list overwrites the name.
            if (!TelUtils.isNullOrEmpty(contact.phonenumber))
                nameMap.put(contact.phonenumber, contact.displayname);
        }
        return nameMap;
    }
}
