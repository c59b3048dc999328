package com.welnemex.framework.node;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.PrefixAnalyzer;

/**
 * Base class for all sensors that provides core functionality for storing specific hardware information
 * for the sensors.
 */
public  class BaseSensor  implements PrefixAnalyzer
{

    /**
     * port on the main unit the sensor is associated
     */
    private final NodeEnums.ModuleLocation location;
    /**
     * The SMART card sensor serial number
     *
     * example_serial: "XXXXXXXXXXXX"
     */
    private final String serial;

    /**
     * the sub type of the sensor
     *
     *
     */
    private NodeEnums.ModuleSubType moduleSubType;

    /**
     * the hardware version of this sensor
     */
    private byte version;

    /**
     * the NodeEnums.ModuleType set on construction
     *
     *
     */
    private final NodeEnums.ModuleType type;

    /**
     * A {@link SparseArray} used to hold packet types to call their associated {@link MessageConsumer } functions
     */
    protected final SparseArray<Object[]> mPrefixLookupTable = new SparseArray<>(  );

    //region constructors
    /**
     * Base Constructor requiring initialization of final fields via the Constructor attributes.
     * @param connectedPort the port location
     * @param serial numerical value of the sensor
     */
    protected BaseSensor(NodeEnums.ModuleLocation connectedPort, String serial, NodeEnums.ModuleType sensorType ) {
        // These fields are assigned before buildPrefixLookupTable runs, because a subclass
        // override executes before the subclass's own fields are initialised.
        this.type = sensorType;
        this.serial = serial;
        this.location = connectedPort;
        buildPrefixLookupTable();
    }

    /**
     * Constructor to initialize the sensor on a particular port
     * @param port the port the sensor is associated to
     */
    BaseSensor(NodeEnums.ModuleLocation port)
    {
        // Chaining here and then calling buildPrefixLookupTable again fills the table several
        // times; overrides put the same keys again, so the result is unchanged.
        this(port, "000000000000", NodeEnums.ModuleType.NONE, NodeEnums.ModuleSubType.NONE, (byte)0);
        buildPrefixLookupTable();
    }

    /**
     * Constructor to pass in subtype on creation
     * @param port the port to associate this sensor
     * @param serial the serial number of this sensor
     * @param type the node type
     * @param subType the node subtype
     */
    protected BaseSensor(NodeEnums.ModuleLocation port, String serial, NodeEnums.ModuleType type, NodeEnums.ModuleSubType subType) {
        this(port, serial, type);

        // The subtype is set after the three-argument constructor has already built the table, so
        // an override must not depend on the subtype.
        this.moduleSubType = subType;
        buildPrefixLookupTable();
    }

    /**
     * Constructor to pass version to the base sensor.
     * @param version the hardware version of the sensor
     */
    BaseSensor(NodeEnums.ModuleLocation position, String serial, NodeEnums.ModuleType type, NodeEnums.ModuleSubType subtype, byte version)
    {
        this(position, serial, type, subtype);
        // The version is likewise assigned only after earlier table builds, which see a version of
        // 0.
        this.version = version;
        buildPrefixLookupTable();
    }
    //endregion

    /**
     * Set the {@link NodeEnums.ModuleSubType} of the sensor
     * @param subType the new subtype
     */
    void setSubType(NodeEnums.ModuleSubType subType) {
        this.moduleSubType = subType;
    }

    /**
     * Get the {@link NodeEnums.ModuleSubType} of the sensor
     *
     * @return the subtype of the Sensor
     */
    public NodeEnums.ModuleSubType getSubtype() {
        return moduleSubType;
    }

    /**
     * get the port the SMART card is associated with
     * @return the port location
     */
    public NodeEnums.ModuleLocation getConnectedPort()
    {
        return location;
    }

    /**
     * Get the serial number of the sensor
     *
     * @return the serial number associated with the sensor
     */
    public String getSerialNumber()
    {
        return serial;
    }

    /**
     * Set the version of the sensor.
     *
     * @param version Grabbed from the Android code sent from the SMART device
     */
    void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Get the version of the sensor.
     *
     * @return byte representation of the sensors version
     */
    public byte getVersion() {
        return version;
    }

    public NodeEnums.ModuleType getModuleType() {
        return type;
    }

    /**
     * Compare current values stored inside the sensor and determine if there is any changes
     * with the new passed data
     * @return TRUE if outdated FALSE if no state change necessary
     */
    boolean isOutdated(NodeEnums.ModuleType type, @NonNull NodeEnums.ModuleSubType subType, byte version, String serial)
    {
        // For CHROMA the version is derived from the subtype rather than taken from the argument.
        // Because && binds tighter than ||, the serial check applies to every type. A null stored
        // serial would throw here.
        return  type != this.type ||
                subType != moduleSubType ||
                (type == NodeEnums.ModuleType.CHROMA &&
                        ChromaDevice.GetVersionFromSubType(subType) !=
                        this.version) ||
                (type != NodeEnums.ModuleType.CHROMA &&
                        version != this.version ||
                !this.serial.equals(serial));
    }

    /**
     * Builds the lookup table based on component readings
     */
    protected void buildPrefixLookupTable() {}

    /**
     * Checks whether this sensor can read the given packet and fills the holder with the matching lookup entry
     * @param packetType packet ID
     * @param packetCode packet code
     * @param holder     a holder to populate data
     * @return true if the packet can be read by this sensor
     */
    @Override
    public boolean canRead(byte packetType, byte packetCode, Object[] holder) {
        // The default reads nothing; subclasses override it together with buildPrefixLookupTable.
        return false;
    }
}
