/*
 * Creates, detects, removes and re-icons home-screen launcher shortcuts for the app's activities,
 * each identified by a one-byte type code. onCreateShortCut checks a per-type flag on the cached
 * CXShortCutControl, asks createShortCutExit whether the shortcut is already there, and otherwise
 * calls addShortCut. addShortCut broadcasts the install intent, records a per-type marker and
 * calls the listeners held by the lazily created singleton. Existence is first looked up in the
 * launcher's "favorites" content provider, whose authority is resolved the same way in three
 * methods; persisted markers are consulted when that lookup is inconclusive. Listeners are held as
 * weak references, and cleared ones are purged through a reference queue each time a listener
 * registers.
 */
package com.cx.tools.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.policy.CXShortCutControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 创建桌面快捷方式
 *
 */
public class ShortCutUtil {
    /**
     * Besides logging, TAG is the extra key under which getShortCutIntent stores the type byte in
     * the launch intent, so renaming it changes what a launched activity reads.
     */
    public static final String TAG = "ShortcutUtil";
    /**
     * Type codes flow through onCreateShortCut, addShortCut and the intent extra; getIntentType
     * can map class names back only to codes 1 to 5, and a code of 0 asks getShortCutIntent to
     * derive the type from the class.
     */
    public final static byte SHORTCUT_TYPE_MAIN = 0x00000001;// 首页(环迹)
    public final static byte SHORTCUT_TYPE_MY_PHONE = 0x00000002;// 我的手机、专清
    public final static byte SHORTCUT_TYPE_MY_GAME = 0x00000003;// 我的游戏
    public final static byte SHORTCUT_ADDPLAN = 0x00000004;//添加计划
    public final static byte SHORTCUT_PHOTOS = 0x00000005;//照片

    /**
     * Both of these codes are folded into SHORTCUT_TYPE_MY_PHONE, both in the launch intent's type
     * extra and in the marker saved after creation.
     */
    public final static byte SHORTCUT_TYPE_MY_PHONE_MANUALLY = 0x00000006;// 手动创建快捷方式
    public final static byte SHORTCUT_TYPE_MY_PHONE_FROMREPORT = 0x00000007;// 由报告监测扫描信息而进行桌面快捷方式的创建
    public final static byte SHORTCUT_TYPE_SINISHING = (byte) 0x00000008;//瘦身
    public final static byte SHORTCUT_TYPE_GAME_FOR_MAN = (byte) 0x00000009;//游戏人家游戏启动器

    /**
     * These three types are the only ones whose existence check falls back to a boolean stored
     * under the title plus the type number, so each title has its own flag.
     */
    public final static byte SHORTCUT_MAIN_DYNAMIC_APP = (byte) 0x00000015; // 主界面 添加快捷方式 (动态数据)
    public final static byte SHORTCUT_MAIN_DYNAMIC_HTML = (byte) 0x00000016; // 主界面 添加快捷方式 (动态数据)
    public final static byte SHORTCUT_MAIN_DYNAMIC_FUNCTION = (byte) 0x00000017; // 主界面 添加快捷方式 (动态数据)

    /**
     * Hex literals: 0x10 is sixteen, so these codes run 16 to 20 and stay distinct from the
     * decimal-looking codes 1 to 9.
     */
    public final static byte SHORTCUT_TYPE_HUANJI_TIDY = (byte) 0x00000010; // 环迹清理
    public final static byte SHORTCUT_TYPE_PHOTO_FULL_TIDY = (byte) 0x00000011; // 照片整理
    public final static byte SHORTCUT_TYPE_PHONE_GENUES_TIDY = (byte) 0x00000012; // 手机整理
    public final static byte SHORTCUT_TYPE_DYNAMIC_RECOMM = (byte) 0x00000013; // 新的动态数据
    public final static byte SHORTCUT_MAIN_DYNAMIC_RECOMM = (byte) 0x00000014; // 主界面 添加快捷方式 (动态数据)

    /**
     * Extra key under which the shortcut title travels in the launch intent.
     */
    public final static String mTitle = "title";

    /**
     * Loaded on the first onCreateShortCut call and reused afterwards, so later changes to the
     * stored control data are not seen by that method; onCreateMPShortCut reads it afresh each
     * time.
     */
    public static CXShortCutControl cxShortCutControl;

    /**
     * Reached through getInstance; it creates the reference queue and the weak-listener queue that
     * register, unregister and sendResponseToUi share.
     */
    public ShortCutUtil(Context context) {
        mContext = context;
        if (mListenerReferenceQueue == null) {
            mListenerReferenceQueue = new ReferenceQueue<CreateShortCutListener>();
        }

        if (mWeakListenerArrayList == null) {
            mWeakListenerArrayList = new ConcurrentLinkedQueue<>();
        }
    }

    private Context mContext;

