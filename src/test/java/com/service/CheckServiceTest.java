/*
 * Opens a ride on the test server, gives the app a fix, then runs LongRunningService while every
 * OkGo request fails through an interceptor, so the point lands in DataCache. An unlock order is
 * added to the cache, the real client is put back, and CheckService must empty the cache, after
 * which the server's track is checked for two points.
 */
package com.service;

import com.lzy.okgo.OkGo;
import com.ralvivex.database.DBConfig;
import com.ralvivex.database.DBData;
import com.ralvivex.database.DataCache;
import com.ralvivex.utils.PreUtils;
import com.telnerex.App;
import com.telnerex.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A ride point that cannot be sent is cached, and CheckService sends it later and removes it. */
@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {

    @Before
    public void setUp() {
        Host.server();
    }

    @Test
    public void pointCachedOfflineIsUploadedLaterAndRemoved() {
        String orderSeq = Host.open("13800000002", "11223344");
        final PreUtils prefs = App.getInstance().getPreUtils();
        // Stores the opened ride's orderSeq, which the cached point must carry, as checked below.
        prefs.orderSeq.setValue(orderSeq);
        prefs.bgUpFlag.setValue(true);
        Host.locate(30.2570, 120.1630);
        App.getInstance().refreshLocation();
        // Waits until the fix reaches the stored preferences, so the point sent next has
        // coordinates; 30.2570 is stored as "30.257".
        Host.await(() -> "30.257".equals(prefs.lat.getValue()));
        final DataCache cache = App.getInstance().getDataCache();
        // Starts from an empty cache, so the row found later can only come from this run.
        cache.deleteAll();

        OkHttpClient online = OkGo.getInstance().getOkHttpClient();
        // Every request through OkGo now fails with an IOException before reaching the network,
        // which is what sends the point into the cache.
        OkGo.getInstance().setOkHttpClient(online.newBuilder().addInterceptor(chain -> {
            throw new IOException("no network");
        }).build());
        try {
            Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
            assertTrue(Host.await(() -> !cache.isEmpty()));
        } finally {
            // Restored in finally, so a failed assertion does not leave the failing client for
            // later tests in the same JVM.
            OkGo.getInstance().setOkHttpClient(online);
        }
        assertEquals(orderSeq, cache.getData().orderSeq);
        // An unlock order cached by UnlockActivity is no ride point: the server refuses it.
        DBData unlock = new DBData();
        unlock.type = DBConfig.CACHE_ORDER;
        unlock.lockSeq = "11223344";
        cache.save(unlock);

        // CheckService runs with the network back; the test passes only once both the ride point
        // and the unlock order have left the cache.
        Robolectric.buildService(CheckService.class).create().startCommand(0, 1);
        assertTrue(Host.await(cache::isEmpty));
        assertEquals(2, Host.points(orderSeq));
    }
}
