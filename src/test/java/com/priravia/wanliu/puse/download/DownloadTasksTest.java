/*
 * Exercises plugin downloads through DownloadManager and DownloadTask against FileHost, with the
 * download table written only through AppDbHelper's statement queue. setUp resets AppDbHelper's
 * singleton, opens a new database file and queues the table's CREATE, then waits until
 * sqlite_master lists it. Every later write, including the listener's status updates, goes through
 * that same queue, so any check on rows polls with TestEnv.until. FileHost.holdAfter stops a
 * transfer after a byte count so that a task can be caught mid-download. tearDown releases it,
 * stops the tasks under WHERE and waits for the pool to go idle before it quits the queue's thread
 * and closes the database.
 */
package com.priravia.wanliu.puse.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import com.cx.base.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.task.PriorityExecutor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.FileHost;

/**
 * Plugin downloads (DownloadManager, DownloadTask) kept in their table (AppDbHelper's queue,
 * DownloadTaskDb's schema): a download stopped half-way, taken up again by a new run from its
 * record and the part already on disk, and finished under its key and version.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTasksTest {

    /**
     * Every task is added under this tag, and stopTask, stopTasks and getTaskWref look tasks up by
     * it together with the bean's key.
     */
    private static final String WHERE = "market";
    private Application app;
    private SQLiteDatabase db;
    private AppDbHelper queue;
    /**
     * Status codes from the listener in arrival order; tests read the last entry as the task's
     * latest state.
     */
    private final List<Integer> states = new ArrayList<>();
    /** The screen that asked for the download: it keeps each state in the download's row. */
    private final DownloadTask.OnDownloadListenerForWhere<DownloadBean> screen = (msgWhat, bean, obj) -> {
        states.add(msgWhat);
        // Status and current byte count are written by key through the queue, so the row only
        // reflects a callback after the queue's thread has run the statement.
        queue.addSql("UPDATE " + DownloadTaskDb.Table.TABLE + " SET " + DownloadTaskDb.Table.STATUS + "=" + msgWhat
                + ", " + DownloadTaskDb.Table.CURRENT + "=" + bean.getCurrent()
                + " WHERE " + DownloadTaskDb.Table.KEY + "=" + DatabaseUtils.sqlEscapeString(bean.getKey()));
    };

    @Before
    public void setUp() throws Exception {
        app = TestEnv.start();
        // Clearing the static instance makes getInstance below build a helper around this test's
        // database instead of returning one tied to an earlier test's closed database.
        Field single = AppDbHelper.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        File file = app.getDatabasePath("downloads.db");
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        queue = AppDbHelper.getInstance(db);
        queue.addSql(DownloadTaskDb.Table.CREATE);
        // The CREATE runs on the queue's thread, so the test waits for the table before anything
        // queues statements against it.
        TestEnv.until(() -> DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name = ?",
                new String[] {DownloadTaskDb.Table.TABLE}) == 1);
    }

    /** Nothing of the test goes on: its downloads end, the held transfer goes on, the queue's thread and the database close. */
    @After
    public void tearDown() throws Exception {
        // This is done before stopTasks, so no worker stays blocked on a held response while the
        // pool is awaited.
        FileHost.release();
        DownloadManager.getInstance().stopTasks(WHERE);
        ThreadPoolExecutor workers = downloads();
        // Waiting for the pool to go idle keeps a late listener callback from queueing SQL after
        // the queue's thread has quit.
        TestEnv.until(() -> workers.getActiveCount() == 0);
        Field thread = AppDbHelper.class.getDeclaredField("mHandlerThread");
        thread.setAccessible(true);
        HandlerThread sql = (HandlerThread) thread.get(queue);
        // quitSafely lets statements that are already queued run before the thread ends, and join
        // bounds the wait at ten seconds.
        sql.quitSafely();
        sql.join(10000);
        Field single = AppDbHelper.class.getDeclaredField("instance");
        single.setAccessible(true);
        // It is cleared again so that the next test cannot reach this closed database through the
        // singleton.
        single.set(null, null);
        db.close();
    }

    /** The threads that DownloadManager's downloads run on. */
    private static ThreadPoolExecutor downloads() throws Exception {
        Field executor = DownloadManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        // The private executor is a PriorityExecutor, and the ThreadPoolExecutor behind it gives
        // the active count that the tests poll.
        return ((PriorityExecutor) executor.get(DownloadManager.getInstance())).getThreadPoolExecutor();
    }

    private int rows() {
        return (int) DatabaseUtils.queryNumEntries(db, DownloadTaskDb.Table.TABLE);
    }

    @Test
    public void stoppedDownloadIsTakenUpFromItsRecordAndFinished() throws Exception {
        File dir = new File(app.getFilesDir(), "plugins");
        DownloadBean bean = notes();
        // The host stops sending after 24576 bytes until release, which keeps the task running
        // long enough to be stopped with a partial file.
        FileHost.holdAfter("sample.bin", 24576);
        DownloadTask<DownloadBean> task = new DownloadTask<>(WHERE, dir.getPath(), bean, screen);
        // bean.getPath() is read only after the DownloadTask constructor has run, because notes()
        // never sets a path; the row's status is filled in later by the listener's updates.
        queue.addSql("INSERT INTO " + DownloadTaskDb.Table.TABLE + " (key, version, url, path, postfix) VALUES ("
                + DatabaseUtils.sqlEscapeString(bean.getKey()) + ", " + DatabaseUtils.sqlEscapeString(bean.getVersion()) + ", "
                + DatabaseUtils.sqlEscapeString(bean.getUrl()) + ", " + DatabaseUtils.sqlEscapeString(bean.getPath()) + ", "
                + DatabaseUtils.sqlEscapeString(bean.getPostfix()) + ")");
        DownloadManager.getInstance().addTask(WHERE, task);
        // The partial file is the target path with _tp.tmp appended; 8192 bytes in it shows the
        // transfer is under way.
        File part = new File(bean.getPath() + "_tp.tmp");
        TestEnv.until(() -> part.length() >= 8192);
        assertTrue(DownloadManager.getInstance().stopTask(WHERE, bean.getKey()));
        FileHost.release();
        // CANCELLED as the last state shows that the stop, not the later release, ended this run.
        assertEquals(DownloadBean.STATUS_CANCELLED, (int) states.get(states.size() - 1));
        // the run ends: the stopped download's worker lets go of the part (xUtils locks it while it writes)
        ThreadPoolExecutor workers = downloads();
        TestEnv.until(() -> workers.getActiveCount() == 0);
        // The wait lets the queue drain, and the listener's UPDATEs must leave the single inserted
        // row as the only one.
        TestEnv.until(() -> rows() == 1);
        // A part shorter than the stored file confirms the first run stopped before completion.
        assertTrue(part.length() < FileHost.stored("sample.bin").length);

        // a new run: the unfinished row names the download again
        DownloadBean again = new DownloadBean();
        // The row is found by a status other than STATUS_SUCCESS, here the CANCELLED written by
        // the listener. Path is not copied, so the new task's constructor fills it in, as it did
        // for the first bean.
        try (Cursor row = db.query(DownloadTaskDb.Table.TABLE, null, DownloadTaskDb.Table.STATUS + " != ?",
                new String[] {String.valueOf(DownloadBean.STATUS_SUCCESS)}, null, null, null)) {
            assertTrue(row.moveToFirst());
            again.setKey(row.getString(row.getColumnIndex(DownloadTaskDb.Table.KEY)));
            again.setVersion(row.getString(row.getColumnIndex(DownloadTaskDb.Table.VERSION)));
            again.setUrl(row.getString(row.getColumnIndex(DownloadTaskDb.Table.URL)));
            again.setPostfix(row.getString(row.getColumnIndex(DownloadTaskDb.Table.POSTFIX)));
        }
        // Cleared so that the wait below sees only the second run's states.
        states.clear();
        DownloadManager.getInstance().addTask(WHERE, new DownloadTask<>(WHERE, dir.getPath(), again, screen));
        TestEnv.until(() -> states.contains(DownloadBean.STATUS_SUCCESS));

        // The finished name is built from the key, the version and the CX postfix:
        // com.example.notes and 2 give com.example.notes_2.cx.
        File done = new File(dir, "com.example.notes_2.cx");
        assertArrayEquals(FileHost.stored("sample.bin"), Files.readAllBytes(done.toPath()));
        // No part file is left beside the finished file.
        assertTrue(!part.exists());
        // The manager drops the key's entry once the task has finished.
        TestEnv.until(() -> DownloadManager.getInstance().getTaskWref(WHERE, again.getKey()) == null);
        // The status UPDATE is queued after the success callback, so the row is polled until it
        // reads STATUS_SUCCESS.
        TestEnv.until(() -> {
            try (Cursor row = db.query(DownloadTaskDb.Table.TABLE, new String[] {DownloadTaskDb.Table.STATUS}, null, null, null, null, null)) {
                return row.moveToFirst() && row.getInt(0) == DownloadBean.STATUS_SUCCESS;
            }
        });
    }

    @Test
    public void aTaskTakingOverAKeyStaysFound() throws Exception {
        List<DownloadTask<DownloadBean>> tasks = new ArrayList<>();
        // the second one saves elsewhere: xUtils locks the file that the first one writes
        for (File dir : new File[] {app.getFilesDir(), app.getCacheDir()}) {
            DownloadBean bean = notes();
            tasks.add(new DownloadTask<>(WHERE, new File(dir, "plugins").getPath(), bean, screen));
            // each download stays running after its first bytes
            FileHost.holdAfter("sample.bin", 24576);
            DownloadManager.getInstance().addTask(WHERE, tasks.get(tasks.size() - 1));
            File part = new File(bean.getPath() + "_tp.tmp");
            TestEnv.until(() -> part.length() >= 8192);
        }
        // the first one, stopped by the second addTask, has finished its run by now
        assertSame(tasks.get(1), DownloadManager.getInstance().getTaskWref(WHERE, "com.example.notes").get());
    }

    @Test
    public void aDownloadThatCannotTakeItsFileNameIsAnError() throws Exception {
        DownloadBean bean = notes();
        DownloadTask<DownloadBean> task = new DownloadTask<>(WHERE, new File(app.getFilesDir(), "plugins").getPath(), bean, screen);
        // a folder with files in it already has the download's name
        assertTrue(new File(bean.getPath(), "notes").mkdirs());
        DownloadManager.getInstance().addTask(WHERE, task);
        // Waiting for either end state keeps the test from hanging if the task succeeds; the
        // assert that follows then requires ERROR.
        TestEnv.until(() -> states.contains(DownloadBean.STATUS_ERROR) || states.contains(DownloadBean.STATUS_SUCCESS));
        assertEquals(DownloadBean.STATUS_ERROR, (int) states.get(states.size() - 1));
    }

    @Test
    public void queueSkipsAFailingStatementAndARepeatOfTheLastOne() throws Exception {
        String insert = "INSERT INTO " + DownloadTaskDb.Table.TABLE + " (key) VALUES ('a')";
        // the database is busy, so the statements wait in the queue
        db.beginTransaction();
        queue.addSql("INSERT INTO no_such_table VALUES (1)");
        queue.addSql(insert);
        queue.addSql(insert);
        queue.addSql("UPDATE " + DownloadTaskDb.Table.TABLE + " SET status = 1");
        queue.addSql(insert);
        db.endTransaction();
        // Of the five statements, the insert into the missing table fails and is skipped. The
        // second insert repeats the one just before it and is dropped. The UPDATE comes between
        // the next two, so the last insert runs, which gives two rows.
        TestEnv.until(() -> rows() == 2);
        // The pause checks that no further row shows up later.
        Thread.sleep(200);
        assertEquals(2, rows());
    }

    @Test
    public void taskWithoutAUrlReportsAnError() throws Exception {
        DownloadBean bean = new DownloadBean();
        bean.setKey("empty");
        DownloadTask<DownloadBean> task = new DownloadTask<>(WHERE, new File(app.getFilesDir(), "plugins").getPath(), bean, screen);
        DownloadManager.getInstance().addTask(WHERE, task);
        // states is read right after addTask with no wait, so the error for a missing URL must be
        // reported during addTask on this thread.
        assertEquals(DownloadBean.STATUS_ERROR, (int) states.get(0));
    }

    /** The notes plugin's download, served by the stand-in file host. */
    private static DownloadBean notes() {
        DownloadBean bean = new DownloadBean();
        bean.setKey("com.example.notes");
        bean.setVersion("2");
        bean.setUrl("http://files.example/files/sample.bin");
        bean.setPostfix(DownloadBean.POSTFIX_CX);
        return bean;
    }
}
