/*
 * Stand-in for the driver status check library's request (com.mpcharlibdraw.Service.DataRequest),
 * which is not served. Holds what AlarmService.checkStatus sets.
 */
package com.mpcharlibdraw.Service;

import java.io.Serializable;

public class DataRequest implements Serializable {
    private int driverId;
    private int hosClientId;
    private int accountId;
    private int homeBaseId;
    private int version;
    private int action;
    private int isECMConnected;
    private int isGPSEnabled;
    private String city;
    private String state;
    private double latitude;
    private double longitude;
    private long timestamp;
    private String driverLocationDesc;
    private String packageName;

    public void setDriverId(int driverId) { this.driverId = driverId; }

    public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }

    public void setAccountId(int accountId) { this.accountId = accountId; }

    public void setHomeBaseId(int homeBaseId) { this.homeBaseId = homeBaseId; }

    public void setVersion(int version) { this.version = version; }

    public void setAction(int action) { this.action = action; }

    public void setIsECMConnected(int isECMConnected) { this.isECMConnected = isECMConnected; }

    public void setIsGPSEnabled(int isGPSEnabled) { this.isGPSEnabled = isGPSEnabled; }

    public void setCity(String city) { this.city = city; }

    public void setState(String state) { this.state = state; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setDriverLocationDesc(String driverLocationDesc) { this.driverLocationDesc = driverLocationDesc; }

    public void setPackageName(String packageName) { this.packageName = packageName; }
}