    /**
     * 读取快捷方式Json
     *
     * @param context
     * @return
     */
    public static CXShortCutControl getShortCutInfo(Context context) {
        // Delegates to LaunPackUtil, which supplies the per-type on/off flags that gate shortcut
        // creation.
        return LaunPackUtil.readShorCutJson(context);
    }

    /**
     * 创建快捷方式
     *
     * @param context
     * @param title   名称
     * @param type    快捷方式类型
     * @param iconId  图标id
     * @param clazz   跳转的Activity
     */
    public static void onCreateShortCut(final Context context, String title, byte type, int iconId, final Bitmap iconBitmap, Class<?> clazz) {
        if (cxShortCutControl == null) {
            cxShortCutControl = getShortCutInfo(context);
        }
        // Each case follows one pattern: an optional control flag gates the type,
        // createShortCutExit is asked first so an existing shortcut is not added again, and only
        // then is addShortCut called.
        switch (type) {
            case SHORTCUT_TYPE_MY_GAME:
                // Game shortcuts are created only when getCreateGame allows it.
                if (cxShortCutControl.getCreateGame()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_MY_GAME, clazz), SHORTCUT_TYPE_MY_GAME))
                        break;
                    // A resource id is preferred over the bitmap; when both are missing nothing is
                    // created, which addShortCut would also enforce.
                    if (iconId != 0)
                        addShortCut(context, SHORTCUT_TYPE_MY_GAME, title, iconId, iconBitmap, clazz);
                    else if (iconBitmap != null)
                        addShortCut(context, SHORTCUT_TYPE_MY_GAME, title, 0, iconBitmap, clazz);
                }
                break;
            // No control flag gates this type, and both the existence check and the created
            // shortcut use SHORTCUT_TYPE_MY_GAME, so it shares the intent extra and saved marker
            // with the game shortcut.
            case SHORTCUT_TYPE_GAME_FOR_MAN:
                if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_MY_GAME, clazz), SHORTCUT_TYPE_MY_GAME))
                    break;

                if (iconId != 0) {
                    addShortCut(context, SHORTCUT_TYPE_MY_GAME, title, iconId, iconBitmap, clazz);
                } else if (iconBitmap != null)
                    addShortCut(context, SHORTCUT_TYPE_MY_GAME, title, 0, iconBitmap, clazz);
                break;
            case SHORTCUT_TYPE_MAIN:
                // The main shortcut is gated by getCreateHuanJi, the same flag used later for
                // SHORTCUT_TYPE_PHONE_GENUES_TIDY.
                if (cxShortCutControl.getCreateHuanJi()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_MAIN, clazz), SHORTCUT_TYPE_MAIN))
                        break;
                    addShortCut(context, SHORTCUT_TYPE_MAIN, title, iconId, iconBitmap, clazz);
                }
                break;
            case SHORTCUT_TYPE_MY_PHONE:
                // Gated by getCreateMyData; iconId is passed straight through, and addShortCut
                // falls back to the bitmap when it is 0.
                if (cxShortCutControl.getCreateMyData()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_MY_PHONE, clazz), SHORTCUT_TYPE_MY_PHONE))
                        break;
                    addShortCut(context, SHORTCUT_TYPE_MY_PHONE, title, iconId, iconBitmap, clazz);
                }
                break;
            case SHORTCUT_ADDPLAN:
                if (cxShortCutControl.getCreateAddPlan()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_ADDPLAN, clazz), SHORTCUT_ADDPLAN))
                        break;
                    addShortCut(context, SHORTCUT_ADDPLAN, title, iconId, iconBitmap, clazz);
                }
                break;
            case SHORTCUT_PHOTOS:
                if (cxShortCutControl.getCreatePhotos()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_PHOTOS, clazz), SHORTCUT_PHOTOS))
                        break;
                    addShortCut(context, SHORTCUT_PHOTOS, title, iconId, iconBitmap, clazz);
                }
                break;
            // Manual and report-triggered creation skip the control flags entirely, so they still
            // create a shortcut when getCreateMyData is off.
            case SHORTCUT_TYPE_MY_PHONE_MANUALLY:
                if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_MY_PHONE_MANUALLY, clazz), SHORTCUT_TYPE_MY_PHONE_MANUALLY))
                    break;
                addShortCut(context, SHORTCUT_TYPE_MY_PHONE_MANUALLY, title, iconId, iconBitmap, clazz);
                break;
            case SHORTCUT_TYPE_MY_PHONE_FROMREPORT:
                if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_MY_PHONE_FROMREPORT, clazz), SHORTCUT_TYPE_MY_PHONE_FROMREPORT))
                    break;
                addShortCut(context, SHORTCUT_TYPE_MY_PHONE_FROMREPORT, title, iconId, iconBitmap, clazz);
                break;
            case SHORTCUT_MAIN_DYNAMIC_RECOMM:
                // This dynamic type is gated by getMainCreateAppIcon, unlike the three
                // MAIN_DYNAMIC types further down, which have no gate.
                if (cxShortCutControl.getMainCreateAppIcon()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_MAIN_DYNAMIC_RECOMM, clazz), SHORTCUT_MAIN_DYNAMIC_RECOMM))
                        break;
                    if (iconId != 0)
                        addShortCut(context, SHORTCUT_MAIN_DYNAMIC_RECOMM, title, iconId, iconBitmap, clazz);
                    else if (iconBitmap != null)
                        addShortCut(context, SHORTCUT_MAIN_DYNAMIC_RECOMM, title, 0, iconBitmap, clazz);
                }
                break;
            case SHORTCUT_TYPE_HUANJI_TIDY:
                if (cxShortCutControl.getCreateHuanjiTidy()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_HUANJI_TIDY, clazz), SHORTCUT_TYPE_HUANJI_TIDY))
                        break;
                    if (iconId != 0)
                        addShortCut(context, SHORTCUT_TYPE_HUANJI_TIDY, title, iconId, iconBitmap, clazz);
                    else if (iconBitmap != null)
                        addShortCut(context, SHORTCUT_TYPE_HUANJI_TIDY, title, 0, iconBitmap, clazz);
                }
                break;
            case SHORTCUT_TYPE_PHOTO_FULL_TIDY:
                // Photo tidying shares the getCreatePhotos flag with SHORTCUT_PHOTOS, so turning
                // that flag off disables both.
                if (cxShortCutControl.getCreatePhotos()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_PHOTO_FULL_TIDY, clazz), SHORTCUT_TYPE_PHOTO_FULL_TIDY))
                        break;
                    if (iconId != 0)
                        addShortCut(context, SHORTCUT_TYPE_PHOTO_FULL_TIDY, title, iconId, iconBitmap, clazz);
                    else if (iconBitmap != null)
                        addShortCut(context, SHORTCUT_TYPE_PHOTO_FULL_TIDY, title, 0, iconBitmap, clazz);
                }
                break;

            case SHORTCUT_TYPE_PHONE_GENUES_TIDY:
                if (cxShortCutControl.getCreateHuanJi()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_PHONE_GENUES_TIDY, clazz), SHORTCUT_TYPE_PHONE_GENUES_TIDY))
                        break;
                    if (iconId != 0)
                        addShortCut(context, SHORTCUT_TYPE_PHONE_GENUES_TIDY, title, iconId, iconBitmap, clazz);
                    else if (iconBitmap != null)
                        addShortCut(context, SHORTCUT_TYPE_PHONE_GENUES_TIDY, title, 0, iconBitmap, clazz);
                }
                break;
            case SHORTCUT_TYPE_DYNAMIC_RECOMM:
                // The new dynamic type is gated by getCreateDiscountbuy.
                if (cxShortCutControl.getCreateDiscountbuy()) {
                    if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_TYPE_DYNAMIC_RECOMM, clazz), SHORTCUT_TYPE_DYNAMIC_RECOMM))
                        break;
                    if (iconId != 0)
                        addShortCut(context, SHORTCUT_TYPE_DYNAMIC_RECOMM, title, iconId, iconBitmap, clazz);
                    else if (iconBitmap != null)
                        addShortCut(context, SHORTCUT_TYPE_DYNAMIC_RECOMM, title, 0, iconBitmap, clazz);
                }
                break;
            // The three MAIN_DYNAMIC types have no control flag; their existence check relies on
            // the per-title boolean that saveShortCutToSdCard writes.
            case SHORTCUT_MAIN_DYNAMIC_APP:
                if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_MAIN_DYNAMIC_APP, clazz), SHORTCUT_MAIN_DYNAMIC_APP))
                    break;

                if (iconId != 0) {
                    addShortCut(context, SHORTCUT_MAIN_DYNAMIC_APP, title, iconId, iconBitmap, clazz);
                } else if (iconBitmap != null)
                    addShortCut(context, SHORTCUT_MAIN_DYNAMIC_APP, title, 0, iconBitmap, clazz);
                break;
            case SHORTCUT_MAIN_DYNAMIC_HTML:
                if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_MAIN_DYNAMIC_HTML, clazz), SHORTCUT_MAIN_DYNAMIC_HTML))
                    break;

                if (iconId != 0) {
                    addShortCut(context, SHORTCUT_MAIN_DYNAMIC_HTML, title, iconId, iconBitmap, clazz);
                } else if (iconBitmap != null)
                    addShortCut(context, SHORTCUT_MAIN_DYNAMIC_HTML, title, 0, iconBitmap, clazz);
                break;
            case SHORTCUT_MAIN_DYNAMIC_FUNCTION:
                if (createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_MAIN_DYNAMIC_FUNCTION, clazz), SHORTCUT_MAIN_DYNAMIC_FUNCTION))
                    break;

                if (iconId != 0) {
                    addShortCut(context, SHORTCUT_MAIN_DYNAMIC_FUNCTION, title, iconId, iconBitmap, clazz);
                } else if (iconBitmap != null)
                    addShortCut(context, SHORTCUT_MAIN_DYNAMIC_FUNCTION, title, 0, iconBitmap, clazz);
                break;
            // Unknown codes, including the unused SHORTCUT_TYPE_SINISHING, fall here and create
            // nothing.
            default:
                break;
        }
    }

    /**
     * 创建快捷方式--照片
     *
     * @param context
     * @param title   名称
     * @param iconId  图标id
     * @param clazz   跳转的Activity
     */
    public static void onCreateMPShortCut(Context context, String title, int iconId, Bitmap mpBitmap, Class<?> clazz) {
        // Reads the control data on every call instead of using the cached cxShortCutControl
        // field.
        if (getShortCutInfo(context).getCreatePhotos()) {
            //如果照片快捷方式不存在则创建快捷方式
            if (!createShortCutExit(context, title, getShortCutIntent(context, title, SHORTCUT_PHOTOS, clazz), SHORTCUT_PHOTOS))
                addShortCut(context, SHORTCUT_PHOTOS, title, iconId, mpBitmap, clazz);
        }
    }

    /**
     * 添加快捷方式
     *
     * @param title   名称
     * @param iconRes 图标id
     * @param clazz   跳转的Activity
     */
    public static void addShortCut(Context context, byte type, String title, int iconRes, Bitmap mpBitmap, Class<?> clazz) {
        // A shortcut needs a target class, a non-empty title and at least one icon source;
        // otherwise the call returns with no broadcast, no marker and no listener callback.
        if (clazz == null || CXUtil.isEmpty(title) || (iconRes == 0 && null == mpBitmap)) {
            return;
        }
        // Uses the launcher's install-shortcut broadcast; the launcher may ignore it and sends no
        // reply, so everything after sendBroadcast runs whether or not a shortcut actually
        // appears.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent myIntent = getShortCutIntent(context, title, type, clazz);
        // 快捷方式的图标
        if (iconRes != 0) {
            Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconRes);
            shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);
        } else if (null != mpBitmap) {
            shortcut.putExtra("android.intent.extra.shortcut.ICON", mpBitmap);
        }
        // 快捷方式的标题
        shortcut.putExtra("android.intent.extra.shortcut.NAME", title);
        // 快捷方式的动作
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", myIntent);
        // Asks the launcher not to add a second shortcut with the same name and intent.
        shortcut.putExtra("duplicate", false);  //不允许重复创建
        CXLog.d(TAG, "myIntent=" + myIntent.getAction() + " =context=" + context);
        context.sendBroadcast(shortcut);

        // The confirmation toast is shown only when the running package has this specific name.
        if (context.getPackageName().equals("com.cx.huanjisdk")) {
            showToast(context, title);
        }

        // The marker is saved before listeners are called, so a listener that calls
        // createShortCutExit during its callback already sees the marker.
        saveShortCutToSdCard(context, title, type);

        // The singleton is created on demand here; listeners run synchronously on whatever thread
        // called addShortCut.
        if (mShortCutUtil == null)
            mShortCutUtil = ShortCutUtil.getInstance(context);

        mShortCutUtil.sendResponseToUi(type);
    }

    private static void showToast(final Context mContext, final String title) {
        // Posting to the context's main looper lets addShortCut be called from a background thread
        // while the toast still shows on the UI thread.
        Handler mMainHandler = new Handler(mContext.getMainLooper());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), "已创建" + title + "快捷方式", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The three MAIN_DYNAMIC types store a boolean keyed by title concatenated with the byte's
     * decimal value: title "Games" with type 0x15 gives key "Games21". The MY_PHONE variants
     * intentionally fall through, logging their own label and then saving one marker as
     * SHORTCUT_TYPE_MY_PHONE; every other type saves a marker under its own code.
     */
    private static void saveShortCutToSdCard(Context context, String title, byte type) {
        switch (type) {
            case SHORTCUT_MAIN_DYNAMIC_APP:
                CXMyLog.debugKeyValue("myapp-short-create", "type", "app-create" + type);
                CXUtil.saveBoolean(context, title + type, true);
                break;
            case SHORTCUT_MAIN_DYNAMIC_HTML:
                CXMyLog.debugKeyValue("myhtml-short-create", "type", "html-create" + type);
                CXUtil.saveBoolean(context, title + type, true);
                break;
            case SHORTCUT_MAIN_DYNAMIC_FUNCTION:
                CXMyLog.debugKeyValue("myfunction-short-create", "type", "function-create" + type);
                CXUtil.saveBoolean(context, title + type, true);
                break;
            case SHORTCUT_TYPE_MY_PHONE:
                CXMyLog.debugKeyValue("mydata-short-create", "type", "automatic-create");
            // Fall-through from the case above: the type check keeps the manual label from being
            // logged for the automatic or report cases.
            case SHORTCUT_TYPE_MY_PHONE_MANUALLY:
                if (type == SHORTCUT_TYPE_MY_PHONE_MANUALLY) {
                    CXMyLog.debugKeyValue("mydata-short-create", "type", "manual-create");
                }
            case SHORTCUT_TYPE_MY_PHONE_FROMREPORT:
                if (type == SHORTCUT_TYPE_MY_PHONE_FROMREPORT) {
                    CXMyLog.debugKeyValue("mydata-short-create", "type", "report-create");
                }
                // Normalizing here makes all three entry types share one marker, which matches the
                // type the launch intent carries.
                type = SHORTCUT_TYPE_MY_PHONE;
                LaunPackUtil.saveShortCutToSdCard(context, type);
                break;
            case SHORTCUT_TYPE_MY_GAME:
                CXMyLog.debugKeyValue("mygame-short-create", "type", "game-create");
                // Game shortcuts also record the creation time under "game_info_create_time".
                CXUtil.saveLong(context, "game_info_create_time", System.currentTimeMillis());
                LaunPackUtil.saveShortCutToSdCard(context, type);
                break;
            case SHORTCUT_TYPE_HUANJI_TIDY:
                CXMyLog.debugKeyValue("huanjitidy-short-create", "type", "huanjitidy-create");
                LaunPackUtil.saveShortCutToSdCard(context, type);
                break;
            case SHORTCUT_ADDPLAN:
                CXMyLog.debugKeyValue("myplan-short-create", "type", "plan-create");
                LaunPackUtil.saveShortCutToSdCard(context, type);
                break;
            case SHORTCUT_PHOTOS:
                CXMyLog.debugKeyValue("myphotos-short-create", "type", "photos-create");
                LaunPackUtil.saveShortCutToSdCard(context, type);
                break;
            default:
                LaunPackUtil.saveShortCutToSdCard(context, type);
                break;
        }
    }

    /**
     * 获取快捷方式的intent
     *
     * @param context
     * @param title
     * @param type
     * @param clazz
     */
    public static Intent getShortCutIntent(Context context, String title, byte type, Class<?> clazz) {
        // A null class yields a null intent, which makes createShortCutExit return false.
        if (clazz == null) {
            return null;
        }
        Intent myIntent = new Intent();
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // For this one host package the intent carries the class name as its action with no
        // explicit component, so it resolves only through an intent filter declaring that action;
        // elsewhere it targets the class directly with ACTION_MAIN.
        if (context.getPackageName().equals("com.eshore.ezone")) {
            myIntent.setAction(clazz.getName());
        } else {
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.setClass(context, clazz);
            // NEW_TASK is needed because the launcher starts the intent outside any task of this
            // app; RESET_TASK_IF_NEEDED brings an existing task back to its root state.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        CXLog.d(TAG, "myIntent=" + clazz.toString());

        // A type of 0 is derived from the class name, and it stays 0 if no name matches.
        if (type == 0)
            type = getIntentType(clazz);

        // Manual and report variants are stored as SHORTCUT_TYPE_MY_PHONE, so the activity sees
        // one type whichever way the shortcut was made.
        switch (type) {
            case SHORTCUT_TYPE_MY_PHONE_MANUALLY:
            case SHORTCUT_TYPE_MY_PHONE_FROMREPORT:
                type = SHORTCUT_TYPE_MY_PHONE;
                break;
        }
        // Stored as a byte extra under TAG, so readers must use a byte getter.
        myIntent.putExtra(TAG, type);
        myIntent.putExtra(mTitle, title);
        return myIntent;
    }

    /**
     * Matches substrings of Class.toString(), which is "class " plus the full name, and the first
     * match wins, so the order of the checks matters; for example a class ending in
     * MyPhoneDataActivity maps to SHORTCUT_TYPE_MY_PHONE.
     */
    private static byte getIntentType(Class<?> clazz) {
        if (clazz.toString().indexOf("MainActivity") != -1) {
            return SHORTCUT_TYPE_MAIN;
        }
        if (clazz.toString().indexOf("MyPhoneDataActivity") != -1) {
            return SHORTCUT_TYPE_MY_PHONE;
        }
        if (clazz.toString().indexOf("GameFolderActivity") != -1) {
            return SHORTCUT_TYPE_MY_GAME;
        }
        if (clazz.toString().indexOf("NearbyHotActivity") != -1) {
            return SHORTCUT_ADDPLAN;
        }
        if (clazz.toString().indexOf("PhotoMainActivity") != -1) {
            return SHORTCUT_PHOTOS;
        }

        // No match yields 0, which getShortCutIntent then writes into the intent unchanged.
        return 0;
    }

    /**
     * 删除快捷方式
     *
     * @param context
     */
    private static void deleteShortcut(Context context, byte type, String title, Class<?> clazz) {
        if (clazz == null) {
            return;
        }
        // The removal intent is rebuilt exactly as on creation, so the launcher can match the same
        // name and intent; an empty title or null intent sends nothing.
        Intent sIntent = getShortCutIntent(context, title, type, clazz);
        if (!CXUtil.isEmpty(title) && sIntent != null) {
            deleteShortcut(context, title, sIntent, false);
        }
    }

    public static void deleteShortcut(Context context, String shortcutName, Intent shortcutIntent, boolean duplicate) {
        // Fire-and-forget uninstall broadcast; the launcher gives no result, and duplicate is
        // forwarded as given.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
        shortcut.putExtra("duplicate", duplicate);
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        context.sendBroadcast(shortcut);
    }

    /**
     * 根据name获取是否存在快捷方式
     *
     * @param context
     * @param shortCutName
     */
    public static boolean isShortCutExist(Context context, String shortCutName) {
        // Boolean lookup by exact title only: any favorites row with that title counts, whatever
        // app it launches. Every failure, including a missing provider or a missing permission, is
        // caught, and the method then reports false.
        Cursor cursor = null;
        String authorityString = null;
        boolean isInstallShortCut = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            StringBuilder sb = new StringBuilder();
            // A launcher package name saved in preferences takes priority; only when it is empty
            // is the current launcher asked.
            String packname = CXUtil.readString(context, "launcher_package_name", null);
            if (CXUtil.isEmpty(packname)) {
                packname = LaunPackUtil.getCurrentLauncherPackageName(context);
            }
            // The value "android" becomes empty, so the permission searched for is just
            // ".permission.READ_SETTINGS".
            if (packname.equals("android")) {
                packname = "";
            }
            packname = packname + ".permission.READ_SETTINGS";
            // The authority is found from the provider that declares that read permission, with
            // LaunPackUtil's default lookup used when nothing matches.
            authorityString = LaunPackUtil.getAuthorityFromPermission(context, packname, false);
            if (authorityString == null || authorityString.trim().equals("")) {
                authorityString = LaunPackUtil.getAuthorityFromPermissionDefault(context, true);
            }
            sb.append("content://");
            if (!TextUtils.isEmpty(authorityString)) {
                // One known authority is swapped for a different launcher settings authority
                // before the query.
                if (authorityString.equals("com.android.systemui.floatwindow")) {
                    authorityString = "com.lenovo.launcher.settings";
                }
                sb.append(authorityString);
            } else {
                // Without a resolved authority, the choice follows the SDK level: below FROYO the
                // first name, below KITKAT the second, otherwise the third.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    sb.append("com.android.launcher.settings");
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sb.append("com.android.launcher2.settings");
                } else {
                    sb.append("com.android.launcher3.settings");
                }
            }
            sb.append("/favorites?notify=true");
            // The selection is an exact title match; only the title column is requested because
            // only the row count matters.
            cursor = resolver.query(Uri.parse(sb.toString()), new String[]{"title"}, "title=? ", new String[]{shortCutName}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isInstallShortCut;
    }

    /**
     * 根据name获取是否存在快捷方式
     *
     * @param context
     * @param shortCutName
     */
    public static byte isShortCutExist(Context context, String shortCutName, Intent intent) {
        // Three-valued result: 1 means a matching row was found, 0 means the queries ran without a
        // hit, and -1 means the authority could not be resolved or the setup itself threw. Unlike
        // the boolean overload, there is no SDK-based fallback authority.
        Cursor cursor = null;
        String authorityString = null;
        byte existCode = -1;
        try {
            ContentResolver resolver = context.getContentResolver();
            StringBuilder sb = new StringBuilder();
            String packname = CXUtil.readString(context, "launcher_package_name", null);
            if (CXUtil.isEmpty(packname)) {
                packname = LaunPackUtil.getCurrentLauncherPackageName(context);
            }
            if (packname.equals("android")) {
                packname = "";
            }
            packname = packname + ".permission.READ_SETTINGS";
            authorityString = LaunPackUtil.getAuthorityFromPermission(context, packname, false);
            CXLog.d(TAG, "ShortcutUtil:authority===111===" + authorityString);
            if (authorityString == null || authorityString.trim().equals("")) {
                authorityString = LaunPackUtil.getAuthorityFromPermissionDefault(context, true);
            }

            CXLog.d(TAG, "ShortcutUtil:authority===222===" + authorityString);

            sb.append("content://");

            if (!TextUtils.isEmpty(authorityString)) {
                if (authorityString.equals("com.android.systemui.floatwindow")) {
                    authorityString = "com.lenovo.launcher.settings";
                }
                sb.append(authorityString);
            } else {
                // Returning -1 here lets createShortCutExit fall back to the saved marker.
                return existCode;
            }
            CXLog.d(TAG, "ShortcutUtil:uriStr ===" + sb.toString());

            sb.append("/favorites?notify=true");
            Uri uri = Uri.parse(sb.toString());

            CXLog.d(TAG, "ShortcutUtil:uri ===" + uri);

            intent.toUri(0);

            // One query per package name from LaunPackUtil.getPakName, using LIKE on the title and
            // "%package%" on the intent, so "%" or "_" inside a title act as wildcards. The first
            // hit returns 1, a failing query just moves on, and if every query fails the result is
            // still 0, not -1.
            List<String> pakList = LaunPackUtil.getPakName();
            for (int i = 0; i < pakList.size(); i++) {
                String selection = " title like ? and intent like ?";
                String[] selectionArgs = new String[]{shortCutName, "%" + pakList.get(i) + "%"};
                try {
                    cursor = resolver.query(uri, null, selection, selectionArgs, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        return 1;
                    }
                } catch (Exception ex) {
                    // 查询失败时继续检查下一个包名
                    continue;
                } finally {
                    // The cursor variable is reused on each pass, so each cursor is closed inside
                    // the loop rather than only in the outer finally.
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }
            }
            existCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return existCode;
    }

    /**
     * 更新桌面Shortcut 图标
     *
     * @param context
     */
    public static void updateShortcutIcon(Context context, String shortCutName, Intent intent, Bitmap newBitmap) {

        // A null bitmap makes the whole call a no-op.
        if (newBitmap == null)
            return;

        Cursor cursor = null;
        String authorityString = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            StringBuilder sb = new StringBuilder();
            String packname = CXUtil.readString(context, "launcher_package_name", null);
            if (CXUtil.isEmpty(packname)) {
                packname = LaunPackUtil.getCurrentLauncherPackageName(context);
            }
            if (packname.equals("android")) {
                packname = "";
            }
            packname = packname + ".permission.READ_SETTINGS";
            authorityString = LaunPackUtil.getAuthorityFromPermission(context, packname, false);
            if (authorityString == null || authorityString.trim().equals("")) {
                authorityString = LaunPackUtil.getAuthorityFromPermissionDefault(context, true);
            }
            sb.append("content://");
            if (!TextUtils.isEmpty(authorityString)) {
                if (authorityString.equals("com.android.systemui.floatwindow")) {
                    authorityString = "com.lenovo.launcher.settings";
                }
                sb.append(authorityString);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    sb.append("com.android.launcher.settings");
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sb.append("com.android.launcher2.settings");
                } else {
                    sb.append("com.android.launcher3.settings");
                }
            }
            // The authority URI is kept without the path so a single-row URI can be built from it
            // later.
            String contentUri = sb.toString();
            sb.append("/favorites?notify=true");
            Uri uri = Uri.parse(sb.toString());

            String selection = " title like ? and intent like ?";
            // Only shortcuts whose intent text contains this app's own package name are matched,
            // together with a LIKE match on the title.
            String[] selectionArgs = new String[]{shortCutName, "%" + context.getPackageName() + "%"};
            cursor = resolver.query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // With a null projection, column 0 is read as the row id; only the first matching
                // row is updated.
                int itemId = cursor.getInt(0);

                ContentValues cv = new ContentValues();
                byte[] iconBytes = flattenBitmap(newBitmap);
                cv.put("icon", iconBytes);
                Uri itemUri = Uri.parse(contentUri + "/favorites/" + itemId + "?notify=true");
                context.getContentResolver().update(itemUri, cv, null, null);
                context.getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                CXUtil.saveLong(context, "game_info_create_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Encodes as PNG, where the quality value of 100 is ignored because PNG is lossless. The
     * buffer starts at width*height*4 bytes, for example 36864 for a 96x96 bitmap. On IOException
     * the method returns null.
     */
    private static byte[] flattenBitmap(Bitmap bit) {
        int size = bit.getWidth() * bit.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            bit.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 该快捷方式是否存在于桌面上
     *
     * @param context
     * @param _title
     * @param _Intent
     * @return
     */
    public static boolean createShortCutExit(Context context, String _title, Intent _Intent, byte type) {
        // Returns true when the shortcut should be treated as already present. An empty title or
        // null intent gives false, so callers go on to addShortCut, which repeats its own checks.
        boolean result = false;

        if (CXUtil.isEmpty(_title) || null == _Intent) {
            return false;
        }

        // The lookup matches on title and known package names; the intent is only checked for null
        // above.
        byte existCode = isShortCutExist(context, _title, _Intent);

        // For the dynamic types an unconfirmed result (0 or -1) is answered only by the per-title
        // boolean, never by the per-type marker, so two different dynamic titles do not block each
        // other.
        if (type == SHORTCUT_MAIN_DYNAMIC_APP ||
                type == SHORTCUT_MAIN_DYNAMIC_HTML ||
                type == SHORTCUT_MAIN_DYNAMIC_FUNCTION) {
            if (existCode != 1) {
                return CXUtil.readBoolean(context, _title + type, false);
            }
        }
        CXLog.d(TAG, "ShortcutUtil:SHORTCUT快捷方:type" + existCode + ":_title:" + _title);
        // A provider hit is final; when the provider found nothing or could not be read, the
        // per-type marker decides, so a shortcut the user removed still counts as present while
        // its marker remains.
        switch (existCode) {
            case 1:
                result = true;
                break;

            case 0:
            case -1:
                result = LaunPackUtil.readShortCutToSdCard(context, type);
                break;

            default:
                break;
        }

        CXLog.d(TAG, "ShortcutUtil:_title===" + _title + ":_Intent===" + _Intent + ":result===" + result + ":type===" + existCode);

        return result;
    }

    /**
     * 删除创建true,避免用户创建的快捷方式重复
     *
     * @param context
     */
    public static void deleteShortCutJson(Context context, Map<Byte, String> shortCutListName, Map<Byte, Class<?>> shortCutListClass) {
        // Runs at most once per install: BOOLEAN_KEY is set before any deletion, so even a failed
        // deletion is not retried. It also resets GAME_SPLASH_IS_CHOOSE. Only the MY_PHONE
        // shortcut is removed, and only when its marker file exists; a missing map entry gives a
        // null class or title, and then deleteShortcut sends nothing.
        if (CXUtil.readBoolean(context, "BOOLEAN_KEY", false)) {
            return;
        }
        CXUtil.saveBoolean(context, "BOOLEAN_KEY", true);
        CXUtil.saveBoolean(context, "GAME_SPLASH_IS_CHOOSE", false);
        //删除创建的快捷方式
        File markerFile = CXStorageUtil.getShortCutFile(context, SHORTCUT_TYPE_MY_PHONE);
        if (markerFile != null && markerFile.exists()) {
            // The marker file is deleted first, so later existence checks fall back to the
            // provider alone even if the launcher ignores the uninstall broadcast.
            markerFile.delete();
            deleteShortcut(context, SHORTCUT_TYPE_MY_PHONE, shortCutListName.get(SHORTCUT_TYPE_MY_PHONE), shortCutListClass.get(SHORTCUT_TYPE_MY_PHONE));
        }
    }


    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ShortCutUtil mShortCutUtil;

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored while the
     * instance exists.
     */
    public static ShortCutUtil getInstance(Context context) {
        if (mShortCutUtil == null) {
            synchronized (ShortCutUtil.class) {
                if (mShortCutUtil == null)
                    mShortCutUtil = new ShortCutUtil(context);
            }
        }
        return mShortCutUtil;
    }

    /**
     * Callback that receives the type code each time addShortCut completes its broadcast.
     */
    public interface CreateShortCutListener {
        void onCreateShortCutResponseListener(byte type);
    }

    /**
     * Each weak reference is registered with this queue, so references whose listener has been
     * collected show up in it and register can remove them.
     */
    protected ReferenceQueue<CreateShortCutListener> mListenerReferenceQueue = null;
    protected ConcurrentLinkedQueue<WeakReference<CreateShortCutListener>> mWeakListenerArrayList = null;

    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Listeners whose referent has been cleared are skipped; live ones are called in registration
     * order on the caller's thread, while the queue's monitor is held.
     */
    private void sendResponseToUi(final byte responseType) {
        synchronized (mWeakListenerArrayList) {
            for (WeakReference<CreateShortCutListener> weak : mWeakListenerArrayList) {
                CreateShortCutListener listener = weak.get();
                if (listener != null) {
                    listener.onCreateShortCutResponseListener(responseType);
                }
            }
        }
    }

    /**
     * Purges collected references first, then ignores a listener already present (compared by
     * identity), and otherwise appends it.
     */
    public void register(CreateShortCutListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            Reference<? extends CreateShortCutListener> finalPoll;
            while ((finalPoll = mListenerReferenceQueue.poll()) != null) {
                // Removal works because the reference polled from the queue is the very object
                // stored in the list.
                mWeakListenerArrayList.remove(finalPoll);
            }
            for (WeakReference<CreateShortCutListener> weak : mWeakListenerArrayList) {
                if (weak.get() == listener) {
                    return;
                }
            }
            WeakReference<CreateShortCutListener> mWeakCallback = new WeakReference<CreateShortCutListener>(listener,
                    mListenerReferenceQueue);
            mWeakListenerArrayList.add(mWeakCallback);
        }
    }

    /**
     * Removes the first entry whose referent is this exact listener and returns; a null listener
     * is ignored.
     */
    public void unregister(CreateShortCutListener listener) {
        if (listener == null || mWeakListenerArrayList == null) {
            return;
        }
        synchronized (this) {
            for (WeakReference<CreateShortCutListener> weak : mWeakListenerArrayList) {
                if (weak.get() == listener) {
                    mWeakListenerArrayList.remove(weak);
                    return;
                }
            }
            if (mShortCutUtil != null && mWeakListenerArrayList.isEmpty())
                mShortCutUtil = null;
        }
    }
}
