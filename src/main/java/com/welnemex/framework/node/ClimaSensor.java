package com.welnemex.framework.node;

import android.support.annotation.NonNull;

import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.framework.node.reading.SensorReading;
import com.welnemex.math.ByteUtilities;

import java.util.Date;
import java.util.EventListener;

/**
 * Represents a <b>Clima sensor</b> with temperature, pressure, humidity and
 * light readings.
 */
public class ClimaSensor extends BaseSensor implements SensorAttributes.Streamable
{
	/**
	 * This is never null-checked before use, so it must be set before any stream mode is changed.
	 */
	private CommunicationController controller = null;
    
    private boolean					isHumidityStreaming;
   
    private boolean					isTPStreaming;
   
    private boolean					isLightStreaming;
    
    private NodeDevice.DataLogSetting		mLogger;
    
    /**
     * Time of the current timestamped stream reading
     */
    @NonNull
    private Date[]                       sensorTimes        = new Date[2];
   
    ClimaSensor(
    		 CommunicationController controller,
            NodeEnums.ModuleLocation pLocation,
            String pUnitHardwareSerial,
            NodeEnums.ModuleSubType pSubType,
            byte pHardwareVersion,
            @NonNull NodeDevice.DataLogSetting pLogger)
    {
        super(pLocation, pUnitHardwareSerial, NodeEnums.ModuleType.CLIMA, pSubType, pHardwareVersion);
        this.mLogger = pLogger;
        this.isHumidityStreaming=false;
        this.isTPStreaming=false;
        this.isLightStreaming=false;
        this.controller=controller;
    }
    
    @Override
    public boolean isStreaming()
    {
        // A non-short-circuit OR is used, which gives the same result here because all three
        // operands are plain fields.
        return this.isHumidityStreaming | this.isTPStreaming | this.isLightStreaming;
    }
    
    public boolean isTPStreaming()
    {
    	return this.isTPStreaming;
    }
    
    public boolean isHumidityStreaming()
    {
    	return this.isHumidityStreaming;
    }
    
    public boolean isLightStreaming()
    {
    	return this.isLightStreaming;
    }
    
    public void setStreamMode(boolean hasPressureTempMode, boolean hasHumidityMode, boolean hasLPMode)
    {
    	setStreamMode(hasPressureTempMode, hasHumidityMode, hasLPMode, 0,0);
    }
    
    
    public void setStreamMode(boolean hasPressureTempMode, boolean hasHumidityMode, boolean hasLPMode, int periodMillis, int lifespanMillis, boolean addTimestamping)
    {
    	this.isHumidityStreaming=hasHumidityMode;
    	this.isTPStreaming=hasPressureTempMode;
        this.isLightStreaming=hasLPMode;
        
        // The period and lifespan are clamped to 0..32767 so the values fit a signed 16-bit field.
        if (periodMillis > Short.MAX_VALUE)
            periodMillis = Short.MAX_VALUE;
        if (lifespanMillis > Short.MAX_VALUE)
            lifespanMillis = Short.MAX_VALUE;
        if (periodMillis < 0)
            periodMillis = 0;
        if (lifespanMillis < 0)
            lifespanMillis = 0;
        
        // Example: (true, false, true, 100, 5000, true) produces "$CLIMA,1,0,1,100,5000,1$".
        StringBuilder sb = new StringBuilder("$CLIMA,");
        sb.append(hasPressureTempMode ? "1," : "0,");
        sb.append(hasHumidityMode ? "1," : "0,");
        sb.append(hasLPMode ? "1," : "0,");
        sb.append(periodMillis + "," + lifespanMillis);
        sb.append(addTimestamping ? ",1$" : ",0$");
        
        this.controller.sendString(sb.toString());
        // The stream clock starts from now only when a stream is on with timestamping; stopping a
        // stream leaves the previous time in place.
        if (this.isStreaming())
        {
            if (addTimestamping)
            {
                this.sensorTimes[0] = new Date();
            }
            else
            {
                // A null time makes the readings below stamp each sample with the current time
                // instead.
                this.sensorTimes[0] = null;
            }
        }
    }
    
    
    /**
     * Sets the sensor stream mode for the clima sensor, with timestamping enabled
     *
     * @param tp
     *            Enable temp/pressure readings
     * @param hum
     *            Enable humid readings
     * @param lp
     *            Enable light readings
     * @param period
     *            time between samples in ms, max 32767
     * @param lifespan
     *            lifespan of stream in ms, max 32767
     */
    public void setStreamMode(boolean tp, boolean hum, boolean lp, int period, int lifespan)
    {
    	setStreamMode(tp,hum,lp,period, lifespan,true);
    }
    
    @Override
    public void startSensor()
    {
        this.setStreamMode(true, true, true);
    }
    
    @Override
    public void stopSensor()
    {
        this.setStreamMode(false, false, false);
    }

