package com.welnemex.framework.chroma.service.util;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;
import com.welnemex.framework.chroma.proto.InternalChromaDeviceMessage;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.web.chroma.LookupTableItem;
import com.welnemex.framework.web.chroma.NeuralNetworkData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChromaUtils {

    /**
     * Unpackage a List&lt;ColorLibrary&gt; from a bundle.
     *
     * @param bundle The data bundle to unpackage
     * @param key    the key in the bundle to extract objects from
     * @return Returns a {@link List<InternalColorMatch.ColorLibrary>}
     * from the provided {@link Bundle}
     */
    public static List<InternalColorMatch.ColorLibrary> colorLibrariesFromBundle(Bundle bundle,
                                                                                 String key) {
        // A missing key yields an empty list rather than null.
        Object[] protoObjects = (Object[]) bundle.getSerializable(key);

        List<InternalColorMatch.ColorLibrary> colorLibraries = new ArrayList<>();

        if (protoObjects != null) {
            for (Object obj : protoObjects) {
                try {
                    // Each element must be a byte array holding a serialized ColorLibrary; one
                    // that fails to parse is skipped, so the result may be shorter than the input.
                    InternalColorMatch.ColorLibrary colorLibrary = InternalColorMatch.ColorLibrary.parseFrom((byte[]) obj);
                    colorLibraries.add(colorLibrary);

                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        }

        return colorLibraries;
    }

    /**
     * Read the "xyz_d50" reference data of a calibration into a matrix.
     *
     * @return Returns a matrix with one row of three values per reference color
     */
    public static double[][] getColorReferenceMatrixTranspose(InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration calibration) {
        double[][] references_matrix;

        Gson gson = new Gson();
        // Throws if the JSON lacks an "xyz_d50" array.
        JsonObject refData = gson.fromJson(calibration.getCalColorSetReferenceDataJson(), JsonObject.class);
        JsonArray xyz50Data = refData.getAsJsonArray("xyz_d50");
        // One row per reference color, each with three values. If a row has more than three
        // values, this throws an index error.
        references_matrix = new double[xyz50Data.size()][3];
        for (int col = 0; col < xyz50Data.size(); col++) {
            JsonArray row = xyz50Data.get(col).getAsJsonArray();
            for (int row_i = 0; row_i < row.size(); row_i++) {
                references_matrix[col][row_i] = row.get(row_i).getAsDouble();
            }
        }
        return references_matrix;
    }

    /**
     * Add a list of {@link InternalColorMatch.ColorLibrary} to a {@link Bundle}
     *
     * @param bundle            The {@link Bundle} to package into.
     * @param colorLibraries    The Libraries to package.
     * @param bundleItemKey     The key in the {@link Bundle} for the packaged libraries.
     */
    public static void packageColorLibraries(Bundle bundle,
                                             List<InternalColorMatch.ColorLibrary>
                                                     colorLibraries, String bundleItemKey) {
        int i = 0;
        // Serialized as an array of byte arrays so colorLibrariesFromBundle can parse each entry
        // back.
        byte[][] protobufObjects = new byte[colorLibraries.size()][];

        for (InternalColorMatch.ColorLibrary library : colorLibraries) {
            protobufObjects[i++] = library.toByteArray();
        }

        bundle.putSerializable(bundleItemKey, protobufObjects);
    }

    public static final int getColor(InternalColorMatch.ColorLibrary.LibrarySwatch swatch) {
        // Vendor channels are taken as 0..255 and scaled to 0..1; for example, 128 becomes about
        // 0.502.
        double redD65   = swatch.getVendorR() / 255d;
        double greenD65 = swatch.getVendorG() / 255d;
        double blueD65  = swatch.getVendorB() / 255d;

        ColorConverter.RGB rgb = new ColorConverter.RGB(redD65, greenD65, blueD65,
                ColorConverter.Illuminate.D65, ColorConverter.Observer.TWO_DEGREE,
                ColorConverter.RGBSpace.sRGB);

        return rgb.getColor();
    }

    /**
     * Get the calibration with the lowest priority value of a device
     *
     * @return Top color correction calibration, or one with batch number -1 if none
     */
    @NonNull
    public static InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration getTopCalibration(InternalChromaDeviceMessage.ChromaDevice chromaDevice) {
        List<InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration> chromaCalibrationList = new ArrayList<>(chromaDevice.getCalibrationsList());
        InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration calibration;
        // Sorts a copy ascending by priority, so the lowest value wins. With no calibrations, an
        // empty placeholder with batch number -1 is returned so callers never get null.
        if (chromaCalibrationList.size() > 0) {
            Collections.sort(chromaCalibrationList, new Comparator<InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration>() {
                @Override
                public int compare(InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration lhs, InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration rhs) {
                    return Integer.valueOf(lhs.getPriority()).compareTo(rhs.getPriority());
                }
            });
            calibration = chromaCalibrationList.get(0);
        } else {
            calibration = InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration.newBuilder().setBatch(InternalChromaDeviceMessage.ChromaDevice.ChromaBatch.newBuilder().setBatchNumber(-1)).build();
        }
        return calibration;
    }

    /**
     * Get the transform used to calibrate given a calibration
     *
     * @return Top adjustment method given a calibration, null if none
     */
    @Nullable
    public static InternalChromaDeviceMessage.ChromaDevice.AdjustmentMethod getAbsoluteAdjustmentMethod(InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration calibration) {
        InternalChromaDeviceMessage.ChromaDevice.AdjustmentMethod currentMethod = null;
        // Starts at 0, so only methods with priority above 0 qualify. Only methods without a
        // physical texture type are considered. On ties, the first one encountered is kept.
        int biggestPriority = 0;
        for (InternalChromaDeviceMessage.ChromaDevice.AdjustmentMethod method : calibration.getBatch().getAdjustmentMethodsList()) {
            if (TextUtils.isEmpty(method.getPhysicalTextureType())) {
                if (method.getPriority() > biggestPriority) {
                    currentMethod = method;
                    biggestPriority = method.getPriority();
                }
            }
        }
        return currentMethod;
    }

    /**
     * Get the neural network data
     *
     * @return neural network initialization data
     */
    @Nullable
    public static NeuralNetworkData getNeuralNetwork(InternalChromaDeviceMessage.ChromaDevice.AdjustmentMethod adjustmentMethod) {
        String jsonData = adjustmentMethod.getAdjustmentMethodData();
        Gson gson = new Gson();
        NeuralNetworkData neuralNetworkData = null;
        try {
            // Malformed JSON yields null so the caller can try the lookup table form instead.
            neuralNetworkData = gson.fromJson(jsonData, NeuralNetworkData.class);
        } catch (Exception e) {
            // Do nothing
        }
        return neuralNetworkData;
    }

    /**
     * Get the look up table
     *
     * @return look up table initialization data
     */
    @Nullable
    public static List<LookupTableItem> getLookupTable(InternalChromaDeviceMessage.ChromaDevice.AdjustmentMethod adjustmentMethod) {
        String jsonData = adjustmentMethod.getAdjustmentMethodData();
        Gson gson = new Gson();
        List<LookupTableItem> lookupTable = null;
        try {
            lookupTable = gson.fromJson(jsonData, new TypeToken<List<LookupTableItem>>() {
            }.getType());
        } catch (Exception e) {
            // Do nothing
        }
        return lookupTable;
    }
}
