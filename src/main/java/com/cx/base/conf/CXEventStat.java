/*
 * Holds the string keys for statistics events, grouped by screen or feature: photo browsing,
 * favorites, the private album, tidying, the cloud album, payment and renewal, splash and guide
 * login, F2F sharing, the main tabs and the personal tab. Every field is a static final String
 * constant, so javac inlines its value into each class that reads it, and a changed value only
 * takes effect after those classes are recompiled. The Java names are only aliases; callers pass
 * on the string value, which comes in three styles here: lower snake_case, hyphenated forms, and
 * ClassName_action forms.
 */
package com.cx.base.conf;

//save stat event
public class CXEventStat {
	
    //照片
    
    //照片-首页
    public static final String PHOTO_TAB_PHOTO_TIME = "photo_tab_photo_time";
    /**
     * In this group each value is the constant name in lower case, the pattern most snake_case
     * keys below follow; keep values distinct so two actions never share one key.
     */
    public static final String PHOTO_TAB_PHOTO_LOCATION = "photo_tab_photo_location";
    public static final String PHOTO_TAB_PHOTO_FOLDER = "photo_tab_photo_folder";
    public static final String PHOTO_TAB_MY_FAVORITES = "photo_tab_my_favorites";
    public static final String PHOTO_TAB_GRID_ITEM = "photo_tab_grid_item";
    public static final String PHOTO_TAB_HINT_LOGIN = "photo_tab_hint_login";
    public static final String PHOTO_TAB_HINT_PAY = "photo_tab_hint_pay";
    public static final String PHOTO_TAB_HINT_UPLOAD = "photo_tab_hint_upload";

    //照片-按时间
    public static final String PHOTO_TIME_YEAR = "photo_time_year";
    /**
     * The time keys run from coarse to fine (year, month, week, day) and then add day-view
     * variants; each is its own string, so a new granularity needs a new constant.
     */
    public static final String PHOTO_TIME_MONTH = "photo_time_month";
    public static final String PHOTO_TIME_WEEK = "photo_time_week";
    public static final String PHOTO_TIME_DAY = "photo_time_day";
    public static final String PHOTO_TIME_DAY_CHOOSE = "photo_time_day_choose";
    public static final String PHOTO_TIME_DAY_LIST = "photo_time_day_list";
    public static final String PHOTO_TIME_DAY_LINE = "photo_time_day_line";
    public static final String PHOTO_TIME_WEEKEND = "photo_time_weekend";
    public static final String PHOTO_TIME_MORE = "photo_time_more";
    public static final String PHOTO_TIME_FESTIVAL = "photo_time_festival";
    public static final String PHOTO_TIME_SOLAR_TERM = "photo_time_solar_term";

    //照片-按位置
    public static final String PHOTO_LOCATION_CITY = "photo_location_city";
    /**
     * The location group has two keys, one for the city view and one for the distance view.
     */
    public static final String PHOTO_LOCATION_DISTANCE = "photo_location_distance";

    //照片-按文件夹
    public static final String PHOTO_FOLDER_CAMERA = "photo_folder_camera";
    /**
     * Folder keys share the photo_folder_ prefix, so a prefix match on that string picks out this
     * group alone.
     */
    public static final String PHOTO_FOLDER_WECHAT = "photo_folder_wechat";
    public static final String PHOTO_FOLDER_QQ = "photo_folder_qq";
    public static final String PHOTO_FOLDER_SCREEN_SHORT = "photo_folder_screen_short";
    public static final String PHOTO_FOLDER_MORE = "photo_folder_more";

