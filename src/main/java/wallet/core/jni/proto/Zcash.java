package wallet.core.jni.proto;

/**
 * Zcash specific transaction data
 */
public final class Zcash {
  private Zcash() {}

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * <pre>
   * Transaction
   * </pre>
   */
  public static final class Transaction extends
      com.google.protobuf.GeneratedMessageLite<
          Transaction, Transaction.Builder> implements
      TransactionOrBuilder {
    private Transaction() {
      inputs_ = emptyProtobufList();
      outputs_ = emptyProtobufList();
      branchId_ = com.google.protobuf.ByteString.EMPTY;
    }
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;
    /**
     * <pre>
     * transaction version
     * </pre>
     *
     * <code>uint32 version = 1;</code>
     */
    @java.lang.Override
    public int getVersion() {
      return version_;
    }
    /**
     * <pre>
     * transaction version
     * </pre>
     *
     * <code>uint32 version = 1;</code>
     */
    private void setVersion(int value) {
      
      version_ = value;
    }
    /**
     * <pre>
     * transaction version
     * </pre>
     *
     * <code>uint32 version = 1;</code>
     */
    private void clearVersion() {
      
      version_ = 0;
    }

    public static final int VERSION_GROUP_ID_FIELD_NUMBER = 2;
    private int versionGroupId_;
    /**
     * <pre>
     * version group id
     * </pre>
     *
     * <code>uint32 version_group_id = 2;</code>
     */
    @java.lang.Override
    public int getVersionGroupId() {
      return versionGroupId_;
    }
    /**
     * <pre>
     * version group id
     * </pre>
     *
     * <code>uint32 version_group_id = 2;</code>
     */
    private void setVersionGroupId(int value) {
      
      versionGroupId_ = value;
    }
    /**
     * <pre>
     * version group id
     * </pre>
     *
     * <code>uint32 version_group_id = 2;</code>
     */
    private void clearVersionGroupId() {
      
      versionGroupId_ = 0;
    }

    public static final int INPUTS_FIELD_NUMBER = 3;
    private com.google.protobuf.Internal.ProtobufList<Utxo.TransactionInput> inputs_;
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    @java.lang.Override
    public java.util.List<Utxo.TransactionInput> getInputsList() {
      return inputs_;
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    public java.util.List<? extends Utxo.TransactionInputOrBuilder> 
        getInputsOrBuilderList() {
      return inputs_;
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    @java.lang.Override
    public int getInputsCount() {
      return inputs_.size();
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    @java.lang.Override
    public Utxo.TransactionInput getInputs(int index) {
      return inputs_.get(index);
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    public Utxo.TransactionInputOrBuilder getInputsOrBuilder(
        int index) {
      return inputs_.get(index);
    }
    private void ensureInputsIsMutable() {
      com.google.protobuf.Internal.ProtobufList<Utxo.TransactionInput> tmp = inputs_;
      if (!tmp.isModifiable()) {
        inputs_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    private void setInputs(
        int index, Utxo.TransactionInput value) {
      value.getClass();
  ensureInputsIsMutable();
      inputs_.set(index, value);
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    private void addInputs(Utxo.TransactionInput value) {
      value.getClass();
  ensureInputsIsMutable();
      inputs_.add(value);
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    private void addInputs(
        int index, Utxo.TransactionInput value) {
      value.getClass();
  ensureInputsIsMutable();
      inputs_.add(index, value);
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    private void addAllInputs(
        java.lang.Iterable<? extends Utxo.TransactionInput> values) {
      ensureInputsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, inputs_);
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    private void clearInputs() {
      inputs_ = emptyProtobufList();
    }
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    private void removeInputs(int index) {
      ensureInputsIsMutable();
      inputs_.remove(index);
    }

    public static final int OUTPUTS_FIELD_NUMBER = 4;
    private com.google.protobuf.Internal.ProtobufList<Utxo.TransactionOutput> outputs_;
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    @java.lang.Override
    public java.util.List<Utxo.TransactionOutput> getOutputsList() {
      return outputs_;
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    public java.util.List<? extends Utxo.TransactionOutputOrBuilder> 
        getOutputsOrBuilderList() {
      return outputs_;
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    @java.lang.Override
    public int getOutputsCount() {
      return outputs_.size();
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    @java.lang.Override
    public Utxo.TransactionOutput getOutputs(int index) {
      return outputs_.get(index);
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    public Utxo.TransactionOutputOrBuilder getOutputsOrBuilder(
        int index) {
      return outputs_.get(index);
    }
    private void ensureOutputsIsMutable() {
      com.google.protobuf.Internal.ProtobufList<Utxo.TransactionOutput> tmp = outputs_;
      if (!tmp.isModifiable()) {
        outputs_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    private void setOutputs(
        int index, Utxo.TransactionOutput value) {
      value.getClass();
  ensureOutputsIsMutable();
      outputs_.set(index, value);
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    private void addOutputs(Utxo.TransactionOutput value) {
      value.getClass();
  ensureOutputsIsMutable();
      outputs_.add(value);
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    private void addOutputs(
        int index, Utxo.TransactionOutput value) {
      value.getClass();
  ensureOutputsIsMutable();
      outputs_.add(index, value);
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    private void addAllOutputs(
        java.lang.Iterable<? extends Utxo.TransactionOutput> values) {
      ensureOutputsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, outputs_);
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    private void clearOutputs() {
      outputs_ = emptyProtobufList();
    }
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    private void removeOutputs(int index) {
      ensureOutputsIsMutable();
      outputs_.remove(index);
    }

    public static final int LOCK_TIME_FIELD_NUMBER = 5;
    private int lockTime_;
    /**
     * <pre>
     * transaction lock time
     * </pre>
     *
     * <code>uint32 lock_time = 5;</code>
     */
    @java.lang.Override
    public int getLockTime() {
      return lockTime_;
    }
    /**
     * <pre>
     * transaction lock time
     * </pre>
     *
     * <code>uint32 lock_time = 5;</code>
     */
    private void setLockTime(int value) {
      
      lockTime_ = value;
    }
    /**
     * <pre>
     * transaction lock time
     * </pre>
     *
     * <code>uint32 lock_time = 5;</code>
     */
    private void clearLockTime() {
      
      lockTime_ = 0;
    }

    public static final int EXPIRY_HEIGHT_FIELD_NUMBER = 6;
    private int expiryHeight_;
    /**
     * <pre>
     * Block height after which tx will be rejected
     * </pre>
     *
     * <code>uint32 expiry_height = 6;</code>
     */
    @java.lang.Override
    public int getExpiryHeight() {
      return expiryHeight_;
    }
    /**
     * <pre>
     * Block height after which tx will be rejected
     * </pre>
     *
     * <code>uint32 expiry_height = 6;</code>
     */
    private void setExpiryHeight(int value) {
      
      expiryHeight_ = value;
    }
    /**
     * <pre>
     * Block height after which tx will be rejected
     * </pre>
     *
     * <code>uint32 expiry_height = 6;</code>
     */
    private void clearExpiryHeight() {
      
      expiryHeight_ = 0;
    }

    public static final int SAPLING_VALUE_BALANCE_FIELD_NUMBER = 7;
    private long saplingValueBalance_;
    /**
     * <pre>
     * Sapling balance
     * </pre>
     *
     * <code>int64 sapling_value_balance = 7;</code>
     */
    @java.lang.Override
    public long getSaplingValueBalance() {
      return saplingValueBalance_;
    }
    /**
     * <pre>
     * Sapling balance
     * </pre>
     *
     * <code>int64 sapling_value_balance = 7;</code>
     */
    private void setSaplingValueBalance(long value) {
      
      saplingValueBalance_ = value;
    }
    /**
     * <pre>
     * Sapling balance
     * </pre>
     *
     * <code>int64 sapling_value_balance = 7;</code>
     */
    private void clearSaplingValueBalance() {
      
      saplingValueBalance_ = 0L;
    }

    public static final int BRANCH_ID_FIELD_NUMBER = 8;
    private com.google.protobuf.ByteString branchId_;
    /**
     * <pre>
     * branch ID
     * </pre>
     *
     * <code>bytes branch_id = 8;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getBranchId() {
      return branchId_;
    }
    /**
     * <pre>
     * branch ID
     * </pre>
     *
     * <code>bytes branch_id = 8;</code>
     */
    private void setBranchId(com.google.protobuf.ByteString value) {
      value.getClass();
  
      branchId_ = value;
    }
    /**
     * <pre>
     * branch ID
     * </pre>
     *
     * <code>bytes branch_id = 8;</code>
     */
    private void clearBranchId() {
      
      branchId_ = getDefaultInstance().getBranchId();
    }

    public static Transaction parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Transaction parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Transaction parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Transaction parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Transaction parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Transaction parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Transaction parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Transaction parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Transaction parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Transaction parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Transaction parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Transaction parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Transaction prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     * Transaction
     * </pre>
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Transaction, Builder> implements
        TransactionOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * transaction version
       * </pre>
       *
       * <code>uint32 version = 1;</code>
       */
      @java.lang.Override
      public int getVersion() {
        return instance.getVersion();
      }
      /**
       * <pre>
       * transaction version
       * </pre>
       *
       * <code>uint32 version = 1;</code>
       */
      public Builder setVersion(int value) {
        copyOnWrite();
        instance.setVersion(value);
        return this;
      }
      /**
       * <pre>
       * transaction version
       * </pre>
       *
       * <code>uint32 version = 1;</code>
       */
      public Builder clearVersion() {
        copyOnWrite();
        instance.clearVersion();
        return this;
      }

      /**
       * <pre>
       * version group id
       * </pre>
       *
       * <code>uint32 version_group_id = 2;</code>
       */
      @java.lang.Override
      public int getVersionGroupId() {
        return instance.getVersionGroupId();
      }
      /**
       * <pre>
       * version group id
       * </pre>
       *
       * <code>uint32 version_group_id = 2;</code>
       */
      public Builder setVersionGroupId(int value) {
        copyOnWrite();
        instance.setVersionGroupId(value);
        return this;
      }
      /**
       * <pre>
       * version group id
       * </pre>
       *
       * <code>uint32 version_group_id = 2;</code>
       */
      public Builder clearVersionGroupId() {
        copyOnWrite();
        instance.clearVersionGroupId();
        return this;
      }

      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      @java.lang.Override
      public java.util.List<Utxo.TransactionInput> getInputsList() {
        return java.util.Collections.unmodifiableList(
            instance.getInputsList());
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      @java.lang.Override
      public int getInputsCount() {
        return instance.getInputsCount();
      }/**
       * <pre>
       * transaction inputs
       * </pre>
       */
      @java.lang.Override
      public Utxo.TransactionInput getInputs(int index) {
        return instance.getInputs(index);
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder setInputs(
          int index, Utxo.TransactionInput value) {
        copyOnWrite();
        instance.setInputs(index, value);
        return this;
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder setInputs(
          int index, Utxo.TransactionInput.Builder builderForValue) {
        copyOnWrite();
        instance.setInputs(index,
            builderForValue.build());
        return this;
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder addInputs(Utxo.TransactionInput value) {
        copyOnWrite();
        instance.addInputs(value);
        return this;
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder addInputs(
          int index, Utxo.TransactionInput value) {
        copyOnWrite();
        instance.addInputs(index, value);
        return this;
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder addInputs(
          Utxo.TransactionInput.Builder builderForValue) {
        copyOnWrite();
        instance.addInputs(builderForValue.build());
        return this;
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder addInputs(
          int index, Utxo.TransactionInput.Builder builderForValue) {
        copyOnWrite();
        instance.addInputs(index,
            builderForValue.build());
        return this;
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder addAllInputs(
          java.lang.Iterable<? extends Utxo.TransactionInput> values) {
        copyOnWrite();
        instance.addAllInputs(values);
        return this;
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder clearInputs() {
        copyOnWrite();
        instance.clearInputs();
        return this;
      }
      /**
       * <pre>
       * transaction inputs
       * </pre>
       */
      public Builder removeInputs(int index) {
        copyOnWrite();
        instance.removeInputs(index);
        return this;
      }

      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      @java.lang.Override
      public java.util.List<Utxo.TransactionOutput> getOutputsList() {
        return java.util.Collections.unmodifiableList(
            instance.getOutputsList());
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      @java.lang.Override
      public int getOutputsCount() {
        return instance.getOutputsCount();
      }/**
       * <pre>
       * transaction outputs
       * </pre>
       */
      @java.lang.Override
      public Utxo.TransactionOutput getOutputs(int index) {
        return instance.getOutputs(index);
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder setOutputs(
          int index, Utxo.TransactionOutput value) {
        copyOnWrite();
        instance.setOutputs(index, value);
        return this;
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder setOutputs(
          int index, Utxo.TransactionOutput.Builder builderForValue) {
        copyOnWrite();
        instance.setOutputs(index,
            builderForValue.build());
        return this;
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder addOutputs(Utxo.TransactionOutput value) {
        copyOnWrite();
        instance.addOutputs(value);
        return this;
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder addOutputs(
          int index, Utxo.TransactionOutput value) {
        copyOnWrite();
        instance.addOutputs(index, value);
        return this;
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder addOutputs(
          Utxo.TransactionOutput.Builder builderForValue) {
        copyOnWrite();
        instance.addOutputs(builderForValue.build());
        return this;
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder addOutputs(
          int index, Utxo.TransactionOutput.Builder builderForValue) {
        copyOnWrite();
        instance.addOutputs(index,
            builderForValue.build());
        return this;
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder addAllOutputs(
          java.lang.Iterable<? extends Utxo.TransactionOutput> values) {
        copyOnWrite();
        instance.addAllOutputs(values);
        return this;
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder clearOutputs() {
        copyOnWrite();
        instance.clearOutputs();
        return this;
      }
      /**
       * <pre>
       * transaction outputs
       * </pre>
       */
      public Builder removeOutputs(int index) {
        copyOnWrite();
        instance.removeOutputs(index);
        return this;
      }

      /**
       * <pre>
       * transaction lock time
       * </pre>
       *
       * <code>uint32 lock_time = 5;</code>
       */
      @java.lang.Override
      public int getLockTime() {
        return instance.getLockTime();
      }
      /**
       * <pre>
       * transaction lock time
       * </pre>
       *
       * <code>uint32 lock_time = 5;</code>
       */
      public Builder setLockTime(int value) {
        copyOnWrite();
        instance.setLockTime(value);
        return this;
      }
      /**
       * <pre>
       * transaction lock time
       * </pre>
       *
       * <code>uint32 lock_time = 5;</code>
       */
      public Builder clearLockTime() {
        copyOnWrite();
        instance.clearLockTime();
        return this;
      }

      /**
       * <pre>
       * Block height after which tx will be rejected
       * </pre>
       *
       * <code>uint32 expiry_height = 6;</code>
       */
      @java.lang.Override
      public int getExpiryHeight() {
        return instance.getExpiryHeight();
      }
      /**
       * <pre>
       * Block height after which tx will be rejected
       * </pre>
       *
       * <code>uint32 expiry_height = 6;</code>
       */
      public Builder setExpiryHeight(int value) {
        copyOnWrite();
        instance.setExpiryHeight(value);
        return this;
      }
      /**
       * <pre>
       * Block height after which tx will be rejected
       * </pre>
       *
       * <code>uint32 expiry_height = 6;</code>
       */
      public Builder clearExpiryHeight() {
        copyOnWrite();
        instance.clearExpiryHeight();
        return this;
      }

      /**
       * <pre>
       * Sapling balance
       * </pre>
       *
       * <code>int64 sapling_value_balance = 7;</code>
       */
      @java.lang.Override
      public long getSaplingValueBalance() {
        return instance.getSaplingValueBalance();
      }
      /**
       * <pre>
       * Sapling balance
       * </pre>
       *
       * <code>int64 sapling_value_balance = 7;</code>
       */
      public Builder setSaplingValueBalance(long value) {
        copyOnWrite();
        instance.setSaplingValueBalance(value);
        return this;
      }
      /**
       * <pre>
       * Sapling balance
       * </pre>
       *
       * <code>int64 sapling_value_balance = 7;</code>
       */
      public Builder clearSaplingValueBalance() {
        copyOnWrite();
        instance.clearSaplingValueBalance();
        return this;
      }

      /**
       * <pre>
       * branch ID
       * </pre>
       *
       * <code>bytes branch_id = 8;</code>
       */
      @java.lang.Override
      public com.google.protobuf.ByteString getBranchId() {
        return instance.getBranchId();
      }
      /**
       * <pre>
       * branch ID
       * </pre>
       *
       * <code>bytes branch_id = 8;</code>
       */
      public Builder setBranchId(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setBranchId(value);
        return this;
      }
      /**
       * <pre>
       * branch ID
       * </pre>
       *
       * <code>bytes branch_id = 8;</code>
       */
      public Builder clearBranchId() {
        copyOnWrite();
        instance.clearBranchId();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Transaction();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "version_",
              "versionGroupId_",
              "inputs_",
              Utxo.TransactionInput.class,
              "outputs_",
              Utxo.TransactionOutput.class,
              "lockTime_",
              "expiryHeight_",
              "saplingValueBalance_",
              "branchId_",
            };
            java.lang.String info =
                "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0002\u0000\u0001\u000b\u0002" +
                "\u000b\u0003\u001b\u0004\u001b\u0005\u000b\u0006\u000b\u0007\u0002\b\n";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<Transaction> parser = PARSER;
          if (parser == null) {
            synchronized (Transaction.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Transaction>(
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


    private static final Transaction DEFAULT_INSTANCE;
    static {
      Transaction defaultInstance = new Transaction();
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Transaction.class, defaultInstance);
    }

    public static Transaction getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Transaction> PARSER;

    public static com.google.protobuf.Parser<Transaction> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface TransactionOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <pre>
     * transaction version
     * </pre>
     *
     * <code>uint32 version = 1;</code>
     */
    int getVersion();

    /**
     * <pre>
     * version group id
     * </pre>
     *
     * <code>uint32 version_group_id = 2;</code>
     */
    int getVersionGroupId();

    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    java.util.List<Utxo.TransactionInput> 
        getInputsList();
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    Utxo.TransactionInput getInputs(int index);
    /**
     * <pre>
     * transaction inputs
     * </pre>
     */
    int getInputsCount();

    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    java.util.List<Utxo.TransactionOutput> 
        getOutputsList();
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    Utxo.TransactionOutput getOutputs(int index);
    /**
     * <pre>
     * transaction outputs
     * </pre>
     */
    int getOutputsCount();

    /**
     * <pre>
     * transaction lock time
     * </pre>
     *
     * <code>uint32 lock_time = 5;</code>
     */
    int getLockTime();

    /**
     * <pre>
     * Block height after which tx will be rejected
     * </pre>
     *
     * <code>uint32 expiry_height = 6;</code>
     */
    int getExpiryHeight();

    /**
     * <pre>
     * Sapling balance
     * </pre>
     *
     * <code>int64 sapling_value_balance = 7;</code>
     */
    long getSaplingValueBalance();

    /**
     * <pre>
     * branch ID
     * </pre>
     *
     * <code>bytes branch_id = 8;</code>
     */
    com.google.protobuf.ByteString getBranchId();
  }

  /**
   * <pre>
   * Extra data for Transaction builder
   * </pre>
   */
  public static final class TransactionBuilderExtraData extends
      com.google.protobuf.GeneratedMessageLite<
          TransactionBuilderExtraData, TransactionBuilderExtraData.Builder> implements
      TransactionBuilderExtraDataOrBuilder {
    private TransactionBuilderExtraData() {
      branchId_ = com.google.protobuf.ByteString.EMPTY;
    }
    public static final int BRANCH_ID_FIELD_NUMBER = 1;
    private com.google.protobuf.ByteString branchId_;
    /**
     * <pre>
     * branch ID
     * </pre>
     *
     * <code>bytes branch_id = 1;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getBranchId() {
      return branchId_;
    }
    /**
     * <pre>
     * branch ID
     * </pre>
     *
     * <code>bytes branch_id = 1;</code>
     */
    private void setBranchId(com.google.protobuf.ByteString value) {
      value.getClass();
  
      branchId_ = value;
    }
    /**
     * <pre>
     * branch ID
     * </pre>
     *
     * <code>bytes branch_id = 1;</code>
     */
    private void clearBranchId() {
      
      branchId_ = getDefaultInstance().getBranchId();
    }

    public static final int EXPIRY_HEIGHT_FIELD_NUMBER = 2;
    private int expiryHeight_;
    /**
     * <pre>
     * Block height after which tx will be rejected
     * </pre>
     *
     * <code>uint32 expiry_height = 2;</code>
     */
    @java.lang.Override
    public int getExpiryHeight() {
      return expiryHeight_;
    }
    /**
     * <pre>
     * Block height after which tx will be rejected
     * </pre>
     *
     * <code>uint32 expiry_height = 2;</code>
     */
    private void setExpiryHeight(int value) {
      
      expiryHeight_ = value;
    }
    /**
     * <pre>
     * Block height after which tx will be rejected
     * </pre>
     *
     * <code>uint32 expiry_height = 2;</code>
     */
    private void clearExpiryHeight() {
      
      expiryHeight_ = 0;
    }

    public static final int ZIP_0317_FIELD_NUMBER = 3;
    private boolean zip0317_;
    /**
     * <pre>
     * use a fee algorithm defined in ZIP-0317
     * </pre>
     *
     * <code>bool zip_0317 = 3;</code>
     */
    @java.lang.Override
    public boolean getZip0317() {
      return zip0317_;
    }
    /**
     * <pre>
     * use a fee algorithm defined in ZIP-0317
     * </pre>
     *
     * <code>bool zip_0317 = 3;</code>
     */
    private void setZip0317(boolean value) {
      
      zip0317_ = value;
    }
    /**
     * <pre>
     * use a fee algorithm defined in ZIP-0317
     * </pre>
     *
     * <code>bool zip_0317 = 3;</code>
     */
    private void clearZip0317() {
      
      zip0317_ = false;
    }

    public static TransactionBuilderExtraData parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static TransactionBuilderExtraData parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TransactionBuilderExtraData parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static TransactionBuilderExtraData parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TransactionBuilderExtraData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static TransactionBuilderExtraData parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TransactionBuilderExtraData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static TransactionBuilderExtraData parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static TransactionBuilderExtraData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static TransactionBuilderExtraData parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static TransactionBuilderExtraData parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static TransactionBuilderExtraData parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(TransactionBuilderExtraData prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     * Extra data for Transaction builder
     * </pre>
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          TransactionBuilderExtraData, Builder> implements
        TransactionBuilderExtraDataOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * branch ID
       * </pre>
       *
       * <code>bytes branch_id = 1;</code>
       */
      @java.lang.Override
      public com.google.protobuf.ByteString getBranchId() {
        return instance.getBranchId();
      }
      /**
       * <pre>
       * branch ID
       * </pre>
       *
       * <code>bytes branch_id = 1;</code>
       */
      public Builder setBranchId(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setBranchId(value);
        return this;
      }
      /**
       * <pre>
       * branch ID
       * </pre>
       *
       * <code>bytes branch_id = 1;</code>
       */
      public Builder clearBranchId() {
        copyOnWrite();
        instance.clearBranchId();
        return this;
      }

      /**
       * <pre>
       * Block height after which tx will be rejected
       * </pre>
       *
       * <code>uint32 expiry_height = 2;</code>
       */
      @java.lang.Override
      public int getExpiryHeight() {
        return instance.getExpiryHeight();
      }
      /**
       * <pre>
       * Block height after which tx will be rejected
       * </pre>
       *
       * <code>uint32 expiry_height = 2;</code>
       */
      public Builder setExpiryHeight(int value) {
        copyOnWrite();
        instance.setExpiryHeight(value);
        return this;
      }
      /**
       * <pre>
       * Block height after which tx will be rejected
       * </pre>
       *
       * <code>uint32 expiry_height = 2;</code>
       */
      public Builder clearExpiryHeight() {
        copyOnWrite();
        instance.clearExpiryHeight();
        return this;
      }

      /**
       * <pre>
       * use a fee algorithm defined in ZIP-0317
       * </pre>
       *
       * <code>bool zip_0317 = 3;</code>
       */
      @java.lang.Override
      public boolean getZip0317() {
        return instance.getZip0317();
      }
      /**
       * <pre>
       * use a fee algorithm defined in ZIP-0317
       * </pre>
       *
       * <code>bool zip_0317 = 3;</code>
       */
      public Builder setZip0317(boolean value) {
        copyOnWrite();
        instance.setZip0317(value);
        return this;
      }
      /**
       * <pre>
       * use a fee algorithm defined in ZIP-0317
       * </pre>
       *
       * <code>bool zip_0317 = 3;</code>
       */
      public Builder clearZip0317() {
        copyOnWrite();
        instance.clearZip0317();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new TransactionBuilderExtraData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "branchId_",
              "expiryHeight_",
              "zip0317_",
            };
            java.lang.String info =
                "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\n" +
                "\u0002\u000b\u0003\u0007";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<TransactionBuilderExtraData> parser = PARSER;
          if (parser == null) {
            synchronized (TransactionBuilderExtraData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<TransactionBuilderExtraData>(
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


    private static final TransactionBuilderExtraData DEFAULT_INSTANCE;
    static {
      TransactionBuilderExtraData defaultInstance = new TransactionBuilderExtraData();
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        TransactionBuilderExtraData.class, defaultInstance);
    }

    public static TransactionBuilderExtraData getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<TransactionBuilderExtraData> PARSER;

    public static com.google.protobuf.Parser<TransactionBuilderExtraData> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface TransactionBuilderExtraDataOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <pre>
     * branch ID
     * </pre>
     *
     * <code>bytes branch_id = 1;</code>
     */
    com.google.protobuf.ByteString getBranchId();

    /**
     * <pre>
     * Block height after which tx will be rejected
     * </pre>
     *
     * <code>uint32 expiry_height = 2;</code>
     */
    int getExpiryHeight();

    /**
     * <pre>
     * use a fee algorithm defined in ZIP-0317
     * </pre>
     *
     * <code>bool zip_0317 = 3;</code>
     */
    boolean getZip0317();
  }

}
