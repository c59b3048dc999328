/*
 * Checks spectral scans against reference Lab values offline: main loads a device's JSON
 * configuration into the PhotonPixelReading cache, reads a raw photon CSV into SpectralColor
 * scans, then pairs each scan in order with one reference line, measures the CIE2000 difference
 * and prints summary statistics. The cache is filled first, so the entry for the serial exists
 * when readings for that serial are built. readColourRecorderExportFile is a separate reader for
 * an exported spectral CSV and is not called by main.
 */
package com.welnemex;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.PhotonPixelReading;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.util.CIE2000;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class Script {

    /**
     * Skips one header line, then takes fields 6 through 36 of each row as 31 spectral values. The
     * serial taken from each row's second-to-last field is printed once after the loop, so it is
     * the last row's serial, or null when the file holds only the header.
     */
    public static List<SpectralColor> readColourRecorderExportFile(String fileName) throws IOException{
        List<SpectralColor> colors = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        String serial = null;
        reader.readLine();
        while (true){
            String line = reader.readLine();
            if(line == null) {
                break;
            }
            String splitItems [] = line.split(",");
            serial = splitItems[splitItems.length - 2];
            double data [] = new double[31];
            for(int i=6; i<37; i++){
                int index = i - 6;
                data[index]= Double.parseDouble(splitItems[i]);
            }
            colors.add(new SpectralColor(data, null));
        }
        reader.close();

        System.out.println(serial+"======");
        return colors;
    }

    public static void main(String[] args) {
        try {
            String serialNumber = "89819585A03F";
            loadPhotonData(serialNumber);

            String[] filenames = {
                    "/Users/jdoe/Downloads/89819585A03F_368Color_2015-11-17 10-01-49.csv"
            };
            for(String filename : filenames){
                System.out.println("========");
                String referenceFileName = "/Users/jdoe/Downloads/RefLAB-368.csv";
                // Reference lines are split on a single space with offset 0 and no skipped lines,
                // so each line must begin with L, a and b.
                readAndPerformDeltaE(readDiegosRawPhotonFile(serialNumber, filename), referenceFileName, " ", 0, 0);
            }
        } catch (FileNotFoundException fnfe){
            System.err.println(fnfe.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows with 256 or fewer fields are ignored. A kept row's fields from index 2 up to the one
     * before the last become intensities, so a 259-field row fills all 256 bins. The row whose
     * field 1 is masterWhitepoint is stored raw as the white point; every other row is divided by
     * it bin by bin, so that row must precede every scan row.
     */
    private static List<SpectralColor> readDiegosRawPhotonFile(final String serialNumber, final String filename) throws IOException {
        double[] whitePoint = null;
        final List<SpectralColor> scans = new LinkedList<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        while (true){
            String line = br.readLine();
            if(line == null){
                break;
            }
            String[] items = line.split(",");
            if(items.length > 256) {
                double[] intensities = new double[256];
                for (int index = 2; index < items.length - 1; index++) {
                    intensities[index - 2] = Integer.valueOf(items[index]);
                    if(!items[1].equalsIgnoreCase("masterWhitepoint")) {
                        intensities[index - 2] /= whitePoint[index - 2];
                    }
                }
                if(items[1].equalsIgnoreCase("masterWhitepoint")){
                    whitePoint = intensities;
                } else{
                    // Each normalised row becomes a reading stamped with the current time for the
                    // given serial, then is converted to a spectral color.
                    SpectralColor color = new PhotonPixelReading(serialNumber, new Date(), intensities).toSpectralColor();
                    scans.add(color);
                }
            }
        }
        br.close();
        return scans;
    }

    /**
     * Joins the file's lines into one string, without separators, parses it with Gson and stores
     * the object in PhotonPixelReading.mCache under the serial. An IOException is printed, and
     * parsing then runs on whatever was read.
     */
    private static void loadPhotonData(final String serialNumber){
        InputStream is = null;
        BufferedReader reader = null;
        final StringBuilder sb = new StringBuilder();
        try {
            final File file = new File("/Users/jdoe/Projects/Android/node-framework/Android.API/src/main/assets/"+serialNumber+".json");
            is = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        final JsonObject config = new Gson().fromJson(sb.toString(), JsonObject.class);
        PhotonPixelReading.mCache.put(serialNumber, config);
    }

    /**
     * offset is the column of L in each reference line, with a and b in the next two columns;
     * skipLines header lines are dropped first. Scan i is paired with the i-th line after those.
     */
    private final static void readAndPerformDeltaE(final List<SpectralColor>
                                                scans, final String filename, final String delimiter, final int offset, final int skipLines) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        final CIE2000 comparator = new CIE2000();
        // Reference lines past the last scan are not read.
        final double results[] = new double[scans.size()];
        int indexToSkipPast = 0;


        // With skipLines 0 the counter test fails first and short-circuits, so no line is read;
        // with 2, exactly two lines are consumed.
        while (indexToSkipPast++ < skipLines && reader.readLine() != null) {

        }

        int spectralColorIndex = 0;
        while(spectralColorIndex < scans.size()) {
            String line = reader.readLine();
            if(line == null){
                break;
            }

            final String[] items = line.split(delimiter);
            // Both the reference Lab and the scan's conversion use D65 with the ten-degree
            // observer, so the two values share the same viewing conditions.
            final ColorConverter.Lab referenceLab = new ColorConverter.Lab(
                    Double.parseDouble(items[offset+0]),
                    Double.parseDouble(items[offset+1]),
                    Double.parseDouble(items[offset+2]),
                    ColorConverter.Illuminate.D65, ColorConverter.Observer.TEN_DEGREE);

            final ColorConverter.Lab testLab = scans.get(spectralColorIndex).toXYZ(
                    ColorConverter.Illuminate.D65, ColorConverter.Observer.TEN_DEGREE).toLab();

            results[spectralColorIndex] = comparator.compare(testLab, referenceLab);
            ++spectralColorIndex;
        }
        reader.close();
        final DescriptiveStatistics dStats = new DescriptiveStatistics();
        // Only the slots that a reference line filled count in the statistics.
        for(double deltaValue: Arrays.copyOf(results, spectralColorIndex)){
            dStats.addValue(deltaValue);
        }

        // The 50th percentile is the median; for deltas 1, 2 and 4 it prints 2.000.
        System.out.println(String.format("median:\t%.3f", dStats.getPercentile(50.0)));
        System.out.println(String.format("max:\t%.3f",dStats.getMax()));
        System.out.println(String.format("min:\t%.3f",dStats.getMin()));
        System.out.println(String.format("dev:\t%.3f",dStats.getStandardDeviation()));
        System.out.println(String.format("mean:\t%.3f",dStats.getMean()));
    }
}
