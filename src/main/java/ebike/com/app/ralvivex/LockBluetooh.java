/*
 * Runs one BLE unlock exchange. After a one-second delay it scans, connects to the first device
 * whose advertised name equals deviceName, discovers the service and writes the LockMessage bytes
 * to the characteristic. It then answers each notification by changing the message type and
 * writing it again. Results go to the caller's Handler as what codes: 1 when reply byte 10 is 3
 * and byte 11 is 1, 0 when byte 10 is 3 otherwise, and 2 when a timer expires. The scan callback,
 * the GATT callbacks and the two timers all share mBluetoothGatt, isConnect and isreconnection.
 */
package ebike.com.app.ralvivex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

@SuppressLint("NewApi")
public class LockBluetooh {
    /**
     * After discovery the code looks up this service and characteristic; the same characteristic
     * is both written and enabled for notifications.
     */
    public static final UUID serviceUuid = UUID
            .fromString("00001866-0000-1000-8000-00805f9b34fb");
    public static final UUID writeUuid = UUID
            .fromString("00002a23-0000-1000-8000-00805f9b34fb");
    private Context context;
    private Handler handler;
    private TimeCount unlockTimer;
    private ScanTimeCount scanTimer;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;// 系统蓝牙适配器
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mGattService;
    private BluetoothGattCharacteristic writeCharacteristic;
    private LockMessage lockMessage;
    /**
     * Becomes true on the first notification. After that, a failed connection status closes the
     * GATT instead of retrying.
     */
    private Boolean isConnect = false;
    /**
     * When false, a normal disconnect triggers a reconnect; when true, the GATT is only closed.
     * stopCar clears it, and the success path sets it just before disconnecting on purpose.
     */
    private Boolean isreconnection = true;
    /**
     * Static, so every instance shares it; the reconnect paths call connectGatt on it.
     */
    public static BluetoothDevice lockDevice = null;
    private String deviceName;
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // A successful connect continues in onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i("------链接蓝牙成功------", "链接蓝牙成功");
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (isreconnection) {
                        Log.i("------关闭链接蓝牙-----", "关闭链接蓝牙");
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    } else {
                        Log.i("------重新链接蓝牙-----", "-----重新链接蓝牙----");
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        mBluetoothGatt = lockDevice.connectGatt(
                                context, false,
                                mGattCallback);
                    }
                }
            } else {
                // While no notification has arrived yet, any failed status opens a fresh
                // connection with autoConnect false.
                if (isConnect == false) {
                    Log.i("------重新链接蓝牙-----", "重新链接蓝牙-----" + status);
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                    mBluetoothGatt = lockDevice.connectGatt(
                            context, false,
                            mGattCallback);
                } else {
                    gatt.close();
                    mBluetoothGatt = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mGattService = mBluetoothGatt.getService(serviceUuid);
                Log.i("-------寻找到服务-----", "寻找到服务");
                writeCharacteristic = mGattService
                        .getCharacteristic(writeUuid);
                // When the characteristic is missing, the code calls connect() on the same GATT
                // rather than opening a new one.
                if (writeCharacteristic == null) {
                    mBluetoothGatt.connect();
                } else {
                    // 激活该BLE设备上响应writeCharacteristic的通知属性。
                    mBluetoothGatt.setCharacteristicNotification(
                            writeCharacteristic, true);
                    Log.i("----数据-----", Arrays.toString(lockMessage.getBytes()));
                    writeCharacteristic.setValue(lockMessage.getBytes());
                    Log.i("-------发送数据-----", "发送数据");
                    mBluetoothGatt.writeCharacteristic(writeCharacteristic);
                }
            } else {
                // A failed discovery closes this GATT and opens a fresh connection to lockDevice.
                Log.i("-------寻找服务不成功-----", "寻找服务不成功");
                gatt.close();
                mBluetoothGatt = lockDevice.connectGatt(
                        context, false,
                        mGattCallback);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("-----发送成功", "发送成功");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (characteristic.getValue() != null) {
                // From here on, connection failures close instead of reconnect.
                isConnect = true;
                byte[] data = characteristic.getValue();
                for (int i = 0; i < data.length; i++) {
                    Log.i("-------收到数据-----", data[i] + "");
                }
                for (int i = 0; i < data.length; i++) {
                    // The decision depends only on data[10] and data[11]. String.valueOf of a byte
                    // gives its signed decimal value, so "8" means the byte 0x08.
                    if (String.valueOf(data[10]).equals("8")) {
                        lockMessage.setType((byte) 0x07);
                        // 发送数据
                        Log.i("---数据-----", Arrays.toString(lockMessage.getBytes()));
                        writeCharacteristic.setValue(lockMessage.getBytes());
                        Log.i("-------发送数据-----", "发送数据");
                        gatt.writeCharacteristic(writeCharacteristic);
                        return;
                    } else if (String.valueOf(data[10]).equals("5")){
                        lockMessage.setType((byte) 0x06);
                        // 发送数据
                        Log.i("----数据-----", Arrays.toString(lockMessage.getBytes()));
                        writeCharacteristic.setValue(lockMessage.getBytes());
                        Log.i("-------发送数据-----", "发送数据");
                        gatt.writeCharacteristic(writeCharacteristic);
                        return;
                    } else if (String.valueOf(data[10]).equals("3")){
                        if (String.valueOf(data[11]).equals("1")) {
                            lockMessage.setType((byte) 0x09);
                            // 发送数据
                            Log.i("----数据-----", Arrays.toString(lockMessage.getBytes()));
                            writeCharacteristic.setValue(lockMessage.getBytes());
                            Log.i("-------发送数据-----", "发送数据");
                            gatt.writeCharacteristic(writeCharacteristic);
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                            // Setting isreconnection before disconnecting makes the disconnect
                            // callback close the GATT instead of reconnecting.
                            if (mBluetoothGatt != null) {
                                isreconnection = true;
                                gatt.disconnect();
                            }
                            // 关闭timer
                            unlockTimer.cancel();
                            scanTimer.cancel();
                            return;
                        } else {
                            // The timers are not cancelled on this path, so code 2 can still
                            // follow when they expire.
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                }
            }
        }
    };
    /**
     * Scan results are handed to the UI thread through runOnUiThread, which requires context to be
     * an Activity.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // 搜索到蓝牙回调
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The name must match exactly. Only the scan timer is cancelled here, so
                        // unlockTimer keeps bounding the rest of the exchange.
                        if (device.getName() != null
                                && device.getName().equals(deviceName)) {
                            // 关闭timer
                            scanTimer.cancel();
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            // 调用系统连接方法回调BluetoothGattCallback
                            String deviceName = device.getName();
                            String address = device.getAddress();
                            // Any earlier GATT is disconnected and closed before a new one
                            // replaces it.
                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.disconnect();
                                mBluetoothGatt.close();
                                mBluetoothGatt = null;
                            }
                            lockDevice = mBluetoothAdapter
                                    .getRemoteDevice(address);
                            Log.i("------链接蓝牙------", "链接蓝牙" + deviceName);
                            mBluetoothGatt = device.connectGatt(context,
                                    false, mGattCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    };

    /**
     * The 10-second overall deadline started by stopCar. Since it is shorter than the scan timer,
     * it normally fires first; it stops scanning, cancels scanTimer, closes the GATT and posts
     * code 2.
     */
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {//计时完毕时触发
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            scanTimer.cancel();
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * The 15-second deadline. On finish it does the same cleanup, cancels unlockTimer and posts
     * code 2.
     */
    class ScanTimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ScanTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {//计时完毕时触发
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            unlockTimer.cancel();
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Construction calls init right away, so a new instance starts scanning whenever Bluetooth is
     * already on.
     */
    public LockBluetooh(Context context, Handler handler, LockMessage lockMessage, String deviceName) {
        this.context = context;
        this.handler = handler;
        this.lockMessage = lockMessage;
        this.deviceName = deviceName;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // When the adapter is missing or off, it only asks the user to enable Bluetooth with
        // request code 101. The scan then starts only if stopCar is called later.
        bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();// 初始化系统蓝牙
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {// 判断是否有蓝牙与蓝牙是不是打开了，没有走if
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(enableBtIntent, 101);// 启动意图让用户打开蓝牙
        } else {//有打开了蓝牙
            stopCar();
        }
    }

    /**
     * Runs after 1000 ms on the caller's handler. It starts both timers before scanning and resets
     * both flags, so drops during this attempt trigger reconnects.
     */
    public void stopCar() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlockTimer = new TimeCount(10000, 1000);//构造CountDownTimer对象
                unlockTimer.start();//开始计时

                scanTimer = new ScanTimeCount(15000, 1000);//构造CountDownTimer对象
                scanTimer.start();//开始计时
                isConnect = false;
                isreconnection = false;
                mBluetoothAdapter.startLeScan(mLeScanCallback);// 开始搜索蓝牙设备

                Log.i("------搜索蓝牙------", "搜索蓝牙");
            }
        }, 1000);
    }
}
