/*
 * Process-wide BLE controller that finds a CAS scale, connects to it, runs the setup handshake and
 * hands the collected measurements to a CasBleCallback. initialize must come first to supply the
 * Activity and adapter. startScan then feeds scan hits through onScan to addDevice, which opens a
 * GATT connection to the first matching device while none is open. The GATT callback drives the
 * rest: connecting starts service discovery, discovery builds the CAS and Device Information
 * wrappers and requests the serial, and the serial read starts a chain of indication enables and
 * writes. On disconnect it delivers the gathered weights as ScaleData and resets mBluetoothGatt,
 * casService and deviceInfoService together.
 */
package com.ixtevio.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.ixtevio.ble.CasBleCharacteristic.CharacteristicType;
import com.ixtevio.ble.CasBleService.ProtocolType;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BleManager {
    /**
     * Connection states count up from 0: disconnected is 0, connecting 1 and connected 2; this
     * class only ever assigns disconnected and connected.
     */
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = STATE_DISCONNECTED + 1;
    public final static int STATE_CONNECTED = STATE_CONNECTING + 1;

    /**
     * Request codes for startActivityForResult; REQUEST_ENABLE_BT works out to 2, and the answer
     * goes to the Activity's onActivityResult, not back to this class.
     */
    public final static int REQUEST_CONNECT_DEVICE = 1;
    public final static int REQUEST_ENABLE_BT = REQUEST_CONNECT_DEVICE + 1;

    private static BleManager mSharedManager = null;

    private BluetoothAdapter mBluetoothAdapter;
    private String serialString;

    private Activity mActivity;

    private static final long SCAN_PERIOD = 3000;
    private static final long SCAN_INTERVAL = 5000;

    /**
     * Only one of these two callbacks is created, chosen by API level in the constructor;
     * startScan and stopScan test the same condition, so they always use the one that exists.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = null;
    private ScanCallback scanCallback = null;

    // BLE 매니저
    public int mConnectionState = STATE_DISCONNECTED;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Wrappers for the connected scale's services, created in onServicesDiscovered and set back to
     * null on disconnect.
     */
    CasBleService casService;
    BleDeviceInformationService deviceInfoService;

    public final static String ACTION_GATT_CONNECTED = "com.ixtevio.ble.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.ixtevio.ble..ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.ixtevio.ble..ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.ixtevio.ble..ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.ixtevio.ble..EXTRA_DATA";

    /**
     * Receiver of connection events and results; it must be set before a matching device is
     * scanned, because addDevice calls onConnecting on it without a null check.
     */
    CasBleCallback mCasBleCallback;

    private HashMap<String, Object> mSearchDeviceMap = new HashMap<String, Object>();

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * build their own.
     */
    public static synchronized BleManager getSharedInstance() {
        if (mSharedManager == null) {
            mSharedManager = new BleManager();
        }

        return mSharedManager;
    }

    /**
     * Before Lollipop the legacy LeScanCallback is used, otherwise a BluetoothLeScanner
     * ScanCallback; both forward every hit to onScan.
     */
    private BleManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (leScanCallback == null) {
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                        onScan(device);
                    }
                };
            }

        } else {
            if (scanCallback == null) {
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            BluetoothDevice device = result.getDevice();
                            onScan(device);
                        }

                    }
                };
            }
        }
    }

    /**
     * Stores the Activity later used for connectGatt, startActivityForResult and
     * unregisterReceiver, and fetches the adapter once; a later call replaces the Activity but
     * keeps the first adapter.
     */
    public void initialize(Activity activity) {
        mActivity = activity;

        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    private void onScan(BluetoothDevice aDevice) {
        addDevice(aDevice);
    }

    /**
     * Synchronized because scan results can arrive on different threads. The mBluetoothGatt check
     * allows only one connection attempt at a time, and further hits are ignored until the
     * disconnect handler clears it.
     */
    private synchronized void addDevice(BluetoothDevice device) {
        if (mBluetoothGatt == null) {

            if (device.getName() != null) {

                if (CasBleDevice.isCasDevice(device.getName())) {
                    // The advertised UUID list is read only for logging.
                    ParcelUuid[] uuids = device.getUuids();

                    if (device.getUuids() != null) {
                        for (ParcelUuid uuid : uuids) {
                            Log.d("addDevice", device.getAddress() + "|"
                                    + uuid.getUuid() + "|" + BleUtility.getBlueUUIDString(uuid.getUuid()));
                        }
                    }

                    Log.d("addDevice", device.getName() + " : " + BleUtility.stringToHex0x(device.getName()));
                    // With autoConnect false Android makes a direct connection attempt rather than
                    // waiting in the background; the outcome arrives in
                    // mGattCallback.onConnectionStateChange.
                    mBluetoothGatt = device.connectGatt(mActivity, false, mGattCallback);
                    mCasBleCallback.onConnecting();
                }
            }
        }
    }

    /**
     * If the adapter is missing or turned off, asks the user to turn Bluetooth on, using
     * REQUEST_ENABLE_BT as the request code.
     */
    public void enableBluetooth() {

        Log.d("BLE", "Check the enabled Bluetooth");
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.d("ContentValues", "Bluetooth Enable Request");

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            Log.d("ContentValues", "Bluetooth Enable Now");
        }
    }

    /**
     * Returns without scanning if initialize has not yet provided an adapter.
     */
    public void startScan() {
        if (mBluetoothAdapter == null) {
            Log.d("Ble", "Ble Adapter is not created.");
            return;
        }


        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d("BLE", "Before LOLLIPOP : startLeScan()");
            // Stopping with the same callback first means each call starts from a stopped scan.
            mBluetoothAdapter.stopLeScan(leScanCallback);
            mBluetoothAdapter.startLeScan(leScanCallback);

        } else {
            Log.d("BLE", "Later LOLLIPOP : startLeScan()");
            ScanSettings.Builder builder = new ScanSettings.Builder();
            List<ScanFilter> filters = new ArrayList<>();
            // An all-ones mask means every bit of the advertised service UUID must equal the
            // filter UUID.
            ParcelUuid FULL_MASK = ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");

            // A device passes if it advertises any one of the three service UUIDs, since Android
            // accepts a result that matches any filter in the list.
            filters.add(new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString("000078a2-0000-1000-8000-00805f9b34fb"), FULL_MASK).build());

            filters.add(new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString("00007802-0000-1000-8000-00805f9b34fb"), FULL_MASK).build());

            filters.add(new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString("00007892-0000-1000-8000-00805f9b34fb"), FULL_MASK).build());

            // getBluetoothLeScanner returns null while Bluetooth is off; the scan loop tries again.
            if (mBluetoothAdapter.getBluetoothLeScanner() == null) {
                return;
            }
            // Stopping first makes a repeated call restart the scan, because Android rejects
            // starting a scan with a callback that is already scanning.
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            mBluetoothAdapter.getBluetoothLeScanner().startScan(filters, builder.build(), scanCallback);
        }

    }

    /**
     * Besides stopping the scan, tears down the session: unregisters the receiver if one is set,
     * asks the open GATT to disconnect and tells the callback it is disconnecting. The GATT itself
     * is closed later, when the disconnect event reaches onConnectionStateChange.
     */
    public void stopScan() {
        Log.d("Ble", "StopScan()");

        if (mBluetoothAdapter == null) {
            return;
        }


        // If we're already discovering, stop it
        mBluetoothAdapter.cancelDiscovery();

        // Exceptions here, such as from a null scanner while Bluetooth is off, are logged so the
        // rest of the teardown still runs.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(leScanCallback);
            } else {

                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        } catch (Exception e) {
            Log.d("BLE", Log.getStackTraceString(e));
        }

        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }


        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }

        if (mCasBleCallback != null) {
            mCasBleCallback.onDisconnecting();
        }
    }

    public CasBleCallback getCasBleServiceCallback() {
        return mCasBleCallback;
    }

    public void setCasBleServiceCallback(CasBleCallback aCallback) {
        mCasBleCallback = aCallback;
    }

    /**
     * Android calls these methods on a Binder thread rather than the main thread, which is why
     * value processing below is posted to the main Looper.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("STATE CHANGE", status + " => " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Events from a GATT other than the current one are ignored, so a stale connection
                // cannot change the shared state.
                if (gatt == mBluetoothGatt) {
                    mConnectionState = STATE_CONNECTED;
                    // The serial is cleared so the new session waits for its own serial read.
                    serialString = null;
                    Log.d("STATE_CONNECTED", "Connected to GATT server.");
                    // Attempts to discover services after successful connection.

                    if (mBluetoothGatt != null) {
                        // discoverServices returns whether discovery started; the services arrive
                        // later in onServicesDiscovered.
                        Log.d("ContentValues", "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                    }
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (gatt == mBluetoothGatt) {
                    mConnectionState = STATE_DISCONNECTED;
                    Log.d("STATE_DISCONNECTED", "Disconnected from GATT server.");

                    // Measurements gathered by casService during the session are delivered once,
                    // on disconnect; makeScaleData pairs the weights with the body compositions.
                    if (mCasBleCallback != null && casService != null) {
                        mCasBleCallback.onReceive(makeScaleData(casService.getWeightArrayList(), casService.getBodyCompositionArrayList()));
                    } else {
                        Log.d("STATE_DISCONNECTED", "callback null ? " + (mCasBleCallback == null) + " , casService null? " + (casService == null));
                    }

                    if (mCasBleCallback != null) {
                        mCasBleCallback.onDisconnecting();
                    }
                    // Closing and clearing this lets addDevice connect to the next scanned device.
                    gatt.close();
                    mBluetoothGatt = null;
                    casService = null;
                    deviceInfoService = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                Log.d("ContentValues", "onServicesDiscovered.");
                // Every service is checked. A CAS service gets the shared callback so it can
                // report on its own, and a Device Information service is kept for the serial read;
                // if a kind appears more than once, the last one found is kept.
                for (BluetoothGattService s : gatt.getServices()) {
                    if (CasBleService.isCasService(s)) {

                        casService = new CasBleService(gatt, s);

                        casService.setServiceCallback(mCasBleCallback);

                    } else if (BleDeviceInformationService.isDeviceInformationService(s)) {
						deviceInfoService = new BleDeviceInformationService(gatt, s);
                    }
                }

                // Enabling the serial starts the setup handshake: the read result in
                // onCharacteristicRead enables weight indications, and onDescriptorWrite continues
                // from there. Without a Device Information service nothing further is started
                // here.
                if (deviceInfoService != null) {
                    deviceInfoService.enableSerialCharacteristic();
                }

            } else {
                Log.d("ContentValues", "onServicesDiscovered received: " + status);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }

            Log.d("BLE", "OnCharateristicRead : " + BleUtility.getBlueUUIDString(characteristic.getUuid()) + ", " + BleUtility.bytesToHex0x(characteristic.getValue()));

            // Only the serial-number characteristic is acted on; its ASCII text is trimmed and
            // stored before the CAS service is told about it.
            if (BleUtility.getBlueUUIDString(characteristic.getUuid()).equalsIgnoreCase(BleDeviceInformationService.SerialNumberCharacteristicString)) {
                try {
                    serialString = new String(characteristic.getValue(), "ascii").trim();

                    // Without a CAS service the serial stays in serialString, but no indication is
                    // enabled and no device is recorded.
                    if (casService != null) {
                        casService.setSerialString(serialString);
                        casService.enableIndicateWeightData();
                        UserProfile.getInstance().addConnectedDevice(serialString);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.d("BLE", "onCharacteristicChanged : " + BleUtility.getBlueUUIDString(characteristic.getUuid()) + " : " + BleUtility.bytesToHex0x(characteristic.getValue()));

            // Values are routed by their parent service. Processing is posted to the main Looper
            // so the service wrappers and the callback run on the main thread.
            if (CasBleService.isCasService(characteristic.getService())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            casService.processValue(characteristic);
                        } catch (Exception e) {
                            Log.i("BLE", Log.getStackTraceString(e));
                        }
                    }
                });

            } else if (BleDeviceInformationService.isDeviceInformationService(characteristic.getService())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deviceInfoService.readSerial(characteristic);
                        } catch (Exception e) {
                            Log.i("BLE", Log.getStackTraceString(e));

                        }
                    }
                });
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            Log.d("BLE", "onCharacteristicWrite(" + BleUtility.getBlueUUIDString(characteristic.getUuid()) + ") : " + BleUtility.bytesToHex0x(characteristic.getValue()) + ", status : " + status);

            // Every write result is handled on the main thread by DelayRunnable. It captures
            // casService as it is now, so a disconnect that later clears the field does not change
            // what the runnable uses.
            new Handler(Looper.getMainLooper()).post(new DelayRunnable(casService, characteristic));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d("BLE", "onDescriptorWrite : " + BleUtility.getBlueUUIDString(descriptor.getCharacteristic().getUuid()) + ":" + BleUtility.getBlueUUIDString(descriptor.getUuid()) + ", status : " + String.format("%X", status) + " " + BleUtility.bytesToHex0x(descriptor.getValue()));

            // Each finished descriptor write starts the next step, so only one GATT operation is
            // pending at a time, as Android's BluetoothGatt requires. The expected UUID prefixes
            // depend on the connected scale's protocol type.
            String WeightIndicateUUID = CasBleCharacteristic.getCharacteristicPrefix(casService.getProtocolType(), CharacteristicType.IndicateWeightData);
            String BodyCompositionIndicateUUID = CasBleCharacteristic.getCharacteristicPrefix(casService.getProtocolType(), CharacteristicType.IndicateBodyCompositionData);
            String DeviceToAppUUID = CasBleCharacteristic.getCharacteristicPrefix(casService.getProtocolType(), CharacteristicType.IndicateInformationDeviceToApp);

            // Traced from the weight enable that follows the serial read: S1 goes weight,
            // device-to-app, then writeUTC; A3 goes weight, body composition, then device-to-app;
            // A2 goes weight, then device-to-app. A finished body composition enable on S1 also
            // leads to writeUTC.
            if (BleUtility.getBlueUUIDString(descriptor.getCharacteristic().getUuid()).equalsIgnoreCase(WeightIndicateUUID)) {
                Log.d("BLE", "몸무게가 켜졌어");

                if (casService.getProtocolType() == ProtocolType.S1) {
                    Log.d("BLE", "서비스 발견 후 S1이어서...");
                    casService.enableIndicateInformationDeviceToApp();
                } else if (casService.getProtocolType() == ProtocolType.A3) {
                    casService.enableIndicateBodyCompositionData();
                } else if (casService.getProtocolType() == ProtocolType.A2) {
                    casService.enableIndicateInformationDeviceToApp();
                }
            } else if (BleUtility.getBlueUUIDString(descriptor.getCharacteristic().getUuid()).equalsIgnoreCase(BodyCompositionIndicateUUID)) {
                Log.d("BLE", "체성분 켜졌어");
                if (casService.getProtocolType() == ProtocolType.S1) {
                    casService.writeUTC();
                } else if (casService.getProtocolType() == ProtocolType.A3) {
                    casService.enableIndicateInformationDeviceToApp();
                }
            } else if (BleUtility.getBlueUUIDString(descriptor.getCharacteristic().getUuid()).equalsIgnoreCase(DeviceToAppUUID)) {
                Log.d("BLE", "디바이스에서 오는 정보 켜졌어");
                if (casService.getProtocolType() == ProtocolType.S1) {
                    Log.d("BLE", " S1이어서... utc");
                    casService.writeUTC();
                }
            }
        }
    };

    /**
     * Handles the result of an app-to-device write on the main thread. The first byte of the
     * written value is taken as the opcode, and each recognised opcode starts the next write of
     * the handshake.
     */
    class DelayRunnable implements Runnable {
        CasBleService casBleService;
        BluetoothGattCharacteristic characteristic;

        DelayRunnable(CasBleService service, BluetoothGattCharacteristic writtenCharacteristic) {
            casBleService = service;
            characteristic = writtenCharacteristic;
        }

        @Override
        public void run() {
            if (casBleService == null) {
                Log.d("BLE", "DelayRunnable : bleService is null");
            }

            if (characteristic == null) {
                Log.d("BLE", "DelayRunnable : characteristic is null");
            }

            // Any exception is logged rather than thrown, so a failure here never reaches the
            // Looper.
            try {
                String uuid = BleUtility.getBlueUUIDString(characteristic.getUuid());

                // Writes to any other characteristic start nothing.
                if (CasBleCharacteristic.isCharacteristic(casBleService.getProtocolType(), CharacteristicType.WriteInformationAppToDevice, uuid)) {

                    if (characteristic.getValue() != null) {
                        byte opCode = characteristic.getValue()[0];

                        // VerificationCommand leads to writeUTC and ConnectUser to
                        // writeUserProfile; other opcodes start nothing.
                        if (opCode == CasBleCommand.VerificationCommand) {
                            Log.d("BLE", "확인 코드 받은 다음에 UTC 쓰기");
                            casBleService.writeUTC();

                        } else if (opCode == CasBleCommand.ConnectUser) {
                            casBleService.writeUserProfile();
                        }
                    } else {
                        Log.d("BLE", "OnCharacteristicWrite : No values from characteristic");
                    }

                }
            } catch (Exception e) {
                Log.d("BLE", Log.getStackTraceString(e));

            }
        }
    }

    private void broadcastUpdate(final String action) {

        /* do nothing */
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {

        /* do nothing */
    }

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Pairs measurements by position: the i-th weight gets the i-th body composition if there is
     * one. With three weights and two body compositions the result has three entries, and the
     * third has no body composition. Body compositions beyond the weight count are dropped, and no
     * weights gives an empty list.
     */
    private List<ScaleData> makeScaleData(List<CasWeight> weightDatas, List<CasBodyComposition> bodyCompsDatas) {

        List<ScaleData> list = new ArrayList<ScaleData>();

        for (int i = 0; i < weightDatas.size(); i++) {
            ScaleData scaleData = new ScaleData();

            scaleData.setWeightData(weightDatas.get(i));

            if (bodyCompsDatas.size() > i) {
                scaleData.setBodyCompositionData(bodyCompsDatas.get(i));
            }

            list.add(scaleData);
        }

        return list;
    }
}
