/*
 * Declares six lite protocol-buffer message types, each an immutable value class paired with a
 * Builder that edits a private working copy and hands it out on build(). Messages are filled
 * either through a Builder, whose public setters run copyOnWrite and then forward to private
 * mutators on the message, or through the static parseFrom and parseDelimitedFrom methods, which
 * pass bytes to the library and come back through the MERGE_FROM_STREAM case of dynamicMethod.
 * writeTo and getSerializedSize walk the fields in ascending number order and must apply the same
 * skip rules, because the cached size is what frames a message when it is nested or
 * length-prefixed. ELDLiveRecord keeps most readings in RavenWrappers holder messages, so an unset
 * reading (null) stays distinct from a zero one. ELDUnidentifiedDriverRecordList and
 * ELDUnidentifiedDriverTripList carry repeated messages, the other three hold only scalars, and
 * every type shares one frozen DEFAULT_INSTANCE and one lazily created PARSER.
 */
package com.galnerex.raven;

/**
 * Holder for the nested message types and their read-only interfaces; it carries no state of its
 * own.
 */
public final class RavenEld {

  /**
   * Private and empty, so the outer class is never instantiated; it only scopes the nested types.
   */
  private RavenEld() {
  }

  /**
   * The body is empty: none of the messages declared here define extensions, so the registry
   * passed in is left exactly as it was.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Read-only view shared by ELDLiveRecord and its Builder, so code that only reads can accept
   * either. For each holder-typed field, hasX reports whether a holder is present and getX never
   * returns null, falling back to that wrapper's default instance; sequenceId and timestamp have
   * no has-method and read 0 when unset.
   */
  public interface ELDLiveRecordOrBuilder extends
      // @@protoc_insertion_point(interface_extends:ELDLiveRecord)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional int32 sequenceId = 1;</code>
     */
    int getSequenceId();

    /**
     * <code>optional int64 timestamp = 2;</code>
     */
    long getTimestamp();

    /**
     * <code>optional .Int32Value speed = 3;</code>
     */
    boolean hasSpeed();
    /**
     * <code>optional .Int32Value speed = 3;</code>
     */
    RavenWrappers.Int32Value getSpeed();

    /**
     * <code>optional .FloatValue engineHours = 4;</code>
     */
    boolean hasEngineHours();
    /**
     * <code>optional .FloatValue engineHours = 4;</code>
     */
    RavenWrappers.FloatValue getEngineHours();

    /**
     * <code>optional .Int32Value odometer = 5;</code>
     */
    boolean hasOdometer();
    /**
     * <code>optional .Int32Value odometer = 5;</code>
     */
    RavenWrappers.Int32Value getOdometer();

    /**
     * <code>optional .Int32Value rpm = 6;</code>
     */
    boolean hasRpm();
    /**
     * <code>optional .Int32Value rpm = 6;</code>
     */
    RavenWrappers.Int32Value getRpm();

    /**
     * <code>optional .DoubleValue latitude = 7;</code>
     */
    boolean hasLatitude();
    /**
     * <code>optional .DoubleValue latitude = 7;</code>
     */
    RavenWrappers.DoubleValue getLatitude();

    /**
     * <code>optional .DoubleValue longitude = 8;</code>
     */
    boolean hasLongitude();
    /**
     * <code>optional .DoubleValue longitude = 8;</code>
     */
    RavenWrappers.DoubleValue getLongitude();

    /**
     * <code>optional .FloatValue accuracy = 9;</code>
     */
    boolean hasAccuracy();
    /**
     * <code>optional .FloatValue accuracy = 9;</code>
     */
    RavenWrappers.FloatValue getAccuracy();

    /**
     * <code>optional .Int32Value calculatedOdometer = 10;</code>
     */
    boolean hasCalculatedOdometer();
    /**
     * <code>optional .Int32Value calculatedOdometer = 10;</code>
     */
    RavenWrappers.Int32Value getCalculatedOdometer();

    /**
     * <code>optional .FloatValue calculatedEngineHours = 11;</code>
     */
    boolean hasCalculatedEngineHours();
    /**
     * <code>optional .FloatValue calculatedEngineHours = 11;</code>
     */
    RavenWrappers.FloatValue getCalculatedEngineHours();

    /**
     * <code>optional .StringValue vin = 12;</code>
     */
    boolean hasVin();
    /**
     * <code>optional .StringValue vin = 12;</code>
     */
    RavenWrappers.StringValue getVin();

    /**
     * <code>optional .StringValue ravenSerial = 13;</code>
     */
    boolean hasRavenSerial();
    /**
     * <code>optional .StringValue ravenSerial = 13;</code>
     */
    RavenWrappers.StringValue getRavenSerial();

    /**
     * <code>optional .StringValue ravenFirmware = 14;</code>
     */
    boolean hasRavenFirmware();
    /**
     * <code>optional .StringValue ravenFirmware = 14;</code>
     */
    RavenWrappers.StringValue getRavenFirmware();

