/*
 * Wraps a parsed DTC list message: the parameter ID, source address, lamp and flash values and the
 * converted codes, with the J1939 flag true only when the PID is J1939_DM1.
 */
package com.raven.ravensdk;

import com.galnerex.raven.RavenObd;

import java.util.ArrayList;
import java.util.List;

public class RavenDTCList {
    private final RavenObd.OBDParameterID pid;
    private final long sourceAddress;
    private final int lamp;
    private final int flash;
    private final boolean j1939;
    private final List<RavenDTC> dtcList;

    public RavenDTCList(RavenObd.OBDParameterID pid, long sourceAddress, int lamp, int flash, ArrayList<RavenDTC> dtcList) {
        this.pid = pid;
        this.sourceAddress = sourceAddress;
        this.lamp = lamp;
        this.flash = flash;
        // The flag is derived here rather than passed in, so it matches the flag
        // EldCallbackAdapter gives each RavenDTC.
        this.j1939 = pid == RavenObd.OBDParameterID.J1939_DM1;
        this.dtcList = dtcList;
    }

    public List<RavenDTC> getDtcList() {
        return dtcList;
    }

    public int getFlash() {
        return flash;
    }

    public int getLamp() {
        return lamp;
    }

    public long getPid() {
        // Returns the enum's protobuf number widened to long, not the enum itself.
        return pid.getNumber();
    }

    public long getSourceAddress() {
        return sourceAddress;
    }

    public boolean isJ1939() {
        return j1939;
    }
}
