package wallet.core.jni.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;

public final class EthereumRlp {
    private EthereumRlp() {
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
    }

    public interface EncodingOutputOrBuilder
            extends MessageLiteOrBuilder {

        com.google.protobuf.ByteString getEncoded();

        int getErrorValue();

        Common.SigningError getError();

        String getErrorMessage();

        com.google.protobuf.ByteString getErrorMessageBytes();
    }

    public static final class EncodingOutput extends GeneratedMessageLite<EncodingOutput, EncodingOutput.Builder> implements EncodingOutputOrBuilder {
        private EncodingOutput() {
            encoded_ = ByteString.EMPTY;
            errorMessage_ = "";
        }

        public static final int ENCODED_FIELD_NUMBER = 1;
        public static final int ERROR_FIELD_NUMBER = 2;
        public static final int ERROR_MESSAGE_FIELD_NUMBER = 3;
        private static final EncodingOutput DEFAULT_INSTANCE;
        private static volatile Parser<EncodingOutput> PARSER;
        private ByteString encoded_;
        private int error_;
        private String errorMessage_;

        @Override
        public ByteString getEncoded() {
            return encoded_;
        }

        private void setEncoded(ByteString value) {
            value.getClass();
            encoded_ = value;
        }

        private void clearEncoded() {
            encoded_ = getDefaultInstance().getEncoded();
        }

        @Override
        public int getErrorValue() {
            return error_;
        }

        @Override
        public Common.SigningError getError() {
            Common.SigningError result = Common.SigningError.forNumber(error_);
            return result == null ? Common.SigningError.UNRECOGNIZED : result;
        }

        private void setErrorValue(int value) {
            error_ = value;
        }

        private void setError(Common.SigningError value) {
            error_ = value.getNumber();
        }

        private void clearError() {
            error_ = 0;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage_;
        }

        @Override
        public com.google.protobuf.ByteString getErrorMessageBytes() {
            return ByteString.copyFromUtf8(errorMessage_);
        }

        private void setErrorMessage(String value) {
            value.getClass();
            errorMessage_ = value;
        }

        private void clearErrorMessage() {
            errorMessage_ = getDefaultInstance().getErrorMessage();
        }

        private void setErrorMessageBytes(com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);
            errorMessage_ = value.toStringUtf8();
        }

