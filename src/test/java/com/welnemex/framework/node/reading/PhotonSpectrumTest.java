/*
 * Checks that photon spectrometer pixels become spectra and intensities. The first test parses the
 * calibration that the device record holds as a JSON string in cal_json_data. It puts that
 * calibration into PhotonPixelReading's static mCache under the serial the reading uses, so
 * toSpectralColor can use it, and the entry stays there after the test. The second test calls
 * calculateIntensities directly with its own wavelengths.
 */
package com.welnemex.framework.node.reading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnemex.stubs.StandInWebServer;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

public class PhotonSpectrumTest {

    @Test
    public void flatPixelsGiveAWhiteSpectrum() throws Exception {
        JsonObject device = StandInWebServer.data("photon_device.json");
        PhotonPixelReading.mCache.put("FA5E0B000001", new Gson().fromJson(device.get("cal_json_data").getAsString(), JsonObject.class));
        double[] pixels = new double[256];
        Arrays.fill(pixels, 40000);

        // Equal counts on all 256 pixels must give white: L near 100, with a and b near 0, for D50
        // 2° and for D65 10°.
        SpectralColor spectrum = new PhotonPixelReading("FA5E0B000001", new Date(), pixels).toSpectralColor();
        assertArrayEquals(new double[]{99.99, -0.18, 0.13},
                spectrum.toXYZ(ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE).toLab().toArray(), 0.01);
        assertArrayEquals(new double[]{99.99, -0.05, 0.00},
                spectrum.toXYZ(ColorConverter.Illuminate.D65, ColorConverter.Observer.TEN_DEGREE).toLab().toArray(), 0.01);
    }

    @Test
    public void aFallingPairOfPixelsIsInterpolatedFromTheFirst() {
        JsonArray wavelengths = new JsonArray();
        double[] pixels = new double[40];
        wavelengths.add(399.99);
        pixels[0] = 0.8;
        // Wavelengths run 399.99, then 402, 412 and on to 782; the first pixel is 0.8 and the rest
        // are 0.6.
        for (int i = 1; i < pixels.length; i++) {
            wavelengths.add(392.0 + 10 * i);
            pixels[i] = 0.6;
        }
        double[] intensities = PhotonPixelReading.calculateIntensities(pixels, wavelengths);
        assertEquals(0.7999, intensities[0], 0.001);
    }
}
