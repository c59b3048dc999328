package com.welnemex.framework.node;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.ChromaServiceHandler;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.chroma.service.util.ChromaUtils;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.ColorSense;
import com.welnemex.framework.node.reading.VTRGBCReading;
import com.welnemex.framework.web.chroma.CalibrationItem;
import com.welnemex.math.ByteUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents a Chroma color sensor module.
 *
 * <p>Color requests are asynchronous: the raw reading is packaged together with
 * the module info and the request parameters and sent to the Chroma Service.</p>
 */
public class ChromaDevice extends ColorSensor
{

    /**
     * Returns the Chroma hardware version byte for the given sub type. Returns 15
     * for unknown sub types.
     *
     * @param moduleSubType as a ModuleSubType
     *
     * @return the byte version
     */
    static byte GetVersionFromSubType(@NonNull NodeEnums.ModuleSubType moduleSubType)
    {
        // Chroma30 is the one sub type whose version byte is not in the 0..5 sequence, and unknown
        // sub types fall through to 15.
        switch (moduleSubType)
        {
            case Chroma10:
                return 0;
            case Chroma11:
                return 1;
            case Chroma12:
                return 2;
            case Chroma13:
                return 3;
            case Chroma20:
                return 4;
            case Chroma21:
                return 5;
            case Chroma30:
                return 0x30;
            default:
                return 15;
        }
    }

    /**
     * Returns the sub type for the given model string. Returns Chroma10 for
     * unknown models.
     *
     * @param model the model, e.g. "2.1"
     *
     * @return the ModuleSubType
     */
    @NonNull
    public static NodeEnums.ModuleSubType GetSubModuleTypeFromVersion(@NonNull String model)
    {
        // The match is exact string equality, so "2.10" or " 2.1" fall back to Chroma10 rather
        // than being parsed.
        if (model.equals("1.0"))
        {
            return NodeEnums.ModuleSubType.Chroma10;
        }
        else if (model.equals("1.1"))
        {
            return NodeEnums.ModuleSubType.Chroma11;
        }
        else if (model.equals("1.2"))
        {
            return NodeEnums.ModuleSubType.Chroma12;
        }
        else if (model.equals("1.3"))
        {
            return NodeEnums.ModuleSubType.Chroma13;
        }
        else if (model.equals("2.0"))
        {
            return NodeEnums.ModuleSubType.Chroma20;
        }
        else if (model.equals("2.1"))
        {
            return NodeEnums.ModuleSubType.Chroma21;
        }
        else if (model.equals("3.0"))
        {
            return NodeEnums.ModuleSubType.Chroma30;
        }
        // Unknown models fall back to Chroma10, so a newer module is treated as the oldest model
        // instead of failing.
        return NodeEnums.ModuleSubType.Chroma10;
    }
    
    /**
     * Callbacks for color library and swatch results.
     *
     * @see ChromaDevice.ChromaMatchListener
     */
    @SuppressWarnings("javadoc")
    public static interface ChromaMatchDataFinder
    {

        public void onColorLibraryResults(@NonNull final List<InternalColorMatch.ColorLibrary> colorLibraries, @Nullable Bundle customData);

        public void onLibrarySwatchResult(@Nullable InternalColorMatch.ColorLibrary library, @Nullable InternalColorMatch.ColorLibrary.LibrarySwatch swatch, @Nullable Bundle customData);

    }
    
    /**
     * Callbacks for color match results.
     */
    @SuppressWarnings("javadoc")
    public static interface ChromaMatchListener extends ChromaMatchDataFinder
    {

        public void onChromaMatchResults(@NonNull ChromaModuleInfo chromaModuleInfo, @NonNull VTRGBCReading chromaReading, @NonNull List<ChromaMatchColor> mMatchColors);

        public void onLabMatch(@NonNull ColorConverter.Lab lab, @NonNull List<ChromaMatchColor> matches);

        /**
         * @param module
         */
        public void onIncompatibleColorSet(@Nullable ChromaModuleInfo module);

    }

    /**
     * Gets the module info of this module
     *
     * @return ChromaModuleInfo
     */
    @NonNull
    public ChromaModuleInfo getChromaModuleInfo()
    {
        return mChromaModuleInfo;
    }
    
    /**
     * Gets the module's whitePoint
     *
     * @return ChromaWhitePoint
     */
    public CalibrationItem getWhitePoint()
    {
        return mChromaModuleInfo.getWhitePoint();
    }
    
    /**
     * Holds the last raw red, green and blue from the calibration reading; these are the divisors
     * of whitePointRatio.
     */
    @NonNull
    private int[]                        refWhiteReadings     = new int[3];
    
