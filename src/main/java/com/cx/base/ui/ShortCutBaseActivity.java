/*
 * Entry screen opened from home-screen shortcuts. It reports a launch statistic for the shortcut
 * type carried in the Intent, then asks SplashJumpUtil for the real destination, starts it and
 * finishes. If no destination is chosen, this activity stays open and targetIntent remains null.
 */
package com.cx.base.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cx.base.CXActivity;
import com.cx.base.utils.CXDataReport;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.ShortCutUtil;
import com.cx.tools.utils.SplashJumpUtil;

/**
 * 添加桌面快捷方式后跳转的空白页，用于界面跳转
 */
public class ShortCutBaseActivity extends CXActivity {

    /**
     * The Intent chosen by SplashJumpUtil; null when no destination was found.
     */
    protected Intent targetIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Reporting happens before the jump, so the launch is counted even when no target follows.
        toStatistical(intent);
        targetIntent = SplashJumpUtil.chooseIntentActivity(mContext, intent);
        if (targetIntent != null) {
            startActivity(targetIntent);
            finish();
        }
    }

    private void toStatistical(Intent intent) {
        if (intent == null) {
            return;
        }
        // The shortcut type is a byte extra; when it is absent it reads as 0.
        byte tag = intent.getByteExtra("ShortcutUtil", (byte) 0);
        switch (tag) {
            // The main shortcut and SHORTCUT_TYPE_PHONE_GENUES_TIDY report the same event name;
            // every report uses "TimesPhoto" as its second value.
            case ShortCutUtil.SHORTCUT_TYPE_MAIN:
                CXDataReport.report("LaunHuanJiApp", "TimesPhoto");
                break;
            // These shortcut types are recognised but report nothing.
            case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE:
            case ShortCutUtil.SHORTCUT_TYPE_MY_GAME:
            case ShortCutUtil.SHORTCUT_ADDPLAN:
            case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_MANUALLY:
            case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_FROMREPORT:
                break;
            case ShortCutUtil.SHORTCUT_PHOTOS:
                CXDataReport.report("LaunPhotoApp", "TimesPhoto");
                break;
            case ShortCutUtil.SHORTCUT_TYPE_HUANJI_TIDY:
                CXDataReport.report("LaunTidyApp", "TimesPhoto");
                break;
            case ShortCutUtil.SHORTCUT_TYPE_PHOTO_FULL_TIDY:
                CXDataReport.report("LaunPhotoBankApp", "TimesPhoto");
                break;
            case ShortCutUtil.SHORTCUT_TYPE_PHONE_GENUES_TIDY:
                CXDataReport.report("LaunHuanJiApp", "TimesPhoto");
                break;
            case ShortCutUtil.SHORTCUT_TYPE_DYNAMIC_RECOMM:
                CXDataReport.report("LaunDynamicApp", "TimesPhoto");
                break;
            case ShortCutUtil.SHORTCUT_MAIN_DYNAMIC_RECOMM:
                CXDataReport.report("LaunMainDynamicApp", "TimesPhoto");
                break;
            default:
                // Unrecognised types are only logged, with no report.
                CXLog.d(TAG, "tag === " + tag);
        }
    }

    @Override
    public String getPageTag() {
        return "activity_shortcut_base";
    }

}
