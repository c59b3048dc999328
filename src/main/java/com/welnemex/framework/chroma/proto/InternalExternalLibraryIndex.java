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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InternalExternalLibraryIndex {
    private static final Descriptors.Descriptor internal_static_ExternalLibraryIndex_ExternalIndex_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_ExternalLibraryIndex_ExternalIndex_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = new String[]{"\n\u001cexternal_library_index.proto\u0012\u0014ExternalLibraryIndex\"\u00a2\u0002\n\rExternalIndex\u0012F\n\tlibraries\u0018\u0001 \u0003(\u000b23.ExternalLibraryIndex.ExternalIndex.ExternalLibrary\u001a\u00c8\u0001\n\u000fExternalLibrary\u0012\n\n\u0002id\u0018\u0001 \u0001(\u0005\u0012\u0014\n\fcolor_vendor\u0018\u0002 \u0001(\t\u0012\f\n\u0004name\u0018\u0003 \u0001(\t\u0012\u0011\n\tjson_data\u0018\u0004 \u0001(\t\u0012\u0012\n\ncreated_at\u0018\u0005 \u0001(\u0005\u0012\u0012\n\nupdated_at\u0018\u0006 \u0001(\u0005\u0012\u0011\n\tcountries\u0018\u0007 \u0003(\t\u0012\u001d\n\u0015physical_texture_type\u0018\b \u0001(\t\u0012\u0018\n\u0010color_vendor_url\u0018\t \u0001(\tBC\n#com.variable.framework.chroma.protoB\u001cInternalExtern", "alLibraryIndex"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                InternalExternalLibraryIndex.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        internal_static_ExternalLibraryIndex_ExternalIndex_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);
        internal_static_ExternalLibraryIndex_ExternalIndex_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ExternalLibraryIndex_ExternalIndex_descriptor, new String[]{"Libraries"});
        internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_descriptor = (Descriptors.Descriptor)internal_static_ExternalLibraryIndex_ExternalIndex_descriptor.getNestedTypes().get(0);
        internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_descriptor, new String[]{"Id", "ColorVendor", "Name", "JsonData", "CreatedAt", "UpdatedAt", "Countries", "PhysicalTextureType", "ColorVendorUrl"});
    }

    private InternalExternalLibraryIndex() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public interface ExternalIndexOrBuilder extends MessageOrBuilder {
        List<ExternalIndex.ExternalLibrary> getLibrariesList();

        ExternalIndex.ExternalLibrary getLibraries(int index);

        int getLibrariesCount();

        List<? extends ExternalIndex.ExternalLibraryOrBuilder> getLibrariesOrBuilderList();

        ExternalIndex.ExternalLibraryOrBuilder getLibrariesOrBuilder(int index);
    }

    public static final class ExternalIndex extends GeneratedMessage implements ExternalIndexOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int LIBRARIES_FIELD_NUMBER = 1;
        public static Parser<ExternalIndex> PARSER = new AbstractParser<ExternalIndex>() {
            public ExternalIndex parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ExternalIndex(input, extensionRegistry);
            }
        };
        private static final ExternalIndex defaultInstance = new ExternalIndex(true);
        private final UnknownFieldSet unknownFields;
        private List<ExternalLibrary> libraries_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        private ExternalIndex(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private ExternalIndex(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static ExternalIndex getDefaultInstance() {
            return defaultInstance;
        }

        public ExternalIndex getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private ExternalIndex(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.initFields();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while(!done) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            if ((mutable_bitField0_ & 1) != 1) {
                                this.libraries_ = new ArrayList<>();
                                mutable_bitField0_ |= 1;
                            }

                            this.libraries_.add(input.readMessage(ExternalLibrary.PARSER, extensionRegistry));
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 1) == 1) {
                    this.libraries_ = Collections.unmodifiableList(this.libraries_);
                }

                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static final Descriptors.Descriptor getDescriptor() {
            return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_fieldAccessorTable.ensureFieldAccessorsInitialized(ExternalIndex.class, Builder.class);
        }

        public Parser<ExternalIndex> getParserForType() {
            return PARSER;
        }

        public List<ExternalLibrary> getLibrariesList() {
            return this.libraries_;
        }

        public List<? extends ExternalLibraryOrBuilder> getLibrariesOrBuilderList() {
            return this.libraries_;
        }

        public int getLibrariesCount() {
            return this.libraries_.size();
        }

        public ExternalLibrary getLibraries(int index) {
            return this.libraries_.get(index);
        }

        public ExternalLibraryOrBuilder getLibrariesOrBuilder(int index) {
            return this.libraries_.get(index);
        }

        private void initFields() {
            this.libraries_ = Collections.emptyList();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != 1) {
                if (isInitialized == 0) {
                    return false;
                } else {
                    this.memoizedIsInitialized = 1;
                    return true;
                }
            } else {
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();

            for(int i = 0; i < this.libraries_.size(); ++i) {
                output.writeMessage(1, this.libraries_.get(i));
            }

            this.getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;

                for(int i = 0; i < this.libraries_.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(1, this.libraries_.get(i));
                }

                size += this.getUnknownFields().getSerializedSize();
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static ExternalIndex parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ExternalIndex parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ExternalIndex parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ExternalIndex parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ExternalIndex parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static ExternalIndex parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static ExternalIndex parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static ExternalIndex parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static ExternalIndex parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static ExternalIndex parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(ExternalIndex prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        static {
            defaultInstance.initFields();
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements ExternalIndexOrBuilder {
            private int bitField0_;
            private List<ExternalLibrary> libraries_;
            private RepeatedFieldBuilder<ExternalLibrary, ExternalLibrary.Builder, ExternalLibraryOrBuilder> librariesBuilder_;

            public static final Descriptors.Descriptor getDescriptor() {
                return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_descriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_fieldAccessorTable.ensureFieldAccessorsInitialized(ExternalIndex.class, Builder.class);
            }

            private Builder() {
                this.libraries_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.libraries_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                    this.getLibrariesFieldBuilder();
                }

            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                if (this.librariesBuilder_ == null) {
                    this.libraries_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                } else {
                    this.librariesBuilder_.clear();
                }

                return this;
            }

            public Builder clone() {
                return create().mergeFrom(this.buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_descriptor;
            }

            public ExternalIndex getDefaultInstanceForType() {
                return ExternalIndex.getDefaultInstance();
            }

            public ExternalIndex build() {
                ExternalIndex result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public ExternalIndex buildPartial() {
                ExternalIndex result = new ExternalIndex(this);
                int from_bitField0_ = this.bitField0_;
                if (this.librariesBuilder_ == null) {
                    if ((this.bitField0_ & 1) == 1) {
                        this.libraries_ = Collections.unmodifiableList(this.libraries_);
                        this.bitField0_ &= -2;
                    }

                    result.libraries_ = this.libraries_;
                } else {
                    result.libraries_ = this.librariesBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                return other instanceof ExternalIndex ? this.mergeFrom((ExternalIndex)other) : super.mergeFrom(other);
            }

            public Builder mergeFrom(ExternalIndex other) {
                if (other == ExternalIndex.getDefaultInstance()) {
                    return this;
                } else {
                    if (this.librariesBuilder_ == null) {
                        if (!other.libraries_.isEmpty()) {
                            if (this.libraries_.isEmpty()) {
                                this.libraries_ = other.libraries_;
                                this.bitField0_ &= -2;
                            } else {
                                this.ensureLibrariesIsMutable();
                                this.libraries_.addAll(other.libraries_);
                            }

                            this.onChanged();
                        }
                    } else if (!other.libraries_.isEmpty()) {
                        if (this.librariesBuilder_.isEmpty()) {
                            this.librariesBuilder_.dispose();
                            this.librariesBuilder_ = null;
                            this.libraries_ = other.libraries_;
                            this.bitField0_ &= -2;
                            this.librariesBuilder_ = GeneratedMessage.alwaysUseFieldBuilders ? this.getLibrariesFieldBuilder() : null;
                        } else {
                            this.librariesBuilder_.addAllMessages(other.libraries_);
                        }
                    }

                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                ExternalIndex parsedMessage = null;

                try {
                    parsedMessage = ExternalIndex.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ExternalIndex)e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            private void ensureLibrariesIsMutable() {
                if ((this.bitField0_ & 1) != 1) {
                    this.libraries_ = new ArrayList<>(this.libraries_);
                    this.bitField0_ |= 1;
                }

            }

            public List<ExternalLibrary> getLibrariesList() {
                return this.librariesBuilder_ == null ? Collections.unmodifiableList(this.libraries_) : this.librariesBuilder_.getMessageList();
            }

            public int getLibrariesCount() {
                return this.librariesBuilder_ == null ? this.libraries_.size() : this.librariesBuilder_.getCount();
            }

            public ExternalLibrary getLibraries(int index) {
                return this.librariesBuilder_ == null ? this.libraries_.get(index) : this.librariesBuilder_.getMessage(index);
            }

            public Builder setLibraries(int index, ExternalLibrary value) {
                if (this.librariesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureLibrariesIsMutable();
                    this.libraries_.set(index, value);
                    this.onChanged();
                } else {
                    this.librariesBuilder_.setMessage(index, value);
                }

                return this;
            }

            public Builder setLibraries(int index, ExternalLibrary.Builder builderForValue) {
                if (this.librariesBuilder_ == null) {
                    this.ensureLibrariesIsMutable();
                    this.libraries_.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.librariesBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public Builder addLibraries(ExternalLibrary value) {
                if (this.librariesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureLibrariesIsMutable();
                    this.libraries_.add(value);
                    this.onChanged();
                } else {
                    this.librariesBuilder_.addMessage(value);
                }

                return this;
            }

            public Builder addLibraries(int index, ExternalLibrary value) {
                if (this.librariesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureLibrariesIsMutable();
                    this.libraries_.add(index, value);
                    this.onChanged();
                } else {
                    this.librariesBuilder_.addMessage(index, value);
                }

                return this;
            }

            public Builder addLibraries(ExternalLibrary.Builder builderForValue) {
                if (this.librariesBuilder_ == null) {
                    this.ensureLibrariesIsMutable();
                    this.libraries_.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.librariesBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public Builder addLibraries(int index, ExternalLibrary.Builder builderForValue) {
                if (this.librariesBuilder_ == null) {
                    this.ensureLibrariesIsMutable();
                    this.libraries_.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.librariesBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            public Builder addAllLibraries(Iterable<? extends ExternalLibrary> values) {
                if (this.librariesBuilder_ == null) {
                    this.ensureLibrariesIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.libraries_);
                    this.onChanged();
                } else {
                    this.librariesBuilder_.addAllMessages(values);
                }

                return this;
            }

            public Builder clearLibraries() {
                if (this.librariesBuilder_ == null) {
                    this.libraries_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                    this.onChanged();
                } else {
                    this.librariesBuilder_.clear();
                }

                return this;
            }

            public Builder removeLibraries(int index) {
                if (this.librariesBuilder_ == null) {
                    this.ensureLibrariesIsMutable();
                    this.libraries_.remove(index);
                    this.onChanged();
                } else {
                    this.librariesBuilder_.remove(index);
                }

                return this;
            }

            public ExternalLibrary.Builder getLibrariesBuilder(int index) {
                return (ExternalLibrary.Builder)this.getLibrariesFieldBuilder().getBuilder(index);
            }

            public ExternalLibraryOrBuilder getLibrariesOrBuilder(int index) {
                return this.librariesBuilder_ == null ? this.libraries_.get(index) : this.librariesBuilder_.getMessageOrBuilder(index);
            }

            public List<? extends ExternalLibraryOrBuilder> getLibrariesOrBuilderList() {
                return this.librariesBuilder_ != null ? this.librariesBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.libraries_);
            }

            public ExternalLibrary.Builder addLibrariesBuilder() {
                return (ExternalLibrary.Builder)this.getLibrariesFieldBuilder().addBuilder(ExternalLibrary.getDefaultInstance());
            }

            public ExternalLibrary.Builder addLibrariesBuilder(int index) {
                return (ExternalLibrary.Builder)this.getLibrariesFieldBuilder().addBuilder(index, ExternalLibrary.getDefaultInstance());
            }

            public List<ExternalLibrary.Builder> getLibrariesBuilderList() {
                return this.getLibrariesFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilder<ExternalLibrary, ExternalLibrary.Builder, ExternalLibraryOrBuilder> getLibrariesFieldBuilder() {
                if (this.librariesBuilder_ == null) {
                    this.librariesBuilder_ = new RepeatedFieldBuilder<>(this.libraries_, (this.bitField0_ & 1) == 1, this.getParentForChildren(), this.isClean());
                    this.libraries_ = null;
                }

                return this.librariesBuilder_;
            }
        }

        public interface ExternalLibraryOrBuilder extends MessageOrBuilder {
            boolean hasId();

            int getId();

            boolean hasColorVendor();

            String getColorVendor();

            ByteString getColorVendorBytes();

            boolean hasName();

            String getName();

            ByteString getNameBytes();

            boolean hasJsonData();

            String getJsonData();

            ByteString getJsonDataBytes();

            boolean hasCreatedAt();

            int getCreatedAt();

            boolean hasUpdatedAt();

            int getUpdatedAt();

            ProtocolStringList getCountriesList();

            int getCountriesCount();

            String getCountries(int index);

            ByteString getCountriesBytes(int index);

            boolean hasPhysicalTextureType();

            String getPhysicalTextureType();

            ByteString getPhysicalTextureTypeBytes();

            boolean hasColorVendorUrl();

            String getColorVendorUrl();

            ByteString getColorVendorUrlBytes();
        }

        public static final class ExternalLibrary extends GeneratedMessage implements ExternalLibraryOrBuilder {
            private static final long serialVersionUID = 0L;
            private int bitField0_;
            public static final int ID_FIELD_NUMBER = 1;
            private int id_;
            public static final int COLOR_VENDOR_FIELD_NUMBER = 2;
            private Object colorVendor_;
            public static final int NAME_FIELD_NUMBER = 3;
            private Object name_;
            public static final int JSON_DATA_FIELD_NUMBER = 4;
            private Object jsonData_;
            public static final int CREATED_AT_FIELD_NUMBER = 5;
            private int createdAt_;
            public static final int UPDATED_AT_FIELD_NUMBER = 6;
            private int updatedAt_;
            public static final int COUNTRIES_FIELD_NUMBER = 7;
            private LazyStringList countries_;
            public static final int PHYSICAL_TEXTURE_TYPE_FIELD_NUMBER = 8;
            private Object physicalTextureType_;
            public static final int COLOR_VENDOR_URL_FIELD_NUMBER = 9;
            private Object colorVendorUrl_;
            public static Parser<ExternalLibrary> PARSER = new AbstractParser<ExternalLibrary>() {
                public ExternalLibrary parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return new ExternalLibrary(input, extensionRegistry);
                }
            };
            private static final ExternalLibrary defaultInstance = new ExternalLibrary(true);
            private final UnknownFieldSet unknownFields;
            private byte memoizedIsInitialized = -1;
            private int memoizedSerializedSize = -1;

            private ExternalLibrary(GeneratedMessage.Builder<?> builder) {
                super(builder);
                this.unknownFields = builder.getUnknownFields();
            }

            private ExternalLibrary(boolean noInit) {
                this.unknownFields = UnknownFieldSet.getDefaultInstance();
            }

            public static ExternalLibrary getDefaultInstance() {
                return defaultInstance;
            }

            public ExternalLibrary getDefaultInstanceForType() {
                return defaultInstance;
            }

            public final UnknownFieldSet getUnknownFields() {
                return this.unknownFields;
            }

            private ExternalLibrary(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                this.initFields();
                int mutable_bitField0_ = 0;
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
                boolean done = false;

                try {
                    while(!done) {
                        int tag = input.readTag();
                        ByteString bs;
                        switch(tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.bitField0_ |= 1;
                                this.id_ = input.readInt32();
                                break;
                            case 18:
                                bs = input.readBytes();
                                this.bitField0_ |= 2;
                                this.colorVendor_ = bs;
                                break;
                            case 26:
                                bs = input.readBytes();
                                this.bitField0_ |= 4;
                                this.name_ = bs;
                                break;
                            case 34:
                                bs = input.readBytes();
                                this.bitField0_ |= 8;
                                this.jsonData_ = bs;
                                break;
                            case 40:
                                this.bitField0_ |= 16;
                                this.createdAt_ = input.readInt32();
                                break;
                            case 48:
                                this.bitField0_ |= 32;
                                this.updatedAt_ = input.readInt32();
                                break;
                            case 58:
                                bs = input.readBytes();
                                if ((mutable_bitField0_ & 64) != 64) {
                                    this.countries_ = new LazyStringArrayList();
                                    mutable_bitField0_ |= 64;
                                }

                                this.countries_.add(bs);
                                break;
                            case 66:
                                bs = input.readBytes();
                                this.bitField0_ |= 64;
                                this.physicalTextureType_ = bs;
                                break;
                            case 74:
                                bs = input.readBytes();
                                this.bitField0_ |= 128;
                                this.colorVendorUrl_ = bs;
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
                } finally {
                    if ((mutable_bitField0_ & 64) == 64) {
                        this.countries_ = this.countries_.getUnmodifiableView();
                    }

                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }

            }

            public static final Descriptors.Descriptor getDescriptor() {
                return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_descriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_fieldAccessorTable.ensureFieldAccessorsInitialized(ExternalLibrary.class, Builder.class);
            }

            public Parser<ExternalLibrary> getParserForType() {
                return PARSER;
            }

            public boolean hasId() {
                return (this.bitField0_ & 1) == 1;
            }

            public int getId() {
                return this.id_;
            }

            public boolean hasColorVendor() {
                return (this.bitField0_ & 2) == 2;
            }

            public String getColorVendor() {
                Object ref = this.colorVendor_;
                if (ref instanceof String) {
                    return (String)ref;
                } else {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.colorVendor_ = s;
                    }

                    return s;
                }
            }

            public ByteString getColorVendorBytes() {
                Object ref = this.colorVendor_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.colorVendor_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public boolean hasName() {
                return (this.bitField0_ & 4) == 4;
            }

            public String getName() {
                Object ref = this.name_;
                if (ref instanceof String) {
                    return (String)ref;
                } else {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.name_ = s;
                    }

                    return s;
                }
            }

            public ByteString getNameBytes() {
                Object ref = this.name_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.name_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public boolean hasJsonData() {
                return (this.bitField0_ & 8) == 8;
            }

            public String getJsonData() {
                Object ref = this.jsonData_;
                if (ref instanceof String) {
                    return (String)ref;
                } else {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.jsonData_ = s;
                    }

                    return s;
                }
            }

            public ByteString getJsonDataBytes() {
                Object ref = this.jsonData_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.jsonData_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public boolean hasCreatedAt() {
                return (this.bitField0_ & 16) == 16;
            }

            public int getCreatedAt() {
                return this.createdAt_;
            }

            public boolean hasUpdatedAt() {
                return (this.bitField0_ & 32) == 32;
            }

            public int getUpdatedAt() {
                return this.updatedAt_;
            }

            public ProtocolStringList getCountriesList() {
                return this.countries_;
            }

            public int getCountriesCount() {
                return this.countries_.size();
            }

            public String getCountries(int index) {
                return this.countries_.get(index);
            }

            public ByteString getCountriesBytes(int index) {
                return this.countries_.getByteString(index);
            }

            public boolean hasPhysicalTextureType() {
                return (this.bitField0_ & 64) == 64;
            }

            public String getPhysicalTextureType() {
                Object ref = this.physicalTextureType_;
                if (ref instanceof String) {
                    return (String)ref;
                } else {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.physicalTextureType_ = s;
                    }

                    return s;
                }
            }

            public ByteString getPhysicalTextureTypeBytes() {
                Object ref = this.physicalTextureType_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.physicalTextureType_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public boolean hasColorVendorUrl() {
                return (this.bitField0_ & 128) == 128;
            }

            public String getColorVendorUrl() {
                Object ref = this.colorVendorUrl_;
                if (ref instanceof String) {
                    return (String)ref;
                } else {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        this.colorVendorUrl_ = s;
                    }

                    return s;
                }
            }

            public ByteString getColorVendorUrlBytes() {
                Object ref = this.colorVendorUrl_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.colorVendorUrl_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            private void initFields() {
                this.id_ = 0;
                this.colorVendor_ = "";
                this.name_ = "";
                this.jsonData_ = "";
                this.createdAt_ = 0;
                this.updatedAt_ = 0;
                this.countries_ = LazyStringArrayList.EMPTY;
                this.physicalTextureType_ = "";
                this.colorVendorUrl_ = "";
            }

            public final boolean isInitialized() {
                byte isInitialized = this.memoizedIsInitialized;
                if (isInitialized != 1) {
                    if (isInitialized == 0) {
                        return false;
                    } else {
                        this.memoizedIsInitialized = 1;
                        return true;
                    }
                } else {
                    return true;
                }
            }

            public void writeTo(CodedOutputStream output) throws IOException {
                this.getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    output.writeInt32(1, this.id_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    output.writeBytes(2, this.getColorVendorBytes());
                }

                if ((this.bitField0_ & 4) == 4) {
                    output.writeBytes(3, this.getNameBytes());
                }

                if ((this.bitField0_ & 8) == 8) {
                    output.writeBytes(4, this.getJsonDataBytes());
                }

                if ((this.bitField0_ & 16) == 16) {
                    output.writeInt32(5, this.createdAt_);
                }

                if ((this.bitField0_ & 32) == 32) {
                    output.writeInt32(6, this.updatedAt_);
                }

                for(int i = 0; i < this.countries_.size(); ++i) {
                    output.writeBytes(7, this.countries_.getByteString(i));
                }

                if ((this.bitField0_ & 64) == 64) {
                    output.writeBytes(8, this.getPhysicalTextureTypeBytes());
                }

                if ((this.bitField0_ & 128) == 128) {
                    output.writeBytes(9, this.getColorVendorUrlBytes());
                }

                this.getUnknownFields().writeTo(output);
            }

            public int getSerializedSize() {
                int size = this.memoizedSerializedSize;
                if (size != -1) {
                    return size;
                } else {
                    size = 0;
                    if ((this.bitField0_ & 1) == 1) {
                        size += CodedOutputStream.computeInt32Size(1, this.id_);
                    }

                    if ((this.bitField0_ & 2) == 2) {
                        size += CodedOutputStream.computeBytesSize(2, this.getColorVendorBytes());
                    }

                    if ((this.bitField0_ & 4) == 4) {
                        size += CodedOutputStream.computeBytesSize(3, this.getNameBytes());
                    }

                    if ((this.bitField0_ & 8) == 8) {
                        size += CodedOutputStream.computeBytesSize(4, this.getJsonDataBytes());
                    }

                    if ((this.bitField0_ & 16) == 16) {
                        size += CodedOutputStream.computeInt32Size(5, this.createdAt_);
                    }

                    if ((this.bitField0_ & 32) == 32) {
                        size += CodedOutputStream.computeInt32Size(6, this.updatedAt_);
                    }

                    int dataSize = 0;

                    for(int i = 0; i < this.countries_.size(); ++i) {
                        dataSize += CodedOutputStream.computeBytesSizeNoTag(this.countries_.getByteString(i));
                    }

                    size += dataSize;
                    size += 1 * this.getCountriesList().size();
                    if ((this.bitField0_ & 64) == 64) {
                        size += CodedOutputStream.computeBytesSize(8, this.getPhysicalTextureTypeBytes());
                    }

                    if ((this.bitField0_ & 128) == 128) {
                        size += CodedOutputStream.computeBytesSize(9, this.getColorVendorUrlBytes());
                    }

                    size += this.getUnknownFields().getSerializedSize();
                    this.memoizedSerializedSize = size;
                    return size;
                }
            }

            protected Object writeReplace() throws ObjectStreamException {
                return super.writeReplace();
            }

            public static ExternalLibrary parseFrom(ByteString data) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static ExternalLibrary parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static ExternalLibrary parseFrom(byte[] data) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static ExternalLibrary parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static ExternalLibrary parseFrom(InputStream input) throws IOException {
                return PARSER.parseFrom(input);
            }

            public static ExternalLibrary parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            public static ExternalLibrary parseDelimitedFrom(InputStream input) throws IOException {
                return PARSER.parseDelimitedFrom(input);
            }

            public static ExternalLibrary parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return PARSER.parseDelimitedFrom(input, extensionRegistry);
            }

            public static ExternalLibrary parseFrom(CodedInputStream input) throws IOException {
                return PARSER.parseFrom(input);
            }

            public static ExternalLibrary parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            public static Builder newBuilder(ExternalLibrary prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            protected Builder newBuilderForType(BuilderParent parent) {
                Builder builder = new Builder(parent);
                return builder;
            }

            static {
                defaultInstance.initFields();
            }

            public static final class Builder extends GeneratedMessage.Builder<Builder> implements ExternalLibraryOrBuilder {
                private int bitField0_;
                private int id_;
                private Object colorVendor_;
                private Object name_;
                private Object jsonData_;
                private int createdAt_;
                private int updatedAt_;
                private LazyStringList countries_;
                private Object physicalTextureType_;
                private Object colorVendorUrl_;

                public static final Descriptors.Descriptor getDescriptor() {
                    return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_descriptor;
                }

                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_fieldAccessorTable.ensureFieldAccessorsInitialized(ExternalLibrary.class, Builder.class);
                }

                private Builder() {
                    this.colorVendor_ = "";
                    this.name_ = "";
                    this.jsonData_ = "";
                    this.countries_ = LazyStringArrayList.EMPTY;
                    this.physicalTextureType_ = "";
                    this.colorVendorUrl_ = "";
                    this.maybeForceBuilderInitialization();
                }

                private Builder(BuilderParent parent) {
                    super(parent);
                    this.colorVendor_ = "";
                    this.name_ = "";
                    this.jsonData_ = "";
                    this.countries_ = LazyStringArrayList.EMPTY;
                    this.physicalTextureType_ = "";
                    this.colorVendorUrl_ = "";
                    this.maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization() {
                    if (GeneratedMessage.alwaysUseFieldBuilders) {
                        ;
                    }

                }

                private static Builder create() {
                    return new Builder();
                }

                public Builder clear() {
                    super.clear();
                    this.id_ = 0;
                    this.bitField0_ &= -2;
                    this.colorVendor_ = "";
                    this.bitField0_ &= -3;
                    this.name_ = "";
                    this.bitField0_ &= -5;
                    this.jsonData_ = "";
                    this.bitField0_ &= -9;
                    this.createdAt_ = 0;
                    this.bitField0_ &= -17;
                    this.updatedAt_ = 0;
                    this.bitField0_ &= -33;
                    this.countries_ = LazyStringArrayList.EMPTY;
                    this.bitField0_ &= -65;
                    this.physicalTextureType_ = "";
                    this.bitField0_ &= -129;
                    this.colorVendorUrl_ = "";
                    this.bitField0_ &= -257;
                    return this;
                }

                public Builder clone() {
                    return create().mergeFrom(this.buildPartial());
                }

                public Descriptors.Descriptor getDescriptorForType() {
                    return InternalExternalLibraryIndex.internal_static_ExternalLibraryIndex_ExternalIndex_ExternalLibrary_descriptor;
                }

                public ExternalLibrary getDefaultInstanceForType() {
                    return ExternalLibrary.getDefaultInstance();
                }

                public ExternalLibrary build() {
                    ExternalLibrary result = this.buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    } else {
                        return result;
                    }
                }

                public ExternalLibrary buildPartial() {
                    ExternalLibrary result = new ExternalLibrary(this);
                    int from_bitField0_ = this.bitField0_;
                    int to_bitField0_ = 0;
                    if ((from_bitField0_ & 1) == 1) {
                        to_bitField0_ |= 1;
                    }

                    result.id_ = this.id_;
                    if ((from_bitField0_ & 2) == 2) {
                        to_bitField0_ |= 2;
                    }

                    result.colorVendor_ = this.colorVendor_;
                    if ((from_bitField0_ & 4) == 4) {
                        to_bitField0_ |= 4;
                    }

                    result.name_ = this.name_;
                    if ((from_bitField0_ & 8) == 8) {
                        to_bitField0_ |= 8;
                    }

                    result.jsonData_ = this.jsonData_;
                    if ((from_bitField0_ & 16) == 16) {
                        to_bitField0_ |= 16;
                    }

                    result.createdAt_ = this.createdAt_;
                    if ((from_bitField0_ & 32) == 32) {
                        to_bitField0_ |= 32;
                    }

                    result.updatedAt_ = this.updatedAt_;
                    if ((this.bitField0_ & 64) == 64) {
                        this.countries_ = this.countries_.getUnmodifiableView();
                        this.bitField0_ &= -65;
                    }

                    result.countries_ = this.countries_;
                    if ((from_bitField0_ & 128) == 128) {
                        to_bitField0_ |= 64;
                    }

                    result.physicalTextureType_ = this.physicalTextureType_;
                    if ((from_bitField0_ & 256) == 256) {
                        to_bitField0_ |= 128;
                    }

                    result.colorVendorUrl_ = this.colorVendorUrl_;
                    result.bitField0_ = to_bitField0_;
                    this.onBuilt();
                    return result;
                }

                public Builder mergeFrom(Message other) {
                    return other instanceof ExternalLibrary ? this.mergeFrom((ExternalLibrary)other) : super.mergeFrom(other);
                }

                public Builder mergeFrom(ExternalLibrary other) {
                    if (other == ExternalLibrary.getDefaultInstance()) {
                        return this;
                    } else {
                        if (other.hasId()) {
                            this.setId(other.getId());
                        }

                        if (other.hasColorVendor()) {
                            this.bitField0_ |= 2;
                            this.colorVendor_ = other.colorVendor_;
                            this.onChanged();
                        }

                        if (other.hasName()) {
                            this.bitField0_ |= 4;
                            this.name_ = other.name_;
                            this.onChanged();
                        }

                        if (other.hasJsonData()) {
                            this.bitField0_ |= 8;
                            this.jsonData_ = other.jsonData_;
                            this.onChanged();
                        }

                        if (other.hasCreatedAt()) {
                            this.setCreatedAt(other.getCreatedAt());
                        }

                        if (other.hasUpdatedAt()) {
                            this.setUpdatedAt(other.getUpdatedAt());
                        }

                        if (!other.countries_.isEmpty()) {
                            if (this.countries_.isEmpty()) {
                                this.countries_ = other.countries_;
                                this.bitField0_ &= -65;
                            } else {
                                this.ensureCountriesIsMutable();
                                this.countries_.addAll(other.countries_);
                            }

                            this.onChanged();
                        }

                        if (other.hasPhysicalTextureType()) {
                            this.bitField0_ |= 128;
                            this.physicalTextureType_ = other.physicalTextureType_;
                            this.onChanged();
                        }

                        if (other.hasColorVendorUrl()) {
                            this.bitField0_ |= 256;
                            this.colorVendorUrl_ = other.colorVendorUrl_;
                            this.onChanged();
                        }

                        this.mergeUnknownFields(other.getUnknownFields());
                        return this;
                    }
                }

                public final boolean isInitialized() {
                    return true;
                }

                public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                    ExternalLibrary parsedMessage = null;

                    try {
                        parsedMessage = ExternalLibrary.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (ExternalLibrary)e.getUnfinishedMessage();
                        throw e;
                    } finally {
                        if (parsedMessage != null) {
                            this.mergeFrom(parsedMessage);
                        }

                    }

                    return this;
                }

                public boolean hasId() {
                    return (this.bitField0_ & 1) == 1;
                }

                public int getId() {
                    return this.id_;
                }

                public Builder setId(int value) {
                    this.bitField0_ |= 1;
                    this.id_ = value;
                    this.onChanged();
                    return this;
                }

                public Builder clearId() {
                    this.bitField0_ &= -2;
                    this.id_ = 0;
                    this.onChanged();
                    return this;
                }

                public boolean hasColorVendor() {
                    return (this.bitField0_ & 2) == 2;
                }

                public String getColorVendor() {
                    Object ref = this.colorVendor_;
                    if (!(ref instanceof String)) {
                        ByteString bs = (ByteString)ref;
                        String s = bs.toStringUtf8();
                        if (bs.isValidUtf8()) {
                            this.colorVendor_ = s;
                        }

                        return s;
                    } else {
                        return (String)ref;
                    }
                }

                public ByteString getColorVendorBytes() {
                    Object ref = this.colorVendor_;
                    if (ref instanceof String) {
                        ByteString b = ByteString.copyFromUtf8((String)ref);
                        this.colorVendor_ = b;
                        return b;
                    } else {
                        return (ByteString)ref;
                    }
                }

                public Builder setColorVendor(String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 2;
                        this.colorVendor_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public Builder clearColorVendor() {
                    this.bitField0_ &= -3;
                    this.colorVendor_ = ExternalLibrary.getDefaultInstance().getColorVendor();
                    this.onChanged();
                    return this;
                }

                public Builder setColorVendorBytes(ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 2;
                        this.colorVendor_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public boolean hasName() {
                    return (this.bitField0_ & 4) == 4;
                }

                public String getName() {
                    Object ref = this.name_;
                    if (!(ref instanceof String)) {
                        ByteString bs = (ByteString)ref;
                        String s = bs.toStringUtf8();
                        if (bs.isValidUtf8()) {
                            this.name_ = s;
                        }

                        return s;
                    } else {
                        return (String)ref;
                    }
                }

                public ByteString getNameBytes() {
                    Object ref = this.name_;
                    if (ref instanceof String) {
                        ByteString b = ByteString.copyFromUtf8((String)ref);
                        this.name_ = b;
                        return b;
                    } else {
                        return (ByteString)ref;
                    }
                }

                public Builder setName(String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 4;
                        this.name_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public Builder clearName() {
                    this.bitField0_ &= -5;
                    this.name_ = ExternalLibrary.getDefaultInstance().getName();
                    this.onChanged();
                    return this;
                }

                public Builder setNameBytes(ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 4;
                        this.name_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public boolean hasJsonData() {
                    return (this.bitField0_ & 8) == 8;
                }

                public String getJsonData() {
                    Object ref = this.jsonData_;
                    if (!(ref instanceof String)) {
                        ByteString bs = (ByteString)ref;
                        String s = bs.toStringUtf8();
                        if (bs.isValidUtf8()) {
                            this.jsonData_ = s;
                        }

                        return s;
                    } else {
                        return (String)ref;
                    }
                }

                public ByteString getJsonDataBytes() {
                    Object ref = this.jsonData_;
                    if (ref instanceof String) {
                        ByteString b = ByteString.copyFromUtf8((String)ref);
                        this.jsonData_ = b;
                        return b;
                    } else {
                        return (ByteString)ref;
                    }
                }

                public Builder setJsonData(String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 8;
                        this.jsonData_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public Builder clearJsonData() {
                    this.bitField0_ &= -9;
                    this.jsonData_ = ExternalLibrary.getDefaultInstance().getJsonData();
                    this.onChanged();
                    return this;
                }

                public Builder setJsonDataBytes(ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 8;
                        this.jsonData_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public boolean hasCreatedAt() {
                    return (this.bitField0_ & 16) == 16;
                }

                public int getCreatedAt() {
                    return this.createdAt_;
                }

                public Builder setCreatedAt(int value) {
                    this.bitField0_ |= 16;
                    this.createdAt_ = value;
                    this.onChanged();
                    return this;
                }

                public Builder clearCreatedAt() {
                    this.bitField0_ &= -17;
                    this.createdAt_ = 0;
                    this.onChanged();
                    return this;
                }

                public boolean hasUpdatedAt() {
                    return (this.bitField0_ & 32) == 32;
                }

                public int getUpdatedAt() {
                    return this.updatedAt_;
                }

                public Builder setUpdatedAt(int value) {
                    this.bitField0_ |= 32;
                    this.updatedAt_ = value;
                    this.onChanged();
                    return this;
                }

                public Builder clearUpdatedAt() {
                    this.bitField0_ &= -33;
                    this.updatedAt_ = 0;
                    this.onChanged();
                    return this;
                }

                private void ensureCountriesIsMutable() {
                    if ((this.bitField0_ & 64) != 64) {
                        this.countries_ = new LazyStringArrayList(this.countries_);
                        this.bitField0_ |= 64;
                    }

                }

                public ProtocolStringList getCountriesList() {
                    return this.countries_.getUnmodifiableView();
                }

                public int getCountriesCount() {
                    return this.countries_.size();
                }

                public String getCountries(int index) {
                    return this.countries_.get(index);
                }

                public ByteString getCountriesBytes(int index) {
                    return this.countries_.getByteString(index);
                }

                public Builder setCountries(int index, String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.ensureCountriesIsMutable();
                        this.countries_.set(index, value);
                        this.onChanged();
                        return this;
                    }
                }

                public Builder addCountries(String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.ensureCountriesIsMutable();
                        this.countries_.add(value);
                        this.onChanged();
                        return this;
                    }
                }

                public Builder addAllCountries(Iterable<String> values) {
                    this.ensureCountriesIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.countries_);
                    this.onChanged();
                    return this;
                }

                public Builder clearCountries() {
                    this.countries_ = LazyStringArrayList.EMPTY;
                    this.bitField0_ &= -65;
                    this.onChanged();
                    return this;
                }

                public Builder addCountriesBytes(ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.ensureCountriesIsMutable();
                        this.countries_.add(value);
                        this.onChanged();
                        return this;
                    }
                }

                public boolean hasPhysicalTextureType() {
                    return (this.bitField0_ & 128) == 128;
                }

                public String getPhysicalTextureType() {
                    Object ref = this.physicalTextureType_;
                    if (!(ref instanceof String)) {
                        ByteString bs = (ByteString)ref;
                        String s = bs.toStringUtf8();
                        if (bs.isValidUtf8()) {
                            this.physicalTextureType_ = s;
                        }

                        return s;
                    } else {
                        return (String)ref;
                    }
                }

                public ByteString getPhysicalTextureTypeBytes() {
                    Object ref = this.physicalTextureType_;
                    if (ref instanceof String) {
                        ByteString b = ByteString.copyFromUtf8((String)ref);
                        this.physicalTextureType_ = b;
                        return b;
                    } else {
                        return (ByteString)ref;
                    }
                }

                public Builder setPhysicalTextureType(String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 128;
                        this.physicalTextureType_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public Builder clearPhysicalTextureType() {
                    this.bitField0_ &= -129;
                    this.physicalTextureType_ = ExternalLibrary.getDefaultInstance().getPhysicalTextureType();
                    this.onChanged();
                    return this;
                }

                public Builder setPhysicalTextureTypeBytes(ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 128;
                        this.physicalTextureType_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public boolean hasColorVendorUrl() {
                    return (this.bitField0_ & 256) == 256;
                }

                public String getColorVendorUrl() {
                    Object ref = this.colorVendorUrl_;
                    if (!(ref instanceof String)) {
                        ByteString bs = (ByteString)ref;
                        String s = bs.toStringUtf8();
                        if (bs.isValidUtf8()) {
                            this.colorVendorUrl_ = s;
                        }

                        return s;
                    } else {
                        return (String)ref;
                    }
                }

                public ByteString getColorVendorUrlBytes() {
                    Object ref = this.colorVendorUrl_;
                    if (ref instanceof String) {
                        ByteString b = ByteString.copyFromUtf8((String)ref);
                        this.colorVendorUrl_ = b;
                        return b;
                    } else {
                        return (ByteString)ref;
                    }
                }

                public Builder setColorVendorUrl(String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 256;
                        this.colorVendorUrl_ = value;
                        this.onChanged();
                        return this;
                    }
                }

                public Builder clearColorVendorUrl() {
                    this.bitField0_ &= -257;
                    this.colorVendorUrl_ = ExternalLibrary.getDefaultInstance().getColorVendorUrl();
                    this.onChanged();
                    return this;
                }

                public Builder setColorVendorUrlBytes(ByteString value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0_ |= 256;
                        this.colorVendorUrl_ = value;
                        this.onChanged();
                        return this;
                    }
                }
            }
        }
    }
}