    //照片-我的最爱
    public static final String MY_FAVORITES_ITEM = "my_favorites_item";
    /**
     * MY_FAVORITES_ADD_* keys cover the creation flow step by step, while the
     * FAVORITES_ITEM_CREATE_* keys drop the my_ segment in both name and value and so stay
     * separate strings.
     */
    public static final String MY_FAVORITES_ITEM_NAME = "my_favorites_item_name";
    public static final String MY_FAVORITES_ADD = "my_favorites_add";
    public static final String MY_FAVORITES_ADD_NAME = "my_favorites_add_name";
    public static final String MY_FAVORITES_ADD_DESCRIPTION = "my_favorites_add_description";
    public static final String MY_FAVORITES_ADD_TIME = "my_favorites_add_time";
    public static final String MY_FAVORITES_ADD_TIME_BACK = "my_favorites_add_time_back";
    public static final String MY_FAVORITES_ADD_TIME_CONFIRM = "my_favorites_add_time_confirm";
    public static final String MY_FAVORITES_ADD_DCIM = "my_favorites_add_dcim";
    public static final String MY_FAVORITES_ADD_BACK = "my_favorites_add_back";
    public static final String MY_FAVORITES_ADD_NEXT = "my_favorites_add_next";
    public static final String MY_FAVORITES_ADD_CANCEL = "my_favorites_add_cancel";
    public static final String FAVORITES_ITEM_CREATE_TIME = "favorites_item_create_time";
    public static final String FAVORITES_ITEM_CREATE_DCIM = "favorites_item_create_dcim";
    public static final String FAVORITES_ITEM_CREATE_CANCEL = "favorites_item_create_cancel";

    //照片-网格预览
    public static final String GRID_PHOTO_PREVIEW_SEND = "grid_photo_preview_send";
    /**
     * Each preview key names one action on the grid preview, and every value starts with
     * grid_photo_preview_.
     */
    public static final String GRID_PHOTO_PREVIEW_ADD = "grid_photo_preview_add";
    public static final String GRID_PHOTO_PREVIEW_WALLPAPER = "grid_photo_preview_wallpaper";
    public static final String GRID_PHOTO_PREVIEW_COLLECT = "grid_photo_preview_collect";
    public static final String GRID_PHOTO_PREVIEW_DEL = "grid_photo_preview_del";
    public static final String GRID_PHOTO_PREVIEW_PRIVATE = "grid_photo_preview_private";

    //换机首页-发现
    public static final String FIND_FREQUENTLY_USED = "find_frequently_used";
    /**
     * Only FIND_FREQUENTLY_USED lacks the _item or my_favorites ending, but all five values start
     * with find_.
     */
    public static final String FIND_PRIVATE_ITEM = "find_private_item";
    public static final String FIND_TIDY_ITEM = "find_tidy_item";
    public static final String FIND_MY_FAVORITES = "find_my_favorites";
    public static final String FIND_FACE_ITEM = "find_face_item";

    //私密相册
    public static final String PRIVATE_DECRYPT_PHOTO = "gesture-decrypt-secret";

    /**
     * Holds "num", the same value as PRIVATE_ADD_NUM, so the two are interchangeable wherever only
     * the string matters; editing one leaves the other unchanged.
     */
    public static final String PRIVATE_DECRYPT_NUM = "num";

    public static final String PRIVATE_ADD_PHOTO = "gesture-add-secret";

    public static final String PRIVATE_ADD_NUM = "num";

    /**
     * The this- prefix keeps this key apart from the plain "num" of PRIVATE_ADD_NUM.
     */
    public static final String PRIVATE_ADD_THIS_NUM = "this-num";

    public static final String PRIVATE_DEL_PHOTO = "gesture-delete-secret";
    
    public static final String PRIVATE_CREATE_GESTURE = "gesture-create";

    /**
     * Private-album values can mix hyphens and underscores within one string, as in
     * gesture-modifygesture_click; they must be passed exactly as written, because a key with the
     * other separator is a different string.
     */
    public static final String PRIVATE_MODIFY_GESTURE = "gesture-modifygesture_click";

    public static final String PRIVATE_MODIFY_MAIL_CLICK = "gesture-modifymail_click";

    public static final String PRIVATE_MODIFY_MAIL_FIRST = "gesture-modifymail_first";

    public static final String PRIVATE_MODIFY_MAIL_CONFIRM = "gesture-modifymail_confirm";

    public static final String PRIVATE_SERVICE = "gesture-service";

    public static final String PRIVATE_WECHAT_SEND = "gesture-wechat-share";

    /**
     * The value ends in _first although the name says NEXT; code sees only the value, which
     * differs from PRIVATE_MODIFY_MAIL_FIRST only in setmail versus modifymail.
     */
    public static final String PRIVATE_SETMAIL_NEXT = "gesture-setmail_first";