    /**
     * The class use to communicate with the underlying hardware
     */
    private final CommunicationController controller;
    
    /**
     * Shared request state: every request method clears it and refills it, so only the most recent
     * request's parameters go out with the next reading.
     */
    private final Bundle                 mChromaBundle        = new Bundle();
    
    /**
     * The module configuration
     */
    @NonNull
    private final ChromaModuleInfo       mChromaModuleInfo;

    /**
     * Indicates whether a white point calibration is in progress
     */
    @NonNull
    protected final AtomicBoolean        requestingWhitePointCalibration;
    
    @NonNull
    protected final AtomicBoolean        useWhitePointRatio;
    
    /**
     * A per-channel multiplier of calibrated white over measured white; it is only applied while
     * useWhitePointRatio is true.
     */
    @NonNull
    protected double[]                   whitePointRatio      = new double[3];

    public ChromaDevice(@NonNull NodeDevice pNode, @NonNull ChromaModuleInfo moduleInfo)
    {
        // The port comes from the node's CHROMA sensor entry, so the node must already list a
        // Chroma sensor or this line fails.
        super(pNode.findSensor(NodeEnums.ModuleType.CHROMA).getConnectedPort(), moduleInfo.getSerialNumber(), NodeEnums.ModuleType.CHROMA, GetSubModuleTypeFromVersion(moduleInfo.getModel()));
        this.controller = pNode.getCommunicationController();
        mChromaModuleInfo = moduleInfo;
        requestingWhitePointCalibration = new AtomicBoolean(false);
        useWhitePointRatio = new AtomicBoolean(false);
    }

    /**
     * Drives the white point calibration. If any component is zero the
     * calibration is cleared. Otherwise the first call starts a reading and the
     * second call computes the white point ratio from the measured values.
     *
     * @param pRed
     *            The red component of the white point
     * @param pGreen
     *            The green component of the white point
     * @param pBlue
     *            The blue component of the white point
     */
    private void requestWhitePointCal(int pRed, int pGreen, int pBlue)
    {
        // Any zero component both clears calibration and avoids the division by zero further down;
        // clearWhitePointCal relies on this by passing all zeros.
        if (pRed == 0 || pGreen == 0 || pBlue == 0)
        {
            this.requestingWhitePointCalibration.set(false);
            this.useWhitePointRatio.set(false);
            DefaultNotifier.instance().dispatchChromaDidCompleteWithWhitePointCal(this, false);
        }
        else
        {
            // This is the second call, made from processChromaReading once the reading taken for
            // calibration arrives.
            if (this.requestingWhitePointCalibration.get())
            {
                refWhiteReadings[0] = pRed;
                refWhiteReadings[1] = pGreen;
                refWhiteReadings[2] = pBlue;
                double[] d = getChromaModuleInfo().getWhitePoint().toArray();
                for (int i = 0; i < 3; i++)
                {
                    // Example: a calibrated white of 1000 against a measured 800 gives a ratio of
                    // 1.25; a measured 12000 would give about 0.083, which is below 0.1 and
                    // rejects the calibration.
                    whitePointRatio[i] = d[i] / (float) (refWhiteReadings[i]);
                    // The first channel out of range aborts the whole calibration, leaving no
                    // ratio in use, and reports failure.
                    if (whitePointRatio[i] < 0.1 || whitePointRatio[i] > 2.0)
                    {
                        Log.w("NODE.FRAMEWORK", "whitePointRatio calculation was outside of bounds - cal white and ref white measurements doesn't match up");
                        this.requestingWhitePointCalibration.set(false);
                        this.useWhitePointRatio.set(false);
                        DefaultNotifier.instance().dispatchChromaDidCompleteWithWhitePointCal(this, false);
                        return;
                    }
                }
                this.useWhitePointRatio.set(true);
                this.requestingWhitePointCalibration.set(false);
                DefaultNotifier.instance().dispatchChromaDidCompleteWithWhitePointCal(this, true);
            }
            else
            {
                // The flag must be set before the reading is requested so that the reply is routed
                // back here instead of being sent to the Chroma Service.
                this.requestingWhitePointCalibration.set(true);
                requestChromaReadingInternal();
            }
        }
    }

    /**
     * Requests the chroma temperature.
     *
     * @param takeNewReading
     *            Tell Chroma take a new reading.
     */
    public void requestChromaTemp(boolean takeNewReading)
    {
        // Example: a true argument sends "$VERAT,1$".
        String command = "$VERAT," + (takeNewReading ? "1$" : "0$");
        send(command);
    }

