package com.cx.module.data.center;

import android.content.Context;

import com.cx.base.model.BaseModel;
import com.cx.module.data.scan.ScanRequest;
import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Synchronous variant: each file accepted by isDealModel is parsed on the scanning thread and its
 * models are sent to the UI, and scanFinish only records infos.
 */
public abstract class BaseDataManager<T extends BaseModel> extends AbstractDataManager<T> {

    public BaseDataManager(Context context, BusinessCenter.DataArea area, List<String> postfixs) {
        super(context, area, postfixs);
    }

    public BaseDataManager(Context context, BusinessCenter.DataArea area, String[] postfixs) {
        super(context, area, Arrays.asList(postfixs));
    }

    @Override
    public void preDealFile(File file, String fileName, String postfix) {
        if (isDealModel(file)) {
            // The parsed models are posted to the listeners on the main thread.
            sendloadedDataToUI(dealFile(file.getAbsolutePath()));
        } else {
            CXLog.d(TAG, "file is no change! file:", file);
        }
    }

    @Override
    public void scanFinish(ScanRequest request) {
        recordInfos();
    }

    @Override
    protected boolean isDealModel(File file) {
        // By default every file is parsed.
        return true;
    }

}
