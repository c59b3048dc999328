/*
 * Tests the Chroma service jobs below the user interface. A recording Calls proxy is registered on
 * the DefaultNotifier for each of five listener interfaces, and a NodeDevice is created and
 * connected to a registered StandInNode. Each test then requests readings, calibrations, matches
 * or lookups and waits for the matching listener call. Arguments are read by index from the
 * recorded calls: index 0 is the method name and the listener's arguments follow. Expected senses
 * come from the web server's data through patchSense, and analytics events are checked on the
 * server.
 */
package com.welnemex.framework.chroma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnemex.Await;
import com.welnemex.Calls;
import com.welnemex.application.NodeApplication;
import com.welnemex.framework.chroma.proto.InternalAccessKey;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.ChromaDevice;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.PhotonSensor;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.ColorSense;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.node.reading.VTRGBCReading;
import com.welnemex.framework.util.CIE2000;
import com.welnemex.framework.util.CoordinatingColorTechnique;
import com.welnemex.stubs.ShadowStandInBluetoothAdapter;
import com.welnemex.stubs.ShadowStandInBluetoothDevice;
import com.welnemex.stubs.StandInNode;
import com.welnemex.stubs.StandInWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Chroma service jobs as an app runs them: a NODE with a colour module is connected, the
 * service sets the module up from the stand-in web server, and readings and matches come back to
 * the framework's listeners. The keys are stored first, as a valid licence leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInBluetoothDevice.class, ShadowStandInBluetoothAdapter.class})
public class ChromaJobsTest {

    // Serial of the Chroma module; the setup and silent-download tests look for the module row
    // stored under it.
    static final String CHROMA_SERIAL = "C0FFEE210001";
    // Gives each connect a different last address byte, formatted as two hex digits.
    private static int nextAddress;

    private StandInWebServer web;
    private InternalAccessKey.ColorLibraryAccessKey libraryKey;
    private StandInNode unit;
    private NodeDevice node;
    private final Calls calls = new Calls();

    @Before
    public void startWeb() throws Exception {
        web = StandInWebServer.start();
        libraryKey = StoredKeys.store(RuntimeEnvironment.getApplication());
        // The listeners are proxies that record each call and return false or null, so they report
        // what the framework does without steering it.
        DefaultNotifier notifier = DefaultNotifier.instance();
        notifier.addConnectionListener(calls.listener(NodeDevice.ConnectionListener.class));
        notifier.addStatusListener(calls.listener(NodeDevice.StatusListener.class));
        notifier.addChromaListener(calls.listener(ColorSensor.ChromaListener.class));
        notifier.addChromaMatchListener(calls.listener(ChromaDevice.ChromaMatchListener.class));
        notifier.addChromaErrorListener(calls.listener(ChromaServiceErrorListener.class));
    }

    @After
    public void stopWeb() {
        StandInNode.clear();
        web.stop();
    }

    private void connect(int type, int subType, String serial) {
        unit = StandInNode.register(String.format("00:22:33:44:55:%02X", nextAddress++), "NODE-CHROMA");
        unit.typeA = type;
        unit.subTypeA = subType;
        unit.serialA = serial;
        // The wait on onColorSensorReady keeps every test from using the sensor before the service
        // has set the module up.
        node = NodeDevice.getFactory().create(RuntimeEnvironment.getApplication(), unit.address, BluetoothDevice.DEVICE_TYPE_DUAL);
        node.connect();
        calls.first("onColorSensorReady");
    }

    /** The raw sense the stand-in module reads on reference patch i of its calibration. */
    public static int[] patchSense(int patch) throws Exception {
        // The device file holds a list of calibrations; the first one's data_json is a JSON array
        // stored as a string, so Gson parses it a second time.
        JsonObject device = StandInWebServer.data("chroma_device.json");
        JsonArray items = new Gson().fromJson(device.getAsJsonArray("calibrations").get(0).getAsJsonObject()
                .get("data_json").getAsString(), JsonArray.class);
        JsonObject item = items.get(patch).getAsJsonObject();
        // The first element is fixed at 20000, and the rest are the patch's red, green and blue
        // sense, in the order ColorSense takes them.
        return new int[]{20000, item.get("redSense").getAsInt(), item.get("greenSense").getAsInt(), item.get("blueSense").getAsInt()};
    }

    @SuppressWarnings("unchecked")
    private List<InternalColorMatch.ColorLibrary> downloadLibraries() {
        // After the download with the stored key, the client lookup is answered on
        // onColorLibraryResults, whose first argument, at index 1, is the library list.
        StoredKeys.downloadLibraries(RuntimeEnvironment.getApplication(), libraryKey);
        NodeApplication.getChromaServiceClient().lookupColorLibraries(true);
        return (List<InternalColorMatch.ColorLibrary>) calls.first("onColorLibraryResults")[1];
    }

