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
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({
		"StaticNonFinalField",
		"Duplicates",
		"Convert2Diamond",
})
public final class InternalColorLibraryIndex {
	private InternalColorLibraryIndex() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	public interface LibraryIndexOrBuilder extends MessageOrBuilder {

		List<InternalColorMatch.ColorLibrary> getLibrariesList();

		InternalColorMatch.ColorLibrary getLibraries(int index);

		int getLibrariesCount();

		List<? extends InternalColorMatch.ColorLibraryOrBuilder> getLibrariesOrBuilderList();

		InternalColorMatch.ColorLibraryOrBuilder getLibrariesOrBuilder(int index);
	}

	public static final class LibraryIndex extends
			GeneratedMessage implements LibraryIndexOrBuilder {
		public static final int LIBRARIES_FIELD_NUMBER = 1;
		public static Parser<LibraryIndex> PARSER =
				new AbstractParser<LibraryIndex>() {
					public LibraryIndex parsePartialFrom(
							CodedInputStream input,
							ExtensionRegistryLite extensionRegistry)
							throws InvalidProtocolBufferException {
						return new LibraryIndex(input, extensionRegistry);
					}
				};
		private static final long serialVersionUID = 0L;
		private static final LibraryIndex defaultInstance;
		private final UnknownFieldSet unknownFields;
		private byte memoizedIsInitialized = -1;
		private int memoizedSerializedSize = -1;
		private List<InternalColorMatch.ColorLibrary> libraries_;

		private LibraryIndex(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private LibraryIndex(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static LibraryIndex getDefaultInstance() {
			return defaultInstance;
		}

		public LibraryIndex getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return InternalColorLibraryIndex.internal_static_ColorLibraryIndex_LibraryIndex_descriptor;
		}

		public static LibraryIndex parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static LibraryIndex parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static LibraryIndex parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static LibraryIndex parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static LibraryIndex parseFrom(InputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static LibraryIndex parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static LibraryIndex parseDelimitedFrom(InputStream input)
				throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static LibraryIndex parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static LibraryIndex parseFrom(CodedInputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static LibraryIndex parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public static Builder newBuilder(LibraryIndex prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private LibraryIndex(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this.initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields =
					UnknownFieldSet.newBuilder();
			boolean done = false;
			try {
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					default:
						if (!this.parseUnknownField(input, unknownFields,
								extensionRegistry, tag)) {
							done = true;
						}
						break;
					case 10: {
						if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
							this.libraries_ =
									new ArrayList<>();
							mutable_bitField0_ |= 0x00000001;
						}
						this.libraries_.add(input.readMessage(
								InternalColorMatch.ColorLibrary.PARSER,
								extensionRegistry));
						break;
					}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				if ((mutable_bitField0_ & 0x00000001) == 0x00000001) {
					this.libraries_ = Collections
							.unmodifiableList(this.libraries_);
				}
				this.unknownFields = unknownFields.build();
				this.makeExtensionsImmutable();
			}
		}

		protected GeneratedMessage.FieldAccessorTable
		internalGetFieldAccessorTable() {
			return InternalColorLibraryIndex.internal_static_ColorLibraryIndex_LibraryIndex_fieldAccessorTable
					.ensureFieldAccessorsInitialized(LibraryIndex.class, LibraryIndex.Builder.class);
		}

		public Parser<LibraryIndex> getParserForType() {
			return PARSER;
		}

		public List<InternalColorMatch.ColorLibrary>
		getLibrariesList() {
			return this.libraries_;
		}

		public List<? extends InternalColorMatch.ColorLibraryOrBuilder>
		getLibrariesOrBuilderList() {
			return this.libraries_;
		}

		public int getLibrariesCount() {
			return this.libraries_.size();
		}

		public InternalColorMatch.ColorLibrary getLibraries(int index) {
			return this.libraries_.get(index);
		}

		public InternalColorMatch.ColorLibraryOrBuilder
		getLibrariesOrBuilder(int index) {
			return this.libraries_.get(index);
		}

		private void initFields() {
			this.libraries_ =
					Collections.emptyList();
		}

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != 1) {
				if (isInitialized == 0) {
					return false;
				} else {
					this.memoizedIsInitialized = 1;
				}
			}
			return true;
		}

		public void writeTo(CodedOutputStream output)
				throws IOException {
			this.getSerializedSize();
			for (int i = 0; i < this.libraries_.size(); i++) {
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
				for (int i = 0; i < this.libraries_.size(); i++) {
					size += CodedOutputStream
							.computeMessageSize(1, this.libraries_.get(i));
				}
				size += this.getUnknownFields().getSerializedSize();
				this.memoizedSerializedSize = size;
				return size;
			}
		}

		protected Object writeReplace()
				throws ObjectStreamException {
			return super.writeReplace();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		protected Builder newBuilderForType(
				BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		static {
			defaultInstance = new LibraryIndex(true);
			defaultInstance.initFields();
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements LibraryIndexOrBuilder {
			private int bitField0_;
			private List<InternalColorMatch.ColorLibrary> libraries_ =
					Collections.emptyList();
			private RepeatedFieldBuilder<InternalColorMatch.ColorLibrary,
					InternalColorMatch.ColorLibrary.Builder,
					InternalColorMatch.ColorLibraryOrBuilder> librariesBuilder_;

			public static final Descriptors.Descriptor getDescriptor() {
				return InternalColorLibraryIndex.internal_static_ColorLibraryIndex_LibraryIndex_descriptor;
			}

			private static Builder create() {
				return new Builder();
			}

			protected FieldAccessorTable
			internalGetFieldAccessorTable() {
				return InternalColorLibraryIndex.internal_static_ColorLibraryIndex_LibraryIndex_fieldAccessorTable
						.ensureFieldAccessorsInitialized(LibraryIndex.class, LibraryIndex.Builder.class);
			}

			private Builder() {
				this.maybeForceBuilderInitialization();
			}

			private Builder(
					BuilderParent parent) {
				super(parent);
				this.maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (LibraryIndex.alwaysUseFieldBuilders) {
					this.getLibrariesFieldBuilder();
				}
			}

			public Builder clear() {
				super.clear();
				if (this.librariesBuilder_ == null) {
					this.libraries_ = Collections.emptyList();
					this.bitField0_ = (this.bitField0_ & -2);
				} else {
					this.librariesBuilder_.clear();
				}
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(this.buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return InternalColorLibraryIndex.internal_static_ColorLibraryIndex_LibraryIndex_descriptor;
			}

			public LibraryIndex getDefaultInstanceForType() {
				return LibraryIndex.getDefaultInstance();
			}

			public LibraryIndex build() {
				LibraryIndex result = this.buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				} else {
					return result;
				}
			}

			public LibraryIndex buildPartial() {
				LibraryIndex result = new LibraryIndex(this);
				int from_bitField0_ = this.bitField0_;
				if (this.librariesBuilder_ == null) {
					if ((this.bitField0_ & 0x00000001)
							== 0x00000001) {
						this.libraries_ = Collections
								.unmodifiableList(this.libraries_);
						this.bitField0_ = (this.bitField0_ & -2);
					}
					result.libraries_ = this.libraries_;
				} else {
					result.libraries_ = this.librariesBuilder_.build();
				}
				this.onBuilt();
				return result;
			}

			public Builder mergeFrom(
					Message other) {
				if (other instanceof LibraryIndex) {
					return this.mergeFrom(
							(LibraryIndex) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(
					LibraryIndex other) {
				if (other == LibraryIndex.getDefaultInstance()) {
					return this;
				} else {
					if (this.librariesBuilder_ == null) {
						if (!other.libraries_.isEmpty()) {
							if (this.libraries_.isEmpty()) {
								this.libraries_ = other.libraries_;
								this.bitField0_ = (this.bitField0_ & -2);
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
							this.bitField0_ = (this.bitField0_ & -2);
							this.librariesBuilder_ =
									LibraryIndex.alwaysUseFieldBuilders ? this.getLibrariesFieldBuilder() : null;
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

			public Builder mergeFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				LibraryIndex parsedMessage = null;
				try {
					parsedMessage = LibraryIndex.PARSER.parsePartialFrom(input,
							extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (LibraryIndex) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						this.mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private void ensureLibrariesIsMutable() {
				if ((this.bitField0_ & 0x00000001) != 0x00000001) {
					this.libraries_ =
							new ArrayList<>(this.libraries_);
					this.bitField0_ |= 0x00000001;
				}
			}

			public List<InternalColorMatch.ColorLibrary> getLibrariesList() {
				return this.librariesBuilder_ == null ? Collections.unmodifiableList(this.libraries_) : this.librariesBuilder_.getMessageList();
			}

			public int getLibrariesCount() {
				return this.librariesBuilder_ == null ? this.libraries_.size() : this.librariesBuilder_.getCount();
			}

			public InternalColorMatch.ColorLibrary getLibraries(int index) {
				return this.librariesBuilder_ == null ? this.libraries_.get(index) : this.librariesBuilder_.getMessage(index);
			}

			public Builder setLibraries(int index,
					InternalColorMatch.ColorLibrary value) {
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

			public Builder setLibraries(int index,
					InternalColorMatch.ColorLibrary.Builder builderForValue) {
				if (this.librariesBuilder_ == null) {
					this.ensureLibrariesIsMutable();
					this.libraries_.set(index, builderForValue.build());
					this.onChanged();
				} else {
					this.librariesBuilder_.setMessage(index, builderForValue.build());
				}

				return this;
			}

			public Builder addLibraries(
					InternalColorMatch.ColorLibrary value) {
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

			public Builder addLibraries(int index,
					InternalColorMatch.ColorLibrary value) {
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

			public Builder addLibraries(
					InternalColorMatch.ColorLibrary.Builder builderForValue) {
				if (this.librariesBuilder_ == null) {
					this.ensureLibrariesIsMutable();
					this.libraries_.add(builderForValue.build());
					this.onChanged();
				} else {
					this.librariesBuilder_.addMessage(builderForValue.build());
				}

				return this;
			}

			public Builder addLibraries(int index,
					InternalColorMatch.ColorLibrary.Builder builderForValue) {
				if (this.librariesBuilder_ == null) {
					this.ensureLibrariesIsMutable();
					this.libraries_.add(index, builderForValue.build());
					this.onChanged();
				} else {
					this.librariesBuilder_.addMessage(index, builderForValue.build());
				}

				return this;
			}

			public Builder addAllLibraries(
					Iterable<? extends InternalColorMatch.ColorLibrary> values) {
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
					this.bitField0_ = (this.bitField0_ & -2);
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

			public InternalColorMatch.ColorLibrary.Builder getLibrariesBuilder(
					int index) {
				return this.getLibrariesFieldBuilder().getBuilder(index);
			}

			public InternalColorMatch.ColorLibraryOrBuilder
			getLibrariesOrBuilder(int index) {
				return this.librariesBuilder_ == null ? this.libraries_.get(index) : this.librariesBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends InternalColorMatch.ColorLibraryOrBuilder> getLibrariesOrBuilderList() {
				return this.librariesBuilder_ != null ? this.librariesBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.libraries_);
			}

			public InternalColorMatch.ColorLibrary.Builder addLibrariesBuilder() {
				return this.getLibrariesFieldBuilder().addBuilder(
						InternalColorMatch.ColorLibrary.getDefaultInstance());
			}

			public InternalColorMatch.ColorLibrary.Builder addLibrariesBuilder(
					int index) {
				return this.getLibrariesFieldBuilder().addBuilder(index,
						InternalColorMatch.ColorLibrary.getDefaultInstance());
			}

			public List<InternalColorMatch.ColorLibrary.Builder>
			getLibrariesBuilderList() {
				return this.getLibrariesFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<InternalColorMatch.ColorLibrary,
					InternalColorMatch.ColorLibrary.Builder,
					InternalColorMatch.ColorLibraryOrBuilder> getLibrariesFieldBuilder() {
				if (this.librariesBuilder_ == null) {
					this.librariesBuilder_ = new RepeatedFieldBuilder<>(this.libraries_,
							(this.bitField0_ & 0x00000001) == 0x00000001,
							this.getParentForChildren(), this.isClean());
					this.libraries_ = null;
				}

				return this.librariesBuilder_;
			}
		}
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return InternalColorLibraryIndex.descriptor;
	}

	private static Descriptors.FileDescriptor descriptor;
	private static final Descriptors.Descriptor internal_static_ColorLibraryIndex_LibraryIndex_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_ColorLibraryIndex_LibraryIndex_fieldAccessorTable;

	static {
		String[] descriptorData = {
				"\n\u0019color_library_index.proto\u0012\u0011ColorLibraryIndex\u001a\u0011color_match.proto\";" +
						"\n\fLibraryIndex\u0012+\n\tlibraries\u0018\u0001 \u0003(\u000b2\u0018.ColorMatch.ColorLib" +
						"raryB@\n#com.welnemex.framework.chroma.protoB\u0019InternalColorLibraryIndex"
		};
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				InternalColorLibraryIndex.descriptor = root;
				return null;
			}
		};
		com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
				descriptorData,
				new Descriptors.FileDescriptor[]{
						InternalColorMatch.getDescriptor()
				}, assigner);
		internal_static_ColorLibraryIndex_LibraryIndex_descriptor =
				getDescriptor().getMessageTypes().get(0);
		internal_static_ColorLibraryIndex_LibraryIndex_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				internal_static_ColorLibraryIndex_LibraryIndex_descriptor,
				new String[]{
						"Libraries"
				});
		InternalColorMatch.getDescriptor();
	}
}
