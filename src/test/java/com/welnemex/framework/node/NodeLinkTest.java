/*
 * Drives NodeDevice objects made by NodeDevice.getFactory() against a StandInNode registered at a
 * new Bluetooth address for each test, with shadowed Bluetooth classes. Before each test, every
 * listener interface on the shared DefaultNotifier is registered through one Calls recorder, so
 * each callback's arguments are kept by name and order. Tests first set the unit's fields, such as
 * module types, firmware and logged data, then connect and trigger traffic. They check the
 * recorded callbacks with calls.first or calls.nth, and read the command strings the unit received
 * in unit.commands. A later battery update is often requested only to mark that the frames before
 * it were handled.
 */
package com.welnemex.framework.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.welnemex.Await;
import com.welnemex.Calls;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.PercentProgressListener;
import com.welnemex.framework.node.reading.MotionReading;
import com.welnemex.framework.node.reading.SensorReading;
import com.welnemex.framework.node.reading.VTQuatReading;
import com.welnemex.framework.node.reading.VTYPRReading;
import com.welnemex.stubs.ShadowStandInBluetoothAdapter;
import com.welnemex.stubs.ShadowStandInBluetoothDevice;
import com.welnemex.stubs.ShadowStandInBluetoothGatt;
import com.welnemex.stubs.StandInNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.List;

