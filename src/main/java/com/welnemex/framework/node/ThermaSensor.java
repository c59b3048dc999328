package com.welnemex.framework.node;

import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.framework.node.reading.SensorReading;
import com.welnemex.math.ByteUtilities;

import java.util.Date;
import java.util.EventListener;

/**
 *
 * This class represents the IRTherma sensor, and it provides methods for
 * subscribing to streaming messages
 *
 * */
public class ThermaSensor extends BaseSensor implements SensorAttributes.Streamable {
	/** The connected Kore. */
	private final CommunicationController controller;
	
    /** Stores the stream time stamps; index 0 holds the current time stamp of timestamped readings. */
    private final Date[] sensorTimes = new Date[3];

	
	private boolean isStreaming;
	
	private boolean isLedOn;

    /** Constructor.
     * @param controller Connection used to send commands to the Kore.
     * @param moduleLocation Module location on the hub.
     * @param serialNumber Module serial number.
     * @param subType The type of therma sensor connected.
     * @param version Module version.
     */
    ThermaSensor(CommunicationController controller, NodeEnums.ModuleLocation moduleLocation,
                 String serialNumber, NodeEnums.ModuleSubType subType, byte version) {
        super(moduleLocation, serialNumber, NodeEnums.ModuleType.THERMA, subType, version);
        this.controller = controller;
    }

    /**
     * Sets the streaming mode on or off
     * @param streamOnOff True for streaming on, false for streaming off.
     */
    public void setStreamMode(boolean streamOnOff) {
    	setStreamMode(streamOnOff, true);
    }
    
    /**
     * Sets the streaming mode for this sensor on or off.
     *
     * @param streamOnOff True for streaming on, false for streaming off.
     */
    public void setStreamMode(boolean streamOnOff,boolean ledOnOff) {
    	// Uses a period of 10 with message count 0, which the parameter docs describe as
    	// publishing without limit.
    	setStreamModeIRTherma(streamOnOff, ledOnOff, 10, 0);
    }
    
    public void changeLEDMode(boolean ledOnOff){
    	// Keeps the current streaming state and changes only the LED; this also resends the
    	// command and resets the timestamp base when streaming.
    	setStreamMode(isStreaming(), ledOnOff);
    }
    
    

    /**
     * Sets the streaming mode for this sensor on or off.
     *
     * @param ledOn_Off Whether led should be turned on or off.
     * @param emissivity Emmisivity value.
     * @param publishTimePeriod Period of the messages being published.
     * @param messageCount Number of messages to be published.  A value of 0 indicates infinity.
     */
    public void setStreamMode(boolean streamOnOff, boolean ledOn_Off, float emissivity, int publishTimePeriod, int messageCount, boolean includeTimestamp) {
        isStreaming = streamOnOff;
        isLedOn = ledOn_Off;
        // The base timestamp is reset only when streaming starts; a stop request leaves the old
        // value as it was.
        if(isStreaming()) {
        	if(includeTimestamp) {
        		sensorTimes[0] = new Date();
        	} else {
        		sensorTimes[0] = null;
        	}
        }
        StringBuilder sb = new StringBuilder();
        // The message is framed as "$IRTHRME,stream,led,emissivity,period,count$"; with stream and
        // LED on, emissivity 0.95, period 10 and count 0 it is "$IRTHRME,1,1,0.95,10,0$".
        sb.append("$IRTHRME,");
        sb.append(streamOnOff ? "1," : "0,");
        sb.append(ledOn_Off ? "1," : "0,");
        // Float.toString formatting is used, so a value such as 1.0E-4 goes out in scientific
        // notation.
        sb.append(emissivity + ",");
        sb.append(publishTimePeriod + ",");
        sb.append(messageCount + "$");
        controller.sendString(sb.toString());
    }
    
    /**
     * Sets the streaming mode for this sensor on or off.
     * 
     * @param ledOn_Off Whether led should be turned on or off.
     * @param emissivity Emmisivity value.
     * @param publishTimePeriod Period of the messages being published.
     * @param messageCount Number of messages to be published.  A value of 0 indicates infinity.
     */
    public void setStreamMode(boolean streamOnOff, boolean ledOn_Off, float emissivity, int publishTimePeriod, int messageCount) {
    	setStreamMode(streamOnOff, ledOn_Off, emissivity, publishTimePeriod, messageCount, true);
    }
    
    /**
     * Sets the streaming mode for this sensor on or off.
     *
     * @param streamOnOff True for streaming on, false for streaming off.
     * @param ledOn_Off Whether led should be turned on or off.
     * @param publishTimePeriod Period of the messages being published.
     * @param messageCount Number of messages to be published.  A value of 0 indicates infinity.
     */
    public void setStreamModeIRTherma(boolean streamOnOff, boolean ledOn_Off, int publishTimePeriod, int messageCount) {
    	setStreamMode(streamOnOff, ledOn_Off, publishTimePeriod, messageCount, true);
    }
    
