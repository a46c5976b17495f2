/*
 * Exercises BaseSelectAdapter and BaseSelectGroupAdapter through anonymous subclasses. Their
 * deleteModelForSyncDB hooks record accepted models in the shared deleted list, and their
 * listeners copy each report into the ui array. getView returns null and createSubAdapter returns
 * null, since nothing is drawn. After each delete, the test idles the main looper before reading
 * getCount.
 */
package com.cx.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cx.base.model.BaseModel;
import com.cx.base.model.FileInfo;
import com.cx.base.ui.UIListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The selection adapters that list pages build on: edit mode, select-all, the selected count and
 * size reported to the page, and deletes through the deleteModelForSyncDB hook.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** The last report: selected size, all selected (1/0), selected count, item count. */
    private final long[] ui = new long[4];
    /**
     * Models that deleteModelForSyncDB accepted, in the order the adapter passed them.
     */
    private final List<BaseModel> deleted = new ArrayList<>();

    private static BaseModel file(long id, String path, long size) {
        BaseModel model = new com.cx.base.model.BaseFileModel(FileInfo.Type.IMAGE);
        model._id = id;
        model.setPath(path);
        model.setSize(size);
        return model;
    }

    @Test
    public void listAdapterTracksSelectionAndDeletes() {
        UIListener listener = new UIListener() {
            public void isLoading() {
            }

            public void selectChanged(long size, boolean all, int count) {
                ui[0] = size;
                ui[1] = all ? 1 : 0;
                ui[2] = count;
            }

            public void dataCountChanged(int count) {
                ui[3] = count;
            }

            public void loadFinished() {
            }
        };
        BaseSelectAdapter<BaseModel> adapter = new BaseSelectAdapter<BaseModel>(context, new ArrayList<Long>(), 0, false, listener) {
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }

            public void onDestroyFollowUi() {
            }

            public boolean deleteModelForSyncDB(Context context, BaseModel model) {
                // List.add always returns true, so the hook reports success for every id except 1.
                return model._id != 1 && deleted.add(model);  // storage refuses to delete id 1
            }
        };
        BaseModel a = file(1, "/DCIM/a.jpg", 10), b = file(2, "/DCIM/b.jpg", 20), c = file(3, "/DCIM/c.jpg", 30);
        adapter.setDataList(Arrays.asList(a, b, c));
        adapter.uiEdit();
        assertTrue(adapter.isEdit());
        adapter.selectChanged(a, true);
        adapter.selectChanged(c, true);
        // a and c are selected, so the size is 10 + 30 = 40.
        assertEquals(40, adapter.getSelectedSize());

        // The first select-all picks all three items: 10 + 20 + 30 = 60, with the all flag 1 and
        // count 3. The second call toggles everything off, giving count 0. The third call selects
        // all again, and the uiEdit after it leaves edit mode, which ends select-all.
        adapter.uiSelectedAll();
        assertEquals(60, ui[0]);
        assertEquals(1, ui[1]);
        assertEquals(3, ui[2]);
        adapter.uiSelectedAll();
        assertEquals(0, ui[2]);
        adapter.uiSelectedAll();
        adapter.uiEdit();
        assertFalse(adapter.isSelectedAll());

        // Deleting by model reports a count of 2 at once. Deleting by id 3 then leaves only a, and
        // deleted holds b and c in that order.
        assertTrue(adapter.deleteModel(b));
        assertEquals(2, ui[3]);
        assertTrue(adapter.deleteModel(3L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals(Arrays.asList(b, c), deleted);
        // The hook refuses id 1, so the delete returns false and the count stays at 1.
        assertFalse(adapter.deleteModel(1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void groupAdapterKeepsEarlierSelectionAndSelectsWholeGroups() {
        BaseSelectGroupAdapter.UIGroupListener<BaseModel> listener = new BaseSelectGroupAdapter.UIGroupListener<BaseModel>() {
            public void selectChanged(long size, boolean all, long count) {
                ui[0] = size;
                ui[1] = all ? 1 : 0;
                ui[2] = count;
            }

            public void isLoading() {
            }

            public void loadFinished() {
            }

            public void dataCountChanged(int groups) {
                ui[3] = groups;
            }
        };
        // Selection carried in from before: group name mapped to selected ids. Here id 1 is
        // preselected, so mixedData reports 10 bytes, 1 selected item and 2 groups.
        HashMap<String, ArrayList<Long>> earlier = new HashMap<>();
        earlier.put("相机", new ArrayList<>(Arrays.asList(1L)));
        BaseSelectGroupAdapter<BaseModel> adapter = new BaseSelectGroupAdapter<BaseModel>(context, earlier, 0, true, listener) {
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }

            protected ChooseSubAdapter<BaseModel> createSubAdapter(GroupItemData<BaseModel> itemData,
                    GroupSubUIListener<BaseModel> subUIListener) {
                return null;
            }

            public boolean deleteModelForSyncDB(Context context, BaseModel model) {
                return deleted.add(model);
            }
        };
        Map<String, List<BaseModel>> groups = new LinkedHashMap<>();
        groups.put("相机", Arrays.asList(file(1, "/DCIM/a.jpg", 10), file(2, "/DCIM/b.jpg", 20)));
        groups.put("截图", Arrays.asList(file(3, "/Pictures/c.png", 30)));
        adapter.mixedData(groups);
        assertEquals(10, ui[0]);
        assertEquals(1, ui[2]);
        assertEquals(2, ui[3]);

        // Select-all across both groups gives 10 + 20 + 30 = 60 bytes and 3 items, and the first
        // group's entry lists ids 1 and 2 in order.
        adapter.uiSelectedAll();
        assertEquals(60, ui[0]);
        assertEquals(1, ui[1]);
        assertEquals(3, ui[2]);
        assertEquals(Arrays.asList(1L, 2L), adapter.getSelectedMap().get("相机"));

        // Leaving edit mode reports 0 selected. Deleting id 3 empties the second group, so only
        // one group remains.
        adapter.uiEdit();
        assertFalse(adapter.isEdit());
        assertEquals(0, ui[2]);
        assertTrue(adapter.deleteModel("截图", 3L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());

        // A reload keeps the current selection and counts it once; leaving edit mode ended select-all.
        adapter.uiEdit();
        // Selecting group 0 (ids 1 and 2, 10 + 20 = 30 bytes) and then reloading the same data
        // must still give 2 items and 30 bytes, not double them.
        adapter.selectGroupItem(adapter.getItem(0), true);
        adapter.mixedData(groups);
        assertFalse(adapter.isSelectedAll());
        assertEquals(2, adapter.getSelectedGroupCount());
        assertEquals(30, adapter.getSelectedGroupSize());

        // A whole group of two 1.5 GB videos adds its full 3 GB.
        groups.put("视频", Arrays.asList(file(4, "/Movies/d.mp4", 1500000000L), file(5, "/Movies/e.mp4", 1500000000L)));
        adapter.mixedData(groups);
        adapter.selectGroupItem(adapter.getGroupItemDataByGroupName("视频"), true);
        assertEquals(3000000030L, adapter.getSelectedGroupSize());
        assertEquals(3000000030L, ui[0]);
    }
}