    /**
     * <code>optional .FloatValue bearing = 15;</code>
     */
    boolean hasBearing();
    /**
     * <code>optional .FloatValue bearing = 15;</code>
     */
    RavenWrappers.FloatValue getBearing();
  }
  /**
   * Protobuf type {@code ELDLiveRecord}
   */
  public  static final class ELDLiveRecord extends
      com.google.protobuf.GeneratedMessageLite<
          ELDLiveRecord, ELDLiveRecord.Builder> implements
      // @@protoc_insertion_point(message_implements:ELDLiveRecord)
      ELDLiveRecordOrBuilder {
    /**
     * Private so instances come only from DEFAULT_INSTANCE, NEW_MUTABLE_INSTANCE or a Builder;
     * every holder field starts null, which means absent, and the two plain numbers start at 0.
     */
    private ELDLiveRecord() {
    }
    /**
     * Field numbers are part of the wire format: changing one makes bytes written earlier decode
     * into the wrong field, and the tag constants in the MERGE_FROM_STREAM switch are derived from
     * these numbers and must change with them.
     */
    public static final int SEQUENCEID_FIELD_NUMBER = 1;
    /**
     * Plain int with no presence flag: 0 means both unset and zero, and writeTo leaves a 0 off the
     * wire entirely.
     */
    private int sequenceId_;
    /**
     * <code>optional int32 sequenceId = 1;</code>
     */
    public int getSequenceId() {
      return sequenceId_;
    }
    /**
     * <code>optional int32 sequenceId = 1;</code>
     */
    private void setSequenceId(int value) {
      
      // Private: outside code changes the value through Builder.setSequenceId, which runs
      // copyOnWrite first so a message already returned by build() is not altered.
      sequenceId_ = value;
    }
    /**
     * <code>optional int32 sequenceId = 1;</code>
     */
    private void clearSequenceId() {
      
      // Resetting to 0 is indistinguishable from never having set the field; the value disappears
      // from the encoding.
      sequenceId_ = 0;
    }

    /**
     * Field 2 arrives under tag 16 (2 << 3 | varint type 0) in the parse loop.
     */
    public static final int TIMESTAMP_FIELD_NUMBER = 2;
    /**
     * int64 with no presence flag; 0L is the unset value and is not serialized. No unit is defined
     * here.
     */
    private long timestamp_;
    /**
     * <code>optional int64 timestamp = 2;</code>
     */
    public long getTimestamp() {
      return timestamp_;
    }
    /**
     * <code>optional int64 timestamp = 2;</code>
     */
    private void setTimestamp(long value) {
      
      timestamp_ = value;
    }
    /**
     * <code>optional int64 timestamp = 2;</code>
     */
    private void clearTimestamp() {
      
      timestamp_ = 0L;
    }

    /**
     * Field 3 and the holder fields after it are length-delimited, so the parse loop sees speed
     * under tag 26 (3 << 3 | 2).
     */
    public static final int SPEED_FIELD_NUMBER = 3;
    /**
     * Null means absent. A non-null holder, even one equal to the default instance, counts as
     * present and is serialized as a field-3 entry with an empty body.
     */
    private RavenWrappers.Int32Value speed_;
    /**
     * <code>optional .Int32Value speed = 3;</code>
     */
    @Override
    public boolean hasSpeed() {
      // Presence is a plain null check, so an explicitly set holder carrying 0 still reports true;
      // this is how the message tells a reported zero from a missing reading.
      return speed_ != null;
    }
    /**
     * <code>optional .Int32Value speed = 3;</code>
     */
    @Override
    public RavenWrappers.Int32Value getSpeed() {
      // Never returns null: when absent the shared default Int32Value comes back, so callers must
      // ask hasSpeed to tell missing from zero.
      return speed_ == null ? RavenWrappers.Int32Value.getDefaultInstance() : speed_;
    }
    /**
     * <code>optional .Int32Value speed = 3;</code>
     */
    private void setSpeed(RavenWrappers.Int32Value value) {
      // Calling getClass() on null throws NullPointerException, so a null argument is rejected
      // before the field is touched; clearSpeed is the way to remove the value.
      value.getClass();
  speed_ = value;
      
      }
    /**
     * <code>optional .Int32Value speed = 3;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeSpeed(RavenWrappers.Int32Value value) {
      // Merging only combines with a real existing value: when speed_ is null, or is the shared
      // default instance by reference, the incoming value simply replaces it; otherwise value is
      // laid over a copy of the current holder.
      if (speed_ != null &&
          speed_ != RavenWrappers.Int32Value.getDefaultInstance()) {
        // Builds a fresh holder from speed_ with value merged in, rather than changing speed_
        // itself, since a holder can be referenced from more than one message. buildPartial
        // returns the result without an initialization check.
        speed_ =
          RavenWrappers.Int32Value.newBuilder(speed_).mergeFrom(value).buildPartial();
      } else {
        // Replacing here also avoids copying an empty default holder just to merge into it.
        speed_ = value;
      }
      
    }
    /**
     * <code>optional .Int32Value speed = 3;</code>
     */
    private void clearSpeed() {  speed_ = null;
      
    }

    /**
     * Field 4 arrives under tag 34 (4 << 3 | 2) in the parse loop.
     */
    public static final int ENGINEHOURS_FIELD_NUMBER = 4;
    /**
     * Same presence rules as speed_: null means absent, any non-null FloatValue counts as present.
     */
    private RavenWrappers.FloatValue engineHours_;
    /**
     * <code>optional .FloatValue engineHours = 4;</code>
     */
    @Override
    public boolean hasEngineHours() {
      return engineHours_ != null;
    }
    /**
     * <code>optional .FloatValue engineHours = 4;</code>
     */
    @Override
    public RavenWrappers.FloatValue getEngineHours() {
      // Falls back to the default FloatValue, so an absent value and a holder set to its default
      // read alike; only hasEngineHours separates them.
      return engineHours_ == null ? RavenWrappers.FloatValue.getDefaultInstance() : engineHours_;
    }
    /**
     * <code>optional .FloatValue engineHours = 4;</code>
     */
    private void setEngineHours(RavenWrappers.FloatValue value) {
      // Null is rejected through the NullPointerException from getClass(); the field keeps its
      // previous value in that case.
      value.getClass();
  engineHours_ = value;
      
      }
    /**
     * <code>optional .FloatValue engineHours = 4;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeEngineHours(RavenWrappers.FloatValue value) {
      // Same replace-or-merge rule as mergeSpeed: the reference comparison against the default
      // instance decides whether there is anything worth merging into.
      if (engineHours_ != null &&
          engineHours_ != RavenWrappers.FloatValue.getDefaultInstance()) {
        engineHours_ =
          RavenWrappers.FloatValue.newBuilder(engineHours_).mergeFrom(value).buildPartial();
      } else {
        engineHours_ = value;
      }
      
    }
    /**
     * <code>optional .FloatValue engineHours = 4;</code>
     */
    private void clearEngineHours() {  engineHours_ = null;
      
    }

    /**
     * Field 5 arrives under tag 42 (5 << 3 | 2) in the parse loop.
     */
    public static final int ODOMETER_FIELD_NUMBER = 5;
    private RavenWrappers.Int32Value odometer_;
    /**
     * <code>optional .Int32Value odometer = 5;</code>
     */
    @Override
    public boolean hasOdometer() {
      return odometer_ != null;
    }
    /**
     * <code>optional .Int32Value odometer = 5;</code>
     */
    @Override
    public RavenWrappers.Int32Value getOdometer() {
      // Never null; callers compare against hasOdometer rather than against 0 to know whether a
      // value was reported.
      return odometer_ == null ? RavenWrappers.Int32Value.getDefaultInstance() : odometer_;
    }
    /**
     * <code>optional .Int32Value odometer = 5;</code>
     */
    private void setOdometer(RavenWrappers.Int32Value value) {
      value.getClass();
  odometer_ = value;
      
      }
    /**
     * <code>optional .Int32Value odometer = 5;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeOdometer(RavenWrappers.Int32Value value) {
      // If odometer_ is set and not the default instance, the fields set in value overwrite those
      // in a copy of odometer_ and the rest of the copy is kept.
      if (odometer_ != null &&
          odometer_ != RavenWrappers.Int32Value.getDefaultInstance()) {
        odometer_ =
          RavenWrappers.Int32Value.newBuilder(odometer_).mergeFrom(value).buildPartial();
      } else {
        odometer_ = value;
      }
      
    }
    /**
     * <code>optional .Int32Value odometer = 5;</code>
     */
    private void clearOdometer() {  odometer_ = null;
      
    }

    /**
     * Field 6 arrives under tag 50 (6 << 3 | 2) in the parse loop.
     */
    public static final int RPM_FIELD_NUMBER = 6;
    private RavenWrappers.Int32Value rpm_;
    /**
     * <code>optional .Int32Value rpm = 6;</code>
     */
    @Override
    public boolean hasRpm() {
      // True whenever a holder was set, parsed or merged in, regardless of the number it carries.
      return rpm_ != null;
    }
    /**
     * <code>optional .Int32Value rpm = 6;</code>
     */
    @Override
    public RavenWrappers.Int32Value getRpm() {
      return rpm_ == null ? RavenWrappers.Int32Value.getDefaultInstance() : rpm_;
    }
    /**
     * <code>optional .Int32Value rpm = 6;</code>
     */
    private void setRpm(RavenWrappers.Int32Value value) {
      value.getClass();
  rpm_ = value;
      
      }
    /**
     * <code>optional .Int32Value rpm = 6;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeRpm(RavenWrappers.Int32Value value) {
      if (rpm_ != null &&
          rpm_ != RavenWrappers.Int32Value.getDefaultInstance()) {
        rpm_ =
          RavenWrappers.Int32Value.newBuilder(rpm_).mergeFrom(value).buildPartial();
      } else {
        rpm_ = value;
      }
      
    }
    /**
     * <code>optional .Int32Value rpm = 6;</code>
     */
    private void clearRpm() {  rpm_ = null;
      
    }

    /**
     * Field 7 arrives under tag 58 (7 << 3 | 2) in the parse loop.
     */
    public static final int LATITUDE_FIELD_NUMBER = 7;
    /**
     * Holds a DoubleValue holder; null means absent, unlike a plain double where 0.0 would be
     * indistinguishable from unset.
     */
    private RavenWrappers.DoubleValue latitude_;
    /**
     * <code>optional .DoubleValue latitude = 7;</code>
     */
    @Override
    public boolean hasLatitude() {
      return latitude_ != null;
    }
    /**
     * <code>optional .DoubleValue latitude = 7;</code>
     */
    @Override
    public RavenWrappers.DoubleValue getLatitude() {
      // A missing latitude reads as the default DoubleValue, never null; check hasLatitude before
      // using its value.
      return latitude_ == null ? RavenWrappers.DoubleValue.getDefaultInstance() : latitude_;
    }
    /**
     * <code>optional .DoubleValue latitude = 7;</code>
     */
    private void setLatitude(RavenWrappers.DoubleValue value) {
      // Null is refused via getClass(); to drop the value, clearLatitude sets the field back to
      // null.
      value.getClass();
  latitude_ = value;
      
      }
    /**
     * <code>optional .DoubleValue latitude = 7;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeLatitude(RavenWrappers.DoubleValue value) {
      if (latitude_ != null &&
          latitude_ != RavenWrappers.DoubleValue.getDefaultInstance()) {
        latitude_ =
          RavenWrappers.DoubleValue.newBuilder(latitude_).mergeFrom(value).buildPartial();
      } else {
        latitude_ = value;
      }
      
    }
    /**
     * <code>optional .DoubleValue latitude = 7;</code>
     */
    private void clearLatitude() {  latitude_ = null;
      
    }

    /**
     * Field 8 arrives under tag 66 (8 << 3 | 2) in the parse loop.
     */
    public static final int LONGITUDE_FIELD_NUMBER = 8;
    private RavenWrappers.DoubleValue longitude_;
    /**
     * <code>optional .DoubleValue longitude = 8;</code>
     */
    @Override
    public boolean hasLongitude() {
      return longitude_ != null;
    }
    /**
     * <code>optional .DoubleValue longitude = 8;</code>
     */
    @Override
    public RavenWrappers.DoubleValue getLongitude() {
      return longitude_ == null ? RavenWrappers.DoubleValue.getDefaultInstance() : longitude_;
    }
    /**
     * <code>optional .DoubleValue longitude = 8;</code>
     */
    private void setLongitude(RavenWrappers.DoubleValue value) {
      value.getClass();
  longitude_ = value;
      
      }
    /**
     * <code>optional .DoubleValue longitude = 8;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeLongitude(RavenWrappers.DoubleValue value) {
      // Same merge rule as the other holders: into an absent or default value it replaces,
      // otherwise it combines with a copy through a DoubleValue builder.
      if (longitude_ != null &&
          longitude_ != RavenWrappers.DoubleValue.getDefaultInstance()) {
        longitude_ =
          RavenWrappers.DoubleValue.newBuilder(longitude_).mergeFrom(value).buildPartial();
      } else {
        longitude_ = value;
      }
      
    }
    /**
     * <code>optional .DoubleValue longitude = 8;</code>
     */
    private void clearLongitude() {  longitude_ = null;
      
    }

    /**
     * Field 9 arrives under tag 74 (9 << 3 | 2) in the parse loop.
     */
    public static final int ACCURACY_FIELD_NUMBER = 9;
    private RavenWrappers.FloatValue accuracy_;
    /**
     * <code>optional .FloatValue accuracy = 9;</code>
     */
    @Override
    public boolean hasAccuracy() {
      return accuracy_ != null;
    }
    /**
     * <code>optional .FloatValue accuracy = 9;</code>
     */
    @Override
    public RavenWrappers.FloatValue getAccuracy() {
      // Falls back to the default FloatValue when absent, so reading never needs a null check.
      return accuracy_ == null ? RavenWrappers.FloatValue.getDefaultInstance() : accuracy_;
    }
    /**
     * <code>optional .FloatValue accuracy = 9;</code>
     */
    private void setAccuracy(RavenWrappers.FloatValue value) {
      value.getClass();
  accuracy_ = value;
      
      }
    /**
     * <code>optional .FloatValue accuracy = 9;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeAccuracy(RavenWrappers.FloatValue value) {
      if (accuracy_ != null &&
          accuracy_ != RavenWrappers.FloatValue.getDefaultInstance()) {
        accuracy_ =
          RavenWrappers.FloatValue.newBuilder(accuracy_).mergeFrom(value).buildPartial();
      } else {
        accuracy_ = value;
      }
      
    }
    /**
     * <code>optional .FloatValue accuracy = 9;</code>
     */
    private void clearAccuracy() {  accuracy_ = null;
      
    }

    /**
     * Field 10 arrives under tag 82 (10 << 3 | 2) in the parse loop; the tag still fits in one
     * byte because it is below 128.
     */
    public static final int CALCULATEDODOMETER_FIELD_NUMBER = 10;
    private RavenWrappers.Int32Value calculatedOdometer_;
    /**
     * <code>optional .Int32Value calculatedOdometer = 10;</code>
     */
    @Override
    public boolean hasCalculatedOdometer() {
      return calculatedOdometer_ != null;
    }
    /**
     * <code>optional .Int32Value calculatedOdometer = 10;</code>
     */
    @Override
    public RavenWrappers.Int32Value getCalculatedOdometer() {
      // Kept separately from odometer_: each has its own presence, so either can be set without
      // the other.
      return calculatedOdometer_ == null ? RavenWrappers.Int32Value.getDefaultInstance() : calculatedOdometer_;
    }
    /**
     * <code>optional .Int32Value calculatedOdometer = 10;</code>
     */
    private void setCalculatedOdometer(RavenWrappers.Int32Value value) {
      value.getClass();
  calculatedOdometer_ = value;
      
      }
    /**
     * <code>optional .Int32Value calculatedOdometer = 10;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeCalculatedOdometer(RavenWrappers.Int32Value value) {
      if (calculatedOdometer_ != null &&
          calculatedOdometer_ != RavenWrappers.Int32Value.getDefaultInstance()) {
        calculatedOdometer_ =
          RavenWrappers.Int32Value.newBuilder(calculatedOdometer_).mergeFrom(value).buildPartial();
      } else {
        calculatedOdometer_ = value;
      }
      
    }
    /**
     * <code>optional .Int32Value calculatedOdometer = 10;</code>
     */
    private void clearCalculatedOdometer() {  calculatedOdometer_ = null;
      
    }

    /**
     * Field 11 arrives under tag 90 (11 << 3 | 2) in the parse loop.
     */
    public static final int CALCULATEDENGINEHOURS_FIELD_NUMBER = 11;
    private RavenWrappers.FloatValue calculatedEngineHours_;
    /**
     * <code>optional .FloatValue calculatedEngineHours = 11;</code>
     */
    @Override
    public boolean hasCalculatedEngineHours() {
      return calculatedEngineHours_ != null;
    }
    /**
     * <code>optional .FloatValue calculatedEngineHours = 11;</code>
     */
    @Override
    public RavenWrappers.FloatValue getCalculatedEngineHours() {
      // Separate from engineHours_ with its own presence; a missing value reads as the default
      // FloatValue.
      return calculatedEngineHours_ == null ? RavenWrappers.FloatValue.getDefaultInstance() : calculatedEngineHours_;
    }
    /**
     * <code>optional .FloatValue calculatedEngineHours = 11;</code>
     */
    private void setCalculatedEngineHours(RavenWrappers.FloatValue value) {
      value.getClass();
  calculatedEngineHours_ = value;
      
      }
    /**
     * <code>optional .FloatValue calculatedEngineHours = 11;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeCalculatedEngineHours(RavenWrappers.FloatValue value) {
      if (calculatedEngineHours_ != null &&
          calculatedEngineHours_ != RavenWrappers.FloatValue.getDefaultInstance()) {
        calculatedEngineHours_ =
          RavenWrappers.FloatValue.newBuilder(calculatedEngineHours_).mergeFrom(value).buildPartial();
      } else {
        calculatedEngineHours_ = value;
      }
      
    }
    /**
     * <code>optional .FloatValue calculatedEngineHours = 11;</code>
     */
    private void clearCalculatedEngineHours() {  calculatedEngineHours_ = null;
      
    }

    /**
     * Field 12 arrives under tag 98 (12 << 3 | 2) in the parse loop.
     */
    public static final int VIN_FIELD_NUMBER = 12;
    /**
     * Text is wrapped in a StringValue holder, so an absent value (null) can be told apart from an
     * empty one.
     */
    private RavenWrappers.StringValue vin_;
    /**
     * <code>optional .StringValue vin = 12;</code>
     */
    @Override
    public boolean hasVin() {
      return vin_ != null;
    }
    /**
     * <code>optional .StringValue vin = 12;</code>
     */
    @Override
    public RavenWrappers.StringValue getVin() {
      // Never null; when absent the default StringValue is returned.
      return vin_ == null ? RavenWrappers.StringValue.getDefaultInstance() : vin_;
    }
    /**
     * <code>optional .StringValue vin = 12;</code>
     */
    private void setVin(RavenWrappers.StringValue value) {
      // Null is rejected by the getClass() call, throwing NullPointerException.
      value.getClass();
  vin_ = value;
      
      }
    /**
     * <code>optional .StringValue vin = 12;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeVin(RavenWrappers.StringValue value) {
      if (vin_ != null &&
          vin_ != RavenWrappers.StringValue.getDefaultInstance()) {
        vin_ =
          RavenWrappers.StringValue.newBuilder(vin_).mergeFrom(value).buildPartial();
      } else {
        vin_ = value;
      }
      
    }
    /**
     * <code>optional .StringValue vin = 12;</code>
     */
    private void clearVin() {  vin_ = null;
      
    }

    /**
     * Field 13 arrives under tag 106 (13 << 3 | 2) in the parse loop.
     */
    public static final int RAVENSERIAL_FIELD_NUMBER = 13;
    private RavenWrappers.StringValue ravenSerial_;
    /**
     * <code>optional .StringValue ravenSerial = 13;</code>
     */
    @Override
    public boolean hasRavenSerial() {
      return ravenSerial_ != null;
    }
    /**
     * <code>optional .StringValue ravenSerial = 13;</code>
     */
    @Override
    public RavenWrappers.StringValue getRavenSerial() {
      return ravenSerial_ == null ? RavenWrappers.StringValue.getDefaultInstance() : ravenSerial_;
    }
    /**
     * <code>optional .StringValue ravenSerial = 13;</code>
     */
    private void setRavenSerial(RavenWrappers.StringValue value) {
      value.getClass();
  ravenSerial_ = value;
      
      }
    /**
     * <code>optional .StringValue ravenSerial = 13;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeRavenSerial(RavenWrappers.StringValue value) {
      // Replace-or-merge follows the same rule as every other holder field of this message.
      if (ravenSerial_ != null &&
          ravenSerial_ != RavenWrappers.StringValue.getDefaultInstance()) {
        ravenSerial_ =
          RavenWrappers.StringValue.newBuilder(ravenSerial_).mergeFrom(value).buildPartial();
      } else {
        ravenSerial_ = value;
      }
      
    }
    /**
     * <code>optional .StringValue ravenSerial = 13;</code>
     */
    private void clearRavenSerial() {  ravenSerial_ = null;
      
    }

    /**
     * Field 14 arrives under tag 114 (14 << 3 | 2) in the parse loop.
     */
    public static final int RAVENFIRMWARE_FIELD_NUMBER = 14;
    private RavenWrappers.StringValue ravenFirmware_;
    /**
     * <code>optional .StringValue ravenFirmware = 14;</code>
     */
    @Override
    public boolean hasRavenFirmware() {
      return ravenFirmware_ != null;
    }
    /**
     * <code>optional .StringValue ravenFirmware = 14;</code>
     */
    @Override
    public RavenWrappers.StringValue getRavenFirmware() {
      // Default StringValue when absent; use hasRavenFirmware to know whether it was supplied.
      return ravenFirmware_ == null ? RavenWrappers.StringValue.getDefaultInstance() : ravenFirmware_;
    }
    /**
     * <code>optional .StringValue ravenFirmware = 14;</code>
     */
    private void setRavenFirmware(RavenWrappers.StringValue value) {
      value.getClass();
  ravenFirmware_ = value;
      
      }
    /**
     * <code>optional .StringValue ravenFirmware = 14;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeRavenFirmware(RavenWrappers.StringValue value) {
      if (ravenFirmware_ != null &&
          ravenFirmware_ != RavenWrappers.StringValue.getDefaultInstance()) {
        ravenFirmware_ =
          RavenWrappers.StringValue.newBuilder(ravenFirmware_).mergeFrom(value).buildPartial();
      } else {
        ravenFirmware_ = value;
      }
      
    }
    /**
     * <code>optional .StringValue ravenFirmware = 14;</code>
     */
    private void clearRavenFirmware() {  ravenFirmware_ = null;
      
    }

    /**
     * Field 15 is the highest here and arrives under tag 122 (15 << 3 | 2); field 16 and above
     * would need a two-byte tag.
     */
    public static final int BEARING_FIELD_NUMBER = 15;
    private RavenWrappers.FloatValue bearing_;
    /**
     * <code>optional .FloatValue bearing = 15;</code>
     */
    @Override
    public boolean hasBearing() {
      return bearing_ != null;
    }
    /**
     * <code>optional .FloatValue bearing = 15;</code>
     */
    @Override
    public RavenWrappers.FloatValue getBearing() {
      // Default FloatValue when absent, so a missing value and a present default read the same
      // through this getter.
      return bearing_ == null ? RavenWrappers.FloatValue.getDefaultInstance() : bearing_;
    }
    /**
     * <code>optional .FloatValue bearing = 15;</code>
     */
    private void setBearing(RavenWrappers.FloatValue value) {
      value.getClass();
  bearing_ = value;
      
      }
    /**
     * <code>optional .FloatValue bearing = 15;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeBearing(RavenWrappers.FloatValue value) {
      // Same replace-or-merge rule as the other holders, keyed on null and on reference equality
      // with the default instance.
      if (bearing_ != null &&
          bearing_ != RavenWrappers.FloatValue.getDefaultInstance()) {
        bearing_ =
          RavenWrappers.FloatValue.newBuilder(bearing_).mergeFrom(value).buildPartial();
      } else {
        bearing_ = value;
      }
      
    }
    /**
     * <code>optional .FloatValue bearing = 15;</code>
     */
    private void clearBearing() {  bearing_ = null;
      
    }

    /**
     * Writes fields in ascending number order, skipping zero scalars and null holders; each
     * present holder goes out as a nested length-delimited message. The skip conditions here must
     * match getSerializedSize exactly, because enclosing messages use the cached size as this
     * message's length prefix.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // For example sequenceId_ = 5 writes tag byte 8 (1 << 3 | 0) then the byte 5; a negative
      // value such as -1 is sign-extended and takes 10 varint bytes.
      if (sequenceId_ != 0) {
        output.writeInt32(1, sequenceId_);
      }
      // timestamp_ = 1000 writes tag byte 16 and a 2-byte varint, since 1000 needs 10 bits and a
      // varint byte holds 7.
      if (timestamp_ != 0L) {
        output.writeInt64(2, timestamp_);
      }
      // Tested on the field directly; getSpeed() then returns speed_ itself because it is non-null
      // here.
      if (speed_ != null) {
        output.writeMessage(3, getSpeed());
      }
      if (engineHours_ != null) {
        output.writeMessage(4, getEngineHours());
      }
      if (odometer_ != null) {
        output.writeMessage(5, getOdometer());
      }
      if (rpm_ != null) {
        output.writeMessage(6, getRpm());
      }
      if (latitude_ != null) {
        output.writeMessage(7, getLatitude());
      }
      if (longitude_ != null) {
        output.writeMessage(8, getLongitude());
      }
      if (accuracy_ != null) {
        output.writeMessage(9, getAccuracy());
      }
      if (calculatedOdometer_ != null) {
        output.writeMessage(10, getCalculatedOdometer());
      }
      if (calculatedEngineHours_ != null) {
        output.writeMessage(11, getCalculatedEngineHours());
      }
      // A present StringValue holder is written even when its text is empty, as field 12 with its
      // own encoded body.
      if (vin_ != null) {
        output.writeMessage(12, getVin());
      }
      if (ravenSerial_ != null) {
        output.writeMessage(13, getRavenSerial());
      }
      if (ravenFirmware_ != null) {
        output.writeMessage(14, getRavenFirmware());
      }
      if (bearing_ != null) {
        output.writeMessage(15, getBearing());
      }
    }

    /**
     * Caches the result in memoizedSerializedSize, with -1 meaning not yet computed, so it relies
     * on the message not changing once its size has been asked for.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Any stored value other than -1 is returned at once, including 0 for a message with every
      // field unset.
      if (size != -1) return size;

      size = 0;
      // Matches the writeTo example: sequenceId_ = 5 adds 1 tag byte + 1 value byte = 2, so a
      // message with only that field set measures 2 bytes.
      if (sequenceId_ != 0) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, sequenceId_);
      }
      // timestamp_ = 1000 adds 1 + 2 = 3; a negative timestamp always costs 1 + 10 = 11.
      if (timestamp_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, timestamp_);
      }
      // computeMessageSize counts the tag, the length varint and the nested body: a speed holder
      // whose own encoding is 2 bytes adds 1 + 1 + 2 = 4.
      if (speed_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, getSpeed());
      }
      if (engineHours_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, getEngineHours());
      }
      if (odometer_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, getOdometer());
      }
      if (rpm_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, getRpm());
      }
      if (latitude_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(7, getLatitude());
      }
      if (longitude_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(8, getLongitude());
      }
      if (accuracy_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(9, getAccuracy());
      }
      if (calculatedOdometer_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(10, getCalculatedOdometer());
      }
      if (calculatedEngineHours_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(11, getCalculatedEngineHours());
      }
      if (vin_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(12, getVin());
      }
      if (ravenSerial_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(13, getRavenSerial());
      }
      if (ravenFirmware_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(14, getRavenFirmware());
      }
      if (bearing_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(15, getBearing());
      }
      // Stored so later writeTo framing and size queries on this message skip the recount.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parse overload hands DEFAULT_INSTANCE to the library as the prototype from which a new
     * instance is made and filled by MERGE_FROM_STREAM; malformed bytes surface as
     * InvalidProtocolBufferException.
     */
    public static ELDLiveRecord parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    /**
     * The registry is passed down to nested reads; since these messages declare no extensions,
     * fields it could describe would be skipped anyway.
     */
    public static ELDLiveRecord parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Parses the whole array as one message; trailing bytes are read as further fields, not
     * ignored.
     */
    public static ELDLiveRecord parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDLiveRecord parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Reads until the stream ends, so this suits a stream that carries exactly one message; use
     * parseDelimitedFrom when several share a stream.
     */
    public static ELDLiveRecord parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDLiveRecord parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Expects a varint length before each message body, so messages can be read one after another
     * from one stream; returns null when the stream is already at its end.
     */
    public static ELDLiveRecord parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ELDLiveRecord parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads from the current position of an existing CodedInputStream until tag 0 or an end-group
     * tag ends the loop.
     */
    public static ELDLiveRecord parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDLiveRecord parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Starts from DEFAULT_INSTANCE so every field begins unset; the cast is needed because
     * toBuilder is typed to the library's generic builder.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies prototype's set fields into a fresh builder; prototype itself is not changed.
     */
    public static Builder newBuilder(ELDLiveRecord prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code ELDLiveRecord}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ELDLiveRecord, Builder> implements
        // @@protoc_insertion_point(builder_implements:ELDLiveRecord)
        ELDLiveRecordOrBuilder {
      // Construct using com.galnerex.raven.RavenEld.ELDLiveRecord.newBuilder()
      private Builder() {
        // Hands the shared default to the library builder, which keeps the working `instance` that
        // every setter below edits after copyOnWrite.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional int32 sequenceId = 1;</code>
       */
      @Override
      public int getSequenceId() {
        // Reads go straight to the working instance without copyOnWrite, since reading needs no
        // private copy.
        return instance.getSequenceId();
      }
      /**
       * <code>optional int32 sequenceId = 1;</code>
       */
      public Builder setSequenceId(int value) {
        // copyOnWrite must run before each mutation: after build() the working instance is the
        // returned message, and without the copy this setter would change a message callers
        // already hold.
        copyOnWrite();
        instance.setSequenceId(value);
        // Returns this so calls chain, e.g. newBuilder().setSequenceId(1).setTimestamp(t).build().
        return this;
      }
      /**
       * <code>optional int32 sequenceId = 1;</code>
       */
      public Builder clearSequenceId() {
        // Clearing is also a mutation and therefore copies first; afterwards getSequenceId() reads
        // 0.
        copyOnWrite();
        instance.clearSequenceId();
        return this;
      }

      /**
       * <code>optional int64 timestamp = 2;</code>
       */
      @Override
      public long getTimestamp() {
        return instance.getTimestamp();
      }
      /**
       * <code>optional int64 timestamp = 2;</code>
       */
      public Builder setTimestamp(long value) {
        // Copy before writing, as in every setter; a message built earlier keeps its old
        // timestamp.
        copyOnWrite();
        instance.setTimestamp(value);
        return this;
      }
      /**
       * <code>optional int64 timestamp = 2;</code>
       */
      public Builder clearTimestamp() {
        copyOnWrite();
        instance.clearTimestamp();
        return this;
      }

      /**
       * <code>optional .Int32Value speed = 3;</code>
       */
      @Override
      public boolean hasSpeed() {
        // Delegates to the working instance, so it reflects every set, merge and clear made
        // through this builder so far.
        return instance.hasSpeed();
      }
      /**
       * <code>optional .Int32Value speed = 3;</code>
       */
      @Override
      public RavenWrappers.Int32Value getSpeed() {
        return instance.getSpeed();
      }
      /**
       * <code>optional .Int32Value speed = 3;</code>
       */
      public Builder setSpeed(RavenWrappers.Int32Value value) {
        copyOnWrite();
        // Delegates to the private setter, whose getClass() call throws NullPointerException for a
        // null value after copyOnWrite has already run.
        instance.setSpeed(value);
        return this;
        }
      /**
       * <code>optional .Int32Value speed = 3;</code>
       */
      public Builder setSpeed(
          RavenWrappers.Int32Value.Builder builderForValue) {
        copyOnWrite();
        // The nested builder is built at call time; later changes to builderForValue do not reach
        // this message.
        instance.setSpeed(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .Int32Value speed = 3;</code>
       */
      public Builder mergeSpeed(RavenWrappers.Int32Value value) {
        copyOnWrite();
        // Unlike setSpeed, keeps the parts of an existing speed holder that value leaves unset;
        // see mergeSpeed on the message for the replace-versus-merge rule.
        instance.mergeSpeed(value);
        return this;
      }
      /**
       * <code>optional .Int32Value speed = 3;</code>
       */
      public Builder clearSpeed() {  copyOnWrite();
        // Afterwards hasSpeed() is false and getSpeed() returns the default holder.
        instance.clearSpeed();
        return this;
      }

      /**
       * <code>optional .FloatValue engineHours = 4;</code>
       */
      @Override
      public boolean hasEngineHours() {
        return instance.hasEngineHours();
      }
      /**
       * <code>optional .FloatValue engineHours = 4;</code>
       */
      @Override
      public RavenWrappers.FloatValue getEngineHours() {
        return instance.getEngineHours();
      }
      /**
       * <code>optional .FloatValue engineHours = 4;</code>
       */
      public Builder setEngineHours(RavenWrappers.FloatValue value) {
        copyOnWrite();
        // Replaces any previous holder outright; use mergeEngineHours to combine with it instead.
        instance.setEngineHours(value);
        return this;
        }
      /**
       * <code>optional .FloatValue engineHours = 4;</code>
       */
      public Builder setEngineHours(
          RavenWrappers.FloatValue.Builder builderForValue) {
        copyOnWrite();
        instance.setEngineHours(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .FloatValue engineHours = 4;</code>
       */
      public Builder mergeEngineHours(RavenWrappers.FloatValue value) {
        copyOnWrite();
        // Merging into an unset field behaves like setEngineHours, because the private merge
        // treats null as nothing to combine with.
        instance.mergeEngineHours(value);
        return this;
      }
      /**
       * <code>optional .FloatValue engineHours = 4;</code>
       */
      public Builder clearEngineHours() {  copyOnWrite();
        instance.clearEngineHours();
        return this;
      }

      /**
       * <code>optional .Int32Value odometer = 5;</code>
       */
      @Override
      public boolean hasOdometer() {
        return instance.hasOdometer();
      }
      /**
       * <code>optional .Int32Value odometer = 5;</code>
       */
      @Override
      public RavenWrappers.Int32Value getOdometer() {
        return instance.getOdometer();
      }
      /**
       * <code>optional .Int32Value odometer = 5;</code>
       */
      public Builder setOdometer(RavenWrappers.Int32Value value) {
        copyOnWrite();
        // Stores the holder by reference; holders are immutable messages, so sharing one between
        // messages is harmless.
        instance.setOdometer(value);
        return this;
        }
      /**
       * <code>optional .Int32Value odometer = 5;</code>
       */
      public Builder setOdometer(
          RavenWrappers.Int32Value.Builder builderForValue) {
        copyOnWrite();
        instance.setOdometer(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .Int32Value odometer = 5;</code>
       */
      public Builder mergeOdometer(RavenWrappers.Int32Value value) {
        copyOnWrite();
        // Copies first, then applies the message-level merge rule for odometer_.
        instance.mergeOdometer(value);
        return this;
      }
      /**
       * <code>optional .Int32Value odometer = 5;</code>
       */
      public Builder clearOdometer() {  copyOnWrite();
        instance.clearOdometer();
        return this;
      }

      /**
       * <code>optional .Int32Value rpm = 6;</code>
       */
      @Override
      public boolean hasRpm() {
        return instance.hasRpm();
      }
      /**
       * <code>optional .Int32Value rpm = 6;</code>
       */
      @Override
      public RavenWrappers.Int32Value getRpm() {
        return instance.getRpm();
      }
      /**
       * <code>optional .Int32Value rpm = 6;</code>
       */
      public Builder setRpm(RavenWrappers.Int32Value value) {
        copyOnWrite();
        // A null value throws NullPointerException from the private setter after the working copy
        // has been made.
        instance.setRpm(value);
        return this;
        }
      /**
       * <code>optional .Int32Value rpm = 6;</code>
       */
      public Builder setRpm(
          RavenWrappers.Int32Value.Builder builderForValue) {
        copyOnWrite();
        instance.setRpm(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .Int32Value rpm = 6;</code>
       */
      public Builder mergeRpm(RavenWrappers.Int32Value value) {
        copyOnWrite();
        instance.mergeRpm(value);
        return this;
      }
      /**
       * <code>optional .Int32Value rpm = 6;</code>
       */
      public Builder clearRpm() {  copyOnWrite();
        instance.clearRpm();
        return this;
      }

      /**
       * <code>optional .DoubleValue latitude = 7;</code>
       */
      @Override
      public boolean hasLatitude() {
        return instance.hasLatitude();
      }
      /**
       * <code>optional .DoubleValue latitude = 7;</code>
       */
      @Override
      public RavenWrappers.DoubleValue getLatitude() {
        return instance.getLatitude();
      }
      /**
       * <code>optional .DoubleValue latitude = 7;</code>
       */
      public Builder setLatitude(RavenWrappers.DoubleValue value) {
        copyOnWrite();
        // Replaces the latitude holder; the longitude field is independent and unchanged.
        instance.setLatitude(value);
        return this;
        }
      /**
       * <code>optional .DoubleValue latitude = 7;</code>
       */
      public Builder setLatitude(
          RavenWrappers.DoubleValue.Builder builderForValue) {
        copyOnWrite();
        instance.setLatitude(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .DoubleValue latitude = 7;</code>
       */
      public Builder mergeLatitude(RavenWrappers.DoubleValue value) {
        copyOnWrite();
        // Combines value with an existing latitude holder unless that holder is absent or the
        // default instance.
        instance.mergeLatitude(value);
        return this;
      }
      /**
       * <code>optional .DoubleValue latitude = 7;</code>
       */
      public Builder clearLatitude() {  copyOnWrite();
        instance.clearLatitude();
        return this;
      }

      /**
       * <code>optional .DoubleValue longitude = 8;</code>
       */
      @Override
      public boolean hasLongitude() {
        return instance.hasLongitude();
      }
      /**
       * <code>optional .DoubleValue longitude = 8;</code>
       */
      @Override
      public RavenWrappers.DoubleValue getLongitude() {
        return instance.getLongitude();
      }
      /**
       * <code>optional .DoubleValue longitude = 8;</code>
       */
      public Builder setLongitude(RavenWrappers.DoubleValue value) {
        copyOnWrite();
        instance.setLongitude(value);
        return this;
        }
      /**
       * <code>optional .DoubleValue longitude = 8;</code>
       */
      public Builder setLongitude(
          RavenWrappers.DoubleValue.Builder builderForValue) {
        copyOnWrite();
        // builderForValue.build() is called immediately; a null builder throws
        // NullPointerException at that call.
        instance.setLongitude(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .DoubleValue longitude = 8;</code>
       */
      public Builder mergeLongitude(RavenWrappers.DoubleValue value) {
        copyOnWrite();
        instance.mergeLongitude(value);
        return this;
      }
      /**
       * <code>optional .DoubleValue longitude = 8;</code>
       */
      public Builder clearLongitude() {  copyOnWrite();
        instance.clearLongitude();
        return this;
      }

      /**
       * <code>optional .FloatValue accuracy = 9;</code>
       */
      @Override
      public boolean hasAccuracy() {
        return instance.hasAccuracy();
      }
      /**
       * <code>optional .FloatValue accuracy = 9;</code>
       */
      @Override
      public RavenWrappers.FloatValue getAccuracy() {
        return instance.getAccuracy();
      }
      /**
       * <code>optional .FloatValue accuracy = 9;</code>
       */
      public Builder setAccuracy(RavenWrappers.FloatValue value) {
        copyOnWrite();
        // Replaces any existing accuracy holder with value.
        instance.setAccuracy(value);
        return this;
        }
      /**
       * <code>optional .FloatValue accuracy = 9;</code>
       */
      public Builder setAccuracy(
          RavenWrappers.FloatValue.Builder builderForValue) {
        copyOnWrite();
        instance.setAccuracy(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .FloatValue accuracy = 9;</code>
       */
      public Builder mergeAccuracy(RavenWrappers.FloatValue value) {
        copyOnWrite();
        instance.mergeAccuracy(value);
        return this;
      }
      /**
       * <code>optional .FloatValue accuracy = 9;</code>
       */
      public Builder clearAccuracy() {  copyOnWrite();
        instance.clearAccuracy();
        return this;
      }

      /**
       * <code>optional .Int32Value calculatedOdometer = 10;</code>
       */
      @Override
      public boolean hasCalculatedOdometer() {
        return instance.hasCalculatedOdometer();
      }
      /**
       * <code>optional .Int32Value calculatedOdometer = 10;</code>
       */
      @Override
      public RavenWrappers.Int32Value getCalculatedOdometer() {
        return instance.getCalculatedOdometer();
      }
      /**
       * <code>optional .Int32Value calculatedOdometer = 10;</code>
       */
      public Builder setCalculatedOdometer(RavenWrappers.Int32Value value) {
        copyOnWrite();
        // Independent of setOdometer: both fields can be set, cleared or merged separately.
        instance.setCalculatedOdometer(value);
        return this;
        }
      /**
       * <code>optional .Int32Value calculatedOdometer = 10;</code>
       */
      public Builder setCalculatedOdometer(
          RavenWrappers.Int32Value.Builder builderForValue) {
        copyOnWrite();
        instance.setCalculatedOdometer(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .Int32Value calculatedOdometer = 10;</code>
       */
      public Builder mergeCalculatedOdometer(RavenWrappers.Int32Value value) {
        copyOnWrite();
        instance.mergeCalculatedOdometer(value);
        return this;
      }
      /**
       * <code>optional .Int32Value calculatedOdometer = 10;</code>
       */
      public Builder clearCalculatedOdometer() {  copyOnWrite();
        instance.clearCalculatedOdometer();
        return this;
      }

      /**
       * <code>optional .FloatValue calculatedEngineHours = 11;</code>
       */
      @Override
      public boolean hasCalculatedEngineHours() {
        return instance.hasCalculatedEngineHours();
      }
      /**
       * <code>optional .FloatValue calculatedEngineHours = 11;</code>
       */
      @Override
      public RavenWrappers.FloatValue getCalculatedEngineHours() {
        return instance.getCalculatedEngineHours();
      }
      /**
       * <code>optional .FloatValue calculatedEngineHours = 11;</code>
       */
      public Builder setCalculatedEngineHours(RavenWrappers.FloatValue value) {
        copyOnWrite();
        // Independent of setEngineHours; each keeps its own presence.
        instance.setCalculatedEngineHours(value);
        return this;
        }
      /**
       * <code>optional .FloatValue calculatedEngineHours = 11;</code>
       */
      public Builder setCalculatedEngineHours(
          RavenWrappers.FloatValue.Builder builderForValue) {
        copyOnWrite();
        instance.setCalculatedEngineHours(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .FloatValue calculatedEngineHours = 11;</code>
       */
      public Builder mergeCalculatedEngineHours(RavenWrappers.FloatValue value) {
        copyOnWrite();
        instance.mergeCalculatedEngineHours(value);
        return this;
      }
      /**
       * <code>optional .FloatValue calculatedEngineHours = 11;</code>
       */
      public Builder clearCalculatedEngineHours() {  copyOnWrite();
        instance.clearCalculatedEngineHours();
        return this;
      }

      /**
       * <code>optional .StringValue vin = 12;</code>
       */
      @Override
      public boolean hasVin() {
        return instance.hasVin();
      }
      /**
       * <code>optional .StringValue vin = 12;</code>
       */
      @Override
      public RavenWrappers.StringValue getVin() {
        return instance.getVin();
      }
      /**
       * <code>optional .StringValue vin = 12;</code>
       */
      public Builder setVin(RavenWrappers.StringValue value) {
        copyOnWrite();
        // Replaces the vin holder; null is refused with NullPointerException by the private
        // setter.
        instance.setVin(value);
        return this;
        }
      /**
       * <code>optional .StringValue vin = 12;</code>
       */
      public Builder setVin(
          RavenWrappers.StringValue.Builder builderForValue) {
        copyOnWrite();
        instance.setVin(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .StringValue vin = 12;</code>
       */
      public Builder mergeVin(RavenWrappers.StringValue value) {
        copyOnWrite();
        // Merges value into an existing vin holder, following the rule in the message-level
        // mergeVin.
        instance.mergeVin(value);
        return this;
      }
      /**
       * <code>optional .StringValue vin = 12;</code>
       */
      public Builder clearVin() {  copyOnWrite();
        instance.clearVin();
        return this;
      }

      /**
       * <code>optional .StringValue ravenSerial = 13;</code>
       */
      @Override
      public boolean hasRavenSerial() {
        return instance.hasRavenSerial();
      }
      /**
       * <code>optional .StringValue ravenSerial = 13;</code>
       */
      @Override
      public RavenWrappers.StringValue getRavenSerial() {
        return instance.getRavenSerial();
      }
      /**
       * <code>optional .StringValue ravenSerial = 13;</code>
       */
      public Builder setRavenSerial(RavenWrappers.StringValue value) {
        copyOnWrite();
        // Stores the holder on the working copy; messages built before this call keep their old
        // value.
        instance.setRavenSerial(value);
        return this;
        }
      /**
       * <code>optional .StringValue ravenSerial = 13;</code>
       */
      public Builder setRavenSerial(
          RavenWrappers.StringValue.Builder builderForValue) {
        copyOnWrite();
        instance.setRavenSerial(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .StringValue ravenSerial = 13;</code>
       */
      public Builder mergeRavenSerial(RavenWrappers.StringValue value) {
        copyOnWrite();
        instance.mergeRavenSerial(value);
        return this;
      }
      /**
       * <code>optional .StringValue ravenSerial = 13;</code>
       */
      public Builder clearRavenSerial() {  copyOnWrite();
        instance.clearRavenSerial();
        return this;
      }

      /**
       * <code>optional .StringValue ravenFirmware = 14;</code>
       */
      @Override
      public boolean hasRavenFirmware() {
        return instance.hasRavenFirmware();
      }
      /**
       * <code>optional .StringValue ravenFirmware = 14;</code>
       */
      @Override
      public RavenWrappers.StringValue getRavenFirmware() {
        return instance.getRavenFirmware();
      }
      /**
       * <code>optional .StringValue ravenFirmware = 14;</code>
       */
      public Builder setRavenFirmware(RavenWrappers.StringValue value) {
        copyOnWrite();
        // Replaces the firmware holder on the working copy.
        instance.setRavenFirmware(value);
        return this;
        }
      /**
       * <code>optional .StringValue ravenFirmware = 14;</code>
       */
      public Builder setRavenFirmware(
          RavenWrappers.StringValue.Builder builderForValue) {
        copyOnWrite();
        instance.setRavenFirmware(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .StringValue ravenFirmware = 14;</code>
       */
      public Builder mergeRavenFirmware(RavenWrappers.StringValue value) {
        copyOnWrite();
        instance.mergeRavenFirmware(value);
        return this;
      }
      /**
       * <code>optional .StringValue ravenFirmware = 14;</code>
       */
      public Builder clearRavenFirmware() {  copyOnWrite();
        instance.clearRavenFirmware();
        return this;
      }

      /**
       * <code>optional .FloatValue bearing = 15;</code>
       */
      @Override
      public boolean hasBearing() {
        return instance.hasBearing();
      }
      /**
       * <code>optional .FloatValue bearing = 15;</code>
       */
      @Override
      public RavenWrappers.FloatValue getBearing() {
        return instance.getBearing();
      }
      /**
       * <code>optional .FloatValue bearing = 15;</code>
       */
      public Builder setBearing(RavenWrappers.FloatValue value) {
        copyOnWrite();
        // Replaces the bearing holder; absent before or not, hasBearing() is true afterwards.
        instance.setBearing(value);
        return this;
        }
      /**
       * <code>optional .FloatValue bearing = 15;</code>
       */
      public Builder setBearing(
          RavenWrappers.FloatValue.Builder builderForValue) {
        copyOnWrite();
        instance.setBearing(builderForValue.build());
        return this;
      }
      /**
       * <code>optional .FloatValue bearing = 15;</code>
       */
      public Builder mergeBearing(RavenWrappers.FloatValue value) {
        copyOnWrite();
        instance.mergeBearing(value);
        return this;
      }
      /**
       * <code>optional .FloatValue bearing = 15;</code>
       */
      public Builder clearBearing() {  copyOnWrite();
        // Sets bearing_ back to null, so the field is left out of the next encoding.
        instance.clearBearing();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:ELDLiveRecord)
    }
    /**
     * Single entry point the lite runtime calls for everything the class does not implement
     * directly: new instances and builders, freezing, visitor-based merge and compare, parsing,
     * and the default instance and parser. An unhandled MethodToInvoke leaves the switch and
     * throws UnsupportedOperationException.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // A fresh mutable instance with all fields unset; parsing and builder copies start from
          // one of these.
          return new ELDLiveRecord();
        }
        case IS_INITIALIZED: {
          // Any non-null answer is read as initialized; with no required fields here, the answer
          // never depends on the contents.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing to freeze: the fields are primitives and references to holder messages, with
          // no lists.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // The visitor, chosen by the caller (merge or equality), sees each field of this and
          // other; the values it returns are written back, so a merge updates this in place.
          Visitor visitor = (Visitor) arg0;
          ELDLiveRecord other = (ELDLiveRecord) arg1;
          // The boolean arguments tell the visitor which side counts as set; for plain numbers
          // that is non-zero, so other.sequenceId_ = 0 cannot overwrite a set value in a merge.
          sequenceId_ = visitor.visitInt(sequenceId_ != 0, sequenceId_,
              other.sequenceId_ != 0, other.sequenceId_);
          timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_,
              other.timestamp_ != 0L, other.timestamp_);
          // For holder fields presence is non-null; the visitor decides whether to take, combine
          // or compare the two holders.
          speed_ = visitor.visitMessage(speed_, other.speed_);
          engineHours_ = visitor.visitMessage(engineHours_, other.engineHours_);
          odometer_ = visitor.visitMessage(odometer_, other.odometer_);
          rpm_ = visitor.visitMessage(rpm_, other.rpm_);
          latitude_ = visitor.visitMessage(latitude_, other.latitude_);
          longitude_ = visitor.visitMessage(longitude_, other.longitude_);
          accuracy_ = visitor.visitMessage(accuracy_, other.accuracy_);
          calculatedOdometer_ = visitor.visitMessage(calculatedOdometer_, other.calculatedOdometer_);
          calculatedEngineHours_ = visitor.visitMessage(calculatedEngineHours_, other.calculatedEngineHours_);
          vin_ = visitor.visitMessage(vin_, other.vin_);
          ravenSerial_ = visitor.visitMessage(ravenSerial_, other.ravenSerial_);
          ravenFirmware_ = visitor.visitMessage(ravenFirmware_, other.ravenFirmware_);
          bearing_ = visitor.visitMessage(bearing_, other.bearing_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          // Reads tag after tag until input ends. A tag is field number << 3 | wire type, so each
          // case below belongs to one field: 8 and 16 are varints for fields 1 and 2, and 26
          // through 122 are fields 3 to 15 as length-delimited, e.g. 3 * 8 + 2 = 26. Scalars keep
          // the last value read, holders merge repeats.
          try {
            boolean done = false;
            while (!done) {
              // readTag returns 0 at the end of input, which the first case turns into loop exit.
              int tag = input.readTag();
              switch (tag) {
                case 0:

                  done = true;
                  break;
                // Unknown field numbers, and known numbers with an unexpected wire type such as
                // field 1 under tag 10, land here and are skipped; skipField returns false on an
                // end-group tag, which also stops the loop.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {

                  // A repeated occurrence overwrites: bytes carrying field 1 twice, as 5 then 7,
                  // leave sequenceId_ at 7.
                  sequenceId_ = input.readInt32();
                  break;
                }
                case 16: {

                  timestamp_ = input.readInt64();
                  break;
                }
                case 26: {
                  // If speed_ is already set, its builder is kept so the newly read holder merges
                  // into it instead of replacing it, as the wire rules require for a singular
                  // message field that occurs twice.
                  RavenWrappers.Int32Value.Builder subBuilder = null;
                  if (speed_ != null) {
                    subBuilder = speed_.toBuilder();
                  }
                  // Reads one length-prefixed Int32Value; the prefix bounds how many bytes the
                  // nested parse may consume.
                  speed_ = input.readMessage(RavenWrappers.Int32Value.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(speed_);
                    // The merged holder replaces speed_; buildPartial skips the initialization
                    // check.
                    speed_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 34: {
                  RavenWrappers.FloatValue.Builder subBuilder = null;
                  if (engineHours_ != null) {
                    subBuilder = engineHours_.toBuilder();
                  }
                  // Same read-then-merge steps as speed, for field 4 under tag 34.
                  engineHours_ = input.readMessage(RavenWrappers.FloatValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(engineHours_);
                    engineHours_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 42: {
                  RavenWrappers.Int32Value.Builder subBuilder = null;
                  if (odometer_ != null) {
                    subBuilder = odometer_.toBuilder();
                  }
                  odometer_ = input.readMessage(RavenWrappers.Int32Value.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(odometer_);
                    odometer_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 50: {
                  RavenWrappers.Int32Value.Builder subBuilder = null;
                  if (rpm_ != null) {
                    subBuilder = rpm_.toBuilder();
                  }
                  rpm_ = input.readMessage(RavenWrappers.Int32Value.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(rpm_);
                    rpm_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 58: {
                  RavenWrappers.DoubleValue.Builder subBuilder = null;
                  if (latitude_ != null) {
                    subBuilder = latitude_.toBuilder();
                  }
                  // Field 7 read as a DoubleValue; a second occurrence merges with the first
                  // through subBuilder.
                  latitude_ = input.readMessage(RavenWrappers.DoubleValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(latitude_);
                    latitude_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 66: {
                  RavenWrappers.DoubleValue.Builder subBuilder = null;
                  if (longitude_ != null) {
                    subBuilder = longitude_.toBuilder();
                  }
                  longitude_ = input.readMessage(RavenWrappers.DoubleValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(longitude_);
                    longitude_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 74: {
                  RavenWrappers.FloatValue.Builder subBuilder = null;
                  if (accuracy_ != null) {
                    subBuilder = accuracy_.toBuilder();
                  }
                  accuracy_ = input.readMessage(RavenWrappers.FloatValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(accuracy_);
                    accuracy_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 82: {
                  RavenWrappers.Int32Value.Builder subBuilder = null;
                  if (calculatedOdometer_ != null) {
                    subBuilder = calculatedOdometer_.toBuilder();
                  }
                  calculatedOdometer_ = input.readMessage(RavenWrappers.Int32Value.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(calculatedOdometer_);
                    calculatedOdometer_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 90: {
                  RavenWrappers.FloatValue.Builder subBuilder = null;
                  if (calculatedEngineHours_ != null) {
                    subBuilder = calculatedEngineHours_.toBuilder();
                  }
                  calculatedEngineHours_ = input.readMessage(RavenWrappers.FloatValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(calculatedEngineHours_);
                    calculatedEngineHours_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 98: {
                  RavenWrappers.StringValue.Builder subBuilder = null;
                  if (vin_ != null) {
                    subBuilder = vin_.toBuilder();
                  }
                  // Field 12 read as a StringValue holder and merged with an earlier occurrence if
                  // one was read.
                  vin_ = input.readMessage(RavenWrappers.StringValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(vin_);
                    vin_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 106: {
                  RavenWrappers.StringValue.Builder subBuilder = null;
                  if (ravenSerial_ != null) {
                    subBuilder = ravenSerial_.toBuilder();
                  }
                  ravenSerial_ = input.readMessage(RavenWrappers.StringValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(ravenSerial_);
                    ravenSerial_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 114: {
                  RavenWrappers.StringValue.Builder subBuilder = null;
                  if (ravenFirmware_ != null) {
                    subBuilder = ravenFirmware_.toBuilder();
                  }
                  ravenFirmware_ = input.readMessage(RavenWrappers.StringValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(ravenFirmware_);
                    ravenFirmware_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 122: {
                  RavenWrappers.FloatValue.Builder subBuilder = null;
                  if (bearing_ != null) {
                    subBuilder = bearing_.toBuilder();
                  }
                  // Last case of the switch: field 15 under tag 122, read and merged like the
                  // other holders.
                  bearing_ = input.readMessage(RavenWrappers.FloatValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(bearing_);
                    bearing_ = subBuilder.buildPartial();
                  }

                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so parse errors leave wrapped in
            // RuntimeException; setUnfinishedMessage attaches this partly filled message, keeping
            // the fields read before the error reachable.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Plain I/O failures are first turned into InvalidProtocolBufferException with the
            // same message text, so both kinds of failure leave as the same wrapped type.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // MERGE_FROM_STREAM has no return of its own: after the loop control falls into this case,
        // which the fallthrough suppression on the method permits, and answers with
        // DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy creation: read the volatile PARSER once and lock the class only
          // when it is null, checking again inside, so concurrent first calls store just one
          // parser.
          com.google.protobuf.Parser<ELDLiveRecord> parser = PARSER;
          if (parser == null) {
            synchronized (ELDLiveRecord.class) {
              parser = PARSER;
              if (parser == null) {
                // Built on DEFAULT_INSTANCE, the same prototype the static parseFrom methods pass
                // in.
                parser =
                    new DefaultInstanceBasedParser<ELDLiveRecord>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      // Reached only for a MethodToInvoke value that no case above handles.
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:ELDLiveRecord)
    private static final ELDLiveRecord DEFAULT_INSTANCE;
    static {
      // Created once when the class loads and frozen straight away, so every getDefaultInstance
      // caller, every new builder and every parse shares it.
      DEFAULT_INSTANCE = new ELDLiveRecord();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returns the shared frozen instance: numbers 0 and every hasX() false.
     */
    public static ELDLiveRecord getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile so the unlocked read in GET_PARSER sees a fully built parser published by another
     * thread.
     */
    private static volatile com.google.protobuf.Parser<ELDLiveRecord> PARSER;

    public static com.google.protobuf.Parser<ELDLiveRecord> parser() {
      // Goes through getParserForType, which ends in the GET_PARSER case, so both routes return
      // the same cached parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of a two-field message, an int64 and a bool; neither has a presence test, so 0 and
   * false double as unset.
   */
  public interface ELDUnidentifiedTripRecordsRequestOrBuilder extends
      // @@protoc_insertion_point(interface_extends:ELDUnidentifiedTripRecordsRequest)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional int64 tripId = 1;</code>
     */
    long getTripId();

    /**
     * <code>optional bool isRequested = 2;</code>
     */
    boolean getIsRequested();
  }
  /**
   * Protobuf type {@code ELDUnidentifiedTripRecordsRequest}
   */
  public  static final class ELDUnidentifiedTripRecordsRequest extends
      com.google.protobuf.GeneratedMessageLite<
          ELDUnidentifiedTripRecordsRequest, ELDUnidentifiedTripRecordsRequest.Builder> implements
      // @@protoc_insertion_point(message_implements:ELDUnidentifiedTripRecordsRequest)
      ELDUnidentifiedTripRecordsRequestOrBuilder {
    /**
     * Private; both fields start at their unset values, 0L and false.
     */
    private ELDUnidentifiedTripRecordsRequest() {
    }
    public static final int TRIPID_FIELD_NUMBER = 1;
    /**
     * Plain int64; 0L is omitted from the encoding and reads back as 0L.
     */
    private long tripId_;
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    @Override
    public long getTripId() {
      return tripId_;
    }
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    private void setTripId(long value) {
      
      // Private; changed from outside only through Builder.setTripId after copyOnWrite.
      tripId_ = value;
    }
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    private void clearTripId() {
      
      tripId_ = 0L;
    }

    public static final int ISREQUESTED_FIELD_NUMBER = 2;
    /**
     * Plain bool with no presence: false is both the default and the unset value.
     */
    private boolean isRequested_;
    /**
     * <code>optional bool isRequested = 2;</code>
     */
    @Override
    public boolean getIsRequested() {
      return isRequested_;
    }
    /**
     * <code>optional bool isRequested = 2;</code>
     */
    private void setIsRequested(boolean value) {
      
      isRequested_ = value;
    }
    /**
     * <code>optional bool isRequested = 2;</code>
     */
    private void clearIsRequested() {
      
      isRequested_ = false;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fields go out in number order and only when non-default, so an all-default request encodes
      // to zero bytes.
      if (tripId_ != 0L) {
        output.writeInt64(1, tripId_);
      }
      // Written only when true; a false flag takes no bytes and a reader gets false either way.
      if (isRequested_) {
        output.writeBool(2, isRequested_);
      }
    }

    /**
     * Same caching as the other messages, keyed on -1 for not yet computed.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // tripId_ = 300 costs 1 tag byte + 2 varint bytes (300 needs 9 bits) = 3; with isRequested_
      // true adding 2 more, the whole message is 5 bytes.
      if (tripId_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, tripId_);
      }
      if (isRequested_) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(2, isRequested_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Like every parse overload here, fills a new instance through MERGE_FROM_STREAM and throws
     * InvalidProtocolBufferException on malformed input.
     */
    public static ELDUnidentifiedTripRecordsRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedTripRecordsRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedTripRecordsRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedTripRecordsRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedTripRecordsRequest parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedTripRecordsRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length then that many bytes; returns null if the stream is already at its
     * end.
     */
    public static ELDUnidentifiedTripRecordsRequest parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedTripRecordsRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ELDUnidentifiedTripRecordsRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedTripRecordsRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Starts from the frozen default, so the built request has 0L and false unless set.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ELDUnidentifiedTripRecordsRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code ELDUnidentifiedTripRecordsRequest}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ELDUnidentifiedTripRecordsRequest, Builder> implements
        // @@protoc_insertion_point(builder_implements:ELDUnidentifiedTripRecordsRequest)
        ELDUnidentifiedTripRecordsRequestOrBuilder {
      // Construct using com.galnerex.raven.RavenEld.ELDUnidentifiedTripRecordsRequest.newBuilder()
      private Builder() {
        // The working instance derives from DEFAULT_INSTANCE; the setters copy before their first
        // write so the shared default is never changed.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional int64 tripId = 1;</code>
       */
      @Override
      public long getTripId() {
        return instance.getTripId();
      }
      /**
       * <code>optional int64 tripId = 1;</code>
       */
      public Builder setTripId(long value) {
        // Copy before writing, so requests built earlier keep their old tripId.
        copyOnWrite();
        instance.setTripId(value);
        return this;
      }
      /**
       * <code>optional int64 tripId = 1;</code>
       */
      public Builder clearTripId() {
        copyOnWrite();
        instance.clearTripId();
        return this;
      }

      /**
       * <code>optional bool isRequested = 2;</code>
       */
      @Override
      public boolean getIsRequested() {
        return instance.getIsRequested();
      }
      /**
       * <code>optional bool isRequested = 2;</code>
       */
      public Builder setIsRequested(boolean value) {
        copyOnWrite();
        // Setting false is allowed and has the same effect as clearIsRequested.
        instance.setIsRequested(value);
        return this;
      }
      /**
       * <code>optional bool isRequested = 2;</code>
       */
      public Builder clearIsRequested() {
        copyOnWrite();
        instance.clearIsRequested();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:ELDUnidentifiedTripRecordsRequest)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ELDUnidentifiedTripRecordsRequest();
        }
        case IS_INITIALIZED: {
          // Non-null means initialized; no field is required.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          // Merge or compare other into this through the visitor; presence for tripId is non-zero.
          ELDUnidentifiedTripRecordsRequest other = (ELDUnidentifiedTripRecordsRequest) arg1;
          tripId_ = visitor.visitLong(tripId_ != 0L, tripId_,
              other.tripId_ != 0L, other.tripId_);
          // visitBoolean gets the value itself as its presence flag, so false in other never
          // clears true here during a merge.
          isRequested_ = visitor.visitBoolean(isRequested_, isRequested_,
              other.isRequested_, other.isRequested_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Tags 8 and 16 are fields 1 and 2 as varints; anything else is skipped.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {

                  // Last value wins when field 1 occurs more than once.
                  tripId_ = input.readInt64();
                  break;
                }
                case 16: {

                  // readBool treats any non-zero varint as true.
                  isRequested_ = input.readBool();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped because dynamicMethod declares no checked exceptions; the partial request
            // travels with the error.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Reached by fall-through once the parse loop ends.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked lazy creation as the other messages.
          com.google.protobuf.Parser<ELDUnidentifiedTripRecordsRequest> parser = PARSER;
          if (parser == null) {
            synchronized (ELDUnidentifiedTripRecordsRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ELDUnidentifiedTripRecordsRequest>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:ELDUnidentifiedTripRecordsRequest)
    private static final ELDUnidentifiedTripRecordsRequest DEFAULT_INSTANCE;
    static {
      // Created and frozen at class load and shared by every caller.
      DEFAULT_INSTANCE = new ELDUnidentifiedTripRecordsRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ELDUnidentifiedTripRecordsRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ELDUnidentifiedTripRecordsRequest> PARSER;

    public static com.google.protobuf.Parser<ELDUnidentifiedTripRecordsRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of an int64 plus a repeated list of ELDLiveRecord entries; the list getters never
   * return null and an empty list means no records.
   */
  public interface ELDUnidentifiedDriverRecordListOrBuilder extends
      // @@protoc_insertion_point(interface_extends:ELDUnidentifiedDriverRecordList)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional int64 tripId = 1;</code>
     */
    long getTripId();

    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    java.util.List<ELDLiveRecord> 
        getRecordsList();
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    ELDLiveRecord getRecords(int index);
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    int getRecordsCount();
  }
  /**
   * Protobuf type {@code ELDUnidentifiedDriverRecordList}
   */
  public  static final class ELDUnidentifiedDriverRecordList extends
      com.google.protobuf.GeneratedMessageLite<
          ELDUnidentifiedDriverRecordList, ELDUnidentifiedDriverRecordList.Builder> implements
      // @@protoc_insertion_point(message_implements:ELDUnidentifiedDriverRecordList)
      ELDUnidentifiedDriverRecordListOrBuilder {
    /**
     * Starts with the shared frozen empty list rather than allocating one; the first add replaces
     * it with a mutable copy through ensureRecordsIsMutable.
     */
    private ELDUnidentifiedDriverRecordList() {
      records_ = emptyProtobufList();
    }
    private int bitField0_;
    public static final int TRIPID_FIELD_NUMBER = 1;
    private long tripId_;
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    @Override
    public long getTripId() {
      return tripId_;
    }
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    private void setTripId(long value) {
      
      tripId_ = value;
    }
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    private void clearTripId() {
      
      tripId_ = 0L;
    }

    public static final int RECORDS_FIELD_NUMBER = 2;
    /**
     * Holds ELDLiveRecord entries in the order they were added or read from the wire.
     */
    private com.google.protobuf.Internal.ProtobufList<ELDLiveRecord> records_;
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    @Override
    public java.util.List<ELDLiveRecord> getRecordsList() {
      // Returns the internal list itself rather than a copy; the Builder wraps it in an
      // unmodifiable view before handing it out.
      return records_;
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    public java.util.List<? extends ELDLiveRecordOrBuilder> 
        getRecordsOrBuilderList() {
      // Same list typed as the OrBuilder interface; its elements are full ELDLiveRecord messages.
      return records_;
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    @Override
    public int getRecordsCount() {
      // 0 for a message whose list was never filled.
      return records_.size();
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    @Override
    public ELDLiveRecord getRecords(int index) {
      // An index below 0 or at least getRecordsCount() throws IndexOutOfBoundsException.
      return records_.get(index);
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    public ELDLiveRecordOrBuilder getRecordsOrBuilder(
        int index) {
      return records_.get(index);
    }
    /**
     * Frozen lists (the shared empty list, or a list after MAKE_IMMUTABLE) report isModifiable()
     * false; mutableCopy returns a modifiable list with the same elements, which is why each
     * mutator below calls this first.
     */
    private void ensureRecordsIsMutable() {
      if (!records_.isModifiable()) {
        records_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(records_);
       }
    }

    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void setRecords(
        int index, ELDLiveRecord value) {
      // Null is refused before the list is copied or touched.
      value.getClass();
  ensureRecordsIsMutable();
      // Replaces the entry at index; index must already exist, otherwise
      // IndexOutOfBoundsException.
      records_.set(index, value);
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void setRecords(
        int index, ELDLiveRecord.Builder builderForValue) {
      ensureRecordsIsMutable();
      // builderForValue.build() runs after the list is made mutable; a null builder throws
      // NullPointerException from that call.
      records_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void addRecords(ELDLiveRecord value) {
      value.getClass();
  ensureRecordsIsMutable();
      // Appends at the end; the same record may be added more than once, and each copy is written
      // separately.
      records_.add(value);
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void addRecords(
        int index, ELDLiveRecord value) {
      value.getClass();
  ensureRecordsIsMutable();
      // index may equal the current size to append; larger values throw IndexOutOfBoundsException.
      records_.add(index, value);
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void addRecords(
        ELDLiveRecord.Builder builderForValue) {
      ensureRecordsIsMutable();
      records_.add(builderForValue.build());
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void addRecords(
        int index, ELDLiveRecord.Builder builderForValue) {
      ensureRecordsIsMutable();
      records_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void addAllRecords(
        Iterable<? extends ELDLiveRecord> values) {
      ensureRecordsIsMutable();
      // AbstractMessageLite.addAll appends the values in iteration order and throws
      // NullPointerException on a null element.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, records_);
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void clearRecords() {
      // Swaps in the shared empty list instead of emptying the current one, so no copy is made;
      // the next add copies it again.
      records_ = emptyProtobufList();
    }
    /**
     * <code>repeated .ELDLiveRecord records = 2;</code>
     */
    private void removeRecords(int index) {
      ensureRecordsIsMutable();
      // Later entries shift down by one, e.g. removing index 0 from three records leaves the
      // former index 1 at index 0.
      records_.remove(index);
    }

    /**
     * Each record is written as its own field-2 entry, one after another; an empty list writes
     * nothing, so tripId_ 0 with no records encodes to zero bytes.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (tripId_ != 0L) {
        output.writeInt64(1, tripId_);
      }
      // Iterates by index in list order, so decoding appends the records back in the same order.
      for (int i = 0; i < records_.size(); i++) {
        output.writeMessage(2, records_.get(i));
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (tripId_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, tripId_);
      }
      // Each entry costs its tag byte, its length varint and its body: three records of 20 bytes
      // each add 3 * (1 + 1 + 20) = 66.
      for (int i = 0; i < records_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, records_.get(i));
      }
      // Cached, as for the other messages; changing the list afterwards would leave this total
      // stale.
      memoizedSerializedSize = size;
      return size;
    }

    public static ELDUnidentifiedDriverRecordList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedDriverRecordList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedDriverRecordList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedDriverRecordList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedDriverRecordList parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverRecordList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * For length-prefixed streams; returns null at end of stream instead of an empty list message.
     */
    public static ELDUnidentifiedDriverRecordList parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverRecordList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ELDUnidentifiedDriverRecordList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverRecordList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Starts from the default, whose list is the frozen empty one; the first addRecords copies
      // it.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ELDUnidentifiedDriverRecordList prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code ELDUnidentifiedDriverRecordList}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ELDUnidentifiedDriverRecordList, Builder> implements
        // @@protoc_insertion_point(builder_implements:ELDUnidentifiedDriverRecordList)
        ELDUnidentifiedDriverRecordListOrBuilder {
      // Construct using com.galnerex.raven.RavenEld.ELDUnidentifiedDriverRecordList.newBuilder()
      private Builder() {
        // The working instance derives from DEFAULT_INSTANCE; list edits copy before writing, so
        // the default's empty list is never changed.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional int64 tripId = 1;</code>
       */
      @Override
      public long getTripId() {
        return instance.getTripId();
      }
      /**
       * <code>optional int64 tripId = 1;</code>
       */
      public Builder setTripId(long value) {
        copyOnWrite();
        instance.setTripId(value);
        return this;
      }
      /**
       * <code>optional int64 tripId = 1;</code>
       */
      public Builder clearTripId() {
        copyOnWrite();
        instance.clearTripId();
        return this;
      }

      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      @Override
      public java.util.List<ELDLiveRecord> getRecordsList() {
        // Wrapped so callers cannot edit the list directly; edits go through the add, set and
        // remove methods, which run copyOnWrite first.
        return java.util.Collections.unmodifiableList(
            instance.getRecordsList());
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      @Override
      public int getRecordsCount() {
        // Counts entries on the working instance, including ones added since the last build().
        return instance.getRecordsCount();
      }/**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      @Override
      public ELDLiveRecord getRecords(int index) {
        return instance.getRecords(index);
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder setRecords(
          int index, ELDLiveRecord value) {
        copyOnWrite();
        // copyOnWrite runs first, so a list already handed out with a built message is not changed
        // by this set.
        instance.setRecords(index, value);
        return this;
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder setRecords(
          int index, ELDLiveRecord.Builder builderForValue) {
        copyOnWrite();
        // The nested builder is built inside the private setter; later changes to it are not seen.
        instance.setRecords(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder addRecords(ELDLiveRecord value) {
        copyOnWrite();
        // Appends to the working copy; a null value throws NullPointerException after copyOnWrite
        // has run.
        instance.addRecords(value);
        return this;
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder addRecords(
          int index, ELDLiveRecord value) {
        copyOnWrite();
        instance.addRecords(index, value);
        return this;
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder addRecords(
          ELDLiveRecord.Builder builderForValue) {
        copyOnWrite();
        instance.addRecords(builderForValue);
        return this;
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder addRecords(
          int index, ELDLiveRecord.Builder builderForValue) {
        copyOnWrite();
        instance.addRecords(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder addAllRecords(
          Iterable<? extends ELDLiveRecord> values) {
        copyOnWrite();
        // Copies first, then appends every element of values to the working list.
        instance.addAllRecords(values);
        return this;
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder clearRecords() {
        copyOnWrite();
        // Afterwards getRecordsCount() is 0 and the record list writes nothing.
        instance.clearRecords();
        return this;
      }
      /**
       * <code>repeated .ELDLiveRecord records = 2;</code>
       */
      public Builder removeRecords(int index) {
        copyOnWrite();
        // Out-of-range index throws IndexOutOfBoundsException from the list.
        instance.removeRecords(index);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:ELDUnidentifiedDriverRecordList)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ELDUnidentifiedDriverRecordList();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the list so a built or parsed message cannot be changed through
          // getRecordsList(); the record messages inside are not touched here.
          records_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ELDUnidentifiedDriverRecordList other = (ELDUnidentifiedDriverRecordList) arg1;
          tripId_ = visitor.visitLong(tripId_ != 0L, tripId_,
              other.tripId_ != 0L, other.tripId_);
          // visitList decides how the two lists combine; a merge appends other's records after
          // this message's own.
          records_= visitor.visitList(records_, other.records_);
          // Only the merge visitor ORs other's bits into bitField0_; an equality visitor leaves it
          // as it is.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {

                  tripId_ = input.readInt64();
                  break;
                }
                // Tag 18 is field 2 length-delimited (2 << 3 | 2); each occurrence adds one
                // record, so n records arrive as n separate entries.
                case 18: {
                  // The list may still be the frozen empty list from the constructor, so it is
                  // copied before the first add.
                  if (!records_.isModifiable()) {
                    records_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(records_);
                  }
                  // Each nested record is parsed in full through ELDLiveRecord's own parser,
                  // bounded by its length prefix.
                  records_.add(
                      input.readMessage(ELDLiveRecord.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped with the partial list attached, holding the records read before the error.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked lazy parser creation as the other messages.
          com.google.protobuf.Parser<ELDUnidentifiedDriverRecordList> parser = PARSER;
          if (parser == null) {
            synchronized (ELDUnidentifiedDriverRecordList.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ELDUnidentifiedDriverRecordList>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:ELDUnidentifiedDriverRecordList)
    private static final ELDUnidentifiedDriverRecordList DEFAULT_INSTANCE;
    static {
      // Frozen at class load; its list is the immutable empty one.
      DEFAULT_INSTANCE = new ELDUnidentifiedDriverRecordList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ELDUnidentifiedDriverRecordList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ELDUnidentifiedDriverRecordList> PARSER;

    public static com.google.protobuf.Parser<ELDUnidentifiedDriverRecordList> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of four scalar fields; each uses 0 or false as its unset value and none has a
   * presence test.
   */
  public interface ELDUnidentifiedDriverTripOrBuilder extends
      // @@protoc_insertion_point(interface_extends:ELDUnidentifiedDriverTrip)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional int64 tripId = 1;</code>
     */
    long getTripId();

    /**
     * <code>optional bool isActive = 2;</code>
     */
    boolean getIsActive();

    /**
     * <code>optional int64 startTime = 3;</code>
     */
    long getStartTime();

    /**
     * <code>optional int64 lastRecordTime = 4;</code>
     */
    long getLastRecordTime();
  }
  /**
   * Protobuf type {@code ELDUnidentifiedDriverTrip}
   */
  public  static final class ELDUnidentifiedDriverTrip extends
      com.google.protobuf.GeneratedMessageLite<
          ELDUnidentifiedDriverTrip, ELDUnidentifiedDriverTrip.Builder> implements
      // @@protoc_insertion_point(message_implements:ELDUnidentifiedDriverTrip)
      ELDUnidentifiedDriverTripOrBuilder {
    /**
     * Private; all four fields start at 0L or false.
     */
    private ELDUnidentifiedDriverTrip() {
    }
    public static final int TRIPID_FIELD_NUMBER = 1;
    private long tripId_;
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    @Override
    public long getTripId() {
      return tripId_;
    }
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    private void setTripId(long value) {
      
      tripId_ = value;
    }
    /**
     * <code>optional int64 tripId = 1;</code>
     */
    private void clearTripId() {
      
      tripId_ = 0L;
    }

    public static final int ISACTIVE_FIELD_NUMBER = 2;
    /**
     * Plain bool: false is both the default and the unset value, so it is omitted from the
     * encoding.
     */
    private boolean isActive_;
    /**
     * <code>optional bool isActive = 2;</code>
     */
    @Override
    public boolean getIsActive() {
      return isActive_;
    }
    /**
     * <code>optional bool isActive = 2;</code>
     */
    private void setIsActive(boolean value) {
      
      isActive_ = value;
    }
    /**
     * <code>optional bool isActive = 2;</code>
     */
    private void clearIsActive() {
      
      isActive_ = false;
    }

    public static final int STARTTIME_FIELD_NUMBER = 3;
    /**
     * Plain int64; 0L is not written and reads back as 0L. No unit is defined here.
     */
    private long startTime_;
    /**
     * <code>optional int64 startTime = 3;</code>
     */
    @Override
    public long getStartTime() {
      return startTime_;
    }
    /**
     * <code>optional int64 startTime = 3;</code>
     */
    private void setStartTime(long value) {
      
      startTime_ = value;
    }
    /**
     * <code>optional int64 startTime = 3;</code>
     */
    private void clearStartTime() {
      
      startTime_ = 0L;
    }

    public static final int LASTRECORDTIME_FIELD_NUMBER = 4;
    /**
     * Plain int64 with the same zero-means-unset rule; nothing here keeps it ordered relative to
     * startTime_.
     */
    private long lastRecordTime_;
    /**
     * <code>optional int64 lastRecordTime = 4;</code>
     */
    @Override
    public long getLastRecordTime() {
      return lastRecordTime_;
    }
    /**
     * <code>optional int64 lastRecordTime = 4;</code>
     */
    private void setLastRecordTime(long value) {
      
      lastRecordTime_ = value;
    }
    /**
     * <code>optional int64 lastRecordTime = 4;</code>
     */
    private void clearLastRecordTime() {
      
      lastRecordTime_ = 0L;
    }

    /**
     * Writes only non-default fields in number order; an all-default trip encodes to zero bytes.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (tripId_ != 0L) {
        output.writeInt64(1, tripId_);
      }
      if (isActive_) {
        output.writeBool(2, isActive_);
      }
      // Field 3 goes out under tag 24 (3 << 3 | 0).
      if (startTime_ != 0L) {
        output.writeInt64(3, startTime_);
      }
      if (lastRecordTime_ != 0L) {
        output.writeInt64(4, lastRecordTime_);
      }
    }

    /**
     * Must skip exactly the fields writeTo skips, since the cached total frames this trip inside a
     * trip list.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Example: tripId_ = 1, isActive_ true and the two times 0 give 2 + 2 = 4 bytes.
      if (tripId_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, tripId_);
      }
      if (isActive_) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(2, isActive_);
      }
      if (startTime_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, startTime_);
      }
      if (lastRecordTime_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(4, lastRecordTime_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static ELDUnidentifiedDriverTrip parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedDriverTrip parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedDriverTrip parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedDriverTrip parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedDriverTrip parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverTrip parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ELDUnidentifiedDriverTrip parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverTrip parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ELDUnidentifiedDriverTrip parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverTrip parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ELDUnidentifiedDriverTrip prototype) {
      // Copies prototype's non-default values into a fresh builder.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code ELDUnidentifiedDriverTrip}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ELDUnidentifiedDriverTrip, Builder> implements
        // @@protoc_insertion_point(builder_implements:ELDUnidentifiedDriverTrip)
        ELDUnidentifiedDriverTripOrBuilder {
      // Construct using com.galnerex.raven.RavenEld.ELDUnidentifiedDriverTrip.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional int64 tripId = 1;</code>
       */
      @Override
      public long getTripId() {
        return instance.getTripId();
      }
      /**
       * <code>optional int64 tripId = 1;</code>
       */
      public Builder setTripId(long value) {
        copyOnWrite();
        // Copy before writing, as with every setter, so trips built earlier stay unchanged.
        instance.setTripId(value);
        return this;
      }
      /**
       * <code>optional int64 tripId = 1;</code>
       */
      public Builder clearTripId() {
        copyOnWrite();
        instance.clearTripId();
        return this;
      }

      /**
       * <code>optional bool isActive = 2;</code>
       */
      @Override
      public boolean getIsActive() {
        return instance.getIsActive();
      }
      /**
       * <code>optional bool isActive = 2;</code>
       */
      public Builder setIsActive(boolean value) {
        copyOnWrite();
        // Setting false has the same result as clearIsActive.
        instance.setIsActive(value);
        return this;
      }
      /**
       * <code>optional bool isActive = 2;</code>
       */
      public Builder clearIsActive() {
        copyOnWrite();
        instance.clearIsActive();
        return this;
      }

      /**
       * <code>optional int64 startTime = 3;</code>
       */
      @Override
      public long getStartTime() {
        return instance.getStartTime();
      }
      /**
       * <code>optional int64 startTime = 3;</code>
       */
      public Builder setStartTime(long value) {
        copyOnWrite();
        // Writing 0 is the same as clearing: the field disappears from the encoding.
        instance.setStartTime(value);
        return this;
      }
      /**
       * <code>optional int64 startTime = 3;</code>
       */
      public Builder clearStartTime() {
        copyOnWrite();
        instance.clearStartTime();
        return this;
      }

      /**
       * <code>optional int64 lastRecordTime = 4;</code>
       */
      @Override
      public long getLastRecordTime() {
        return instance.getLastRecordTime();
      }
      /**
       * <code>optional int64 lastRecordTime = 4;</code>
       */
      public Builder setLastRecordTime(long value) {
        copyOnWrite();
        instance.setLastRecordTime(value);
        return this;
      }
      /**
       * <code>optional int64 lastRecordTime = 4;</code>
       */
      public Builder clearLastRecordTime() {
        copyOnWrite();
        instance.clearLastRecordTime();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:ELDUnidentifiedDriverTrip)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ELDUnidentifiedDriverTrip();
        }
        case IS_INITIALIZED: {
          // Non-null means initialized; there are no required fields.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ELDUnidentifiedDriverTrip other = (ELDUnidentifiedDriverTrip) arg1;
          // Each long counts as set when non-zero, so zeros in other never overwrite values here
          // during a merge.
          tripId_ = visitor.visitLong(tripId_ != 0L, tripId_,
              other.tripId_ != 0L, other.tripId_);
          // The flag itself is passed as presence, so false in other cannot clear a true here.
          isActive_ = visitor.visitBoolean(isActive_, isActive_,
              other.isActive_, other.isActive_);
          startTime_ = visitor.visitLong(startTime_ != 0L, startTime_,
              other.startTime_ != 0L, other.startTime_);
          lastRecordTime_ = visitor.visitLong(lastRecordTime_ != 0L, lastRecordTime_,
              other.lastRecordTime_ != 0L, other.lastRecordTime_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Tags 8, 16, 24 and 32 are fields 1 to 4 as varints; any other tag is skipped.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {

                  tripId_ = input.readInt64();
                  break;
                }
                case 16: {

                  isActive_ = input.readBool();
                  break;
                }
                case 24: {

                  // Tag 24 is field 3 (3 << 3 | 0); the last occurrence wins.
                  startTime_ = input.readInt64();
                  break;
                }
                case 32: {

                  // Tag 32 is field 4 (4 << 3 | 0); the last occurrence wins.
                  lastRecordTime_ = input.readInt64();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped because dynamicMethod declares no checked exceptions; the partly filled trip
            // is attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked lazy parser creation, guarded by this class's lock.
          com.google.protobuf.Parser<ELDUnidentifiedDriverTrip> parser = PARSER;
          if (parser == null) {
            synchronized (ELDUnidentifiedDriverTrip.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ELDUnidentifiedDriverTrip>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:ELDUnidentifiedDriverTrip)
    private static final ELDUnidentifiedDriverTrip DEFAULT_INSTANCE;
    static {
      // Frozen default shared by every caller; all four fields unset.
      DEFAULT_INSTANCE = new ELDUnidentifiedDriverTrip();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ELDUnidentifiedDriverTrip getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ELDUnidentifiedDriverTrip> PARSER;

    public static com.google.protobuf.Parser<ELDUnidentifiedDriverTrip> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of a single repeated field of ELDUnidentifiedDriverTrip messages; the getters never
   * return null and an empty list means no trips.
   */
  public interface ELDUnidentifiedDriverTripListOrBuilder extends
      // @@protoc_insertion_point(interface_extends:ELDUnidentifiedDriverTripList)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    java.util.List<ELDUnidentifiedDriverTrip> 
        getTripsList();
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    ELDUnidentifiedDriverTrip getTrips(int index);
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    int getTripsCount();
  }
  /**
   * Protobuf type {@code ELDUnidentifiedDriverTripList}
   */
  public  static final class ELDUnidentifiedDriverTripList extends
      com.google.protobuf.GeneratedMessageLite<
          ELDUnidentifiedDriverTripList, ELDUnidentifiedDriverTripList.Builder> implements
      // @@protoc_insertion_point(message_implements:ELDUnidentifiedDriverTripList)
      ELDUnidentifiedDriverTripListOrBuilder {
    /**
     * Starts with the shared frozen empty list; the first add copies it through
     * ensureTripsIsMutable.
     */
    private ELDUnidentifiedDriverTripList() {
      trips_ = emptyProtobufList();
    }
    public static final int TRIPS_FIELD_NUMBER = 1;
    /**
     * Holds trips in the order they were added or read from the wire.
     */
    private com.google.protobuf.Internal.ProtobufList<ELDUnidentifiedDriverTrip> trips_;
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    @Override
    public java.util.List<ELDUnidentifiedDriverTrip> getTripsList() {
      // Returns the internal list itself; the Builder wraps it in an unmodifiable view.
      return trips_;
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    public java.util.List<? extends ELDUnidentifiedDriverTripOrBuilder> 
        getTripsOrBuilderList() {
      return trips_;
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    @Override
    public int getTripsCount() {
      return trips_.size();
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    @Override
    public ELDUnidentifiedDriverTrip getTrips(int index) {
      // An index below 0 or at least getTripsCount() throws IndexOutOfBoundsException.
      return trips_.get(index);
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    public ELDUnidentifiedDriverTripOrBuilder getTripsOrBuilder(
        int index) {
      return trips_.get(index);
    }
    /**
     * Replaces a frozen list with a modifiable copy holding the same elements before any change;
     * each list mutator below calls it first.
     */
    private void ensureTripsIsMutable() {
      if (!trips_.isModifiable()) {
        trips_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(trips_);
       }
    }

    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void setTrips(
        int index, ELDUnidentifiedDriverTrip value) {
      // Null is refused before the list is copied or touched.
      value.getClass();
  ensureTripsIsMutable();
      trips_.set(index, value);
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void setTrips(
        int index, ELDUnidentifiedDriverTrip.Builder builderForValue) {
      ensureTripsIsMutable();
      trips_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void addTrips(ELDUnidentifiedDriverTrip value) {
      value.getClass();
  ensureTripsIsMutable();
      // Appends at the end; duplicates are kept and written separately.
      trips_.add(value);
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void addTrips(
        int index, ELDUnidentifiedDriverTrip value) {
      value.getClass();
  ensureTripsIsMutable();
      // index may equal the current size to append; larger values throw IndexOutOfBoundsException.
      trips_.add(index, value);
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void addTrips(
        ELDUnidentifiedDriverTrip.Builder builderForValue) {
      ensureTripsIsMutable();
      trips_.add(builderForValue.build());
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void addTrips(
        int index, ELDUnidentifiedDriverTrip.Builder builderForValue) {
      ensureTripsIsMutable();
      trips_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void addAllTrips(
        Iterable<? extends ELDUnidentifiedDriverTrip> values) {
      ensureTripsIsMutable();
      // Appends the values in iteration order; a null element throws NullPointerException.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, trips_);
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void clearTrips() {
      // Swaps in the shared empty list instead of emptying the current one; the next add copies
      // again.
      trips_ = emptyProtobufList();
    }
    /**
     * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
     */
    private void removeTrips(int index) {
      ensureTripsIsMutable();
      // Later trips shift down by one position.
      trips_.remove(index);
    }

    /**
     * One field-1 entry per trip, in list order; an empty list encodes to zero bytes.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      for (int i = 0; i < trips_.size(); i++) {
        output.writeMessage(1, trips_.get(i));
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each trip costs tag, length varint and body: two trips of 4 bytes each add 2 * (1 + 1 + 4)
      // = 12.
      for (int i = 0; i < trips_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, trips_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static ELDUnidentifiedDriverTripList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedDriverTripList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedDriverTripList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedDriverTripList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedDriverTripList parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverTripList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ELDUnidentifiedDriverTripList parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverTripList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ELDUnidentifiedDriverTripList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedDriverTripList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Starts from the default, whose list is the frozen empty one.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ELDUnidentifiedDriverTripList prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code ELDUnidentifiedDriverTripList}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ELDUnidentifiedDriverTripList, Builder> implements
        // @@protoc_insertion_point(builder_implements:ELDUnidentifiedDriverTripList)
        ELDUnidentifiedDriverTripListOrBuilder {
      // Construct using com.galnerex.raven.RavenEld.ELDUnidentifiedDriverTripList.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      @Override
      public java.util.List<ELDUnidentifiedDriverTrip> getTripsList() {
        // Wrapped so callers cannot edit the list directly; edits go through the Builder methods,
        // which copy first.
        return java.util.Collections.unmodifiableList(
            instance.getTripsList());
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      @Override
      public int getTripsCount() {
        return instance.getTripsCount();
      }/**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      @Override
      public ELDUnidentifiedDriverTrip getTrips(int index) {
        return instance.getTrips(index);
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder setTrips(
          int index, ELDUnidentifiedDriverTrip value) {
        copyOnWrite();
        // copyOnWrite first, so a list handed out with a built message is not changed.
        instance.setTrips(index, value);
        return this;
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder setTrips(
          int index, ELDUnidentifiedDriverTrip.Builder builderForValue) {
        copyOnWrite();
        instance.setTrips(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder addTrips(ELDUnidentifiedDriverTrip value) {
        copyOnWrite();
        // Appends to the working copy; null throws NullPointerException after copyOnWrite.
        instance.addTrips(value);
        return this;
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder addTrips(
          int index, ELDUnidentifiedDriverTrip value) {
        copyOnWrite();
        instance.addTrips(index, value);
        return this;
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder addTrips(
          ELDUnidentifiedDriverTrip.Builder builderForValue) {
        copyOnWrite();
        instance.addTrips(builderForValue);
        return this;
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder addTrips(
          int index, ELDUnidentifiedDriverTrip.Builder builderForValue) {
        copyOnWrite();
        instance.addTrips(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder addAllTrips(
          Iterable<? extends ELDUnidentifiedDriverTrip> values) {
        copyOnWrite();
        // Copies first, then appends all of values to the working list.
        instance.addAllTrips(values);
        return this;
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder clearTrips() {
        copyOnWrite();
        // Afterwards getTripsCount() is 0.
        instance.clearTrips();
        return this;
      }
      /**
       * <code>repeated .ELDUnidentifiedDriverTrip trips = 1;</code>
       */
      public Builder removeTrips(int index) {
        copyOnWrite();
        // An out-of-range index throws IndexOutOfBoundsException.
        instance.removeTrips(index);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:ELDUnidentifiedDriverTripList)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ELDUnidentifiedDriverTripList();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the list so a built or parsed message cannot change through getTripsList();
          // the trip messages inside are not touched.
          trips_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ELDUnidentifiedDriverTripList other = (ELDUnidentifiedDriverTripList) arg1;
          // A merge appends other's trips after this message's own; an equality visitor compares
          // the lists.
          trips_= visitor.visitList(trips_, other.trips_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1 length-delimited (1 << 3 | 2); each occurrence adds one trip.
                case 10: {
                  // The list may still be the frozen empty list from the constructor, so it is
                  // copied before the first add.
                  if (!trips_.isModifiable()) {
                    trips_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(trips_);
                  }
                  trips_.add(
                      input.readMessage(ELDUnidentifiedDriverTrip.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped with the trips read so far attached to the error.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked lazy parser creation as the other messages.
          com.google.protobuf.Parser<ELDUnidentifiedDriverTripList> parser = PARSER;
          if (parser == null) {
            synchronized (ELDUnidentifiedDriverTripList.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ELDUnidentifiedDriverTripList>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:ELDUnidentifiedDriverTripList)
    private static final ELDUnidentifiedDriverTripList DEFAULT_INSTANCE;
    static {
      // Frozen at class load; its trip list is the immutable empty one.
      DEFAULT_INSTANCE = new ELDUnidentifiedDriverTripList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ELDUnidentifiedDriverTripList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ELDUnidentifiedDriverTripList> PARSER;

    public static com.google.protobuf.Parser<ELDUnidentifiedDriverTripList> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of an int64 and a bool; neither has a presence test, so 0 and false stand for unset.
   */
  public interface ELDUnidentifiedTripListRequestOrBuilder extends
      // @@protoc_insertion_point(interface_extends:ELDUnidentifiedTripListRequest)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional int64 newerThan = 1;</code>
     */
    long getNewerThan();

    /**
     * <code>optional bool isActive = 2;</code>
     */
    boolean getIsActive();
  }
  /**
   * Protobuf type {@code ELDUnidentifiedTripListRequest}
   */
  public  static final class ELDUnidentifiedTripListRequest extends
      com.google.protobuf.GeneratedMessageLite<
          ELDUnidentifiedTripListRequest, ELDUnidentifiedTripListRequest.Builder> implements
      // @@protoc_insertion_point(message_implements:ELDUnidentifiedTripListRequest)
      ELDUnidentifiedTripListRequestOrBuilder {
    /**
     * Private; both fields start unset, at 0L and false.
     */
    private ELDUnidentifiedTripListRequest() {
    }
    public static final int NEWERTHAN_FIELD_NUMBER = 1;
    /**
     * Plain int64 with no presence; 0L is never written. No unit is defined here.
     */
    private long newerThan_;
    /**
     * <code>optional int64 newerThan = 1;</code>
     */
    @Override
    public long getNewerThan() {
      return newerThan_;
    }
    /**
     * <code>optional int64 newerThan = 1;</code>
     */
    private void setNewerThan(long value) {
      
      newerThan_ = value;
    }
    /**
     * <code>optional int64 newerThan = 1;</code>
     */
    private void clearNewerThan() {
      
      newerThan_ = 0L;
    }

    public static final int ISACTIVE_FIELD_NUMBER = 2;
    /**
     * Plain bool with no presence; false is omitted from the encoding.
     */
    private boolean isActive_;
    /**
     * <code>optional bool isActive = 2;</code>
     */
    @Override
    public boolean getIsActive() {
      return isActive_;
    }
    /**
     * <code>optional bool isActive = 2;</code>
     */
    private void setIsActive(boolean value) {
      
      isActive_ = value;
    }
    /**
     * <code>optional bool isActive = 2;</code>
     */
    private void clearIsActive() {
      
      isActive_ = false;
    }

    /**
     * Writes only non-default fields; a request with newerThan_ 0 and isActive_ false encodes to
     * zero bytes.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (newerThan_ != 0L) {
        output.writeInt64(1, newerThan_);
      }
      if (isActive_) {
        output.writeBool(2, isActive_);
      }
    }

    /**
     * Cached like the other messages, with -1 meaning not yet computed.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Example: newerThan_ = 1000 costs 1 + 2 = 3 bytes, and isActive_ true adds 2, for 5 in all.
      if (newerThan_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, newerThan_);
      }
      if (isActive_) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(2, isActive_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static ELDUnidentifiedTripListRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedTripListRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedTripListRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ELDUnidentifiedTripListRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ELDUnidentifiedTripListRequest parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedTripListRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ELDUnidentifiedTripListRequest parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedTripListRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ELDUnidentifiedTripListRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ELDUnidentifiedTripListRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Starts from the frozen default, so an unset request reads 0L and false.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ELDUnidentifiedTripListRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code ELDUnidentifiedTripListRequest}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ELDUnidentifiedTripListRequest, Builder> implements
        // @@protoc_insertion_point(builder_implements:ELDUnidentifiedTripListRequest)
        ELDUnidentifiedTripListRequestOrBuilder {
      // Construct using com.galnerex.raven.RavenEld.ELDUnidentifiedTripListRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional int64 newerThan = 1;</code>
       */
      @Override
      public long getNewerThan() {
        return instance.getNewerThan();
      }
      /**
       * <code>optional int64 newerThan = 1;</code>
       */
      public Builder setNewerThan(long value) {
        copyOnWrite();
        // Copy before writing, so requests built earlier keep their old value.
        instance.setNewerThan(value);
        return this;
      }
      /**
       * <code>optional int64 newerThan = 1;</code>
       */
      public Builder clearNewerThan() {
        copyOnWrite();
        instance.clearNewerThan();
        return this;
      }

      /**
       * <code>optional bool isActive = 2;</code>
       */
      @Override
      public boolean getIsActive() {
        return instance.getIsActive();
      }
      /**
       * <code>optional bool isActive = 2;</code>
       */
      public Builder setIsActive(boolean value) {
        copyOnWrite();
        // Setting false has the same effect as clearIsActive.
        instance.setIsActive(value);
        return this;
      }
      /**
       * <code>optional bool isActive = 2;</code>
       */
      public Builder clearIsActive() {
        copyOnWrite();
        instance.clearIsActive();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:ELDUnidentifiedTripListRequest)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ELDUnidentifiedTripListRequest();
        }
        case IS_INITIALIZED: {
          // Non-null means initialized; no field is required.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ELDUnidentifiedTripListRequest other = (ELDUnidentifiedTripListRequest) arg1;
          // Presence is non-zero, so newerThan_ = 0 in other never overwrites a set value during a
          // merge.
          newerThan_ = visitor.visitLong(newerThan_ != 0L, newerThan_,
              other.newerThan_ != 0L, other.newerThan_);
          // The flag is its own presence, so a false in other cannot clear a true here.
          isActive_ = visitor.visitBoolean(isActive_, isActive_,
              other.isActive_, other.isActive_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Tags 8 and 16 are fields 1 and 2 as varints; other tags are skipped.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {

                  // Last occurrence wins if field 1 is repeated.
                  newerThan_ = input.readInt64();
                  break;
                }
                case 16: {

                  // Any non-zero varint reads as true.
                  isActive_ = input.readBool();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped because dynamicMethod declares no checked exceptions; the partial request is
            // attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Reached by fall-through once the parse loop finishes.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked lazy parser creation as the other messages.
          com.google.protobuf.Parser<ELDUnidentifiedTripListRequest> parser = PARSER;
          if (parser == null) {
            synchronized (ELDUnidentifiedTripListRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ELDUnidentifiedTripListRequest>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:ELDUnidentifiedTripListRequest)
    private static final ELDUnidentifiedTripListRequest DEFAULT_INSTANCE;
    static {
      // Created and frozen at class load and shared by every caller.
      DEFAULT_INSTANCE = new ELDUnidentifiedTripListRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ELDUnidentifiedTripListRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ELDUnidentifiedTripListRequest> PARSER;

    /**
     * Returns the parser from GET_PARSER, the same one parseFrom relies on.
     */
    public static com.google.protobuf.Parser<ELDUnidentifiedTripListRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  // @@protoc_insertion_point(outer_class_scope)
}
