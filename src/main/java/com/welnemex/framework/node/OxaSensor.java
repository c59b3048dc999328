/*
 * Models one OXA gas sensor module on a node: it keeps the sensor's front-end settings as enums,
 * fills them with defaults for its subtype, and turns them into text commands sent through the
 * CommunicationController. setStreamMode packs the settings into three numeric register fields of
 * a "$OXA" command that starts the stream, or sends a short command that stops it.
 * buildPrefixLookupTable registers handlers for the binary packets the node sends back. Reading
 * and baseline packets are decoded as little-endian floats and dispatched through DefaultNotifier,
 * and calibration status bytes go to a single listener. The baseline packet handler also updates
 * the stored baseline.
 */
package com.welnemex.framework.node;

import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.framework.node.reading.SensorReading;
import com.welnemex.math.ByteUtilities;

import java.util.Date;
import java.util.EventListener;

public class OxaSensor extends BaseSensor implements SensorAttributes.Streamable {


    /**
     * Returns true only when the module type is OXA and the subtype is one of the seven listed;
     * any other module type gives false without looking at the subtype.
     */
    public static boolean containsOxaSubModule(NodeEnums.ModuleType modType, NodeEnums.ModuleSubType type) {
        return (modType==NodeEnums.ModuleType.OXA)?containsOxaSubModule(type):false;
    }

    private static boolean containsOxaSubModule(NodeEnums.ModuleSubType type) {
            return ((type==NodeEnums.ModuleSubType.CO )||
                    (type==NodeEnums.ModuleSubType.CL2)||
                    (type==NodeEnums.ModuleSubType.SO2)||
                    (type==NodeEnums.ModuleSubType.NO2)||
                    (type==NodeEnums.ModuleSubType.H2S)||
                    (type==NodeEnums.ModuleSubType.NO )||
                    (type==NodeEnums.ModuleSubType.CO2));
    }


    @Override
    public boolean isStreaming() {
        // Reports the mode last requested through setStreamModeOxa, not a state confirmed by the
        // node.
        return mIsStreaming;
    }

 //region Enumerations

    public enum TiaGainSetting {

        /**
         * setStreamModeOxa sends this ordinal as tia_gain, shifted left by 2 above the rload bits,
         * so the declaration order is part of the command format.
         */
        VTOxaTiaGainSettingExt,
        VTOxaTiaGainSetting2p75,
        VTOxaTiaGainSetting3p5,
        VTOxaTiaGainSetting7,
        VTOxaTiaGainSetting14,
        VTOxaTiaGainSetting35,
        VTOxaTiaGainSetting120,
        VTOxaTiaGainSetting350,
        VTOxaTiaGainSettingC02;

        /**
         * Returns a scale value for each gain; gains with no case here, the external and the CO2
         * setting, fall back to 1.
         */
        public float toConversionUnit() {
            switch (this)
            {
                case VTOxaTiaGainSetting7:
                    return 7e3f;
                case VTOxaTiaGainSetting14:
                    return 14e3f;
                case VTOxaTiaGainSetting2p75:
                    return 2.75e3f;
                case VTOxaTiaGainSetting35:
                    return 35e3f;
                case VTOxaTiaGainSetting3p5:
                    return 3.5e3f;
                case VTOxaTiaGainSetting350:
                    return 350e3f;
                case VTOxaTiaGainSetting120:
                    return 120e3f;
                default:
                    return 1;
            }
        }

    }

    /**
     * The ordinal (0 to 3) is sent as int_z, shifted left by 5 inside the second register field.
     */
    public enum IntZSetting {
        VTOxaIntZSetting20,
        VTOxaIntZSetting50,
        VTOxaIntZSetting67,
        VTOxaIntZSettingBypass
    }



    /**
     * The ordinal (0 to 3) is OR'd into the low bits of the first register field, below the gain.
     */
    public enum RLoadSetting {
        VTOxaRLoadSetting10, VTOxaRLoadSetting33, VTOxaRLoadSetting50, VTOxaRLoadSetting100
    }


