package com.welnemex.framework.node.reading;

import java.util.Date;

/**
 * One value from a module with the time it was taken.
 *
 * @param <T> the type of the value
 */
public class SensorReading<T> implements TimeStampReading {

    private final T value;
    private final Date mTimeStamp;
    private final int source;

    /**
     * @param source 0 host time, 1 data-logged time, 2 device stream time
     */
    public SensorReading(T value, Date timeStamp, int source) {
        // Nothing is checked: a null time or a source outside 0..2 is stored as given.
        this.value = value;
        this.mTimeStamp = timeStamp;
        this.source = source;
    }

    public T getValue() {
        return value;
    }

    @Override
    public Date getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public int getTimeStampSource() {
        return source;
    }

    @Override
    public String toString() {
        // Prints the value alone, or "null" when there is none.
        return String.valueOf(value);
    }
}