    /**
     * Builds the lookup table of message prefixes for this sensor.
     */
    
	@Override
	protected void buildPrefixLookupTable()
	{
		//temp/pressure reading
		this.mPrefixLookupTable.put(PrefixByteCodes.CLIMA_TP, new Object[]
		{8, (MessageConsumer) (data, pOffset, pLength) ->
		{
			processTemperatureReading(data, pOffset + 0);
			processPressureReading(data, pOffset + 4);
			return MessageConsumer.MESSAGE_COMPLETE;
		} });
		
		// The 0x10 family is the timestamped form of each message, carrying a trailing 2-byte time
		// delta after the readings.
		this.mPrefixLookupTable.put(PrefixByteCodes.CLIMA_PFX_TS_MASK | PrefixByteCodes.CLIMA_TP, new Object[]
		{ 8 + 2, (MessageConsumer) (data, pOffset, pLength) ->
        {
            // The time advances before the readings are parsed, so they carry the time of this
            // sample rather than the previous one.
            this.incrementTimeStamp(data, pOffset + 8);
            processTemperatureReading(data, pOffset + 0);
            processPressureReading(data, pOffset + 4);
            return MessageConsumer.MESSAGE_COMPLETE;
        } });
		
		//humidity
        this.mPrefixLookupTable.put(PrefixByteCodes.CLIMA_H, new Object[]
        { 2, (MessageConsumer) (data, pOffset, pLength) ->
        {
            processHumidityReading(data, pOffset + 0);
            return MessageConsumer.MESSAGE_COMPLETE;
        } });
        this.mPrefixLookupTable.put(PrefixByteCodes.CLIMA_PFX_TS_MASK | PrefixByteCodes.CLIMA_H, new Object[]
        { 2 + 2, (MessageConsumer) (data, pOffset, pLength) ->
        {
            this.incrementTimeStamp(data, pOffset + 2);
            processHumidityReading(data, pOffset + 0);
            return MessageConsumer.MESSAGE_COMPLETE;
        } });
		
        //light
        this.mPrefixLookupTable.put(PrefixByteCodes.CLIMA_LUX, new Object[]
        { 4, (MessageConsumer) (data, pOffset, pLength) ->
        {
            processLightReading(data, pOffset + 0);
            return MessageConsumer.MESSAGE_COMPLETE;
        } });
        this.mPrefixLookupTable.put(PrefixByteCodes.CLIMA_PFX_TS_MASK | PrefixByteCodes.CLIMA_LUX, new Object[]
        { 4 + 2, (MessageConsumer) (data, pOffset, pLength) ->
        {
            this.incrementTimeStamp(data, pOffset + 4);
            processLightReading(data, pOffset + 0);
            return MessageConsumer.MESSAGE_COMPLETE;
        } });
	}
	