    public static final String PRIVATE_SETMAIL_CONFIRM = "gesture-setmail_confirm";

    //私密相册首页

    public static final String PRIVATE_PHOTO_SETTINGS = "private_photo_settings";
    
    public static final String PRIVATE_PHOTO_SELECT = "private_photo_select";

    //整理首页
    public static final String TIDY_FRAGMENT_BANK = "tidy_fragment_bank";
    /**
     * All tidy keys start with tidy_fragment_, and no other value in this class does, so a prefix
     * match on it selects exactly this group.
     */
    public static final String TIDY_FRAGMENT_SIMILAR = "tidy_fragment_similar";
    public static final String TIDY_FRAGMENT_USELESS = "tidy_fragment_useless";
    public static final String TIDY_FRAGMENT_CAPTURE = "tidy_fragment_capture";
    public static final String TIDY_FRAGMENT_URL = "tidy_fragment_url";
    public static final String TIDY_FRAGMENT_REDUCE = "tidy_fragment_reduce";
    public static final String TIDY_FRAGMENT_EXP = "tidy_fragment_exp";
    public static final String TIDY_FRAGMENT_MORE = "tidy_fragment_more";
    public static final String TIDY_FRAGMENT_FAQ = "tidy_fragment_faq";

    //云相册

    public static final String CLOUD_LOGIN_QQ = "cloudfragment-qq";

    /**
     * Cloud login values do not share a style: the QQ and WeChat keys use the hyphenated
     * cloudfragment- form, while this one and CLOUD_FRAGMENT_UPLOAD use ClassName_action, so no
     * single prefix covers the whole cloud group.
     */
    public static final String CLOUD_LOGIN_KNOW_MORE = "CloudLoginFragment_konwMore";

    public static final String CLOUD_LOGIN_WECHAT = "cloudfragment-wechat";

    public static final String CLOUD_FRAGMENT_UPLOAD = "CloudPhotoFragment_upload";

    public static final String CLOUD_PHOTO_LIST = "cloud_photo_list";

    public static final String CLOUD_EDIT_MODE = "cloud_edit_mode";

    public static final String CLOUD_CANCEL_EDIT = "cloud_cancel_edit";

    public static final String CLOUD_TRANSFER_LIST = "cloud_transfer_list";

    public static final String CLOUD_OVER_RENEWAL = "cloud_over_renewal";

    //支付

    public static final String PAY_TYPE_WECHAT = "PayActivity_payWeiXin";

    /**
     * Both payment keys start with PayActivity_ and end with the payment method.
     */
    public static final String PAY_TYPE_ALIPAY = "PayActivity_payAliPay";

    //续费

    public static final String RENEWAL_ORDER_GET = "CLoudRenewalActivity_renewGet";

    /**
     * All five renewal values share the prefix CLoudRenewalActivity_ exactly as spelled and differ
     * only in the action suffix, so a case-sensitive match must use that spelling.
     */
    public static final String RENEWAL_CONFIRM_ORDER = "CLoudRenewalActivity_confirmOrder";

    public static final String RENEWAL_ORDER_ADD = "CLoudRenewalActivity_renewAdd";

    public static final String RENEWAL_ORDER_REDUCE = "CLoudRenewalActivity_renewReduce";

    public static final String RENEWAL_ORDER_SHARE = "CLoudRenewalActivity_renewShare";

    //闪屏

    public static final String SPLASH_LOGIN_QQ = "splash-qq";

    /**
     * Splash and guide keys pair up (splash-qq with guide-qq, and so on), so the same login choice
     * gives a different key depending on the screen it comes from.
     */
    public static final String SPLASH_LOGIN_WECHAT = "splash-wechat";

    public static final String SPLASH_LOGIN_VISITOR = "splash-visitor";

    //引导

    public static final String GUIDE_LOGIN_QQ = "guide-qq";

    public static final String GUIDE_LOGIN_WECHAT = "guide-wechat";

    public static final String GUIDE_LOGIN_VISITOR = "guide-visitor";

