/*
 * Checks under Robolectric that TitleCategory rows written through XDbOpenHelper's DbManager can
 * be deleted and replaced, and that a selector ordered on the "index" column returns them by that
 * column rather than by insertion order.
 */
package com.jalmevel.news.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalmevel.news.model.TitleCategory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

/** The news tabs: categories replace the stored ones and come back ordered by their "index" column. */
@RunWith(RobolectricTestRunner.class)
public class XDbOpenHelperTest {

    @Test
    public void categoriesAreReplacedAndReadBackInIndexOrder() throws Exception {
        // The xUtils application is set first, so that getDb() has a context to open its database
        // with.
        x.Ext.init((Application) RuntimeEnvironment.getApplication());
        DbManager db = XDbOpenHelper.getDb();
        // A stale row is stored first so that the delete has something to clear; the later size of
        // 3 shows it is gone.
        db.save(Arrays.asList(new TitleCategory(7, "old", 0)));

        db.delete(TitleCategory.class);  // as NewsContext and NewsMainFragment store a new cate_list
        db.save(Arrays.asList(new TitleCategory(3, "科技", 2), new TitleCategory(1, "推荐", 0),
                new TitleCategory(9, "体育", 1)));

        // The rows were saved with index 2, 0, 1, and orderBy's false means ascending, so the read
        // gives index 0 (推荐), then 1 (id 9), then 2 (科技).
        List<TitleCategory> titles = XDbOpenHelper.getDb().selector(TitleCategory.class).orderBy("index", false).findAll();
        assertEquals(3, titles.size());
        assertEquals("推荐", titles.get(0).titleName);
        assertEquals(9, titles.get(1).titleId);
        assertEquals("科技", titles.get(2).titleName);
    }
}