	/**
     * Determines if the message can be read by this sensor and looks up the
     * payload length and consumer for it.
     *
     * @param subModule
     *            Must be 4
     * @param senseFormat
     *            the message prefix looked up in the prefix table
     * @param pOutParams
     *            OUT VARIABLE: receives the payload size and the MessageConsumer
     *
     * @return True if the message can be read, returns false otherwise
     */
	@Override
    public boolean canRead(byte subModule, byte senseFormat, Object[] pOutParams)
    {
        @SuppressWarnings(
        { "rawtypes", "unchecked" })
        Object[] lookup = null;
        
        // Sub module 4 is the Clima address.
        if (subModule == PrefixByteCodes.CLIMA)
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
     * Parses the pressure readings from the byte pData the offset
     * pOffset
     *
     * @param pData
     *            The data to parse
     * @param pOffset
     *            The offset into the data
     */
    
    protected void processPressureReading(byte[] pData, int pOffset)
    {
        SensorReading<Integer> reading;
        int value = ByteUtilities.byteArrayToIntLE(pData, pOffset);
        // A pending logged time takes priority and is consumed by the first reading that sees it;
        // when temperature and pressure share one message, both get that time.
        if (this.mLogger.getLastLoggedTime() != null)
        {
            reading = new SensorReading<>(value, this.mLogger.getLastLoggedTime(), 1);
            this.mLogger.clearLastLoggedTime();
        }
        else if (this.sensorTimes[0] == null)
        {
            reading = new SensorReading<>(value, new Date(), 0);
        }
        else
        {
            reading = new SensorReading<>(value, this.sensorTimes[0], 2);
        }
        DefaultNotifier.instance().dispatchClimaPressureReading(this, reading);
    }
    
    /**
     * Parses the light sensor readings from the byte pData the offset
     * pOffset
     *
     * @param pData
     *            The data to parse
     * @param pOffset
     *            The offset into the data
     */
    protected void processLightReading(byte[] pData, int pOffset)
    {
        SensorReading<Float> reading;
        float value = ByteUtilities.byteArrayToFloatLE(pData, pOffset);
        if (this.mLogger.getLastLoggedTime() != null)
        {
            reading = new SensorReading<>(value, this.mLogger.getLastLoggedTime(), 1);
            this.mLogger.clearLastLoggedTime();
        }
        else if (this.sensorTimes[0] == null)
        {
            reading = new SensorReading<>(value, new Date(), 0);
        }
        else
        {
            reading = new SensorReading<>(value, this.sensorTimes[0], 2);
        }
        DefaultNotifier.instance().dispatchClimaLightReading(this, reading);
    }
    
    /**
     * Parses the humidity readings from the byte pData the offset
     * pOffset
     *
     * @param pData
     *            The data to parse
     * @param pOffset
     *            The offset into the data
     */
    protected void processHumidityReading(byte[] pData, int pOffset)
    {
        SensorReading<Float> reading;
        short value = ByteUtilities.byteArrayToShortLE(pData, pOffset);
        // The value is in hundredths; for example, 4550 becomes 45.5.
        float value_f = value / 100.0f;
        if (this.mLogger.getLastLoggedTime() != null)
        {
            reading = new SensorReading<>(value_f, this.mLogger.getLastLoggedTime(), 1);
            this.mLogger.clearLastLoggedTime();
        }
        else if (this.sensorTimes[0] == null)
        {
            reading = new SensorReading<>(value_f, new Date(), 0);
        }
        else
        {
            reading = new SensorReading<>(value_f, this.sensorTimes[0], 2);
        }
        
        DefaultNotifier.instance().dispatchClimaHumidityReading(this, reading);
    }
    
    /**
     * Parses the temperature readings from the byte pData the offset
     * pOffset
     *
     * @param pData
     *            The data to parse
     * @param pOffset
     *            The offset into the data
     */
    protected void processTemperatureReading(byte[] pData, int pOffset)
    {
        SensorReading<Float> reading;
        int value = ByteUtilities.byteArrayToIntLE(pData, pOffset);
        // The value is in tenths; for example, 235 becomes 23.5.
        float value_f = value / 10.0f;
        // A logged time is left for the pressure reading of the same record, which consumes it.
        if (this.mLogger.getLastLoggedTime() != null)
        {
            reading = new SensorReading<>(value_f, this.mLogger.getLastLoggedTime(), 1);
        }
        else if (this.sensorTimes[0] == null)
        {
            reading = new SensorReading<>(value_f, new Date(), 0);
        }
        else
        {
            reading = new SensorReading<>(value_f, this.sensorTimes[0], 2);
        }
        DefaultNotifier.instance().dispatchClimaTemperatureReading(this, reading);
    }
    /**
     * Advances the stream time by the millisecond delta in the message
     *
     * @param data
     *            The data that is coming back
     * @param pOffset
     *            The offset
     */
    private void incrementTimeStamp(byte[] data, int pOffset)
    {
        // The delta is a signed 16-bit value, so a negative value moves the time backwards.
        short timestamp = ByteUtilities.byteArrayToShortLE(data, pOffset);
        // A timestamped message arriving after a stream started without timestamping finds no
        // stream time, and its readings take the current time.
        if (this.isStreaming() && this.sensorTimes[0] != null)
        {
            long millis = this.sensorTimes[0].getTime() + timestamp;
            this.sensorTimes[0] = new Date(millis);
        }
    }
    
    //=========================================  LISTENER DEFINITIONS  ===========================================//
    
    public interface ClimaHumidityListener extends EventListener
    {

        /**
         * Called after a new humidity has been updated
         *
         * @param pClima
         *            The clima module
         * @param climaHumidityValue
         *            The reading
         */
        @SuppressWarnings("javadoc")
        public void onClimaHumidityUpdate(ClimaSensor pClima, SensorReading<Float> climaHumidityValue);
        
    }

    public interface ClimaLightListener extends EventListener
    {

        /**
         * Called after a new light level has been updated
         *
         * @param pClima
         *            The clima module
         * @param climaLightValue
         *            The reading
         */
        @SuppressWarnings("javadoc")
        public void onClimaLightUpdate(ClimaSensor pClima, SensorReading<Float> climaLightValue);
        
    }
    
    public interface ClimaPressureListener extends EventListener
    {

        /**
         * Called after a new pressure has been updated
         *
         * @param pClima
         *            The clima module
         * @param climaPressureValue
         *            The reading
         */
        @SuppressWarnings("javadoc")
        public void onClimaPressureUpdate(ClimaSensor pClima, SensorReading<Integer> climaPressureValue);
        
    }
    
    public interface ClimaTemperatureListener extends EventListener
    {

        /**
         * Called after a new temperature has been updated
         *
         * @param pClima
         *            The clima module
         * @param climaTemperatureValue
         *            The reading
         */
        @SuppressWarnings("javadoc")
        public void onClimaTemperatureUpdate(ClimaSensor pClima, SensorReading<Float> climaTemperatureValue);
        
    }
    
}
