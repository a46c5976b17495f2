/*
 * Answers feature-visibility questions from policy configuration: CXPolicyHelper.getConfByKey
 * returns a JSON object for a group name, or null when the group is absent. Simple checks read a
 * flat 0/1 flag from a group. Gated checks (isShow, isShowShortCut, getCardInfo, getCardInfoTidy)
 * find a nested entry, require its "on" to be 1, then apply a day-based cycle or a call-count
 * rate. That gate state persists through CXPreferencesHelper under the entry key plus "_cycle" or
 * "_rate", so every gated call counts as an attempt, and gated calls for the same entry key
 * advance one shared timer or counter. accessibleOfTimeCycle and perfectPhoneVisibility keep their
 * own stored state under different key shapes, and card lookups pack an entry's display fields
 * into CardInfo.
 */
package com.cx.base.utils;

import android.content.Context;

import com.cx.tools.policy.CXPolicyHelper;
import com.cx.tools.utils.CXUtil;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no fields beyond constants; state between calls lives
 * only in the values written through CXPreferencesHelper.
 */
public class CXPolicyUtil {

    /**
     * Group names passed to CXPolicyHelper.getConfByKey: popConf and cardConf hold nested entries
     * gated by isShow, while switchConf, deviceBuyback and menu hold flat 0/1 flags named by the
     * key argument.
     */
    public static final String POPCONF_KEY = "popConf";
    public static final String CARDCONF_KEY = "cardConf";
    public static final String SWITCH_KEY = "switchConf";
    public static final String DEVICEBUYBACK_KEY = "deviceBuyback";
    public static final String MENU_KEY = "menu";
    public static final String LAUNCHER_CREATE_ICON = "launcher_create_icon";
    public static final String SERVICE_CREATE_ICON = "service_create_icon";
    public static final String PHOTO_CREATE_DIALOG_ICON = "photo_sdk_dialog_enter";
    public static final String MAIN_CREATE_ICON = "main_create_icon";
    /**
     * Group read by isShortCutConf, whose entries follow the three-way rules of isShowShortCut.
     */
    public static final String SHORTCUTS_KEY = "shortCuts";

    public static final String TAB_PHOTO_BANK = "tab_photo_bank";
    public static final String JUMP2HUANJI_KEY = "jump2huanji";
    /**
     * Field that advanceDownloadTime returns from a policy group when that group's on flag is 1.
     */
    public static final String KEY_ONE_DAY_TIME = "one_day_time";
    /**
     * Group read by isLogOn; unlike most lookups here, its absence means logging is on.
     */
    public static final String KEY_LOG = "loadLog";
    public static final String KEY_PREDOWMLOAD = "predowmload";


    public static final String TEL_TIDY_MANUAL_MAINHUANJI_KEY = "tel_tidy_manual_mainHuanji";
    public static final String TEL_TIDY_MANUAL_MAINTIDY_KEY = "tel_tidy_manual_mainTidy";
    /**
     * Group of per-key cycle lengths read by accessibleOfTimeCycle; the value is compared directly
     * against a millisecond difference, not scaled by days.
     */
    public static final String TIMECYCLE_KEY = "timeCycle";
    /**
     * Flag field inside a policy entry; only the integer 1 counts as enabled, so a missing field
     * or a non-numeric value, which optInt turns into 0, disables the entry.
     */
    public static final String ON_KEY = "on";

    public static final String TEL_TIDY_MANUAL_UNINSTALLAPP = "tel_tidy_manual_uninstallapp";
    public static final String TEL_TIDY_MANUAL_OPENURL = "tel_tidy_manual_openurl";
    public static final String TEL_TIDY_MANUAL_CLOUDBP = "tel_tidy_manual_cloudBP";
    public static final String TEL_TIDY_MANUAL_PERFECTPHONE = "tel_tidy_manual_perfectphone";
    public static final String TEL_TIDY_MANUAL_DEVICEVAL = "tel_tidy_manual_deviceVal";
    public static final String TEL_TIDY_MANUAL_MORE = "tel_tidy_manual_more";

