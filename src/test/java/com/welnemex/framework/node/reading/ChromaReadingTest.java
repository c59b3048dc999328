/*
 * Turns raw Chroma senses of reference patches into colours through
 * ChromaModuleInfo.toRGBInternal. Each module is built from chroma_device.json with one adjustment
 * string swapped in. Both tests first find the unadjusted Lab, then check that a one-entry lookup
 * table centred on that colour, or a single linear network layer, shifts it by the expected
 * amounts. A table entry far from the reading leaves the reading unchanged.
 */
package com.welnemex.framework.node.reading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.welnemex.framework.chroma.proto.InternalChromaDeviceMessage;
import com.welnemex.framework.chroma.service.ChromaJobsTest;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.stubs.StandInWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A raw Chroma sense with the stand-in module's calibration record becomes a colour, with the
 * record's lookup-table or neural-network adjustment applied.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromaReadingTest {

    /**
     * Replaces the adjustment data of the first calibration's batch's first adjustment method,
     * serialises the device message, and wraps it with the given model.
     */
    private static ChromaModuleInfo module(String model, String adjustment) throws Exception {
        JsonObject device = StandInWebServer.data("chroma_device.json");
        device.getAsJsonArray("calibrations").get(0).getAsJsonObject().getAsJsonObject("batch")
                .getAsJsonArray("adjustment_methods").get(0).getAsJsonObject().addProperty("adjustment_method_data", adjustment);
        byte[] bytes = StandInWebServer.proto(InternalChromaDeviceMessage.ChromaDevice.newBuilder(), device).toByteArray();
        return new ChromaModuleInfo(21, "C0FFEE210001", model, bytes);
    }

    /** Clear, red, green and blue of the stand-in module reading reference patch i. */
    private static ColorSense patch(int i) throws Exception {
        int[] sense = ChromaJobsTest.patchSense(i);
        // The sense comes from ChromaJobsTest, so both tests share the same patch values.
        return new ColorSense(sense[0], sense[1], sense[2], sense[3], "Raw Sense");
    }

    private static double[] lab(VTRGBCReading reading) {
        return reading.getXYZ(ColorConverter.Illuminate.D65).toLab().toArray();
    }

    /**
     * Builds a one-entry lookup table holding the given Lab point and the deltas.
     */
    private static String lut(double[] lab, double dL, double dA, double dB) {
        return String.format("[{\"l\":%f,\"a\":%f,\"b\":%f,\"deltaL\":%f,\"deltaA\":%f,\"deltaB\":%f}]",
                lab[0], lab[1], lab[2], dL, dA, dB);
    }

    @Test
    public void senseBecomesTheReferenceColour() throws Exception {
        // A table entry at L 0, a 90, b 90 lies far from patch 14, so the adjusted Lab equals the
        // unadjusted one.
        VTRGBCReading reading = patch(14).toRGBInternal(module("2.1", lut(new double[]{0, 90, 90}, 1, 1, 1)));
        // far from every table entry: the reading is left as it is
        assertArrayEquals(reading.getUnadjustedXYZ(ColorConverter.Illuminate.D65).toLab().toArray(), lab(reading), 1e-9);
        // Patch 14 must come within 0.6 Lab units of the sRGB colour 175, 54, 60 under D50.
        double[] expected = ColorConverter.rgb2lab(175 / 255.0, 54 / 255.0, 60 / 255.0);
        assertArrayEquals(expected, reading.getUnadjustedXYZ(ColorConverter.Illuminate.D50).toLab().toArray(), 0.6);
        // a 10° reading stays 10° through the adjustment
        VTRGBCReading tenDegree = patch(14).toRGBInternal(module("2.1", lut(new double[]{0, 90, 90}, 1, 1, 1)), ColorConverter.Observer.TEN_DEGREE);
        assertEquals(ColorConverter.Observer.TEN_DEGREE, tenDegree.getXYZ(ColorConverter.Illuminate.D65).getObserver());
        assertArrayEquals(tenDegree.getUnadjustedXYZ(ColorConverter.Illuminate.D65).toArray(), tenDegree.getXYZ(ColorConverter.Illuminate.D65).toArray(), 1e-9);
        // Model 1.0 gives no reading, only null.
        assertNull(patch(14).toRGBInternal(module("1.0", lut(new double[]{0, 90, 90}, 1, 1, 1))));
    }

    @Test
    public void lookupTableAndNetworkAdjustments() throws Exception {
        double[] unadjusted = lab(patch(3).toRGBInternal(module("2.1", lut(new double[]{0, 90, 90}, 1, 1, 1))));

        // With the entry placed exactly on the reading, the deltas are subtracted: L -0.5, a -0.1,
        // b +0.2.
        double[] fromTable = lab(patch(3).toRGBInternal(module("2.1", lut(unadjusted, 0.5, 0.1, -0.2))));
        assertArrayEquals(new double[]{unadjusted[0] - 0.5, unadjusted[1] - 0.1, unadjusted[2] + 0.2}, fromTable, 1e-6);

        // Identity weights with a 0.01 bias on the first output come out, per the assertion below,
        // as +1 in L, with a and b unchanged.
        String network = "{\"networks\":{\"TWO_DEGREE\":[{\"weights\":[[1,0,0],[0,1,0],[0,0,1]],"
                + "\"biases\":[0.01,0,0],\"activation\":\"linear\"}]}}";
        double[] fromNetwork = lab(patch(3).toRGBInternal(module("2.1", network)));
        assertArrayEquals(new double[]{unadjusted[0] + 1, unadjusted[1], unadjusted[2]}, fromNetwork, 1e-6);
    }
}
