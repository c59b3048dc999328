package com.welnemex.framework.node;

import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;

/**
 * A Luma light module. It sends no frames, so it reads nothing.
 */
public class LumaSensor extends BaseSensor {

    LumaSensor(CommunicationController controller, NodeEnums.ModuleLocation moduleLocation, String serialNumber) {
        // Type LUMA and sub-type NONE are fixed and no version is passed. No prefix entries are
        // added beyond the base table.
        super(moduleLocation, serialNumber, NodeEnums.ModuleType.LUMA, NodeEnums.ModuleSubType.NONE);
    }
}