    /**
     * Calls the controller to send a string to the underlying hardware
     *
     * @param pRequest
     *            The string to send
     */
    private void send(String pRequest)
    {
        // Without a controller the command is silently dropped and no reply will arrive.
        if (this.controller != null)
        {
            this.controller.sendString(pRequest);
        }
    }
   
    @Override
    public void requestColor()
    {
        this.requestColor(ColorConverter.Observer.TWO_DEGREE);
    }
    
    /**
     * Internal command to request a Chroma Reading with the settings for this model
     */
    private void requestChromaReadingInternal()
    {
        // Each model needs its own light level, gain, prescaler and integration time; models not
        // listed here send nothing at all.
        if (mChromaModuleInfo.getModel().equals("1.0"))
        {
        	requestChromaReadingWithLightLevel(255, 1, 1, 2);
        }
        else if (mChromaModuleInfo.getModel().equals("1.1"))
        {
        	requestChromaReadingWithLightLevel(255, 3, 0, 120);
        }
        else if (mChromaModuleInfo.getModel().equals("1.2"))
        {
        	requestChromaReadingWithLightLevel(255, 3, 0 , 0);
        }
        else if (mChromaModuleInfo.getModel().equals("1.3")|| mChromaModuleInfo.getModel().equals("2.0"))
        {
        	requestChromaReadingWithLightLevel(255, 3, 0, 150);
        }
        else if (mChromaModuleInfo.getModel().equals("2.1"))
        {
        	requestChromaReadingWithLightLevel(255, 3, 0, 205);
        }
        else if (mChromaModuleInfo.getModel().equals("3.0"))
        {
            // Model 3.0 uses the TRI command instead, with different settings for batches 20 and
            // 21.
            if (mChromaModuleInfo.getBatch() == 21 || mChromaModuleInfo.getBatch() == 20)
            {
                requestColor(2, 8, 0, 1, 1);                                       //Batch 21 or 20
            }
            else
            {
                requestColor(0, 7, 0, 1, 1);
            }
        }
    }
    
    @Override
    public void requestColor(@NonNull ColorConverter.Observer observer)
    {
        // Clearing drops any libraries left from an earlier match request, so this reading carries
        // only the observer.
        this.mChromaBundle.clear();
        this.mChromaBundle.putInt(ColorConverter.Observer.class.getName(), observer.ordinal());
        this.requestChromaReadingInternal();
    }
    
    /**
     * Calls requestColor(ArrayList,int) with a list holding the single library
     *
     * @param pColorLibrary  The library set to compare against
     * @param maxMatches
     *                    The number of matches
     */
    @Override
    public void requestColor(@NonNull InternalColorMatch.ColorLibrary pColorLibrary, int maxMatches)
    {
        // The list is copied into an ArrayList because the overloads below take an ArrayList, not
        // a List.
        this.requestColor(new ArrayList<>(Arrays.asList(pColorLibrary)), maxMatches);
    }
    
    @Override
    public void requestColor(@NonNull ArrayList<InternalColorMatch.ColorLibrary> pColorLibraries, int maxMatches)
    {
        requestColor(pColorLibraries, maxMatches, 0);
    }

    /**
     * <p>
     * Request Chroma to get a color so that that the results are match
     * according to the specified library
     * </p>
     *
     * @param pColorLibraries
     *            The library set to compare to. Multiple Libraries are supported
     *            for bulk examining purposes
     * @param maxMatches
     *            The maximum number of matches to determine for each library
     *            (i.e. the top x matches).
     * @param type
     *            The coordinating match type
     */
    @Override
    public void requestColor(@NonNull ArrayList<InternalColorMatch.ColorLibrary> pColorLibraries, int maxMatches, int type)
    {
        // These keys and the packaged libraries travel in the bundle and are read by the Chroma
        // Service when the reading arrives.
        this.mChromaBundle.clear();
        this.mChromaBundle.putInt("RealChromaBatchNumber", mChromaModuleInfo.getBatch());
        this.mChromaBundle.putInt("MaxMatches", maxMatches);
        this.mChromaBundle.putInt(ChromaServiceHandler.RequestCodes.EXTRA_COORDINATING_MATCH_TYPE, type);
        ChromaUtils.packageColorLibraries(mChromaBundle, pColorLibraries, InternalColorMatch.ColorLibrary.class.getName()); // package colors
        this.requestChromaReadingInternal();
    }
    
    /**
     * Requests a color matched against the given libraries with up to 10 matches.
     *
     * @param pColorLibraries
     *            The library
     */
    @Override
    public void requestColor(@NonNull ArrayList<InternalColorMatch.ColorLibrary> pColorLibraries)
    {
        this.requestColor(pColorLibraries, 10);
    }

