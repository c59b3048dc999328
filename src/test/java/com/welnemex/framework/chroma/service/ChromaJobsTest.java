package com.welnemex.framework.chroma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnemex.Await;
import com.welnemex.application.NodeApplication;
import com.welnemex.framework.chroma.proto.InternalAccessKey;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.ChromaDevice;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.node.reading.VTRGBCReading;
import com.welnemex.framework.util.CIE2000;
import com.welnemex.stubs.ShadowStandInBluetoothAdapter;
import com.welnemex.stubs.ShadowStandInBluetoothDevice;
import com.welnemex.stubs.StandInNode;
import com.welnemex.stubs.StandInWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Chroma jobs as an app runs them: a NODE with a Chroma module on port A is connected, the
 * service sets the module up from the stand-in web server, and readings and matches come back to
 * the framework's listeners. The keys are stored first, as a valid licence leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInBluetoothDevice.class, ShadowStandInBluetoothAdapter.class})
public class ChromaJobsTest {

    static final String CHROMA_SERIAL = "C0FFEE210001";
    private static int nextAddress;

    private StandInWebServer web;
    private StandInNode unit;
    private NodeDevice node;
    private InternalAccessKey.ColorLibraryAccessKey libraryKey;
    private final List<ColorSensor> readySensors = new CopyOnWriteArrayList<>();
    private final List<VTRGBCReading> readings = new CopyOnWriteArrayList<>();
    private final List<List<InternalColorMatch.ColorLibrary>> libraryResults = new CopyOnWriteArrayList<>();
    private final List<List<ChromaMatchColor>> matchResults = new CopyOnWriteArrayList<>();

    private final NodeDevice.ConnectionListener connection = new NodeDevice.ConnectionListener() {
        public void onInitializationUpdate(String message) { }
        public void onColorSensorReady(@NonNull NodeDevice device, @NonNull ColorSensor chroma) { readySensors.add(chroma); }
        public void nodeDeviceFailedToInit(@NonNull NodeDevice device) { }
        public void onNodeDiscovered(@NonNull NodeDevice device) { }
        public void onConnecting(@NonNull NodeDevice device) { }
        public void onConnected(@NonNull NodeDevice device) { }
        public void onConnectionFailed(@NonNull NodeDevice device, @NonNull Exception e) { }
        public void onDisconnect(@NonNull NodeDevice device) { }
        public void onPairingFailure(@NonNull NodeDevice device) { }
        public void onCommunicationInitCompleted(@NonNull NodeDevice device) { }
    };

    private final ColorSensor.ChromaListener chromaListener = new ColorSensor.ChromaListener() {
        public void onChromaReadingReceived(@NonNull ChromaModuleInfo moduleInfo, @NonNull VTRGBCReading reading) { readings.add(reading); }
        public void onSpectrumReceived(@NonNull ColorSensor colorSensor, @NonNull SpectralColor record) { }
        public void onChromaTemperatureReading(@NonNull ColorSensor moduleInfo, @NonNull Float reading) { }
        public void onWhitePointCalComplete(ColorSensor sensor, boolean status) { }
    };

    private final ChromaDevice.ChromaMatchListener matchListener = new ChromaDevice.ChromaMatchListener() {
        public void onColorLibraryResults(@NonNull List<InternalColorMatch.ColorLibrary> colorLibraries, @Nullable Bundle customData) { libraryResults.add(colorLibraries); }
        public void onLibrarySwatchResult(@Nullable InternalColorMatch.ColorLibrary library, @Nullable InternalColorMatch.ColorLibrary.LibrarySwatch swatch, @Nullable Bundle customData) { }
        public void onChromaMatchResults(@NonNull ChromaModuleInfo info, @NonNull VTRGBCReading reading, @NonNull List<ChromaMatchColor> matches) { matchResults.add(matches); }
        public void onLabMatch(@NonNull ColorConverter.Lab lab, @NonNull List<ChromaMatchColor> matches) { matchResults.add(matches); }
        public void onIncompatibleColorSet(@Nullable ChromaModuleInfo module) { matchResults.add(new ArrayList<ChromaMatchColor>()); }
    };

