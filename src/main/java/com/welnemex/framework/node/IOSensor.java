/*
 * Parses an IO module's frames. buildPrefixLookupTable maps each sub-prefix to an entry holding
 * the expected payload length and a consumer, and canRead gives that entry to the caller when the
 * prefix is PFX_IO. Each consumer reads its payload from the message buffer at offset and passes
 * the decoded values to the notifier. IOEventListener declares callbacks for these four kinds of
 * values.
 */
package com.welnemex.framework.node;

import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.math.ByteUtilities;

import java.util.Arrays;
import java.util.EventListener;

/**
 * An IO module. Its frames come under prefix PFX_IO: UART data as a length byte and that many
 * bytes, the pin states D7..D0 as one byte, an A2D channel byte and a little-endian float, and an
 * interrupt byte.
 */
public class IOSensor extends BaseSensor {

    IOSensor(CommunicationController controller, NodeEnums.ModuleLocation moduleLocation, String serialNumber,
             NodeEnums.ModuleType type, NodeEnums.ModuleSubType subType, byte version) {
        super(moduleLocation, serialNumber, type, subType, version);
    }

    @Override
    protected void buildPrefixLookupTable() {
        // The base entries go in first. A put with the same key replaces an entry.
        super.buildPrefixLookupTable();
        // -1 marks the UART frame as variable: it is complete once the length byte is satisfied.
        mPrefixLookupTable.put(PrefixByteCodes.PFX_IO_UART, new Object[]{-1, new MessageConsumer() {
            @Override
            public int process_message(byte[] message, int offset, int length) {
                // The & 0xFF reads the length byte as 0 to 255. For a length byte of 3 the frame
                // needs at least 4 bytes, so with 2 bytes it stays incomplete.
                if (length < 1 || length < 1 + (message[offset] & 0xFF)) {
                    return MESSAGE_INCOMPLETE;
                }
                // Copies the bytes after the length byte, up to offset + length; a 4-byte frame
                // gives a 3-byte payload.
                DefaultNotifier.instance().dispatchByteThresholdReceived(IOSensor.this,
                        Arrays.copyOfRange(message, offset + 1, offset + length));
                return MESSAGE_COMPLETE;
            }
        }});
        mPrefixLookupTable.put(PrefixByteCodes.PFX_IO_PINS, new Object[]{1, new MessageConsumer() {
            @Override
            public int process_message(byte[] message, int offset, int length) {
                DefaultNotifier.instance().dispatchPinStatus(IOSensor.this, message[offset]);
                return MESSAGE_COMPLETE;
            }
        }});
        // 5 bytes: a channel byte, then a 4-byte float read little-endian from offset + 1.
        mPrefixLookupTable.put(PrefixByteCodes.PFX_IO_A2D, new Object[]{5, new MessageConsumer() {
            @Override
            public int process_message(byte[] message, int offset, int length) {
                DefaultNotifier.instance().dispatchA2DTransmitted(IOSensor.this, message[offset],
                        ByteUtilities.byteArrayToFloatLE(message, offset + 1));
                return MESSAGE_COMPLETE;
            }
        }});
        mPrefixLookupTable.put(PrefixByteCodes.PFX_IO_IRQ, new Object[]{1, new MessageConsumer() {
            @Override
            public int process_message(byte[] message, int offset, int length) {
                DefaultNotifier.instance().dispatchIRQTransmitted(IOSensor.this, message[offset]);
                return MESSAGE_COMPLETE;
            }
        }});
    }

    @Override
    public boolean canRead(byte prefix, byte subPrefix, Object[] holder) {
        // For any other prefix it returns false and leaves holder untouched.
        if (prefix != PrefixByteCodes.PFX_IO) {
            return false;
        }
        Object[] entry = mPrefixLookupTable.get(subPrefix);
        if (entry == null) {
            return false;
        }
        // holder needs at least two slots: the expected length goes in slot 0 and the consumer in
        // slot 1.
        holder[0] = entry[0];
        holder[1] = entry[1];
        return true;
    }

    public interface IOEventListener extends EventListener {
        void transmittedIrq(IOSensor sensor, byte irq);

        void transmittedA2DState(IOSensor sensor, byte a0_or_a1, float value);

        void transmittedUartBuffer(IOSensor sensor, byte[] data);

        void transmittedPinStatus(IOSensor sensor, byte d7_to_d0);
    }
}
