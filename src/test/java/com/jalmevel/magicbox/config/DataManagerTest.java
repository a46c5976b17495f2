/*
 * Checks that DataManager keeps settings across a fresh start, and how isInTimeWindow compares the
 * local clock with the stored windows. newUser() drops the DataManager singleton and the open
 * databases, so the next getInstance reopens the same files. clock() shifts the default time zone
 * so that the current time reads as a chosen hour and minute. The zone is restored afterwards
 * because it is JVM-wide.
 */
package com.jalmevel.magicbox.config;

import static com.jalmevel.magicbox.StartEnv.clock;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings saved through DataManager and read back at the next start; the time windows in
 * which the safety code opens the private space: from the start minute, up to the end minute.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void settingsAreSavedAndReadBackAtTheNextStart() throws Exception {
        // Chained setters on the config that newUser returns; updateAll below saves them along
        // with the QQ settings and the window.
        newUser().setSafeCode("7a9b").setHomeStyle(1).setAllInitOptionsDone(true);
        DataManager data = DataManager.getInstance();
        data.getQqSettings().setAutoClean(true);
        ValidTime window = new ValidTime(7, 30, 9, 15);
        window.setTimestamp(1);
        data.getTimeWindows().add(window);
        data.updateAll();

        Settings2 config = newUser();  // the same files, opened afresh
        DataManager again = DataManager.getInstance();
        // A new instance proves that the values below come from storage, not from the old object
        // in memory.
        assertNotSame(data, again);
        assertEquals("7a9b", config.getSafeCode());
        assertEquals(1, config.getHomeStyle());
        assertTrue(config.isAllInitOptionsDone());
        assertTrue(again.getQqSettings().isAutoClean());
        // WeChat's flag stays false, so only the QQ change was saved.
        assertFalse(again.getWeChatSettings().isAutoClean());
        assertEquals(1, again.getTimeWindows().size());
        assertEquals(9, again.getTimeWindows().get(0).getEndH());
    }

    @Test
    public void aWindowTakesItsStartMinuteAndEndsBeforeItsEndMinute() throws Exception {
        newUser().setValidTimeEnabled(true);
        DataManager data = DataManager.getInstance();
        List<ValidTime> windows = data.getTimeWindows();
        TimeZone zone = TimeZone.getDefault();
        try {
            clock(3, 0);
            assertTrue(data.isInTimeWindow());  // no window: any time

            windows.add(new ValidTime(7, 30, 9, 15));
            // The start minute is inclusive and the end minute exclusive: 7:30 through 9:14 pass,
            // and 7:29 and 9:15 fail.
            assertFalse(at(data, 7, 29));
            assertTrue(at(data, 7, 30));
            assertTrue(at(data, 8, 0));
            assertTrue(at(data, 9, 14));
            assertFalse(at(data, 9, 15));

            windows.set(0, new ValidTime(8, 10, 8, 50));  // within one hour
            assertFalse(at(data, 8, 9));
            assertTrue(at(data, 8, 10));
            // 8:50 fails even though the hour is 8, so the end is compared by minute and not by
            // hour alone.
            assertFalse(at(data, 8, 50));
            assertFalse(at(data, 8, 55));
        } finally {
            // Puts back the zone that clock() replaced, since the default zone is shared by every
            // later test in the JVM.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Sets the clock a few seconds past hour:minute before asking, so the check falls inside that
     * minute.
     */
    private static boolean at(DataManager data, int hour, int minute) {
        clock(hour, minute);
        return data.isInTimeWindow();
    }
}
