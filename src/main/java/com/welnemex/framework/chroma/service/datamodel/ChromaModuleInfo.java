/*
 * Describes a chroma module by batch, serial and model, and derives its calibration data from
 * protobuf device bytes. The public constructors first parse those bytes, picking the
 * lowest-priority calibration and an adjustment object (neural network data, else a lookup table).
 * They then choose white and black reference points from the calibration's JSON items according to
 * the model string. When parcelled, the points are written directly and the bytes are parsed again
 * on arrival, so calibration and adjustment data are rebuilt on the receiving side.
 */
package com.welnemex.framework.chroma.service.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;
import com.welnemex.framework.chroma.proto.InternalChromaDeviceMessage;
import com.welnemex.framework.chroma.service.util.ChromaUtils;
import com.welnemex.framework.web.chroma.CalibrationItem;

import java.util.List;

/**
 * Retrieve/store info about the calibration/internals of a
 * chroma module.
 */
public class ChromaModuleInfo implements Parcelable {
    public static final Creator<ChromaModuleInfo> CREATOR = new Creator<ChromaModuleInfo>() {
        @NonNull
        @Override
        public ChromaModuleInfo createFromParcel(@NonNull Parcel in) {
            return new ChromaModuleInfo(in);
        }

        @NonNull
        @Override
        public ChromaModuleInfo[] newArray(int size) {
            return new ChromaModuleInfo[size];
        }
    };
    private final int    batch;
    private final String serialNumber;
    private final String model;
    /**
     * The only source from which mCalibration and mAdjustmentObject are derived.
     */
    private       byte[] internalBytes;
    private InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration mCalibration;
    /**
     * Holds a NeuralNetworkData, a List<LookupTableItem>, or null when neither parses.
     */
    private Object mAdjustmentObject;
    private CalibrationItem mBlackPoint;
    private CalibrationItem mWhitePoint;

    public ChromaModuleInfo(int batch, String serialNumber, String model, byte[] internalBytes) {
        this.batch = batch;
        this.serialNumber = serialNumber;
        this.model = model;

        this.internalBytes = internalBytes;

        // setProperties must run first, because choosing the points reads mCalibration through
        // getCalibrationItems.
        setProperties();
        setBlackAndWhitePoints();
    }

    public ChromaModuleInfo(int batch, byte[] internalBytes, String serialNumber, String model) {
        this.batch = batch;
        this.serialNumber = serialNumber;
        this.internalBytes = internalBytes;
        // String.valueOf turns a null model into the text "null", so unlike the other constructor
        // this one never stores a null model.
        this.model = String.valueOf(model);

        setProperties();
        setBlackAndWhitePoints();
    }

    /**
     * Restores model, batch, serial, the two calibration points and internalBytes, from which the
     * calibration and adjustment object are parsed again.
     */
    private ChromaModuleInfo(@NonNull Parcel in) {
        model = in.readString();
        batch = in.readInt();
        serialNumber = in.readString();

        // Reads three longs per point in the red, green, blue order writeToParcel uses; the points
        // are restored as written rather than recomputed from the calibration items.
        mBlackPoint = new CalibrationItem(in.readLong(), in.readLong(), in.readLong());
        mWhitePoint = new CalibrationItem(in.readLong(), in.readLong(), in.readLong());
        internalBytes = in.createByteArray();
        setProperties();
    }

    /**
     * Parse information about the calibration data
     * on the module.
     */
    private void setProperties() {
        try {
            // If parsing fails, mCalibration and mAdjustmentObject stay null.
            InternalChromaDeviceMessage.ChromaDevice chromaDevice = InternalChromaDeviceMessage.ChromaDevice.parseFrom(internalBytes);
            // Sorts the calibrations ascending by priority and takes the first; a device with no
            // calibrations yields a placeholder whose batch number is -1.
            mCalibration = ChromaUtils.getTopCalibration(chromaDevice);

            // Picks the method with the highest priority above zero among those with an empty
            // texture type, or null if none qualifies.
            InternalChromaDeviceMessage.ChromaDevice.AdjustmentMethod adjustmentMethod = ChromaUtils.getAbsoluteAdjustmentMethod(mCalibration);
            mAdjustmentObject = ChromaUtils.getNeuralNetwork(adjustmentMethod);
            // Falls back to a lookup table when the method data does not parse as neural network
            // JSON or yields null.
            if(mAdjustmentObject == null) {
                mAdjustmentObject = ChromaUtils.getLookupTable(adjustmentMethod);
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    public List<CalibrationItem> getCalibrationItems() {
        Gson gson = new Gson();
        // Parses the calibration's data JSON on every call, returning a new list each time.
        return gson.fromJson(mCalibration.getDataJson(), new TypeToken<List<CalibrationItem>>(){}.getType());
    }

    public Object internalCCD() {
        return mCalibration;
    }

    public Object internalAMD() {
        return mAdjustmentObject;
    }

    private void setBlackAndWhitePoints() {
        try {
            List<CalibrationItem> calibrationItems = getCalibrationItems();
            // For models not listed here both points stay null. Any exception, such as a null
            // calibration or too few items, is swallowed, so the points keep whatever was assigned
            // so far.
            if (getModel().equals("1.0")) {
                mWhitePoint = new CalibrationItem(0, 0, 0);
                mBlackPoint = new CalibrationItem(0, 0, 0);
            } else if (getModel().equals("1.1") || getModel().equals("1.2") || getModel().equals("1.3")) {
                // With ten items the white point is index 8, the second to last; for models 2.0,
                // 2.1 and 3.0 the black point is index 9, the last.
                mWhitePoint = calibrationItems.get(calibrationItems.size() - 2);
                mBlackPoint = new CalibrationItem(0, 0, 0);
            } else if (getModel().equals("2.0") || getModel().equals("2.1") || getModel().equals("3.0")) {
                mWhitePoint = calibrationItems.get(calibrationItems.size() - 2);
                mBlackPoint = calibrationItems.get(calibrationItems.size() - 1);
            }
        } catch(Exception e) {
            //Do nothing
        }
    }

    @Override
    public String toString() {
        return String.format("serial=%s batch=%d model=%s", getSerialNumber(), getBatch(), getModel());
    }

    public CalibrationItem getWhitePoint() {
        return mWhitePoint;
    }

    public CalibrationItem getBlackPoint() {
        return mBlackPoint;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte[] getInternalBytes() {
        return internalBytes;
    }

    public int getBatch() {
        return batch;
    }

    public String getModel() {
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(model);
        dest.writeInt(batch);
        dest.writeString(serialNumber);

        dest.writeLong(mBlackPoint.getRedSense());
        dest.writeLong(mBlackPoint.getGreenSense());
        dest.writeLong(mBlackPoint.getBlueSense());

        dest.writeLong(mWhitePoint.getRedSense());
        dest.writeLong(mWhitePoint.getGreenSense());
        dest.writeLong(mWhitePoint.getBlueSense());
        // Read back with createByteArray in the parcel constructor, then parsed again by
        // setProperties.
        dest.writeByteArray(internalBytes);
    }

    public boolean canCalibrateWhitePoint() {
        return !model.equals("1.0"); // only gen 1.0 Chroma cannot calibrate white point
    }
}