    @SuppressWarnings("unchecked")
    private static List<ChromaMatchColor> matches(Object[] call) {
        // The match list is the last argument of each match callback, whatever comes before it.
        return (List<ChromaMatchColor>) call[call.length - 1];
    }

    @Test
    public void moduleSetupAndScanGiveTheReferenceColour() throws Exception {
        connect(StandInNode.CHROMA, 5, CHROMA_SERIAL);
        // Index 2 is the callback's second argument, the sensor; for a Chroma module it is a
        // ChromaDevice.
        assertTrue(calls.first("onColorSensorReady")[2] instanceof ChromaDevice);
        // Setup leaves a stored row for the module's serial.
        assertNotNull(new ChromaModuleDataSource(RuntimeEnvironment.getApplication()).select(CHROMA_SERIAL));
        unit.chromaSense = patchSense(14);
        node.findFirstColorSensor().requestColor();
        VTRGBCReading reading = (VTRGBCReading) calls.first("onChromaReadingReceived")[2];

        // Patch 14's sense, read without adjustment, must come within a CIEDE2000 distance of 1 of
        // RGB 175, 54, 60 under D50 and the two-degree observer.
        ColorConverter.Lab lab = reading.getUnadjustedXYZ(ColorConverter.Illuminate.D50).toLab();
        ColorConverter.Lab red = new ColorConverter.Lab(ColorConverter.rgb2lab(175 / 255.0, 54 / 255.0, 60 / 255.0),
                ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);
        assertTrue("dE " + new CIE2000().compare(red, lab), new CIE2000().compare(red, lab) < 1);
        // Each scan also posts a chroma-scan analytics event to the web server, and that event
        // must carry an ip-addr field.
        Await.until("analytics", () -> web.analyticsEvents().stream()
                .anyMatch(event -> event.get("event-type").getAsString().equals("chroma-scan") && event.has("ip-addr")));
        calls.first("onFirmwareUpdateRequired");
        // one connect sets the module up once, and the sensor handed out stays on the port
        assertEquals(1, calls.of("onColorSensorReady").size());
        assertSame(calls.first("onColorSensorReady")[2], node.findFirstColorSensor());
    }

    @Test
    public void librariesDownloadAndScansLabsAndSwatchesMatchThem() throws Exception {
        connect(StandInNode.CHROMA, 5, CHROMA_SERIAL);
        List<InternalColorMatch.ColorLibrary> libraries = downloadLibraries();
        // The first downloaded library is named Interior Classics and holds 24 swatches.
        assertEquals("Interior Classics", libraries.get(0).getName());
        assertEquals(24, libraries.get(0).getLibrarySwatchesCount());

        unit.chromaSense = patchSense(14);
        ((ColorSensor) calls.first("onColorSensorReady")[2]).requestColor(new ArrayList<>(libraries), 3);
        assertEquals("Red", matches(calls.first("onChromaMatchResults")).get(0).getProduct().getFriendlyName());

        NodeApplication.ChromaServiceClient client = NodeApplication.getChromaServiceClient();
        ColorConverter.Lab green = new ColorConverter.Lab(ColorConverter.rgb2lab(70 / 255.0, 148 / 255.0, 73 / 255.0),
                ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);
        // matchColor on a Lab value returns at most 2 results here, with Green first.
        client.matchColor(new ArrayList<>(libraries), green, 21, 2, 0);
        List<ChromaMatchColor> labMatches = matches(calls.first("onLabMatch"));
        assertEquals("Green", labMatches.get(0).getProduct().getFriendlyName());
        assertTrue(labMatches.size() <= 2);

        client.matchColor(new ArrayList<>(libraries.subList(0, 1)), green, 21, 4, true, CoordinatingColorTechnique.COMPLEMENTARY);
        // nth counts every onLabMatch call so far, so the second call is the complementary search,
        // which runs on the first library only.
        List<ChromaMatchColor> complements = matches(calls.nth("onLabMatch", 2));
        assertEquals("Magenta", complements.get(0).getProduct().getFriendlyName());

        // Matching swatch 1118 gives a first match at delta E 0, and the next match is White from
        // Print Basics.
        client.matchSwatch(libraries, 1118, 3, 0);
        List<ChromaMatchColor> whites = matches(calls.nth("onLabMatch", 3));
        assertEquals(0, whites.get(0).getDeltaE(), 1e-6);
        assertEquals("White", whites.get(1).getProduct().getFriendlyName());
        assertEquals("Print Basics", whites.get(1).getLibrary().getName());

        // Swatch 1218 is looked up by id and reported with its library at index 1 and the swatch
        // at index 2.
        client.lookupLibrarySwatch(1218);
        Object[] found = calls.first("onLibrarySwatchResult");
        assertEquals("Print Basics", ((InternalColorMatch.ColorLibrary) found[1]).getName());
        assertEquals("White", ((InternalColorMatch.ColorLibrary.LibrarySwatch) found[2]).getFriendlyName());

        // The call count is taken first so that nth waits for this lookup's answer; library 99
        // yields an empty list.
        int lookups = calls.of("onColorLibraryResults").size();
        client.lookupColorLibrary(99);
        assertTrue(((List<?>) calls.nth("onColorLibraryResults", lookups + 1)[1]).isEmpty());

        // a second key reaching the same libraries downloads them again: nothing is stored twice
        ColorConverter.Lab tie = new ColorConverter.Lab(47.5, 35, 20, ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);
        client.matchColor(new ArrayList<>(libraries), tie, 21, 3, 0);
        List<ChromaMatchColor> once = matches(calls.nth("onLabMatch", 4));
        // The same key with another key string downloads the libraries again.
        StoredKeys.downloadLibraries(RuntimeEnvironment.getApplication(), libraryKey.toBuilder().setKey("second key").build());
        client.matchColor(new ArrayList<>(libraries), tie, 21, 3, 0);
        List<ChromaMatchColor> twice = matches(calls.nth("onLabMatch", 5));
        assertEquals(3, twice.size());
        // The top three product codes must match, in order, before and after the second download.
        for (int i = 0; i < 3; i++) {
            assertEquals(once.get(i).getProduct().getCode(), twice.get(i).getProduct().getCode());
        }
        // Library 11 maps to these two countries, in this order.
        assertEquals(Arrays.asList("United States", "Canada"),
                new InternalCountriesDataSource(RuntimeEnvironment.getApplication()).fromColorLibrary(11));
    }