    //F2F
    public static final String F2F_SHARE_SETTINGS = "f2f_share_settings";

    /**
     * F2F settings keys nest by path, settings then settings_exit then settings_exit_yes or _no,
     * so each value extends the one it follows from yet stays a distinct string.
     */
    public static final String F2F_SHARE_SETTINGS_INFO = "f2f_share_settings_info";

    public static final String F2F_SHARE_SETTINGS_MEMBER = "f2f_share_settings_member";

    public static final String F2F_SHARE_SETTINGS_EXIT = "f2f_share_settings_exit";

    public static final String F2F_SHARE_SETTINGS_EXIT_YES = "f2f_share_settings_exit_yes";

    public static final String F2F_SHARE_SETTINGS_EXIT_NO = "f2f_share_settings_exit_no";

    public static final String F2F_SHARE_SETTINGS_BACK = "f2f_share_settings_back";

    public static final String F2F_SHARE_UPLOAD = "f2f_share_upload";

    public static final String F2F_SHARE_BACK = "f2f_share_back";

    public static final String F2F_SHARE_BACK_CONFIRM = "f2f_share_back_confirm";

    public static final String F2F_SHARE_BACK_CANCEL = "f2f_share_back_cancel";

    public static final String F2F_SHARE_CHOOSE = "f2f_share_choose";

    public static final String F2F_SHARE_CHOOSE_ALL = "f2f_share_choose_all";

    public static final String F2F_SHARE_CHOOSE_BACK = "f2f_share_choose_back";

    public static final String F2F_SHARE_CHOOSE_CANCEL = "f2f_share_choose_cancel";

    public static final String F2F_SHARE_CHOOSE_DOWNLOAD = "f2f_share_choose_download";

    public static final String F2F_SHARE_CHOOSE_NOT = "f2f_share_choose_not";

    /**
     * The my_upload keys repeat the choose, choose_all and cancel actions of the share keys under
     * a my_upload segment, so f2f_share_choose_all and f2f_share_my_upload_choose_all count
     * separately.
     */
    public static final String F2F_SHARE_MY_UPLOAD = "f2f_share_my_upload";

    public static final String F2F_SHARE_MY_UPLOAD_DEL = "f2f_share_my_upload_del";

    public static final String F2F_SHARE_MY_UPLOAD_DEL_YES = "f2f_share_my_upload_del_yes";

    public static final String F2F_SHARE_MY_UPLOAD_DEL_NO = "f2f_share_my_upload_del_no";

    public static final String F2F_SHARE_MY_UPLOAD_CHOOSE = "f2f_share_my_upload_choose";

    public static final String F2F_SHARE_MY_UPLOAD_CHOOSE_NO = "f2f_share_my_upload_choose_no";

    public static final String F2F_SHARE_MY_UPLOAD_CHOOSE_ALL = "f2f_share_my_upload_choose_all";

    public static final String F2F_SHARE_MY_UPLOAD_CANCEL = "f2f_share_my_upload_cancel";

    /**
     * These three keys extend F2F_SHARE_UPLOAD's value with an underscore and an action, and they
     * are separate from the similar choose keys above that lack the upload segment.
     */
    public static final String F2F_SHARE_UPLOAD_CHOOSE_ALL = "f2f_share_upload_choose_all";

    public static final String F2F_SHARE_UPLOAD_CHOOSE_NOT = "f2f_share_upload_choose_not";

    public static final String F2F_SHARE_UPLOAD_CONFIRM = "f2f_share_upload_confirm";


    /**
     * The create and add flows both have back and input_pwd keys; the add flow also has a manual
     * branch with its own back, faq, choose and input_pwd keys.
     */
    public static final String F2F_CREATE_BACK = "f2f_create_back";

    public static final String F2F_CREATE_GROUP = "f2f_create_group";

    public static final String F2F_CREATE_INPUT_PWD = "f2f_create_input_pwd";

    public static final String F2F_ADD_BACK = "f2f_add_back";

    public static final String F2F_ADD_MANUAL = "f2f_add_manual";

    public static final String F2F_ADD_MANUAL_FAQ = "f2f_add_manual_faq";

    public static final String F2F_ADD_MANUAL_CHOOSE = "f2f_add_manual_choose";

