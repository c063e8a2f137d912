/*
 * Holds the parsed reply to a login, with Gson keys "l1" to "l8": a result code and message, the
 * driver's settings as a DriverResponse, accumulated driver data, and lists of assets, shipments,
 * clients and home bases. No constructor fills the fields, so any key absent from the reply leaves
 * its field null, including the lists. The driver has two accessor pairs that read and write the
 * same field.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import modelClasses.Asset;
import modelClasses.DriverAcum;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;

public class LoginResponse implements Serializable {

    @SerializedName("l1")
    private Integer code;

    @SerializedName("l2")
    private String message;

    /**
     * Both getHosDriver/setHosDriver and getHosDriverResponse/setHosDriverResponse go through this
     * one field, so a set through either pair is seen by both getters.
     */
    @SerializedName("l3")
    DriverResponse hosDriver;

    @SerializedName("l4")
    private List<Asset> assets;

    @SerializedName("l5")
    private DriverAcum driverAcum;

    @SerializedName("l6")
    private List<Shipment> shipments;

    @SerializedName("l7")
    private List<HosClient> hosClients;

    @SerializedName("l8")
    private List<HomeBase> homeBases;

    public List<Asset> getAssets() {
        return assets;
    }

    /**
     * Boxed, so it is null when "l1" is absent; comparing it with an int unboxes it and would then
     * throw.
     */
    public Integer getCode() {
        return code;
    }

    public DriverAcum getDriverAcum() {
        return driverAcum;
    }

    public List<HomeBase> getHomeBases() {
        return homeBases;
    }

    public List<HosClient> getHosClients() {
        return hosClients;
    }

    public DriverResponse getHosDriver() {
        return hosDriver;
    }

    public DriverResponse getHosDriverResponse() {
        return hosDriver;
    }

    public String getMessage() {
        return message;
    }

    public List<Shipment> getShipments() {
        return shipments;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setDriverAcum(DriverAcum driverAcum) {
        this.driverAcum = driverAcum;
    }

    public void setHomeBases(List<HomeBase> homeBases) {
        this.homeBases = homeBases;
    }

    public void setHosClients(List<HosClient> hosClients) {
        this.hosClients = hosClients;
    }

    public void setHosDriver(DriverResponse hosDriver) {
        this.hosDriver = hosDriver;
    }

    /**
     * Writes hosDriver, the same field as setHosDriver.
     */
    public void setHosDriverResponse(DriverResponse hosDriverResponse) {
        this.hosDriver = hosDriverResponse;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShipments(List<Shipment> shipments) {
        this.shipments = shipments;
    }
}
