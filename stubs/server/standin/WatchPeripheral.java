/*
 * Stands in for the children's watch, the BLE peripheral that can't be had. Under Robolectric's
 * Bluetooth shadows it plays the watch's side of the protocol the app implements (ble/central,
 * ble/data/SendFile): service ee01 with ff01 (challenge 5A 5A r0..r3, acceptance 3C 3C), ff02 (the
 * answer r ^ 1F 2E 3D 4C) and ff03 (anti-lost 01/00); service ee02 with ff04 (file header in,
 * block requests crc32(4)|n(2) and end codes out) and ff05 (20-byte blocks crc16|n|data16).
 * Install it before the app links the device's MAC; it answers each connectGatt of that device.
 * Each file it ends, taken or refused, goes with its title into the server stand-in's send history.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elmerex.watch.util.ByteUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class WatchPeripheral {
    public static final byte[] KEY = {0x1F, 0x2E, 0x3D, 0x4C};
    public static final int DONE = 0xFFFF, STORAGE_FULL = 0xFFFE, DO_NOT_DISTURB = 0xFFFC, LOW_BATTERY = 0xFFFB;

    private final BluetoothDevice device;
    private BluetoothGattCallback app;
    /** Where the watch's notifications reach the app: the thread the link was made on. */
    private Handler radio;
    private BluetoothGattCharacteristic random, file;

    /** The app's link to the watch (the latest one). */
    public volatile BluetoothGatt gatt;
    public volatile boolean connected, authenticated;
    /** Characteristics whose notifications the app switched on (CCCD 2902 written), this link. */
    public final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    public volatile byte[] challenge, answer;
    public final List<byte[]> antiLost = new CopyOnWriteArrayList<>();
    /**
     * What the watch answers to a file: DONE takes it, the others refuse it once the blocks with
     * its title are in.
     */
    public volatile int reply = DONE;
    /** When set, the watch goes out of range on the next block, before it is acknowledged. */
    public volatile boolean dropOnBlock;
    /** The last file, rebuilt from its blocks once its CRC32 matched the header's. */
    public volatile byte[] received;
    /** The last file header the app wrote. */
    public volatile byte[] head;
    private byte[] buffer;
    private int length, named, next;

    private WatchPeripheral(BluetoothDevice device) {
        this.device = device;
    }

    public static WatchPeripheral install(String mac) {
        WatchPeripheral watch = new WatchPeripheral(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        shadowOf(watch.device).setGattConnectionInterceptor(watch::link);
        return watch;
    }

    /** What a scan hears from the watch. */
    public ScanResult advertisement() {
        return new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -60, 0);
    }

    /** Sends the challenge 5A 5A r0..r3 on ff01. */
    public void challenge() {
        challenge = new byte[4];
        new Random().nextBytes(challenge);
        send(random, ByteUtil.arraycat(new byte[]{0x5A, 0x5A}, challenge));
    }

    private void link(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService ee01 = new BluetoothGattService(uuid("ee01"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService ee02 = new BluetoothGattService(uuid("ee02"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        random = characteristic(ee01, "ff01", true);
        characteristic(ee01, "ff02", false);
        characteristic(ee01, "ff03", false);
        file = characteristic(ee02, "ff04", true);
        characteristic(ee02, "ff05", false);
        ShadowBluetoothGatt sg = shadowOf(g);
        sg.addDiscoverableService(ee01);
        sg.addDiscoverableService(ee02);
        app = sg.getGattCallback();
        sg.setGattCallback(new Link());
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        radio = new Handler(Looper.myLooper());
        radio.post(() -> sg.notifyConnection(device.getAddress()));
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService s, String id, boolean notifies) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | (notifies ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notifies) {
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    /** The watch's notifications come over the air, after the write that caused them. */
    private void send(BluetoothGattCharacteristic c, byte[] value) {
        BluetoothGatt g = gatt;
        radio.post(() -> {
            c.setValue(value);
            app.onCharacteristicChanged(g, c);
        });
    }

    private void request(int n) {
        send(file, ByteUtil.arraycat(Arrays.copyOfRange(head, 8, 12), ByteUtil.int2byte2(n)));
    }

    /**
     * Ends the file with this code, and reports it with its title to the send history over the
     * watch's network link.
     */
    private void end(int code) {
        request(code);
        BackendServer.bluetoothReceipt(device.getAddress(), new String(buffer, 0, named), code == DONE);
        buffer = null;
    }

    /** A refusal comes once the blocks that hold the title are in, for the send history. */
    private boolean refusing() {
        return reply != DONE && next * 16 >= named;
    }

    /** Takes a write; false when the watch went out of range before acknowledging it. */
    private boolean written(String id, byte[] v) {
        switch (id) {
            case "ff02":
                answer = v;
                byte[] expected = new byte[4];
                for (int i = 0; i < 4; i++) {
                    expected[i] = (byte) (challenge[i] ^ KEY[i]);
                }
                if (Arrays.equals(expected, v)) {
                    authenticated = true;
                    send(random, new byte[]{0x3C, 0x3C});
                }
                break;
            case "ff03":
                antiLost.add(v);
                break;
            case "ff04": // type | FF | nameLen(2) | fileLen(4) | crc32(4)
                head = v;
                named = ByteUtil.byte2int2(new byte[]{v[2], v[3]});
                length = ByteUtil.byte2int2(new byte[]{v[4], v[5]}) << 16 | ByteUtil.byte2int2(new byte[]{v[6], v[7]});
                buffer = new byte[(length + 15) / 16 * 16];
                next = 0;
                if (refusing()) {
                    end(reply);
                } else {
                    request(0);
                }
                break;
            case "ff05": // crc16(2) of the rest | n(2) | data(16)
                if (dropOnBlock) {
                    radio.post(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()));
                    return false;
                }
                byte[] body = Arrays.copyOfRange(v, 2, 20);
                if (buffer == null || !Arrays.equals(ByteUtil.crc_16_check(body), Arrays.copyOfRange(v, 0, 2))
                        || ByteUtil.byte2int2(new byte[]{body[0], body[1]}) != next) {
                    break;
                }
                System.arraycopy(body, 2, buffer, next++ * 16, 16);
                if (refusing()) {
                    end(reply);
                } else if (next * 16 == buffer.length) {
                    CRC32 crc = new CRC32();
                    crc.update(buffer, 0, length);
                    if (Arrays.equals(ByteUtil.int2byte4((int) crc.getValue()), Arrays.copyOfRange(head, 8, 12))) {
                        received = Arrays.copyOf(buffer, length);
                        end(DONE);
                    }
                } else if (next % 16 == 0) {
                    request(next);
                }
                break;
        }
        return true;
    }

    /** Between the shadow and the app: sees what the app does, then passes it on. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                subscribed.clear();
                authenticated = false;
                forget();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (!Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                subscribed.add(d.getCharacteristic().getUuid().toString().substring(4, 8));
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (written(c.getUuid().toString().substring(4, 8), c.getValue())) {
                app.onCharacteristicWrite(g, c, status);
            }
        }
    }

    /** The shadow manager's list of connected devices can't drop one; the watch is its only entry. */
    private static void forget() {
        try {
            java.lang.reflect.Field f = ShadowBluetoothManager.class.getDeclaredField("bleDevices");
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