    /**
     * Requests a color matched against the given library with up to 10 matches.
     *
     * @param pColorLibrary
     *            The library
     */
    @Override
    public void requestColor(InternalColorMatch.ColorLibrary pColorLibrary)
    {
        this.requestColor(pColorLibrary, 10);
    }
    
    /**
     * Sends a TRI reading request with the given settings.
     *
     * @param adc_current_references
     *            The LED current setting
     * @param integration_time
     *            The integration time setting
     * @param enable_division
     *            Enables or disables the division (0,1)
     * @param division_factor
     *            The division factor
     * @param led_power
     *            Enables the LED (0,1)
     */
    private void requestColor(int adc_current_references, int integration_time, int enable_division, int division_factor, int led_power)
    {
        // Example: requestColor(0, 7, 0, 1, 1) sends "$$$TRI,0,7,0,1,1$".
        String out = "$$$TRI," + adc_current_references + "," + integration_time + "," + enable_division + "," + division_factor + "," + led_power + "$";
        send(out);
    }
    
    /**
     * Sends the chroma command to take a reading at the given light level and
     * ADC settings.
     *
     * @param level
     *            The light level
     * @param gain
     *            The gain
     * @param prescaler
     *            The prescaler
     * @param integrationTime
     *            The integration time
     */
    private void requestChromaReadingWithLightLevel(int level, int gain, int prescaler, int integrationTime)
    {
        // Example: model 2.1 sends "$VERA,255,3,0,205$".
        String out = "$VERA," + level + "," + gain + "," + prescaler + "," + integrationTime + "$";
        send(out);
    }
    
    /**
     * Starts a white point calibration, or clears it if the module cannot
     * calibrate its white point.
     *
     * @see ColorSensor#requestWhitePointCal()
     */
    @Override
    public void requestWhitePointCal()
    {
        // A second request during calibration would start a fresh reading and reset state that is
        // still in progress, so it is refused here.
        if (this.requestingWhitePointCalibration.get())
        {
            Log.w("NODE.FRAMEWORK", "Cannot RequestWhitePointCal- already calibrating");
            return;
        }        
        // Modules that cannot calibrate their white point fall back to raw readings, and the clear
        // still dispatches a failed-calibration notification.
        if (!this.getChromaModuleInfo().canCalibrateWhitePoint())
        {
            this.clearWhitePointCal();
            return;
        }
        this.requestWhitePointCal(this.getWhitePoint());
    }
    
    /**
     * Request that Chroma perform a white point calibration.
     *
     * @param pWhitePoint
     *            The whitePoint to set
     * @see ColorSensor
     */
    private void requestWhitePointCal(@NonNull CalibrationItem pWhitePoint)
    {
        if (!this.getChromaModuleInfo().canCalibrateWhitePoint())
        {
            this.clearWhitePointCal();
        }
        else
        {
            // The sense values are truncated to int; a component that truncates to 0 takes the
            // clear path instead of starting a calibration.
            this.requestWhitePointCal(pWhitePoint.getRedSense().intValue(), pWhitePoint.getGreenSense().intValue(), pWhitePoint.getBlueSense().intValue());
        }
    }
    
    public void clearWhitePointCal()
    {
        this.requestWhitePointCal(0, 0, 0);
    }
    
    /**
     * Determines if the message can be read by this sensor.
     *
     * @param subModule
     *            must be 6
     * @param senseFormat
     *            the message prefix looked up in the prefix table
     * @param pOutParams
     *            OUT VARIABLE: This object MUST be an array of size 2.<br>
     *            <b>pOutParams[0]</b> is an Integer object, and represents the
     *            size of the payload.<br>
     *            <b>*pOutParams[1]</b> is the MessageConsumer that will be used
     *            to process and acknowledge the message
     *
     * @return True or false
     */
    @Override
    public boolean canRead(byte subModule, byte senseFormat, Object[] pOutParams)
    {
        @SuppressWarnings(
        { "rawtypes", "unchecked" })
        Object[] lookup = null;
        // Sub module 6 is the Chroma address; any other value is rejected without a table lookup.
        if (subModule == PrefixByteCodes.CHROMA)
        {
            lookup = this.mPrefixLookupTable.get(senseFormat);
            if (lookup != null)
            {
                pOutParams[0] = lookup[0];
                pOutParams[1] = lookup[1];
            }
        }
        return (lookup != null);
    }
    