    public static final String F2F_ADD_GROUP = "f2f_add_group";

    public static final String F2F_ADD_INPUT_PWD = "f2f_add_input_pwd";

    public static final String F2F_ADD_MANUAL_BACK = "f2f_add_manual_back";

    public static final String F2F_ADD_MANUAL_INPUT_PWD = "f2f_add_manual_input_pwd";


    //换机首页Tab

    //照片
    public static final String MAIN_TAB_PHOTO = "main_tab_photo";

    //发现
    public static final String MAIN_TAB_FIND = "main_tab_find";

    //云相册
    public static final String MAIN_TAB_CLOUD = "main_tab_cloud";

    //我的
    public static final String MAIN_TAB_MY = "main_tab_my";


    /**
     * These sharing and contact keys use the same my_tab_ prefix as the keys under the next
     * heading.
     */
    public static final String MY_TAB_QQ_FRIEND = "my_tab_qq_friend";

    public static final String MY_TAB_QQ_GROUP = "my_tab_qq_group";

    public static final String MY_TAB_WECHAT = "my_tab_wechat";

    public static final String MY_TAB_PHONE = "my_tab_phone";

    public static final String MY_TAB_SERVICE = "my_tab_service";

    //我的

    public static final String MY_TAB_FEED_BACK = "my_tab_feed_back";

    public static final String MY_TAB_DOWNLOADED = "my_tab_downloaded";

    /**
     * The name starts with MY_TAB, but the value is CloudSettingFragment_renew, so anything that
     * groups events by the my_tab_ prefix leaves this key out.
     */
    public static final String MY_TAB_RENEWAL = "CloudSettingFragment_renew";

    public static final String MY_TAB_ACCOUNT_FUNCTION = "my_tab_account_function";

    public static final String MY_TAB_ACCOUNT_FUNCTION_BACK = "my_tab_account_function_back";

    public static final String MY_TAB_TRANSFER_START = "my_tab_transfer_start";

    public static final String MY_TAB_TRANSFER_LIST = "my_tab_transfer_list";

    public static final String MY_TAB_ACCOUNT_SETTINGS = "my_tab_account_settings";

    public static final String MY_TAB_ACCOUNT_SECURITY = "my_tab_account_security";

    public static final String MY_TAB_TRANSFER_BATCH = "my_tab_transfer_batch";

    /**
     * The device and area settings each have a _warn companion whose value is a separate string
     * from the plain key.
     */
    public static final String MY_TAB_ACCOUNT_SETTINGS_BAND = "my_tab_account_settings_band";

    public static final String MY_TAB_ACCOUNT_SETTINGS_DEVICE = "my_tab_account_settings_device";

    public static final String MY_TAB_ACCOUNT_SETTINGS_DEVICE_WARN = "my_tab_account_settings_device_warn";

    public static final String MY_TAB_ACCOUNT_SETTINGS_AREA = "my_tab_account_settings_area";

    public static final String MY_TAB_ACCOUNT_SETTINGS_AREA_WARN = "my_tab_account_settings_area_warn";

    public static final String MY_TAB_ACCOUNT_PWD = "my_tab_account_pwd";

    /**
     * The password keys split into _rmb and _nrmb variants of my_tab_account_pwd.
     */
    public static final String MY_TAB_ACCOUNT_PWD_RMB = "my_tab_account_pwd_rmb";

    public static final String MY_TAB_ACCOUNT_PWD_NRMB = "my_tab_account_pwd_nrmb";

    public static final String MY_TAB_ABOUT_US = "my_tab_about_us";

    public static final String MY_TAB_ABOUT_US_SCORE = "my_tab_about_us_score";

    public static final String MY_TAB_ABOUT_US_FEED = "my_tab_about_us_feed";

    public static final String MY_TAB_ABOUT_US_UPDATE = "my_tab_about_us_update";

    public static final String MY_TAB_ABOUT_US_QA = "my_tab_about_us_qa";

    /**
     * The class has no list or registry of its keys, so a new event needs only a new constant
     * here.
     */
    public static final String MY_TAB_EXIT = "my_tab_exit";

}
