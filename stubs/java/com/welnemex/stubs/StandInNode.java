/*
 * Stand-in (not project code): a NODE sensor unit, which is a device and can't be had here. It sits
 * behind Robolectric's shadowed Bluetooth classes (see the ShadowStandIn... classes): discovery
 * finds it, and an RFCOMM socket or a Bluetooth LE (GATT) connection to its address reaches it.
 * It reads the host's "$...$" commands and answers with the binary frames the NODE protocol uses,
 * from the module types, serials and readings that the run sets on it. It computes nothing the
 * framework computes.
 */
package com.welnemex.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

public class StandInNode {

    /** Module type codes of the all-modules status frame. */
    public static final int LUMA = 0, CLIMA = 1, THERMA = 2, OXA = 3, CHROMA = 4, THERMOCOUPLE = 7,
            BARCODE = 9, IO = 10, PHOTON = 12, ACCELEROMETER = 13, NONE = 0xFF;

    private static final Map<String, StandInNode> NODES = new ConcurrentHashMap<>();

    public final String address;
    public final String name;

    // What the unit reports; the run sets these before or while it is connected.
    public volatile int firmwareMajor = 21, firmwareMinor = 3;
    public volatile String modelCode = "A123";
    public volatile int typeA = NONE, typeB = NONE, subTypeA, subTypeB, hardwareA = 1, hardwareB = 1;
    public volatile String motionSerial = "0A1B00FF1002", serialA = "000000000000", serialB = "000000000000";
    public volatile float battery = 3.7f;
    public volatile int quietMode;
    public volatile int[] chromaSense = {30000, 7000, 8250, 4900};
    public volatile float chromaTemperature = 31.5f;
    public volatile int[] photonPixels = new int[256];
    public volatile int climaTemperatureTenths = 235, climaPressure = 101325, climaHumidityHundredths = 4550;
    public volatile float climaLight = 123.4f;
    public volatile float thermaTemperature = 36.6f, thermocoupleTemperature = 451.5f;
    public volatile short streamDeltaMillis = 100;
    public volatile float oxaReading = 12.5f, oxaBaseline = 0.25f;
    public volatile int co2CalibrationStatus = 1;
    public volatile String barcode = "HELLO123";
    public volatile boolean barcodeButton = true;
    public volatile short[] acceleration = {16384, 0, -16384}, rotation = {100, 200, 300}, magneticField = {1100, 0, -980};
    public volatile float[] yawPitchRoll = {10, 20, 30}, quaternion = {0, 0, 0, 1};
    public volatile byte[] koreConfiguration = {0, 0, 0, 1, 0, 0, 1, 0, 1, 0};
    public volatile short[][] highSpeedSamples = new short[120][];
    public volatile float highSpeedHz = 200;
    public volatile boolean dataLogging, dataLogAllowed = true;
    public volatile int dataLogPeriod = 10, dataLogFreeSpace = 65536;
    /** Logged Clima temperatures in tenths of a degree, with their epoch seconds. */
    public final List<int[]> loggedTemperatures = Collections.synchronizedList(new ArrayList<int[]>());
    public volatile byte[] cryptoData = new byte[512];

    /** Every command the host sent, in order, without its "$" marks. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    /** The NODE service of the unit's Bluetooth LE side and its two characteristics. */
    static final UUID LE_SERVICE = UUID.fromString("6e4e0001-0d0e-4c1a-9b6f-6f6465000001");
    static final UUID LE_COMMAND = UUID.fromString("6e4e0002-0d0e-4c1a-9b6f-6f6465000001");
    static final UUID LE_DATA = UUID.fromString("6e4e0003-0d0e-4c1a-9b6f-6f6465000001");

    private final LinkedBlockingQueue<byte[]> outbound = new LinkedBlockingQueue<>();
    private final StringBuilder pending = new StringBuilder();
    private volatile BluetoothSocket socket;
    private volatile BluetoothGatt leGatt;
    private volatile boolean dropRequested;

    private StandInNode(String address, String name) {
        this.address = address;
        this.name = name;
        for (int i = 0; i < highSpeedSamples.length; i++) {
            highSpeedSamples[i] = new short[]{(short) (i * 10), (short) -i, 4096};
        }
        for (int i = 0; i < 256; i++) {
            photonPixels[i] = 40000;
        }
        for (int i = 0; i < cryptoData.length; i++) {
            cryptoData[i] = (byte) i;
        }
    }