    /**
     * Builds the lookup table for this sensor.
     */
    @Override
    protected void buildPrefixLookupTable()
    {
        // The old calibration format is only logged and its payload is ignored.
        this.mPrefixLookupTable.put(PrefixByteCodes.CHROMA_CAL, new Object[]
        { 8, (MessageConsumer) (data, pOffset, pLength) ->
        {
            Log.w("Node.Framework", "Chroma CAL is outdate please update firmware");
            return MessageConsumer.MESSAGE_COMPLETE;
        } });
        
        this.mPrefixLookupTable.put(PrefixByteCodes.CHROMA_RGBC, new Object[]
        { 8, (MessageConsumer) (data, pOffset, pLength) ->
        {
            // The payload is four little-endian unsigned 16-bit values, 8 bytes in all, read
            // through getChar.
            processChromaReading(ByteBuffer.wrap(data, pOffset, pLength).order(ByteOrder.LITTLE_ENDIAN));
            return MessageConsumer.MESSAGE_COMPLETE;
        } });
        
        // chroma temp support
        this.mPrefixLookupTable.put(PrefixByteCodes.CHROMA_TEMP, new Object[]
        { 4, (MessageConsumer) (data, pOffset, pLength) ->
        {
            processChromaTempReading(data, pOffset);
            return MessageConsumer.MESSAGE_COMPLETE;
        } });

        this.mPrefixLookupTable.put(PrefixByteCodes.CHROMA_8_SENSE, new Object[]
        {18, (MessageConsumer)(data, pOffset, pLength) ->
        {
            processChroma8SenseReading(data, pOffset);
            return MessageConsumer.MESSAGE_COMPLETE;
        }});
    }
    
    /**
     * Handles 8 sense readings, which are not supported yet.
     *
     * @param offset
     */
    protected void processChroma8SenseReading(byte[] data, int offset)
    {
    	System.out.println("8 Sense is currently not supported....");
    }

    /**
     * Parses the chroma temperature readings.
     *
     * @param data
     *            The data reading to parse.
     */
    
    protected void processChromaTempReading(byte[] data, int offset)
    {
        float temperature = ByteUtilities.byteArrayToFloatLE(data, offset);
    	DefaultNotifier.instance().dispatchDidChromaTempReceived(this, temperature);
    }

    /**
     * Actual conversion of the output color values
     *
     * @param data
     *            The data reading to parse.
     */
    protected void processChromaReading(@NonNull ByteBuffer data)
    {
        ColorSense chromaRead;

        // While calibrating, the reading is used only for the ratio and never reaches the Chroma
        // Service.
        if (this.requestingWhitePointCalibration.get())
        {
            // The first of the four values is skipped in calibration; only the following three are
            // used as red, green and blue.
            data.getChar();// skip the first value
            requestWhitePointCal(data.getChar(), data.getChar(), data.getChar());
            return;
        }
        if (this.useWhitePointRatio.get())
        {
           // The arguments are evaluated left to right, so the first value and then red, green and
           // blue are consumed in order; each channel is scaled, has its black point subtracted,
           // and is clamped at 0.
           chromaRead = new ColorSense((int) data.getChar(), Math.max(whitePointRatio[0] * data.getChar() - mChromaModuleInfo.getBlackPoint().getRedSense().intValue(), 0), Math.max(whitePointRatio[1] * data.getChar()
                    - mChromaModuleInfo.getBlackPoint().getGreenSense().intValue(), 0), Math.max(whitePointRatio[2] * data.getChar() - mChromaModuleInfo.getBlackPoint().getBlueSense().intValue(), 0), "Raw Sense with Whitepoint");
        }
        else
        {
            chromaRead = new ColorSense((int) data.getChar(), (int) data.getChar(), (int) data.getChar(), (int) data.getChar(), "Raw Sense");
        }

        // The module info is added after the request parameters so the service receives both
        // together.
        mChromaBundle.putParcelable(ChromaModuleInfo.class.getName(), mChromaModuleInfo);


        /*
         * Attach the extra bundle to the chromaRead
         */
         chromaRead.setCustomData(mChromaBundle.getBundle("EXTRA_BUNDLE"));
        /*
         * Clear the subset bundle to avoid any bundle bloat
         */
        this.mChromaBundle.remove("EXTRA_BUNDLE");
        // The copy is what gets sent, so a later request that clears mChromaBundle does not alter
        // a reading already on its way out.
        Bundle readingBundle;
        synchronized (this.mChromaBundle)
        {
            readingBundle = new Bundle(this.mChromaBundle);
        }
        //send the chroma service
        chromaRead.sendToChromaService(readingBundle);

    }
}