    public static final String PHO_TIDY_MANUAL_OPENURL = "pho_tidy_manual_openurl";
    public static final String PHO_TIDY_MANUAL_DYNAMIC = "pho_tidy_manual_dynamic";
    public static final String PHO_TIDY_MANUAL_MORE = "pho_tidy_manual_more";
    public static final String PHO_TIDY_INTEGRAL_EXCHANGE = "pho_tidy_integral_exchange";
    public static final String PHO_MAIN_MANUAL_DYNAMIC = "pho_main_manual_dynamic";
    public static final String PHO_TIDY_MANUAL_MAINTIDY = "pho_tidy_manual_mainTidy";
    public static final String PHO_TIDY_MANUAL_MAINPHOTO = "pho_tidy_manual_mainPhoto";
    public static final String PHO_TIDY_MANUAL_MAINHUANJI = "pho_tidy_manual_mainHuanji";

    public static final String OKEY_TIDY_MANUAL_OPENURL = "okey_tidy_manual_openurl";
    public static final String OKEY_TIDY_MANUAL_DEVICEVAL = "okey_tidy_manual_deviceVal";
    public static final String OKEY_TIDY_POP_CLOUDBP = "okey_tidy_pop_cloudBP";
    public static final String OKEY_TIDY_MANUAL_CLOUDBP = "okey_tidy_manual_cloudBP";
    public static final String OKEY_TIDY_MANUAL_OPENURL2 = "okey_tidy_manual_openurl2";
    public static final String OKEY_TIDY_MANUAL_PERFECTPHONEL = "okey_tidy_manual_perfectphonel";
    public static final String OKEY_TIDY_MANUAL_PERFECTPHONE = "okey_tidy_manual_perfectphone";
    public static final String OKEY_TIDY_MANUAL_YIZHE = "okey_tidy_manual_yizhe";
    public static final String OKEY_TIDY_MANUAL_HUANJI = "okey_tidy_manual_huanji";
    public static final String OKEY_TIDY_MANUAL_MORE = "okey_tidy_manual_more";

    public static final String REV_IMPT_MANUAL_CLOUDBP = "rev_impt_manual_cloudBP";
    public static final String REV_IMPT_MAINHUANJI_KEY = "rev_impt_mainHuanji";
    public static final String REV_IMPT_DEPTH_MAINHUANJI = "rev_impt_depth_mainHuanji";

    public static final String TEL_TIDY_MAINHUANJI_KEY = "tel_tidy_mainHuanji";
    public static final String TEL_TIDY_DEPTH_MAINHUANJI = "tel_tidy_depth_mainHuanji";

    public static final String POP_AUTO_UPLOAD_KEY = "pop_main_auto_upload";
    public static final String SWITCH_AUTO_UPLOAD_KEY = "switch_auto_upload";

    public static final String GAME_PUSH_KEY = "game_push_switch";
    public static final String GAME_PUSH_HEAD_KEY = "game_push_head_switch";

    /**
     * These two names serve twice: as fields inside an entry and as suffixes of the stored state
     * key, so an entry named x keeps its state under x_rate and x_cycle.
     */
    public static final String RATE_KEY = "rate";
    public static final String CYCLE_KEY = "cycle";

    /**
     * Group read by tidySorty, firstPageSize and morePageSize.
     */
    public static final String TIDY_KEY = "tidySort";
  public static final String CARD_TIDY_SORT_ON = "tidy_first";
  public static final String CARD_SORT_BYSERVER_ON = "tidy_first_server";
  public static final String CARD_FRIST_LOAD_MORE_SIZE = "tidy_head_first_pagesize";
  public static final String CARD_LOAD_MORE_SIZE = "tidy_head_pagesize";
  /**
   * Field names read from a cardConf entry into CardInfo; getCardInfo reads the text, url, icon
   * and pkg fields, while getCardInfoTidy reads the text, url and icon fields plus subicon, sort,
   * the color fields and is_top, but not pkg.
   */
  public static final String CARD_BACK_CORLOR_KEY = "backCorlor";
  public static final String CARD_SUBDES_CORLOR_KEY = "subDesCorlor";
  public static final String CARD_SUBTITLE_CORLOR_KEY = "subTitleCorlor";
  public static final String CARD_OPTTITLE_CORLOR_KEY = "optTitleCorlor";
  public static final String CARD_SORT_KEY = "sort";
  public static final String CARD_OPENURL_KEY = "url";
  public static final String CARD_ICON_KEY = "icon";
  public static final String CARD_PKG_KEY = "pkg";
  public static final String CARD_SUBICON_KEY = "subicon";
  public static final String CARD_IS_TOP = "is_top";
  public static final String CARD_SUBDES_KEY = "subDes";
  public static final String CARD_SUBTITLE_KEY = "subTitle";
  public static final String CARD_OPTTITLE_KEY = "optTitle";

