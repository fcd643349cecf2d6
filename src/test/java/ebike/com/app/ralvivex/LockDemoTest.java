/*
 * Robolectric tests of the demo screen's unlock button: the screen shows the button, and a click
 * opens a lock set up in reach of the phone, with the lock's result byte shown in a toast.
 */
package ebike.com.app.ralvivex;

import android.widget.Button;

import com.telnerex.Host;
import com.telnerex.device.LockDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockDemoTest {

    @Test
    public void demoScreenShowsItsButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.btn_text);
        assertTrue(button.isShown());
        assertEquals("开锁", button.getText().toString());
    }

    @Test
    public void buttonOpensTheDemoLock() {
        // Installing the seed bike's lock puts it in reach and gives it its own password.
        LockDevice lock = LockDevice.install("09080036");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn_text).performClick();
        // The scan starts a second after the click.
        Host.later(1200);
        assertTrue(lock.isOpen());
        // The trailing 1 is the lock's result byte, which it sends as 1 only for a frame with its
        // own password and lock number.
        assertEquals("开锁结果1", ShadowToast.getTextOfLatestToast());
        // Destroying the screen stops its Bluetooth work before the next test.
        controller.destroy();
    }
}
