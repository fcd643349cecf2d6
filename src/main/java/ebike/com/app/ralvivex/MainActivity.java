/*
 * Shows one button that starts an unlock attempt through TestPrint with a fixed device name, car
 * number, password and sid 1. Each result code posted on EventBus is shown as a toast. Registering
 * in onCreate and unregistering in onDestroy keeps delivery tied to the activity's lifetime.
 */
package ebike.com.app.ralvivex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends Activity {
    private Button btn_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        btn_text = (Button) findViewById(R.id.btn_text);

        btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click creates a new TestPrint and, through it, a new LockBluetooh with its
                // own scan and timers.
                TestPrint testPrint = new TestPrint();
                testPrint.openBle(MainActivity.this, "ez09080036", "09080036", "1234", 1);
            }
        });
    }

    /**
     * With the default thread mode the subscriber runs on the posting thread, which is TestPrint's
     * main-thread Handler, so showing a Toast here is allowed.
     */
    @Subscribe
    public void onEventMainThread(EventBusResult eventBusResult) {
        Toast.makeText(MainActivity.this, "开锁结果" + eventBusResult.getOpenResult(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
