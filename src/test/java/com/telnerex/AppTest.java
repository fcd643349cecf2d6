/*
 * Checks that the location client is running once the app object exists, then sets a device fix,
 * asks the app to refresh its location and waits until the stored latitude and longitude are set.
 * Both stored values must then match the fix within 1e-6 degrees.
 */
package com.telnerex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsAndStoresTheDevicesFix() {
        App app = App.getInstance();
        assertTrue(app.getmLocationClient().isStarted());
        Host.locate(Host.LAT, Host.LNG);
        app.refreshLocation();
        assertTrue(Host.await(() -> app.getPreUtils().lat.getValue() != null));
        assertEquals(Host.LAT, Double.parseDouble(app.getPreUtils().lat.getValue()), 1e-6);
        assertEquals(Host.LNG, Double.parseDouble(app.getPreUtils().lng.getValue()), 1e-6);
    }
}
