package com.welnemex.framework.chroma.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class InternalCountryMessage {
    private InternalCountryMessage() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public interface CountryIndexOrBuilder extends MessageOrBuilder {
        ProtocolStringList getCountriesList();

        int getCountriesCount();

        String getCountries(int index);

        ByteString getCountriesBytes(int index);
    }

    public static final class CountryIndex extends GeneratedMessage implements CountryIndexOrBuilder {
        public static final int COUNTRIES_FIELD_NUMBER = 1;

        private static final long serialVersionUID = 0L;

        public static Parser<CountryIndex> PARSER = new AbstractParser<CountryIndex>() {
            @Override
            public CountryIndex parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new CountryIndex(input, extensionRegistry);
            }
        };

        private static final CountryIndex defaultInstance = new CountryIndex(true);

        static {
            defaultInstance.initFields();
        }

        private int memoizedSerializedSize;
        private LazyStringList countries_;
        private byte memoizedIsInitialized;
        private final UnknownFieldSet unknownFields;

        private CountryIndex(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            memoizedIsInitialized = -1;
            memoizedSerializedSize = -1;
            initFields();
            int mutable_bitField0_ = 0;
            com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0: {
                            done = true;
                            break;
                        }
                        case 10: {
                            ByteString bs = input.readBytes();
                            if ((mutable_bitField0_ & 1) != 1) {
                                countries_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 1;
                            }
                            countries_.add(bs);
                            break;
                        }
                        default: {
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 1) == 1) {
                    countries_ = countries_.getUnmodifiableView();
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        private CountryIndex(GeneratedMessage.Builder<?> builder) {
            super(builder);
            memoizedIsInitialized = -1;
            memoizedSerializedSize = -1;
            unknownFields = builder.getUnknownFields();
        }

        private CountryIndex(boolean noInit) {
            memoizedIsInitialized = -1;
            memoizedSerializedSize = -1;
            unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_CountryProto_CountryIndex_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_CountryProto_CountryIndex_fieldAccessorTable.ensureFieldAccessorsInitialized(CountryIndex.class, Builder.class);
        }

        public static CountryIndex getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public CountryIndex getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public Parser<CountryIndex> getParserForType() {
            return PARSER;
        }

        @Override
        public ProtocolStringList getCountriesList() {
            return countries_;
        }

        @Override
        public int getCountriesCount() {
            return countries_.size();
        }

        @Override
        public String getCountries(int index) {
            return countries_.get(index);
        }

        @Override
        public ByteString getCountriesBytes(int index) {
            return countries_.getByteString(index);
        }

        private void initFields() {
            countries_ = LazyStringArrayList.EMPTY;
        }

        @Override
        public final boolean isInitialized() {
            boolean z = true;
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != 1) {
                if (isInitialized == 0) {
                    z = false;
                } else {
                    memoizedIsInitialized = 1;
                }
            }
            return z;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            for (int i = 0; i < countries_.size(); i += 1) {
                output.writeBytes(1, countries_.getByteString(i));
            }
            getUnknownFields().writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            int dataSize = 0;
            for (int i = 0; i < countries_.size(); i += 1) {
                dataSize += CodedOutputStream.computeBytesSizeNoTag(countries_.getByteString(i));
            }
            size += dataSize;
            size += getCountriesList().size() * 1;
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static CountryIndex parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CountryIndex parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CountryIndex parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CountryIndex parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CountryIndex parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static CountryIndex parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static CountryIndex parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static CountryIndex parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static CountryIndex parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static CountryIndex parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(CountryIndex prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements CountryIndexOrBuilder {
            private int bitField0_;
            private LazyStringList countries_;

            public static final Descriptors.Descriptor getDescriptor() {
                return internal_static_CountryProto_CountryIndex_descriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return InternalCountryMessage.internal_static_CountryProto_CountryIndex_fieldAccessorTable.ensureFieldAccessorsInitialized(CountryIndex.class, Builder.class);
            }

            private Builder() {
                countries_ = LazyStringArrayList.EMPTY;
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                countries_ = LazyStringArrayList.EMPTY;
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (CountryIndex.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            @Override
            public Builder clear() {
                super.clear();
                countries_ = LazyStringArrayList.EMPTY;
                bitField0_ &= -2;
                return this;
            }

            @Override
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_CountryProto_CountryIndex_descriptor;
            }

            @Override
            public CountryIndex getDefaultInstanceForType() {
                return CountryIndex.getDefaultInstance();
            }

            @Override
            public CountryIndex build() {
                CountryIndex result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public CountryIndex buildPartial() {
                CountryIndex result = new CountryIndex(this);
                if ((bitField0_ & 1) == 1) {
                    countries_ = countries_.getUnmodifiableView();
                    bitField0_ &= -2;
                }
                result.countries_ = countries_;
                onBuilt();
                return result;
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof CountryIndex) {
                    return mergeFrom((CountryIndex) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(CountryIndex other) {
                if (other != CountryIndex.getDefaultInstance()) {
                    if (!other.countries_.isEmpty()) {
                        if (countries_.isEmpty()) {
                            countries_ = other.countries_;
                            bitField0_ &= -2;
                        } else {
                            ensureCountriesIsMutable();
                            countries_.addAll(other.countries_);
                        }
                        onChanged();
                    }
                    mergeUnknownFields(other.getUnknownFields());
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                CountryIndex parsedMessage = null;
                try {
                    parsedMessage = CountryIndex.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (CountryIndex) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private void ensureCountriesIsMutable() {
                if ((bitField0_ & 1) != 1) {
                    countries_ = new LazyStringArrayList(countries_);
                    bitField0_ |= 1;
                }
            }

            @Override
            public ProtocolStringList getCountriesList() {
                return countries_.getUnmodifiableView();
            }

            @Override
            public int getCountriesCount() {
                return countries_.size();
            }

            @Override
            public String getCountries(int index) {
                return countries_.get(index);
            }

            @Override
            public ByteString getCountriesBytes(int index) {
                return countries_.getByteString(index);
            }

            public Builder setCountries(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureCountriesIsMutable();
                countries_.set(index, value);
                onChanged();
                return this;
            }

            public Builder addCountries(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureCountriesIsMutable();
                countries_.add(value);
                onChanged();
                return this;
            }

            public Builder addAllCountries(Iterable<String> values) {
                ensureCountriesIsMutable();
                AbstractMessageLite.Builder.addAll(values, countries_);
                onChanged();
                return this;
            }

            public Builder clearCountries() {
                countries_ = LazyStringArrayList.EMPTY;
                bitField0_ &= -2;
                onChanged();
                return this;
            }

            public Builder addCountriesBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureCountriesIsMutable();
                countries_.add(value);
                onChanged();
                return this;
            }
        }
    }

    private static Descriptors.Descriptor internal_static_CountryProto_CountryIndex_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_CountryProto_CountryIndex_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {"\n\u0013country_proto.proto\u0012\fCountryProto\"!\n\fCountryIndex\u0012\u0011\n\tcountries\u0018\u0001 \u0003(\tB=\n#com.variable.framework.chroma.protoB\u0016InternalCountryMessage"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        internal_static_CountryProto_CountryIndex_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        internal_static_CountryProto_CountryIndex_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_CountryProto_CountryIndex_descriptor, new String[] {"Countries"});
    }
}
