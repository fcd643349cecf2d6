/*
 * Builds a LockMessage from the caller's values, a fixed two-character key and type 0x04, then
 * passes it to a new LockBluetooh, which begins scanning at once. The Handler maps the codes
 * LockBluetooh sends back (0, 1, 2) to EventBusResult posts carrying the same code as a string.
 */
package ebike.com.app.ralvivex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

public class TestPrint {
    private Context context;
    private LockBluetooh lockBluetooh = null;

    /**
     * The sid is cast to a byte, keeping its low 8 bits: 1 becomes 0x01 and 300 becomes 0x2c.
     */
    public void openBle(Context context, String bleName, String carNo, String password, int sid) {
        this.context = context;
        LockMessage message = new LockMessage();
        String ins = "vo";
        //两个字节
        message.setKey(ins);
        //四个字节
        message.setPassword(password);
        //8个字节
        message.setCarNo(carNo);
        //一个字节
        message.setType((byte) 0x04);
        //一个字节
        message.setSid((byte) sid);

        // The result is discarded; LockBluetooh calls getBytes again when it writes.
        message.getBytes();

        lockBluetooh = new LockBluetooh(context, handler, message, bleName);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this TestPrint, which
     * is the main thread when it is created from MainActivity's click.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other code is ignored.
            switch (msg.what) {
                case 0:
                    EventBus.getDefault().post(new EventBusResult("0"));
                    break;
                case 1:
                    EventBus.getDefault().post(new EventBusResult("1"));
                    break;
                case 2:
                    EventBus.getDefault().post(new EventBusResult("2"));
                    break;
                default:
                    break;
            }
        }
    };
}
