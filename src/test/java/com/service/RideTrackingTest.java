/*
 * Opens a ride on the test server, starts MainActivity at a fix and waits for the in-use panel,
 * then acts as the system: runStartedServices runs each service the app asked for, and fireAlarm
 * fires the next scheduled alarm and runs what it started. Three fixes 300 m apart on one meridian
 * give the expected 0.6 km, and the panel's grid is read through its adapter.
 */
package com.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvivex.utils.PreUtils;
import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ride in progress: the home screen starts the background services, LongRunningService sends a
 * point every 10 s (its alarm) with the distance ridden, and the in-use panel shows what the
 * server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTrackingTest {

    private final PreUtils prefs = App.getInstance().getPreUtils();

    @Before
    public void setUp() {
        Host.server();
    }

    @Test
    public void ridePointsReachTheServerAndThePanelShowsTimeAndDistance() {
        String orderSeq = Host.open("13800000002", "11223344");
        MainActivity activity = Host.home(30.2566, 120.1641).get();
        View panel = activity.findViewById(R.id.bikeInUseLL);
        // Waits for the in-use panel, so the screen's own loading is done before the services are
        // played.
        assertTrue(Host.await(() -> panel.getVisibility() == View.VISIBLE));

        // Each point is the fix fetched by the run before it; these are 300 m apart.
        Host.locate(30.2593, 120.1641);
        List<String> started = runStartedServices();
        assertTrue(started.contains("com.service.strongservice.Service1"));
        assertTrue(started.contains("com.service.strongservice.Service2"));
        Host.locate(30.2620, 120.1641);
        fireAlarm();
        fireAlarm();

        assertEquals(4, Host.points(orderSeq));
        // Checked on the server side, in km: two steps of 0.0027 degrees of latitude, about 300 m
        // each, make 0.6, within a 0.01 tolerance.
        assertEquals(0.6, Double.parseDouble(Host.unEnd(prefs.sessionKey.getValue(), "rideDistance")), 0.01);
        // Advances the main looper's clock by 10 s, so delayed work posted there runs before the
        // tiles are read.
        Host.later(10000);
        GridView grid = (GridView) activity.findViewById(R.id.inUseGridView);
        // Tile 0 must match the ride time kept in preferences, and tile 1 the distance the server
        // reported.
        assertEquals(prefs.rideTime.getValue(), tile(grid, 0));
        assertEquals("0.6", tile(grid, 1));
    }

    /** Plays the system: runs the services the app started, each upload to its answer. */
    private List<String> runStartedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // Drains the queue of start requests in order; services started during a run are picked up
        // by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            names.add(name);
            // Only ScreenService and LongRunningService are actually run; any other service, such
            // as Service1 and Service2, is only recorded.
            if (name.equals(ScreenService.class.getName())) {
                start(ScreenService.class, intent);
            } else if (name.equals(LongRunningService.class.getName())) {
                start(LongRunningService.class, intent);
                // Waits until isUping reads false, so the next service or alarm does not start
                // while an upload is under way.
                assertTrue(Host.await(() -> !prefs.isUping.getValue()));
            }
        }
        return names;
    }

    private static void start(Class<? extends Service> type, Intent intent) {
        // startCommand(0, 1): no flags, start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The 10 s alarm goes off: AlarmReceiver starts LongRunningService again. */
    private void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Lets the alarm's work on the main looper run before the started services are collected.
        Host.run(0);
        // Each alarm must start exactly one service.
        assertEquals(1, runStartedServices().size());
    }

    private static String tile(GridView grid, int position) {
        // Builds the tile straight from the adapter, so the check does not depend on the grid
        // having been laid out.
        View tile = grid.getAdapter().getView(position, null, grid);
        return ((TextView) tile.findViewById(R.id.itemValue)).getText().toString();
    }
}
