/*
 * Robolectric tests of the reflection-based entity store. The first runs ValidTime rows through
 * insert, read-back, update, single query and delete in a database under the app's internal db
 * directory. The second checks where DbContext puts a database file, depending on the external
 * storage state and the configured directory.
 */
package cn.belmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import com.jalmevel.magicbox.config.ValidTime;
import com.yc.cbaselib.utils.file.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Entities go to a table by reflection, keyed by their @PrimaryKey field, as DataManager uses it. */
@RunWith(RobolectricTestRunner.class)
public class EntityDaoTest {

    @Test
    public void savesUpdatesAndDeletesTimeWindowsByTheirKey() {
        Application app = RuntimeEnvironment.getApplication();
        // internal() throws until context() has been called, so this must come before createDir.
        FileUtil.context(app);
        DbConfig config = new DbConfig(app, FileUtil.internal().createDir("db"), "entity-dao-test.db");
        // dao is the shared instance; the read-back below uses a fresh EntityDao on the same file.
        EntityDao dao = DbManager2.getInstance(config);

        ValidTime morning = new ValidTime(8, 0, 12, 30);
        // The timestamp is the key, so queryOne finds these rows by "1" and "2".
        morning.setTimestamp(1);
        ValidTime evening = new ValidTime(18, 5, 22, 0);
        evening.setTimestamp(2);
        assertEquals(2, dao.insertAll(Arrays.asList(morning, evening)));
        assertEquals(1, morning.getTimestamp());  // a key that isn't autoIncrement keeps its value

        List<ValidTime> saved = new EntityDao(config).queryAll(ValidTime.class);  // read back from the file
        assertEquals(2, saved.size());
        // Row order isn't fixed, so the row with key 1 is picked wherever it lands.
        ValidTime first = saved.get(0).getTimestamp() == 1 ? saved.get(0) : saved.get(1);
        // The morning window, 8:00 to 12:30, must survive the round trip field by field.
        assertEquals(8, first.getStartH());
        assertEquals(30, first.getEndM());

        ValidTime changed = new ValidTime(9, 15, 11, 45);
        changed.setTimestamp(1);
        // Replaces the row with key 1 by 9:15 to 11:45; row 2 must keep its 18 start hour.
        dao.update(changed);
        ValidTime read = dao.queryOne(ValidTime.class, "1");
        assertEquals(9, read.getStartH());
        assertEquals(45, read.getEndM());
        assertEquals(18, dao.queryOne(ValidTime.class, "2").getStartH());

        dao.delete(read);
        // After the delete, key 1 has no row and only the evening window is left.
        assertNull(dao.queryOne(ValidTime.class, "1"));
        assertEquals(1, dao.queryAll(ValidTime.class).size());
    }

    @Test
    public void aConfiguredDirectoryGoesUnderTheStorageThatTheAppCanWrite() {
        Application app = RuntimeEnvironment.getApplication();
        // With external storage removed, DEFAULT_DIR resolves under the app's data directory, the
        // parent of its files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DbContext internal = new DbContext(app, new DbConfig(app, DbConfig.DEFAULT_DIR, "t.db"));
        assertEquals(app.getFilesDir().getParent() + "/BelmeNix/t.db", internal.getDatabasePath("t.db").getPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String storage = Environment.getExternalStorageDirectory().getPath();
        // For storage /mnt/sdcard this gives /sdcard-db, which must be appended to the storage
        // path: /mnt/sdcard/sdcard-db/t.db.
        String dir = "/" + new File(storage).getName() + "-db";  // only contains a segment of the storage path
        DbContext external = new DbContext(app, new DbConfig(app, dir, "t.db"));
        assertEquals(storage + dir + "/t.db", external.getDatabasePath("t.db").getPath());
        String own = app.getDir("db", 0).getAbsolutePath();  // DataManager's directory stays as it is
        assertEquals(own + "/t.db", new DbContext(app, new DbConfig(app, own, "t.db")).getDatabasePath("t.db").getPath());
    }
}
