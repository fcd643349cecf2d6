/*
 * One Robolectric test drives the app's DataCache through a full cycle: clear it, save two rows,
 * read the first back, delete it by id, read the second, then clear again. It relies on getData
 * giving the earliest saved row and on save filling in the row's id.
 */
package com.ralvivex.database;

import com.telnerex.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The offline cache the ride services fill and CheckService empties, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {

    @Test
    public void savesReadsAndDeletesRowsInOrder() {
        DataCache cache = App.getInstance().getDataCache();
        // Clears rows left by other tests on the same app database, so the order checks start from
        // empty.
        cache.deleteAll();
        assertTrue(cache.isEmpty());
        DBData point = new DBData();
        point.type = 1;
        point.orderSeq = "O1";
        point.latitude = "31.2";
        DBData order = new DBData();
        order.type = 2;
        order.lockSeq = "12345678";
        assertTrue(cache.save(point));
        assertTrue(cache.save(order));

        DBData first = cache.getData();
        // save must have written the generated id back into point, or this comparison fails.
        assertEquals(point.id, first.id);
        assertEquals(1, first.type);
        assertEquals("O1", first.orderSeq);
        assertEquals("31.2", first.latitude);
        // A field never set comes back null.
        assertNull(first.lockSeq);
        assertFalse(cache.isEmpty());

        cache.deleteById(first.id);
        // With the first row gone, getData moves on to the unlock order saved second.
        assertEquals("12345678", cache.getData().lockSeq);
        cache.deleteAll();
        assertTrue(cache.isEmpty());
        // An empty cache gives null from getData.
        assertNull(cache.getData());
    }
}
