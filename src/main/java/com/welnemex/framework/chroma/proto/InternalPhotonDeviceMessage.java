/*
 * Defines an immutable record of three optional fields (the serial string, the cal_json_data
 * string and the updated_at int32), along with a mutable builder, a stream parser and the
 * descriptor used for reflective access. Bytes enter through the parseFrom family, which all
 * delegate to PARSER. PARSER's parsing constructor reads tags into fields and a presence bitmask.
 * writeTo and getSerializedSize emit the present fields back in field-number order. The builder
 * accumulates values with their own presence bits, and buildPartial copies them into a new
 * message. Both classes read the static descriptor and accessor table that the outer static
 * initializer fills in when the outer class loads.
 */
package com.welnemex.framework.chroma.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class InternalPhotonDeviceMessage {
    /**
     * Private so the holder is never instantiated; it only groups the message type and its static
     * descriptor state.
     */
    private InternalPhotonDeviceMessage() {}

    /**
     * The body is empty, so nothing is added to the registry and the registry is left unchanged.
     */
    public static void registerAllExtensions(
            final ExtensionRegistry registry) {}

    /**
     * Read side shared by PhotonDevice and its Builder, so code that only reads fields can accept
     * either. Each has method reports a presence bit, while each getter returns the stored or
     * default value regardless of presence.
     */
    public interface PhotonDeviceOrBuilder extends MessageOrBuilder {

        // optional string serial = 1;
        boolean hasSerial();

        /**
         * Returns the empty string when the field was never set, so use hasSerial to tell an unset
         * field from an explicit empty value.
         */
        String getSerial();

        /**
         * Gives the UTF-8 bytes. In both implementations these are kept exactly as they arrived,
         * even when they are not valid UTF-8.
         */
        ByteString getSerialBytes();

        // optional string cal_json_data = 2;
        boolean hasCalJsonData();

        String getCalJsonData();

        ByteString getCalJsonDataBytes();

        // optional int32 updated_at = 3;
        boolean hasUpdatedAt();

        /**
         * Zero when unset, which is also a legal stored value, so presence must come from
         * hasUpdatedAt.
         */
        int getUpdatedAt();
    }

    /**
     * Field values are assigned only by the parsing constructor, buildPartial and the
     * default-instance setup. The two string fields may still switch between String and ByteString
     * form on read, without changing their content.
     */
    public static final class PhotonDevice extends GeneratedMessage
            implements PhotonDeviceOrBuilder {
        private static final long serialVersionUID = 0L;

        /**
         * Used by Builder.buildPartial. The builder's unknown fields are carried over, so they are
         * still present after a toBuilder round trip.
         */
        private PhotonDevice(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only to create the default instance. The flag argument is ignored, and the static
         * block fills the fields afterwards through initFields.
         */
        private PhotonDevice(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty message with no presence bits set. Builder.mergeFrom compares against it by
         * identity to skip work.
         */
        private static final PhotonDevice defaultInstance;

        public static PhotonDevice getDefaultInstance() {
            return defaultInstance;
        }

        public PhotonDevice getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Parsing constructor behind PARSER. It starts from the defaults, then loops over tags
         * until it reaches tag 0 (end of input) or an end-group tag that parseUnknownField
         * refuses. Each known tag packs a field number and a wire type: 10 is field 1
         * length-delimited (1<<3|2), 18 is field 2 length-delimited, and 24 is field 3 as a varint
         * (3<<3|0). A repeated field number overwrites the earlier value, so the last occurrence
         * wins.
         */
        private PhotonDevice(final CodedInputStream input,
                             final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            initFields();

            // Collects tags this type does not know, including field numbers 1 to 3 sent with
            // another wire type (for example tag 8), so that writeTo can emit them again.
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    final int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;

                        default:
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;

                        case 10:
                            // The presence bit is set before reading, so it stays on even if the
                            // read fails and the partial message is handed out.
                            this.bitField0_ |= 1;
                            // Stored as a raw ByteString; UTF-8 decoding is deferred to getSerial,
                            // so malformed bytes do not fail the parse.
                            this.serial_ = input.readBytes();
                            break;

                        case 18:
                            this.bitField0_ |= 2;
                            this.calJsonData_ = input.readBytes();
                            break;

                        case 24:
                            this.bitField0_ |= 4;
                            // The varint is decoded as int32; a negative value occupies ten bytes
                            // on the wire.
                            this.updatedAt_ = input.readInt32();
                            break;

                    }
                }

            } catch (final InvalidProtocolBufferException e) {
                // Attaching this half-filled message lets Builder.mergeFrom recover the fields
                // read before the error.
                throw e
                        .setUnfinishedMessage(this);
            } catch (final IOException e) {
                // Plain I/O failures are wrapped, so PARSER callers see one exception type that
                // also carries the partial message.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message has its unknown
                // fields built rather than left in the mutable builder.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return InternalPhotonDeviceMessage.internal_static_PhotonDeviceProto_PhotonDevice_descriptor;
        }

        @SuppressWarnings({ "unchecked" })
        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            // ensureFieldAccessorsInitialized binds the reflective accessors to this class and its
            // Builder on first use, then returns the same table on later calls.
            return InternalPhotonDeviceMessage.internal_static_PhotonDeviceProto_PhotonDevice_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            PhotonDevice.class,
                            PhotonDevice.Builder.class);
        }

        /**
         * Every static parseFrom and parseDelimitedFrom below delegates here. parsePartialFrom
         * skips the initialization check that the library's parseFrom applies afterwards, and that
         * check always passes for this type.
         */
        public static Parser<PhotonDevice> PARSER =
                new AbstractParser<PhotonDevice>() {
                    @Override
                    public PhotonDevice parsePartialFrom(
                            final CodedInputStream input,
                            final ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new PhotonDevice(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<PhotonDevice> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits: 0x1 for serial, 0x2 for cal_json_data and 0x4 for updated_at. A bit is
         * set only when a field was read; the defaults from initFields leave all bits clear.
         */
        private int bitField0_;
        // optional string serial = 1;
        public static final int SERIAL_FIELD_NUMBER = 1;
        /**
         * Holds either a String or a ByteString; the getters below convert between the two forms
         * on demand and cache the result here.
         */
        private Object serial_;

        public boolean hasSerial() {
            return (this.bitField0_ & 0x00000001) == 0x00000001;
        }

        /**
         * Caches the decoded String only when the bytes are valid UTF-8. Otherwise the ByteString
         * stays in place, so getSerialBytes and writeTo still emit the original bytes, and each
         * call decodes again with replacement characters.
         */
        public String getSerial() {
            final Object ref = this.serial_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                final ByteString bs = (ByteString) ref;
                final String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.serial_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes the String to UTF-8 once and caches the ByteString, so computing the size and
         * then writing do not encode it twice.
         */
        public ByteString getSerialBytes() {
            final Object ref = this.serial_;
            if (ref instanceof String) {
                final ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                this.serial_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string cal_json_data = 2;
        public static final int CAL_JSON_DATA_FIELD_NUMBER = 2;
        /**
         * Same String-or-ByteString storage as serial_, with the same caching rules in the two
         * getters below.
         */
        private Object calJsonData_;

        public boolean hasCalJsonData() {
            return (this.bitField0_ & 0x00000002) == 0x00000002;
        }

        /**
         * Same lazy decoding as getSerial: the String is cached only when the bytes are valid
         * UTF-8.
         */
        public String getCalJsonData() {
            final Object ref = this.calJsonData_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                final ByteString bs = (ByteString) ref;
                final String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.calJsonData_ = s;
                }
                return s;
            }
        }

        public ByteString getCalJsonDataBytes() {
            final Object ref = this.calJsonData_;
            if (ref instanceof String) {
                final ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                this.calJsonData_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional int32 updated_at = 3;
        public static final int UPDATED_AT_FIELD_NUMBER = 3;
        /**
         * Zero serves both as the default and as a possible read value; only bit 0x4 tells them
         * apart.
         */
        private int updatedAt_;

        public boolean hasUpdatedAt() {
            return (this.bitField0_ & 0x00000004) == 0x00000004;
        }

        public int getUpdatedAt() {
            return this.updatedAt_;
        }

        /**
         * Sets the per-field defaults. It runs at the start of parsing and for the default
         * instance, and it leaves bitField0_ untouched, so no presence bit is set.
         */
        private void initFields() {
            this.serial_ = "";
            this.calJsonData_ = "";
            this.updatedAt_ = 0;
        }

        /**
         * Cache for isInitialized, where -1 means not yet checked and 1 means true.
         */
        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            final byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }

            // No field is required, so the first call stores true and every later call returns it
            // from the cache.
            this.memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes only fields whose presence bit is set, then the preserved unknown fields. A
         * serial read as an empty string is still emitted as tag 10 with length 0, while an absent
         * one produces no bytes.
         */
        @Override
        public void writeTo(final CodedOutputStream output)
                throws IOException {
            // Fills the size cache ahead of writing.
            getSerializedSize();
            if ((this.bitField0_ & 0x00000001) == 0x00000001) {
                output.writeBytes(1, getSerialBytes());
            }
            if ((this.bitField0_ & 0x00000002) == 0x00000002) {
                output.writeBytes(2, getCalJsonDataBytes());
            }
            if ((this.bitField0_ & 0x00000004) == 0x00000004) {
                output.writeInt32(3, this.updatedAt_);
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * Cached byte length, where -1 means not yet computed. Field values and presence bits do
         * not change after construction, so the first result stays valid.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Sums the tag, length prefix and payload of each present field, plus the unknown fields.
         * Example: a serial of "AB" costs 1+1+2 = 4 bytes and an updated_at of 300 costs 1+2 = 3
         * bytes, for 7 bytes in all.
         */
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if ((this.bitField0_ & 0x00000001) == 0x00000001) {
                size += CodedOutputStream
                        .computeBytesSize(1, getSerialBytes());
            }
            if ((this.bitField0_ & 0x00000002) == 0x00000002) {
                size += CodedOutputStream
                        .computeBytesSize(2, getCalJsonDataBytes());
            }
            if ((this.bitField0_ & 0x00000004) == 0x00000004) {
                size += CodedOutputStream
                        .computeInt32Size(3, this.updatedAt_);
            }
            size += getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            // The superclass replacement makes Java serialization carry the message in its
            // protobuf byte form.
            return super.writeReplace();
        }

        public static PhotonDevice parseFrom(
                final ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PhotonDevice parseFrom(
                final ByteString data,
                final ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PhotonDevice parseFrom(final byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PhotonDevice parseFrom(final byte[] data,
                                                       final ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PhotonDevice parseFrom(final InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PhotonDevice parseFrom(
                final InputStream input,
                final ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first, then exactly that many bytes, so several messages
         * can share one stream. It returns null when the stream is already at its end.
         */
        public static PhotonDevice parseDelimitedFrom(final InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static PhotonDevice parseDelimitedFrom(
                final InputStream input,
                final ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static PhotonDevice parseFrom(
                final CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PhotonDevice parseFrom(
                final CodedInputStream input,
                final ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Fresh builder with every field at its default and no presence bits set.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(
                final PhotonDevice prototype) {
            // Copies only the fields present in prototype, plus its unknown fields.
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected Builder newBuilderForType(
                final BuilderParent parent) {
            // Used by the library for builders nested under a parent builder; onChanged notifies
            // the parent when this builder changes.
            final Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Mutable counterpart that keeps its own presence bits and string storage. build and
         * buildPartial each produce a new PhotonDevice and leave the builder usable afterwards.
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder> implements
                PhotonDeviceOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return InternalPhotonDeviceMessage.internal_static_PhotonDeviceProto_PhotonDevice_descriptor;
            }

            @SuppressWarnings({ "unchecked" })
            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return InternalPhotonDeviceMessage.internal_static_PhotonDeviceProto_PhotonDevice_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                PhotonDevice.class,
                                PhotonDevice.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    final BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (PhotonDevice.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            @Override
            public Builder clear() {
                // The superclass also resets unknown fields; the lines below restore each default
                // and clear all three presence bits.
                super.clear();
                this.serial_ = "";
                this.bitField0_ = this.bitField0_ & ~0x00000001;
                this.calJsonData_ = "";
                this.bitField0_ = this.bitField0_ & ~0x00000002;
                this.updatedAt_ = 0;
                this.bitField0_ = this.bitField0_ & ~0x00000004;
                return this;
            }

            @Override
            public Builder clone() {
                // Round-trips through buildPartial and mergeFrom, so the new builder receives the
                // present fields and the unknown fields without sharing mutable state with this
                // one.
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return InternalPhotonDeviceMessage.internal_static_PhotonDeviceProto_PhotonDevice_descriptor;
            }

            public PhotonDevice getDefaultInstanceForType() {
                return PhotonDevice.getDefaultInstance();
            }

            /**
             * Adds the initialization check to buildPartial; the check cannot fail here because no
             * field is required.
             */
            public PhotonDevice build() {
                final PhotonDevice result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies every value across but sets a result bit only where the builder has one, so
             * the result's has methods match the builder's. String fields pass over in their
             * current String or ByteString form without conversion.
             */
            public PhotonDevice buildPartial() {
                final PhotonDevice result = new PhotonDevice(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x00000001) == 0x00000001) {
                    to_bitField0_ |= 0x00000001;
                }
                result.serial_ = this.serial_;
                if ((from_bitField0_ & 0x00000002) == 0x00000002) {
                    to_bitField0_ |= 0x00000002;
                }
                result.calJsonData_ = this.calJsonData_;
                if ((from_bitField0_ & 0x00000004) == 0x00000004) {
                    to_bitField0_ |= 0x00000004;
                }
                result.updatedAt_ = this.updatedAt_;
                result.bitField0_ = to_bitField0_;
                // Tells the library that this builder has produced a message.
                onBuilt();
                return result;
            }

            /**
             * Fast path for the same type; any other Message is merged by the superclass, which
             * matches fields through descriptors.
             */
            public Builder mergeFrom(final Message other) {
                if (other instanceof PhotonDevice) {
                    return mergeFrom((PhotonDevice) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Fields present in other overwrite this builder's values and set their bits, while
             * absent fields leave the builder's values as they were. Unknown fields are merged,
             * not replaced. The identity check skips all work when merging the default instance.
             */
            public Builder mergeFrom(final PhotonDevice other) {
                if (other == PhotonDevice.getDefaultInstance()) {
                    return this;
                }
                if (other.hasSerial()) {
                    this.bitField0_ |= 0x00000001;
                    this.serial_ = other.serial_;
                    onChanged();
                }
                if (other.hasCalJsonData()) {
                    this.bitField0_ |= 0x00000002;
                    this.calJsonData_ = other.calJsonData_;
                    onChanged();
                }
                if (other.hasUpdatedAt()) {
                    // Goes through the setter, which sets bit 0x4 and calls onChanged just as the
                    // two string branches above do by hand.
                    setUpdatedAt(other.getUpdatedAt());
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses from the stream and merges the result field by field. If parsing fails, the
             * finally block still merges the partial message before the exception propagates, so
             * the builder keeps every field decoded up to the error.
             */
            public Builder mergeFrom(
                    final CodedInputStream input,
                    final ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                PhotonDevice parsedMessage = null;
                try {
                    parsedMessage = PhotonDevice.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (final InvalidProtocolBufferException e) {
                    parsedMessage = (PhotonDevice) e
                            .getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Builder presence bits, using the same layout as the message: 0x1 serial, 0x2
             * cal_json_data, 0x4 updated_at.
             */
            private int bitField0_;

            // optional string serial = 1;
            private Object serial_ = "";

            public boolean hasSerial() {
                return (this.bitField0_ & 0x00000001) == 0x00000001;
            }

            /**
             * Same lazy decoding as the message getter. On invalid UTF-8 the ByteString is kept,
             * so bytes given to setSerialBytes reach build unchanged.
             */
            public String getSerial() {
                final Object ref = this.serial_;
                if (!(ref instanceof String)) {
                    final ByteString bs = (ByteString) ref;
                    final String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.serial_ = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getSerialBytes() {
                final Object ref = this.serial_;
                if (ref instanceof String) {
                    final ByteString b =
                            ByteString.copyFromUtf8((String) ref);
                    this.serial_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Null is rejected before any state changes, so a failed call leaves both the value
             * and its presence bit as they were.
             */
            public Builder setSerial(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 0x00000001;
                this.serial_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores the empty-string default from the default instance and clears the bit, so
             * the built message will not write field 1.
             */
            public Builder clearSerial() {
                this.bitField0_ = this.bitField0_ & ~0x00000001;
                this.serial_ = getDefaultInstance().getSerial();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes without UTF-8 validation; getSerial decodes them later.
             */
            public Builder setSerialBytes(
                    final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 0x00000001;
                this.serial_ = value;
                onChanged();
                return this;
            }

            // optional string cal_json_data = 2;
            private Object calJsonData_ = "";

            public boolean hasCalJsonData() {
                return (this.bitField0_ & 0x00000002) == 0x00000002;
            }

            public String getCalJsonData() {
                final Object ref = this.calJsonData_;
                if (!(ref instanceof String)) {
                    final ByteString bs = (ByteString) ref;
                    final String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.calJsonData_ = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getCalJsonDataBytes() {
                final Object ref = this.calJsonData_;
                if (ref instanceof String) {
                    final ByteString b =
                            ByteString.copyFromUtf8((String) ref);
                    this.calJsonData_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null before changing anything; sets bit 0x2 even for an empty string, so
             * writeTo still emits field 2.
             */
            public Builder setCalJsonData(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 0x00000002;
                this.calJsonData_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores the empty default and clears bit 0x2, so field 2 is omitted on write.
             */
            public Builder clearCalJsonData() {
                this.bitField0_ = this.bitField0_ & ~0x00000002;
                this.calJsonData_ = getDefaultInstance().getCalJsonData();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes without UTF-8 validation, as setSerialBytes does.
             */
            public Builder setCalJsonDataBytes(
                    final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 0x00000002;
                this.calJsonData_ = value;
                onChanged();
                return this;
            }

            // optional int32 updated_at = 3;
            private int updatedAt_;

            public boolean hasUpdatedAt() {
                return (this.bitField0_ & 0x00000004) == 0x00000004;
            }

            public int getUpdatedAt() {
                return this.updatedAt_;
            }

            /**
             * Accepts any int, including 0 and negative values. The bit is set even for 0, so an
             * explicit zero is written by writeTo.
             */
            public Builder setUpdatedAt(final int value) {
                this.bitField0_ |= 0x00000004;
                this.updatedAt_ = value;
                onChanged();
                return this;
            }

            /**
             * Resets to 0 and clears bit 0x4, so writeTo omits field 3 afterwards.
             */
            public Builder clearUpdatedAt() {
                this.bitField0_ = this.bitField0_ & ~0x00000004;
                this.updatedAt_ = 0;
                onChanged();
                return this;
            }
        }

        static {
            // Runs when PhotonDevice loads. The instance is created first and then given its
            // defaults, with no presence bits set.
            defaultInstance = new PhotonDevice(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Descriptor state filled by the static block below; the descriptor and accessor-table lookups
     * in both classes read these fields.
     */
    private static final Descriptors.Descriptor internal_static_PhotonDeviceProto_PhotonDevice_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_PhotonDeviceProto_PhotonDevice_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        // Serialized file descriptor, split across string literals and handed to the library
        // unchanged.
        final String[] descriptorData =
                { "\n\031photon_device_proto.proto\022\021PhotonDevice"
                        + "Proto\"I\n\014PhotonDevice\022\016\n\006serial\030\001 \001(\t\022\025"
                        + "\n\rcal_json_data\030\002 \001(\t\022\022\n\nupdated_at\030\003 \001"
                        + "(\005BB\n#com.welnemex.framework.chroma.prot"
                        + "oB\033InternalPhotonDeviceMessage" };
        // The library calls this with the built FileDescriptor. Storing it here is what lets
        // getDescriptor return it to the lines below. Returning null supplies no extension
        // registry.
        final Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(final Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
            }
        };
        // Builds the file descriptor with an empty dependency array; this must run before the two
        // assignments below, which read it through getDescriptor.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
                descriptorData,
                new Descriptors.FileDescriptor[] {}, assigner);
        // Takes the first message type declared in the file as the descriptor for PhotonDevice.
        internal_static_PhotonDeviceProto_PhotonDevice_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names in field order that the accessor table uses to find the has, get, set and clear
        // methods by reflection for serial, cal_json_data and updated_at. Renaming those methods
        // breaks reflective access.
        internal_static_PhotonDeviceProto_PhotonDevice_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
                internal_static_PhotonDeviceProto_PhotonDevice_descriptor,
                new String[] { "Serial", "CalJsonData", "UpdatedAt", });
    }
}
