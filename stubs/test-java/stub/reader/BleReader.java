/*
 * Card reader stand-in (stubs/): the Bluetooth LE card reader "RW001", which this machine lacks, as
 * a plain BLE peer that Robolectric's Bluetooth shadows reach. attach() makes it a remote device of
 * the adapter: it advertises to LE scans, and a GATT connection to it (setGattConnectionInterceptor)
 * finds its services and speaks the reader protocol as BleUtils / BluetoothICCardDevice do:
 * fff6 (write) the request length, fff3 (write) the request in pieces, fff2 (read) the reply
 * length, fff1 (read) the reply, 20 bytes a read. Frames: 3A | cipher | length (2, low first) |
 * opcode | payload | sum8 | 21; ops 2 device id, 1 version, 3 battery, 0 [type, 1] reset and
 * [type, 2] release; cipher 0x80: operate, the payload passed on to the card (Card). A reply
 * keeps the opcode's place for the status (0, or the error code with 0x40 set in the cipher byte);
 * no card inserted answers status 1. Its service f000ffc0 is the firmware update side (OAD):
 * a write to identify (f000ffc1) that is no image header of the other image type is answered by
 * a notification of the header of the image it runs (version, bit 0 the type A/B, length in words);
 * a header of the other type is taken, then its 16-byte blocks written to f000ffc2 (2-byte index
 * first) are acknowledged and kept, and once all are in the reader runs that image (firmware()).
 * It answers on a thread of its own, after a radio's delay, never on the main looper.
 * Its name, address, id and version, and the card it holds at start, come from
 * stubs/data/reader.properties (or the directory in system property stub.data).
 */
