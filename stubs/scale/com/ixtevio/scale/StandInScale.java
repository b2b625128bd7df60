package com.ixtevio.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain stand-in for the BLE body scale (a device, which can't be had here). It plays the
 * scale's side of the protocol com.ixtevio.ble speaks, through Robolectric's Bluetooth shadows:
 * it advertises its name and CAS service, offers that service (A2 7802 or A3 7892) and the Device
 * Information service with its serial, sends its password in pairing mode, and in connect mode
 * sends a random number, accepts only 0x20 + (password XOR random) and then sends the reading
 * stepped on: a weight packet and, for A3, a body-composition packet. It stops advertising once
 * it has answered, until it is stepped on again, and drops a connection the app keeps 8 s after
 * sending its reading.
 */
public class StandInScale {

    public static final String A2 = "7802";
    public static final String A3 = "7892";

    private final String name;
    private final String service;
    private final String serial;
    private final int password;
    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final int random = new Random().nextInt();
    private double weight;
    private Date measured;
    private double[] body;
    /** Every value the app wrote to the scale, in order. */
    public final List<byte[]> written = new ArrayList<>();
    /** Whether the app answered the random number with the right verification code. */
    public boolean verified;
    /** The app's latest connection. */
    public BluetoothGatt gatt;

    /**
     * name is what the scale advertises: "01…" in connect mode, "11…" in pairing mode.
     */
    public StandInScale(Context context, String name, String service, String serial, int password) {
        this.name = name;
        this.service = service;
        this.serial = serial;
        this.password = password;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(String.format("00:11:22:33:%02X:%02X", password & 0xFF, serial.length()));
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        byte[] advertised = advertisement();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertised), -50, System.nanoTime()));
    }

    /** Someone steps on the scale: it wakes up and advertises until it has sent this reading. */
    public void stepOn(double weight, Date measured) {
        this.weight = weight;
        this.measured = measured;
        shadowOf(device).setName(name);
    }

    /** The body composition an A3 scale sends with the weight: fat %, water %, muscle %, bone kg. */
    public void bodyComposition(double fat, double water, double muscle, double bone) {
        body = new double[]{fat, water, muscle, bone};
    }

    private void sleep() {
        shadowOf(device).setName(null);
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid.toLowerCase() + "-0000-1000-8000-00805f9b34fb");
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        int s = Integer.parseInt(service, 16);
        out.write(new byte[]{3, 0x03, (byte) s, (byte) (s >> 8)}, 0, 4);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService s, String id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        return c;
    }

    /** A new connection from the app: offer the services and answer as the scale does. */
    private void connected(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        int indicate = BluetoothGattCharacteristic.PROPERTY_INDICATE;
        BluetoothGattService cas = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = characteristic(cas, "8A81", BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic toApp = characteristic(cas, "8A82", indicate);
        BluetoothGattCharacteristic weightData = characteristic(cas, A3.equals(service) ? "8A24" : "8A21", indicate);
        BluetoothGattCharacteristic bodyData = characteristic(cas, "8A22", indicate);
        BluetoothGattService info = new BluetoothGattService(uuid("180A"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serialNumber = characteristic(info, "2A25",
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        serialNumber.setValue(serial.getBytes(StandardCharsets.US_ASCII));
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[]{write, toApp, weightData, bodyData, serialNumber}) {
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(cas);
        shadow.addDiscoverableService(info);

        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                if (d.getCharacteristic() == toApp) {
                    // The app listens for the scale's messages: pairing mode hands over the
                    // password, connect mode asks for the verification code.
                    boolean pairing = name.startsWith("1");
                    send(g, app, toApp, concat((byte) (pairing ? 0xA0 : 0xA1), le(pairing ? password : random, 4)));
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                written.add(value);
                app.onCharacteristicWrite(g, c, status);
                if (value[0] == 0x20) {
                    verified = value.length == 5 && readLe(value, 1) == (password ^ random);
                    if (verified) {
                        send(g, app, weightData, weightPacket());
                        if (A3.equals(service) && body != null) {
                            send(g, app, bodyData, bodyPacket());
                        }
                        radio.postDelayed(() -> shadow.notifyDisconnection(device.getAddress()), 8000);
                    }
                    sleep();
                } else if (value[0] == 0x22) {
                    sleep();
                }
            }
        });
        radio.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** An indication from the scale, delivered after the radio's delay. */
    private void send(BluetoothGatt g, BluetoothGattCallback app, BluetoothGattCharacteristic c, byte[] value) {
        radio.post(() -> {
            c.setValue(value);
            app.onCharacteristicChanged(g, c);
        });
    }

    static byte[] le(long value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    private static int readLe(byte[] in, int from) {
        return (in[from] & 0xFF) | (in[from + 1] & 0xFF) << 8 | (in[from + 2] & 0xFF) << 16 | (in[from + 3] & 0xFF) << 24;
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private long secondsSince2010() {
        return (measured.getTime() - new GregorianCalendar(2010, Calendar.JANUARY, 1).getTimeInMillis()) / 1000;
    }

    /** Flags, a 24-bit value with exponent -2, and the time in seconds since 2010-01-01. */
    private byte[] weightPacket() {
        byte[] out = new byte[9];
        System.arraycopy(le(Math.round(weight * 100), 3), 0, out, 1, 3);
        out[4] = (byte) -2;
        System.arraycopy(le(secondsSince2010(), 4), 0, out, 5, 4);
        return out;
    }

    /**
     * Flag 0x6D (no basal metabolism, no visceral fat), the time, the user, then fat, water,
     * muscle and bone as 12-bit values with one decimal (exponent nibble 0xF).
     */
    private byte[] bodyPacket() {
        byte[] out = new byte[6 + 2 * body.length];
        out[0] = 0x6D;
        System.arraycopy(le(secondsSince2010(), 4), 0, out, 1, 4);
        out[5] = 1;
        for (int i = 0; i < body.length; i++) {
            int value = (int) Math.round(body[i] * 10) | 0xF000;
            out[6 + 2 * i] = (byte) value;
            out[7 + 2 * i] = (byte) (value >> 8);
        }
        return out;
    }
}
