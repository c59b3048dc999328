/*
 * The README's example of the framework as a library (not project code): it connects to a
 * stand-in NODE with a Clima module on port A and a Thermocouple on port B, under Robolectric as
 * the host, and prints what the unit and its modules report.
 */
package com.welnemex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.BaseSensor;
import com.welnemex.framework.node.ClimaSensor;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.ThermocoupleSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInBluetoothDevice.class, ShadowStandInBluetoothAdapter.class})
public class NodeExample {

    @Test
    public void example() throws Exception {
        StandInNode unit = StandInNode.register("00:1A:7D:DA:71:14", "NODE-EXAMPLE");
        unit.typeA = StandInNode.CLIMA;
        unit.typeB = StandInNode.THERMOCOUPLE;

        // --- the example ---
        NodeDevice node = NodeDevice.getFactory().create(RuntimeEnvironment.getApplication(),
                "00:1A:7D:DA:71:14", BluetoothDevice.DEVICE_TYPE_DUAL);
        DefaultNotifier notifier = DefaultNotifier.instance();
        notifier.addSensorDetectorListener(new NodeDevice.SensorDetector() {
            public void onSensorConnected(NodeDevice device, BaseSensor sensor) {
                System.out.println(sensor.getConnectedPort() + ": " + sensor.getModuleType() + " " + sensor.getSerialNumber());
                if (sensor instanceof ClimaSensor) {
                    ((ClimaSensor) sensor).startSensor();
                } else if (sensor instanceof ThermocoupleSensor) {
                    ((ThermocoupleSensor) sensor).startSensor();
                }
            }

            public void onSensorDisconnected(NodeDevice device, BaseSensor sensor) {
            }
        });
        notifier.addClimaTemperatureListener((clima, reading) -> System.out.println("Clima: " + reading + " °C"));
        notifier.addClimaHumidityListener((clima, reading) -> System.out.println("Clima: " + reading + " %RH"));
        notifier.addClimaPressureListener((clima, reading) -> System.out.println("Clima: " + reading + " Pa"));
        notifier.addThermaCoupleListener((thermocouple, reading) -> System.out.println("Thermocouple: " + reading + " °C"));
        node.connect();
        // --- end of the example ---

        for (int i = 0; i < 100; i++) {
            // Robolectric runs work queued on the main looper only when the test idles it, whereas
            // a device's main thread runs it as it comes; each pass idles the looper and gives the
            // other threads 10 ms, about a second in all.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(node.getName() + ": firmware " + node.getFirmwareVersion() + ", model " + node.getModel()
                + ", battery " + node.getBatteryLevel() + " V");
        node.disconnect();
        StandInNode.clear();
    }
}
