/*
 * Mirrors image collection changes into the image search database. After
 * setAfterCollectionRegister registers this singleton with the SDCARD ImagesDataManager, each
 * single-model or list callback is passed to NewImgSearchDbHelper.updateAllCollection and then
 * logged. Updates raised before registration never reach this class.
 */
package com.cx.module.photo.ui.handler;

import android.content.Context;

import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;

public class UpdateCollectionDB implements ImagesDataManager.AfterCollectionListener{

    private final String  TAG = UpdateCollectionDB.class.getSimpleName();

    private Context mContext;

    private ImagesDataManager mImagesDataManager;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UpdateCollectionDB mUpdateCollectionDB;

    private UpdateCollectionDB(Context context){
        mContext = context;
    }

    public static UpdateCollectionDB getInstance(Context context){

        if (mUpdateCollectionDB == null) {
            synchronized (UpdateCollectionDB.class){
                if (mUpdateCollectionDB == null) {
                    // Only the first caller's context is kept for the life of the process;
                    // contexts passed later are ignored.
                    mUpdateCollectionDB = new UpdateCollectionDB(context);
                }
            }
        }
        return mUpdateCollectionDB;
    }

    public void setAfterCollectionRegister(){
        if (mImagesDataManager == null){
            mImagesDataManager = (ImagesDataManager) BusinessCenter.getDataManager(mContext, BusinessCenter.DataArea
                    .SDCARD,ImagesDataManager.class);
        }
        // The manager is looked up once and reused; each call registers this instance again.
        mImagesDataManager.registerAfterCollectionListener(this);
    }

    @Override
    public void afterNotifyUpdateCollection(ImagesModel imagesModel) {
        NewImgSearchDbHelper.getInstance().updateAllCollection(imagesModel);
        // Logged after the database update, with the model's id and file name.
        CXLog.d(TAG, ",imagesModel , id = "+imagesModel.getId()+" , getFileName = "+imagesModel.getFileName());
    }

    @Override
    public void afterNotifyUpdateCollection(ArrayList<ImagesModel> imagesModelList) {
        NewImgSearchDbHelper.getInstance().updateAllCollection(imagesModelList);
        CXLog.d(TAG, ",imagesModelList= "+imagesModelList.size());
    }

}
