package com.welnemex.framework.node;

import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.framework.node.reading.SensorReading;

import java.util.Date;
import java.util.EventListener;

/**
 * Sensor that can take a barcode reading based on communications transmitted from the Android device.
 * This is a {@link BaseSensor} that only will transmit or listen for barcode readings, and will have
 * no color capability associated with a read.
 */
public class BarCodeScanner extends BaseSensor implements SensorAttributes.Streamable
{
    /**
     * Communication instance
     */
    private final CommunicationController controller;

    /**
     * Flag if the barcode button has been enabled or not on the SMART Card
     */
    private boolean isButtonScanEnabled;

    /**
     * Streaming flag
     */
    private boolean isStreaming;

    public boolean isButtonScanEnabled() {
        return isButtonScanEnabled;
    }

    public void setIsButtonScanEnabled(boolean bIsButtonScanEnabled) {
        this.isButtonScanEnabled = bIsButtonScanEnabled;
    }

    /**
     * BarCodeScannerListener interface allows the return of barcode information and barcode informative flags. Ex: Button Status and pressed
     *
     */
    public interface BarCodeScannerListener extends EventListener
    {
        void onBarcodeButtonSettingUpdated( BarCodeScanner scanner );
        void onBarCodeTransmitted( BarCodeScanner device, SensorReading<String> reading );
    }

    BarCodeScanner(CommunicationController controller,  NodeEnums.ModuleLocation port, String serial, byte version) {
        super( port, serial, NodeEnums.ModuleType.BARCODE, NodeEnums.ModuleSubType.NONE, version);
        this.controller = controller;
        // The constructor queries the button state at once, and the reply arrives through the
        // state-1 entry of the lookup table.
        this.controller.sendString("$BARC_BTN,?$");

    }

    //region protocol methods
    /**
     * Method to set the trigger status of the barcode button. This allows you to turn on and off
     * the scanning capabilities via button press on the SMART card
     */
    public void requestBarcodeBtnEnabled(boolean bEnabled)
    {
        // Sends 1 to enable and 0 to disable. For example, true produces "$BARC_BTN,1$".
        controller.sendString(String.format("$BARC_BTN,%d$", (bEnabled) ? 1: 0));
    }

    /**
     * Method to dispatch scan action to end device
     */
    public void requestBarCodeScan()
    {
        controller.sendString("$BARC,1$");
    }

    /**
     * Method to turn barcode stream mode on or off.
     * @param barCodeMode true to start streaming, false to stop
     */
    public void setStreamModeBarCode(boolean barCodeMode)
    {
        // The flag is set before sending, so it reflects the request rather than a confirmation
        // from the device.
        this.isStreaming = barCodeMode;

        // Mode 2 starts streaming and mode 0 stops it; a single scan uses mode 1.
        controller.sendString("$BARC," + ((barCodeMode) ? "2$" : "0$"));
    }

    @Override public void startSensor(){
        setStreamModeBarCode( true );
    }

    @Override public void stopSensor() {
        setStreamModeBarCode( false );
    }
    //endregion



    @Override
    public boolean canRead(byte type, byte state, Object[] dataHolder) {
        boolean isParsed = true;

        Object[] outData = null;

        // Only packet type 12 is handled. The state byte selects the entry, and the holder
        // receives the length code and the consumer.
        if (type == PrefixByteCodes.PFX_BARCODE) {
            outData = mPrefixLookupTable.get(state);
            if (outData != null) {
                dataHolder[0] = outData[0];
                dataHolder[1] = outData[1];
            }
        }
        if (outData == null) isParsed = false;
        return isParsed;
    }

    @Override protected void buildPrefixLookupTable(){
        // A length of -1 marks a variable-length barcode message that ends at a zero byte.
        mPrefixLookupTable.put(PrefixByteCodes.PFX_BARCODE_DATA, new Object[]{-1, new MessageConsumer() {
            @Override
            public int process_message(byte[] message, int offset, int length)
            {
                return processScannedBarcode(message, offset, length);
            }
        }});

        // The button status reply is one byte long, and MESSAGE_COMPLETE tells the caller the bytes have been
        // consumed.
        mPrefixLookupTable.put(PrefixByteCodes.PFX_BARCODE_BTN, new Object[]{1, new MessageConsumer() {
            @Override
            public int process_message(byte[] message, int offset, int length)
            {
                processBarcodeBtnStatus(message, offset, length);
                return MessageConsumer.MESSAGE_COMPLETE;
            }
        }});
    }

    /**
     * Interprets the enabled status of the barcode scan trigger from SMART unit
     * @param packet data from the SMART unit
     * @param offset where to start reading
     * @param length how much IN BYTES to read
     */
    private void processBarcodeBtnStatus(byte[] packet, int offset, int length)
    {
        // Only the value 1 counts as enabled; any other byte value counts as disabled.
        setIsButtonScanEnabled( packet[offset] == 1 );
        DefaultNotifier.instance().dispatchBarcodeBtnStatus(this);
    }

    /**
     * Parses the packet as a string AND notifies listeners of data
     * @param packet  the data
     * @param offset the index start point
     * @param length length of packet we care about
     * @return -2 if the barcode was consumed, -1 if the packet is not yet terminated
     */
    private int processScannedBarcode(byte[] packet, int offset, int length)
    {
        int result;
        // The message is complete only when its last byte is zero, which the code leaves out.
        if( packet[ offset + length - 1 ] == 0 ) {
            String code = new String( packet, offset, length - 1 );
            DefaultNotifier.instance().dispatchBarCodeScanned( this, new SensorReading<String>(code, new Date(), 0 ));
            //get rid of these bytes.
            result = -2;
        }
        else{
            // Returning -1 asks the caller to wait for more bytes before trying again.
            result = -1;
        }

        return result;
    }

    /**
     *
     * @return is the sensor streaming
     */
    @Override
    public boolean isStreaming() {
        return isStreaming;
    }
}
