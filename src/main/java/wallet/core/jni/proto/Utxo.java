package wallet.core.jni.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public  final class Utxo {
  private Utxo() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public interface TransactionInputOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>OutPoint out_point = 1;</code>
     * @return Whether the outPoint field is set.
     */
    boolean hasOutPoint();
    /**
     * <code>OutPoint out_point = 1;</code>
     * @return The outPoint.
     */
    Utxo.OutPoint getOutPoint();

    /**
     * <code>uint32 sequence = 2;</code>
     * @return The sequence.
     */
    int getSequence();

    /**
     * <code>bytes script_sig = 3;</code>
     * @return The scriptSig.
     */
    ByteString getScriptSig();

    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @return A list containing the witnessItems.
     */
    java.util.List<ByteString> getWitnessItemsList();
    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @return The count of witnessItems.
     */
    int getWitnessItemsCount();
    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @param index The index of the element to return.
     * @return The witnessItems at the given index.
     */
    ByteString getWitnessItems(int index);
  }
  public static final class TransactionInput extends
      com.google.protobuf.GeneratedMessageLite<
          TransactionInput, TransactionInput.Builder> implements
      TransactionInputOrBuilder {
    private TransactionInput() {
      scriptSig_ = ByteString.EMPTY;
      witnessItems_ = emptyProtobufList();
    }
    public static final int OUT_POINT_FIELD_NUMBER = 1;
    private Utxo.OutPoint outPoint_;
    /**
     * <code>OutPoint out_point = 1;</code>
     * @return Whether the outPoint field is set.
     */
    @Override
    public boolean hasOutPoint() {
      return outPoint_ != null;
    }
    /**
     * <code>OutPoint out_point = 1;</code>
     * @return The outPoint.
     */
    @Override
    public Utxo.OutPoint getOutPoint() {
      return outPoint_ == null ? Utxo.OutPoint.getDefaultInstance() : outPoint_;
    }
    /**
     * <code>OutPoint out_point = 1;</code>
     */
    private void setOutPoint(Utxo.OutPoint value) {
      value.getClass();
    outPoint_ = value;
    }
    /**
     * <code>OutPoint out_point = 1;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeOutPoint(Utxo.OutPoint value) {
      value.getClass();
  if (outPoint_ != null &&
        outPoint_ != Utxo.OutPoint.getDefaultInstance()) {
      outPoint_ =
        Utxo.OutPoint.newBuilder(outPoint_).mergeFrom(value).buildPartial();
    } else {
      outPoint_ = value;
    }

    }
    /**
     * <code>OutPoint out_point = 1;</code>
     */
    private void clearOutPoint() {  outPoint_ = null;
    }

    public static final int SEQUENCE_FIELD_NUMBER = 2;
    private int sequence_;
    /**
     * <code>uint32 sequence = 2;</code>
     * @return The sequence.
     */
    @Override
    public int getSequence() {
      return sequence_;
    }
    /**
     * <code>uint32 sequence = 2;</code>
     * @param value The sequence to set.
     */
    private void setSequence(int value) {
      
      sequence_ = value;
    }
    /**
     * <code>uint32 sequence = 2;</code>
     */
    private void clearSequence() {
      
      sequence_ = 0;
    }

    public static final int SCRIPT_SIG_FIELD_NUMBER = 3;
    private ByteString scriptSig_;
    /**
     * <code>bytes script_sig = 3;</code>
     * @return The scriptSig.
     */
    @Override
    public ByteString getScriptSig() {
      return scriptSig_;
    }
    /**
     * <code>bytes script_sig = 3;</code>
     * @param value The scriptSig to set.
     */
    private void setScriptSig(ByteString value) {
      value.getClass();
  
      scriptSig_ = value;
    }
    /**
     * <code>bytes script_sig = 3;</code>
     */
    private void clearScriptSig() {
      
      scriptSig_ = getDefaultInstance().getScriptSig();
    }

    public static final int WITNESS_ITEMS_FIELD_NUMBER = 4;
    private Internal.ProtobufList<ByteString> witnessItems_;
    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @return A list containing the witnessItems.
     */
    @Override
    public java.util.List<ByteString>
        getWitnessItemsList() {
      return witnessItems_;
    }
    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @return The count of witnessItems.
     */
    @Override
    public int getWitnessItemsCount() {
      return witnessItems_.size();
    }
    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @param index The index of the element to return.
     * @return The witnessItems at the given index.
     */
    @Override
    public ByteString getWitnessItems(int index) {
      return witnessItems_.get(index);
    }
    private void ensureWitnessItemsIsMutable() {
      Internal.ProtobufList<ByteString> tmp = witnessItems_;
      if (!tmp.isModifiable()) {
        witnessItems_ =
            GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @param index The index to set the value at.
     * @param value The witnessItems to set.
     */
    private void setWitnessItems(
        int index, ByteString value) {
        value.getClass();
  ensureWitnessItemsIsMutable();
      witnessItems_.set(index, value);
    }
    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @param value The witnessItems to add.
     */
    private void addWitnessItems(ByteString value) {
      value.getClass();
  ensureWitnessItemsIsMutable();
      witnessItems_.add(value);
    }
    /**
     * <code>repeated bytes witness_items = 4;</code>
     * @param values The witnessItems to add.
     */
    private void addAllWitnessItems(
        Iterable<? extends ByteString> values) {
      ensureWitnessItemsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, witnessItems_);
    }
    /**
     * <code>repeated bytes witness_items = 4;</code>
     */
    private void clearWitnessItems() {
      witnessItems_ = emptyProtobufList();
    }

    public static Utxo.TransactionInput parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.TransactionInput parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.TransactionInput parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.TransactionInput parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.TransactionInput parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.TransactionInput parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.TransactionInput parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.TransactionInput parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Utxo.TransactionInput parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.TransactionInput parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Utxo.TransactionInput parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.TransactionInput parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Utxo.TransactionInput prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Utxo.TransactionInput, Builder> implements
        Utxo.TransactionInputOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>OutPoint out_point = 1;</code>
       * @return Whether the outPoint field is set.
       */
      @Override
      public boolean hasOutPoint() {
        return instance.hasOutPoint();
      }
      /**
       * <code>OutPoint out_point = 1;</code>
       * @return The outPoint.
       */
      @Override
      public Utxo.OutPoint getOutPoint() {
        return instance.getOutPoint();
      }
      /**
       * <code>OutPoint out_point = 1;</code>
       */
      public Builder setOutPoint(Utxo.OutPoint value) {
        copyOnWrite();
        instance.setOutPoint(value);
        return this;
        }
      /**
       * <code>OutPoint out_point = 1;</code>
       */
      public Builder setOutPoint(
          Utxo.OutPoint.Builder builderForValue) {
        copyOnWrite();
        instance.setOutPoint(builderForValue.build());
        return this;
      }
      /**
       * <code>OutPoint out_point = 1;</code>
       */
      public Builder mergeOutPoint(Utxo.OutPoint value) {
        copyOnWrite();
        instance.mergeOutPoint(value);
        return this;
      }
      /**
       * <code>OutPoint out_point = 1;</code>
       */
      public Builder clearOutPoint() {  copyOnWrite();
        instance.clearOutPoint();
        return this;
      }

      /**
       * <code>uint32 sequence = 2;</code>
       * @return The sequence.
       */
      @Override
      public int getSequence() {
        return instance.getSequence();
      }
      /**
       * <code>uint32 sequence = 2;</code>
       * @param value The sequence to set.
       * @return This builder for chaining.
       */
      public Builder setSequence(int value) {
        copyOnWrite();
        instance.setSequence(value);
        return this;
      }
      /**
       * <code>uint32 sequence = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearSequence() {
        copyOnWrite();
        instance.clearSequence();
        return this;
      }

      /**
       * <code>bytes script_sig = 3;</code>
       * @return The scriptSig.
       */
      @Override
      public ByteString getScriptSig() {
        return instance.getScriptSig();
      }
      /**
       * <code>bytes script_sig = 3;</code>
       * @param value The scriptSig to set.
       * @return This builder for chaining.
       */
      public Builder setScriptSig(ByteString value) {
        copyOnWrite();
        instance.setScriptSig(value);
        return this;
      }
      /**
       * <code>bytes script_sig = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearScriptSig() {
        copyOnWrite();
        instance.clearScriptSig();
        return this;
      }

      /**
       * <code>repeated bytes witness_items = 4;</code>
       * @return A list containing the witnessItems.
       */
      @Override
      public java.util.List<ByteString>
          getWitnessItemsList() {
        return java.util.Collections.unmodifiableList(
            instance.getWitnessItemsList());
      }
      /**
       * <code>repeated bytes witness_items = 4;</code>
       * @return The count of witnessItems.
       */
      @Override
      public int getWitnessItemsCount() {
        return instance.getWitnessItemsCount();
      }
      /**
       * <code>repeated bytes witness_items = 4;</code>
       * @param index The index of the element to return.
       * @return The witnessItems at the given index.
       */
      @Override
      public ByteString getWitnessItems(int index) {
        return instance.getWitnessItems(index);
      }
      /**
       * <code>repeated bytes witness_items = 4;</code>
       * @param index The index to set the value at.
       * @param value The witnessItems to set.
       * @return This builder for chaining.
       */
      public Builder setWitnessItems(
          int index, ByteString value) {
        copyOnWrite();
        instance.setWitnessItems(index, value);
        return this;
      }
      /**
       * <code>repeated bytes witness_items = 4;</code>
       * @param value The witnessItems to add.
       * @return This builder for chaining.
       */
      public Builder addWitnessItems(ByteString value) {
        copyOnWrite();
        instance.addWitnessItems(value);
        return this;
      }
      /**
       * <code>repeated bytes witness_items = 4;</code>
       * @param values The witnessItems to add.
       * @return This builder for chaining.
       */
      public Builder addAllWitnessItems(
          Iterable<? extends ByteString> values) {
        copyOnWrite();
        instance.addAllWitnessItems(values);
        return this;
      }
      /**
       * <code>repeated bytes witness_items = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearWitnessItems() {
        copyOnWrite();
        instance.clearWitnessItems();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Utxo.TransactionInput();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "outPoint_",
              "sequence_",
              "scriptSig_",
              "witnessItems_",
            };
            String info =
                "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0001\u0000\u0001\t\u0002\u000b" +
                "\u0003\n\u0004\u001c";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<Utxo.TransactionInput> parser = PARSER;
          if (parser == null) {
            synchronized (Utxo.TransactionInput.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Utxo.TransactionInput>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final Utxo.TransactionInput DEFAULT_INSTANCE;
    static {
      TransactionInput defaultInstance = new TransactionInput();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        TransactionInput.class, defaultInstance);
    }

    public static Utxo.TransactionInput getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<TransactionInput> PARSER;

    public static com.google.protobuf.Parser<TransactionInput> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface TransactionOutputOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>bytes script_pubkey = 1;</code>
     * @return The scriptPubkey.
     */
    ByteString getScriptPubkey();

    /**
     * <code>int64 value = 2;</code>
     * @return The value.
     */
    long getValue();
  }
  public static final class TransactionOutput extends
      com.google.protobuf.GeneratedMessageLite<
          TransactionOutput, TransactionOutput.Builder> implements
      TransactionOutputOrBuilder {
    private TransactionOutput() {
      scriptPubkey_ = ByteString.EMPTY;
    }
    public static final int SCRIPT_PUBKEY_FIELD_NUMBER = 1;
    private ByteString scriptPubkey_;
    /**
     * <code>bytes script_pubkey = 1;</code>
     * @return The scriptPubkey.
     */
    @Override
    public ByteString getScriptPubkey() {
      return scriptPubkey_;
    }
    /**
     * <code>bytes script_pubkey = 1;</code>
     * @param value The scriptPubkey to set.
     */
    private void setScriptPubkey(ByteString value) {
      value.getClass();
  
      scriptPubkey_ = value;
    }
    /**
     * <code>bytes script_pubkey = 1;</code>
     */
    private void clearScriptPubkey() {
      
      scriptPubkey_ = getDefaultInstance().getScriptPubkey();
    }

    public static final int VALUE_FIELD_NUMBER = 2;
    private long value_;
    /**
     * <code>int64 value = 2;</code>
     * @return The value.
     */
    @Override
    public long getValue() {
      return value_;
    }
    /**
     * <code>int64 value = 2;</code>
     * @param value The value to set.
     */
    private void setValue(long value) {
      
      value_ = value;
    }
    /**
     * <code>int64 value = 2;</code>
     */
    private void clearValue() {
      
      value_ = 0L;
    }

    public static Utxo.TransactionOutput parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.TransactionOutput parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.TransactionOutput parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.TransactionOutput parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.TransactionOutput parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.TransactionOutput parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.TransactionOutput parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.TransactionOutput parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Utxo.TransactionOutput parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.TransactionOutput parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Utxo.TransactionOutput parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.TransactionOutput parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Utxo.TransactionOutput prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Utxo.TransactionOutput, Builder> implements
        Utxo.TransactionOutputOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>bytes script_pubkey = 1;</code>
       * @return The scriptPubkey.
       */
      @Override
      public ByteString getScriptPubkey() {
        return instance.getScriptPubkey();
      }
      /**
       * <code>bytes script_pubkey = 1;</code>
       * @param value The scriptPubkey to set.
       * @return This builder for chaining.
       */
      public Builder setScriptPubkey(ByteString value) {
        copyOnWrite();
        instance.setScriptPubkey(value);
        return this;
      }
      /**
       * <code>bytes script_pubkey = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearScriptPubkey() {
        copyOnWrite();
        instance.clearScriptPubkey();
        return this;
      }

      /**
       * <code>int64 value = 2;</code>
       * @return The value.
       */
      @Override
      public long getValue() {
        return instance.getValue();
      }
      /**
       * <code>int64 value = 2;</code>
       * @param value The value to set.
       * @return This builder for chaining.
       */
      public Builder setValue(long value) {
        copyOnWrite();
        instance.setValue(value);
        return this;
      }
      /**
       * <code>int64 value = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearValue() {
        copyOnWrite();
        instance.clearValue();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Utxo.TransactionOutput();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "scriptPubkey_",
              "value_",
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\n\u0002\u0002";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<Utxo.TransactionOutput> parser = PARSER;
          if (parser == null) {
            synchronized (Utxo.TransactionOutput.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Utxo.TransactionOutput>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final Utxo.TransactionOutput DEFAULT_INSTANCE;
    static {
      TransactionOutput defaultInstance = new TransactionOutput();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        TransactionOutput.class, defaultInstance);
    }

    public static Utxo.TransactionOutput getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<TransactionOutput> PARSER;

    public static com.google.protobuf.Parser<TransactionOutput> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface OutPointOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>bytes hash = 1;</code>
     * @return The hash.
     */
    ByteString getHash();

    /**
     * <code>uint32 vout = 2;</code>
     * @return The vout.
     */
    int getVout();
  }
  public static final class OutPoint extends
      com.google.protobuf.GeneratedMessageLite<
          OutPoint, OutPoint.Builder> implements
      OutPointOrBuilder {
    private OutPoint() {
      hash_ = ByteString.EMPTY;
    }
    public static final int HASH_FIELD_NUMBER = 1;
    private ByteString hash_;
    /**
     * <code>bytes hash = 1;</code>
     * @return The hash.
     */
    @Override
    public ByteString getHash() {
      return hash_;
    }
    /**
     * <code>bytes hash = 1;</code>
     * @param value The hash to set.
     */
    private void setHash(ByteString value) {
      value.getClass();
  
      hash_ = value;
    }
    /**
     * <code>bytes hash = 1;</code>
     */
    private void clearHash() {
      
      hash_ = getDefaultInstance().getHash();
    }

    public static final int VOUT_FIELD_NUMBER = 2;
    private int vout_;
    /**
     * <code>uint32 vout = 2;</code>
     * @return The vout.
     */
    @Override
    public int getVout() {
      return vout_;
    }
    /**
     * <code>uint32 vout = 2;</code>
     * @param value The vout to set.
     */
    private void setVout(int value) {
      
      vout_ = value;
    }
    /**
     * <code>uint32 vout = 2;</code>
     */
    private void clearVout() {
      
      vout_ = 0;
    }

    public static Utxo.OutPoint parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.OutPoint parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.OutPoint parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.OutPoint parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.OutPoint parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.OutPoint parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.OutPoint parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.OutPoint parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Utxo.OutPoint parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.OutPoint parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Utxo.OutPoint parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.OutPoint parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Utxo.OutPoint prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Utxo.OutPoint, Builder> implements
        Utxo.OutPointOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>bytes hash = 1;</code>
       * @return The hash.
       */
      @Override
      public ByteString getHash() {
        return instance.getHash();
      }
      /**
       * <code>bytes hash = 1;</code>
       * @param value The hash to set.
       * @return This builder for chaining.
       */
      public Builder setHash(ByteString value) {
        copyOnWrite();
        instance.setHash(value);
        return this;
      }
      /**
       * <code>bytes hash = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearHash() {
        copyOnWrite();
        instance.clearHash();
        return this;
      }

      /**
       * <code>uint32 vout = 2;</code>
       * @return The vout.
       */
      @Override
      public int getVout() {
        return instance.getVout();
      }
      /**
       * <code>uint32 vout = 2;</code>
       * @param value The vout to set.
       * @return This builder for chaining.
       */
      public Builder setVout(int value) {
        copyOnWrite();
        instance.setVout(value);
        return this;
      }
      /**
       * <code>uint32 vout = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearVout() {
        copyOnWrite();
        instance.clearVout();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Utxo.OutPoint();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "hash_",
              "vout_",
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\n\u0002\u000b";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<Utxo.OutPoint> parser = PARSER;
          if (parser == null) {
            synchronized (Utxo.OutPoint.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Utxo.OutPoint>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final Utxo.OutPoint DEFAULT_INSTANCE;
    static {
      OutPoint defaultInstance = new OutPoint();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        OutPoint.class, defaultInstance);
    }

    public static Utxo.OutPoint getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<OutPoint> PARSER;

    public static com.google.protobuf.Parser<OutPoint> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface TransactionOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>uint32 version = 1;</code>
     * @return The version.
     */
    int getVersion();

    /**
     * <code>uint32 lock_time = 2;</code>
     * @return The lockTime.
     */
    int getLockTime();

    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    java.util.List<Utxo.TransactionInput> 
        getInputsList();
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    Utxo.TransactionInput getInputs(int index);
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    int getInputsCount();

    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    java.util.List<Utxo.TransactionOutput> 
        getOutputsList();
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    Utxo.TransactionOutput getOutputs(int index);
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    int getOutputsCount();
  }
  public static final class Transaction extends
      com.google.protobuf.GeneratedMessageLite<
          Transaction, Transaction.Builder> implements
      TransactionOrBuilder {
    private Transaction() {
      inputs_ = emptyProtobufList();
      outputs_ = emptyProtobufList();
    }
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;
    /**
     * <code>uint32 version = 1;</code>
     * @return The version.
     */
    @Override
    public int getVersion() {
      return version_;
    }
    /**
     * <code>uint32 version = 1;</code>
     * @param value The version to set.
     */
    private void setVersion(int value) {
      
      version_ = value;
    }
    /**
     * <code>uint32 version = 1;</code>
     */
    private void clearVersion() {
      
      version_ = 0;
    }

    public static final int LOCK_TIME_FIELD_NUMBER = 2;
    private int lockTime_;
    /**
     * <code>uint32 lock_time = 2;</code>
     * @return The lockTime.
     */
    @Override
    public int getLockTime() {
      return lockTime_;
    }
    /**
     * <code>uint32 lock_time = 2;</code>
     * @param value The lockTime to set.
     */
    private void setLockTime(int value) {
      
      lockTime_ = value;
    }
    /**
     * <code>uint32 lock_time = 2;</code>
     */
    private void clearLockTime() {
      
      lockTime_ = 0;
    }

    public static final int INPUTS_FIELD_NUMBER = 3;
    private Internal.ProtobufList<Utxo.TransactionInput> inputs_;
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    @Override
    public java.util.List<Utxo.TransactionInput> getInputsList() {
      return inputs_;
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    public java.util.List<? extends Utxo.TransactionInputOrBuilder> 
        getInputsOrBuilderList() {
      return inputs_;
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    @Override
    public int getInputsCount() {
      return inputs_.size();
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    @Override
    public Utxo.TransactionInput getInputs(int index) {
      return inputs_.get(index);
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    public Utxo.TransactionInputOrBuilder getInputsOrBuilder(
        int index) {
      return inputs_.get(index);
    }
    private void ensureInputsIsMutable() {
      Internal.ProtobufList<Utxo.TransactionInput> tmp = inputs_;
      if (!tmp.isModifiable()) {
        inputs_ =
            GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    private void setInputs(
        int index, Utxo.TransactionInput value) {
        value.getClass();
  ensureInputsIsMutable();
      inputs_.set(index, value);
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    private void addInputs(Utxo.TransactionInput value) {
      value.getClass();
  ensureInputsIsMutable();
      inputs_.add(value);
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    private void addInputs(
        int index, Utxo.TransactionInput value) {
      value.getClass();
  ensureInputsIsMutable();
      inputs_.add(index, value);
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    private void addAllInputs(
        Iterable<? extends Utxo.TransactionInput> values) {
      ensureInputsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, inputs_);
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    private void clearInputs() {
      inputs_ = emptyProtobufList();
    }
    /**
     * <code>repeated TransactionInput inputs = 3;</code>
     */
    private void removeInputs(int index) {
      ensureInputsIsMutable();
      inputs_.remove(index);
    }

    public static final int OUTPUTS_FIELD_NUMBER = 4;
    private Internal.ProtobufList<Utxo.TransactionOutput> outputs_;
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    @Override
    public java.util.List<Utxo.TransactionOutput> getOutputsList() {
      return outputs_;
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    public java.util.List<? extends Utxo.TransactionOutputOrBuilder> 
        getOutputsOrBuilderList() {
      return outputs_;
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    @Override
    public int getOutputsCount() {
      return outputs_.size();
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    @Override
    public Utxo.TransactionOutput getOutputs(int index) {
      return outputs_.get(index);
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    public Utxo.TransactionOutputOrBuilder getOutputsOrBuilder(
        int index) {
      return outputs_.get(index);
    }
    private void ensureOutputsIsMutable() {
      Internal.ProtobufList<Utxo.TransactionOutput> tmp = outputs_;
      if (!tmp.isModifiable()) {
        outputs_ =
            GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    private void setOutputs(
        int index, Utxo.TransactionOutput value) {
        value.getClass();
  ensureOutputsIsMutable();
      outputs_.set(index, value);
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    private void addOutputs(Utxo.TransactionOutput value) {
      value.getClass();
  ensureOutputsIsMutable();
      outputs_.add(value);
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    private void addOutputs(
        int index, Utxo.TransactionOutput value) {
      value.getClass();
  ensureOutputsIsMutable();
      outputs_.add(index, value);
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    private void addAllOutputs(
        Iterable<? extends Utxo.TransactionOutput> values) {
      ensureOutputsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, outputs_);
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    private void clearOutputs() {
      outputs_ = emptyProtobufList();
    }
    /**
     * <code>repeated TransactionOutput outputs = 4;</code>
     */
    private void removeOutputs(int index) {
      ensureOutputsIsMutable();
      outputs_.remove(index);
    }

    public static Utxo.Transaction parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.Transaction parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.Transaction parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.Transaction parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.Transaction parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Utxo.Transaction parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Utxo.Transaction parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.Transaction parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Utxo.Transaction parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.Transaction parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Utxo.Transaction parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Utxo.Transaction parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Utxo.Transaction prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Utxo.Transaction, Builder> implements
        Utxo.TransactionOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>uint32 version = 1;</code>
       * @return The version.
       */
      @Override
      public int getVersion() {
        return instance.getVersion();
      }
      /**
       * <code>uint32 version = 1;</code>
       * @param value The version to set.
       * @return This builder for chaining.
       */
      public Builder setVersion(int value) {
        copyOnWrite();
        instance.setVersion(value);
        return this;
      }
      /**
       * <code>uint32 version = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearVersion() {
        copyOnWrite();
        instance.clearVersion();
        return this;
      }

      /**
       * <code>uint32 lock_time = 2;</code>
       * @return The lockTime.
       */
      @Override
      public int getLockTime() {
        return instance.getLockTime();
      }
      /**
       * <code>uint32 lock_time = 2;</code>
       * @param value The lockTime to set.
       * @return This builder for chaining.
       */
      public Builder setLockTime(int value) {
        copyOnWrite();
        instance.setLockTime(value);
        return this;
      }
      /**
       * <code>uint32 lock_time = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearLockTime() {
        copyOnWrite();
        instance.clearLockTime();
        return this;
      }

      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      @Override
      public java.util.List<Utxo.TransactionInput> getInputsList() {
        return java.util.Collections.unmodifiableList(
            instance.getInputsList());
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      @Override
      public int getInputsCount() {
        return instance.getInputsCount();
      }/**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      @Override
      public Utxo.TransactionInput getInputs(int index) {
        return instance.getInputs(index);
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder setInputs(
          int index, Utxo.TransactionInput value) {
        copyOnWrite();
        instance.setInputs(index, value);
        return this;
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder setInputs(
          int index, Utxo.TransactionInput.Builder builderForValue) {
        copyOnWrite();
        instance.setInputs(index, builderForValue.build());
        return this;
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder addInputs(Utxo.TransactionInput value) {
        copyOnWrite();
        instance.addInputs(value);
        return this;
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder addInputs(
          int index, Utxo.TransactionInput value) {
        copyOnWrite();
        instance.addInputs(index, value);
        return this;
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder addInputs(
          Utxo.TransactionInput.Builder builderForValue) {
        copyOnWrite();
        instance.addInputs(builderForValue.build());
        return this;
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder addInputs(
          int index, Utxo.TransactionInput.Builder builderForValue) {
        copyOnWrite();
        instance.addInputs(index, builderForValue.build());
        return this;
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder addAllInputs(
          Iterable<? extends Utxo.TransactionInput> values) {
        copyOnWrite();
        instance.addAllInputs(values);
        return this;
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder clearInputs() {
        copyOnWrite();
        instance.clearInputs();
        return this;
      }
      /**
       * <code>repeated TransactionInput inputs = 3;</code>
       */
      public Builder removeInputs(int index) {
        copyOnWrite();
        instance.removeInputs(index);
        return this;
      }

      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      @Override
      public java.util.List<Utxo.TransactionOutput> getOutputsList() {
        return java.util.Collections.unmodifiableList(
            instance.getOutputsList());
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      @Override
      public int getOutputsCount() {
        return instance.getOutputsCount();
      }/**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      @Override
      public Utxo.TransactionOutput getOutputs(int index) {
        return instance.getOutputs(index);
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder setOutputs(
          int index, Utxo.TransactionOutput value) {
        copyOnWrite();
        instance.setOutputs(index, value);
        return this;
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder setOutputs(
          int index, Utxo.TransactionOutput.Builder builderForValue) {
        copyOnWrite();
        instance.setOutputs(index, builderForValue.build());
        return this;
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder addOutputs(Utxo.TransactionOutput value) {
        copyOnWrite();
        instance.addOutputs(value);
        return this;
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder addOutputs(
          int index, Utxo.TransactionOutput value) {
        copyOnWrite();
        instance.addOutputs(index, value);
        return this;
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder addOutputs(
          Utxo.TransactionOutput.Builder builderForValue) {
        copyOnWrite();
        instance.addOutputs(builderForValue.build());
        return this;
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder addOutputs(
          int index, Utxo.TransactionOutput.Builder builderForValue) {
        copyOnWrite();
        instance.addOutputs(index, builderForValue.build());
        return this;
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder addAllOutputs(
          Iterable<? extends Utxo.TransactionOutput> values) {
        copyOnWrite();
        instance.addAllOutputs(values);
        return this;
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder clearOutputs() {
        copyOnWrite();
        instance.clearOutputs();
        return this;
      }
      /**
       * <code>repeated TransactionOutput outputs = 4;</code>
       */
      public Builder removeOutputs(int index) {
        copyOnWrite();
        instance.removeOutputs(index);
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Utxo.Transaction();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "version_",
              "lockTime_",
              "inputs_",
              Utxo.TransactionInput.class,
              "outputs_",
              Utxo.TransactionOutput.class,
            };
            String info =
                "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0002\u0000\u0001\u000b\u0002\u000b" +
                "\u0003\u001b\u0004\u001b";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<Utxo.Transaction> parser = PARSER;
          if (parser == null) {
            synchronized (Utxo.Transaction.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Utxo.Transaction>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final Utxo.Transaction DEFAULT_INSTANCE;
    static {
      Transaction defaultInstance = new Transaction();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        Transaction.class, defaultInstance);
    }

    public static Utxo.Transaction getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Transaction> PARSER;

    public static com.google.protobuf.Parser<Transaction> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
