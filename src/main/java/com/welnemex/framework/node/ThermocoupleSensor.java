/*
 * Controls a thermocouple module: streaming commands go out as "$TCPL,..." strings through the
 * controller, and incoming data messages are routed by prefix and subprefix to a consumer that
 * decodes a little-endian float temperature and dispatches it through the default notifier. The
 * isStreaming flag only records the last requested state; it is set before the command is sent and
 * is never confirmed by the device.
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

public class ThermocoupleSensor extends BaseSensor implements SensorAttributes.Streamable {
	private final CommunicationController controller;
	private boolean isStreaming;
	
	ThermocoupleSensor(CommunicationController controller, NodeEnums.ModuleLocation moduleLocation,
	             String serialNumber, byte version) {
		super(moduleLocation, serialNumber, NodeEnums.ModuleType.THERMOCOUPLE, NodeEnums.ModuleSubType.NONE, version);
		this.controller = controller;
		isStreaming = false;
	}
	
	 /**
	  * Sends zero for both period and lifetime.
	  */
	 public void setStreamModeThermocouple(boolean enabled) {
    	setStreamModeThermocouple(enabled, 0, 0);
    }
    public void setStreamModeThermocouple(boolean enabled, int period, int lifetime) {
        isStreaming = enabled;
        // Period and lifetime are clamped to 0..Short.MAX_VALUE before sending, so a period of
        // 40000 goes out as 32767 and -5 goes out as 0.
        if(period > Short.MAX_VALUE) {
        	period = Short.MAX_VALUE;
        } else if(period < 0) {
        	period =0;
        }
        if(lifetime > Short.MAX_VALUE) {
        	lifetime = Short.MAX_VALUE;
        } else if(lifetime < 0) {
        	lifetime = 0;
        }
        StringBuilder sb = new StringBuilder();
        // For enabled, period 100 and lifetime 0 the command is "$TCPL,1,100,0$".
        sb.append("$TCPL,");
        sb.append(enabled ? "1," : "0,");
        sb.append(period).append(",");
        sb.append(lifetime).append("$");
        controller.sendString(sb.toString());
    }
    
    public boolean isStreaming() {
        return isStreaming;
    }
    
    @Override
    public void startSensor() {
        setStreamModeThermocouple(true);
    }
    
    @Override
    public void stopSensor() {
        setStreamModeThermocouple(false);
    }
    
    protected void buildPrefixLookupTable() {
        super.buildPrefixLookupTable();
    	// canRead copies both parts of this entry to the caller: the length 4, which is the size
    	// of the float the consumer reads, and the consumer itself.
    	mPrefixLookupTable.put(PrefixByteCodes.PFX_THERMOCOUPLE_DATA, new Object[] {4, 
        		new MessageConsumer() {
    				@Override
    				public int process_message(byte[] message, int offset, int payload_length) {
    		            processThermocoupleData(message,  offset);
    					return MessageConsumer.MESSAGE_COMPLETE;
    				}
        		}});
    }
    
    /**
     * Fills slots 0 and 1 of arrayHolder only on a match, so the caller must pass an array of at
     * least two; otherwise it returns false and leaves the array untouched.
     */
    public boolean canRead(byte prefix, byte subPrefix, Object[] arrayHolder) {
        boolean didIt = false;
    	switch(prefix) {
    		case PrefixByteCodes.PFX_THERMOCOUPLE:
    			Object[] returnValues = mPrefixLookupTable.get(subPrefix);
    			if(returnValues != null) {
					arrayHolder[0] = returnValues[0];
					arrayHolder[1] = returnValues[1];
					didIt = true;
    			}
    			break;
    	}
    	return didIt;
    }
    
    protected void processThermocoupleData(byte[] message, int start) {
        float temperature = ByteUtilities.byteArrayToFloatLE(message, start);
        // The reading is stamped with the time it was received, not a time from the device.
        SensorReading<Float> reading = new SensorReading<Float>(temperature, new Date(), 0);
        DefaultNotifier.instance().dispatchThermaCoupleReading(this, reading);
    }
    
    public interface ThermaCoupleListener extends EventListener {
    	void onThermoCoupleReading(ThermocoupleSensor sensor, SensorReading<Float> reading);
    }
}
