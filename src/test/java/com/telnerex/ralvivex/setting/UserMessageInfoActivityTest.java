/*
 * Checks the message list. After login it fills with two rows, the first being the newest message.
 * A pull-to-refresh then triggers exactly one more server load, and the load replaces the rows
 * instead of appending to them. The pull helper synthesises the drag on the SwipeRefreshLayout and
 * fires the spinner's animation end by reflection, because Robolectric does not deliver that
 * callback.
 */
package com.telnerex.ralvivex.setting;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralvivex.model.Data;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static com.telnerex.Host.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Messages: the newest first, and a pull reloads them without doubling the rows. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageInfoActivityTest {

    static {
        Host.server();
    }

    @Test
    public void showsTheMessagesAndReloadsOnPull() throws Exception {
        Host.login("13800000000");
        UserMessageInfoActivity messages = Robolectric.setupActivity(UserMessageInfoActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.my_listview);
        // Rows arrive asynchronously after the first load, so the count is awaited before the
        // order is checked.
        assertTrue(Host.await(() -> list.getCount() == 2));
        assertEquals("优惠券到账", ((Data) list.getItemAtPosition(0)).messageTitle);

        // The load count is read before pulling, so the wait below looks for exactly one extra
        // load.
        int loads = served("userMessageInfo");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) messages.findViewById(R.id.swipeLayout);
        pull(layout);
        // Lets 500 ms of scheduled time pass before the wait, giving the refresh time to start.
        Host.later(500);
        assertTrue(Host.await(() -> served("userMessageInfo") == loads + 1 && !layout.isRefreshing()));
        // Still two rows, not four: the reload replaces the list.
        assertEquals(2, list.getCount());
    }

    /** A finger pulling the list down and letting go; the spinner then settles and asks for a reload. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        long now = SystemClock.uptimeMillis();
        // The drag runs down the horizontal centre of the layout.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Thirty move events, 20 px apart from y = 20 to y = 600, each stamped y ms after the
        // down. They drag far past the start, so the layout's pull distance is enough to trigger a
        // refresh on release.
        for (int y = 20; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, x, 600, 0));
        // Robolectric runs the spinner's animation but does not tell the view that it ended.
        View spinner = layout.getChildAt(layout.getChildCount() - 1);
        // View.onAnimationEnd is protected, so it is reached by reflection and made accessible
        // before it is invoked.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }
}
