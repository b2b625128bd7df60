/*
 * Runs the app side of one scale's GATT service. The constructor indexes the service's
 * characteristics by short UUID and picks a protocol type from the service UUID; the enable
 * methods turn on delivery of device values. processValue then routes each incoming value by
 * characteristic type: information commands drive pairing (store a password, or answer a random
 * number with a verification code) and user handling, while weight and body-composition values are
 * collected and passed to the callback. Every write goes to the WriteInformationAppToDevice
 * characteristic with a command byte first. A callback must be set before processValue does
 * anything, and close clears the GATT references that most write methods check before working.
 */
package com.ixtevio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixtevio.model.ScaleData;
import com.google.common.primitives.Bytes;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CasBleService {

    /**
     * Key for CasBlePasswordManager when a password is read or stored, and the device id stamped
     * on each weight, so it must be set before values arrive.
     */
    private String serialString;
    private BluetoothGatt mGatt;
    private BluetoothGattService mGattService;
    /**
     * Keyed by BleUtility.getBlueUUIDString of each characteristic UUID; lookups use the key from
     * CasBleCharacteristic.getCharacteristicPrefix for the current protocol and characteristic
     * type.
     */
    private HashMap<String, BluetoothGattCharacteristic> mCharacterMap;
    private CasBleCallback mServiceCallback;
    private ProtocolType mProtocolType;
    /**
     * Weights accepted but not yet delivered as ScaleData; for S1 and A2 it is cleared right after
     * each delivery.
     */
    private List<CasWeight> weightArrayList = new ArrayList<>();
    /**
     * Holds every accepted weight for the life of this object and is never cleared here, so a
     * weight whose date repeats an earlier one is dropped even after delivery.
     */
    private List<CasWeight> dupWeightArrayList = new ArrayList<>();
    /**
     * Body-composition records waiting to be paired by index with weights in makeScaleData;
     * cleared together with weightArrayList.
     */
    private List<CasBodyComposition> bodyCompositionArrayList = new ArrayList<>();
    private byte[] randomNumber;
    private byte[] password;

    /**
     * One constant per known service id; any other service maps to Unknown.
     */
    public enum ProtocolType {
        S1,
        A2,
        A3,
        Unknown
    }

    /**
     * Short ids compared against getBlueUUIDString output; they match the 128-bit UUIDs below,
     * which place the same id in the Bluetooth base UUID.
     */
    public static final String S1_Service = "78A2";
    public static final String A2_Service = "7802";
    public static final String A3_Service = "7892";

    /**
     * Used only by isCasService, which matches these ids as prefixes.
     */
    public static final ArrayList<String> ServiceNameList = new ArrayList<>(
            Arrays.asList("78A2", "7802", "7892")
    );

    //   Service와 Protocol type은 일대일 맵핑이다.
    public static final String S1_SERVICE_UUID = "000078a2-0000-1000-8000-00805f9b34fb";
    public static final String A2_SERVICE_UUID = "00007802-0000-1000-8000-00805f9b34fb";
    public static final String A3_SERVICE_UUID = "00007892-0000-1000-8000-00805f9b34fb";

    /**
     * Drops references only: it neither disconnects nor closes the GATT, and it keeps serialString
     * and the value lists. Delayed tasks posted before close still run and then hit the null
     * checks or the catch blocks that log.
     */
    public void close() {
        mGatt = null;
        mGattService = null;
        mCharacterMap = null;
        mServiceCallback = null;
    }

    public String getSerialString() {
        return serialString;
    }

    public void setSerialString(String serialString) {
        this.serialString = serialString;
    }

    public List<CasWeight> getWeightArrayList() {
        return weightArrayList;
    }

    /**
     * The service id is matched case-insensitively and exactly, so a service whose short id is
     * "7892" gives A3 and any other id gives Unknown. If two characteristics share a short id, the
     * later one wins in the map.
     */
    public CasBleService(BluetoothGatt gatt, BluetoothGattService gattService) {
        mGatt = gatt;
        mGattService = gattService;

        mCharacterMap = new HashMap<>();
        for (BluetoothGattCharacteristic oneCharacter : mGattService.getCharacteristics()) {
            mCharacterMap.put(BleUtility.getBlueUUIDString(oneCharacter.getUuid()), oneCharacter);
        }
        Log.d("Ble",  "Services' characters\n" + mCharacterMap.keySet().toString());

        String strUUID = BleUtility.getBlueUUIDString(gattService.getUuid());
        if (strUUID.equalsIgnoreCase(S1_Service)) {
            mProtocolType = ProtocolType.S1;
        } else if (strUUID.equalsIgnoreCase(A2_Service)) {
            mProtocolType = ProtocolType.A2;
        } else if (strUUID.equalsIgnoreCase(A3_Service)) {
            mProtocolType = ProtocolType.A3;
        } else
            mProtocolType = ProtocolType.Unknown;
    }

    public List<CasBodyComposition> getBodyCompositionArrayList() {
        return bodyCompositionArrayList;
    }

    public CasBleCallback getServiceCallback() {
        return mServiceCallback;
    }

    public void setServiceCallback(CasBleCallback serviceCallback) {
        mServiceCallback = serviceCallback;
    }

    public ProtocolType getProtocolType() {
        return mProtocolType;
    }

    /**
     * Returns the stored password for serialString; writeVerificationCode treats 0 as no stored
     * password and asks for pairing instead.
     */
    public int getPassword() {
        Log.d("BLE", "DeviceName : "+serialString);
        int password = CasBlePasswordManager.getInstance().getPassword(serialString);

        return password;
    }

    /**
     * Looks up the information characteristic and enables it through its 2902 descriptor, the
     * Client Characteristic Configuration descriptor. Unlike the weight and body-composition
     * methods, it has no fallback when the descriptor is missing and returns false.
     */
    public boolean enableIndicateInformationDeviceToApp() {
        Log.d("BLE", "프로토콜 타입 = "+mProtocolType.toString()+", DeviceToApp 켜기");
        String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.IndicateInformationDeviceToApp);

        BluetoothGattCharacteristic bleCharacteristic = mCharacterMap.get(strCharacter);
        boolean isSuccess = false;
        if (bleCharacteristic != null) {
            BluetoothGattDescriptor bleDescriptor = BleServiceUtility.getBleDescriptor(bleCharacteristic, "2902");
            if (bleDescriptor != null) {
                isSuccess = BleServiceUtility.enableCharacteristic(mGatt, bleCharacteristic, bleDescriptor);
            } else {
                // Servce에 Descriptor가 설정되어 있지 않은 경우.
                Log.d("Ble", "DeviceToApp 캐릭터는 있지만 2902 디스크립터가 없네");
            }
        } else Log.d("Ble", "DeviceToApp 캐릭터를 못찾았네");
        return isSuccess;
    }

    /**
     * Returns true only if the enable call or the fallback reports success; a characteristic
     * missing for this protocol gives false.
     */
    public boolean enableIndicateWeightData() {
        Log.d("BLE", "프로토콜 타입 = " + mProtocolType.toString());
        //   Indication 설정.
        String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.IndicateWeightData);

        BluetoothGattCharacteristic bleCharacteristic = mCharacterMap.get(strCharacter);
        boolean isSuccess = false;
        if (bleCharacteristic != null) {
            BluetoothGattDescriptor bleDescriptor = BleServiceUtility.getBleDescriptor(bleCharacteristic, "2902");
            if (bleDescriptor != null) {
                isSuccess = BleServiceUtility.enableCharacteristic(mGatt, bleCharacteristic, bleDescriptor);
            } else {
                // Servce에 Descriptor가 설정되어 있지 않은 경우.
                Log.d("Ble", "몸무게 캐릭터는 있지만 2902 디스크립터가 없네");
                // Without a 2902 descriptor, setCharacteristicNotification only turns on delivery
                // on the Android side; no descriptor is written to the device.
                if (mGatt.setCharacteristicNotification(bleCharacteristic, true)) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            }
        } else Log.d("Ble", "몸무게 캐릭터를 못찾았네" + mCharacterMap.keySet().toString());
        return isSuccess;
    }

    public boolean enableIndicateBodyCompositionData() {
        //   Indication 설정.
        String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.IndicateBodyCompositionData);

        BluetoothGattCharacteristic bleCharacteristic = mCharacterMap.get(strCharacter);
        boolean isSuccess = false;
        if (bleCharacteristic != null) {
            BluetoothGattDescriptor bleDescriptor = BleServiceUtility.getBleDescriptor(bleCharacteristic, "2902");
            if (bleDescriptor != null) {
                isSuccess = BleServiceUtility.enableCharacteristic(mGatt, bleCharacteristic, bleDescriptor);
            } else {
                // Servce에 Descriptor가 설정되어 있지 않은 경우.
                Log.d("Ble", "체성분 캐릭터는 있지만 2902 디스크립터가 없네");
                // Same fallback as for weight data: local notification only, its result becoming
                // the return value.
                if (mGatt.setCharacteristicNotification(bleCharacteristic, true))
                    isSuccess = true;
                else isSuccess = false;
            }
        } else Log.d("Ble", "체성분 캐릭터를 못찾았네" + mCharacterMap.keySet().toString());
        return isSuccess;
    }

    /**
     * Sends the time-offset command followed by the elapsed-time value in little-endian order. Any
     * exception, including a missing write characteristic, is caught and logged.
     */
    public void writeUTC() {
        try {
            Log.d("Ble", "WriteUTC");
            BluetoothGattCharacteristic characteristic = mCharacterMap.get(CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.WriteInformationAppToDevice));

            //   명령(0x02) + 2010-01-01 이후 경과 시간(리틀 엔디언 4바이트).
            int valueSize = 1 + 4;
            byte[] writeValue = new byte[valueSize];
            writeValue[0] = CasBleCommand.TimeOffsetCommand;

            long lUTCTime = BleUtility.getCurrentTimeIntervalSince20100101();
            Log.d("Ble", "time interval since 20100101 00:00:00 = " + String.format("%d = %08X", lUTCTime, lUTCTime));

            // Longs.toByteArray is big-endian, so after reversal the first four bytes are the low
            // 32 bits in little-endian order. Example: 0x12345678 becomes 78 56 34 12 00 00 00 00,
            // and the payload is the command, 78, 56, 34, 12; anything above 32 bits is dropped.
            byte[] bytes = Longs.toByteArray(lUTCTime);
            Bytes.reverse(bytes);
            Log.d("Ble", BleUtility.bytesToHex0x(bytes));

            for (int i = 0; i < 4; i++)
                writeValue[i + 1] = bytes[i];

            int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            // A characteristic flagged PROPERTY_WRITE_NO_RESPONSE is written without response; all
            // others use the default acknowledged write. Every write method here applies the same
            // rule.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

            characteristic.setWriteType(writeType);
            characteristic.setValue(writeValue);
            Log.d("Ble", BleUtility.bytesToHex0x(writeValue));

            // A true result only means the write was started; the device's answer arrives through
            // the GATT callback, not here.
            if (mGatt.writeCharacteristic(characteristic)) {
                Log.d("Ble", "UTC has written.");
            } else {
                Log.d("Ble", "UTC has failed.");
            }
        } catch (Exception e) {
            Log.d("BLE", Log.getStackTraceString(e));
        }
    }

    /**
     * Compares dates with equals over the whole list and has no early exit, so the cost grows with
     * every accepted weight.
     */
    private boolean isDupWeight(CasWeight currentWeight) {
        boolean isDup = false;
        for (CasWeight dupWeight : dupWeightArrayList) {
            if (dupWeight.getDate().equals(currentWeight.getDate()))
                isDup = true;
        }
        return isDup;
    }

    /**
     * Values are read from the characteristic at call time; the delayed tasks below use the array
     * read here, not whatever the characteristic holds when they run.
     */
    public void processValue(final BluetoothGattCharacteristic bleCharacteristic) {
        if (mServiceCallback == null) {
            Log.d("Ble", "Set Callback first.");
            return;
        }
        Log.d("BLE", "In Process Value : " + BleUtility.bytesToHex0x(bleCharacteristic.getValue()));

        final byte[] bleValue = bleCharacteristic.getValue();

        CasBleCharacteristic.CharacteristicType characteristicType = CasBleCharacteristic.getCharactersticType(mGattService, bleCharacteristic);
        if (characteristicType == CasBleCharacteristic.CharacteristicType.IndicateInformationDeviceToApp) {
            // Byte 0 selects the command; an empty value throws here, and processValue has no
            // catch.
            byte command = bleValue[0];
            Log.d("BLE", String.format("Command = %X", command));
            if (CasBleCommand.RandomNumberCommand == command) {
                //   Random Number를 받았을 때. main thread에서 500ms 후에 검증 코드를 보낸다.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        writeVerificationCode(bleValue);
                    }
                }, 500);
            } else if (CasBleCommand.PasswordResponseCommand == command) {
                // Runs at once, on the calling thread.
                onReceivePassword(bleValue);

            } else if (CasBleCommand.UserNumberName == command) {
                onReceiveUserNumberName(bleValue);

            } else if (CasBleCommand.UserProfile == command) {
                // user profile을 건내 받았을 때.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        onReceiveUserProfile(bleValue);
                    }
                }, 500);
            } else {
                Log.d("Ble", "processValue get unhandled command : " + String.format("0x%X", command));
            }
        } else if (characteristicType == CasBleCharacteristic.CharacteristicType.IndicateWeightData) {
            // 측정한 몸무게 값을 받았을 때.
            CasWeight weightData = new CasWeight(bleCharacteristic.getValue());

            weightData.setDeviceId(serialString);

            if(!isDupWeight(weightData)) {
                weightArrayList.add(weightData);
                dupWeightArrayList.add(weightData);

                if (mServiceCallback != null)
                    mServiceCallback.onReceiveWeightData(weightData);
                // The list holds at least the weight just added, so this test always passes at
                // this point.
                if (weightArrayList.size() > 0) {
                    // S1 and A2 deliver at once, pairing weights with body-composition records by
                    // index. Example: if two body-composition records came before one weight, the
                    // callback gets weight 0 with record 0, and record 1 is discarded by the
                    // clear.
                    if (mProtocolType.equals(ProtocolType.S1) || mProtocolType.equals(ProtocolType.A2) ) {
                        mServiceCallback.onReceive(makeScaleData(weightArrayList, bodyCompositionArrayList));
                        weightArrayList.clear();
                        bodyCompositionArrayList.clear();
                    } else {
                        //   5초 후에 Disconnect 명령을 보내고 연결 해제를 요청한다.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    writeDisconnect();
                                } catch (Exception e) {
                                    Log.i("BLE", Log.getStackTraceString(e));
                                }
                                try {
                                    // A3 passes 24000 to onNeedDisconnect and Unknown passes
                                    // 10000; how the callback uses the number is decided by the
                                    // callback.
                                    if (mProtocolType == CasBleService.ProtocolType.A3)
                                        mServiceCallback.onNeedDisconnect(24000);
                                    else
                                        mServiceCallback.onNeedDisconnect(10000);
                                } catch (Exception e) {
                                    Log.d("BLE", Log.getStackTraceString(e));
                                }
                            }
                        }, 5000);
                    }
                }
            }
        } else if (characteristicType == CasBleCharacteristic.CharacteristicType.IndicateBodyCompositionData) {
            // Forwarded at once but only joined to a weight in makeScaleData when the next weight
            // arrives under S1 or A2.
            CasBodyComposition bodyCompositionData = new CasBodyComposition(bleCharacteristic.getValue());
            bodyCompositionArrayList.add(bodyCompositionData);

            if (mServiceCallback != null)
                mServiceCallback.onReceiveBodyCompositionData(bodyCompositionData);
        }
    }

    /**
     * Builds one ScaleData per weight. Example: three weights and one body-composition record give
     * three entries, only the first carrying body data; surplus records are ignored.
     */
    private List<ScaleData> makeScaleData(List<CasWeight> weightArray, List<CasBodyComposition> bodyCompositionArray) {
        List<ScaleData> resultStatistics = new ArrayList<>();
        for (int i = 0; i < weightArray.size(); i++) {
            ScaleData oneStatistics = new ScaleData();
            oneStatistics.setWeightData(weightArray.get(i));
            if (bodyCompositionArray.size() > i)
                oneStatistics.setBodyCompositionData(bodyCompositionArray.get(i));
            resultStatistics.add(oneStatistics);
        }

        return resultStatistics;
    }

    /**
     * Reads bytes 1 to 4 of the received value as a little-endian random number, XORs it with the
     * stored password and writes the command plus the result in little-endian order. Returns
     * quietly if close has run.
     */
    private void writeVerificationCode(byte[] receivedRand) {
        if (mCharacterMap == null || mServiceCallback == null || mGatt == null)
            return;

        String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.WriteInformationAppToDevice);
        BluetoothGattCharacteristic wrightCharacteristic = mCharacterMap.get(strCharacter);

        if (wrightCharacteristic != null) {
            Log.d("BLE", "Verification Characteristic : "+BleUtility.getBlueUUIDString(wrightCharacteristic.getUuid()));
            int password = getPassword();
            //   Password가 없으면 pairing을 요청하고 disconnect 한다.
            if (password == 0) {
                try {
                    mServiceCallback.onNeedCasPairing(serialString);
                    mGatt.disconnect();
                }
                catch(Exception e) {
                    Log.d("BLE", Log.getStackTraceString(e));
                }
                return;
            }
            int verificationCodeVal = 0;

            // A value shorter than five bytes is padded with zeros by copyOfRange, so the missing
            // high bytes of the random number count as 0.
            byte[] randArray = Arrays.copyOfRange(receivedRand, 1, 5);
            //   디바이스로부터 받은 Random Number.
            Log.d("BLE", "RandomNumber received : " + BleUtility.bytesToHex0x(randArray));
            Bytes.reverse(randArray);
            int intRandomNumber = ByteBuffer.wrap(randArray).getInt();
            Log.d("BLE", String.format("RandomNumber received 뒤집기: %X", intRandomNumber));
            //   Random Number를 password와 xor해서, Verification Code를 만듬.
            verificationCodeVal =  password ^ intRandomNumber;
            byte[] verificationCodeArray = Ints.toByteArray(verificationCodeVal);
            Bytes.reverse(verificationCodeArray);

            int nSize = 1+4; // Command + code
            byte[] writeValue = new byte[nSize];

            writeValue[0] = CasBleCommand.VerificationCommand;
            System.arraycopy(verificationCodeArray, 0, writeValue, 1, 4);

            int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            if ((wrightCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

            wrightCharacteristic.setWriteType(writeType);

            if (!wrightCharacteristic.setValue(writeValue)) {
                Log.d("BLE", "Verification 값 쓰기 실패");
            }
            if (!mGatt.writeCharacteristic(wrightCharacteristic)) {
                Log.d("BLE", "Verification 코드 쓰기 실패 " + mCharacterMap.keySet().toString());
            } else {
                Log.d("BLE", "Verification 쓰기 성공");
            }
        } else Log.d("BLE", "WriteVerificationCode - Can't find wrightCharacteristic. =" + strCharacter);
    }


    public void writeUserProfile() {
        if (mCharacterMap == null || mServiceCallback == null || mGatt == null)
            return;

        String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.WriteInformationAppToDevice);
        BluetoothGattCharacteristic wrightCharacteristic = mCharacterMap.get(strCharacter);

        if (wrightCharacteristic == null)
            Log.d("Ble", "WriteUserProfile - Can't find wrightCharacteristic. =" + strCharacter);
    }

    /**
     * Sends the account command with user ID 1 as four big-endian bytes, 00 00 00 01; unlike the
     * time and verification values, these bytes are not reversed.
     */
    public void writeAccountResponseOfPassword() {
        if (mCharacterMap == null || mServiceCallback == null || mGatt == null)
            return;

        String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.WriteInformationAppToDevice);
        BluetoothGattCharacteristic wrightCharacteristic = mCharacterMap.get(strCharacter);

        if (wrightCharacteristic != null) {
            int nSize = 1+4; // Command + user ID
            byte[] writeValue = new byte[nSize];

            writeValue[0] = CasBleCommand.AccountForRequestingPasswordComand;
            byte[] byteUserID = Ints.toByteArray(1);
            System.arraycopy(byteUserID, 0, writeValue, 1, 4);

            int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            if ((wrightCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

            wrightCharacteristic.setWriteType(writeType);

            wrightCharacteristic.setValue(writeValue);
            mGatt.writeCharacteristic(wrightCharacteristic);
        } else Log.d("Ble", "WriteUserProfile - Can't find wrightCharacteristic. =" + strCharacter);
    }

    /**
     * Builds an 18-byte frame: byte 0 is the command and bytes 1 to 17 carry the encoded name,
     * with unused bytes left as spaces. Exceptions are caught and logged.
     */
    public void writeConnectUser() {
        if (mCharacterMap == null || mServiceCallback == null || mGatt == null)
            return;

        try {
            String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.WriteInformationAppToDevice);
            BluetoothGattCharacteristic wrightCharacteristic = mCharacterMap.get(strCharacter);

            if (wrightCharacteristic != null) {
                int nSize = 18; // CMD + name
                byte[] writeValue = new byte[nSize];

                //   공백(0x20)으로 채운다.
                for(int i=0 ; i< nSize ; i++)
                    writeValue[i] = 0x20;

                String userName = "name";
                byte[] byteUserName = Charset.forName("UTF-8").encode(CharBuffer.wrap(userName.toCharArray())).array();
                // The array returned by the encoder is copied whole from index 1, so an array
                // longer than 17 bytes makes arraycopy throw, which the catch logs.
                System.arraycopy(byteUserName, 0, writeValue, 1, byteUserName.length);
                // Written after the space fill, so the fill does not overwrite the command byte.
                writeValue[0] = CasBleCommand.ConnectUser;

                int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                if ((wrightCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

                wrightCharacteristic.setWriteType(writeType);

                wrightCharacteristic.setValue(writeValue);
                mGatt.writeCharacteristic(wrightCharacteristic);
            } else Log.d("BLE", "Fail to writeConnectUser");
        } catch(Exception e) {
            Log.d("BLE", Log.getStackTraceString(e));
        }
    }

    /**
     * Sends the single-byte disconnect command; it only asks the device, and the link itself is
     * left to the callback's onNeedDisconnect.
     */
    public void writeDisconnect() {
        if (mCharacterMap == null || mServiceCallback == null || mGatt == null)
            return;

        try {
            String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.WriteInformationAppToDevice);
            BluetoothGattCharacteristic writeCharacteristic = mCharacterMap.get(strCharacter);

            if (writeCharacteristic != null) {
                int nSize = 1;
                byte[] writeValue = new byte[nSize];
                // Disconnect 명령어
                writeValue[0] = CasBleCommand.EnableDisconnect;

                int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                if ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

                writeCharacteristic.setWriteType(writeType);

                writeCharacteristic.setValue(writeValue);
                mGatt.writeCharacteristic(writeCharacteristic);
            }else Log.d("BLE", "Fail to EnableDisconnect");
        } catch(Exception e) {
            Log.d("BLE", Log.getStackTraceString(e));
        }
    }

    /**
     * Any exception, including a missing map after close, is caught and logged.
     */
    private void onReceiveUserNumberName(byte[] recvValue) {
        try {
            String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.WriteInformationAppToDevice);
            BluetoothGattCharacteristic writeCharacteristic = mCharacterMap.get(strCharacter);
            if (writeCharacteristic != null) {
                //   user Number를 얻는다.
                // Byte 0 is the command, byte 1 the user number.
                byte userNumber = recvValue[1];
                // The name runs from byte 2 up to, but not including, the last three bytes. A
                // value shorter than five bytes throws here and is only logged. asCharBuffer reads
                // the name as big-endian two-byte chars, so an odd trailing byte is dropped.
                byte[] byteUserName = Arrays.copyOfRange(recvValue, 2, recvValue.length - 3);
                CharBuffer buffer;
                buffer = ByteBuffer.wrap(byteUserName).asCharBuffer();
                Log.d("BLE", userNumber+" user = "+buffer.toString());
                // The user number is a signed byte, so 0x09 to 0x7F trigger writeConnectUser while
                // 0x80 to 0xFF are negative and do not.
                if(userNumber > 8) {
                    writeConnectUser();
                }
            } else Log.d("Ble", "writeUserProfile() : Can't find wrightCharacteristic. =" + strCharacter);
        } catch(Exception e) {
            Log.d("BLE", Log.getStackTraceString(e));
        }
    }

    /**
     * 디바이스로부터 받은 패스워드를 저장한다.
     *
     * @param recvValue 패스워드가 저장되어 있음.
     */
    private void onReceivePassword(byte[] recvValue) {
        // Bytes 1 to 4 are a little-endian int: for example cmd 01 00 00 00 stores 1, which
        // writeVerificationCode later reads as a real password because it is not 0.
        try {
            // 아래의 과정은 패스워드를 만드는 과정.
            byte[] bytes = Arrays.copyOfRange(recvValue, 1, 5);
            Bytes.reverse(bytes);
            Log.d("BLE", "SavePassword : "+serialString);
            // Password를 저장한다.
            CasBlePasswordManager.getInstance().setPassword(serialString, ByteBuffer.wrap(bytes).getInt());

            //   pairing 완료를 알린다.
            if(mServiceCallback != null) mServiceCallback.onCompletePairing();

            // After pairing, the device is told to disconnect and the callback gets 2000 for
            // onNeedDisconnect, so no weighing follows on this connection.
            writeDisconnect();
            mServiceCallback.onNeedDisconnect(2000);
        } catch(Exception e) {
            Log.d("BLE", Log.getStackTraceString(e));
        }
    }

    /**
     * user profile을 건내 받아 명령을 0x51로 바꿔 되쓴다.
     * @param recvValue 받은 user profile
     */
    private void onReceiveUserProfile(byte[] recvValue) {
        try {
            String strCharacter = CasBleCharacteristic.getCharacteristicPrefix(mProtocolType, CasBleCharacteristic.CharacteristicType.WriteInformationAppToDevice);
            BluetoothGattCharacteristic writeCharacteristic = mCharacterMap.get(strCharacter);
            if (writeCharacteristic != null) {
                byte[] byteServerMessage = Arrays.copyOf(recvValue, recvValue.length);
                byteServerMessage[0] = CasBleCommand.UpdateUserProfile;

                int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                if ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

                writeCharacteristic.setWriteType(writeType);
                writeCharacteristic.setValue(byteServerMessage);
                mGatt.writeCharacteristic(writeCharacteristic);
            } else {
                Log.d("BLE", "UserProfile 받은 후 되쓰기 하려는데 Characteristic 이 없네");
            }
        } catch(Exception e) {
            Log.d("BLE", Log.getStackTraceString(e));
        }
    }

    /**
     * Matches with startsWith, which is case-sensitive, unlike the case-insensitive exact match in
     * the constructor and in getProtocolType; every comparison is logged.
     */
    public static boolean isCasService(BluetoothGattService gattService) {
        String strUUID = BleUtility.getBlueUUIDString(gattService.getUuid());
        for (String oneName : ServiceNameList) {
            Log.d("Ble", "Services name "+strUUID+" = "+gattService.getUuid().toString()+", cas name : "+oneName);
            if (strUUID.startsWith(oneName))
                return true;
        }
        return false;
    }

    /**
     * Same mapping as the constructor, except that a null short id gives Unknown instead of
     * throwing.
     */
    public static ProtocolType getProtocolType(BluetoothGattService gattService) {
        String strUUID = BleUtility.getBlueUUIDString(gattService.getUuid());
        if (strUUID == null)
            return ProtocolType.Unknown;

        if (strUUID.compareToIgnoreCase(S1_Service) == 0)
            return ProtocolType.S1;
        else if (strUUID.compareToIgnoreCase(A2_Service) == 0)
            return ProtocolType.A2;
        else if (strUUID.compareToIgnoreCase(A3_Service) == 0)
            return ProtocolType.A3;
        else return ProtocolType.Unknown;
    }
}
