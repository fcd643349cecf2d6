/*
 * Runs MainActivity under Robolectric against the test server, which setUp starts before every
 * test. Most tests go through start(), which opens the home screen at a fixed location and waits
 * for the marker at S01. The map is then read through helpers: overlays copies the map's private
 * "overlays" list, markers, hasMarker and polylineTo filter that copy, and same compares
 * coordinates within 1e-9 degrees. tap turns a LatLng into screen pixels and sends a touch there.
 * Host.login switches the account between clicks, so one test can take the same button through
 * several account states.
 */
package com.telnerex.ralvivex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.ralvivex.model.ShopScenicInfo;
import com.ralvivex.model.ShotScenicInfoList;
import com.ralvivex.model.UpData;
import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.sidebar.SideBarActivity;
import com.telnerex.ralvivex.userinfo.DepositActivity;
import com.telnerex.ralvivex.userinfo.LoginActivity;
import com.telnerex.ralvivex.userinfo.WriteInfoActivity;
import com.zxing.RalvivexMipcaActivity;
import com.zxing.UnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.telnerex.Host.awaitDialog;
import static com.telnerex.Host.clickInDialog;
import static com.telnerex.Host.dialogText;
import static com.telnerex.Host.started;
import static com.telnerex.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home map against the server replacement: the first-use guide, stations near the centre,
 * detail and route, filter, search, city markers and clusters, the scan button's checks, the
 * lock button during a ride, the update offer and the other buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // From the seed: 断桥站 (station, model 1 and 2), 断桥残雪 (scenic spot), 杨公堤站 (1.7 km away), 杭州 (area).
    static final LatLng S01 = new LatLng(30.2597, 120.1516), P01 = new LatLng(30.2600, 120.1510),
            S05 = new LatLng(30.2452, 120.1333), HANGZHOU = new LatLng(30.25, 120.15);

    /**
     * Set by each test that needs it. JUnit makes a fresh instance for every test method, so no
     * value carries over from one test to the next.
     */
    private MainActivity activity;
    /**
     * Looked up from R.id.bmapView after start(); only the tests that inspect the map set it.
     */
    private MapView map;

    /**
     * Runs before every test, so each test's first request already reaches the test server.
     */
    @Before
    public void setUp() {
        Host.server();
    }

    /** Starts the home screen with a fix between 断桥站 and 断桥残雪 and waits for their markers. */
    private static MainActivity start() {
        // Host.home returns the activity controller; get() takes the activity it built.
        MainActivity activity = Host.home(30.2595, 120.1505).get();
        MapView map = (MapView) activity.findViewById(R.id.bmapView);
        // Once the 断桥站 marker is drawn, the first station query has been answered, so callers can
        // read overlays at once instead of waiting again.
        assertTrue(Host.await(() -> hasMarker(map, S01)));
        return activity;
    }

    @Test
    public void firstUseGuideHoldsTheButtonsUntilClosed() {
        // Set before the activity is built so that its setup already sees a first use and shows
        // the guide.
        App.getInstance().getPreUtils().firstUseBike.setValue(true);
        // The fix is given before setup so the screen's first location request finds it.
        Host.locate(30.2595, 120.1505);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.grantPermissions(activity);
        View guide = activity.findViewById(R.id.popUseGuideLL);
        assertTrue(Host.await(() -> guide.getVisibility() == View.VISIBLE));
        // While the guide is up, the filter button must not create a dialog at all; a hidden one
        // would still make getLatestDialog non-null.
        Host.click(activity, R.id.navFilter);
        assertNull(ShadowDialog.getLatestDialog());

        // Closing the guide hides it and clears the first-use flag, so the guide does not return
        // on the next launch.
        Host.click(activity, R.id.closeGuide);
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(App.getInstance().getPreUtils().firstUseBike.getValue());
        Host.click(activity, R.id.navFilter);
        // The same button now opens the filter sheet, which shows the guide was what held it back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeShowsTheStationsNearTheCentre() {
        activity = start();
        map = (MapView) activity.findViewById(R.id.bmapView);
        // 17 is the zoom the home screen opens at; the locate-button test expects the same value.
        assertEquals(17, map.getMap().getMapStatus().zoom, 0.01);
        // The scenic spot, about 60 m from the fix, is drawn, but 杨公堤站, 1.7 km away, is not.
        assertTrue(hasMarker(map, P01));
        assertFalse(hasMarker(map, S05));
        // The pull-to-refresh spinner must be stopped once the first query is done.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout)).isRefreshing());
        // The seed's version is the app's: no update dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void markerTapOpensTheDetailWithItsRoute() {
        activity = start();
        map = (MapView) activity.findViewById(R.id.bmapView);
        // Taken before the tap so the route's first point can be compared with the map centre as
        // it stood then.
        LatLng centre = map.getMap().getMapStatus().target;
        tap(map, S01);
        // The route is asynchronous; it counts as drawn once some polyline ends exactly at the
        // station.
        assertTrue(Host.await(() -> polylineTo(map, S01) != null));
        // The detail view is a PopupWindow, so it is found through the application's shadow and
        // not as a dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("终点：断桥站", text(popup.getContentView(), R.id.showDetailEnd));
        // The start label carries the fix's latitude (30.2595), possibly after a delay, hence the
        // wait.
        assertTrue(Host.await(() -> text(popup.getContentView(), R.id.showDetailStart).contains("北纬30.2595")));
        // Only latitude is checked: the route begins where the map was centred before the tap.
        assertEquals(centre.latitude, polylineTo(map, S01).getPoints().get(0).latitude, 1e-9);
    }

    @Test
    public void filterRequeriesAndRefusesAnEmptySelection() {
        activity = start();
        map = (MapView) activity.findViewById(R.id.bmapView);
        // Opens the filter bottom sheet; no model is selected yet.
        activity.findViewById(R.id.navFilter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Confirming with nothing chosen only shows a toast and keeps the sheet open.
        sheet.findViewById(R.id.sheetConfirm).performClick();
        assertEquals(activity.getString(R.string.hintChoiceBikeDot), Host.toast());
        assertTrue(sheet.isShowing());

        // 双人车 (model 3) is not kept at 断桥站 nor at the scenic spot.
        GridView models = (GridView) sheet.findViewById(R.id.sheetVehicleModel);
        // The models arrive from the server; three entries are expected, so position 2 is the
        // third model.
        assertTrue(Host.await(() -> models.getAdapter() != null && models.getAdapter().getCount() == 3));
        // Selects position 2, id 2, which is model 3 in the seed.
        models.performItemClick(null, 2, 2);
        sheet.findViewById(R.id.sheetConfirm).performClick();
        assertTrue(Host.await(() -> !sheet.isShowing()));
        // Neither 断桥站 nor the scenic spot keeps model 3, so re-querying with that filter removes
        // both markers.
        assertFalse(hasMarker(map, S01));
        assertFalse(hasMarker(map, P01));
    }

    @Test
    public void searchAndPickOpensTheDetail() {
        activity = start();
        ((ViewGroup) activity.findViewById(R.id.navigation_right)).getChildAt(0).performClick();
        // The request is kept so its intent can build the search screen twice and route the answer
        // back later.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        // The stations tab, nearest first; the scenic tab.
        MSearchActivity search = Robolectric.buildActivity(MSearchActivity.class, request.intent).setup().get();
        // Page 0 of the fragment manager is the stations tab.
        ListView dots = list(search, 0);
        // Five stations, sorted so the nearest, 断桥站, comes first.
        assertTrue(Host.await(() -> dots.getCount() == 5));
        assertEquals("断桥站", ((Data) dots.getItemAtPosition(0)).name);
        // groupLL2 switches to the scenic tab, page 1.
        search.findViewById(R.id.groupLL2).performClick();
        ListView spots = list(search, 1);
        assertTrue(Host.await(() -> spots.getCount() == 4));
        // Picking an entry sets RESULT_OK with the place and finishes the search screen.
        spots.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals("断桥残雪", picked(search).name);

        // A fresh search screen for the name search, since the first one has finished.
        search = Robolectric.buildActivity(MSearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.searName)).setText("雷峰");
        ListView found = (ListView) search.findViewById(R.id.listView);
        assertTrue(Host.await(() -> found.getCount() == 1));
        found.performItemClick(null, 0, 0);
        assertEquals("雷峰塔", picked(search).name);

        // The second search's result is delivered to the home screen as the answer to the original
        // request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The detail popup opens for the picked place, 雷峰塔, which is not one of the home screen's
        // first markers.
        assertTrue(Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("终点：雷峰塔", text(popup.getContentView(), R.id.showDetailEnd));
    }

    @Test
    public void citiesAtZoomElevenClustersAboveAndTheLocateButton() {
        activity = start();
        map = (MapView) activity.findViewById(R.id.bmapView);
        // At zoom 11 the map shows area markers, here the one for 杭州.
        zoom(map.getMap(), 11);
        assertTrue(Host.await(() -> hasMarker(map, HANGZHOU)));

        zoom(map.getMap(), 13);
        // At 13 the area marker is gone and shop markers appear in its place.
        assertTrue(Host.await(() -> !hasMarker(map, HANGZHOU) && markers(map).size() > 0));
        // All nine shops are within this view; near ones share one bubble.
        assertTrue(markers(map).size() < 9);
        List<LatLng> shops = new ArrayList<>();
        // The full list comes straight from the server with an empty name, giving every shop and
        // scenic position.
        ShopScenicInfo all = GsonUtil.getGson().fromJson(Host.get("screenSite?name="), ShotScenicInfoList.class).data;
        for (Data shop : all.shopInfoList) shops.add(new LatLng(Double.parseDouble(shop.latitude), Double.parseDouble(shop.longitude)));
        for (Data shop : all.scenicInfoList) shops.add(new LatLng(Double.parseDouble(shop.latitude), Double.parseDouble(shop.longitude)));
        // Any marker that stands on no shop or scenic position is taken as a bubble; if there are
        // several, the last one is kept.
        LatLng bubble = null;
        for (LatLng p : markers(map)) {
            boolean shop = false;
            for (LatLng q : shops) shop |= same(p, q);
            if (!shop) bubble = p;
        }
        // Tapping a bubble zooms in past 13 to split it.
        tap(map, bubble);
        assertTrue(map.getMap().getMapStatus().zoom > 13);

        // The locate button goes back to zoom 17 centred on the fix, 30.2595, with the near
        // stations shown again.
        activity.findViewById(R.id.navLocButton).performClick();
        assertTrue(Host.await(() -> map.getMap().getMapStatus().zoom == 17 && hasMarker(map, S01)));
        assertEquals(30.2595, map.getMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void scanButtonFollowsTheAuthorityCheck() {
        // The camera feature is turned on so the scan path can reach the scanner at all.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        activity = start();
        View scan = activity.findViewById(R.id.scanUnlock);

        // Logged out, the scan button sends the user to the login screen with loginType 28.
        scan.performClick();
        assertEquals(28, started(LoginActivity.class).getIntExtra("loginType", 0));

        // An account that passes every check opens the scanner with scanType 22.
        Host.login("13800000003");
        scan.performClick();
        assertEquals(22, started(RalvivexMipcaActivity.class).getIntExtra("scanType", 0));

        // This account has no deposit: a dialog asks for it, and its button leads to
        // DepositActivity.
        Host.login("13900000000");
        scan.performClick();
        awaitDialog();
        assertEquals("请先缴纳押金", dialogText(R.id.voiceDesc));
        clickInDialog(R.id.voiceIKonw);
        started(DepositActivity.class);

        // This account's dialog leads to WriteInfoActivity, the screen for filling in the
        // account's details.
        Host.login("13300000001");
        scan.performClick();
        awaitDialog();
        clickInDialog(R.id.voiceIKonw);
        started(WriteInfoActivity.class);

        // A disabled account gets a dialog whose confirm button offers customer service.
        Host.login("13700000000");
        scan.performClick();
        awaitDialog();
        assertEquals("您的账户已被停用，请联系客服", dialogText(R.id.dialog_title));
        assertEquals(activity.getString(R.string.contactCustomer), dialogText(R.id.dialog_sure));

        // A session key the server does not accept sends the user back to login.
        App.getInstance().getPreUtils().sessionKey.setValue("expired");
        scan.performClick();
        started(LoginActivity.class);
    }

    @Test
    public void duringARideTheLockButtonOpensTheUnlockScreen() {
        // Opens a ride for the account on the given bike before the home screen starts, so the
        // screen loads with a ride in progress.
        Host.open("13800000003", "27182818");
        try {
            activity = Host.home(30.2566, 120.1641).get();
            // The in-use bar appears only once the ride's state has come back from the server.
            assertTrue(Host.await(() -> activity.findViewById(R.id.bikeInUseLL).getVisibility() == View.VISIBLE));
            Host.click(activity, R.id.navToScanUnLock);
            // During a ride the lock button opens UnlockActivity with scanType 23, not the
            // scanner's 22.
            assertEquals(23, started(UnlockActivity.class).getIntExtra("scanType", 0));
        } finally {
            // In finally, so the opened ride is settled even when an assertion fails.
            Host.settle(App.getInstance().getPreUtils().sessionKey.getValue());
        }
    }

    @Test
    public void aNewVersionIsDownloadedAndAFileThatIsNoPackageFailsToInstall() throws Exception {
        activity = start();
        UpData update = new UpData();
        update.verMajor = "2.0";
        // "0" is a non-forced update, which the cancel test below also uses.
        update.forceUpgrade = "0";
        // A PNG served by the test server, so the download succeeds but the file is not a package.
        update.appFileUrl = System.getProperty("ralvivex.baseurl") + "apk/icon.png";
        activity.haseNewVersion(update);
        // The offer dialog's label shows the new version number, 2.0.
        assertEquals(String.format(activity.getString(R.string.findNewVersion), "2.0"), dialogText(R.id.update_version_code));

        // The file is no package: the install check finds no package info and shows the failure.
        clickInDialog(R.id.suer_update);
        String failed = activity.getString(R.string.loadFailed);
        assertTrue(Host.await(() -> failed.equals(dialogText(R.id.scan_pop_desc1))));
        // Between the offer and the failure popup: the download's progress dialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The second-to-last dialog shown is the progress dialog, whose loading row was visible.
        assertEquals(View.VISIBLE, shown.get(shown.size() - 2).findViewById(R.id.load_ll).getVisibility());
        // The download is saved under the app's file path with a name ending in _ralvivex.apk;
        // exactly one such file exists.
        File[] apks = new File(App.getInstance().getFilePath()).listFiles((dir, name) -> name.endsWith("_ralvivex.apk"));
        assertEquals(1, apks.length);
        // The saved file equals the served bytes, so the failure came from the install check and
        // not from the download.
        try (InputStream icon = new URL(update.appFileUrl).openStream()) {
            assertArrayEquals(icon.readAllBytes(), Files.readAllBytes(apks[0].toPath()));
        }
    }

    @Test
    public void aFailedDownloadSaysSoAndACancelledOneStops() {
        activity = start();
        UpData update = new UpData();
        update.verMajor = "2.0";
        // A forced update whose file does not exist on the server.
        update.forceUpgrade = "1";
        update.appFileUrl = System.getProperty("ralvivex.baseurl") + "apk/missing.apk";
        activity.haseNewVersion(update);
        clickInDialog(R.id.suer_update);
        String failed = activity.getString(R.string.loadFailed);
        // A failed download shows the same failure popup as a failed install.
        assertTrue(Host.await(() -> failed.equals(dialogText(R.id.scan_pop_desc1))));

        // Cancelled at once: the file is never handed to the install check.
        update.forceUpgrade = "0";
        update.appFileUrl = System.getProperty("ralvivex.baseurl") + "apk/icon.png";
        activity.haseNewVersion(update);
        ShadowDialog.getLatestDialog().findViewById(R.id.suer_update).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // Cancelling right after the download starts stops it.
        download.findViewById(R.id.cancel_load).performClick();
        Host.run(2000);
        // Two seconds later the download dialog is still the latest one, so no failure popup
        // followed the cancel.
        assertEquals(download, ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpServiceActivityCentreSideMenuAndExit() {
        // Logged in before start so the activity centre entry is shown.
        Host.login("13800000003");
        activity = start();
        activity.findViewById(R.id.navHelp).performClick();
        Intent help = started(RalvivexH5Activity.class);
        // Help opens the H5 screen with h5Type 13, and the loaded URL ends in the same number.
        assertEquals(13, help.getIntExtra("h5Type", 0));
        WebView helpPage = (WebView) Robolectric.buildActivity(RalvivexH5Activity.class, help)
                .setup().get().findViewById(R.id.webView);
        assertTrue(Host.await(() -> String.valueOf(shadowOf(helpPage).getLastLoadedUrl()).endsWith("/h5/13")));

        activity.findViewById(R.id.navCustomerService).performClick();
        // Common questions use h5Type 14.
        clickInDialog(R.id.sheetCommonQuestion);
        assertEquals(14, started(RalvivexH5Activity.class).getIntExtra("h5Type", 0));
        activity.findViewById(R.id.navCustomerService).performClick();
        // Calling customer service first asks for confirmation; confirming starts an intent with
        // the server's phone number.
        ShadowDialog.getLatestDialog().findViewById(R.id.sheetCallService).performClick();
        awaitDialog();
        assertEquals(activity.getString(R.string.isCall), dialogText(R.id.dialog_title));
        clickInDialog(R.id.dialog_sure);
        assertEquals("tel:400-800-1234", started(null).getDataString());

        // The centre entry shows only after the logged-in account's data has loaded.
        assertTrue(Host.await(() -> activity.findViewById(R.id.navCenterLL).getVisibility() == View.VISIBLE));
        activity.findViewById(R.id.navAcctionCenter).performClick();
        ActiveActivity page = Robolectric.buildActivity(ActiveActivity.class, started(ActiveActivity.class)).setup().get();
        assertEquals("新人骑行有礼", text(page.findViewById(R.id.navigation_top_bar), R.id.navigation_title));
        // The activity page loads h5Type 15.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/h5/15"));

        // The top bar's back button on the home screen opens the side bar.
        activity.findViewById(R.id.navigation_back).performClick();
        started(SideBarActivity.class);

        // The back key asks before leaving; confirming finishes the home screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.confirmExit), dialogText(R.id.dialog_title));
        clickInDialog(R.id.dialog_sure);
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a MapStatus that sets only the zoom.
     */
    private static void zoom(BaiduMap map, float zoom) {
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
    }

    /** A tap just above the point, on the icon standing there. */
    private static void tap(MapView map, LatLng latLng) {
        // The point is projected to pixels on the map as it stands now, so a tap after a zoom
        // lands on the right spot.
        Point p = map.getMap().getProjection().toScreenLocation(latLng);
        // Down and up at the same time and place make a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        Host.run(0);
    }

    /**
     * Every Marker counts, shops, stations, areas and cluster bubbles alike; other overlays such
     * as polylines are skipped.
     */
    private static List<LatLng> markers(MapView map) {
        List<LatLng> list = new ArrayList<>();
        for (Overlay overlay : overlays(map)) {
            if (overlay instanceof Marker) {
                list.add(((Marker) overlay).getPosition());
            }
        }
        return list;
    }

    private static boolean hasMarker(MapView map, LatLng latLng) {
        for (LatLng p : markers(map)) {
            if (same(p, latLng)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The 1e-9 tolerance lets positions parsed from seed strings match the constants, while
     * neighbouring stations still differ.
     */
    private static boolean same(LatLng a, LatLng b) {
        return Math.abs(a.latitude - b.latitude) < 1e-9 && Math.abs(a.longitude - b.longitude) < 1e-9;
    }

    /**
     * Matches on the last point only, returns the first such polyline, and gives null when no
     * route ends there.
     */
    private static Polyline polylineTo(MapView map, LatLng end) {
        for (Overlay overlay : overlays(map)) {
            if (overlay instanceof Polyline) {
                List<LatLng> points = ((Polyline) overlay).getPoints();
                if (same(points.get(points.size() - 1), end)) {
                    return (Polyline) overlay;
                }
            }
        }
        return null;
    }

    /**
     * The map's private list is read by reflection and copied, so the loops work on a snapshot
     * even if the map changes its overlays meanwhile.
     */
    private static List<Overlay> overlays(MapView map) {
        return new ArrayList<>(ReflectionHelpers.<List<Overlay>>getField(map.getMap(), "overlays"));
    }

    /**
     * page is the fragment's index: 0 for stations, 1 for scenic spots.
     */
    private static ListView list(MSearchActivity search, int page) {
        return (ListView) search.getSupportFragmentManager().getFragments().get(page).getView()
                .findViewById(R.id.fragmentListView);
    }

    /**
     * Asserts RESULT_OK first, then parses the place from the result's "json" extra.
     */
    private static Data picked(MSearchActivity search) {
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        return GsonUtil.getGson().fromJson(result.getStringExtra("json"), Data.class);
    }
}
