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
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.RalvivexH5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home map against the server replacement: stations near the centre, detail and route,
 * filter, city markers and clusters, the scan button's checks and the other buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // From the seed: 断桥站 (station, model 1 and 2), 断桥残雪 (scenic spot), 杨公堤站 (1.7 km away), 杭州 (area).
    static final LatLng S01 = new LatLng(30.2597, 120.1516), P01 = new LatLng(30.2600, 120.1510),
            S05 = new LatLng(30.2452, 120.1333), HANGZHOU = new LatLng(30.25, 120.15);

    private MainActivity activity;
    private MapView map;

    @Before
    public void setUp() {
        Host.server();
        App.getInstance().getPreUtils().firstUseBike.setValue(false);
    }

    /** Starts the home screen with a fix between 断桥站 and 断桥残雪 and waits for their markers. */
    static MainActivity start() {
        Host.locate(30.2595, 120.1505);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first load (map loaded, before any fix) is answered before the fix asks again.
        SwipeRefreshLayout busy = (SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout);
        assertTrue(Host.await(() -> !busy.isRefreshing()));
        Host.grantPermissions(activity);
        MapView map = (MapView) activity.findViewById(R.id.bmapView);
        assertTrue(Host.await(() -> hasMarker(map, S01)));
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request
        }
        return activity;
    }

    @Test
    public void homeShowsTheStationsNearTheCentre() {
        activity = start();
        map = (MapView) activity.findViewById(R.id.bmapView);
        assertEquals(17, map.getMap().getMapStatus().zoom, 0.01);
        assertTrue(hasMarker(map, P01));
        assertFalse(hasMarker(map, S05));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout)).isRefreshing());
        // The seed's version is the app's: no update dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void markerTapOpensTheDetailWithItsRouteAndStepInfo() {
        activity = start();
        map = (MapView) activity.findViewById(R.id.bmapView);
        LatLng centre = map.getMap().getMapStatus().target;
        tap(map, S01);
        assertTrue(Host.await(() -> polylineTo(map, S01) != null));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("终点：断桥站", text(popup.getContentView(), R.id.showDetailEnd));
        assertEquals("0", text(popup.getContentView(), R.id.minute));
        assertTrue(Host.await(() -> text(popup.getContentView(), R.id.showDetailStart).contains("北纬30.2595")));
        assertEquals(centre.latitude, polylineTo(map, S01).getPoints().get(0).latitude, 1e-9);

        // The step node at the route's start shows the step's instruction.
        tap(map, centre);
        assertNotNull(field(map.getMap(), "infoWindow"));
    }

    @Test
    public void filterRequeriesAndRefusesAnEmptySelection() {
        activity = start();
        map = (MapView) activity.findViewById(R.id.bmapView);
        activity.findViewById(R.id.navFilter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.sheetConfirm).performClick();
        assertEquals(activity.getString(R.string.hintChoiceBikeDot),
                text(ShadowToast.getLatestToast().getView(), R.id.message));
        assertTrue(sheet.isShowing());

        // 双人车 (model 3) is not kept at 断桥站 nor at the scenic spot.
        GridView models = (GridView) sheet.findViewById(R.id.sheetVehicleModel);
        assertTrue(Host.await(() -> models.getAdapter() != null && models.getAdapter().getCount() == 3));
        models.performItemClick(null, 2, 2);
        sheet.findViewById(R.id.sheetConfirm).performClick();
        assertTrue(Host.await(() -> !sheet.isShowing()));
        assertFalse(hasMarker(map, S01));
        assertFalse(hasMarker(map, P01));
    }

    @Test
    public void citiesAtZoomElevenClustersAboveAndTheLocateButton() {
        activity = start();
        map = (MapView) activity.findViewById(R.id.bmapView);
        zoom(map.getMap(), 11);
        assertTrue(Host.await(() -> hasMarker(map, HANGZHOU)));

        zoom(map.getMap(), 13);
        assertTrue(Host.await(() -> !hasMarker(map, HANGZHOU) && markers(map).size() > 0));
        // All nine shops are within this view; near ones share one bubble.
        assertTrue(markers(map).size() < 9);
        List<LatLng> shops = new ArrayList<>();
        ShopScenicInfo all = GsonUtil.getGson().fromJson(Host.get("screenSite?name="), ShotScenicInfoList.class).data;
        for (Data shop : all.shopInfoList) shops.add(new LatLng(Double.parseDouble(shop.latitude), Double.parseDouble(shop.longitude)));
        for (Data shop : all.scenicInfoList) shops.add(new LatLng(Double.parseDouble(shop.latitude), Double.parseDouble(shop.longitude)));
        LatLng bubble = null;
        for (LatLng p : markers(map)) {
            boolean shop = false;
            for (LatLng q : shops) shop |= same(p, q);
            if (!shop) bubble = p;
        }
        tap(map, bubble);
        assertTrue(map.getMap().getMapStatus().zoom > 13);

        activity.findViewById(R.id.navLocButton).performClick();
        assertTrue(Host.await(() -> map.getMap().getMapStatus().zoom == 17 && hasMarker(map, S01)));
        assertEquals(30.2595, map.getMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void scanButtonFollowsTheAuthorityCheck() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        activity = start();
        View scan = activity.findViewById(R.id.scanUnlock);

        scan.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.telnerex.ralvivex.userinfo.LoginActivity", login.getComponent().getClassName());
        assertEquals(28, login.getIntExtra("loginType", 0));

        Host.login("13800000003");
        scan.performClick();
        Intent mipca = awaitStarted(activity);
        assertEquals("com.zxing.RalvivexMipcaActivity", mipca.getComponent().getClassName());
        assertEquals(22, mipca.getIntExtra("scanType", 0));

        Host.login("13900000000");
        scan.performClick();
        assertEquals("请先缴纳押金", text(awaitDialog(), R.id.voiceDesc));
        ShadowDialog.getLatestDialog().findViewById(R.id.voiceIKonw).performClick();
        assertEquals("com.telnerex.ralvivex.userinfo.DepositActivity", awaitStarted(activity).getComponent().getClassName());

        Host.login("13300000001");
        scan.performClick();
        awaitDialog().findViewById(R.id.voiceIKonw).performClick();
        assertEquals("com.telnerex.ralvivex.userinfo.WriteInfoActivity", awaitStarted(activity).getComponent().getClassName());

        Host.login("13700000000");
        scan.performClick();
        Dialog blocked = awaitDialog();
        assertEquals("您的账户已被停用，请联系客服", text(blocked, R.id.dialog_title));
        assertEquals(activity.getString(R.string.contactCustomer), text(blocked, R.id.dialog_sure));

        App.getInstance().getPreUtils().sessionKey.setValue("expired");
        scan.performClick();
        assertEquals("com.telnerex.ralvivex.userinfo.LoginActivity", awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void helpServiceActivityCentreSideMenuAndExit() {
        Host.login("13800000003");
        activity = start();
        activity.findViewById(R.id.navHelp).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(RalvivexH5Activity.class.getName(), help.getComponent().getClassName());
        assertEquals(13, help.getIntExtra("h5Type", 0));
        WebView helpPage = (WebView) Robolectric.buildActivity(RalvivexH5Activity.class, help)
                .setup().get().findViewById(R.id.webView);
        assertTrue(Host.await(() -> String.valueOf(shadowOf(helpPage).getLastLoadedUrl()).endsWith("/h5/13")));

        activity.findViewById(R.id.navCustomerService).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheetCommonQuestion).performClick();
        assertEquals(14, shadowOf(activity).getNextStartedActivity().getIntExtra("h5Type", 0));
        activity.findViewById(R.id.navCustomerService).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheetCallService).performClick();
        Dialog call = awaitDialog();
        assertEquals(activity.getString(R.string.isCall), text(call, R.id.dialog_title));
        call.findViewById(R.id.dialog_sure).performClick();
        assertEquals("tel:400-800-1234", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(Host.await(() -> activity.findViewById(R.id.navCenterLL).getVisibility() == View.VISIBLE));
        activity.findViewById(R.id.navAcctionCenter).performClick();
        Intent active = shadowOf(activity).getNextStartedActivity();
        ActiveActivity page = Robolectric.buildActivity(ActiveActivity.class, active).setup().get();
        assertEquals("新人骑行有礼", text(page.findViewById(R.id.navigation_top_bar), R.id.navigation_title));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/h5/15"));

        activity.findViewById(R.id.navigation_back).performClick();
        assertEquals("com.telnerex.ralvivex.sidebar.SideBarActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirmExit), text(exit, R.id.dialog_title));
        exit.findViewById(R.id.dialog_sure).performClick();
        assertTrue(activity.isFinishing());
    }

    static void zoom(BaiduMap map, float zoom) {
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
    }

    /** A tap just above the point, on the icon standing there. */
    static void tap(MapView map, LatLng latLng) {
        Point p = map.getMap().getProjection().toScreenLocation(latLng);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        Host.run(100);
    }

    static List<LatLng> markers(MapView map) {
        List<LatLng> list = new ArrayList<>();
        for (Overlay overlay : overlays(map)) {
            if (overlay instanceof Marker) {
                list.add(((Marker) overlay).getPosition());
            }
        }
        return list;
    }

    static boolean hasMarker(MapView map, LatLng latLng) {
        for (LatLng p : markers(map)) {
            if (same(p, latLng)) {
                return true;
            }
        }
        return false;
    }

    static boolean same(LatLng a, LatLng b) {
        return Math.abs(a.latitude - b.latitude) < 1e-9 && Math.abs(a.longitude - b.longitude) < 1e-9;
    }

    static Polyline polylineTo(MapView map, LatLng end) {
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

    @SuppressWarnings("unchecked")
    static List<Overlay> overlays(MapView map) {
        return new ArrayList<>((List<Overlay>) field(map.getMap(), "overlays"));
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Dialog awaitDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != before));
        return ShadowDialog.getLatestDialog();
    }

    static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        assertTrue(Host.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return started[0];
    }
}
