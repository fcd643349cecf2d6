/*
 * Robolectric tests of the fault report and unlock-failure screens, run against the stub server
 * that Host starts once for the class. Each test logs in, clears the stored bike number, opens a
 * screen and drives it by clicks. The scan helper plays the scanner the screen starts for a
 * result, so the number reaches the screen through what the scanner stores rather than through the
 * result, which carries no data. Server calls are checked by counting requests served before and
 * after a submit, and a stopped refresh spinner marks a finished request.
 */
package com.telnerex.ralvivex.vehiclefault;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.zxing.RalvivexMipcaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.telnerex.Host.click;
import static com.telnerex.Host.clickSheetItem;
import static com.telnerex.Host.pickPhoto;
import static com.telnerex.Host.served;
import static com.telnerex.Host.text;
import static com.telnerex.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fault and unlock-failure reports: the bike number from the scanner, fault types, a photo and a remark. */
@RunWith(RobolectricTestRunner.class)
public class FaultReportTest {

    static {
        // Runs once when the class loads, so all three tests share one server and its request
        // counts.
        Host.server();
    }

    /**
     * The scanner the screen started (request 1008) reads this QR code (null: the user leaves it):
     * it looks the bike number up, stores it and closes, and the screen gets no result.
     */
    private static void scan(Activity screen, String code) {
        // Takes the start request off the screen's queue, so a second scan in the same test sees
        // only its own request.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RalvivexMipcaActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1008, request.requestCode);
        if (code != null) {
            // The scanner is built from the very intent the screen sent, so it sees the same
            // extras.
            RalvivexMipcaActivity scanner = Robolectric.buildActivity(RalvivexMipcaActivity.class, request.intent).setup().get();
            // The code passes the checksum: 3+1+4+1+5+9+2+6 = 31, matching the last two digits
            // "31".
            scanner.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE));
            // The lookup answers asynchronously; the scanner closes only once it has stored the
            // number.
            assertTrue(Host.await(scanner::isFinishing));
        }
        // Delivered as cancelled with no data in both branches, so the screen must read the number
        // from what the scanner stored.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Host.run(0);
    }

    /**
     * The refresh spinner is off once the screen's last request has been answered.
     */
    private static boolean idle(Activity screen) {
        return !((SwipeRefreshLayout) screen.findViewById(R.id.swipeLayout)).isRefreshing();
    }

    @Test
    public void reportsAFaultWithPhotoAndScannedNumber() {
        Host.login("13200000007");
        // Starting with no stored number makes the screen show the no-bike prompt.
        App.getInstance().getPreUtils().bicycleSeq.setValue("");
        VehicleFaultActivity fault = Robolectric.setupActivity(VehicleFaultActivity.class);
        GridView types = (GridView) fault.findViewById(R.id.itemGridView);
        // Waits for both the six fault types and the end of the loading request, since either may
        // arrive first.
        assertTrue(Host.await(() -> types.getCount() == 6 && idle(fault)));
        assertEquals(View.VISIBLE, fault.findViewById(R.id.noBickId).getVisibility());

        click(fault, R.id.noBickId);
        scan(fault, "3141592631");
        assertEquals(View.VISIBLE, fault.findViewById(R.id.hasBikeLL).getVisibility());
        assertEquals("100004", text(fault, R.id.bicycleId));

        // Checks the third type by clicking its check box.
        types.getChildAt(2).findViewById(R.id.vehicleName).performClick();
        // Its row view bound again to another type shows that type unchecked, and back to it checked.
        View row = types.getChildAt(2);
        // Reusing the same row view for another position must show that type unchecked, so the
        // checked state follows the type, not the recycled view.
        assertFalse(((CheckBox) types.getAdapter().getView(3, row, types).findViewById(R.id.vehicleName)).isChecked());
        assertTrue(((CheckBox) types.getAdapter().getView(2, row, types).findViewById(R.id.vehicleName)).isChecked());
        // Counts are taken now because the shared server keeps counting across tests.
        int uploads = served("uploadImage"), reports = served("addFaultInfo");
        click(fault, R.id.faultPhotoUrl);
        clickSheetItem(2);
        pickPhoto(fault);
        // The photo is uploaded as soon as it is picked, before the report is sent.
        assertTrue(Host.await(() -> served("uploadImage") == uploads + 1 && idle(fault)));
        ((EditText) fault.findViewById(R.id.vehicleFaultMomo)).setText("前胎没气");
        click(fault, R.id.subVehicleFault);
        assertTrue(Host.await(() -> served("addFaultInfo") == reports + 1 && idle(fault)));
        // A sent report clears the stored number, so the next report needs a new scan.
        assertEquals("", App.getInstance().getPreUtils().bicycleSeq.getValue());
        assertTrue(Host.awaitLater(fault::isFinishing));
    }

    @Test
    public void aFaultReportNeedsSomethingAndABikeNumber() {
        // Another account than the other tests' logins, so earlier reports don't affect this one.
        Host.login("13200000007");
        App.getInstance().getPreUtils().bicycleSeq.setValue("");
        VehicleFaultActivity fault = Robolectric.setupActivity(VehicleFaultActivity.class);
        assertTrue(Host.await(() -> idle(fault)));
        click(fault, R.id.subVehicleFault);
        // With neither type nor remark the type check refuses first.
        assertEquals("请选择故障类型", toast());
        ((EditText) fault.findViewById(R.id.vehicleFaultMomo)).setText("车把松动");
        click(fault, R.id.subVehicleFault);
        // A remark alone passes the first check; the missing bike number is refused next.
        assertEquals("请先扫描车辆编号", toast());
    }

    @Test
    public void reportsAnUnlockFailure() {
        Host.login("13200000008");
        App.getInstance().getPreUtils().bicycleSeq.setValue("");
        // The stored number is cleared, so the prompt shows only what the intent gives.
        App.getInstance().getPreUtils().bgUpFlag.setValue(false);
        // Empty order and bike extras leave the screen with no bike, showing the scan prompt.
        Intent intent = new Intent().putExtra("orderSeq", "").putExtra("bicycleId", "");
        UnlockFailedActivity unlock = Robolectric.buildActivity(UnlockFailedActivity.class, intent).setup().get();
        assertEquals("点击扫描车辆二维码", text(unlock, R.id.bicycleId));

        // Leaving the scanner without a number keeps the prompt.
        click(unlock, R.id.bicycleId);
        scan(unlock, null);
        assertEquals("点击扫描车辆二维码", text(unlock, R.id.bicycleId));
        click(unlock, R.id.subVehicleFault);
        assertEquals("请先扫描车辆编号", toast());

        click(unlock, R.id.bicycleId);
        // Passes the checksum: 2+7+1+8+2+8+1+8 = 37.
        scan(unlock, "2718281837");
        assertEquals("100005", text(unlock, R.id.bicycleId));
        int reports = served("addUnlockFaultInfo");
        click(unlock, R.id.subVehicleFault);
        // Sending is blocked until a number is scanned; after this one it goes through once.
        assertTrue(Host.await(() -> served("addUnlockFaultInfo") == reports + 1 && idle(unlock)));
        assertTrue(Host.awaitLater(unlock::isFinishing));
    }
}
