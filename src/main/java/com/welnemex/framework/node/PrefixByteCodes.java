package com.welnemex.framework.node;

/**
 * Defines the lower level prefix byte codes that can be extracted from various
 * types of messages.
 **/
class PrefixByteCodes {

    /**
     * Byte counts of fixed fields inside sensor payloads; a timestamp delta takes 2 bytes and one
     * motion reading takes 6.
     */
    static final byte LENGTH_OF_TIMESTAMP            = 2;
    static final byte LENGTH_OF_MOTION_SENSOR_READING = 6;

    /**
     * Top-level prefixes and subprefixes share one byte space, so the same value (such as 0x01)
     * means different things depending on which prefix byte came before it.
     */
    static final byte KORE                 = 0x01;
    static final byte ORI                  = 0x02;

    /** Sets the prefixes of the various types of Kore messages: */
    static final byte PFX_GPS_NOFIX        = 0x04;            //Prefix for GPS - no fix
    static final byte PFX_GPRMC            = 0x01;            //Prefix for GPS - $GPRMC sentence
    static final byte PFX_GPGGA            = 0x02;            //Prefix for GPS - $GPGGA sentence
    static final byte PFX_GPGSA            = 0x03;            //Prefix for GPS - $GPGSA sentence
    static final byte PFX_BARCODE          = 0x0c;            //Prefix for barcode messages
    /**
     * The cast changes nothing here since 0x0c fits in a byte; the value equals PFX_BARCODE and is
     * told apart only by its position as a subprefix.
     */
    static final byte PFX_BARCODE_DATA     = (byte)0x0c;      //Subprefix for Barcode data
    static final byte PFX_BARCODE_BTN      = 0x01;            //Subprefix for Barcode button message
    static final byte PFX_IO               = 0x0d;            //Prefix for I/O messages.
    static final byte PFX_IO_UART          = 0x01;            //Subprefix for Uart messages
    static final byte PFX_IO_PINS          = 0x02;
    static final byte PFX_IO_A2D          = 0x03;
    static final byte PFX_IO_IRQ          = 0x04;
    static final byte PFX_IO_UART_PINS    = 0x05;

    //Tags for Clima and IRTherma sensors.
    static final byte CLIMA_PFX_TS_MASK = 0X10;
    /**
     * Bit 0x10 set on a Clima or IRTherma subprefix marks a timestamped reading; for IRTherma,
     * 0x03 | 0x10 gives the 0x13 key that ThermaSensor registers.
     */
    static final byte IRTHRM_PFX_TS_MASK  = 0x10;
    static final byte CLIMA                = 0x04;
    static final byte CLIMA_TP = 0x00;
    static final byte CLIMA_H = 0x01;
    static final byte CLIMA_LUX = 0x03;
    static final byte ACC                  = 0x01;
    static final byte QUAT                 = 0x02;
    static final byte YPR                  = 0x01;
    static final byte TS                   = 0x08;
    /**
     * The Thermocouple module prefix; ThermocoupleSensor.canRead matches on this value.
     */
    static final byte PFX_THERMOCOUPLE = 9;

    static final byte PFX_THERMOCOUPLE_DATA = (byte)0x00;
    
    /**
     * The IRTherma module prefix; ThermaSensor.canRead accepts only this prefix.
     */
    static final byte IRTHRM   = 0x03;

    //High Step Activity.
    static final byte HSA                    = 0x15;
    static final byte HSA_TRANSMISSION       = 0x01;
    static final byte HSA_EVENT              = 0x02;

    //MotionEvent
    static final byte MOTION_EVENT = 0x10;

    //Status Module.
    static final byte STATUS_QUIETMODE      = 0x11;
    static final byte STATUS                = 0x05;
    static final byte STATUS_B              = 0x00;
    static final byte STATUS_BUTTON_PUSH    = 0x05;
    static final byte STATUS_BUTTON_RLS     = 0x06;
    static final byte STATUS_CRYPTO_DATA    = 0x10;
    static final byte STATUS_KORE_CONF      = 0x14;
    static final byte STATUS_MODULES        = 0x07;
    static final byte STATUS_MOD_SUBTYPES   = 0x08;
    static final byte STATUS_MOD_VER        = 0x0A;
    static final byte STATUS_ALL_MODULES    = 0x0B;
    static final byte STATUS_SERIAL         = 0x09;
    static final byte STATUS_VERSION        = 0x12;
    static final byte STATUS_MODEL          = 0x20;

    //Photon sensor.
    static final byte PHOTON                     = 0x08;
    /**
     * Declared int but cast through byte, so values of 0x80 or more become negative: DATA_LOG_DATA
     * holds -120, not 136, and compares equal only to a sign-extended byte.
     */
    static final int  PHOTON_SPECTRUM            = (byte)0x01;
    static final int  PHOTO_TEMPERATURE          = (byte)0x02;
    static final int  DATA_LOG_DATA              = (byte)0x88;

    static final byte GPS                        = 0x0a;
    static final byte GYRO                       = 0x02;
    static final byte MAG                        = 0x04;

    //Vibration measuring sensor (Vibra).
    static final byte VIBRA_FREQ          = 0x09;
    static final byte VIBRA_FFT           = 0x0a;
    static final byte VIBRA_INPUT         = 0x0b;

    //Oxa sensor.
    static final byte OXA_READING_LEGACY  = (byte)0x00;
    static final byte OXA_READING_PORT_A  = (byte)0x01;
    static final byte OXA_READING_PORT_B  = (byte)0x02;
    static final byte OXA_STATUS          = (byte)0x20;
    static final byte OXA_BASELINE_LEGACY = (byte)0x11;
    static final byte OXA_BASELINE_PORT_A = (byte)0x12;
    static final byte OXA_BASELINE_PORT_B = (byte)0x13;

    static final byte OXA                 = 0x07;

    //Data Log.
    static final byte DATA_LOG            = 0x20;
    static final byte DATA_LOG_MODE       = 0x01;
    static final byte DATA_LOG_PERIOD     = 0x02;
    static final byte DATA_LOG_DLOGA      = 0x03;
    static final byte DATA_LOG_DLOGFREE   = 0x04;
    static final byte DATA_LOG_OPCOMPLETE = 0x05;
    static final byte DATA_LOG_ENTRY_COUNT = 0x06;

    /**
     * Chroma values are written in decimal, while the other groups use hex.
     */
    static final byte CHROMA = 6;
    static final byte CHROMA_RGBC = 0;
    static final byte CHROMA_CAL = 1;
    static final byte CHROMA_TEMP = 2;
    static final byte CHROMA_8_SENSE = 3;
}
