package com.cx.base.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cx.base.CXActivity;
import com.cx.base.utils.CXDataReport;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.SplashJumpUtil;

/**
 * 添加桌面快捷方式后跳转的空白页，用于界面跳转
 */
public class ShortCutBaseActivity extends CXActivity {

    protected Intent intents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        toStatistical(intent);
        intents = SplashJumpUtil.chooseIntentActivity(mContext, intent);
        if (intents != null) {
            startActivity(intents);
            finish();
        }
    }

    private void toStatistical(Intent intent) {
        if (intent == null) {
            return;
        }
        byte tag = intent.getByteExtra("ShortcutUtil", (byte) 0);
        switch (tag) {
            case 1:
                CXDataReport.report("LaunHuanJiApp", "TimesPhoto");
                break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                break;
            case 5:
                CXDataReport.report("LaunPhotoApp", "TimesPhoto");
                break;
            case 16:
                CXDataReport.report("LaunTidyApp", "TimesPhoto");
                break;
            case 17:
                CXDataReport.report("LaunPhotoBankApp", "TimesPhoto");
                break;
            case 18:
                CXDataReport.report("LaunHuanJiApp", "TimesPhoto");
                break;
            case 19:
                CXDataReport.report("LaunDynamicApp", "TimesPhoto");
                break;
            case 20:
                CXDataReport.report("LaunMainDynamicApp", "TimesPhoto");
                break;
            default:
                CXLog.d(TAG, "tag === " + tag);
        }
    }

    @Override
    public String getPageTag() {
        return "activity_shortcut_base";
    }

}
