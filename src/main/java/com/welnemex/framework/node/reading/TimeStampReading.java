package com.welnemex.framework.node.reading;

import java.util.Date;

/**
 * A reading that knows when it was taken and which clock stamped it.
 */
public interface TimeStampReading {

    Date getTimeStamp();

    /**
     * Which clock stamped the reading; SensorReading lists 0, 1 and 2.
     */
    int getTimeStampSource();
}
