/*
 * Tests the side menu. For a logged-in, located user, the map is framed on the centre of the
 * operation areas from the server, and the profile row opens UserInfoActivity. When the server
 * answers with null data, the load still finishes and the rows keep working. With an empty
 * session, the wallet row leads to the login, while settings opens without one.
 */
package com.telnerex.ralvivex.sidebar;

import android.support.v4.widget.SwipeRefreshLayout;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.setting.SettingActivity;
import com.telnerex.ralvivex.userinfo.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telnerex.Host.click;
import static com.telnerex.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The side menu: the map framed on the operation areas, and rows that open the user's screens. */
@RunWith(RobolectricTestRunner.class)
public class SideBarActivityTest {

    static {
        Host.server();
    }

    @Test
    public void menuShowsTheUserAndTheAreas() {
        Host.login("13200000001");
        // The app's location is set before the menu opens, since the map and the area load start
        // during setup.
        Host.locate(Host.LAT, Host.LNG);
        SideBarActivity menu = Robolectric.setupActivity(SideBarActivity.class);
        MapView map = (MapView) menu.findViewById(R.id.bmapView);
        // The three seed areas (Hangzhou, Shanghai, Suzhou) are framed around their centre.
        assertTrue(Host.await(() -> Math.abs(map.getMap().getMapStatus().target.latitude - 30.775) < 1e-6));
        LatLng centre = map.getMap().getMapStatus().target;
        // The latitude is awaited first, so the longitude is read from the same settled map state
        // and checked within 1e-6.
        assertEquals(120.81, centre.longitude, 1e-6);

        click(menu, R.id.toUserInfo);
        assertNotNull(started(UserInfoActivity.class));
    }

    @Test
    public void anAnswerWithoutAreasLeavesTheMenuUsable() {
        Host.login("13200000001");
        Host.locate(Host.LAT, Host.LNG);
        // A null data object must not leave the menu stuck or unusable.
        Host.answer("sidePageInit", "{\"code\":\"0\",\"message\":\"\",\"data\":null}");
        int served = Host.served("sidePageInit");
        SideBarActivity menu = Robolectric.setupActivity(SideBarActivity.class);
        SwipeRefreshLayout busy = (SwipeRefreshLayout) menu.findViewById(R.id.swipeLayout);
        // The load counter moved past the captured value and the spinner stopped, so the null
        // answer was fully handled.
        assertTrue(Host.await(() -> Host.served("sidePageInit") > served && !busy.isRefreshing()));
        click(menu, R.id.toUserInfo);
        assertNotNull(started(UserInfoActivity.class));
    }

    @Test
    public void loggedOutRowsLeadToTheLogin() {
        // An empty session key stands for a logged-out user.
        App.getInstance().getPreUtils().sessionKey.setValue("");
        SideBarActivity menu = Robolectric.setupActivity(SideBarActivity.class);
        click(menu, R.id.toMoneyPackage);
        // The wallet needs a login, so it goes to LoginActivity; settings opens directly.
        assertNotNull(started(com.telnerex.ralvivex.userinfo.LoginActivity.class));
        click(menu, R.id.toSetting);
        assertNotNull(started(SettingActivity.class));
    }
}
