/*
 * Robolectric tests of the scan screen. The preview helper encodes text as a QR code, paints it
 * into a camera preview frame and hands that frame to the camera the screen opened, so decoding
 * runs as with a real camera. A code's last two digits must equal the two-digit sum of its first
 * eight; a good code is looked up on the stub server and opens the unlock screen, a bad one shows
 * the scan error dialog. Other tests cover the light sensor listener following pause and resume,
 * and a lookup answered without data.
 */
package com.zxing;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen: a QR code in a camera preview frame, its checksum, and where a good code leads. */
@RunWith(RobolectricTestRunner.class)
public class RalvivexMipcaActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, unlike the fault report tests' once-per-class start.
        Host.server();
    }

    @Test
    public void scanningABikeCodeOpensTheUnlockScreen() {
        Host.login("13800000001");
        RalvivexMipcaActivity activity = scanner(22);
        // 1+2+3+4+5+6+7+8 = 36, matching "36".
        preview(activity, "1234567836");
        assertTrue(Host.awaitLater(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = Host.started(UnlockActivity.class);
        assertEquals(22, next.getIntExtra("scanType", 0));
        Data data = GsonUtil.getGson().fromJson(next.getStringExtra("json"), Data.class);
        assertEquals("ez12345678", data.bluetoothName);
        // The lock number stored is the code's first eight digits; the Bluetooth name adds "ez"
        // before them.
        assertEquals("12345678", App.getInstance().getPreUtils().lockSeq.getValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeFailingTheChecksumIsRefused() {
        RalvivexMipcaActivity activity = scanner(22);
        // 0+9+0+8+0+0+3+6 = 26, not 27, so the code is refused.
        preview(activity, "0908003627");
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(activity.getString(R.string.scanError), Host.dialogText(R.id.voiceDesc));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // A refused code keeps the screen open for another scan.
        assertFalse(activity.isFinishing());
        // Confirming the message hands the camera over and scans again.
        Camera first = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
        Host.clickInDialog(R.id.voiceIKonw);
        // The old camera is released when the dialog is confirmed.
        assertTrue(shadowOf(first).isReleased());
        ShadowDialog.reset();
        // preview reads the camera again, so this frame goes to the newly opened one.
        preview(activity, "0908003627");
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null));
    }

    @Test
    public void lightSensorIsHeardOnlyWhileTheScannerShows() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without a light sensor in the manager the screen would have nothing to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityController<RalvivexMipcaActivity> controller = Robolectric.buildActivity(RalvivexMipcaActivity.class).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void bikeLookupAnsweredWithoutDataClosesWithTheScanError() {
        // Answers the lookup with success but no data.
        Host.answer("getBicycleSeq", "{\"code\":\"0\",\"message\":\"查询成功\"}");
        RalvivexMipcaActivity activity = scanner(21);
        // Passes the checksum (sum 26), so the code reaches the server.
        preview(activity, "0908003626");
        assertTrue(Host.await(activity::isFinishing));
        assertEquals(activity.getString(R.string.scanError), Host.toast());
    }

    @Test
    public void checksumIsTheTwoDigitSumOfTheFirstEight() {
        RalvivexMipcaActivity activity = scanner(21);
        // Each is refused: "1000000230" sums to 3, needing "03"; the second has nine characters,
        // the third a letter in its check digits, the fourth eleven characters.
        for (String code : new String[]{"1000000230", "100000023", "09080036a6", "09080036266"}) {
            ShadowDialog.reset();
            // Decoding is called directly, without a preview frame.
            activity.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE));
            assertEquals(code, activity.getString(R.string.scanError), Host.dialogText(R.id.voiceDesc));
        }
    }

    private static RalvivexMipcaActivity scanner(int scanType) {
        Intent intent = new Intent().putExtra("scanType", scanType);
        RalvivexMipcaActivity activity = Robolectric.buildActivity(RalvivexMipcaActivity.class, intent).setup().get();
        // The system creates the preview surface.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        return activity;
    }

    /** The camera delivers a 640x480 NV21 preview frame showing the QR code of this text. */
    private static void preview(RalvivexMipcaActivity activity, String text) {
        // Encoded 240 by 240 pixels, small enough to fit the 480-pixel frame height.
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int width = 640, height = 480;
        // NV21 keeps a full-size brightness plane and a half-size colour plane, so 640*480*3/2 =
        // 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Light grey brightness for the whole frame.
        Arrays.fill(frame, 0, width * height, (byte) 0xF0);
        // 0x80 is neutral colour, leaving the frame grey.
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules offset by 200 and 120 pixels, which centres the 240-pixel code:
                    // (640-240)/2 = 200, (480-240)/2 = 120.
                    frame[(y + 120) * width + x + 200] = 0x10;
                }
            }
        }
        // The camera field is read each time, so a frame after the camera changes still reaches
        // the open one.
        Camera camera = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