package stub.reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleReader extends CardSlot {

    public final String name, address, id, version;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "BleReader radio");
        thread.setDaemon(true);
        return thread;
    });
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private ShadowBluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic replyChar, replyLengthChar;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private int requestLength;
    private byte[] reply;
    private int replyAt;
    private volatile boolean linked;
    private BluetoothGatt link;
    private BluetoothGattCharacteristic identify, block;
    private byte[] header, incoming;
    private volatile byte[] firmware;

    /** The reader and card of the settings reader.* and card.* (no card.number: no card inserted). */
    public BleReader(Properties data) {
        super(data);
        name = data.getProperty("reader.name");
        address = data.getProperty("reader.address");
        id = data.getProperty("reader.id");
        version = data.getProperty("reader.version");
        int ver = Integer.parseInt(version.substring(version.lastIndexOf('V') + 1).replaceAll("\\D", "")) << 1;
        header = new byte[] {(byte) ver, (byte) (ver >> 8), 0, 0, 'A', 'A', 'A', 'A'};  // image A; its length unknown
    }

    /** The reader of stubs/data/reader.properties. */
    public static BleReader fromData() throws IOException {
        return new BleReader(readerData());
    }

    /** Makes the reader a device of the context's Bluetooth adapter, in range and advertising. */
    public BleReader attach(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        radio.scheduleWithFixedDelay(this::advertise, 0, 200, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Switches the reader off. */
    public void detach() {
        radio.shutdownNow();
    }

    /** The image last written to it whole by a firmware update, or null. */
    public byte[] firmware() {
        return firmware;
    }

    /** The link drops from the reader's side (out of range, switched off). */
    public void dropLink() {
        linked = false;
        later(() -> gatt.notifyDisconnection(address));
    }

    /** Runs a radio event on the reader's thread after a connection interval. */
    private void later(Runnable event) {
        radio.schedule(() -> {
            try {
                event.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 15, TimeUnit.MILLISECONDS);
    }

    /** Advertises to the adapter's LE scans, which the system delivers on the main thread. */
    private void advertise() {
        try {
            if (!adapter.isEnabled()) return;
            byte[] record = ("\u0002\u0001\u0006" + (char) (name.length() + 1) + "\u0009" + name).getBytes(StandardCharsets.ISO_8859_1);
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                new Handler(Looper.getMainLooper()).post(() -> scan.onLeScan(device, -60, record));
            }
        } catch (RuntimeException e) {
            // the scan list changed under us: the next advertisement comes soon
        }
    }

    private void connected(BluetoothGatt connection) {
        link = connection;
        gatt = Shadow.extract(connection);
        app = gatt.getGattCallback();
        gatt.setGattCallback(air);
        BluetoothGattService data = new BluetoothGattService(uuid("0000fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        replyChar = characteristic(data, "0000fff1", BluetoothGattCharacteristic.PROPERTY_READ);
        replyLengthChar = characteristic(data, "0000fff2", BluetoothGattCharacteristic.PROPERTY_READ);
        characteristic(data, "0000fff3", BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(data, "0000fff6", BluetoothGattCharacteristic.PROPERTY_WRITE);
        replyChar.setValue(new byte[0]);
        replyLengthChar.setValue(new byte[2]);
        BluetoothGattService update = new BluetoothGattService(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        identify = characteristic(update, "f000ffc1", BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        block = characteristic(update, "f000ffc2", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        gatt.addDiscoverableService(data);
        gatt.addDiscoverableService(update);
        linked = true;
        later(() -> gatt.notifyConnection(address));
    }

    private static UUID uuid(String id) {
        return UUID.fromString(id + (id.startsWith("0000") ? "-0000-1000-8000-00805f9b34fb" : "-0451-4000-b000-000000000000"));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), properties, 0);
        service.addCharacteristic(c);
        return c;
    }

    /** The air between the shadow GATT and the app: what the app does reaches the reader (while linked), answers come later. */
    private final BluetoothGattCallback air = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            later(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!linked) return;
            byte[] value = c.getValue().clone();
            later(() -> {
                written(c, value);
                app.onCharacteristicWrite(g, c, status);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!linked) return;
            later(() -> {
                if (c == replyChar && reply != null) {
                    int n = Math.min(20, reply.length - replyAt);
                    replyChar.setValue(Arrays.copyOfRange(reply, replyAt, replyAt += n));
                    if (replyAt == reply.length) replyLengthChar.setValue(new byte[2]);
                }
                app.onCharacteristicRead(g, c, c.getValue(), status);
            });
        }
    };

    private void written(BluetoothGattCharacteristic c, byte[] value) {
        long id = c.getUuid().getMostSignificantBits() >> 32;
        if (id == 0xfff6) {
            requestLength = value[0] & 0xff | (value[1] & 0xff) << 8;
            request.reset();
        } else if (id == 0xfff3) {
            request.write(value, 0, value.length);
            if (request.size() < requestLength) return;
            reply = answer(request.toByteArray());
            replyAt = 0;
            replyLengthChar.setValue(new byte[] {(byte) reply.length, (byte) (reply.length >> 8)});
        } else if (c == identify && value.length >= 8 && ((value[0] ^ header[0]) & 1) == 1) {
            incoming = new byte[(value[2] & 0xff | (value[3] & 0xff) << 8) * 4];
        } else if (c == identify) {
            later(() -> {
                identify.setValue(header.clone());
                app.onCharacteristicChanged(link, identify);
            });
        } else if (c == block && incoming != null) {
            int at = (value[0] & 0xff | (value[1] & 0xff) << 8) * 16;
            System.arraycopy(value, 2, incoming, at, 16);
            if (at + 16 < incoming.length) return;
            firmware = incoming;
            header = Arrays.copyOfRange(incoming, 4, 12);
            incoming = null;
        }
    }

    /** The reply frame to a request frame. */
    private byte[] answer(byte[] q) {
        int cipher = q[1] & 0xff, status = 0;
        byte[] data = new byte[0];
        try {
            int n = q[2] & 0xff | (q[3] & 0xff) << 8;
            byte op = q[4], sum = 0;
            for (int i = 0; i < n + 5; i++) sum += q[i];
            if (q[0] != 0x3A || q[n + 5] != sum || q[n + 6] != 0x21) throw new Card.Error(Card.BAD_PARAMETER);
            byte[] payload = Arrays.copyOfRange(q, 5, 5 + n);
            Card card = this.card;
            if ((cipher == 0x80 || op == 0) && card == null) throw new Card.Error(Card.NO_CARD);
            if (cipher == 0x80) data = card.operate(payload);
            else if (op == 2) data = id.getBytes(StandardCharsets.US_ASCII);
            else if (op == 1) data = version.getBytes(Charset.forName("GBK"));
            else if (op == 3) data = new byte[] {100};
            else if (op == 0 && payload[1] == 1) data = card.reset();
            else if (op != 0 || payload[1] != 2) throw new Card.Error(Card.UNSUPPORTED);
        } catch (Card.Error e) {
            status = e.code;
            cipher |= 0x40;
        } catch (RuntimeException e) {
            status = Card.BAD_PARAMETER;
            cipher |= 0x40;
        }
        byte[] p = new byte[data.length + 7];
        p[0] = 0x3A;
        p[1] = (byte) cipher;
        p[2] = (byte) data.length;
        p[3] = (byte) (data.length >> 8);
        p[4] = (byte) status;
        System.arraycopy(data, 0, p, 5, data.length);
        for (int i = 0; i < data.length + 5; i++) p[data.length + 5] += p[i];
        p[data.length + 6] = 0x21;
        return p;
    }
}