    /**
     * The ordinal is sent unshifted in the low bits of the second register field; the 14 constants
     * give ordinals 0 to 13, which fit in the four bits below the sign bit at position 4.
     */
    public enum BiasValueSetting {
        VTOxaBiasValueSetting0,
        VTOxaBiasValueSetting1,
        VTOxaBiasValueSetting2,
        VTOxaBiasValueSetting4,
        VTOxaBiasValueSetting6,
        VTOxaBiasValueSetting8,
        VTOxaBiasValueSetting10,
        VTOxaBiasValueSetting12,
        VTOxaBiasValueSetting14,
        VTOxaBiasValueSetting16,
        VTOxaBiasValueSetting18,
        VTOxaBiasValueSetting20,
        VTOxaBiasValueSetting22,
        VTOxaBiasValueSetting24
    }


    /**
     * The ordinal is sent at bit 4 of the second register field: Negative is 0, Positive is 1.
     */
    public enum BiasSignSetting {
        VTOxaBiasSignSettingNegative,
        VTOxaBiasSignSettingPositive
    }

    /**
     * The ordinal is sent at bit 7 of the second register field.
     */
    public enum REfSourceSetting {
        VTOxaRefSourceSettingInternal,
        VTOxaRefSourceSettingExternal
    }


    /**
     * Unlike the other settings, this one is not sent as its ordinal; setStreamMode maps the four
     * constants to op_mode values 1, 3, 6 and 7.
     */
    public enum OpModeSetting {

        VTOxaOpModeSetting2LeadGalvanic,
        VTOxaOpModeSetting3LeadAmperometric,
        VTOxaOpModeSettingTempMeasureTiaOff,
        VTOxaOpModeSettingTempMeasureTiaOn
    }


    /**
     * The ordinal is sent at bit 7 of the third register field, above op_mode.
     */
    public enum ShortingEftSetting {
        VTOxaShortingEFTSettingDisabled,
        VTOxaShortingEFTSettingEnabled
    }
 //endregion


 //region CO2 Calibration Listener
    public interface C02CalibrationListener extends EventListener {
        /**
         * processStatus picks a constant by indexing values() with the raw status byte, so the
         * order fixes the mapping: 0 Unknown, 1 Success, 2 Fail, 3 InProgress.
         */
        enum CO2CalibrationStatusCode {
            Unknown,
            Success,
            Fail,
            InProgress,
        }

        /* 
         * Called when the OXA Calibration state changes
         *
         * status - CO2CalibrationStatusCode
         */
        void onStatusUpdate(OxaSensor module, CO2CalibrationStatusCode status);


    }


    public interface OxaListener extends EventListener {

        /**
         * Occurs on every new Oxa Value received, at the
         * rate specified by the Stream Period
         *
         * @param module The Oxa object reading the value
         * @param reading The Oxa reading value
         */
        void onOxaUpdate(OxaSensor module, SensorReading<Float> reading);


        void onOxaBaselineUpdate(OxaSensor module, SensorReading<Float> reading);
    }

 //endregion

 //region Members

    private final CommunicationController controller;

    /**
     * Set from the requested mode before the command is built and sent.
     */
    private boolean mIsStreaming;
    private float oxaResponse;
    /**
     * Overwritten by every baseline packet in processOxaBaseline and by setBaseline.
     */
    private float oxaBaseline;


    /**
     * These are filled per subtype by loadDefaults and read by setStreamMode to build the register
     * fields; the CO2 defaults leave intZSetting null.
     */
    private TiaGainSetting tiaGainSetting;
    private IntZSetting intZSetting;
    private REfSourceSetting refSourceSettings;
    private BiasSignSetting biasSignSetting;
    private BiasValueSetting biasValueSetting;
    private RLoadSetting rloadSetting;
    private OpModeSetting opModeSetting;
    private ShortingEftSetting shortingEftSetting;

    /**
     * Holds one listener; a new call replaces the old one, and while it is null status packets are
     * decoded but not passed on.
     */
    private C02CalibrationListener oxaCalibrationListener;

 //endregion

 //region Object Lifecycle

    OxaSensor(CommunicationController communication,
              NodeEnums.ModuleLocation port,
              NodeEnums.ModuleSubType type,
              final String serial) {
        // The super constructor runs before the subtype check, so base construction happens even
        // for a subtype that is then rejected.
        super(port, serial, NodeEnums.ModuleType.OXA, type);
        // The controller must be assigned before loadDefaults, because most subtype defaults end
        // with requestBaseline, which sends through it.
        controller = communication;

        // Only the subtype is checked here, because the module type is already fixed to OXA in the
        // super call.
        if (!containsOxaSubModule(type)) {
            throw new IllegalArgumentException("Module Sub Type is not an OXA Sub Type.");

        } else {
            loadDefaults();
        }
    }