    @Before
    public void connectChroma() throws Exception {
        web = StandInWebServer.start();
        libraryKey = StoredKeys.store(RuntimeEnvironment.getApplication());
        DefaultNotifier.instance().addConnectionListener(connection);
        DefaultNotifier.instance().addChromaListener(chromaListener);
        DefaultNotifier.instance().addChromaMatchListener(matchListener);
        String address = String.format("00:22:33:44:55:%02X", nextAddress++);
        unit = StandInNode.register(address, "NODE-CHROMA");
        unit.typeA = StandInNode.CHROMA;
        unit.subTypeA = 5;
        unit.serialA = CHROMA_SERIAL;
        node = NodeDevice.getFactory().create(RuntimeEnvironment.getApplication(), address, BluetoothDevice.DEVICE_TYPE_DUAL);
        node.connect();
        Await.until("colour sensor ready", () -> !readySensors.isEmpty());
    }

    @After
    public void disconnect() {
        DefaultNotifier.instance().removeConnectionListener(connection);
        DefaultNotifier.instance().removeChromaListener(chromaListener);
        DefaultNotifier.instance().removeChromaMatchListener(matchListener);
        StandInNode.clear();
        web.stop();
    }

    /** The raw sense the stand-in module reads on reference patch i of its calibration. */
    static int[] patchSense(int patch) throws Exception {
        JsonObject device = new Gson().fromJson(new String(Files.readAllBytes(
                new File(StandInWebServer.DATA, "chroma_device.json").toPath())), JsonObject.class);
        JsonArray items = new Gson().fromJson(device.getAsJsonArray("calibrations").get(0).getAsJsonObject()
                .get("data_json").getAsString(), JsonArray.class);
        JsonObject item = items.get(patch).getAsJsonObject();
        return new int[]{20000, item.get("redSense").getAsInt(), item.get("greenSense").getAsInt(), item.get("blueSense").getAsInt()};
    }

    @Test
    public void moduleSetupAndScanGiveTheReferenceColour() throws Exception {
        assertTrue(readySensors.get(0) instanceof ChromaDevice);
        assertNotNull(new ChromaModuleDataSource(RuntimeEnvironment.getApplication()).select(CHROMA_SERIAL));
        unit.chromaSense = patchSense(14);
        node.findFirstColorSensor().requestColor();
        Await.until("reading", () -> !readings.isEmpty());

        ColorConverter.Lab lab = readings.get(0).getUnadjustedXYZ(ColorConverter.Illuminate.D50).toLab();
        ColorConverter.Lab red = new ColorConverter.Lab(ColorConverter.rgb2lab(175 / 255.0, 54 / 255.0, 60 / 255.0),
                ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);
        assertTrue("dE " + new CIE2000().compare(red, lab), new CIE2000().compare(red, lab) < 1);
    }

    @Test
    public void librariesDownloadAndAScanMatchesThem() throws Exception {
        Robolectric.buildService(ChromaService.class).create().get()
                .downloadColorLibraries(StoredKeys.API_KEY, libraryKey, null);
        Await.until("libraries", () -> {
            if (libraryResults.isEmpty() || libraryResults.get(libraryResults.size() - 1).size() < 2) {
                libraryResults.clear();
                NodeApplication.getChromaServiceClient().lookupColorLibrariesSummary();
                return false;
            }
            return true;
        });
        assertEquals("Interior Classics", libraryResults.get(0).get(0).getName());

        unit.chromaSense = patchSense(14);
        node.findFirstColorSensor().requestColor(new ArrayList<>(libraryResults.get(0)), 3);
        Await.until("matches", () -> !matchResults.isEmpty());
        assertEquals("Red", matchResults.get(0).get(0).getProduct().getFriendlyName());
    }
}