    /**
     * Makes a unit with this address and name known to the shadowed Bluetooth adapter, which is
     * switched on. Discovery then finds it.
     */
    public static StandInNode register(String address, String name) {
        StandInNode node = new StandInNode(address, name);
        NODES.put(address, node);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(address));
        device.setName(name);
        device.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        return node;
    }

    public static void clear() {
        for (StandInNode node : NODES.values()) {
            node.dropLink();
        }
        NODES.clear();
    }

    static StandInNode find(String address) {
        return NODES.get(address);
    }

    static Iterable<StandInNode> all() {
        return NODES.values();
    }

    /** Sends the discovery broadcast that the Bluetooth stack sends for a unit in range. */
    void announce() {
        // The broadcast carries a fixed RSSI of -48 and no EXTRA_CLASS, while Android's
        // ACTION_FOUND always carries the device class and a measured RSSI.
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -48);
        RuntimeEnvironment.getApplication().sendBroadcast(found);
    }

    /** Serves a socket the host opened to this unit. */
    void attach(BluetoothSocket newSocket) {
        socket = newSocket;
        dropRequested = false;
        outbound.clear();
        pending.setLength(0);
        ShadowBluetoothSocket shadow = shadowOf(newSocket);
        final InputStream fromHost = shadow.getOutputStreamSink();
        final OutputStream toHost = shadow.getInputStreamFeeder();
        Thread thread = new Thread(() -> serve(newSocket, fromHost, toHost), "stand-in-node-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isLinked() {
        return (socket != null && socket.isConnected()) || leGatt != null;
    }

    /** The unit goes away: the host's link ends. */
    public void dropLink() {
        dropRequested = true;
    }

    /** The user presses and releases the unit's button. */
    public void pressButton() {
        send(0x05, 0x05, new byte[]{0});
        send(0x05, 0x06, new byte[]{0});
    }

    /** The unit reports that its modules changed; the host asks for them again. */
    public void modulesChanged() {
        send(0x05, 0x07, new byte[2]);
    }

    /** The unit reports the serial of the module at a location (0 motion, 1 A, 2 B). */
    public void serialReport(int location) {
        send(0x05, 0x09, concat(new byte[]{(byte) location}, serial(location == 0 ? motionSerial : location == 1 ? serialA : serialB)));
    }

    /** The motion module reports a motion event (0 none, 1 detected). */
    public void motionEvent(int event) {
        send(0x01, 0x10, be16(event));
    }

    /** The IO module reports its pins, an A2D value, an interrupt and a UART buffer. */
    public void ioEvents(int pins, int channel, float volts, int irq, byte[] uart) {
        send(0x0D, 0x02, new byte[]{(byte) pins});
        send(0x0D, 0x03, concat(new byte[]{(byte) channel}, f32(volts)));
        send(0x0D, 0x04, new byte[]{(byte) irq});
        send(0x0D, 0x01, concat(new byte[]{(byte) uart.length}, uart));
    }

    private void serve(BluetoothSocket served, InputStream fromHost, OutputStream toHost) {
        boolean seenConnected = false;
        try {
            while (!dropRequested) {
                boolean connected = served.isConnected();
                seenConnected |= connected;
                if (seenConnected && !connected) {
                    break;
                }
                byte[] frame;
                while ((frame = nextFrame()) != null) {
                    toHost.write(frame);
                    toHost.flush();
                }
                if (fromHost.available() > 0) {
                    byte[] buffer = new byte[fromHost.available()];
                    receive(buffer, fromHost.read(buffer));
                } else {
                    Thread.sleep(2);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the host closed its end
        } finally {
            try {
                toHost.close();
            } catch (IOException ignored) {
            }
            if (socket == served) {
                socket = null;
            }
        }
    }

    /** The next frame to send, or null; an empty marker makes the unit take a moment first. */
    private byte[] nextFrame() throws InterruptedException {
        byte[] frame = outbound.poll();
        if (frame != null && frame.length == 0) {
            Thread.sleep(200);
            frame = outbound.poll();
        }
        return frame;
    }

    /** Reads command bytes from the host; each complete "$...$" command is answered. */
    synchronized void receive(byte[] bytes, int count) {
        pending.append(new String(bytes, 0, count, StandardCharsets.US_ASCII));
        int end;
        while ((end = pending.indexOf("$", 1)) > 0 && pending.charAt(0) == '$') {
            String command = pending.substring(1, end);
            pending.delete(0, end);
            if (!command.isEmpty()) {
                commands.add(command);
                answer(command);
            }
        }
    }

    /**
     * Serves a Bluetooth LE connection: the unit connects, offers its NODE service, and sends each
     * frame as notifications of its data characteristic, 20 bytes at most each.
     */
    void attach(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(LE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(LE_COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(LE_DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(data);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        dropRequested = false;
        outbound.clear();
        leGatt = gatt;
        Thread thread = new Thread(() -> {
            BluetoothGattCallback host = shadow.getGattCallback();
            host.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            try {
                while (!dropRequested) {
                    byte[] frame;
                    // Frames go out as notifications without the host enabling them, and the data
                    // characteristic has no client configuration descriptor, whereas a GATT server
                    // notifies only a client that has enabled notifications there.
                    while ((frame = nextFrame()) != null) {
                        for (int start = 0; start < frame.length; start += 20) {
                            data.setValue(Arrays.copyOfRange(frame, start, Math.min(start + 20, frame.length)));
                            host.onCharacteristicChanged(gatt, data);
                        }
                    }
                    Thread.sleep(2);
                }
            } catch (InterruptedException e) {
                // the run is over
            }
            leGatt = null;
            host.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }, "stand-in-node-le-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(String command) {
        String[] args = command.split(",", -1);
        switch (args[0]) {
            case "VER":
                send(0x05, 0x12, new byte[]{(byte) firmwareMajor, (byte) firmwareMinor});
                send(0x05, 0x20, modelCode.getBytes(StandardCharsets.US_ASCII));
                break;
            case "STATALLMODS":
                send(0x05, 0x0B, concat(new byte[]{(byte) typeA, (byte) typeB, (byte) subTypeA, (byte) subTypeB,
                        (byte) hardwareA, (byte) hardwareB}, serial(motionSerial), serial(serialA), serial(serialB)));
                break;
            case "BATT":
                send(0x05, 0x00, f32(battery));
                break;
            case "QM?":
                send(0x05, 0x11, new byte[]{(byte) quietMode});
                break;
            case "QM":
                quietMode = Integer.parseInt(args[1]);
                break;
            case "CRYPTORD":
                for (int block = 0; block < 16; block++) {
                    for (int half = 0; half < 2; half++) {
                        byte[] data = new byte[16];
                        System.arraycopy(cryptoData, block * 32 + half * 16, data, 0, 16);
                        send(0x05, 0x10, concat(new byte[]{(byte) block, (byte) half}, data));
                    }
                }
                break;
            case "KORECONF":
                send(0x05, 0x14, koreConfiguration);
                break;
            case "KORE":
                streamMotion(args);
                break;
            case "AHRS":
                int mode = Integer.parseInt(args[1]);
                if ((mode & 1) != 0) {
                    send(0x02, 0x01, concat(f32(yawPitchRoll[0]), f32(yawPitchRoll[1]), f32(yawPitchRoll[2]), new byte[2]));
                }
                if ((mode & 2) != 0) {
                    send(0x02, 0x02, concat(f32(quaternion[0]), f32(quaternion[1]), f32(quaternion[2]), f32(quaternion[3]), new byte[2]));
                }
                break;
            case "HSAC":
                send(0x15, 0x02, be16("1".equals(args[1]) ? 1 : 0));
                break;
            case "HSACF":
                send(0x15, 0x01, concat(be32(highSpeedSamples.length), f32(highSpeedHz), new byte[]{0, 1}));
                for (short[] sample : highSpeedSamples) {
                    sendRaw(concat(be16(sample[0]), be16(sample[1]), be16(sample[2])));
                }
                sendRaw(new byte[0]);
                send(0x15, 0x01, concat(be32(0), f32(highSpeedHz), new byte[]{0, 1}));
                break;
            case "CLIMA":
                streamClima("1".equals(args[6]));
                break;
            case "IRTHRM":
                if ("1".equals(args[1])) {
                    streamTherma("1".equals(args[5]));
                }
                break;
            case "IRTHRME":
                if ("1".equals(args[1])) {
                    streamTherma(false);
                }
                break;
            case "TCPL":
                if ("1".equals(args[1])) {
                    send(0x09, 0x00, f32(thermocoupleTemperature));
                }
                break;
            case "OXABP?":
                send(0x07, "1".equals(args[1]) ? 0x12 : 0x13, f32(oxaBaseline));
                break;
            case "OXABP":
                oxaBaseline = Float.parseFloat(args[2]);
                break;
            case "OXA":
                if (args.length > 1 && !"0".equals(args[1])) {
                    send(0x07, "2".equals(args[1]) ? 0x01 : 0x02, f32(oxaReading));
                }
                break;
            case "OXACO2BGCAL":
            case "OXACO2NCAL":
                send(0x07, 0x20, new byte[]{(byte) co2CalibrationStatus});
                break;
            case "BARC_BTN":
                if ("?".equals(args[1])) {
                    send(0x0C, 0x01, new byte[]{(byte) (barcodeButton ? 1 : 0)});
                } else {
                    barcodeButton = "1".equals(args[1]);
                }
                break;
            case "BARC":
                if (!"0".equals(args[1])) {
                    send(0x0C, 0x0C, concat(barcode.getBytes(StandardCharsets.US_ASCII), new byte[]{0}));
                }
                break;
            case "DLOG?":
                send(0x20, 0x01, new byte[]{(byte) (dataLogging ? 1 : 0)});
                break;
            case "DLOG":
                dataLogging = !"0".equals(args[1]);
                break;
            case "DLOGP?":
                send(0x20, 0x02, new byte[]{(byte) dataLogPeriod});
                break;
            case "DLOGP":
                dataLogPeriod = Integer.parseInt(args[1]);
                break;
            case "DLOGA":
                if (args.length > 1) {
                    dataLogAllowed = "1".equals(args[1]);
                } else {
                    send(0x20, 0x03, new byte[]{(byte) (dataLogAllowed ? 1 : 0)});
                }
                break;
            case "DLOGFREE":
                send(0x20, 0x04, le32(dataLogFreeSpace));
                break;
            case "DLOGFETCH":
            case "DLOGFETCHRNG":
                boolean range = args[0].equals("DLOGFETCHRNG");
                if (args.length > 2 && !range) {
                    send(0x20, 0x06, le32(loggedTemperatures.size()));
                } else {
                    long from = range ? Long.parseLong(args[2]) : Long.MIN_VALUE;
                    long to = range ? Long.parseLong(args[3]) : Long.MAX_VALUE;
                    synchronized (loggedTemperatures) {
                        for (int[] entry : loggedTemperatures) {
                            if (entry[1] < from || entry[1] > to) {
                                continue;
                            }
                            send(0x20, 0x88, le32(entry[1]));
                            send(0x04, 0x00, concat(le32(entry[0]), le32(climaPressure)));
                        }
                    }
                    send(0x20, 0x05, new byte[]{0});
                }
                break;
            case "DLOGCLEAR":
                loggedTemperatures.clear();
                send(0x20, 0x05, new byte[]{1});
                break;
            case "VERA":
            case "TRI":
                send(0x06, 0x00, concat(le16(chromaSense[0]), le16(chromaSense[1]), le16(chromaSense[2]), le16(chromaSense[3])));
                break;
            case "VERAT":
                send(0x06, 0x02, f32(chromaTemperature));
                break;
            case "PHOTONCAP":
                ByteArrayOutputStream pixels = new ByteArrayOutputStream();
                for (int pixel : photonPixels) {
                    pixels.write(be16(pixel), 0, 2);
                }
                send(0x08, 0x01, pixels.toByteArray());
                break;
            default:
                // LEDs, rename, reboot, sleep, calibrations and unknown commands need no answer
                break;
        }
    }

    private void streamMotion(String[] args) {
        boolean acc = "1".equals(args[1]), gyro = "1".equals(args[2]), mag = "1".equals(args[3]);
        boolean stamped = args.length > 6 && "1".equals(args[6]);
        int mask = (acc ? 1 : 0) | (gyro ? 2 : 0) | (mag ? 4 : 0);
        if (mask == 0) {
            return;
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (short[] block : new short[][]{acc ? acceleration : null, gyro ? rotation : null, mag ? magneticField : null}) {
            if (block != null) {
                payload.write(concat(be16(block[0]), be16(block[1]), be16(block[2])), 0, 6);
            }
        }
        if (stamped) {
            payload.write(le16(streamDeltaMillis), 0, 2);
        }
        send(0x01, mask | (stamped ? 8 : 0), payload.toByteArray());
    }

    private void streamClima(boolean stamped) {
        byte[] delta = stamped ? le16(streamDeltaMillis) : new byte[0];
        int stamp = stamped ? 0x10 : 0;
        send(0x04, stamp, concat(le32(climaTemperatureTenths), le32(climaPressure), delta));
        send(0x04, 0x01 | stamp, concat(le16(climaHumidityHundredths), delta));
        send(0x04, 0x03 | stamp, concat(f32(climaLight), delta));
    }

    private void streamTherma(boolean stamped) {
        if (stamped) {
            send(0x03, 0x13, concat(f32(thermaTemperature), le16(streamDeltaMillis)));
        } else {
            send(0x03, 0x03, f32(thermaTemperature));
        }
    }

    private void send(int prefixHi, int prefixLo, byte[] payload) {
        sendRaw(concat(new byte[]{(byte) prefixHi, (byte) prefixLo}, payload));
    }

    private void sendRaw(byte[] bytes) {
        outbound.add(bytes);
    }

    private static byte[] serial(String hex) {
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] f32(float value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }

    private static byte[] le32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static byte[] le16(int value) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array();
    }

    private static byte[] be16(int value) {
        return ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort((short) value).array();
    }

    private static byte[] be32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(value).array();
    }
}
