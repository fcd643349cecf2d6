package com.zxing;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.model.UnEndOrderData;
import com.ralvivex.utils.PreUtils;
import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.device.LockDevice;
import com.telnerex.ralvivex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the bike's lock over Bluetooth and starting (or resuming) the ride on the server. */
@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

    private ActivityController<UnlockActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void rightLockOpensAndStartsTheOrder() {
        // OkGo's pending list outlives a test; a call an earlier test left unanswered would stay in it.
        OkGo.getInstance().getPendingCalls().clear();
        String key = Host.login("13800000001");
        App.getInstance().getDataCache().deleteAll();
        // Bluetooth is on; the lock comes in reach between two answers of the once-a-second order poll.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UnlockActivity activity = unlock(22, scanCheck("09080036", key));
        try {
            answered();
            Host.later(1000);
            answered();
            LockDevice lock = LockDevice.install("09080036");
            assertTrue(Host.await(() -> showed("开锁成功，开始计费")));
            assertTrue(lock.isOpen());
            assertEquals(0, ride(key).orderStatus);
            // The screen closes as the next poll goes out. The home screen then stores the ride,
            // which that poll's late answer must leave.
            Host.later(1000);
            assertTrue(activity.isFinishing());
            App.getInstance().getPreUtils().orderSeq.setValue(ride(key).orderSeq);
            answered();
            assertEquals(ride(key).orderSeq, App.getInstance().getPreUtils().orderSeq.getValue());
            Host.later(60000);
            assertFalse(showed(activity.getString(R.string.unLockFailed)));
            assertTrue(App.getInstance().getDataCache().isEmpty());
        } finally {
            Host.settle(key);
        }
    }

    @Test
    public void wrongPasswordReportsFailure() {
        String key = Host.login("13800000001");
        LockDevice lock = LockDevice.install("09080037", "0000");
        UnlockActivity activity = unlock(22, scanCheck("09080037", key));
        Host.later(1200);
        assertFalse(lock.isOpen());
        Host.later(60000);
        assertTrue(activity.isFinishing());
        assertTrue(showed(activity.getString(R.string.unLockFailed)));
        assertNull(ride(key));
    }

    @Test
    public void duringARideTheLockOpensAgainOnlyWhenItDoes() {
        String key = Host.login("13800000001");
        Host.get("scanUnlockOrder?rentType=2&lockSeq=12345678&sessionKey=" + key);
        try {
            // What the home screen stores for the ride in progress.
            Data ride = ride(key);
            PreUtils prefs = App.getInstance().getPreUtils();
            prefs.lockSeq.setValue(ride.bicycleLockSeq);
            prefs.password.setValue(ride.privateKey);
            prefs.bluetoothName.setValue(ride.bluetoothName);
            prefs.lockToken.setValue(ride.lockToken);
            prefs.orderSeq.setValue(ride.orderSeq);

            // An earlier press failed, and now only another bike's lock is in reach: the scan times out,
            // the server is asked, and the lock stays shut.
            Host.send("POST", "lockHistoryInfo", "{\"lockSeq\":\"12345678\",\"bluetoothSuccessFlg\":\"1\"}");
            LockDevice.install("09080036");
            UnlockActivity shut = unlock(23, null);
            int asked = Host.served("lockStatus");
            Host.later(16000);
            assertTrue(Host.await(() -> Host.served("lockStatus") > asked + 1));
            Host.later(60000);
            assertTrue(showed(shut.getString(R.string.unLockFailed)));
            assertFalse(showed(shut.getString(R.string.unlockSuccess)));
            controller.destroy();

            LockDevice lock = LockDevice.install("12345678");
            UnlockActivity activity = unlock(23, null);
            Host.later(1200);
            assertTrue(lock.isOpen());
            assertTrue(Host.await(activity::isFinishing));
        } finally {
            Host.settle(key);
        }
    }

    /** The unlock screen as the scanner (json) or the home screen (scanType 23) starts it. */
    private UnlockActivity unlock(int scanType, String json) {
        Intent intent = new Intent().putExtra("scanType", scanType);
        if (json != null) {
            intent.putExtra("json", json);
        }
        controller = Robolectric.buildActivity(UnlockActivity.class, intent).setup();
        return controller.get();
    }

    /** The bike's data as the scanner gets it, and the lock number it stores. */
    private static String scanCheck(String lockSeq, String key) {
        Result result = GsonUtil.getGson().fromJson(Host.get("scanUnlockCheck?lockSeq=" + lockSeq + "&sessionKey=" + key), Result.class);
        App.getInstance().getPreUtils().lockSeq.setValue(lockSeq);
        return GsonUtil.getGson().toJson(result.data);
    }

    /** Waits until the app got the answer of every request it sent. */
    private static void answered() {
        assertTrue(Host.await(() -> OkGo.getInstance().getPendingCalls().isEmpty()));
    }

    private static Data ride(String key) {
        return GsonUtil.getGson().fromJson(Host.get("unEndOrderInfo?sessionKey=" + key), UnEndOrderData.class).data;
    }

    /** Whether the app showed a toast with this message (UIToast type 10). */
    private static boolean showed(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View view = toast.getView();
            if (view != null && text.equals(((TextView) view.findViewById(R.id.message)).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