    @Test
    public void anUnknownModuleIsSetUpForItsFirstScan() throws Exception {
        // No unit is connected: the raw sense of patch 18 goes straight to the service with the
        // module's serial in the bundle, and a reading must come back within 8000 ms, module setup
        // included.
        int[] sense = patchSense(18);
        Bundle bundle = new Bundle();
        bundle.putString(ChromaServiceHandler.RequestCodes.EXTRA_DEVICE_SERIAL, CHROMA_SERIAL);
        long start = System.currentTimeMillis();
        new ColorSense(sense[0], sense[1], sense[2], sense[3], "Raw Sense").sendToChromaService(bundle);
        calls.first("onChromaReadingReceived");
        assertTrue(System.currentTimeMillis() - start < 8000);
    }

    @Test
    public void silentDownloadStoresEveryKnownModule() {
        // Three other serials are sent along with the known one; the test passes once the known
        // module is stored.
        NodeApplication.getChromaServiceClient().downloadSilently(
                new ArrayList<>(Arrays.asList("0A0000000001", "0A0000000002", "0A0000000003", CHROMA_SERIAL)));
        Await.until("module stored", () -> new ChromaModuleDataSource(RuntimeEnvironment.getApplication()).select(CHROMA_SERIAL) != null);
    }

    @Test
    public void photonSetupAndSpectrum() {
        connect(StandInNode.PHOTON, 0, "FA5E0B000001");
        // A Photon module is handed out as a PhotonSensor and answers a scan with a spectrum whose
        // L, under D50 and the two-degree observer, is 100 within 0.1.
        assertTrue(calls.first("onColorSensorReady")[2] instanceof PhotonSensor);
        node.findFirstColorSensor().requestColor();
        SpectralColor spectrum = (SpectralColor) calls.first("onSpectrumReceived")[2];
        assertEquals(100, spectrum.toXYZ(ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE).toLab().getL(), 0.1);
    }

    @Test
    public void whitePointCalibrationIsReported() {
        connect(StandInNode.CHROMA, 5, CHROMA_SERIAL);
        // The second argument of onWhitePointCalComplete must be true, and the calibration also
        // posts a sensor-calibration analytics event.
        node.findFirstColorSensor().requestWhitePointCal();
        assertEquals(true, calls.first("onWhitePointCalComplete")[2]);
        Await.until("calibration event", () -> web.analyticsEvents().stream()
                .anyMatch(event -> event.get("event-type").getAsString().equals("sensor-calibration")));
    }
}
