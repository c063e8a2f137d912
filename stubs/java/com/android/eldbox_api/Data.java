/*
 * Stand-in for the ELDBOX device API's history record (com.android.eldbox_api.Data), which is not
 * part of the project. Holds the fields EldboxCallBack fills in.
 */
package com.android.eldbox_api;

public class Data {
    public int vss;
    public long enginehours;
    public int rpm;
    public int tripDistance;
    public int odometer;
    public long highPrecisionOdometer;
    public long timeStamp;

    @Override
    public String toString() {
        return "vss=" + vss + " enginehours=" + enginehours + " rpm=" + rpm + " tripDistance=" + tripDistance
                + " odometer=" + odometer + " highPrecisionOdometer=" + highPrecisionOdometer + " timeStamp=" + timeStamp;
    }
}
