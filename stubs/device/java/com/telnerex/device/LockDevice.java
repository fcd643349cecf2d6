/*
 * Stand-in for a bike's Bluetooth lock (test class path only), installed through Robolectric's
 * Bluetooth shadows. It advertises as "ez" + its lock number every 100 ms to the LE scans running,
 * offers GATT service 0x1866 with characteristic 0x2A23, reads each 16-byte frame written there
 * ("vo", password 4, lock number 8, type, sid) and answers an open request (type 0x04) with a
 * notification "vo" + lock number + type 3 + result: 1 (opened) only when password and lock number
 * are its own, else 0. The acknowledgement (0x09) gets no answer. Its callbacks reach the app later
 * on the main thread, as the Bluetooth stack delivers them.
 */
package com.telnerex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class LockDevice {

    private static final UUID SERVICE = UUID.fromString("00001866-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    private static final byte OPEN = 0x04, RESULT = 0x03;

    private final String lockNo;
    private final String password;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final byte[] advertisement;
    private final Handler air = new Handler(Looper.getMainLooper());
    private boolean open;

    private final Runnable beacon = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, advertisement);
            }
            air.postDelayed(this, 100);
        }
    };

    private LockDevice(String lockNo, String password) {
        this.lockNo = lockNo;
        this.password = password;
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("EC:5A:" + lockNo.replaceAll("(..)(?!$)", "$1:"));
        String name = "ez" + lockNo;
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::connected);
        // Advertising data: one "complete local name" record.
        advertisement = new byte[name.length() + 2];
        advertisement[0] = (byte) (name.length() + 1);
        advertisement[1] = 0x09;
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, advertisement, 2, name.length());
    }

    /** The lock of the seed bike with this lock number (stubs/server/seed.txt), in range of the phone. */
    public static LockDevice install(String lockNo) {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|");
                if (f[0].equals("bike") && f[2].equals(lockNo)) {
                    return install(lockNo, f[3]);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no seed bike with lock " + lockNo);
    }

    /** A lock with this number and password, in range of the phone (Bluetooth on). */
    public static LockDevice install(String lockNo, String password) {
        LockDevice lock = new LockDevice(lockNo, password);
        lock.air.post(lock.beacon);
        return lock;
    }

    public boolean isOpen() {
        return open;
    }

    /** A phone connects: the lock offers its service and reads what the phone writes to it. */
    private void connected(final BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback phone = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                deliver(() -> phone.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                deliver(() -> phone.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue().clone();
                deliver(() -> phone.onCharacteristicWrite(g, c, status));
                received(g, phone, c, frame);
            }
        });
        air.post(() -> link.notifyConnection(device.getAddress()));
    }

    /**
     * Hands a callback to the phone later, on the main thread. As in Android's Bluetooth stack,
     * an exception the app's callback throws is logged, not passed on.
     */
    private void deliver(Runnable callback) {
        air.post(() -> {
            try {
                callback.run();
            } catch (RuntimeException e) {
                System.err.println("LockDevice: the app's GATT callback threw " + e);
            }
        });
    }

    private void received(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattCharacteristic characteristic,
                          byte[] frame) {
        if (frame.length != 16 || frame[0] != 'v' || frame[1] != 'o' || frame[14] != OPEN) {
            return;
        }
        boolean mine = Arrays.equals(Arrays.copyOfRange(frame, 2, 6), padded(password, 4))
                && Arrays.equals(Arrays.copyOfRange(frame, 6, 14), padded(lockNo, 8));
        open = open || mine;
        byte[] answer = new byte[16];
        answer[0] = 'v';
        answer[1] = 'o';
        System.arraycopy(padded(lockNo, 8), 0, answer, 2, 8);
        answer[10] = RESULT;
        answer[11] = (byte) (mine ? 1 : 0);
        deliver(() -> {
            characteristic.setValue(answer);
            phone.onCharacteristicChanged(gatt, characteristic, answer);
        });
    }

    private static byte[] padded(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length);
    }
}
