/*
 * Models a Bluetooth device with a built-in motion sensor slot and two module ports (A and B). It
 * sends ASCII commands wrapped in `$...$` through a subclass-supplied CommunicationController and
 * parses the binary status frames that come back. Received bytes go to processBytes, which
 * assembles a two-byte prefix and asks this class, its DataLogSetting and the three sensor slots,
 * through PrefixAnalyzer.canRead, for a payload length and a MessageConsumer. Each consumer then
 * updates shared state such as the firmware version, battery level, crypto buffer and sensor
 * array, and reports the change through DefaultNotifier. connect must run before bytes arrive,
 * because it fills the prefix table that canRead reads. A static Factory and DeviceManager keep
 * one instance per Bluetooth address.
 */
package com.welnemex.framework.node;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.welnemex.application.NodeApplication;
import com.welnemex.framework.chroma.service.ChromaServiceHandler;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.devices.VTDevice;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.manager.DeviceManager;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.framework.node.interfaces.PrefixAnalyzer;
import com.welnemex.framework.web.NodeWeb;
import com.welnemex.math.ByteUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unused")
public abstract class NodeDevice implements VTDevice,
        PrefixAnalyzer {

    /**
     * Shared registry of every device made by the Factory; both factory methods look up an address
     * here before building a new device, so one address maps to one instance.
     */
    private static final DeviceManager<NodeDevice> MANAGER = new DeviceManager<>();
    private static final Factory FACTORY = new Factory();

    /**
     * Size of the assembled crypto buffer: 16 blocks of 32 bytes each (two 16-byte halves per
     * block) give 16 × 32 = 512.
     */
    public static final int CRYPTO_SIZE = 512;

    private int mConnectionStatus;

    /**
     * Fixed at construction from the BluetoothDevice type constant that the Factory matched on.
     */
    private final int mBluetoothDeviceType;
    private String mAddress;
    private String mDeviceName;
    @NonNull
    private final AtomicInteger mSignalStrength;
    @NonNull
    private final AtomicInteger mConnectionHandle;
    private boolean mIsConnected;


    @NonNull
    private final AtomicReference<Float> mBatteryLevel;
    private NodeEnums.QuietModeSetting mQuietMode;

    @NonNull private final AtomicReference<String> mModelName;
    /**
     * Filled block by block by processStatusCryptoDataReading; a fresh array replaces it when
     * block 0, half 0 arrives.
     */
    private byte[] mCryptoData;
    @NonNull private final DataLogSetting mDatalogSettings;
    /**
     * Indexed by NodeEnums.ModuleLocation ordinal. The constructor fills only the PortA and PortB
     * slots, so the Motion slot stays null until the first all-modules frame creates the motion
     * sensor.
     */
    @NonNull private final BaseSensor[] sensorDevices;

    /**
     * Set once the first all-modules frame yields a motion sensor while connected; reset(true)
     * clears it again.
     */
    protected final AtomicBoolean isInitialized = new AtomicBoolean(false);


    @Override
    public abstract CommunicationController getCommunicationController();

    /**
     * -1 until a version frame arrives; processMotionSerial refuses to build the motion sensor
     * while it is still -1.
     */
    private int majorVersion;
    private int minorVersion;
    private long startTime;

    /**
     * The parser buffers and mByteIndex are allocated before reset(true), because reset writes to
     * mByteIndex and would fail on a null field.
     */
    public NodeDevice(final String address, final int deviceType) {
        mBluetoothDeviceType = deviceType;
        mAddress = address;
        mSignalStrength = new AtomicInteger(-1000);
        mConnectionHandle = new AtomicInteger(-1);
        mBatteryLevel = new AtomicReference<>(-1.0f);
        mQuietMode = NodeEnums.QuietModeSetting.UNKNOWN;
        mModelName = new AtomicReference<>("Not Available");
        mCryptoData = new byte[CRYPTO_SIZE];
        mDatalogSettings = new DataLogSetting();

        sensorDevices = new BaseSensor[3];
        // Both ports start as empty BaseSensor placeholders, so the port getters and the sensor
        // finders can call getModuleType without a null check.
        sensorDevices[NodeEnums.ModuleLocation.PortA.ordinal()] = new BaseSensor(NodeEnums.ModuleLocation.PortA);
        sensorDevices[NodeEnums.ModuleLocation.PortB.ordinal()] = new BaseSensor(NodeEnums.ModuleLocation.PortB);

        mPrefixBuffer = new byte[PREFIX_SIZE];
        mPayloadBuffer = new byte[PAYLOAD_SIZE];
        mByteIndex = new AtomicInteger(0);

        reset(true);

        majorVersion = -1;
        minorVersion = 0;

    }

    public int getBluetoothDeviceType() {
        return mBluetoothDeviceType;
    }

    public boolean isInitialized() {
        return isInitialized.get();
    }

    @Override
    public String getName() {
        // Falls back from the advertised name, to the address, to a fixed label. For example, a
        // device with no name but address set returns its address.
        return mDeviceName != null ? mDeviceName : mAddress != null ? mAddress : "Unknown Device";
    }

    public void setName(final String deviceName) {
        mDeviceName = deviceName;
    }

    @Override
    public int getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(final int deviceStatus) {
        mConnectionStatus = deviceStatus;
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Setter that shares the getter's name; processStatusAllModulesReading reads this flag to
     * decide whether initialization can complete.
     */
    public void isConnected(final boolean isConnected) {
        mIsConnected = isConnected;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    public String getModel() {
        return mModelName.get();
    }

    public BluetoothDevice getBluetoothDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Builds a BluetoothDevice from the stored address on each call; no BluetoothDevice is
        // kept in this object.
        return adapter.getRemoteDevice(this.getAddress());
    }

    @NonNull
    public DataLogSetting getDatalogSettings() {
        return mDatalogSettings;
    }

    public Float getBatteryLevel() {
        return mBatteryLevel.get();
    }

    public Integer getConnectionHandle() {
        return mConnectionHandle.get();
    }

    public void setConnectionHandle(Integer connectionHandle) {
        mConnectionHandle.getAndSet(connectionHandle);
    }

    public Integer getSignalStrength() {
        return mSignalStrength.get();
    }

    public void setSignalStrength(@NonNull Integer signalStrength) {
        mSignalStrength.set(signalStrength);
    }

    @NonNull
    public ByteBuffer getCryptoData() {
        // Returns a copy in little-endian order, so a caller reading or changing the buffer cannot
        // touch the array that later crypto blocks are written into.
        byte[] copy = new byte[mCryptoData.length];
        System.arraycopy(mCryptoData, 0, copy, 0, mCryptoData.length);
        return ByteBuffer.wrap(copy).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Nullable
    public OxaSensor getOxaSensor(@NonNull NodeEnums.ModuleLocation location) {
        // OXA could be on any port, so don't specify type. We have to verify this is an oxa.
        BaseSensor sensor = sensorDevices[location.ordinal()];
        // Returns null for any sensor in that slot that is not an OxaSensor, including the empty
        // placeholder and a still-null Motion slot.
        return sensor instanceof OxaSensor ? (OxaSensor) sensor : null;
    }

    @Nullable
    public ColorSensor findFirstColorSensor() {
        // Port A wins when both ports hold a ColorSensor. A CHROMA module reads as a plain
        // BaseSensor until the service-loaded subclass replaces it, so this returns null in the
        // meantime.
        return (getSensorOnPortA() instanceof ColorSensor)? (ColorSensor) getSensorOnPortA() :
                (getSensorOnPortB() instanceof ColorSensor)? (ColorSensor) getSensorOnPortB() : null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BaseSensor> T findSensor(@NonNull NodeEnums.ModuleType moduleType) {
        BaseSensor sensorAttributesPortA = getSensorOnPortA();
        BaseSensor sensorAttributesPortB = getSensorOnPortB();
        // Checks port A first and returns only the first match. With the same module type on both
        // ports, port B's sensor is reachable only through findAllSensors.
        if (sensorAttributesPortA.getModuleType() == moduleType) {
            return (T) sensorAttributesPortA;
        }
        else if (sensorAttributesPortB.getModuleType() == moduleType) {
            return (T) sensorAttributesPortB;
        }
        else {
            return null;
        }
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends BaseSensor> List<T> findAllSensors(@NonNull NodeEnums.ModuleType moduleType) {
        // Returns an empty list rather than null when neither port matches; matches appear in port
        // A, then port B order.
        List<T> sensors = new LinkedList<>();
        BaseSensor sensorAttributesPortA = getSensorOnPortA();
        BaseSensor sensorAttributesPortB = getSensorOnPortB();
        if (sensorAttributesPortA.getModuleType() == moduleType) {
            sensors.add((T) getSensorOnPortA());
        }
        if (sensorAttributesPortB.getModuleType() == moduleType) {
            sensors.add((T) getSensorOnPortB());
        }
        return sensors;
    }

    public BaseSensor getSensorOnPortA() {
        return sensorDevices[NodeEnums.ModuleLocation.PortA.ordinal()];
    }

    public BaseSensor getSensorOnPortB() {
        return sensorDevices[NodeEnums.ModuleLocation.PortB.ordinal()];
    }

    public void setSensor(@NonNull NodeEnums.ModuleLocation location, BaseSensor sensor) {
        // Replaces the slot without dispatching any notifier event; callers such as
        // processStatusAllModulesReading dispatch removed and connected events themselves.
        sensorDevices[location.ordinal()] = sensor;
    }

    public NodeEnums.QuietModeSetting getQuietMode() {
        return mQuietMode;
    }

    synchronized void setQuietMode(NodeEnums.QuietModeSetting quietModeSetting) {
        mQuietMode = quietModeSetting;
    }

    public void requestVersion() {
        sendString("$VER$");
    }

    /**
     * Queues one combined version and all-modules request, then four data-log queries. Their
     * replies arrive later as frames through processBytes and are not awaited here.
     */
    public void initSensors() {
        startTime = System.currentTimeMillis();
        requestSensorUpdate();
        getDatalogSettings().requestState();
        getDatalogSettings().requestPeriod();
        getDatalogSettings().requestFreeMemorySpace();
        getDatalogSettings().requestAllowedState();
    }

    public void requestSensorUpdate() {
        Log.d("Node.Framework", "initSensors called");
        // Asks for the firmware version before the module status in one send, so
        // processMotionSerial has a major version when the all-modules frame is parsed.
        sendString("$VER$$STATALLMODS$");
    }

    public void requestBatteryLevel() {
        sendString("$BATT$");
    }

    public void requestCryptoData() {
        // Location 0 is sent when neither port has a CHROMA module, 1 for port A and 2 for port B.
        // Port A takes precedence when both ports hold one.
        int cryptoLocation = 0;

        if (getSensorOnPortA().getModuleType() == NodeEnums.ModuleType.CHROMA) {
            cryptoLocation = 1;
        } else if (getSensorOnPortB().getModuleType() == NodeEnums.ModuleType.CHROMA) {
            cryptoLocation = 2;
        }
        String command = "$CRYPTORD," + cryptoLocation + "$";
        sendString(command);
    }

    public void disableAllStreaming() {
        // The motion slot is checked directly, because getMotionSensor would send a sensor update
        // request when the slot is null.
        if (null != sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()]) {
            getMotionSensor().stopSensor();
        }
        // Port sensors are stopped only when they implement Streamable; empty placeholders and
        // non-streaming modules are skipped.
        if (null != sensorDevices[NodeEnums.ModuleLocation.PortA.ordinal()] && sensorDevices[NodeEnums.ModuleLocation.PortA.ordinal()] instanceof SensorAttributes.Streamable) {
            ((SensorAttributes.Streamable)getSensorOnPortA()).stopSensor();
        }
        if(null != sensorDevices[NodeEnums.ModuleLocation.PortB.ordinal()] && sensorDevices[NodeEnums.ModuleLocation.PortB.ordinal()]  instanceof SensorAttributes.Streamable) {
            ((SensorAttributes.Streamable)getSensorOnPortB()).stopSensor();
        }
    }

    @Nullable
    public MotionSensor getMotionSensor() {
        // A null slot triggers a fresh module request, but this call still returns null. Callers
        // must check, and the sensor appears only after the resulting all-modules frame is parsed.
        BaseSensor sensor = sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()];
        if (sensor == null) {
            requestSensorUpdate();
        }
        return (MotionSensor) sensor;
    }

    void setMotionSensor(@NonNull MotionSensor motionSensor) {
        sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()] = motionSensor;
    }

    public void requestQuietModeStatus() {
        sendString("$QM?$");
    }

    public void requestQuietMode(@NonNull final NodeEnums.QuietModeSetting quietMode) {
        // Sends the change and a status query in one string, so the device's reply to the query
        // refreshes mQuietMode through processStatusQuietMode.
        String command = "$QM," + quietMode.toInteger() + "$";
        sendString(command + "$QM?$");
    }

    public void requestLedABlue(final short aBluePwm, final short bBluePwm, final short aRedPwm, final short bRedPwm) {
        // Leaves the last two fields, duration and pulse frequency, at 0. requestLedsOn sets the
        // duration and ledsPulse sets both.
        String command = "$SLED," + aBluePwm + "," + bBluePwm + "," + aRedPwm + "," + bRedPwm + ",0,0$";
        sendString(command);
    }

    public void requestLedsOn(final byte aBluePwm, final byte bBluePwm, final byte aRedPwm, final byte bRedPwm, final short duration) {
        String command = "$SLED," + aBluePwm + "," + bBluePwm + "," + aRedPwm + "," + bRedPwm + "," + duration + ",0$";
        sendString(command);
    }

    public void ledsPulse(final byte aBluePwm, final byte bBluePwm, final byte aRedPwm, final byte bRedPwm, final short duration, final short pulseFrequency) {
        String command = "$SLED," + aBluePwm + "," + bBluePwm + "," + aRedPwm + "," + bRedPwm + "," + duration + "," + pulseFrequency + "$";
        sendString(command);
    }

    public void ledsOff() {
        String command = "$SLED,0,0,0,0,0,0$";
        sendString(command);
    }

    public void ledRestoreDefaultBehavior() {
        String command = "$CLED$";
        sendString(command);
    }

    public void renameDevice(@NonNull final String name) {
        // Changes the local name before sending, so getName shows the new name even if the send
        // fails.
        this.mDeviceName = name;
        String command = "$ATSN," + name + "$";
        sendString(command);
    }

    public void reboot() {
        sendString("$RST$");
    }

    public void requestSleepBehavior(final boolean sleepAllowed) {
        // The flag is inverted on the wire: allowing sleep sends 0 and forbidding it sends 1.
        sendString("$SLDSB," + (sleepAllowed ? "0$" : "1$"));
    }

    @Override
    public void connect() {
        // The table must exist before the controller starts delivering bytes; otherwise canRead's
        // lookup finds no entry for any status prefix.
        buildPrefixLookupTable();
        getCommunicationController().connect(getAddress());
    }

    @Override
    public void disconnect() {
        // After clearing, every status prefix lookup yields null and canRead throws, so
        // findFrameConsumer treats status frames as unknown until the next connect.
        prefixMap.clear();
        getCommunicationController().disconnect(getAddress());
    }

    public boolean sendBytes(byte[] data, int off, int len) {
        return getCommunicationController().sendBytes(data, off, len);
    }

    public boolean sendString(@NonNull String data) {
        // Every command is also echoed to standard output before the controller's result is
        // returned.
        System.out.println("SEND: " + data);
        return getCommunicationController().sendString(data);
    }

    /**
     * Each entry maps the prefix low byte to a two-element array, {Integer payload length,
     * MessageConsumer}, which canRead copies into the caller's out array. A second connect puts
     * the same keys again and replaces the entries.
     */
    private void buildPrefixLookupTable() {
        // each entry: prefix -> { payload length, consumer }
        prefixMap.put(PrefixByteCodes.STATUS_VERSION, new Object[]{2, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusVersion(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        prefixMap.put(PrefixByteCodes.STATUS_MODEL, new Object[]{4, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusModel(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        // 24 bytes: two module types, two subtypes, two hardware versions, then three 6-byte
        // serials (motion, A, B), giving 6 + 18 = 24.
        prefixMap.put(PrefixByteCodes.STATUS_ALL_MODULES, new Object[]{24, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusAllModulesReading(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        // Four bytes, read as a little-endian float by processStatusBattReading.
        prefixMap.put(PrefixByteCodes.STATUS_B, new Object[]{4, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusBattReading(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        // Push and release frames carry a 1-byte payload that their consumers never read; only the
        // prefix matters.
        prefixMap.put(PrefixByteCodes.STATUS_BUTTON_PUSH, new Object[]{1, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                DefaultNotifier
                        .instance().dispatchButtonDidPressed(NodeDevice.this, true);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        prefixMap.put(PrefixByteCodes.STATUS_BUTTON_RLS, new Object[]{1, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                DefaultNotifier
                        .instance().dispatchButtonDidPressed(NodeDevice.this, false);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        prefixMap.put(PrefixByteCodes.STATUS_MODULES, new Object[]{2, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusModuleReading(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        prefixMap.put(PrefixByteCodes.STATUS_MOD_SUBTYPES, new Object[]{2, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusSubModuleReading(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        prefixMap.put(PrefixByteCodes.STATUS_MOD_VER, new Object[]{2, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusModuleVersionReading(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        // 7 bytes: the location, then the module's 6-byte serial.
        prefixMap.put(PrefixByteCodes.STATUS_SERIAL, new Object[]{7, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusSerialReading(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        // 18 bytes: a block number, a half-block offset, then 16 data bytes.
        prefixMap.put(PrefixByteCodes.STATUS_CRYPTO_DATA, new Object[]{18, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusCryptoDataReading(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
        prefixMap.put(PrefixByteCodes.STATUS_QUIETMODE, new Object[]{1, new MessageConsumer() {
            @Override
            public int process_message(byte[] value, int offset, int length) {
                processStatusQuietMode(value, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
    }

    @Override
    public boolean canRead(byte prefixHi, byte prefixLo, Object[] out_params) {
        // status prefixes start with 5; low byte 20 is not handled here
        boolean good_sig = ((prefixHi == PrefixByteCodes.STATUS) && (prefixLo != PrefixByteCodes.STATUS_KORE_CONF));

        if (good_sig) {
            Object[] param_arr;
            // SparseArray.get returns null for a low byte with no entry, so reading param_arr then
            // throws. findFrameConsumer catches that and reports the prefix as unknown.
            param_arr = prefixMap.get((int) prefixLo);
            out_params[0] = param_arr[0];
            out_params[1] = param_arr[1];
        }
        return good_sig;
    }

    @Override
    public boolean equals(Object o) {
        boolean results;
        if (o == this) {
            results = true;
        } else if (o instanceof NodeDevice) {
            // Equal only when both the address and the connection handle match.
            if (((NodeDevice) o).getAddress().equals(getAddress()) &&
                    ((NodeDevice) o).getConnectionHandle().equals(getConnectionHandle())) {
                results = true;
            } else {
                results = false;
            }
        } else {
            results = false;
        }
        return results;
    }

    @Override
    public int hashCode() {
        int result = 155;
        // Uses the same two fields as equals, so equal devices hash alike. For example, an address
        // hash of 10 and handle 3 give (155 + 10) × 5 + 3 = 828.
        result = (result + this.getAddress().hashCode()) * 5;
        result += this.getConnectionHandle().hashCode();
        return result;
    }

    /**
     * A partial reset only restarts frame assembly at the first prefix byte. A complete reset also
     * clears isInitialized, so the next all-modules frame dispatches init completion again.
     */
    public void reset(boolean complete_reset){
        if(complete_reset){
            isInitialized.set(false);
        }
        mByteIndex.set(0);
    }

    /**
     * Feeds bytes received from the device to the frame parser. Frames are
     * [prefix hi][prefix lo][payload]; the analyzer that claims the prefix gives the payload
     * length (-1 for a frame its consumer ends itself) and the consumer. Call it from one thread,
     * not the main one.
     */
    public synchronized void processBytes(byte[] data, int off, int len) {
        for (int i = off; i < off + len; i++) {
            processByte(data[i]);
        }
    }

    private void processByte(byte b) {
        // The index counts bytes taken for the current frame: 0 and 1 are the prefix, and 2 onward
        // map to payload positions 0 onward.
        int idx = mByteIndex.getAndIncrement();
        if (idx < PREFIX_SIZE) {
            mPrefixBuffer[idx] = b;
            // The consumer search runs once both prefix bytes are present. For example, junk byte
            // J followed by a valid pair H, L gives [J,H] (unknown), which slides to [H], and then
            // [H,L] is looked up.
            if (idx == PREFIX_SIZE - 1 && !findFrameConsumer()) {
                // Nobody knows this prefix, so its length is unknown: slide on by one byte.
                mPrefixBuffer[0] = mPrefixBuffer[1];
                mByteIndex.set(1);
            }
            return;
        }
        // The payload length so far. For a fixed 4-byte frame, indices 2 through 5 give counts 1
        // through 4, and the consumer is called at count 4.
        int count = idx - PREFIX_SIZE + 1;
        if (count > mPayloadBuffer.length) {
            // Grows by doubling only when a frame is longer than the buffer; for example, the 41st
            // payload byte turns 40 into 80. Fixed lengths are already pre-sized by
            // findFrameConsumer.
            mPayloadBuffer = Arrays.copyOf(mPayloadBuffer, mPayloadBuffer.length * 2);
        }
        mPayloadBuffer[count - 1] = b;
        // A negative length means the consumer is called after every byte with the whole payload
        // so far, and it decides when the frame ends.
        if (mFrameLength < 0 || count == mFrameLength) {
            int result = mFrameConsumer.process_message(mPayloadBuffer, 0, count);
            if (result == MessageConsumer.RESET_BUFFER_POSITION_AND_LENGTH) {
                // The consumer takes the next payload without a new prefix.
                mByteIndex.set(PREFIX_SIZE);
            } else if (result != MessageConsumer.MESSAGE_INCOMPLETE) {
                // Any result other than incomplete or reset-position ends the frame, and the next
                // byte is treated as a new prefix high byte.
                reset(false);
            }
        }
    }

    /**
     * Asks the status table, the data log and the sensors in turn; an analyzer that throws does
     * not know the prefix, and the next ones are not asked.
     */
    private boolean findFrameConsumer() {
        // The order sets precedence: status, then data log, then motion, port A and port B. The
        // first analyzer that returns true wins, and null slots are skipped.
        PrefixAnalyzer[] analyzers = {this, mDatalogSettings,
                sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()],
                sensorDevices[NodeEnums.ModuleLocation.PortA.ordinal()],
                sensorDevices[NodeEnums.ModuleLocation.PortB.ordinal()]};
        for (PrefixAnalyzer analyzer : analyzers) {
            try {
                if (analyzer != null && analyzer.canRead(mPrefixBuffer[0], mPrefixBuffer[1], mFrameState)) {
                    // mFrameState is one reused out array: slot 0 holds the boxed payload length
                    // and slot 1 the consumer, as placed by canRead.
                    mFrameLength = (Integer) mFrameState[0];
                    mFrameConsumer = (MessageConsumer) mFrameState[1];
                    if (mFrameLength > mPayloadBuffer.length) {
                        // A fresh, larger array replaces the old one without copying, since no
                        // payload byte of this frame has been written yet.
                        mPayloadBuffer = new byte[mFrameLength];
                    }
                    return true;
                }
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }




    @NonNull
    public static DeviceManager<NodeDevice> getManager() {
        return MANAGER;
    }

    @NonNull
    public static Factory getFactory() {
        return FACTORY;
    }




    protected void processStatusModuleVersionReading(byte[] data, int offset) {
        // The payload is not read; the event is dispatched and a full module status is requested
        // to pick up the change.
        DefaultNotifier.instance().dispatchModuleVersions(this);
        requestSensorUpdate();
    }

    protected void processStatusSubModuleReading(byte[] data_buf, int index) {

        DefaultNotifier.instance().dispatchSubModuleUpdate(this);
        requestSensorUpdate();
    }

    @NonNull
    public String getFirmwareVersion() {
        // Reads "-1.0" until a version frame has been parsed.
        return majorVersion  + "." + minorVersion;
    }

    protected void processStatusVersion(byte[] data, int offset) {
        int payloadIndex = offset;
        // Both version bytes are kept as signed values, so the stored fields reflect Java byte
        // conversion.
        byte majorVersion=data[payloadIndex];
        payloadIndex++;
        byte minorVersion=data[payloadIndex];
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;

        // The update check is queued through the notifier's submit rather than run inline. The
        // version event below is dispatched right away, without waiting for that check.
        DefaultNotifier.instance().submit(new Runnable() {
            @Override
            public void run() {
                //ring out alerts if firmware needs an updating.
                if (NodeWeb.needsFirmwareUpdate(NodeDevice.this)) {
                    DefaultNotifier.instance().dispatchFirmwareVersionUpdate(NodeDevice.this);
                }
            }
        });
        DefaultNotifier.instance().dispatchFirmwareVersion(this);

    }

    protected void processStatusAllModulesReading(byte[] data, int offset) {
        Log.d("Node.Framework", "processStatusAllModulesReading isInit=" + isInitialized());
        // Battery level is requested on every all-modules frame, so each module refresh also
        // brings a battery update.
        requestBatteryLevel();

        int payloadIndex = offset;

        NodeEnums.ModuleType moduleA = NodeEnums.ModuleType.fromInteger(data[payloadIndex]);
        payloadIndex++;
        NodeEnums.ModuleType moduleB = NodeEnums.ModuleType.fromInteger(data[payloadIndex]);
        payloadIndex++;

        NodeEnums.ModuleSubType subModuleA = NodeEnums.ModuleSubType.fromInteger(moduleA, (int) data[payloadIndex]);
        payloadIndex++;
        NodeEnums.ModuleSubType subModuleB = NodeEnums.ModuleSubType.fromInteger(moduleB, (int) data[payloadIndex]);
        payloadIndex++;

        byte hardwareVersionA = data[payloadIndex];
        payloadIndex++;
        byte hardwareVersionB = data[payloadIndex];
        payloadIndex++;

        // The motion serial sits after the six single-byte fields, at payload offset 6. Serials A
        // and B follow at offsets 12 and 18.
        String motionSerial = translateSerialFromBytes(data, payloadIndex);
        payloadIndex += 6;

        this.sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()] = processMotionSerial(motionSerial);
        // Null means no firmware version is known yet. The re-request sends version first, so the
        // retry normally finds one, and the port and initialization steps wait until then.
        if (null == this.sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()]) {
            Log.w("Node.Framework", "Unable to SetMotionSensor- Requesting Version and Retrying");
            requestSensorUpdate();
        } else {
            String serialA = translateSerialFromBytes(data, payloadIndex);
            payloadIndex += 6;
            String serialB = translateSerialFromBytes(data, payloadIndex);

            // For CHROMA, the version passed to the new sensor comes from its subtype, while the
            // outdated check below receives the raw hardware byte.
            BaseSensor sensorOnA = instantiateSensorFromConnectionInfo(moduleA, subModuleA, moduleA == NodeEnums.ModuleType.CHROMA ? ChromaDevice.GetVersionFromSubType(subModuleA) : hardwareVersionA, serialA, NodeEnums.ModuleLocation.PortA);

            // A slot counts as changed only when isOutdated says so. The old sensor gets a removed
            // event unless it was an empty placeholder, and the new one a connected event unless
            // its type is NONE.
            if (getSensorOnPortA().isOutdated(moduleA, subModuleA, hardwareVersionA, serialA)) {
                if (getSensorOnPortA().getModuleType() != NodeEnums.ModuleType.NONE)
                    DefaultNotifier.instance().dispatchSensorRemoved(this, getSensorOnPortA());

                setSensor(NodeEnums.ModuleLocation.PortA, sensorOnA);

                if (sensorOnA.getModuleType() == NodeEnums.ModuleType.CHROMA) {
                    sendInitRequest(ChromaServiceHandler.RequestCodes.ACTION_CHROMA_INITIALIZE, sensorOnA.getSerialNumber());
                } else if(sensorOnA.getModuleType() == NodeEnums.ModuleType.PHOTON) {
                    sendInitRequest(ChromaServiceHandler.RequestCodes.ACTION_PHOTON_INITIALIZE, sensorOnA.getSerialNumber());
                }
                if (sensorOnA.getModuleType() != NodeEnums.ModuleType.NONE)
                    DefaultNotifier.instance().dispatchSensorConnected(this, sensorOnA);

            }
            // When the port did not change, the service is asked again as long as the slot still
            // holds a plain sensor instead of the loaded subclass.
            else if(sensorOnA.getModuleType() == NodeEnums.ModuleType.CHROMA && !(getSensorOnPortA() instanceof ColorSensor)) {
                //sensor not yet initialized in memory, so we need to tell the service to load it
                sendInitRequest(ChromaServiceHandler.RequestCodes.ACTION_CHROMA_INITIALIZE, sensorOnA.getSerialNumber());
            } else if (sensorOnA.getModuleType() == NodeEnums.ModuleType.PHOTON && !(getSensorOnPortA() instanceof PhotonSensor)) {
                sendInitRequest(ChromaServiceHandler.RequestCodes.ACTION_PHOTON_INITIALIZE, sensorOnA.getSerialNumber());
            }

            BaseSensor sensorOnB = instantiateSensorFromConnectionInfo(moduleB, subModuleB, moduleB == NodeEnums.ModuleType.CHROMA ? ChromaDevice.GetVersionFromSubType(subModuleB) : hardwareVersionB, serialB, NodeEnums.ModuleLocation.PortB);

            // Port B follows the same rules as port A: removed and connected events are skipped
            // for NONE, and CHROMA and PHOTON modules ask the service to load their sensor.
            if (getSensorOnPortB().isOutdated(moduleB, subModuleB, hardwareVersionB, serialB)) {
                if (getSensorOnPortB().getModuleType() != NodeEnums.ModuleType.NONE)
                    DefaultNotifier.instance().dispatchSensorRemoved(this, getSensorOnPortB());

                if(sensorOnB.getModuleType() == NodeEnums.ModuleType.CHROMA) {
                    sendInitRequest(ChromaServiceHandler.RequestCodes.ACTION_CHROMA_INITIALIZE, sensorOnB.getSerialNumber());
                } else if(sensorOnB.getModuleType() == NodeEnums.ModuleType.PHOTON) {
                    sendInitRequest(ChromaServiceHandler.RequestCodes.ACTION_PHOTON_INITIALIZE, sensorOnB.getSerialNumber());
                }
                setSensor(NodeEnums.ModuleLocation.PortB, sensorOnB);
                if (sensorOnB.getModuleType() != NodeEnums.ModuleType.NONE)
                    DefaultNotifier.instance().dispatchSensorConnected(this, sensorOnB);


            }
            else if(sensorOnB.getModuleType() == NodeEnums.ModuleType.CHROMA && !(getSensorOnPortB() instanceof ColorSensor)) {
                //sensor not yet initialized in memory, so we need to tell the service to load it
                sendInitRequest(ChromaServiceHandler.RequestCodes.ACTION_CHROMA_INITIALIZE, sensorOnB.getSerialNumber());
            } else if (sensorOnB.getModuleType() == NodeEnums.ModuleType.PHOTON && !(getSensorOnPortB() instanceof PhotonSensor)) {
                sendInitRequest(ChromaServiceHandler.RequestCodes.ACTION_PHOTON_INITIALIZE, sensorOnB.getSerialNumber());
            }

            ((MotionSensor) this.sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()]).setHasCustomAccelerometer(
                    sensorOnA.getModuleType() == NodeEnums.ModuleType.ACCELEROMETER || sensorOnB.getModuleType() == NodeEnums.ModuleType.ACCELEROMETER);

            // Runs only on the first qualifying frame after a complete reset. It also overwrites
            // the connection status with the Android STATE_CONNECTED constant.
            if (!isInitialized.get() && isConnected()) {
                isInitialized.set(true);
                mConnectionStatus = BluetoothProfile.STATE_CONNECTED;
                DefaultNotifier.instance().dispatchOnInitCommunicationCompleted(this);
            }
        }
    }
    
    private void sendInitRequest(final int requestCode, final String chromaSerial) {

        // The bundle carries this device's address and the module's serial. The setup message is
        // dispatched only when the client's send result is not negative.
        NodeApplication.ChromaServiceClient chromaServiceClient = NodeApplication.getChromaServiceClient();
        Bundle data = new Bundle();
        data.putString(ChromaServiceHandler.RequestCodes.EXTRA_NODE_SERIAL, getAddress());
        data.putString(ChromaServiceHandler.RequestCodes.EXTRA_DEVICE_SERIAL, chromaSerial);
        if(chromaServiceClient.sendMessageInternal(requestCode, data) > -1) {
            DefaultNotifier
                    .instance().dispatchOnNodeSetupUpdate("Requesting setup from service");
        }
    }

    protected void processStatusModuleReading(byte[] data_buf, int index) {
        DefaultNotifier.instance().dispatchModulesUpdate(this);
        requestSensorUpdate();
    }


    protected void processStatusQuietMode(byte[] data, int offset) {
        int payloadIndex=offset;
        // The signed byte is widened to int before lookup, so values above 127 arrive as
        // negatives.
        int mode=data[payloadIndex];
        NodeEnums.QuietModeSetting qm = NodeEnums.QuietModeSetting.fromInteger(mode);
        setQuietMode(qm);
        DefaultNotifier.instance().dispatchQuietMode(this);
    }


    protected void processStatusBattReading(byte[] data, int offset) {
        // Decodes the 4-byte little-endian float at the offset and stores it before notifying, so
        // listeners see the new value.
        float batteryLevel = ByteUtilities.byteArrayToFloatLE(data, offset);
        mBatteryLevel.set(batteryLevel);
        DefaultNotifier.instance().dispatchBatteryUpdate(this);
    }


    private MotionSensor processMotionSerial(String serial) {
        MotionSensor sensor;

        if (null == this.sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()]) {
            if (-1 == majorVersion) {
                sensor = null;
            } else {
                 // The version string is built as text and parsed. For example, major 1 and minor
                 // 5 give "1.5", which parses to 1.5f.
                 float version = Float.parseFloat(majorVersion + "." + minorVersion);

                 sensor = new MotionSensor(serial,
                        getCommunicationController(), version);

                // An existing motion sensor is reused as is. A new one is created, stored and
                // announced only once, while the Motion slot is still null.
                setSensor(NodeEnums.ModuleLocation.Motion, sensor);
                DefaultNotifier.instance()
                        .dispatchSensorConnected(this, sensor);
            }
        } else {
            sensor = (MotionSensor) (this.sensorDevices[NodeEnums.ModuleLocation.Motion.ordinal()]);
        }
        return sensor;
    }


    @NonNull
    private String translateSerialFromBytes(byte[] data, int offset) {
        int payloadIndex = offset;
        // Formats six consecutive bytes as 12 uppercase hex digits, two per byte. For a Byte
        // argument, Java's %X prints the unsigned value, so byte -1 becomes "FF".
        String serial = String.format("%02X", data[payloadIndex]);
        payloadIndex++;
        serial += String.format("%02X", data[payloadIndex]);
        payloadIndex++;
        serial += String.format("%02X", data[payloadIndex]);
        payloadIndex++;
        serial += String.format("%02X", data[payloadIndex]);
        payloadIndex++;
        serial += String.format("%02X", data[payloadIndex]);
        payloadIndex++;
        serial += String.format("%02X", data[payloadIndex]);
        return serial;
    }


    protected void processStatusSerialReading(byte[] data, int offset) {
        int payloadIndex = offset;
        byte port=data[payloadIndex];

        NodeEnums.ModuleLocation[] locations = NodeEnums.ModuleLocation.values();
        // The port byte indexes ModuleLocation.values(). A negative or too-large value skips the
        // serial event but still triggers the update request.
        if (port >= 0 && port < locations.length) {
            NodeEnums.ModuleLocation portType=locations[port];
            DefaultNotifier
                    .instance().dispatchSerial(this, portType);
        }
        requestSensorUpdate();
    }

    @NonNull
    private BaseSensor instantiateSensorFromConnectionInfo(NodeEnums.ModuleType moduleType, NodeEnums.ModuleSubType moduleSubType, byte moduleHardwareVersion, String serial, NodeEnums.ModuleLocation moduleLoc) {
        BaseSensor sensor;

        // The Oxa check runs before any module-type test, so an Oxa submodule gets an OxaSensor
        // whatever its module type.
        if (OxaSensor.containsOxaSubModule(moduleType, moduleSubType)) {
            sensor = new OxaSensor(getCommunicationController(), moduleLoc, moduleSubType, serial);
            sensor.setVersion(moduleHardwareVersion);
        } else if (moduleType == NodeEnums.ModuleType.THERMA) {
            sensor = new ThermaSensor(getCommunicationController(), moduleLoc, serial, moduleSubType, moduleHardwareVersion);
        } else if (moduleType == NodeEnums.ModuleType.NONE) {
            sensor = new BaseSensor(moduleLoc);
        } else if (moduleType == NodeEnums.ModuleType.CLIMA) {
            sensor = new ClimaSensor(getCommunicationController(), moduleLoc, serial, moduleSubType, moduleHardwareVersion, mDatalogSettings);
        } else if (moduleType == NodeEnums.ModuleType.LUMA) {
            sensor = new LumaSensor(getCommunicationController(), moduleLoc, serial);
            sensor.setVersion(moduleHardwareVersion);
        } else if (moduleType == NodeEnums.ModuleType.CHROMA) {
            // CHROMA and ACCELEROMETER get plain BaseSensors with the type recorded. Unmatched
            // types get UNKNOWN, so this method never returns null.
            sensor = new BaseSensor(moduleLoc, serial, NodeEnums.ModuleType.CHROMA, moduleSubType, moduleHardwareVersion);
        } else if (moduleType == NodeEnums.ModuleType.THERMOCOUPLE) {
            sensor = new ThermocoupleSensor(getCommunicationController(), moduleLoc, serial, moduleHardwareVersion);
        } else if (moduleType == NodeEnums.ModuleType.BARCODE) {
            sensor = new BarCodeScanner(getCommunicationController(), moduleLoc, serial, moduleHardwareVersion);
        } else if (moduleType == NodeEnums.ModuleType.IO) {
            sensor = new IOSensor(getCommunicationController(), moduleLoc, serial, moduleType, moduleSubType, moduleHardwareVersion);
        }  else if (moduleType == NodeEnums.ModuleType.PHOTON) {
            sensor = new PhotonSensor(getCommunicationController(), moduleLoc, serial, moduleType, moduleHardwareVersion);
        } else if (moduleType == NodeEnums.ModuleType.ACCELEROMETER) {
            sensor = new BaseSensor(moduleLoc, serial, NodeEnums.ModuleType.ACCELEROMETER, moduleSubType, moduleHardwareVersion);
        } else {
            sensor = new BaseSensor(moduleLoc, serial, NodeEnums.ModuleType.UNKNOWN, moduleSubType, moduleHardwareVersion);
        }

        return sensor;
    }

    /**
     * Holds payload bytes from index 0. It starts at PAYLOAD_SIZE and is grown by processByte and
     * findFrameConsumer as needed.
     */
    private byte[] mPayloadBuffer;

    /**
     * Check to see if we have all of the crypto data and pass it along to the chroma class.
     */
    protected void processStatusCryptoDataReading(byte[] data_buf, int index) {
        int payloadIndex = index;

        byte block_number = data_buf[payloadIndex++];
        byte block_offset = data_buf[payloadIndex++];

        // Only block numbers 0 through 15 and halves 0 and 1 are accepted; anything else is
        // dropped before any event is fired.
        if (block_number < 0 || block_number > 0xf || block_offset < 0 || block_offset > 0x1) {
            return;
        }

        // Fire the function in case anyone is watching
        DefaultNotifier
                .instance().dispatchCryptoDataReceived(this, block_number, block_offset);

        // Get ready to copy the data into the buffer in the correct place
        if (block_number == 0 && block_offset == 0) {
            // Block 0, half 0 starts a fresh buffer, so a resent transfer does not mix with blocks
            // from an earlier one.
            mCryptoData = new byte[CRYPTO_SIZE];
        }

        // Each block is 16 bytes of data and 2 blocks should represent one page of memory 32 bytes each
        for (byte i = 0; i < 16; i++) {
            // Target index is block × 32 + half × 16 + i; for example, block 3 and half 1 fill
            // bytes 112 to 127. The data is read from payload positions 2 through 17, since the
            // parser passes offset 0.
            mCryptoData[(block_number * 32) + ((block_offset * 16) + i)] = data_buf[i + 2];
        }

        // Only the final half of block 15 triggers transmission, and it sends a copy made by
        // getCryptoData.
        if (block_number == 0xf && block_offset == 0x1) {

            //Transmit the completed crypto data
            DefaultNotifier
                    .instance().dispatchCryptoDidTransmit(this, getCryptoData());
        }
    }

    protected void processStatusModel(byte[] data_buf, int index) {
        int payloadIndex = index;
        char model0 = (char) data_buf[payloadIndex++];
        char model1 = (char) data_buf[payloadIndex++];
        char model2 = (char) data_buf[payloadIndex++];
        char model3 = (char) data_buf[payloadIndex++];

        // Inserts a fixed "K-" after the first byte. For example, bytes 'A', '1', '2' and '3' give
        // "AK-123".
        mModelName.set(model0 + "K-" + model1 + model2 + model3);

        DefaultNotifier
                .instance().dispatchModelReceived(NodeDevice.this);
    }

    public static class Factory {
        private Factory() {}

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Nullable
        public NodeDevice fromDiscoveryIntent(@NonNull Context context, @NonNull Intent intent) {
            NodeDevice device;

            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Devices whose name contains "macbook", in any letter case, are dropped and yield
            // null. Unnamed devices pass this check.
            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().toLowerCase().contains("macbook")) {
                device = null;
            } else {
                // Short.MIN_VALUE stands in when the intent has no RSSI extra, and is then stored
                // as the signal strength.
                short rssiVal = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                device = MANAGER.findFromAddress(bluetoothDevice.getAddress());
                // A known address only refreshes its RSSI and name; the existing subclass instance
                // is kept.
                if (device != null) {
                    device.setSignalStrength((int) rssiVal);
                    device.setName(bluetoothDevice.getName());
                } else {
                    // Below API 18, BluetoothDevice.getType is not available, so every new device
                    // uses the AndroidNodeDevice subclass.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        device = new AndroidNodeDevice(bluetoothDevice.getAddress());
                    } else {
                        if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                            Log.d("Node.Framework", "Discovered DUAL - " + bluetoothDevice.getName());
                            device = new AndroidNodeDevice(bluetoothDevice.getAddress());
                        } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            Log.d("Node.Framework", "Discovered CLASSIC - " + bluetoothDevice.getName());
                            device = new AndroidNodeDevice(bluetoothDevice.getAddress());
                        } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            Log.d("Node.Framework", "Discovered LE - " + bluetoothDevice.getName());
                            device = new NodeDeviceLE(context.getApplicationContext(), bluetoothDevice);
                        } else {
                            // Unknown device types return null without being added to MANAGER.
                            return null;
                        }
                    }
                    device.setName(bluetoothDevice.getName());
                    device.setSignalStrength((int) rssiVal);
                    MANAGER.add(device);
                }
            }

            return device;
        }

        @Nullable
        public NodeDevice create(final Context context, @NonNull final String address, final int deviceType) {
            // An existing device for this address is returned as is, even when deviceType differs.
            // A CLASSIC unit gets what a DUAL unit gets.
            NodeDevice device = MANAGER.findFromAddress(address);
            if (device == null) {
                // Types other than LE, CLASSIC and DUAL return null and register nothing.
                switch (deviceType) {
                    case BluetoothDevice.DEVICE_TYPE_LE:
                        device = new NodeDeviceLE(context, address);
                        break;
                    case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                    case BluetoothDevice.DEVICE_TYPE_DUAL:
                        device = new AndroidNodeDevice(address);
                        break;
                    default:
                        return null;
                }
                MANAGER.add(device);
            }

            return device;
        }
    }

    public interface SensorDetector extends EventListener {
        void onSensorConnected(@NonNull NodeDevice device, @NonNull BaseSensor sensor);
        void onSensorDisconnected(@NonNull NodeDevice device, @NonNull BaseSensor sensor);
    }

    public interface CryptoDataListener extends EventListener {
        void nodeDeviceDidUpdateCryptoData(@NonNull NodeDevice device, int blockNumber, int offsetNumber);
        void nodeDeviceDidTransmitCryptoData(@NonNull NodeDevice device, @NonNull ByteBuffer cryptoData);
    }

    public interface ButtonListener extends EventListener {
        void onPushed(@NonNull NodeDevice device);

        void onReleased(@NonNull NodeDevice device);
    }

    public interface ConnectionListener extends EventListener {
        void onInitializationUpdate(String message);
        void onColorSensorReady(@NonNull NodeDevice device, @NonNull ColorSensor chroma);

        void nodeDeviceFailedToInit(@NonNull NodeDevice device);

        void onNodeDiscovered(@NonNull NodeDevice device);
        void onConnecting(@NonNull NodeDevice device);
        void onConnected(@NonNull NodeDevice device);
        void onConnectionFailed(@NonNull NodeDevice device, @NonNull Exception e);
        void onDisconnect(@NonNull NodeDevice device);
        void onPairingFailure(@NonNull NodeDevice device);

        void onCommunicationInitCompleted(@NonNull NodeDevice device);
    }

    public interface StatusListener extends EventListener {
        void onFirmwareUpdateRequired(@NonNull NodeDevice device);

        void onModulesUpdate(@NonNull NodeDevice device);
        void onFirmwareVersionReceived(@NonNull NodeDevice device);
        void onBatteryLevelUpdate(@NonNull NodeDevice device);
        void onModuleVersionsUpdated(@NonNull NodeDevice device);
        void onSerialsReceived(@NonNull NodeDevice device, @NonNull NodeEnums.ModuleLocation moduleLocation);
        void onSubModulesUpdate(@NonNull NodeDevice device);
        void onModelReceived(@NonNull NodeDevice device);
        void onQuietModeUpdated(@NonNull NodeDevice device);

    }


    /**
     * Non-static inner class, so its commands and events go through the enclosing device's
     * controller and notifier. Its public fields reflect the last replies parsed by its own prefix
     * table.
     */
    public class DataLogSetting
            implements PrefixAnalyzer {
        private int period = 0;
        private int freeSpace = 0;
        private boolean allowedState = false;
        private boolean dataLoggingOn = false;

        public boolean isAllowedState() {
            return allowedState;
        }

        private Date mLastLoggedTime;

        Date getLastLoggedTime() {
            return mLastLoggedTime;
        }

        void clearLastLoggedTime() {
            mLastLoggedTime = null;
        }


        public int getFreeSpace() {
            return freeSpace;
        }

        public int getPeriod() {
            return period;
        }

        public boolean isDataLoggingOn() {
            return dataLoggingOn;
        }

        public void requestPeriod(final byte period) {
            getCommunicationController().sendString("$DLOGP," + period + "$");
        }

        public void clearMemory(final byte start_block, final byte end_block) {
            // Both arguments are signed bytes. For example, a start of 2 and an end of 1 throw,
            // and a negative start throws.
            if (end_block > 0xff) {
                throw new IllegalArgumentException("End Block must be less than 255");
            }
            if (end_block < start_block) {
                throw new IllegalArgumentException("EndBlock must be greater than StartBlock");
            }
            if (start_block < 0) {
                throw new IllegalArgumentException("StartBlock must be greater than or equal to 0");
            }
            getCommunicationController().sendString("$DLOGCBB," + start_block + "," + end_block + "$");
        }

        public void requestStart(@NonNull final Date start_time) {
            // Sends whole seconds since the epoch; for example, a Date 5,500 ms after the epoch
            // sends 5. It then queries the state so dataLoggingOn is refreshed.
            long start_ticks = start_time.getTime()/1000;
            getCommunicationController().sendString("$DLOG," + start_ticks + "$");
            requestState();
        }

        public void requestStop() {
            getCommunicationController().sendString("$DLOG,0$");
            requestState();
        }

        public void requestAllowedState() {
            getCommunicationController().sendString("$DLOGA$");
        }

        /**
         * Sends the new flag, then queries it back, so allowedState is refreshed by the reply
         * frame.
         */
        public void requestAllowedState(final boolean flag) {
            getCommunicationController().sendString("$DLOGA," + ((flag) ? "1" : "0") + "$");
            requestAllowedState();
        }

        public void requestState() {
            getCommunicationController().sendString("$DLOG?$");
        }

        public void requestPeriod() {
            getCommunicationController().sendString("$DLOGP?$");
        }

        public void requestAllReadings() {
            getCommunicationController()
                    .sendString("$DLOGFETCH$");
        }

        public void requestEntryCountByType(@NonNull final DataType dataType, final boolean include_tx_entries) {
            // Builds, for example, "$DLOGFETCH,4,1,$" for DataTypeClima with transmitted entries
            // included; the string keeps a trailing comma before the closing `$`.
            getCommunicationController()
                    .sendString("$DLOGFETCH," + dataType.toInteger() + ","
                            + (include_tx_entries ? "1," : "0,") + "$");
        }

        public void requestReadingsbyType(@NonNull final DataType dataType, final short numEntries) {
            getCommunicationController()
                    .sendString("$DLOGFETCH," + dataType.toInteger() + "," + numEntries + "$");
        }

        public void requestFreeMemorySpace() {
            getCommunicationController()
                    .sendString("$DLOGFREE$");
        }

        public void requestReadingsbyType(@NonNull final DataType dataType,
                                          final Date startTime, final Date endTime) {
            // Both bounds are sent as whole seconds since the epoch, with the millisecond
            // remainder dropped.
            getCommunicationController().sendString("$DLOGFETCHRNG," +
                    dataType.toInteger() + "," + startTime.getTime() / 1000 + "," + endTime.getTime() / 1000 + "$");
        }

        public void clearMemory() {
            getCommunicationController()
                    .sendString("$DLOGCLEAR$");
        }

        public void cancelFetchOperation() {
            getCommunicationController()
                    .sendString("$DLOGC$");
        }

        /**
         * Payload length used for the 4-byte little-endian integer replies: the last-reading time,
         * free space and entry count.
         */
        private static final int PAYLOAD_SIZE = 4;

        private SparseArray<Object[]> prefixMap=new SparseArray<>();

        private DataLogSetting() {
            buildPrefixLookupTable();
        }

        @Override
        public boolean canRead(byte prefixHi, byte prefixLo, Object[] out_params) {
            // data log prefixes start with 32
            boolean good_sig=(prefixHi == PrefixByteCodes.DATA_LOG);

            if (good_sig) {
                Object[] paramArr = prefixMap.get((int) prefixLo);
                out_params[0] = paramArr[0];
                out_params[1] = paramArr[1];
            }
            return good_sig;
        }

        private void buildPrefixLookupTable() {
            prefixMap.put(PrefixByteCodes.DATA_LOG_MODE, new Object[]{1, new MessageConsumer() {
                @Override
                public int process_message(byte[] value, int offset, int length) {
                    processDlogStatus(value, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});
            prefixMap.put(PrefixByteCodes.DATA_LOG_DATA, new Object[]{PAYLOAD_SIZE, new MessageConsumer() {
                @Override
                public int process_message(byte[] value, int offset, int length) {
                    long lastReadingTimestamp;
                    // The int seconds value is widened to long before multiplying by 1000, so
                    // large values do not overflow int; for example, 3600 becomes 3,600,000 ms.
                    lastReadingTimestamp = (long) (ByteUtilities.byteArrayToIntLE(value, offset)) * 1000;
                    mLastLoggedTime = new Date(lastReadingTimestamp);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});
            prefixMap.put(PrefixByteCodes.DATA_LOG_DLOGA, new Object[]{1, new MessageConsumer() {
                @Override
                public int process_message(byte[] value, int offset, int length) {
                    processDlogAllowedStatus(value, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});
            prefixMap.put(PrefixByteCodes.DATA_LOG_PERIOD, new Object[]{1, new MessageConsumer() {
                @Override
                public int process_message(byte[] value, int offset, int length) {
                    processDlogPeriod(NodeDevice.this, value, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});
            prefixMap.put(PrefixByteCodes.DATA_LOG_DLOGFREE, new Object[]{PAYLOAD_SIZE, new MessageConsumer() {
                @Override
                public int process_message(byte[] value, int offset, int length) {
                    processDlogFreeSpace(value, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});
            prefixMap.put(PrefixByteCodes.DATA_LOG_OPCOMPLETE, new Object[]{1, new MessageConsumer() {
                @Override
                public int process_message(byte[] value, int offset, int length) {
                    processDlogOpComplete(value, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});
            prefixMap.put(PrefixByteCodes.DATA_LOG_ENTRY_COUNT, new Object[]{PAYLOAD_SIZE, new MessageConsumer() {
                @Override
                public int process_message(byte[] value, int offset, int length) {
                    processDlogEntryCount(value, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});
        }


            protected void processDlogEntryCount(byte[] data, int offset) {
                // We received the count
                int payloadIndex = offset;
                // The count is decoded as a signed little-endian int and passed straight to the
                // notifier without being stored.
                int sampleCount = ByteUtilities.byteArrayToIntLE(data, payloadIndex);
                DefaultNotifier
                        .instance().dispatchDataLogEntryCount(NodeDevice.this, sampleCount);
            }

        protected void processDlogOpComplete(byte[] payloadBuffer, int offset) {
            int payloadIndex = offset;
            // We have completed a dlog operation
            Operation opComplete = Operation.fromInteger(payloadBuffer[payloadIndex]);
            DefaultNotifier
                    .instance().dispatchDataLogCompleted(NodeDevice.this, opComplete);

        }

        protected void processDlogFreeSpace(byte[] data, int offset) {
            int payloadIndex = offset;
            // Stored before dispatch, so getFreeSpace matches the value sent with the event.
            freeSpace = ByteUtilities.byteArrayToIntLE(data, payloadIndex);

            //fire the notification listener
            DefaultNotifier
                    .instance().dispatchDataLogDidTransmitFreeSpace(NodeDevice.this, this.freeSpace);
            }

            protected void processDlogPeriod(NodeDevice nodeDevice, byte[] data, int offset) {
                int payloadIndex = offset;
                // Masked to the unsigned range, so byte 0xC8 reads as 200 rather than -56.
                period = data[payloadIndex] & 0xFF;

                //Notify anyone who may care
                       DefaultNotifier
                               .instance().dispatchDataLogPeriod(nodeDevice, period);
            }

           protected void processDlogAllowedStatus(byte[] data, int offset) {
                // Only exactly 1 counts as allowed; any other byte, including 2, stores false.
                allowedState = data[offset] == 0x01;
               DefaultNotifier
                        .instance().dispatchDataLogAllowedStatus(NodeDevice.this);
            }

            protected void processDlogStatus(byte[] data, int offset) {
                // Same rule as the allowed flag: only 1 turns logging on.
                dataLoggingOn = data[offset] == 0x01;
               DefaultNotifier
                        .instance().dispatchDataLogStatus(NodeDevice.this);
            }

    }
    /**
     * A frame prefix is one high byte selecting the analyzer, plus one low byte selecting the
     * consumer.
     */
    private static final int PREFIX_SIZE = 2;


    @NonNull
    private final AtomicInteger mByteIndex;
    private SparseArray<Object[]> prefixMap = new SparseArray<>();


    private byte[] mPrefixBuffer;
    /**
     * Starting payload capacity; longer frames grow it in processByte or findFrameConsumer.
     */
    private static final int PAYLOAD_SIZE = 40;
    private final Object[] mFrameState = new Object[2];
    /**
     * Set by findFrameConsumer for the current frame; a negative value tells processByte to call
     * the consumer after every byte.
     */
    private int mFrameLength;
    private MessageConsumer mFrameConsumer;

    public enum DataType {
        DataTypeClima,
        DataTypeOxa,
        DataTypeTherma;

        /**
         * Maps the wire codes 0x04, 0x07 and 0x03 to the three types; any other code returns null.
         */
        @Nullable
        public static DataType fromInteger(@NonNull Integer i) {
            DataType value = null;
            switch(i) {
                case 0x04:
                    value = DataTypeClima;
                    break;
                case 0x07:
                    value = DataTypeOxa;
                    break;
                case 0x03:
                    value =  DataTypeTherma;
                    break;
            }
            return value;
        }

        public int toInteger() {
            // Inverse of fromInteger for each constant; the -1 start value is returned only if a
            // constant has no case.
            int value = -1;
            switch(this) {
                case DataTypeClima:
                    value = 0x4;
                    break;
                case DataTypeOxa:
                    value = 0x07;
                    break;
                case DataTypeTherma:
                    value = 0x03;
                    break;
            }
            return value;
        }

    }

    public enum Operation {
        DataFetchComplete,
        MemEraseComplete;

        /**
         * Code 0 maps to DataFetchComplete and 1 to MemEraseComplete; other codes return null.
         */
        @Nullable
        public static Operation fromInteger(int i) {
            Operation value = null;
            switch(i) {
                case 0x00:
                    value = DataFetchComplete;
                    break;
                case 0x01:
                    value = MemEraseComplete;
                    break;
            }
            return value;
        }

        /**
         * Gives each constant the code that fromInteger accepts back.
         */
        public int toInteger() {
            int value = -1;
            switch(this) {
                case DataFetchComplete:
                    value = 0x00;
                    break;
                case MemEraseComplete:
                    value = 0x01;
                    break;
            }
            return value;
        }
    }

    public interface DataLoggingListener extends EventListener {
        void onStatusUpdated(@NonNull NodeDevice device);

        void onOperationCompleted(@NonNull NodeDevice device, @NonNull Operation operation);

        void onFreeSpaceTransmitted(@NonNull NodeDevice device);

        void onPeriodUpdated(@NonNull NodeDevice device);

        void onAllowedStateUpdated(@NonNull NodeDevice device);

        void onTotalEntryCountTransmitted(@NonNull NodeDevice device, int count);
    }

}
