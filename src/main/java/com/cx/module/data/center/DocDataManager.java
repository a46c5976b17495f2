/*
 * Indexes document files of one storage area in the doc database. In a scan, isDealModel picks
 * files with no row or a changed size or modification time, and dealFile builds a DocModel
 * (extension group, whole-file MD5) and inserts it; putFile does the same with insert-or-update.
 * Reads, cache records and duplicate checks pass rows through mDataFilter. onTidyItem refreshes
 * mAllDocList, which isExsisDoc reads, so isExsisDoc is false until onTidyItem has run.
 */
package com.cx.module.data.center;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cx.base.conf.CXConfig;
import com.cx.base.conf.PolicyCacheConfig;
import com.cx.base.model.FileInfo;
import com.cx.base.utils.CXDigestUtils;
import com.cx.module.data.doc.DocDbOpenHelper;
import com.cx.module.data.model.DocModel;
import com.cx.module.data.model.TidyItemID;
import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DocDataManager extends BaseDataThreadManager<DocModel> {
    private final DocDbOpenHelper.DocDbHelper docDbHelper;
    /**
     * Keeps a row only if its file exists, is non-empty and has exactly the recorded size, so a
     * document edited after indexing is hidden until processed again.
     */
    private final DataFilter<DocModel> mDataFilter = new DataFilter<DocModel>() {
        @Override
        public boolean isValid(DocModel t) {
            if (t == null) {
                return false;
            }
            String path = t.getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            if (file.length() != t.getSize() || file.length() == 0) {
                return false;
            }
            return true;
        }
    };
    /**
     * Snapshot of the filtered rows, replaced by each onTidyItem call.
     */
    ArrayList<DocModel> mAllDocList = new ArrayList<>();

    protected DocDataManager(Context context, BusinessCenter.DataArea dataArea) {
        super(context, dataArea, Arrays.asList(CXConfig.DOCTYPES));
        this.docDbHelper = DocDbOpenHelper.DocDbHelper.getInstance(context);
    }

    /**
     * True for a new file or one whose size or modification time differs from its row, false for
     * an unchanged one. A failing query is logged and also gives false, so that file is skipped
     * this pass.
     */
    @Override
    protected boolean isDealModel(File file) {
        try {
            DocModel dbModel =
                docDbHelper.query(file.getAbsolutePath());
            if (dbModel == null) {
                return true;
            }
            if (dbModel.getSize() == file.length() && dbModel.getLastModified() == file.lastModified()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            CXLog.e(TAG, "file.getAbsolutePath():" + file.getAbsolutePath() + " ex:" + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: "notes.docx" gives title "notes" and group "DOCX"; ".txt" has its dot at index 0,
     * so the title is empty and the group is "UNKOWN". A positive insert result returns one entry
     * mapping the group to this model, any other result an empty map.
     */
    @Override
    protected Map<String, List<DocModel>> dealFile(String filePath) {
        File file = new File(filePath);
        DocModel model = new DocModel();
        String fileName = file.getName();
        int lastIndexOf = fileName.lastIndexOf(".");
        model.setPath(filePath);
        model.setSize(file.length());
        model.setFileName(fileName);
        model.setTitle(fileName.substring(0, lastIndexOf));
        String title;
        if (lastIndexOf > 0) {
            title = fileName.substring(lastIndexOf + 1);
        } else {
            title = "UNKOWN";
        }
        model.bucket_display_name = title.toUpperCase(Locale.CHINESE);
        model.setLastModified(file.lastModified());
        model.setFileMd5(CXDigestUtils.encode(file, "MD5"));
        long insert = docDbHelper.insert(model);
        Map<String, List<DocModel>> map = new HashMap<>();
        if (insert > 0) {
            List<DocModel> list = new ArrayList<>();
            list.add(model);
            map.put(model.bucket_display_name, list);
        }
        return map;
    }

    /**
     * Builds the same model as dealFile but writes it with insertOrUpdate, so an indexed path is
     * refreshed rather than added, and logs the time the whole step took.
     */
    @Override
    public void putFile(FileInfo info) {
        File file = new File(info.getPath());

        long start = System.currentTimeMillis();
        String filePath = file.getAbsolutePath();

        DocModel model = new DocModel();
        String fileName = file.getName();
        int lastIndexOf = fileName.lastIndexOf(".");
        model.setPath(filePath);
        model.setSize(file.length());
        model.setFileName(fileName);
        model.setTitle(fileName.substring(0, lastIndexOf));
        String title;
        if (lastIndexOf > 0) {
            title = fileName.substring(lastIndexOf + 1);
        } else {
            title = "UNKOWN";
        }
        model.bucket_display_name = title.toUpperCase(Locale.CHINESE);
        model.setLastModified(file.lastModified());
        model.setFileMd5(CXDigestUtils.encode(file, "MD5"));
        CXLog.d(TAG, "putFile." + filePath);
        docDbHelper.insertOrUpdate(model);
        CXLog.d(TAG, "putFile used time:" + (System.currentTimeMillis() - start) + "ms");

    }

    /**
     * A non-empty subPath wins over the area; otherwise INBOX managers read the inbox grouping and
     * other areas all groups. A fresh BusinessModel has an empty subPath, so it acts like null.
     */
    @Override
    public Map<String, List<DocModel>> loadData(BusinessModel bModel) {
        if (bModel != null && !TextUtils.isEmpty(bModel.subPath)) {
            return docDbHelper.queryAllGroup(bModel.subPath, mDataFilter);
        }
        if (getDataArea() == BusinessCenter.DataArea.INBOX) {
            return docDbHelper.queryInboxGroup(mDataFilter);
        }
        return docDbHelper.queryAllGroup(mDataFilter);
    }

    /**
     * Both areas write the same "doc" record; the area only picks the policy key. Nothing is
     * written when the policy needs no cache, and the category is marked finished only after a
     * successful write.
     */
    @Override
    protected void recordInfos() {
        super.recordInfos();
        String category;
        if (BusinessCenter.DataArea.INBOX == getDataArea()) {
            category = "doc_inbox";
        } else {
            category = "doc";
        }
        if (!PolicyCacheConfig.getInstance(mContext).isNeedCache(category)) {
            return;
        }
        final ArrayList<DocModel> docModels = docDbHelper.queryAll(mDataFilter);
        boolean ifSuccess = recordInfosTofile(mContext, "doc", docModels);
        if (ifSuccess) {

            PolicyCacheConfig.getInstance(mContext).hasCacheFinished(category);
        }
    }

    /**
     * Removes the file if present, then the row; the result reflects only the row deletion.
     */
    @Override
    public boolean delete(DocModel t) {
        if (t == null) {
            return false;
        }
        File file = new File(t.getPath());
        if (file.exists()) {
            file.delete();
        }
        return docDbHelper.delete(t);
    }

    /**
     * The row is read first only to find the file path; with no row, just the delete by id runs.
     */
    @Override
    public boolean delete(long id) {
        DocModel docModel = docDbHelper.queryById(id);
        if (docModel != null) {
            File file = new File(docModel.getPath());
            file.delete();
        }
        return docDbHelper.delete(id);
    }

    /**
     * Null or empty input returns null; otherwise the result lists ids whose row delete failed,
     * with file deletion results unchecked.
     */
    @Deprecated
    public List<Long> deleteModelByIds(ArrayList<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        ArrayList<Long> dealFailIds = new ArrayList<Long>();
        for (Long id : ids) {
            DocModel model = docDbHelper.queryById(id);
            if (model != null) {
                File file = new File(model.getPath());
                file.delete();
            }
            boolean delete = docDbHelper.delete(id.longValue());
            if (!delete) {
                dealFailIds.add(id);
            }
        }
        return dealFailIds;

    }

    /**
     * The new file name is the last path segment, e.g. "/sdcard/a/b.doc" gives "b.doc". The file is
     * moved to nowPath, and the row follows only when the move succeeds.
     */
    @Override
    public boolean renameModel(DocModel modelOld, String nowPath) {
        if (TextUtils.isEmpty(nowPath)) {
            return false;
        }
        String fileName = nowPath.substring(nowPath.lastIndexOf("/") + 1);
        return docDbHelper.rename(modelOld, fileName, null, nowPath);
    }

    /**
     * Here the caller supplies the new file name, and it is not derived from path.
     */
    public boolean renameModel(DocModel modelOld, String fileName, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return docDbHelper.rename(modelOld, fileName, null, path);
    }

    public boolean deleteModel(DocModel t) {
        if (t == null) {
            return false;
        }
        File file = new File(t.getPath());
        if (file.exists()) {
            file.delete();
        }
        return docDbHelper.delete(t);
    }

    /**
     * Groups filtered rows by MD5, each row listed once under its hash if another row shares it.
     * Example: A and B with hash x and C with hash y give {x:[A,B]}; rows with a null MD5 are
     * never grouped. Every pair is compared, so cost grows with the square of the row count.
     */
    public Map<String, List<DocModel>> getRepeatData() {

        Map<String, List<DocModel>> mapRepeat = new HashMap<String, List<DocModel>>();

        final List<DocModel> models = docDbHelper.queryAll(mDataFilter);

        for (int i = 0; i < models.size(); i++) {
            DocModel iModel = models.get(i);
            String iMd5 = iModel.getFileMd5();
            for (int j = 0; j < models.size(); j++) {
                if (j == i) {
                    continue;
                }
                DocModel jModel = models.get(j);
                String jMd5 = jModel.getFileMd5();
                if (iMd5 != null && iMd5.equals(jMd5)) {

                    CXLog.i(TAG, "iModel:" + iModel);
                    if (mapRepeat.containsKey(iMd5)) {
                        mapRepeat.get(iMd5).add(iModel);
                        // Stopping at the first match adds iModel only once.
                        break;
                    } else {
                        List<DocModel> list = new ArrayList<DocModel>();
                        list.add(iModel);
                        mapRepeat.put(iMd5, list);
                        break;
                    }
                }

            }
        }
        return mapRepeat;
    }

    public boolean isExsisDoc() {
        if (mAllDocList == null || mAllDocList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Within each MD5, the first row in query order is kept in mapCompare as the original, and
     * each later row is marked REPEAT and returned under ITEM_REPEAT_DOC_ID. Example: A, B, C with
     * hash x keep A and return [B, C]. The marked models are the same objects now held in
     * mAllDocList.
     */
    @Override
    protected synchronized SparseArray<List<DocModel>> onTidyItem() {
        SparseArray<List<DocModel>> array = new SparseArray<List<DocModel>>();
        List<DocModel> repeatDocs = new ArrayList<DocModel>();
        Map<String, List<DocModel>> mapCompare = new HashMap<String, List<DocModel>>();

        final List<DocModel> dbList = docDbHelper.queryAll(mDataFilter);
        if (mAllDocList == null) {
            mAllDocList = new ArrayList<DocModel>();
        }
        mAllDocList.clear();
        mAllDocList.addAll(dbList);

        for (int i = 0; i < dbList.size(); i++) {
            DocModel iModel = dbList.get(i);
            String iMd5 = iModel.getFileMd5();
            for (int j = 0; j < dbList.size(); j++) {
                if (j == i) {
                    continue;
                }
                DocModel jModel = dbList.get(j);
                String jMd5 = jModel.getFileMd5();
                if (iMd5 != null && iMd5.equals(jMd5)) {
                    if (mapCompare.containsKey(iMd5)) {
                        iModel.setNote("REPEAT");
                        repeatDocs.add(iModel);
                        break;
                    } else {
                        List<DocModel> list = new ArrayList<DocModel>();
                        list.add(iModel);
                        mapCompare.put(iMd5, list);
                        break;
                    }
                }

            }
        }
        CXLog.i(TAG, "onTidyItem RepeatData:" + repeatDocs);
        array.put(TidyItemID.ITEM_REPEAT_DOC_ID, repeatDocs);
        return array;
    }
}
