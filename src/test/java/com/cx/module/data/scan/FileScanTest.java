/*
 * Tests the file scan that feeds the data managers. It covers a full storage scan started through
 * BusinessCenter, a scan of one folder handed to a single custom manager, and the rule for when a
 * finished scan may run again. The full-scan test registers a data listener on the images manager
 * and an end-of-scan listener before starting. It then waits for the scan's end, the images
 * manager's queue to drain and two delivered photos, and only then checks what reached the media
 * store.
 */
package com.cx.module.data.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.cx.module.data.DataTestEnv;
import com.cx.module.data.center.AbstractDataManager;
import com.cx.module.data.center.BaseDataManager;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.BusinessModel;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.media.ImagesDbDao;
import com.cx.module.data.media.MediaDbDao;
import com.cx.module.data.model.ImagesModel;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The start's scan: BusinessCenter walks the storage root, hands each file to the manager of its
 * type, which asks the media scanner for it, and the end of the scan is signalled.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScanTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sdcardScanIndexesPhotosOutsideTheInboxAndSignalsTheEnd() throws Exception {
        File root = DataTestEnv.phone();
        // Two photos under the storage root (b nested deeper, with an upper-case extension), one
        // text file, and two photos under the app's cache root, one in "photo/" and one at its
        // top.
        File a = DataTestEnv.photo(new File(root, "DCIM/Camera/a.jpg"), true, 1, 0);
        File b = DataTestEnv.photo(new File(root, "DCIM/Camera/deep/er/b.PNG"), false, 2, 0);
        File note = DataTestEnv.file(new File(root, "Download/note.txt"), 10);
        File inbox = DataTestEnv.photo(new File(CXStorageUtil.getHjCacheRoot(context), "photo/c.jpg"), true, 3, 0);
        File inboxTop = DataTestEnv.photo(new File(CXStorageUtil.getHjCacheRoot(context), "d.jpg"), true, 4, 0);

        // The managers must be set up before one can be fetched by area and class.
        BusinessCenter.initDataManager(context);
        ImagesDataManager images = (ImagesDataManager) BusinessCenter.getDataManager(context,
                BusinessCenter.DataArea.SDCARD, ImagesDataManager.class);
        // Delivery may come from scan threads, so the list is synchronized.
        final List<ImagesModel> delivered = Collections.synchronizedList(new ArrayList<ImagesModel>());
        AbstractDataManager.IGetDataListener<ImagesModel> listener = new AbstractDataManager.IGetDataListener<ImagesModel>() {
            public void loadedData(Map<String, List<ImagesModel>> treeMap) {
                for (List<ImagesModel> list : treeMap.values()) delivered.addAll(list);
            }

            public void loadFinish() {
            }
        };
        images.register(listener);
        // A one-element array so the lambda can set the flag.
        final boolean[] finished = {false};
        FileScanManager.OnScanManagerListener done = () -> finished[0] = true;
        FileScanManager.getInstance(context).registerOnScanListener(done);

        // The wait needs all three conditions: the scan has ended, the images manager has finished
        // dealing, and exactly the two photos outside the cache root have arrived.
        BusinessCenter.scanSdcardExcludeInbox(context);
        DataTestEnv.await(() -> finished[0] && images.isDealFinish() && delivered.size() == 2);

        assertEquals(FileScanManager.ScanState.FINISH, FileScanManager.getInstance(context).getScanState());
        assertNotNull(ImagesDbDao.query(context.getContentResolver(), a.getAbsolutePath()));
        // b's group is its immediate parent folder, "er", not "Camera" or "deep".
        assertEquals("er", ImagesDbDao.query(context.getContentResolver(), b.getAbsolutePath()).getGroup());
        // The text file and both photos under the cache root get no media row.
        assertNull(MediaDbDao.query(context, note.getAbsolutePath()));
        assertNull(MediaDbDao.query(context, inbox.getAbsolutePath()));
        assertNull(MediaDbDao.query(context, inboxTop.getAbsolutePath()));
    }

    @Test
    public void aSynchronousManagerSendsEachParsedFileToItsListener() throws Exception {
        File dir = new File(DataTestEnv.phone(), "Documents");
        File note = DataTestEnv.file(new File(dir, "note.txt"), 10);
        // A bare manager for the "txt" extension: dealFile puts each path into one model under
        // "Documents", and the other methods are stubs this test does not call.
        AbstractDataManager<ImagesModel> notes = new BaseDataManager<ImagesModel>(context,
                BusinessCenter.DataArea.SDCARD, new String[]{"txt"}) {
            protected Map<String, List<ImagesModel>> dealFile(String path) {
                ImagesModel model = new ImagesModel();
                model.setPath(path);
                return Collections.singletonMap("Documents", Collections.singletonList(model));
            }

            public boolean delete(ImagesModel model) {
                return false;
            }

            public boolean delete(long id) {
                return false;
            }

            public boolean renameModel(ImagesModel model, String newPath) {
                return false;
            }

            public Map<String, List<ImagesModel>> loadData(BusinessModel model) {
                return null;
            }

            public void initDealQueue() {
            }

            public SparseArray<List<ImagesModel>> getTidyItems() {
                return null;
            }
        };
        final List<String> delivered = Collections.synchronizedList(new ArrayList<String>());
        AbstractDataManager.IGetDataListener<ImagesModel> listener = new AbstractDataManager.IGetDataListener<ImagesModel>() {
            public void loadedData(Map<String, List<ImagesModel>> treeMap) {
                for (List<ImagesModel> list : treeMap.values()) {
                    for (ImagesModel model : list) delivered.add(model.getPath());
                }
            }

            public void loadFinish() {
            }
        };
        notes.register(listener);

        // scan returns true when it starts; the set passed in holds only this manager.
        assertTrue(FileScanManager.getInstance(context).scan(new ScanRequest(dir.getAbsolutePath()),
                Collections.<AbstractDataManager<?>>singleton(notes)));
        // Exactly one path must be delivered: the one note in the folder.
        DataTestEnv.await(() -> !delivered.isEmpty());
        assertEquals(Collections.singletonList(note.getAbsolutePath()), delivered);
    }

    @Test
    public void aFinishedScanRunsAgainOnlyWhenForcedOrTenMinutesLater() throws Exception {
        File dir = new File(DataTestEnv.phone(), "Music");
        // An empty folder and no managers, so the scan finishes at once.
        dir.mkdirs();
        FileScanManager manager = FileScanManager.getInstance(context);
        ScanRequest request = new ScanRequest(dir.getAbsolutePath());
        java.util.Set<AbstractDataManager<?>> none = Collections.emptySet();

        assertTrue(manager.scan(request, none));
        DataTestEnv.await(() -> manager.getScanState() == FileScanManager.ScanState.FINISH);
        // A second, unforced scan of the same request is refused once the first has finished.
        assertFalse(manager.scan(request, none));
        // The third argument forces the scan anyway.
        assertTrue(manager.scan(request, none, true));
        DataTestEnv.await(() -> manager.getScanState() == FileScanManager.ScanState.FINISH);

        // The last scan time is stored under the request's string; moving it back 11 minutes
        // (660000 ms) puts it past the ten-minute window, so an unforced scan runs again.
        CXUtil.saveLong(context, request.toString(), System.currentTimeMillis() - 11 * 60 * 1000);
        assertTrue(manager.scan(request, none));
    }
}
