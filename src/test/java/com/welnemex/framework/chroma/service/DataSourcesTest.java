/*
 * Exercises the protobuf messages and the SQLite-backed data sources behind the Chroma service,
 * fed with JSON fixtures from StandInWebServer. The first test checks that each message survives
 * serialisation to bytes and back. The second test walks a stored state through the sources in
 * order: API and library keys from StoredKeys, downloaded libraries linked to the library key,
 * then a swatch and its scan, a Chroma module with its calibration record, a photon device, and
 * finally a schema upgrade. Later steps read what earlier steps wrote, so the order of calls
 * matters.
 */
package com.welnemex.framework.chroma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.welnemex.framework.chroma.proto.InternalAccessKey;
import com.welnemex.framework.chroma.proto.InternalChromaDeviceMessage;
import com.welnemex.framework.chroma.proto.InternalColorLibraryIndex;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.proto.InternalPhotonDeviceMessage;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.stubs.StandInWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

    /**
     * Builds a LibraryIndex from color_libraries.json by merging the JSON into a fresh builder.
     * The cast is needed because proto returns a general message type; both tests use this helper.
     */
    static InternalColorLibraryIndex.LibraryIndex libraries() throws Exception {
        return (InternalColorLibraryIndex.LibraryIndex) StandInWebServer.proto(
                InternalColorLibraryIndex.LibraryIndex.newBuilder(), StandInWebServer.data("color_libraries.json"));
    }

    @Test
    public void messagesRoundTripThroughTheirParsers() throws Exception {
        InternalColorLibraryIndex.LibraryIndex index = libraries();
        // Serialising to bytes and parsing back must give an equal message.
        InternalColorLibraryIndex.LibraryIndex parsed = InternalColorLibraryIndex.LibraryIndex.parseFrom(index.toByteArray());
        assertEquals(index, parsed);
        // In the fixture, library 0's swatch at index 14 is the red one, and its first scan has
        // batch number 21.
        InternalColorMatch.ColorLibrary.LibrarySwatch red = parsed.getLibraries(0).getLibrarySwatches(14);
        assertEquals("Red", red.getFriendlyName());
        assertEquals(21, red.getChromaScans(0).getBatchNumber());

        InternalChromaDeviceMessage.ChromaDevice device = (InternalChromaDeviceMessage.ChromaDevice) StandInWebServer.proto(
                InternalChromaDeviceMessage.ChromaDevice.newBuilder(), StandInWebServer.data("chroma_device.json"));
        assertEquals(device, InternalChromaDeviceMessage.ChromaDevice.parseFrom(device.toByteArray()));
        // The access key is built in code rather than from a fixture; its fields only need to
        // survive the round trip.
        InternalAccessKey.ColorLibraryAccessKey key = InternalAccessKey.ColorLibraryAccessKey.newBuilder()
                .setKey("k").setIsEnabled(true).setExpirationDate(4102444800L).build();
        assertEquals(key, InternalAccessKey.ColorLibraryAccessKey.parseFrom(key.toByteArray()));
    }

    @Test
    public void theDatabaseStoresKeysLibrariesScansAndModules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InternalAccessKeyDataSource apiKeys = new InternalAccessKeyDataSource(context);
        // An API key that was never stored is not valid.
        assertFalse(apiKeys.isValid("never stored"));
        InternalAccessKey.ColorLibraryAccessKey libraryKey = StoredKeys.store(context);
        assertTrue(apiKeys.isValid(StoredKeys.API_KEY));
        InternalColorLibraryKeyDataSource libraryKeys = new InternalColorLibraryKeyDataSource(context);
        assertTrue(libraryKeys.isValid(StoredKeys.LIBRARY_KEY));
        // Storing the same key again with isCurrentlyEnabled false updates the existing row, so
        // the key then reads as invalid.
        apiKeys.createOrUpdate(InternalAccessKey.ApiAccessKey.newBuilder().setKey(StoredKeys.API_KEY)
                .setIsCurrentlyEnabled(false).build());
        assertFalse(apiKeys.isValid(StoredKeys.API_KEY));

        List<InternalColorMatch.ColorLibrary> downloaded = libraries().getLibrariesList();
        // createOrUpdate reports success with true.
        assertTrue(new InternalColorLibraryDataSource(context).createOrUpdate(downloaded));
        // Ties the stored library key to the downloaded libraries, so the lookup by that key below
        // returns them.
        libraryKeys.enforceLibraryKeyToLibrariesRelation(libraryKey, downloaded);
        // enableSwatchSelection(true) makes the lookup load each library's swatches too; the count
        // of 24 checked below depends on it.
        List<InternalColorMatch.ColorLibrary> stored = new InternalColorLibraryDataSource(context)
                .enableSwatchSelection(true).fromLibraryAccessKey(StoredKeys.LIBRARY_KEY);
        assertEquals(2, stored.size());
        assertEquals("Acme Paint", stored.get(0).getColorVendor());
        assertEquals(2, stored.get(0).getCountriesCount());
        assertEquals(24, stored.get(0).getLibrarySwatchesCount());
        // Countries are stored in their own table, and every country of the library must be found
        // there.
        assertTrue(new InternalCountriesDataSource(context).selectAll().containsAll(stored.get(0).getCountriesList()));
        // A key with no linked libraries gives an empty list, not null.
        assertTrue(new InternalColorLibraryDataSource(context).fromLibraryAccessKey("another key").isEmpty());

        // Swatch id 1114 is the red swatch; its first stored scan must keep the downloaded D50 L
        // value exactly (delta 0).
        InternalColorMatch.ColorLibrary.LibrarySwatch red = new InternalLibrarySwatchDataSource(context).select(1114);
        assertEquals("Red", red.getFriendlyName());
        assertEquals(downloaded.get(0).getLibrarySwatches(14).getChromaScans(0).getD50LabL(),
                new InternalChromaScanDataSource(context).selectFromLibrarySwatch(1114).getD50LabL(), 0);

        // The module stores the device message as raw bytes, and its 26 calibration items are
        // parsed from them.
        byte[] device = StandInWebServer.proto(InternalChromaDeviceMessage.ChromaDevice.newBuilder(), StandInWebServer.data("chroma_device.json")).toByteArray();
        new ChromaModuleDataSource(context).createOrUpdate(new ChromaModuleInfo(21, "C0FFEE210001", "2.1", device));
        ChromaModuleInfo module = new ChromaModuleDataSource(context).select("C0FFEE210001");
        assertEquals("2.1", module.getModel());
        assertEquals(26, module.getCalibrationItems().size());
        // A Parcel round trip must keep the calibration items.
        Parcel parcel = Parcel.obtain();
        module.writeToParcel(parcel, 0);
        // The read position has to go back to 0 before createFromParcel, or reading would start at
        // the end of what was written.
        parcel.setDataPosition(0);
        assertEquals(26, ChromaModuleInfo.CREATOR.createFromParcel(parcel).getCalibrationItems().size());
        // An unknown serial gives null.
        assertNull(new ChromaModuleDataSource(context).select("unknown"));

        ChromaMatchDatabaseHelper helper = ChromaMatchDatabaseHelper.instance(context);
        helper.createOrUpdatePhotonDevice((InternalPhotonDeviceMessage.PhotonDevice) StandInWebServer.proto(
                InternalPhotonDeviceMessage.PhotonDevice.newBuilder(), StandInWebServer.data("photon_device.json")));
        // The photon device fixture gives an integration time of 100 for this serial.
        assertEquals(100, helper.selectPhotonIntegrationTime("FA5E0B000001"));

        // Running the upgrade from version 2 to 3 on the live database must keep the module row
        // written above.
        helper.onUpgrade(helper.getWritableDatabase(), 2, 3);
        assertNotNull(new ChromaModuleDataSource(context).select("C0FFEE210001"));
    }
}