    public TiaGainSetting getTiaGainSetting() {
        return tiaGainSetting;
    }

    public IntZSetting getIntZSetting() {
        return intZSetting;
    }

    public REfSourceSetting getRefSourceSetting() {
        return refSourceSettings;
    }

    public BiasSignSetting getBiasSignSetting() {
        return biasSignSetting;
    }

    public BiasValueSetting getBiasValueSetting() {
        return biasValueSetting;
    }

    public RLoadSetting getRloadSetting() {
        return rloadSetting;
    }

    public OpModeSetting getOpModeSetting() {
        return opModeSetting;
    }

    public ShortingEftSetting getShortingEftSetting() {
        return shortingEftSetting;
    }

    public float getResponse() {
        return oxaResponse;
    }

    void setResponse(float oxaResponse) {
        this.oxaResponse = oxaResponse;
    }


    public float getBaseline() {
        return oxaBaseline;
    }


    void setBaseline(float oxaBaseline)
    {
        this.oxaBaseline = oxaBaseline;
    }

    /**
     * Starts/Stops a stream of Oxa Sensor readings
     *
     * @param oxaMode True to start, false to stop
     * @param period Period of time between Oxa data updates
     * @param life Duration from stream start over which to collect data
     */
    public void setStreamMode(boolean oxaMode, int period, int life) {
        // Every OpModeSetting constant has a case; a null setting would make the switch throw
        // NullPointerException.
        short op_mode=0;

        switch(getOpModeSetting())
        {
            case VTOxaOpModeSetting2LeadGalvanic:

                op_mode=1;
                break;

            case VTOxaOpModeSetting3LeadAmperometric:

                op_mode=3;
                break;

            case VTOxaOpModeSettingTempMeasureTiaOff:

                op_mode=6;
                break;

            case VTOxaOpModeSettingTempMeasureTiaOn:

                op_mode=7;
                break;
        }

        // The baseline query is sent before the stream command, so the node is asked for its
        // baseline first; a stop request skips it.
        if(oxaMode)
        {
            //Query the baseline before starting the stream
            requestBaseline();
        }

        // Each setting is sent as its enum ordinal. A null intZSetting, as the CO2 defaults leave
        // it, is sent as -1; a null in any of the other getters would throw NullPointerException.
        setStreamModeOxa(oxaMode,(short)getTiaGainSetting().ordinal(),(short)getRloadSetting().ordinal()
                ,(short)getRefSourceSetting().ordinal(),(getIntZSetting()==null)?(short)-1:(short)getIntZSetting().ordinal()
                ,(short)getBiasSignSetting().ordinal(),(short)getBiasValueSetting().ordinal()
                ,(short)getShortingEftSetting().ordinal(),op_mode,period,life);
    }


    public void setStreamModeOxa(boolean oxaMode
            ,short tia_gain
            ,short rload
            ,short ref_source
            ,short int_z
            ,short bias_sign
            ,short bias
            ,short fet_short
            ,short op_mode
            ,int period, int life) {

        // The flag follows the request even before the period and life are clamped and the command
        // is sent.
        mIsStreaming = oxaMode;

        // Period and life are clamped to 0..Short.MAX_VALUE, so -5 becomes 0 and 40000 becomes
        // 32767.
        if(period<0)
        {
            period=0;

        }else if(period>Short.MAX_VALUE)
        {
            period=Short.MAX_VALUE;

        }

        if(life<0)
        {
            life=0;

        }else if(life>Short.MAX_VALUE)
        {
            life=Short.MAX_VALUE;
        }

        if (oxaMode) {

            // The port is sent as its ordinal plus 1, so ordinal 0 goes out as 1.
            String port = (getConnectedPort().ordinal() + 1) + ",";
            String timing = period + "," + life + "$";
            // With the CO defaults, gain 35 (ordinal 5) and rload 10 (ordinal 0) give reg1 =
            // 5<<2|0 = 20. External ref (1<<7 = 128), int Z 20 (0), positive sign (1<<4 = 16) and
            // bias 0 give reg2 = 144. Shorting disabled (0) with op_mode 3 gives reg3 = 3.
            String reg1 = (tia_gain << 2 | rload) + ",";
            String reg2 = (ref_source << 7 | int_z << 5 | bias_sign << 4 | bias) + ",";
            String reg3 = (fet_short << 7 | op_mode) + ",";

            // With port ordinal 0, the CO defaults and period and life of 0, this builds
            // "$OXA,1,20,144,3,0,0$".
            String command = "$OXA," + port + reg1 + reg2 + reg3 + timing;

            controller.sendString(command);

        } else {
            // The stop command carries no port or settings.
            String stopStream = "$OXA,0$";
            controller.sendString(stopStream);
        }

    }


