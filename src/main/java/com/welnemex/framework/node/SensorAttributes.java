package com.welnemex.framework.node;

public abstract class SensorAttributes {
	/** An interface for streamable sensors*/
    public interface Streamable {
    	/**
    	 * Reports the state this object last requested, not a state confirmed by the device.
    	 */
    	public boolean isStreaming();
    	public void startSensor();
    	public void stopSensor();
    }
}
