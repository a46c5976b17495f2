/*
 * Holds two number-keyed caches, contact display names and SMS thread ids, which init loads
 * together from the system contact and SMS stores; one lazily created instance shares them. Every
 * lookup removes spaces, tries the number as given, then tries one alternate form made by dropping
 * a leading +86 or adding one. init must run before any lookup because both maps start null, and
 * each later init replaces them wholesale.
 */
package com.cx.tools.tel;

import android.content.Context;

import com.cx.tools.check.tel.TelUtils;
import com.cx.tools.check.tel.sysapi.LocalSystemContactApi;
import com.cx.tools.check.tel.sysapi.LocalSystemSmsApi;
import com.cx.tools.loglocal.CXLog;

import java.util.HashMap;

/**
 * 缓存联系人姓名与短信会话id，按号码查询（兼容+86前缀）
 */
public class TelDisplayNameUtils {

    private HashMap<String, String> displayNameMap = null;
    private HashMap<String, Integer> displaySmsMap = null;

    private TelDisplayNameUtils() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * loading guarantees it is created once.
     */
    private static class TelDisplayNameUtilsHolder {
        private static final TelDisplayNameUtils INSTANCE = new TelDisplayNameUtils();
    }

    public static TelDisplayNameUtils getInstance() {
        return TelDisplayNameUtilsHolder.INSTANCE;
    }

    /**
     * SmsReceiver calls this on every broadcast, so the maps reflect the stores at that moment.
     */
    public void init(Context context) {
        long start = System.currentTimeMillis();
        Context appContext = context.getApplicationContext();
        displayNameMap = LocalSystemContactApi
                .getDisplayNameFromPhoneBook(appContext);
        displaySmsMap = LocalSystemSmsApi
                .getAllAddresssByThreadId(appContext);
        // An empty SMS store gives null: no thread is known yet.
        if (displaySmsMap == null)
            displaySmsMap = new HashMap<String, Integer>();
        CXLog.d("TelDisplayNameUtils", "displayNameMap.size:" + displayNameMap.size());
        CXLog.d("TelDisplayNameUtils", "spend time:" + (System.currentTimeMillis() - start));

    }


    /**
     * 查询联系人姓名
     */
    public String getDisplayName(String number) {
        // Example: "138 0000 0000" becomes "13800000000", and on a miss "+8613800000000" is tried.
        // Only this one alternate is tried, so forms such as "0086..." find nothing. A null number
        // throws here.
        number = number.replace(" ", "");
        String name = displayNameMap.get(number);
        if (name == null) {
            if (number.startsWith("+86")) {
                number = number.substring(3);
                name = displayNameMap.get(number);
            } else {
                number = "+86" + number;
                name = displayNameMap.get(number);
            }
        }
        // A miss and an empty stored name both return "".
        return TelUtils.isNullOrEmpty(name) ? "" : name;
    }

    public boolean isExist(String number) {

        number = number.replace(" ", "");
        // containsKey also counts an entry whose name is empty, so this can be true while
        // getDisplayName returns "".
        if (displayNameMap.containsKey(number)) {
            return true;
        } else {
            if (number.startsWith("+86")) {
                number = number.substring(3);
                return displayNameMap.containsKey(number);
            } else {
                number = "+86" + number;
                return displayNameMap.containsKey(number);
            }
        }
    }

    public Integer getDisplaySmsThreadId(String number) {
        number = number.replace(" ", "");
        Integer thread_id = displaySmsMap.get(number);
        if (thread_id == null) {
            if (number.startsWith("+86")) {
                number = number.substring(3);
                thread_id = displaySmsMap.get(number);
            } else {
                number = "+86" + number;
                thread_id = displaySmsMap.get(number);
            }
        }
        // -1 means no thread was found under either form; otherwise the stored id is returned.
        return "".equals("" + thread_id) || thread_id == null ? -1 : TelUtils.isNullOrEmpty(thread_id
                .toString()) ? -1 : thread_id;
    }

    /**
     * Runs the same two-form check as isExist, but against the thread-id map.
     */
    public boolean isSmsExist(String number) {

        number = number.replace(" ", "");
        if (displaySmsMap.containsKey(number)) {
            return true;
        } else {
            if (number.startsWith("+86")) {
                number = number.substring(3);
                return displaySmsMap.containsKey(number);
            } else {
                number = "+86" + number;
                return displaySmsMap.containsKey(number);
            }
        }
    }

    public interface IDisplayNameListener {
        void getDisplayNameSuccess(String displayName);
    }
}