    public void setOxaCalibrationListener(C02CalibrationListener listener)
    {
        this.oxaCalibrationListener = listener;
    }


    /** Initiate a request for C02 Background Calibration.
     *
     */
    public void requestCO2BackgroundCalibration()
    {
        // The outcome comes back as OXA_STATUS packets, which processStatus passes to the
        // calibration listener.
        controller.sendString("$OXACO2BGCAL$");
    }

    /** Initiate a request for C02 Nitrogen Calibration.
     *
     */
    public void requestC02NitroCalibration(){

        controller.sendString("$OXACO2NCAL$");
    }

    /** Initiate a request for C02 Calibration Cancellation
     *
     */
    public void cancelC02Calibration(){
        controller.sendString("$OXACO2BGCALCANCEL$");
    }


    /**
     * Initiate a request for Oxa Baseline value
     */
    public void requestBaseline() {

        // Unlike the stream command, the port ordinal is sent here without adding 1; the reply
        // arrives as a baseline packet handled by processOxaBaseline.
        String readBaseline = "$OXABP?," + getConnectedPort().ordinal()+"$";
        controller.sendString(readBaseline);
    }

    public void loadDefaults()
    {

        // Each subtype gets its own gain, int Z and response value; every branch except CO2
        // queries the baseline. H2S sets no response, so oxaResponse keeps its earlier value, 0 on
        // a new instance.
        switch (getSubtype())
        {
            case CO:


                this.tiaGainSetting=TiaGainSetting.VTOxaTiaGainSetting35;
                this.intZSetting=IntZSetting.VTOxaIntZSetting20;
                this.refSourceSettings=REfSourceSetting.VTOxaRefSourceSettingExternal;
                this.biasSignSetting=BiasSignSetting.VTOxaBiasSignSettingPositive;
                this.biasValueSetting=BiasValueSetting.VTOxaBiasValueSetting0;
                this.rloadSetting=RLoadSetting.VTOxaRLoadSetting10;
                this.opModeSetting=OpModeSetting.VTOxaOpModeSetting3LeadAmperometric;
                this.shortingEftSetting=ShortingEftSetting.VTOxaShortingEFTSettingDisabled;

                setResponse(39f);

                requestBaseline();
              break;

            case CL2:

                this.tiaGainSetting=TiaGainSetting.VTOxaTiaGainSetting120;
                this.intZSetting=IntZSetting.VTOxaIntZSetting67;
                this.refSourceSettings=REfSourceSetting.VTOxaRefSourceSettingExternal;
                this.biasSignSetting=BiasSignSetting.VTOxaBiasSignSettingPositive;
                this.biasValueSetting=BiasValueSetting.VTOxaBiasValueSetting0;
                this.rloadSetting=RLoadSetting.VTOxaRLoadSetting10;
                this.opModeSetting=OpModeSetting.VTOxaOpModeSetting3LeadAmperometric;
                this.shortingEftSetting=ShortingEftSetting.VTOxaShortingEFTSettingDisabled;
                setResponse(-200f);
                requestBaseline();

                break;

            case SO2:

                this.tiaGainSetting=TiaGainSetting.VTOxaTiaGainSetting350;
                this.intZSetting=IntZSetting.VTOxaIntZSetting20;
                this.refSourceSettings=REfSourceSetting.VTOxaRefSourceSettingExternal;
                this.biasSignSetting=BiasSignSetting.VTOxaBiasSignSettingPositive;
                this.biasValueSetting=BiasValueSetting.VTOxaBiasValueSetting0;
                this.rloadSetting=RLoadSetting.VTOxaRLoadSetting10;
                this.opModeSetting=OpModeSetting.VTOxaOpModeSetting3LeadAmperometric;
                this.shortingEftSetting=ShortingEftSetting.VTOxaShortingEFTSettingDisabled;
                setResponse(265f);
                requestBaseline();

                break;

            case NO2:
                this.tiaGainSetting=TiaGainSetting.VTOxaTiaGainSetting120;
                this.intZSetting=IntZSetting.VTOxaIntZSetting20;
                this.refSourceSettings=REfSourceSetting.VTOxaRefSourceSettingExternal;
                this.biasSignSetting=BiasSignSetting.VTOxaBiasSignSettingPositive;
                this.biasValueSetting=BiasValueSetting.VTOxaBiasValueSetting0;
                this.rloadSetting=RLoadSetting.VTOxaRLoadSetting10;
                this.opModeSetting=OpModeSetting.VTOxaOpModeSetting3LeadAmperometric;
                this.shortingEftSetting=ShortingEftSetting.VTOxaShortingEFTSettingDisabled;
                setResponse(-350f);
                requestBaseline();

                break;

            case H2S:
                this.tiaGainSetting=TiaGainSetting.VTOxaTiaGainSetting350;
                this.intZSetting=IntZSetting.VTOxaIntZSetting67;
                this.refSourceSettings=REfSourceSetting.VTOxaRefSourceSettingExternal;
                this.biasSignSetting=BiasSignSetting.VTOxaBiasSignSettingPositive;
                this.biasValueSetting=BiasValueSetting.VTOxaBiasValueSetting0;
                this.rloadSetting=RLoadSetting.VTOxaRLoadSetting10;
                this.opModeSetting=OpModeSetting.VTOxaOpModeSetting3LeadAmperometric;
                this.shortingEftSetting=ShortingEftSetting.VTOxaShortingEFTSettingDisabled;
                requestBaseline();
                break;

            case NO:
                this.tiaGainSetting=TiaGainSetting.VTOxaTiaGainSetting35;
                this.intZSetting=IntZSetting.VTOxaIntZSetting20;
                this.refSourceSettings=REfSourceSetting.VTOxaRefSourceSettingExternal;
                this.biasSignSetting=BiasSignSetting.VTOxaBiasSignSettingPositive;
                this.biasValueSetting=BiasValueSetting.VTOxaBiasValueSetting0;
                this.rloadSetting=RLoadSetting.VTOxaRLoadSetting10;
                this.opModeSetting=OpModeSetting.VTOxaOpModeSetting3LeadAmperometric;
                this.shortingEftSetting=ShortingEftSetting.VTOxaShortingEFTSettingDisabled;
                setResponse(625f);
                requestBaseline();

                break;

            // CO2 sets no intZSetting, so it stays null and setStreamMode sends -1 for it; this
            // branch also sends no baseline request.
            case CO2:
                this.tiaGainSetting= TiaGainSetting.VTOxaTiaGainSettingC02;
                this.refSourceSettings=REfSourceSetting.VTOxaRefSourceSettingExternal;
                this.biasSignSetting=BiasSignSetting.VTOxaBiasSignSettingPositive;
                this.biasValueSetting=BiasValueSetting.VTOxaBiasValueSetting0;
                this.rloadSetting=RLoadSetting.VTOxaRLoadSetting10;
                this.opModeSetting=OpModeSetting.VTOxaOpModeSetting3LeadAmperometric;
                this.shortingEftSetting=ShortingEftSetting.VTOxaShortingEFTSettingDisabled;
                setResponse(2.6499894E9f);
                break;

            // The constructor rejects non-OXA subtypes before calling this, so this branch is not
            // reached from there.
            default:break;
        }
    }


