package ebike.com.app.ralvivex;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
