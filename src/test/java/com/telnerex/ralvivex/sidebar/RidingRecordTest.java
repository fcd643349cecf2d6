/*
 * Tests ride history. The list screen shows the totals for distance, minutes and calories and one
 * row per ride. Clicking a row opens a detail screen with stat tiles and a WebView loading the
 * ride's track. Sharing to WeChat friends returns a cancelled answer through the WeChat entry
 * screen. Two further tests check that an account without rides, and a server answer lacking the
 * ride list, both show the empty-history view.
 */
package com.telnerex.ralvivex.sidebar;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.model.Data;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telnerex.Host.clickInDialog;
import static com.telnerex.Host.started;
import static com.telnerex.Host.text;
import static com.telnerex.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride history: the totals and rides, one ride in detail, and sharing it (the share services cancel). */
@RunWith(RobolectricTestRunner.class)
public class RidingRecordTest {

    static {
        Host.server();
    }

    @Test
    public void showsTheRidesAndOneInDetail() {
        Host.login("13800000000");
        RidingRecordInitActivity records = Robolectric.setupActivity(RidingRecordInitActivity.class);
        // Lets 500 ms of scheduled time pass before the list is awaited.
        Host.later(500);
        ListView list = (ListView) records.findViewById(R.id.my_listview);
        assertTrue(Host.await(() -> list.getCount() == 1));
        assertEquals("2.4", text(records, R.id.rideDistance));
        assertEquals("25", text(records, R.id.rideTimeMinute));
        assertEquals("70", text(records, R.id.calorie));
        // The row is read from the list's children, so the inflated row layout is checked and not
        // just the adapter data.
        View row = list.getChildAt(0);
        assertEquals("断桥站", ((TextView) row.findViewById(R.id.rentShopName)).getText().toString());

        // The click passes the real row view at position 0, the way a tap would.
        list.performItemClick(row, 0, 0);
        Intent intent = started(RidingRecordDetailActivity.class);
        RidingRecordDetailActivity detail = Robolectric.buildActivity(RidingRecordDetailActivity.class, intent).setup().get();
        GridView tiles = (GridView) detail.findViewById(R.id.itemGridView);
        // The grid fills only after the detail answer, so its three tiles are awaited before the
        // first tile's name is checked.
        assertTrue(Host.await(() -> tiles.getCount() == 3));
        assertEquals("25", text(detail, R.id.minuteTv));
        assertEquals("平均速度", ((Data) tiles.getItemAtPosition(0)).itemName);
        // The WebView's last URL must end with the orderSeq extra that the list passed to the
        // detail screen.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.detail_content)).getLastLoadedUrl()
                .endsWith("track/" + intent.getStringExtra("orderSeq")));

        // Share to WeChat friends: the WeChat stand-in answers "cancelled" through the entry screen.
        ((View) detail.findViewById(R.id.navigation_imageview).getParent()).performClick();
        clickInDialog(R.id.sheetShareFriends);
        // The entry screen is built from the intent the share launched. It shows the cancel toast
        // and finishes itself.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup().get();
        assertEquals(detail.getString(R.string.cancelChare), toast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aNewRiderHasNoHistory() {
        Host.login("13200000004");
        RidingRecordInitActivity records = Robolectric.setupActivity(RidingRecordInitActivity.class);
        Host.later(500);
        // An account with no rides shows the noHis view, and the list stays empty.
        assertTrue(Host.await(() -> records.findViewById(R.id.noHis).getVisibility() == View.VISIBLE));
        assertEquals(0, ((ListView) records.findViewById(R.id.my_listview)).getCount());
    }

    @Test
    public void anAnswerWithoutTheRideListShowsNoHistory() {
        Host.login("13200000004");
        // The server's reply is replaced with a data object that has no ride list. The screen must
        // fall back to the empty state instead of failing.
        Host.answer("ridingRecordInit", "{\"code\":\"0\",\"message\":\"\",\"data\":{\"rideTime\":\"0\"}}");
        RidingRecordInitActivity records = Robolectric.setupActivity(RidingRecordInitActivity.class);
        Host.later(500);
        assertTrue(Host.await(() -> records.findViewById(R.id.noHis).getVisibility() == View.VISIBLE));
        assertEquals(0, ((ListView) records.findViewById(R.id.my_listview)).getCount());
    }
}