    public void requestsetBaseline(float newBaseline) {
        // The float is rendered by string concatenation, so port ordinal 0 and 1.5f give
        // "$OXABP,0,1.5$".
        String setBaseline = "$OXABP," + getConnectedPort().ordinal() + "," + newBaseline + "$";
        controller.sendString(setBaseline);
        // The new baseline is not stored locally; the follow-up query makes the node's reply
        // refresh oxaBaseline through processOxaBaseline.
        requestBaseline();
    }


    @Override
    public void startSensor() {
        // Starts the stream with period and life both 0 and the current settings.
        setStreamMode(true,0,0);
    }

    @Override
    public void stopSensor() {
        setStreamMode(false,0,0);
    }



    @Override
    protected void buildPrefixLookupTable() {

    // Only the prefixes for this sensor's own port are added; a sensor at any other location gets
    // only the legacy and status entries.
    if (getConnectedPort()== NodeEnums.ModuleLocation.PortA)
    {
        mPrefixLookupTable.put(PrefixByteCodes.OXA_BASELINE_PORT_A,new Object[]{0x4, new MessageConsumer() {

            @Override
            public int process_message(byte[] message, int offset, int length) {

                processOxaBaseline(message, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});

        mPrefixLookupTable.put(PrefixByteCodes.OXA_READING_PORT_A,new Object[]{0x4, new MessageConsumer() {

                @Override
                public int process_message(byte[] message, int offset, int length) {

                    processOxaReading(message, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});

        }else if (getConnectedPort()== NodeEnums.ModuleLocation.PortB)
        {
            mPrefixLookupTable.put(PrefixByteCodes.OXA_BASELINE_PORT_B,new Object[]{0x4, new MessageConsumer() {

                @Override
                public int process_message(byte[] message, int offset, int length) {

                    processOxaBaseline(message, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});

            mPrefixLookupTable.put(PrefixByteCodes.OXA_READING_PORT_B,new Object[]{0x4, new MessageConsumer() {

                @Override
                public int process_message(byte[] message, int offset, int length) {

                    processOxaReading(message, offset);
                    return MessageConsumer.MESSAGE_COMPLETE;
                }
            }});
        }

        // The legacy prefixes are registered whatever the port, and both feed the same baseline
        // and reading handlers as the port-specific ones.
        mPrefixLookupTable.put(PrefixByteCodes.OXA_BASELINE_LEGACY,new Object[]{0x4, new MessageConsumer() {

            @Override
            public int process_message(byte[] message, int offset, int length) {

                processOxaBaseline(message, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});

        mPrefixLookupTable.put(PrefixByteCodes.OXA_READING_LEGACY,new Object[]{0x4, new MessageConsumer() {

            @Override
            public int process_message(byte[] message, int offset, int length) {

                processOxaReading(message, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});

        // The status entry is paired with 1, matching the single byte that processStatus reads.
        mPrefixLookupTable.put(PrefixByteCodes.OXA_STATUS, new Object[]{0x1, new MessageConsumer() {

        @Override
        public int process_message(byte[] message, int offset, int length) {

            processStatus(message, offset);
            return MessageConsumer.MESSAGE_COMPLETE;
        }
         }});

    }

    @Override
    public boolean canRead(byte messageType,byte prefix, Object[] out)
    {
        Object[] element=null;

        // Only OXA message types are looked up. The out array needs at least two slots, and it is
        // filled only when the prefix is found and left untouched otherwise.
        if(messageType==PrefixByteCodes.OXA)
        {
            element = mPrefixLookupTable.get(prefix);

            if(element!=null)
            {
                out[0]= element[0];
                out[1]= element[1];
            }
        }

        return (element!=null);
    }



    private void processStatus(byte[] buffer, final int offset)
    {
        // A status byte outside 0 to 3, including a negative one, throws
        // ArrayIndexOutOfBoundsException before the listener is checked.
        C02CalibrationListener.CO2CalibrationStatusCode statusCode=
                C02CalibrationListener.CO2CalibrationStatusCode.values()[buffer[offset]];

        if(oxaCalibrationListener!=null)
        {
            oxaCalibrationListener.onStatusUpdate(this,statusCode);
        }
    }


    protected void processOxaBaseline(final byte[] buffer_array, final int offset) {

        // Four bytes from offset are decoded as a little-endian float.
        float baseline_value = ByteUtilities.byteArrayToFloatLE(buffer_array, offset);

        //The value stored by the sensor should always be the latest value provided by the node.
        oxaBaseline=baseline_value;

        // The reading is timestamped when the packet is processed, not with a time from the node.
        SensorReading<Float> baseline_reading = new SensorReading<>(oxaBaseline, new Date(), 0);

        DefaultNotifier.instance().dispatchOxaBaseline(this,baseline_reading);
    }


    protected void processOxaReading(final byte[] buffer_array, final int offset)
    {
        // Unlike the baseline, the decoded reading is not stored, so getResponse keeps the value
        // last given to setResponse.
        float oxa_value=ByteUtilities.byteArrayToFloatLE(buffer_array, offset);

        SensorReading<Float> oxa_reading = new SensorReading<>(oxa_value, new Date(), 0);

        DefaultNotifier.instance().dispatchOxaReadingDidUpdate(this, oxa_reading);
    }

//endregion

}
