/*
 * Robolectric test of typing the code by hand: the scanner opens the input screen, and the typed
 * code goes through the same checksum and lookup as a scanned one, ending on the unlock screen
 * with the scan type passed along and both screens closed.
 */
package com.zxing;

import android.content.Intent;
import android.widget.EditText;

import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Typing the number under the QR code: the same check and the same next step as a scan. */
@RunWith(RobolectricTestRunner.class)
public class RalvivexInputActivityTest {

    @Test
    public void typedNumberIsCheckedAndOpensTheUnlockScreen() {
        Host.login("13800000001");
        RalvivexMipcaActivity scanner = Robolectric.buildActivity(RalvivexMipcaActivity.class,
                new Intent().putExtra("scanType", 22)).setup().get();
        // The scan type 22 travels on in the intent the scanner starts here.
        scanner.findViewById(R.id.inputCodeLL).performClick();
        Intent input = shadowOf(scanner).getNextStartedActivity();
        RalvivexInputActivity activity = Robolectric.buildActivity(RalvivexInputActivity.class, input).setup().get();

        ((EditText) activity.findViewById(R.id.inputNum)).setText("0908003728");
        // 0+9+0+8+0+0+3+7 = 27, so the last two digits "28" fail and the error dialog shows.
        activity.findViewById(R.id.sureBtn).performClick();
        assertEquals(activity.getString(R.string.scanError), Host.dialogText(R.id.voiceDesc));
        // A refused code starts nothing, so the same screen can take another try.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        ((EditText) activity.findViewById(R.id.inputNum)).setText("0908003727");
        activity.findViewById(R.id.sureBtn).performClick();
        // The good code waits for the lookup answer before the next screen starts.
        assertTrue(Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(22, next.getIntExtra("scanType", 0));
        // The Bluetooth name is "ez" followed by the first eight digits of the code.
        assertTrue(next.getStringExtra("json").contains("\"bluetoothName\":\"ez09080037\""));
        // The first eight digits are also stored as the lock number.
        assertEquals("09080037", App.getInstance().getPreUtils().lockSeq.getValue());
        assertTrue(activity.isFinishing());
        // The input screen also closes the scanner that opened it.
        assertTrue(scanner.isFinishing());
    }
}
