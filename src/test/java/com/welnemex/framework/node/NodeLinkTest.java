package com.welnemex.framework.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

import com.welnemex.Await;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.stubs.ShadowStandInBluetoothAdapter;
import com.welnemex.stubs.ShadowStandInBluetoothDevice;
import com.welnemex.stubs.StandInNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInBluetoothDevice.class, ShadowStandInBluetoothAdapter.class})
public class NodeLinkTest {

    private static int nextAddress;
    private StandInNode unit;
    private NodeDevice node;
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final NodeDevice.ConnectionListener connection = new NodeDevice.ConnectionListener() {
        public void onInitializationUpdate(String message) { }
        public void onColorSensorReady(@NonNull NodeDevice device, @NonNull ColorSensor chroma) { }
        public void nodeDeviceFailedToInit(@NonNull NodeDevice device) { }
        public void onNodeDiscovered(@NonNull NodeDevice device) { }
        public void onConnecting(@NonNull NodeDevice device) { events.add("connecting"); }
        public void onConnected(@NonNull NodeDevice device) { events.add("connected"); }
        public void onConnectionFailed(@NonNull NodeDevice device, @NonNull Exception e) { events.add("failed"); }
        public void onDisconnect(@NonNull NodeDevice device) { events.add("disconnected"); }
        public void onPairingFailure(@NonNull NodeDevice device) { }
        public void onCommunicationInitCompleted(@NonNull NodeDevice device) { events.add("initialised"); }
    };

    @Before
    public void connect() {
        String address = String.format("00:11:22:33:44:%02X", nextAddress++);
        unit = StandInNode.register(address, "NODE-" + nextAddress);
        unit.typeA = StandInNode.CLIMA;
        unit.serialA = "0A1B00FF2001";
        unit.typeB = StandInNode.THERMA;
        unit.serialB = "0A1B00FF2002";
        DefaultNotifier.instance().addConnectionListener(connection);
        node = NodeDevice.getFactory().create(RuntimeEnvironment.getApplication(), address, BluetoothDevice.DEVICE_TYPE_DUAL);
        node.connect();
        Await.until("initialisation", () -> events.contains("initialised"));
    }

    @After
    public void disconnect() {
        DefaultNotifier.instance().removeConnectionListener(connection);
        StandInNode.clear();
    }

    @Test
    public void connectAndInitialise() {
        assertEquals("[connecting, connected, initialised]", events.toString());
        assertEquals("21.3", node.getFirmwareVersion());
        assertEquals("AK-123", node.getModel());
        assertTrue(node.getSensorOnPortA() instanceof ClimaSensor);
        assertTrue(node.getSensorOnPortB() instanceof ThermaSensor);
        assertEquals("0A1B00FF1002", node.getMotionSensor().getSerialNumber());
        Await.until("battery", () -> node.getBatteryLevel() == 3.7f);
    }

    @Test
    public void disconnectEndsTheLink() {
        node.disconnect();
        Await.until("disconnect", () -> events.contains("disconnected"));
        assertTrue(!node.isConnected());
    }
}
