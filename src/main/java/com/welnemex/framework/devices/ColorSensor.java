package com.welnemex.framework.devices;

import android.support.annotation.NonNull;

import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.node.BaseSensor;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.node.reading.VTRGBCReading;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * A ColorSensor is a Sensor that can send a color reading by condition or request
 * it is up to the Node Implementation to make each calling function available or
 * not
 *
 */
public  abstract  class ColorSensor extends BaseSensor{

    /**
     * The three-argument base constructor leaves the subtype null and the version 0 until set
     * later, and it fills the prefix lookup table once.
     */
    protected ColorSensor(NodeEnums.ModuleLocation port, String serial, NodeEnums.ModuleType type) {
        super(port, serial, type);
    }

    /**
     * Constructor to pass in subtype on creation
     * @param port the port to associate this sensor
     * @param serial the serial number of this sensor
     * @param type the node type
     * @param subType the node subtype
     */
    protected ColorSensor(NodeEnums.ModuleLocation port, String serial, NodeEnums.ModuleType type, NodeEnums.ModuleSubType subType) {
        // This path runs buildPrefixLookupTable twice, once in the three-argument base constructor
        // and again after the subtype is set, so an override must tolerate repeated calls.
        super(port, serial, type, subType);
    }

    //region ChromaListener
    /*Interface for handling Chroma readings*/
    public interface ChromaListener extends ChromaCalibrationResult, EventListener{
        /**
         * Readings arrive with module info rather than the sensor itself, unlike the spectrum and
         * temperature callbacks, which pass the ColorSensor.
         */
        void onChromaReadingReceived(@NonNull ChromaModuleInfo moduleInfo, @NonNull VTRGBCReading reading);
        void onSpectrumReceived( @NonNull ColorSensor colorSensor,  @NonNull SpectralColor record );
        /**
         * The temperature is boxed as a Float and marked NonNull, so an implementer can rely on a
         * value being present.
         */
        void onChromaTemperatureReading(@NonNull ColorSensor colorSensor, @NonNull Float reading);
    }
    /**
     * Kept as its own interface so that a caller interested only in white point calibration can
     * listen without handling readings.
     */
    public interface ChromaCalibrationResult {
        void onWhitePointCalComplete(ColorSensor colorSensor, boolean calComplete);
    }
    //endregion

    /**
     * Requests a color reading from Chroma
     */
    public abstract void requestColor();

    /**
     * Requests a color reading on a particular {@link InternalColorMatch.ColorLibrary}
     * @param lib the color library to scan against
     */
    public abstract void requestColor(InternalColorMatch.ColorLibrary lib);

    /**
     * Requests a color reading matched against a particular {@link InternalColorMatch.ColorLibrary}
     * @param lib the color library to scan against
     * @param maxMatches the largest number of matches to return
     */
    public abstract void requestColor(@NonNull InternalColorMatch.ColorLibrary lib, int maxMatches);

    /**
     * Requests a color reading on a list of {@link InternalColorMatch.ColorLibrary}
     * @param colorLibraryList a list of {@link InternalColorMatch.ColorLibrary} to read the color
     */
    public abstract void requestColor(@NonNull ArrayList<InternalColorMatch.ColorLibrary> colorLibraryList);

    /**
     * Requests a color reading matched against a list of {@link InternalColorMatch.ColorLibrary}
     * @param colorLibraryList a list of {@link InternalColorMatch.ColorLibrary} to read the color
     * @param maxMatches the largest number of matches to return
     */
    public abstract void requestColor(@NonNull ArrayList<InternalColorMatch.ColorLibrary> colorLibraryList, int maxMatches);

    /**
     * Requests a color reading matched against a list of {@link InternalColorMatch.ColorLibrary}
     * @param colorLibraryList a list of {@link InternalColorMatch.ColorLibrary} to read the color
     * @param maxMatches the largest number of matches to return
     * @param coordinatingMatchType the coordinating color technique, 0 for the reading's own color
     */
    public abstract void requestColor(@NonNull ArrayList<InternalColorMatch.ColorLibrary> colorLibraryList, int maxMatches, int coordinatingMatchType);

    /**
     * Requests a color reading computed for the given {@link ColorConverter.Observer}
     * @param observer the standard observer used for the reading
     */
    public abstract void requestColor(@NonNull ColorConverter.Observer observer);

    /**
     * Requests White Point Calibration from the Color Sensor
     */
    public abstract void requestWhitePointCal();

}
