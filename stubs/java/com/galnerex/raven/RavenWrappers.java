/*
 * Stand-in for the wrapper messages of the Raven device SDK's protobuf schema (com.galnerex.raven), which
 * com.galnerex.raven.RavenEld (protobuf-lite 3.0 generated code) uses for its optional fields. Each is a
 * one-field message, the value in field 1, written for the protobuf-lite 3.0 API with the members
 * RavenEld calls.
 */
package com.galnerex.raven;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Each of the four wrappers below has fewer members than protoc-generated lite code for such a
 * message: there are no static parseFrom overloads, no newBuilder without arguments, and no
 * Builder methods to set or clear the value. So here a value can only be read through getValue,
 * parsed through parser(), or copied from a prototype with newBuilder(prototype).
 */
public final class RavenWrappers {

  private RavenWrappers() {
  }

  /**
   * Wraps a parse error the way dynamicMethod must hand it on (it cannot throw checked exceptions).
   */
  static RuntimeException parseFailure(IOException e, GeneratedMessageLite<?, ?> unfinished) {
    InvalidProtocolBufferException error = e instanceof InvalidProtocolBufferException
        ? (InvalidProtocolBufferException) e : new InvalidProtocolBufferException(e.getMessage());
    return new RuntimeException(error.setUnfinishedMessage(unfinished));
  }

  public static final class Int32Value extends GeneratedMessageLite<Int32Value, Int32Value.Builder> {
    private static final Int32Value DEFAULT_INSTANCE = new Int32Value();
    private static volatile Parser<Int32Value> PARSER;
    private int value_ = 0;

    static {
      DEFAULT_INSTANCE.makeImmutable();
    }

    private Int32Value() {
    }

    public int getValue() {
      return value_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (value_ != 0) {
        output.writeInt32(1, value_);
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = value_ != 0 ? CodedOutputStream.computeInt32Size(1, value_) : 0;
      memoizedSerializedSize = size;
      return size;
    }

    public static Int32Value getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<Int32Value> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static Builder newBuilder(Int32Value prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Int32Value, Builder> {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE:
          return new Int32Value();
        case NEW_BUILDER:
          return new Builder();
        case MAKE_IMMUTABLE:
          return null;
        case VISIT: {
          Int32Value other = (Int32Value) arg1;
          value_ = ((Visitor) arg0).visitInt(value_ != 0, value_, other.value_ != 0, other.value_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
              if (tag == 8) {
                value_ = input.readInt32();
              } else if (!input.skipField(tag)) {
                break;
              }
            }
          } catch (IOException e) {
            throw parseFailure(e, this);
          }
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER:
          if (PARSER == null) {
            synchronized (Int32Value.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<Int32Value>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        default: // IS_INITIALIZED (no required fields), GET_DEFAULT_INSTANCE
          return DEFAULT_INSTANCE;
      }
    }
  }

  public static final class FloatValue extends GeneratedMessageLite<FloatValue, FloatValue.Builder> {
    private static final FloatValue DEFAULT_INSTANCE = new FloatValue();
    private static volatile Parser<FloatValue> PARSER;
    private float value_ = 0F;

    static {
      DEFAULT_INSTANCE.makeImmutable();
    }

    private FloatValue() {
    }

    public float getValue() {
      return value_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (value_ != 0F) {
        output.writeFloat(1, value_);
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = value_ != 0F ? CodedOutputStream.computeFloatSize(1, value_) : 0;
      memoizedSerializedSize = size;
      return size;
    }

    public static FloatValue getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<FloatValue> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static Builder newBuilder(FloatValue prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<FloatValue, Builder> {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE:
          return new FloatValue();
        case NEW_BUILDER:
          return new Builder();
        case MAKE_IMMUTABLE:
          return null;
        case VISIT: {
          FloatValue other = (FloatValue) arg1;
          value_ = ((Visitor) arg0).visitFloat(value_ != 0F, value_, other.value_ != 0F, other.value_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
              if (tag == 13) {
                value_ = input.readFloat();
              } else if (!input.skipField(tag)) {
                break;
              }
            }
          } catch (IOException e) {
            throw parseFailure(e, this);
          }
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER:
          if (PARSER == null) {
            synchronized (FloatValue.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<FloatValue>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        default: // IS_INITIALIZED (no required fields), GET_DEFAULT_INSTANCE
          return DEFAULT_INSTANCE;
      }
    }
  }

  public static final class DoubleValue extends GeneratedMessageLite<DoubleValue, DoubleValue.Builder> {
    private static final DoubleValue DEFAULT_INSTANCE = new DoubleValue();
    private static volatile Parser<DoubleValue> PARSER;
    private double value_ = 0D;

    static {
      DEFAULT_INSTANCE.makeImmutable();
    }

    private DoubleValue() {
    }

    public double getValue() {
      return value_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (value_ != 0D) {
        output.writeDouble(1, value_);
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = value_ != 0D ? CodedOutputStream.computeDoubleSize(1, value_) : 0;
      memoizedSerializedSize = size;
      return size;
    }

    public static DoubleValue getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<DoubleValue> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static Builder newBuilder(DoubleValue prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<DoubleValue, Builder> {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE:
          return new DoubleValue();
        case NEW_BUILDER:
          return new Builder();
        case MAKE_IMMUTABLE:
          return null;
        case VISIT: {
          DoubleValue other = (DoubleValue) arg1;
          value_ = ((Visitor) arg0).visitDouble(value_ != 0D, value_, other.value_ != 0D, other.value_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
              if (tag == 9) {
                value_ = input.readDouble();
              } else if (!input.skipField(tag)) {
                break;
              }
            }
          } catch (IOException e) {
            throw parseFailure(e, this);
          }
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER:
          if (PARSER == null) {
            synchronized (DoubleValue.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<DoubleValue>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        default: // IS_INITIALIZED (no required fields), GET_DEFAULT_INSTANCE
          return DEFAULT_INSTANCE;
      }
    }
  }

  public static final class StringValue extends GeneratedMessageLite<StringValue, StringValue.Builder> {
    private static final StringValue DEFAULT_INSTANCE = new StringValue();
    private static volatile Parser<StringValue> PARSER;
    private String value_ = "";

    static {
      DEFAULT_INSTANCE.makeImmutable();
    }

    private StringValue() {
    }

    public String getValue() {
      return value_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (!value_.isEmpty()) {
        output.writeString(1, value_);
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = !value_.isEmpty() ? CodedOutputStream.computeStringSize(1, value_) : 0;
      memoizedSerializedSize = size;
      return size;
    }

    public static StringValue getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<StringValue> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static Builder newBuilder(StringValue prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<StringValue, Builder> {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE:
          return new StringValue();
        case NEW_BUILDER:
          return new Builder();
        case MAKE_IMMUTABLE:
          return null;
        case VISIT: {
          StringValue other = (StringValue) arg1;
          value_ = ((Visitor) arg0).visitString(!value_.isEmpty(), value_, !other.value_.isEmpty(), other.value_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
              if (tag == 10) {
                value_ = input.readStringRequireUtf8();
              } else if (!input.skipField(tag)) {
                break;
              }
            }
          } catch (IOException e) {
            throw parseFailure(e, this);
          }
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER:
          if (PARSER == null) {
            synchronized (StringValue.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<StringValue>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        default: // IS_INITIALIZED (no required fields), GET_DEFAULT_INSTANCE
          return DEFAULT_INSTANCE;
      }
    }
  }
}