/**
 * The NODE jobs through NodeDevice.getFactory() and the classic Bluetooth transport, against the
 * stand-in NODE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInBluetoothDevice.class, ShadowStandInBluetoothAdapter.class, ShadowStandInBluetoothGatt.class})
public class NodeLinkTest {

    // Increments across tests, so every test registers its unit at a different address.
    private static int nextAddress;
    // Records the arguments of every notifier callback; index 1 usually holds the device or
    // sensor, and index 2 the value.
    private final Calls calls = new Calls();
    private StandInNode unit;
    private NodeDevice node;

    @Before
    public void listen() {
        DefaultNotifier notifier = DefaultNotifier.instance();
        notifier.addConnectionListener(calls.listener(NodeDevice.ConnectionListener.class));
        notifier.addStatusListener(calls.listener(NodeDevice.StatusListener.class));
        notifier.addSensorDetectorListener(calls.listener(NodeDevice.SensorDetector.class));
        notifier.addButtonListener(calls.listener(NodeDevice.ButtonListener.class));
        notifier.addCryptoListener(calls.listener(NodeDevice.CryptoDataListener.class));
        notifier.addDataLoggingListener(calls.listener(NodeDevice.DataLoggingListener.class));
        notifier.addAccelerometerListener(calls.listener(MotionSensor.AccelerometerListener.class));
        notifier.addGyroscopeListener(calls.listener(MotionSensor.GyroscopeListener.class));
        notifier.addMagnetometerListener(calls.listener(MotionSensor.MagnetometerListener.class));
        notifier.addAHRSListener(calls.listener(MotionSensor.OrientationListener.class));
        notifier.addMotionEventCodeListener(calls.listener(MotionSensor.MotionEventListener.class));
        notifier.addClimaTemperatureListener(calls.listener(ClimaSensor.ClimaTemperatureListener.class));
        notifier.addClimaPressureListener(calls.listener(ClimaSensor.ClimaPressureListener.class));
        notifier.addClimaHumidityListener(calls.listener(ClimaSensor.ClimaHumidityListener.class));
        notifier.addClimaLightListener(calls.listener(ClimaSensor.ClimaLightListener.class));
        notifier.addThermaListener(calls.listener(ThermaSensor.ThermaListener.class));
        notifier.addThermaCoupleListener(calls.listener(ThermocoupleSensor.ThermaCoupleListener.class));
        notifier.addOxaListener(calls.listener(OxaSensor.OxaListener.class));
        notifier.addBarCodeScannerListener(calls.listener(BarCodeScanner.BarCodeScannerListener.class));
        notifier.addIOListener(calls.listener(IOSensor.IOEventListener.class));
        // Example: with nextAddress at 0 the address is 00:11:22:33:44:00, and after the
        // post-increment the name is NODE-1.
        String address = String.format("00:11:22:33:44:%02X", nextAddress++);
        unit = StandInNode.register(address, "NODE-" + nextAddress);
    }

    // Module types and serials are set on the unit before the device is created, because they are
    // read while the connection initialises. The method returns once onCommunicationInitCompleted
    // has been recorded.
    private void connect(int typeA, int typeB) {
        unit.typeA = typeA;
        unit.serialA = "0A1B00FF2001";
        unit.typeB = typeB;
        unit.serialB = "0A1B00FF2002";
        // DEVICE_TYPE_DUAL is the type used for the classic transport in these tests; the LE test
        // passes DEVICE_TYPE_LE instead.
        node = NodeDevice.getFactory().create(RuntimeEnvironment.getApplication(), unit.address, BluetoothDevice.DEVICE_TYPE_DUAL);
        node.connect();
        calls.first("onCommunicationInitCompleted");
    }

    @After
    public void disconnect() {
        // Removes the registered units, so the next test's unit is the only one.
        StandInNode.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T> SensorReading<T> reading(Object[] call) {
        // Sensor callbacks carry their SensorReading at argument index 2; the cast is unchecked,
        // so the caller's type has to match.
        return (SensorReading<T>) call[2];
    }

    @Test
    public void connectAndInitialise() {
        connect(StandInNode.CLIMA, StandInNode.THERMA);
        assertSame(node, calls.first("onConnecting")[1]);
        assertSame(node, calls.first("onConnected")[1]);
        assertEquals("21.3", node.getFirmwareVersion());
        assertEquals("AK-123", node.getModel());
        assertTrue(node.getSensorOnPortA() instanceof ClimaSensor);
        assertTrue(node.getSensorOnPortB() instanceof ThermaSensor);
        assertEquals("0A1B00FF1002", node.getMotionSensor().getSerialNumber());
        // Three sensors connect: the built-in motion sensor and one module on each port.
        assertEquals(3, calls.of("onSensorConnected").size());
        // The battery value is read only after its first update has been recorded.
        calls.first("onBatteryLevelUpdate");
        assertEquals(3.7f, node.getBatteryLevel(), 0);
    }

    // A classic-type device comes back as AndroidNodeDevice. Calling connect twice must open only
    // one link: one onConnected and a single VER command.
    @Test
    public void aClassicUnitTappedTwiceGetsOneLink() {
        node = NodeDevice.getFactory().create(RuntimeEnvironment.getApplication(), unit.address, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        assertTrue(node instanceof AndroidNodeDevice);
        node.connect();
        node.connect();
        calls.first("onCommunicationInitCompleted");
        node.requestBatteryLevel();
        // The second battery update comes from the explicit request, the first from
        // initialisation.
        calls.nth("onBatteryLevelUpdate", 2);
        assertEquals(1, calls.of("onConnected").size());
        assertEquals(1, unit.commands.stream().filter("VER"::equals).count());
    }

    @Test
    public void buttonsQuietModeAndCommands() {
        connect(StandInNode.NONE, StandInNode.NONE);
        // One press produces both onPushed and onReleased.
        unit.pressButton();
        calls.first("onPushed");
        calls.first("onReleased");

        node.requestQuietMode(NodeEnums.QuietModeSetting.QUIET);
        calls.first("onQuietModeUpdated");
        assertEquals(NodeEnums.QuietModeSetting.QUIET, node.getQuietMode());

        // requestLedsOn sends the four bytes and the duration with a trailing 0, while ledsPulse
        // sends both shorts and ledsOff sends all zeros, as the command list below shows.
        node.requestLedsOn((byte) 10, (byte) 20, (byte) 30, (byte) 40, (short) 500);
        node.ledsPulse((byte) 1, (byte) 2, (byte) 3, (byte) 4, (short) 5, (short) 6);
        node.ledsOff();
        node.ledRestoreDefaultBehavior();
        node.renameDevice("Kitchen");
        node.reboot();
        node.requestSleepBehavior(true);
        // The sleep command is sent last, so once it has arrived the earlier commands can be
        // checked at once.
        Await.until("commands", () -> unit.commands.contains("SLDSB,0"));
        assertTrue(unit.commands.toString(), unit.commands.containsAll(List.of("SLED,10,20,30,40,500,0",
                "SLED,1,2,3,4,5,6", "SLED,0,0,0,0,0,0", "CLED", "ATSN,Kitchen", "RST")));
        assertEquals("Kitchen", node.getName());
    }

    @Test
    public void motionStreamsAndEvents() {
        connect(StandInNode.NONE, StandInNode.NONE);
        MotionSensor motion = node.getMotionSensor();
        motion.setStreamMode(true, true, true, true);
        // The unit's stream gives acceleration of 8 on X and -8 on Z, with timestamp source 2 for
        // streamed frames.
        MotionReading acc = (MotionReading) calls.first("onAccelerometerUpdate")[2];
        assertEquals(8.0, acc.getX().doubleValue(), 0.01);
        assertEquals(-8.0, acc.getZ().doubleValue(), 0.01);
        assertEquals(2, acc.getTimeStampSource());
        // A raw gyroscope value of 100 is scaled by 2000 over 32767, about 6.10.
        assertEquals(100 * 2000 / 32767.0, ((MotionReading) calls.first("onGyroscopeUpdate")[2]).getX().doubleValue(), 0.01);
        assertEquals(1.0, ((MotionReading) calls.first("onMagnetometerUpdate")[2]).getX().doubleValue(), 0.001);

        // The unit sends these four values, and the reading below maps them to Q3, Q2 and Q1 out
        // of array order: 0.5 to Q3, 1 to Q2, 0.125 to Q1.
        unit.quaternion = new float[]{0.5f, 0.25f, 0.125f, 1f};
        motion.setOrientationStreamMode(true, true);
        VTYPRReading ypr = (VTYPRReading) calls.first("onYPRReading")[2];
        assertEquals(10f, ypr.getYaw(), 0);
        assertEquals(30f, ypr.getRoll(), 0);
        VTQuatReading quat = (VTQuatReading) calls.first("onAHRSReading")[2];
        assertEquals(0.5f, quat.getQ3(), 0);
        assertEquals(0.125f, quat.getQ1(), 0);
        assertEquals(1f, quat.getQ2(), 0);
        // the frame after the quaternion still arrives whole
        node.requestBatteryLevel();
        calls.nth("onBatteryLevelUpdate", 2);

        // Event code 1 from the unit becomes MOTION_DETECTED.
        unit.motionEvent(1);
        assertEquals(MotionSensor.EventCode.MOTION_DETECTED, calls.first("onMotionEventUpdate")[2]);
    }

    // With firmware 20.0, the motion sensor waits for its KORE configuration and takes its scales
    // from it: accelerometer 4, gyroscope 500 and magnetometer XY 1100.
    @Test
    public void koreConfigurationSetsTheScalesOfFirmware20() {
        unit.firmwareMajor = 20;
        unit.firmwareMinor = 0;
        connect(StandInNode.NONE, StandInNode.NONE);
        MotionSensor motion = node.getMotionSensor();
        Await.until("configuration", () -> motion.getKoreConfigurationInfo() != null);
        assertEquals(4, motion.getAccScale());
        assertEquals(500, motion.getGyroScale());
        assertEquals(1100, motion.getMagXYScale());
        // stopping keeps the scale that the configuration gives
        motion.stopSensor();
        // The battery reply marks that the stop command has been handled before the scale is
        // checked again.
        node.requestBatteryLevel();
        calls.nth("onBatteryLevelUpdate", 2);
        assertEquals(4, motion.getAccScale());
    }

    // A status refresh that reports the same modules must keep the same sensor objects and report
    // no disconnects. After the types change, port B with type 99 becomes UNKNOWN. A further
    // unchanged refresh again adds no disconnects.
    @Test
    public void unchangedModulesSurviveAStatusRefresh() {
        unit.subTypeA = 6;
        connect(StandInNode.OXA, StandInNode.LUMA);
        assertKeptOnRefresh(2);
        assertTrue(calls.of("onSensorDisconnected").isEmpty());
        unit.typeA = StandInNode.ACCELEROMETER;
        unit.typeB = 99;
        unit.modulesChanged();
        Await.until("new modules", () -> node.getSensorOnPortB().getModuleType() == NodeEnums.ModuleType.UNKNOWN);
        int removed = calls.of("onSensorDisconnected").size();
        // Refresh count 4: one battery update from init, one from the first refresh, one from the
        // type change, and one from this refresh.
        assertKeptOnRefresh(4);
        assertEquals(removed, calls.of("onSensorDisconnected").size());
    }

    // Asks the unit to report its modules again and waits for the given battery update, which
    // marks the refresh as handled; then both port objects must be the same instances as before.
    private void assertKeptOnRefresh(int refresh) {
        BaseSensor onA = node.getSensorOnPortA();
        BaseSensor onB = node.getSensorOnPortB();
        unit.modulesChanged();
        calls.nth("onBatteryLevelUpdate", refresh);
        assertSame(onA, node.getSensorOnPortA());
        assertSame(onB, node.getSensorOnPortB());
    }

    @Test
    public void serialReportKeepsTheFramesInStep() {
        connect(StandInNode.CLIMA, StandInNode.NONE);
        calls.first("onStatusUpdated");
        // A serial report for port A arrives between frames. The later battery value 3.9 must
        // still be read, and no second status update may appear, which shows the frame boundaries
        // stayed aligned.
        unit.serialReport(1);
        assertEquals(NodeEnums.ModuleLocation.PortA, calls.first("onSerialsReceived")[2]);
        unit.battery = 3.9f;
        node.requestBatteryLevel();
        Await.until("battery", () -> node.getBatteryLevel() == 3.9f);
        assertEquals(1, calls.of("onStatusUpdated").size());
    }

    @Test
    public void highSpeedAccelerometerFetch() {
        connect(StandInNode.NONE, StandInNode.NONE);
        MotionSensor motion = node.getMotionSensor();
        Calls progress = new Calls();
        // Starts a 200 setting, stops, then fetches the stored burst. Fetched samples carry
        // timestamp source 3, and the unit sends 120 of them before the completion event.
        motion.startHighSpeedAccelerometer(200, false, false);
        motion.stopHighSpeedAccelerometer();
        motion.fetchHighSpeedAccelerometerCollection(progress.listener(PercentProgressListener.class));
        Await.until("transmission complete", () -> calls.of("onMotionEventUpdate").stream()
                .anyMatch(call -> call[2] == MotionSensor.EventCode.HIGH_SPEED_TRANSMISSION_COMPLETE));
        long samples = calls.of("onAccelerometerUpdate").stream()
                .filter(call -> ((MotionReading) call[2]).getTimeStampSource() == 3).count();
        assertEquals(120, samples);
        // The progress listener receives the motion sensor as its source.
        assertSame(motion, progress.first("onProgressUpdate")[1]);
    }

    @Test
    public void climaAndThermaStreams() {
        connect(StandInNode.CLIMA, StandInNode.THERMA);
        ClimaSensor clima = (ClimaSensor) node.getSensorOnPortA();
        clima.setStreamMode(true, true, true);
        // The unit streams 23.5 °C, 101325 pressure, 45.5 % humidity and 123.4 light.
        assertEquals(23.5f, (Float) reading(calls.first("onClimaTemperatureUpdate")).getValue(), 0.001);
        assertEquals(101325, (int) (Integer) reading(calls.first("onClimaPressureUpdate")).getValue());
        assertEquals(45.5f, (Float) reading(calls.first("onClimaHumidityUpdate")).getValue(), 0.001);
        assertEquals(123.4f, (Float) reading(calls.first("onClimaLightUpdate")).getValue(), 0.001);
        // a timestamped frame arriving after timestamping was turned off takes the current time
        clima.setStreamMode(true, false, false, 100, 0, false);
        calls.nth("onClimaLightUpdate", 2);
        // 12 bytes: two header bytes, two little-endian ints and a short. The first int, 240,
        // comes out as 24.0 in the assertion below.
        byte[] late = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x04).put((byte) 0x10).putInt(240).putInt(101300).putShort((short) 100).array();
        node.processBytes(late, 0, late.length);
        // This is the third temperature update: one from the first stream and one from the
        // reconfigured stream came before it.
        SensorReading<Float> lateReading = reading(calls.nth("onClimaTemperatureUpdate", 3));
        assertEquals(24.0f, lateReading.getValue(), 0.001);
        assertEquals(0, lateReading.getTimeStampSource());

        ThermaSensor therma = (ThermaSensor) node.getSensorOnPortB();
        long before = System.currentTimeMillis();
        // The therma reading's timestamp must fall 100 ms after the call began, with the measured
        // elapsed time as tolerance.
        therma.setStreamMode(true, true, 10, 0, true);
        SensorReading<Float> stamped = reading(calls.first("onTemperatureReading"));
        long elapsed = System.currentTimeMillis() - before;
        assertEquals(36.6f, stamped.getValue(), 0.001);
        long offset = stamped.getTimeStamp().getTime() - before;
        assertTrue("time offset " + offset, offset >= 100 && offset <= 100 + elapsed);

        therma.setStreamMode(true, true, 0.95f, 10, 0);
        // The emissivity overload sends 0.95 and the period in one command.
        Await.until("emissivity command", () -> unit.commands.contains("IRTHRME,1,1,0.95,10,0"));
    }

    @Test
    public void thermocoupleAndIo() {
        connect(StandInNode.THERMOCOUPLE, StandInNode.IO);
        ((ThermocoupleSensor) node.getSensorOnPortA()).startSensor();
        // Starting the thermocouple gives a reading of 451.5.
        assertEquals(451.5f, (Float) reading(calls.first("onThermoCoupleReading")).getValue(), 0.001);

        assertTrue(node.getSensorOnPortB() instanceof IOSensor);
        // Each IO event becomes its own callback: pin status, A/D value at index 3, IRQ, and UART
        // buffer.
        unit.ioEvents(0xA5, 1, 3.3f, 7, new byte[]{1, 2, 3});
        assertEquals((byte) 0xA5, calls.first("transmittedPinStatus")[2]);
        assertEquals(3.3f, (Float) calls.first("transmittedA2DState")[3], 0.001);
        assertEquals((byte) 7, calls.first("transmittedIrq")[2]);
        assertEquals(3, ((byte[]) calls.first("transmittedUartBuffer")[2]).length);
    }

    @Test
    public void oxaReadingsBaselineAndCo2Calibration() {
        // The sub-types change the OXA modules' settings; with sub-type 1, port B reports a TIA
        // gain of 120,000.
        unit.subTypeA = 6;
        unit.subTypeB = 1;
        connect(StandInNode.OXA, StandInNode.OXA);
        assertEquals(120e3f, node.getOxaSensor(NodeEnums.ModuleLocation.PortB).getTiaGainSetting().toConversionUnit(), 0);
        OxaSensor oxa = node.getOxaSensor(NodeEnums.ModuleLocation.PortA);
        oxa.setStreamMode(true, 0, 0);
        assertEquals(12.5f, (Float) reading(calls.first("onOxaUpdate")).getValue(), 0.001);
        // The baseline is confirmed once an update with the value 0.5 comes back.
        oxa.requestsetBaseline(0.5f);
        Await.until("baseline", () -> calls.of("onOxaBaselineUpdate").stream()
                .anyMatch(call -> ((Float) reading(call).getValue()) == 0.5f));

        Calls co2 = new Calls();
        oxa.setOxaCalibrationListener(co2.listener(OxaSensor.C02CalibrationListener.class));
        oxa.requestCO2BackgroundCalibration();
        // Background calibration first reports the second status code.
        assertEquals(OxaSensor.C02CalibrationListener.CO2CalibrationStatusCode.values()[1], co2.first("onStatusUpdate")[2]);
        oxa.cancelC02Calibration();
        Await.until("cancel command", () -> unit.commands.contains("OXACO2BGCALCANCEL"));
    }

    @Test
    public void barcodeScanAndButton() {
        connect(StandInNode.BARCODE, StandInNode.NONE);
        calls.first("onBarcodeButtonSettingUpdated");
        ((BarCodeScanner) node.getSensorOnPortA()).requestBarCodeScan();
        // The scan returns the unit's code as a SensorReading.
        assertEquals("HELLO123", reading(calls.first("onBarCodeTransmitted")).getValue());
    }

    @Test
    public void dataLogging() {
        // Each entry is a value in tenths and a time in seconds: 200 becomes 20.0, and 1500000000
        // s becomes 1500000000000 ms.
        unit.loggedTemperatures.add(new int[]{200, 1500000000});
        unit.loggedTemperatures.add(new int[]{210, 1500000060});
        unit.dataLogPeriod = 200;
        connect(StandInNode.CLIMA, StandInNode.NONE);
        NodeDevice.DataLogSetting log = node.getDatalogSettings();
        calls.first("onFreeSpaceTransmitted");
        assertEquals(65536, log.getFreeSpace());
        calls.first("onAllowedStateUpdated");
        assertTrue(log.isAllowedState());
        calls.first("onPeriodUpdated");
        assertEquals(200, log.getPeriod());

        log.requestStart(new Date());
        // Logging counts as started once a second status update has arrived and the setting
        // reports logging on.
        Await.until("logging", () -> calls.of("onStatusUpdated").size() >= 2 && log.isDataLoggingOn());
        log.requestEntryCountByType(NodeDevice.DataType.DataTypeClima, false);
        assertEquals(2, calls.first("onTotalEntryCountTransmitted")[2]);
        log.requestAllReadings();
        assertEquals(NodeDevice.Operation.DataFetchComplete, calls.first("onOperationCompleted")[2]);
        SensorReading<Float> logged = reading(calls.first("onClimaTemperatureUpdate"));
        assertEquals(20.0f, logged.getValue(), 0.001);
        assertEquals(1, logged.getTimeStampSource());
        assertEquals(1500000000000L, logged.getTimeStamp().getTime());
        assertEquals(1500000000000L, reading(calls.first("onClimaPressureUpdate")).getTimeStamp().getTime());

        // The window from 1500000030 s to 1500000090 s holds only the second entry at 1500000060
        // s. This adds one temperature update to the two from the full fetch, making three.
        log.requestReadingsbyType(NodeDevice.DataType.DataTypeClima, new Date(1500000030000L), new Date(1500000090000L));
        calls.nth("onOperationCompleted", 2);
        assertEquals(3, calls.of("onClimaTemperatureUpdate").size());
        assertEquals(1500000060000L, reading(calls.nth("onClimaTemperatureUpdate", 3)).getTimeStamp().getTime());
        log.clearMemory();
        // Erasing memory completes as the third operation.
        assertEquals(NodeDevice.Operation.MemEraseComplete, calls.nth("onOperationCompleted", 3)[2]);
    }

    @Test
    public void cryptoDataRead() {
        connect(StandInNode.CHROMA, StandInNode.NONE);
        node.requestCryptoData();
        // Reading the crypto data fires 32 update callbacks and then delivers one 512-byte buffer,
        // whose byte at position 200 holds 200.
        ByteBuffer data = (ByteBuffer) calls.first("nodeDeviceDidTransmitCryptoData")[2];
        assertEquals(32, calls.of("nodeDeviceDidUpdateCryptoData").size());
        assertEquals(512, data.capacity());
        assertEquals((byte) 200, data.get(200));
        assertTrue(unit.commands.contains("CRYPTORD,1"));
    }

    // With the LE device type, the factory returns NodeDeviceLE; the same init, module detection
    // and streaming work over GATT.
    @Test
    public void bluetoothLowEnergyLink() {
        unit.typeA = StandInNode.CLIMA;
        node = NodeDevice.getFactory().create(RuntimeEnvironment.getApplication(), unit.address, BluetoothDevice.DEVICE_TYPE_LE);
        assertTrue(node instanceof NodeDeviceLE);
        node.connect();
        calls.first("onCommunicationInitCompleted");
        assertEquals("AK-123", node.getModel());
        assertTrue(node.getSensorOnPortA() instanceof ClimaSensor);
        ((ClimaSensor) node.getSensorOnPortA()).setStreamMode(true, false, false);
        assertEquals(23.5f, (Float) reading(calls.first("onClimaTemperatureUpdate")).getValue(), 0.001);
        node.disconnect();
        assertSame(node, calls.first("onDisconnect")[1]);
        // After disconnect, onDisconnect names this device and isConnected is false.
        assertFalse(node.isConnected());
    }

    @Test
    public void disconnectEndsTheLink() {
        connect(StandInNode.NONE, StandInNode.NONE);
        node.disconnect();
        assertSame(node, calls.first("onDisconnect")[1]);
        assertFalse(node.isConnected());
    }
}