    /**
     * Sets the streaming mode for this sensor on or off.
     *
     * @param streamOnOff True for streaming on, false for streaming off.
     * @param ledOn_Off Whether led should be turned on or off.
     * @param publishTimePeriod Period of the messages being published.
     * @param messageCount Number of messages to be published.  A value of 0 indicates infinity.
     */
    public void setStreamMode(boolean streamOnOff, boolean ledOn_Off, int publishTimePeriod, int messageCount, boolean includeTimestamp) {
        this.isStreaming = streamOnOff;
        this.isLedOn = ledOn_Off;
    	if(isStreaming()) {
        	if(includeTimestamp) {
        		sensorTimes[0] = new Date();
        	} else {
        		sensorTimes[0] = null;
        	}
        }
        StringBuilder sb = new StringBuilder();
        // Unlike the emissivity form, this one appends a final timestamp flag:
        // "$IRTHRM,1,0,10,0,1$".
        sb.append("$IRTHRM,");
        sb.append(streamOnOff ? "1," : "0,");
        sb.append(ledOn_Off ? "1," : "0,");
        sb.append(publishTimePeriod + "," + messageCount);
        sb.append(includeTimestamp ? ",1$" : ",0$");
        controller.sendString(sb.toString());
    }
    
    @Override
    public void startSensor() {
        setStreamMode(true);
    }
    
    @Override
    public void stopSensor() {
        // Stopping also turns the LED off.
        setStreamMode(false, false);
    }
    
    protected void buildPrefixLookupTable() {
        super.buildPrefixLookupTable();
    	// Key 0x13 is the timestamped subprefix and its entry holds 6, the 4-byte float plus the
    	// 2-byte delta. The delta has to be applied before the reading is built, so the reading
    	// carries the advanced time.
    	mPrefixLookupTable.put(0x13, new Object[] {6, 
    		new MessageConsumer() {
				@Override
				public int process_message(byte[] message, int offset, int payload_length) {
		            incrementTimeStamp(message, offset + 4);
		            processThermaWithTimeStamp(message,  offset);
					return MessageConsumer.MESSAGE_COMPLETE;
				}
    		}});
    	mPrefixLookupTable.put(0x03, new Object[] {4, 
        		new MessageConsumer() {
    				@Override
    				public int process_message(byte[] message, int offset, int payload_length) {
    		            processThermaData(message,  offset);
    					return MessageConsumer.MESSAGE_COMPLETE;
    				}
        		}});
    }
    
    public boolean canRead(byte prefix, byte subPrefix, Object[] arrayHolder) {
        boolean didIt = false;
    	switch(prefix) {
    		case PrefixByteCodes.IRTHRM:
    			// The map is keyed by the subprefix byte, which must autobox to the same key type
    			// used in put for the lookup to succeed.
    			Object[] returnValues = mPrefixLookupTable.get(subPrefix);
    			if(returnValues != null) {
					// The caller gets the payload length in slot 0 and the consumer in slot 1, so
					// arrayHolder needs at least 2 slots.
					arrayHolder[0] = returnValues[0];
					arrayHolder[1] = returnValues[1];
					didIt = true;
    			}

    			break;
    	}
    	return didIt;
    }

    protected void processThermaWithTimeStamp(byte[] message, int start) {
        float temperature = ByteUtilities.byteArrayToFloatLE(message, start);
        // If the stream was started without a timestamp, sensorTimes[0] is null and this reading
        // has no time.
        SensorReading<Float> reading = new SensorReading<Float>(temperature,sensorTimes[0], 2);
        DefaultNotifier.instance().dispatchThermaReading(this, reading);
    }
    
    protected void processThermaData(byte[] message, int start) {
        float temperature = ByteUtilities.byteArrayToFloatLE(message, start);
        SensorReading<Float> reading = new SensorReading<Float>(temperature,new Date(), 0);
        DefaultNotifier.instance().dispatchThermaReading(this, reading);
    }

    public boolean isStreaming() {
        return isStreaming;
    }
    
    public boolean isLEDOn() {
        return isLedOn;
    }
    
    /**
     * Advances the stored stream time stamp by the delta (in milliseconds)
     * read from the message.
     * */
    void incrementTimeStamp(byte[] message, int start) {
        // The delta is a signed 16-bit value, so raw values above 0x7FFF move the time backwards.
        short dt = ByteUtilities.byteArrayToShortLE(message, start);
        if(isStreaming()) {
        	// Throws NullPointerException when streaming was started with includeTimestamp false,
        	// since sensorTimes[0] is null then.
        	long newTimeInMillis = sensorTimes[0].getTime() + dt;
        	sensorTimes[0] = new Date(newTimeInMillis);
        }
    }
    
    public interface ThermaListener extends EventListener {
    	public void onTemperatureReading(ThermaSensor sensor, SensorReading<Float> reading);
    }
}