    public static final String CHECK_PRE_DOWN_RES = "check_pre_down_res";
    public static final String NOTICE_TIDY_TEL = "notice_tidy_tel";
    public static final String NOTICE_TIDY_PHOTO = "notice_tidy_photo";
    public static final String NOTICE_TIDY_PHOTO_SCREENSHOT = "notice_tidy_photo_screenshot";
    public static final String NOTICE_TIDY_PHOTO_SIMILAR = "notice_tidy_photo_similar";
    public static final String NOTICE_TIDY_PHOTO_UNUSE = "notice_tidy_photo_unuse";
    public static final String NOTICE_AUTO_BACKUP_FINISHED = "notice_auto_backup_finished";

    public static final String NOTICE_PHOTO_DATE_COMMON = "notice_photo_date_common";
    public static final String NOTICE_PHOTO_DATE_CUSTOM = "notice_photo_date_custom";
    public static final String NOTICE_PHOTO_DATE_BUSINESS = "notice_photo_date_business";

    /**
     * Group read by isAdsConf through the gated isShow path.
     */
    public static final String ADVER_KEY = "tidyAdver";

    /**
     * Same string as ON_KEY, so a lookup with this key reads the same on field.
     */
    public static final String DEVICE_RECYCLE_VISIBILITY = "on";
    public static final String DEVICE_BUY_BACK_THETHIRD_METHOD = "thethird_method";

    public static final String MENU_QUESTCOLLECT_ON = "menu_questCollect_on";


    /**
     * Runs the full isShow gate on an entry of popConf, so each call may update that entry's
     * stored cycle timestamp or rate counter.
     */
    public static boolean isShowPopConf(Context context, String key) {
        return isShow(context, POPCONF_KEY, key);
    }

    /**
     * Shares stored state with getCardInfo and getCardInfoTidy for the same key, since all of them
     * build the state key from the entry key alone.
     */
    public static boolean isShowCardConf(Context context, String key) {
        return isShow(context, CARDCONF_KEY, key);
    }

    /**
     * Returns the three-way result of isShowShortCut, not a boolean: 1 to show, 0 when the entry's
     * cycle or rate is 0, -1 to hide.
     */
    public static int isShortCutConf(Context context, String key) {
        return isShowShortCut(context, SHORTCUTS_KEY, key);
    }