        public static EncodingOutput parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static EncodingOutput parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static EncodingOutput parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static EncodingOutput parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static EncodingOutput parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static EncodingOutput parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static EncodingOutput parseFrom(InputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static EncodingOutput parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static EncodingOutput parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static EncodingOutput parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static EncodingOutput parseFrom(CodedInputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static EncodingOutput parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static EncodingOutput.Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static EncodingOutput.Builder newBuilder(EncodingOutput prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new EncodingOutput();
                case NEW_BUILDER:
                    return new EncodingOutput.Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"encoded_", "error_", "errorMessage_"};
                    String info = "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\n\u0002\f\u0003\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<EncodingOutput> parser = PARSER;
                    if (parser == null) {
                        synchronized (EncodingOutput.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static EncodingOutput getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<EncodingOutput> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            DEFAULT_INSTANCE = new EncodingOutput();
            registerDefaultInstance(EncodingOutput.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<EncodingOutput, EncodingOutput.Builder> implements EncodingOutputOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public ByteString getEncoded() {
                return this.instance.getEncoded();
            }

            public EncodingOutput.Builder setEncoded(ByteString value) {
                this.copyOnWrite();
                this.instance.setEncoded(value);
                return this;
            }

            public EncodingOutput.Builder clearEncoded() {
                this.copyOnWrite();
                this.instance.clearEncoded();
                return this;
            }

            @Override
            public int getErrorValue() {
                return this.instance.getErrorValue();
            }

            public EncodingOutput.Builder setErrorValue(int value) {
                this.copyOnWrite();
                this.instance.setErrorValue(value);
                return this;
            }

            @Override
            public Common.SigningError getError() {
                return this.instance.getError();
            }

            public EncodingOutput.Builder setError(Common.SigningError value) {
                this.copyOnWrite();
                this.instance.setError(value);
                return this;
            }

            public EncodingOutput.Builder clearError() {
                this.copyOnWrite();
                this.instance.clearError();
                return this;
            }

            @Override
            public String getErrorMessage() {
                return this.instance.getErrorMessage();
            }

            @Override
            public com.google.protobuf.ByteString getErrorMessageBytes() {
                return this.instance.getErrorMessageBytes();
            }

            public EncodingOutput.Builder setErrorMessage(String value) {
                this.copyOnWrite();
                this.instance.setErrorMessage(value);
                return this;
            }

            public EncodingOutput.Builder clearErrorMessage() {
                this.copyOnWrite();
                this.instance.clearErrorMessage();
                return this;
            }

            public EncodingOutput.Builder setErrorMessageBytes(com.google.protobuf.ByteString value) {
                this.copyOnWrite();
                this.instance.setErrorMessageBytes(value);
                return this;
            }
        }
    }

    public interface EncodingInputOrBuilder
            extends MessageLiteOrBuilder {

        boolean hasItem();

        RlpItem getItem();
    }

    public static final class EncodingInput extends GeneratedMessageLite<EncodingInput, EncodingInput.Builder> implements EncodingInputOrBuilder {
        public static final int ITEM_FIELD_NUMBER = 1;
        private static final EncodingInput DEFAULT_INSTANCE;
        private static volatile Parser<EncodingInput> PARSER;
        private RlpItem item_;

        private EncodingInput() {
        }

        @Override
        public boolean hasItem() {
            return this.item_ != null;
        }

        @Override
        public RlpItem getItem() {
            return this.item_ == null ? RlpItem.getDefaultInstance() : this.item_;
        }

        private void setItem(RlpItem value) {
            value.getClass();
            this.item_ = value;
        }

        private void mergeItem(RlpItem value) {
            value.getClass();
            if (this.item_ != null && this.item_ != RlpItem.getDefaultInstance()) {
                this.item_ = (RlpItem) RlpItem.newBuilder(this.item_).mergeFrom(value).buildPartial();
            } else {
                this.item_ = value;
            }

        }

        private void clearItem() {
            this.item_ = null;
        }

        public static EncodingInput parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static EncodingInput parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static EncodingInput parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static EncodingInput parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static EncodingInput parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static EncodingInput parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static EncodingInput parseFrom(InputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static EncodingInput parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static EncodingInput parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static EncodingInput parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static EncodingInput parseFrom(CodedInputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static EncodingInput parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static EncodingInput.Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static EncodingInput.Builder newBuilder(EncodingInput prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new EncodingInput();
                case NEW_BUILDER:
                    return new EncodingInput.Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"item_"};
                    String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<EncodingInput> parser = PARSER;
                    if (parser == null) {
                        synchronized (EncodingInput.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static EncodingInput getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<EncodingInput> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            DEFAULT_INSTANCE = new EncodingInput();
            registerDefaultInstance(EncodingInput.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<EncodingInput, EncodingInput.Builder> implements EncodingInputOrBuilder {
            private Builder() {
                super(EncodingInput.DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasItem() {
                return this.instance.hasItem();
            }

            @Override
            public RlpItem getItem() {
                return this.instance.getItem();
            }

            public EncodingInput.Builder setItem(RlpItem value) {
                this.copyOnWrite();
                this.instance.setItem(value);
                return this;
            }

            public EncodingInput.Builder setItem(RlpItem.Builder builderForValue) {
                this.copyOnWrite();
                this.instance.setItem(builderForValue.build());
                return this;
            }

            public EncodingInput.Builder mergeItem(RlpItem value) {
                this.copyOnWrite();
                this.instance.mergeItem(value);
                return this;
            }

            public EncodingInput.Builder clearItem() {
                this.copyOnWrite();
                this.instance.clearItem();
                return this;
            }
        }
    }

    public interface RlpItemOrBuilder
            extends MessageLiteOrBuilder {

        boolean hasStringItem();

        String getStringItem();

        com.google.protobuf.ByteString getStringItemBytes();

        boolean hasNumberU64();

        long getNumberU64();

        boolean hasNumberU256();

        ByteString getNumberU256();

        boolean hasAddress();

        String getAddress();

        com.google.protobuf.ByteString getAddressBytes();

        boolean hasData();

        ByteString getData();

        boolean hasList();

        RlpList getList();

        boolean hasRawEncoded();

        ByteString getRawEncoded();

        RlpItem.ItemCase getItemCase();
    }

    public static final class RlpItem extends GeneratedMessageLite<RlpItem, RlpItem.Builder> implements RlpItemOrBuilder {
        private RlpItem() {
        }

        public static final int STRING_ITEM_FIELD_NUMBER = 1;
        public static final int NUMBER_U64_FIELD_NUMBER = 2;
        public static final int NUMBER_U256_FIELD_NUMBER = 3;
        public static final int ADDRESS_FIELD_NUMBER = 4;
        public static final int DATA_FIELD_NUMBER = 5;
        public static final int LIST_FIELD_NUMBER = 6;
        public static final int RAW_ENCODED_FIELD_NUMBER = 7;
        private static final RlpItem DEFAULT_INSTANCE;
        private static volatile Parser<RlpItem> PARSER;
        private int itemCase_;
        private Object item_;

        public RlpItem.ItemCase getItemCase() {
            return RlpItem.ItemCase.forNumber(this.itemCase_);
        }

        private void clearItem() {
            this.itemCase_ = 0;
            this.item_ = null;
        }

        @Override
        public boolean hasStringItem() {
            return this.itemCase_ == 1;
        }

        @Override
        public String getStringItem() {
            String ref = "";
            if (this.itemCase_ == 1) {
                ref = (String) this.item_;
            }

            return ref;
        }

        @Override
        public com.google.protobuf.ByteString getStringItemBytes() {
            String ref = "";
            if (this.itemCase_ == 1) {
                ref = (String) this.item_;
            }

            return ByteString.copyFromUtf8(ref);
        }

        private void setStringItem(String value) {
            value.getClass();
            this.itemCase_ = 1;
            this.item_ = value;
        }

        private void clearStringItem() {
            if (this.itemCase_ == 1) {
                this.itemCase_ = 0;
                this.item_ = null;
            }

        }

        private void setStringItemBytes(com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);
            this.item_ = value.toStringUtf8();
            this.itemCase_ = 1;
        }

        @Override
        public boolean hasNumberU64() {
            return this.itemCase_ == 2;
        }

        @Override
        public long getNumberU64() {
            if (this.itemCase_ == 2) {
                return (Long) this.item_;
            } else {
                return 0L;
            }
        }

        private void setNumberU64(long value) {
            this.itemCase_ = 2;
            this.item_ = value;
        }

        private void clearNumberU64() {
            if (this.itemCase_ == 2) {
                this.itemCase_ = 0;
                this.item_ = null;
            }

        }

        @Override
        public boolean hasNumberU256() {
            return this.itemCase_ == 3;
        }

        @Override
        public ByteString getNumberU256() {
            if (this.itemCase_ == 3) {
                return (ByteString) this.item_;
            } else {
                return ByteString.EMPTY;
            }
        }

        private void setNumberU256(ByteString value) {
            value.getClass();
            this.itemCase_ = 3;
            this.item_ = value;
        }

        private void clearNumberU256() {
            if (this.itemCase_ == 3) {
                this.itemCase_ = 0;
                this.item_ = null;
            }

        }

        @Override
        public boolean hasAddress() {
            return this.itemCase_ == 4;
        }

        @Override
        public String getAddress() {
            String ref = "";
            if (this.itemCase_ == 4) {
                ref = (String) this.item_;
            }

            return ref;
        }

        @Override
        public com.google.protobuf.ByteString getAddressBytes() {
            String ref = "";
            if (this.itemCase_ == 4) {
                ref = (String) this.item_;
            }

            return ByteString.copyFromUtf8(ref);
        }

        private void setAddress(String value) {
            value.getClass();
            this.itemCase_ = 4;
            this.item_ = value;
        }

        private void clearAddress() {
            if (this.itemCase_ == 4) {
                this.itemCase_ = 0;
                this.item_ = null;
            }

        }

        private void setAddressBytes(com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);
            this.item_ = value.toStringUtf8();
            this.itemCase_ = 4;
        }

        @Override
        public boolean hasData() {
            return this.itemCase_ == 5;
        }

        @Override
        public ByteString getData() {
            if (this.itemCase_ == 5) {
                return (ByteString) this.item_;
            } else {
                return ByteString.EMPTY;
            }
        }

        private void setData(ByteString value) {
            value.getClass();
            this.itemCase_ = 5;
            this.item_ = value;
        }

        private void clearData() {
            if (this.itemCase_ == 5) {
                this.itemCase_ = 0;
                this.item_ = null;
            }

        }

        @Override
        public boolean hasList() {
            return this.itemCase_ == 6;
        }

        @Override
        public RlpList getList() {
            return this.itemCase_ == 6 ? (RlpList) this.item_ : RlpList.getDefaultInstance();
        }

        private void setList(RlpList value) {
            value.getClass();
            this.item_ = value;
            this.itemCase_ = 6;
        }

        private void mergeList(RlpList value) {
            value.getClass();
            if (this.itemCase_ == 6 && this.item_ != RlpList.getDefaultInstance()) {
                this.item_ = RlpList.newBuilder((RlpList) this.item_).mergeFrom(value).buildPartial();
            } else {
                this.item_ = value;
            }

            this.itemCase_ = 6;
        }

        private void clearList() {
            if (this.itemCase_ == 6) {
                this.itemCase_ = 0;
                this.item_ = null;
            }

        }

        @Override
        public boolean hasRawEncoded() {
            return this.itemCase_ == 7;
        }

        @Override
        public ByteString getRawEncoded() {
            if (this.itemCase_ == 7) {
                return (ByteString) this.item_;
            } else {
                return ByteString.EMPTY;
            }
        }

        private void setRawEncoded(ByteString value) {
            value.getClass();
            this.itemCase_ = 7;
            this.item_ = value;
        }

        private void clearRawEncoded() {
            if (this.itemCase_ == 7) {
                this.itemCase_ = 0;
                this.item_ = null;
            }

        }

        public static RlpItem parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RlpItem parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RlpItem parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RlpItem parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RlpItem parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RlpItem parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RlpItem parseFrom(InputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RlpItem parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RlpItem parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RlpItem parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RlpItem parseFrom(CodedInputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RlpItem parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RlpItem.Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static RlpItem.Builder newBuilder(RlpItem prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new RlpItem();
                case NEW_BUILDER:
                    return new RlpItem.Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"item_", "itemCase_", RlpList.class};
                    String info = "\u0000\u0007\u0001\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\u023b\u0000\u00026\u0000\u0003=\u0000\u0004\u023b\u0000\u0005=\u0000\u0006<\u0000\u0007=\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RlpItem> parser = PARSER;
                    if (parser == null) {
                        synchronized (RlpItem.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static RlpItem getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<RlpItem> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            DEFAULT_INSTANCE = new RlpItem();
            registerDefaultInstance(RlpItem.class, DEFAULT_INSTANCE);
        }

        public static enum ItemCase {
            STRING_ITEM(1),
            NUMBER_U64(2),
            NUMBER_U256(3),
            ADDRESS(4),
            DATA(5),
            LIST(6),
            RAW_ENCODED(7),
            ITEM_NOT_SET(0);

            private final int value;

            private ItemCase(int value) {
                this.value = value;
            }

            @Deprecated
            public static RlpItem.ItemCase valueOf(int value) {
                return forNumber(value);
            }

            public static ItemCase forNumber(int value) {
                switch (value) {
                    case 0:
                        return ITEM_NOT_SET;
                    case 1:
                        return STRING_ITEM;
                    case 2:
                        return NUMBER_U64;
                    case 3:
                        return NUMBER_U256;
                    case 4:
                        return ADDRESS;
                    case 5:
                        return DATA;
                    case 6:
                        return LIST;
                    case 7:
                        return RAW_ENCODED;
                    default:
                        return null;
                }
            }

            public int getNumber() {
                return this.value;
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RlpItem, RlpItem.Builder> implements RlpItemOrBuilder {
            private Builder() {
                super(RlpItem.DEFAULT_INSTANCE);
            }

            @Override
            public RlpItem.ItemCase getItemCase() {
                return this.instance.getItemCase();
            }

            public RlpItem.Builder clearItem() {
                this.copyOnWrite();
                this.instance.clearItem();
                return this;
            }

            @Override
            public boolean hasStringItem() {
                return this.instance.hasStringItem();
            }

            @Override
            public String getStringItem() {
                return this.instance.getStringItem();
            }

            @Override
            public com.google.protobuf.ByteString getStringItemBytes() {
                return this.instance.getStringItemBytes();
            }

            public RlpItem.Builder setStringItem(String value) {
                this.copyOnWrite();
                this.instance.setStringItem(value);
                return this;
            }

            public RlpItem.Builder clearStringItem() {
                this.copyOnWrite();
                this.instance.clearStringItem();
                return this;
            }

            public RlpItem.Builder setStringItemBytes(com.google.protobuf.ByteString value) {
                this.copyOnWrite();
                this.instance.setStringItemBytes(value);
                return this;
            }

            @Override
            public boolean hasNumberU64() {
                return this.instance.hasNumberU64();
            }

            @Override
            public long getNumberU64() {
                return this.instance.getNumberU64();
            }

            public RlpItem.Builder setNumberU64(long value) {
                this.copyOnWrite();
                this.instance.setNumberU64(value);
                return this;
            }

            public RlpItem.Builder clearNumberU64() {
                this.copyOnWrite();
                this.instance.clearNumberU64();
                return this;
            }

            @Override
            public boolean hasNumberU256() {
                return this.instance.hasNumberU256();
            }

            @Override
            public ByteString getNumberU256() {
                return this.instance.getNumberU256();
            }

            public RlpItem.Builder setNumberU256(ByteString value) {
                this.copyOnWrite();
                this.instance.setNumberU256(value);
                return this;
            }

            public RlpItem.Builder clearNumberU256() {
                this.copyOnWrite();
                this.instance.clearNumberU256();
                return this;
            }

            @Override
            public boolean hasAddress() {
                return this.instance.hasAddress();
            }

            @Override
            public String getAddress() {
                return this.instance.getAddress();
            }

            @Override
            public com.google.protobuf.ByteString getAddressBytes() {
                return this.instance.getAddressBytes();
            }

            public RlpItem.Builder setAddress(String value) {
                this.copyOnWrite();
                this.instance.setAddress(value);
                return this;
            }

            public RlpItem.Builder clearAddress() {
                this.copyOnWrite();
                this.instance.clearAddress();
                return this;
            }

            public RlpItem.Builder setAddressBytes(com.google.protobuf.ByteString value) {
                this.copyOnWrite();
                this.instance.setAddressBytes(value);
                return this;
            }

            @Override
            public boolean hasData() {
                return this.instance.hasData();
            }

            @Override
            public ByteString getData() {
                return this.instance.getData();
            }

            public RlpItem.Builder setData(ByteString value) {
                this.copyOnWrite();
                this.instance.setData(value);
                return this;
            }

            public RlpItem.Builder clearData() {
                this.copyOnWrite();
                this.instance.clearData();
                return this;
            }

            @Override
            public boolean hasList() {
                return this.instance.hasList();
            }

            @Override
            public RlpList getList() {
                return this.instance.getList();
            }

            public RlpItem.Builder setList(RlpList value) {
                this.copyOnWrite();
                this.instance.setList(value);
                return this;
            }

            public RlpItem.Builder setList(RlpList.Builder builderForValue) {
                this.copyOnWrite();
                this.instance.setList(builderForValue.build());
                return this;
            }

            public RlpItem.Builder mergeList(RlpList value) {
                this.copyOnWrite();
                this.instance.mergeList(value);
                return this;
            }

            public RlpItem.Builder clearList() {
                this.copyOnWrite();
                this.instance.clearList();
                return this;
            }

            @Override
            public boolean hasRawEncoded() {
                return this.instance.hasRawEncoded();
            }

            @Override
            public ByteString getRawEncoded() {
                return this.instance.getRawEncoded();
            }

            public RlpItem.Builder setRawEncoded(ByteString value) {
                this.copyOnWrite();
                this.instance.setRawEncoded(value);
                return this;
            }

            public RlpItem.Builder clearRawEncoded() {
                this.copyOnWrite();
                this.instance.clearRawEncoded();
                return this;
            }
        }
    }

    public interface RlpListOrBuilder
            extends MessageLiteOrBuilder {

        java.util.List<RlpItem> getItemsList();

        RlpItem getItems(int index);

        int getItemsCount();
    }

    public static final class RlpList extends GeneratedMessageLite<RlpList, RlpList.Builder> implements RlpListOrBuilder {
        public static final int ITEMS_FIELD_NUMBER = 1;
        private static final RlpList DEFAULT_INSTANCE;
        private static volatile Parser<RlpList> PARSER;
        private Internal.ProtobufList<RlpItem> items_;

        private RlpList() {
            this.items_ = GeneratedMessageLite.emptyProtobufList();
        }

        @Override
        public java.util.List<RlpItem> getItemsList() {
            return this.items_;
        }

        public java.util.List<? extends RlpItemOrBuilder> getItemsOrBuilderList() {
            return this.items_;
        }

        @Override
        public int getItemsCount() {
            return this.items_.size();
        }

        @Override
        public RlpItem getItems(int index) {
            return (RlpItem) this.items_.get(index);
        }

        public RlpItemOrBuilder getItemsOrBuilder(int index) {
            return (RlpItemOrBuilder) this.items_.get(index);
        }

        private void ensureItemsIsMutable() {
            Internal.ProtobufList<RlpItem> tmp = this.items_;
            if (!tmp.isModifiable()) {
                this.items_ = GeneratedMessageLite.mutableCopy(tmp);
            }

        }

        private void setItems(int index, RlpItem value) {
            value.getClass();
            this.ensureItemsIsMutable();
            this.items_.set(index, value);
        }

        private void addItems(RlpItem value) {
            value.getClass();
            this.ensureItemsIsMutable();
            this.items_.add(value);
        }

        private void addItems(int index, RlpItem value) {
            value.getClass();
            this.ensureItemsIsMutable();
            this.items_.add(index, value);
        }

        private void addAllItems(Iterable<? extends RlpItem> values) {
            this.ensureItemsIsMutable();
            AbstractMessageLite.addAll(values, this.items_);
        }

        private void clearItems() {
            this.items_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void removeItems(int index) {
            this.ensureItemsIsMutable();
            this.items_.remove(index);
        }

        public static RlpList parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RlpList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RlpList parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RlpList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RlpList parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RlpList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RlpList parseFrom(InputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RlpList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RlpList parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RlpList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RlpList parseFrom(CodedInputStream input)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RlpList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RlpList.Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static RlpList.Builder newBuilder(RlpList prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new RlpList();
                case NEW_BUILDER:
                    return new RlpList.Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"items_", RlpItem.class};
                    String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RlpList> parser = PARSER;
                    if (parser == null) {
                        synchronized (RlpList.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static RlpList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<RlpList> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            DEFAULT_INSTANCE = new RlpList();
            registerDefaultInstance(RlpList.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RlpList, RlpList.Builder> implements RlpListOrBuilder {
            private Builder() {
                super(RlpList.DEFAULT_INSTANCE);
            }

            @Override
            public java.util.List<RlpItem> getItemsList() {
                return Collections.unmodifiableList(this.instance.getItemsList());
            }

            @Override
            public int getItemsCount() {
                return this.instance.getItemsCount();
            }

            @Override
            public RlpItem getItems(int index) {
                return this.instance.getItems(index);
            }

            public RlpList.Builder setItems(int index, RlpItem value) {
                this.copyOnWrite();
                this.instance.setItems(index, value);
                return this;
            }

            public RlpList.Builder setItems(int index, RlpItem.Builder builderForValue) {
                this.copyOnWrite();
                this.instance.setItems(index, builderForValue.build());
                return this;
            }

            public RlpList.Builder addItems(RlpItem value) {
                this.copyOnWrite();
                this.instance.addItems(value);
                return this;
            }

            public RlpList.Builder addItems(int index, RlpItem value) {
                this.copyOnWrite();
                this.instance.addItems(index, value);
                return this;
            }

            public RlpList.Builder addItems(RlpItem.Builder builderForValue) {
                this.copyOnWrite();
                this.instance.addItems(builderForValue.build());
                return this;
            }

            public RlpList.Builder addItems(int index, RlpItem.Builder builderForValue) {
                this.copyOnWrite();
                this.instance.addItems(index, builderForValue.build());
                return this;
            }

            public RlpList.Builder addAllItems(Iterable<? extends RlpItem> values) {
                this.copyOnWrite();
                this.instance.addAllItems(values);
                return this;
            }

            public RlpList.Builder clearItems() {
                this.copyOnWrite();
                this.instance.clearItems();
                return this;
            }

            public RlpList.Builder removeItems(int index) {
                this.copyOnWrite();
                this.instance.removeItems(index);
                return this;
            }
        }
    }
}
