/*
 * Stand-in for the OBD messages of the Raven device SDK's protobuf schema (com.galnerex.raven): the
 * trouble code list a Raven device sends, as com.raven.ravensdk.EldCallbackAdapter and RavenDTCList read
 * it. Only the parse and the getters they call. Field numbers as this stand-in reads them:
 * OBDDTCList pid = 1, sourceAddr = 2, lamp = 3, flash = 4, repeated dtc = 5; OBDDTC code = 1, count = 2.
 */
package com.galnerex.raven;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RavenObd {

  private RavenObd() {
  }

  /**
   * The parameter a DTC list answers. Numbers this stand-in does not know read as UNRECOGNIZED.
   */
  public enum OBDParameterID {
    J1939_DM1(1),
    UNRECOGNIZED(-1);

    private final int number;

    OBDParameterID(int number) {
      this.number = number;
    }

    public int getNumber() {
      return number;
    }

    static OBDParameterID forNumber(int number) {
      return number == J1939_DM1.number ? J1939_DM1 : UNRECOGNIZED;
    }
  }

  public static final class OBDDTC {
    private String code = "";
    private int count;

    public String getCode() {
      return code;
    }

    public int getCount() {
      return count;
    }

    static OBDDTC read(CodedInputStream input) throws IOException {
      OBDDTC dtc = new OBDDTC();
      for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
        if (tag == 10) {
          dtc.code = input.readStringRequireUtf8();
        } else if (tag == 16) {
          dtc.count = input.readInt32();
        } else if (!input.skipField(tag)) {
          break;
        }
      }
      return dtc;
    }
  }

  public static final class OBDDTCList {
    private OBDParameterID pid = OBDParameterID.UNRECOGNIZED;
    private long sourceAddr;
    private int lamp;
    private int flash;
    private final List<OBDDTC> dtc = new ArrayList<>();

    public OBDParameterID getPid() {
      return pid;
    }

    public long getSourceAddr() {
      return sourceAddr;
    }

    public int getLamp() {
      return lamp;
    }

    public int getFlash() {
      return flash;
    }

    public List<OBDDTC> getDtcList() {
      return Collections.unmodifiableList(dtc);
    }

    public static OBDDTCList parseFrom(byte[] data) throws InvalidProtocolBufferException {
      OBDDTCList list = new OBDDTCList();
      CodedInputStream input = CodedInputStream.newInstance(data);
      try {
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
          switch (tag) {
            case 8:
              list.pid = OBDParameterID.forNumber(input.readEnum());
              break;
            case 16:
              list.sourceAddr = input.readInt64();
              break;
            case 24:
              list.lamp = input.readInt32();
              break;
            case 32:
              list.flash = input.readInt32();
              break;
            case 42: {
              int limit = input.pushLimit(input.readRawVarint32());
              list.dtc.add(OBDDTC.read(input));
              input.popLimit(limit);
              break;
            }
            default:
              if (!input.skipField(tag)) {
                return list;
              }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e;
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e.getMessage());
      }
      return list;
    }
  }
}