    /**
     * Here key names a whole policy group, not an entry; the result is true only when that group's
     * service_create_icon field is the integer 1, and a missing group gives false.
     */
    public static boolean isServiceSCConf(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, key);
        if (jsonObject != null) {
            int on = jsonObject.optInt(SERVICE_CREATE_ICON);
            return on == 1 ? true : false;
        }
        return false;
    }

    /**
     * Same flat-flag lookup as isServiceSCConf, but on main_create_icon.
     */
    public static boolean isMainSCConf(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, key);
        if (jsonObject != null) {
            int on = jsonObject.optInt(MAIN_CREATE_ICON);
            return on == 1 ? true : false;
        }
        return false;
    }

    public static boolean isAdsConf(Context context, String key){
        return isShow(context, ADVER_KEY, key);
    }

    /**
     * Looks up the entry named key inside the policy group groupKey. It shows only when that
     * entry's "on" is 1 and its cycle or rate gate passes. Calling this has a side effect: it writes
     * a timestamp or a counter to preferences.
     */
    public static boolean isShow(Context context, String groupKey, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, groupKey);
        if (jsonObject == null) {
            return false;
        }
        JSONObject obj = jsonObject.optJSONObject(key);
        if (obj == null) {
            return false;
        }
        int on = obj.optInt(ON_KEY);

        if (on != 1) {
            return false;
        }

        // The cycle gate wins whenever cycle is present and not negative, and the rate field is
        // then ignored. A cycle of 0 passes on every call because any positive elapsed time
        // exceeds 0. On the first call the stored value defaults to 0, so the elapsed time is the
        // whole epoch time and the entry shows.
        if (obj.has(CYCLE_KEY) && obj.optInt(CYCLE_KEY) >= 0) {
            int cycle = obj.optInt(CYCLE_KEY);
            long now = System.currentTimeMillis();
            long oldCycle = CXPreferencesHelper.readLong(context, key + "_" + CYCLE_KEY, 0);
            // The 1000L forces long arithmetic so a large day count cannot overflow int. For
            // example, a cycle of 2 gives 172,800,000 ms. The timestamp is stored under key +
            // "_cycle" without groupKey, so the same key in two groups shares one timestamp.
            if (now - oldCycle > cycle * 1000L * 60 * 60 * 24) {
                // Only a passing call moves the timestamp, so the window is measured from the last
                // time the entry was shown, not the last time it was asked about.
                CXPreferencesHelper.saveLong(context, key + "_" + CYCLE_KEY, System.currentTimeMillis());
                return true;
            }
            return false;
        }

        // Rate 0 or negative skips this gate and falls through to showing always. The counter is
        // written before the test, so every call counts, shown or not.
        if (obj.has(RATE_KEY) && obj.optInt(RATE_KEY) > 0) {
            int rate = obj.optInt(RATE_KEY);
            long rateCount = CXPreferencesHelper.readLong(context, key + "_" + RATE_KEY, 0) + 1;
            CXPreferencesHelper.saveLong(context, key + "_" + RATE_KEY, rateCount);
            // Shows on calls 1, 1+rate, 1+2*rate and so on: with rate 3 the counter values 1, 4
            // and 7 pass. The rate == 1 term is needed because any count mod 1 is 0, never 1, so
            // rate 1 would otherwise never show.
            return (rateCount % rate == 1 || rate == 1);
        }

        // An enabled entry with no usable cycle or rate shows on every call and writes nothing.
        return true;
    }

    /**
     * Same gate order as isShow but with a three-way result: -1 hidden, 1 shown, and 0 when cycle
     * or rate is configured as 0, which the caller can treat apart. Unlike isShow, an enabled
     * entry with neither gate returns -1.
     */
    public static int isShowShortCut(Context context, String groupKey, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, groupKey);
        if (jsonObject == null) {
            return -1;
        }
        JSONObject obj = jsonObject.optJSONObject(key);
        if (obj == null) {
            return -1;
        }
        int on = obj.optInt(ON_KEY);
        if (on != 1) {
            return -1;
        }
        if (obj.has(CYCLE_KEY) && obj.optInt(CYCLE_KEY) >= 0) {
            int cycle = obj.optInt(CYCLE_KEY);
            // Cycle 0 returns before touching stored state, so the timestamp is not rewritten.
            if (cycle == 0) {
                return 0;
            }
            long now = System.currentTimeMillis();
            long oldCycle = CXPreferencesHelper.readLong(context, key + "_" + CYCLE_KEY, 0);
            if (now - oldCycle > cycle * 1000L * 60 * 60 * 24) {
                CXPreferencesHelper.saveLong(context, key + "_" + CYCLE_KEY, System.currentTimeMillis());
                return 1;
            }
            return -1;
        }

        // Reached only when cycle is absent or negative; here rate 0 passes the >= test so it can
        // be reported as 0 instead of falling through.
        if (obj.has(RATE_KEY) && obj.optInt(RATE_KEY) >= 0) {
            int rate = obj.optInt(RATE_KEY);
            if (rate == 0) {
                return 0;
            }
            long rateCount = CXPreferencesHelper.readLong(context, key + "_" + RATE_KEY, 0) + 1;
            CXPreferencesHelper.saveLong(context, key + "_" + RATE_KEY, rateCount);
            // With rate 2, counts 1, 3 and 5 return 1 and counts 2 and 4 return -1.
            if (rate > 0 && (rateCount % rate == 1 || rate == 1)) {
                return 1;
            } else {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Here key names the group itself. A group that is on but lacks one_day_time also yields 0,
     * since optInt defaults to 0, so callers cannot tell that case from a disabled group.
     */
    public static int advanceDownloadTime(Context context, String key) {
        final JSONObject policy = CXPolicyHelper.getConfByKey(context, key);
        int time = 0;
        if (policy != null) {
            int on = policy.optInt(ON_KEY);
            time = policy.optInt(KEY_ONE_DAY_TIME);
            if (on == 1) {
                return time;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Needs the cardConf entry's on to be 1 and its opt_on to parse to 1; no cycle or rate gate
     * applies, so nothing is written. optString turns a number into text, so both 1 and "1" in the
     * policy pass. A non-numeric opt_on makes Integer.parseInt throw NumberFormatException to the
     * caller, and an opt_on that CXUtil.isEmpty accepts gives false.
     */
    public static boolean isShowSubMenuCardConf(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, CARDCONF_KEY);
        if (jsonObject != null) {
            JSONObject obj = jsonObject.optJSONObject(key);
            if (obj != null) {
                int on = obj.optInt("on");
                if (on == 1) {
                    String opt = obj.optString("opt_on");
                    if (!CXUtil.isEmpty(opt)) {
                        return Integer.parseInt(opt) == 1 ? true : false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Flat-flag lookup in deviceBuyback, identical in behavior to the two-argument getVisibility.
     */
    public static boolean isShowDeviceBuyback(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, DEVICEBUYBACK_KEY);
        if (jsonObject != null) {
            int on = jsonObject.optInt(key);
            return on == 1 ? true : false;
        }
        return false;
    }

    /**
     * Flat flag in the menu group; as with the other flat lookups, a missing group, a missing
     * field or any value other than 1 gives false, and no state is stored.
     */
    public static boolean isMenuVisibility(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, MENU_KEY);
        if (jsonObject != null) {
            int on = jsonObject.optInt(key);
            return on == 1 ? true : false;
        }
        return false;
    }

    public static boolean isSwitchOn(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, SWITCH_KEY);
        if (jsonObject != null) {
            int on = jsonObject.optInt(key);
            return on == 1 ? true : false;
        }
        return false;
    }

    /**
     * Defaults to true when the loadLog group is absent, but a present group without on gives
     * false because optInt returns 0.
     */
    public static boolean isLogOn(Context context) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, KEY_LOG);
        if (jsonObject != null) {
            int on = jsonObject.optInt(ON_KEY);
            return on == 1;
        }
        return true;
    }

    public static boolean tidySorty(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, TIDY_KEY);
        if (jsonObject != null) {
            int on = jsonObject.optInt(key);
            return on == 1 ? true : false;
        }
        return false;
    }

    /**
     * The fallback 13 applies only when the tidySort group is absent; if the group exists but
     * lacks key, optInt returns 0, so callers can receive a page size of 0.
     */
    public static Integer firstPageSize(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, TIDY_KEY);
        if(jsonObject != null){
          return jsonObject.optInt(key);
        }
        return 13;
    }

    /**
     * Same rules as firstPageSize, with a fallback of 5 for an absent group.
     */
    public static Integer morePageSize(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, TIDY_KEY);
        if(jsonObject != null){
            return jsonObject.optInt(key);
        }
        return 5;
    }

    public static boolean getVisibility(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, DEVICEBUYBACK_KEY);
        if (jsonObject != null) {
            int on = jsonObject.optInt(key);
            return on == 1 ? true : false;
        }
        return false;
    }

    /**
     * Checks only the nested entry's on flag, without the cycle or rate gate, so unlike isShow it
     * can be called repeatedly without changing stored state.
     */
    public static boolean getVisibility(Context context, String groupKey, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, groupKey);
        if (jsonObject != null) {
            JSONObject obj = jsonObject.optJSONObject(key);
            if (obj != null) {
                int on = obj.optInt(ON_KEY);
                return on == 1 ? true : false;
            }
        }
        return false;
    }



    /**
     * Checks whether the configured time cycle has passed since the last access
     * and records the current time if so.
     *
     * @param context  the context
     * @param cycleKey key of the cycle in the time cycle config
     * @param time     default cycle in milliseconds
     * @return true if the cycle has passed
     */
    public static boolean accessibleOfTimeCycle(Context context, String cycleKey, long time) {
        // The cycle comes from timeCycle when it has cycleKey, else from time; optLong also falls
        // back to time if the configured value is not a number.
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context , TIMECYCLE_KEY);
        long cycle = time;
        if (jsonObject != null && jsonObject.has(cycleKey)) {
            cycle = jsonObject.optLong(cycleKey, time);
        }
        long now = System.currentTimeMillis();
        // State is stored under cycleKey itself, with no suffix, and the first call finds 0 so it
        // passes. With a cycle of 3,600,000 ms, a call 59 minutes after the last pass returns
        // false and one at 60 minutes returns true, since the test is >=.
        long oldCycle = CXPreferencesHelper.readLong(context , cycleKey, 0);
        if ((now - oldCycle) >= cycle) {
            // The timestamp moves only on a passing call, so failed checks do not extend the wait.
            CXPreferencesHelper.saveLong(context , cycleKey , now);
            return true;
        }
        return false;
    }

    /**
     * perfectPhoneVisibility
     *
     * @param context the context
     * @param key     the key to read config data
     * @return true if you can access to the function return
     */
    public static boolean perfectPhoneVisibility(Context context, String key) {
        // Stored keys are key + "rate" and key + "cycle" with no underscore, so they never collide
        // with the key + "_rate" and key + "_cycle" state of isShow. count holds how many times
        // this method has returned true for key.
        int count = CXPreferencesHelper.readInt(context, key + "rate", 0);
        long date = CXPreferencesHelper.readLong(context, key + "cycle", 0);
        boolean visibility = false;
        // The first check always passes; the second needs 86,400,000 ms since the first pass, the
        // third 345,600,000 ms since the second, and both products fit in int, whose maximum is
        // 2,147,483,647. From a count of 3 onward no branch matches, so the result stays false.
        if (count == 0) {
            visibility = true;
        }
        if (count == 1) {   //1天
            if (System.currentTimeMillis() - date >= 1000 * 60 * 60 * 24 ) {
                visibility = true;
            }
        }
        if (count == 2) {    //4天
            if (System.currentTimeMillis() - date >= 1000 * 60 * 60 * 24 * 4) {
                visibility = true;
            }
        }
        // Each pass increments the count and restarts the timer, which is what moves the next call
        // onto the longer wait.
        if (visibility) {
            CXPreferencesHelper.saveInt(context , key + "rate", count + 1);
            CXPreferencesHelper.saveLong(context, key + "cycle", System.currentTimeMillis());
        }
        return visibility;
    }


    /**
     * Returns null when cardConf or the entry is missing, otherwise a CardInfo whose isOn carries
     * the gate result, so text fields are present even when the card should stay hidden. The gate
     * matches isShow and uses the same stored keys; a disabled entry gets isOn false without any
     * state written.
     */
    public static CardInfo getCardInfo(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, CARDCONF_KEY);
        if (jsonObject != null) {
            JSONObject obj = jsonObject.optJSONObject(key);
            if (obj == null) {
                return null;
            }
            int on = obj.optInt(ON_KEY);
            boolean isOn = false;
            if (on == 1) {
                if (obj.has(CYCLE_KEY) && obj.optInt(CYCLE_KEY) >= 0) {
                    int cycle = obj.optInt(CYCLE_KEY);
                    long now = System.currentTimeMillis();
                    long oldCycle = CXPreferencesHelper.readLong(context, key + "_" + CYCLE_KEY, 0);
                    if (now - oldCycle > cycle * 1000L * 60 * 60 * 24) {
                        isOn = true;
                        CXPreferencesHelper.saveLong(context, key + "_" + CYCLE_KEY, System.currentTimeMillis());
                    }
                } else if (obj.has(RATE_KEY) && obj.optInt(RATE_KEY) > 0) {
                    int rate = obj.optInt(RATE_KEY);
                    long rateCount = CXPreferencesHelper.readLong(context, key + "_" + RATE_KEY, 0) + 1;
                    CXPreferencesHelper.saveLong(context, key + "_" + RATE_KEY, rateCount);
                    isOn = (rateCount % rate == 1 || rate == 1);
                } else {
                    isOn = true;
                }
            }

            // Uses the seven-argument constructor, so subicon, sort, the color fields and is_top
            // keep their defaults: null for the strings and is_top, 0 for sort.
            return new CardInfo(obj.optString(CARD_SUBDES_KEY), obj.optString(CARD_SUBTITLE_KEY), obj.optString(CARD_OPTTITLE_KEY), isOn, obj.optString(CARD_OPENURL_KEY), obj.optString(CARD_ICON_KEY), obj.optString(CARD_PKG_KEY));

        }

        return null;
    }

    /**
     * Same lookup and gate as getCardInfo, sharing its stored cycle and rate state for the key,
     * but fills the larger set of display fields.
     */
    public static CardInfo getCardInfoTidy(Context context, String key) {
        JSONObject jsonObject = CXPolicyHelper.getConfByKey(context, CARDCONF_KEY);
        if (jsonObject != null) {
            JSONObject obj = jsonObject.optJSONObject(key);
            if (obj == null) {
                return null;
            }
            int on = obj.optInt(ON_KEY);
            boolean isOn = false;
            if (on == 1) {
                if (obj.has(CYCLE_KEY) && obj.optInt(CYCLE_KEY) >= 0) {
                    int cycle = obj.optInt(CYCLE_KEY);
                    long now = System.currentTimeMillis();
                    long oldCycle = CXPreferencesHelper.readLong(context, key + "_" + CYCLE_KEY, 0);
                    if (now - oldCycle > cycle * 1000L * 60 * 60 * 24) {
                        isOn = true;
                        CXPreferencesHelper.saveLong(context, key + "_" + CYCLE_KEY, System.currentTimeMillis());
                    }
                } else if (obj.has(RATE_KEY) && obj.optInt(RATE_KEY) > 0) {
                    int rate = obj.optInt(RATE_KEY);
                    long rateCount = CXPreferencesHelper.readLong(context, key + "_" + RATE_KEY, 0) + 1;
                    CXPreferencesHelper.saveLong(context, key + "_" + RATE_KEY, rateCount);
                    isOn = (rateCount % rate == 1 || rate == 1);
                } else {
                    isOn = true;
                }
            }

            // The thirteen-argument constructor does not take pkg, so pkg stays null here even if
            // the entry has one. optBoolean gives false for a missing is_top, and optString gives
            // an empty string for missing text fields.
            return new CardInfo(obj.optString(CARD_SUBDES_KEY), obj.optString(CARD_SUBTITLE_KEY), obj.optString(CARD_OPTTITLE_KEY), isOn, obj.optString(CARD_OPENURL_KEY), obj.optString(CARD_ICON_KEY), obj.optString(CARD_SUBICON_KEY), obj.optInt(CARD_SORT_KEY), obj.optString(CARD_SUBDES_CORLOR_KEY), obj.optString(CARD_SUBTITLE_CORLOR_KEY), obj.optString(CARD_OPTTITLE_CORLOR_KEY), obj.optBoolean(CARD_IS_TOP), obj.optString(CARD_BACK_CORLOR_KEY));

        }

        return null;
    }

    /**
     * Holder for one cardConf entry; fields are public and mutable, and which ones are set depends
     * on the constructor used.
     */
    public static class CardInfo {
        public String subDes;
        public String subTitle;
        public String optTitle;
        public boolean isOn;
        public String openUrl;
        public String icon;
        public String subicon;
        /**
         * Boxed, so it is null after the seven-argument constructor and non-null after the
         * thirteen-argument one.
         */
        public Boolean is_top;
        public String pkg;
        public int sort;
        public String subDesColor;
        public String backColor;
        public String subTitleColor;
        public String optTitleColor;

        public CardInfo(String subDes, String subTitle, String optTitle, boolean isOn, String openUrl, String icon, String pkg) {
            this.subDes = subDes;
            this.subTitle = subTitle;
            this.optTitle = optTitle;
            this.isOn = isOn;
            this.openUrl = openUrl;
            this.icon = icon;
            this.pkg = pkg;
        }

        /**
         * Parameter order differs from field order: the three text colors follow sort, then isTop,
         * with backColor last, so callers must match this order exactly.
         */
        public CardInfo(String subDes, String subTitle, String optTitle, boolean isOn, String openUrl, String icon, String subicon, int sort, String subDesColor,String subTitleColor,String optTitleColor, boolean isTop, String backColor) {
          this.subDes = subDes;
          this.subTitle = subTitle;
          this.optTitle = optTitle;
          this.isOn = isOn;
          this.openUrl = openUrl;
          this.icon = icon;
          this.subicon = subicon;
          this.sort = sort;
          this.subDesColor = subDesColor;
          this.subTitleColor = subTitleColor;
          this.optTitleColor = optTitleColor;
          this.backColor = backColor;
        this.is_top = isTop;
      }
    }

}
