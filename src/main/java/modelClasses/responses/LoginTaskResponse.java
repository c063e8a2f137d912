/*
 * Carries the outcome of a login step back to its caller. It has the same payload slots as
 * LoginResponse, namely assets, accumulated data, home bases, clients, shipments and the
 * DriverResponse, plus a local Driver, a message, a success flag, an action and a code. The
 * five-argument constructor sets only the status fields and leaves the payload null until the
 * setters fill it. The no-argument constructor leaves every reference null and both ints 0. It has
 * no Gson annotations or Serializable marker, unlike the response classes beside it.
 */
package modelClasses.responses;

import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;

public class LoginTaskResponse {

    private List<Asset> assets;

    private DriverAcum driverAcum;

    private List<HomeBase> homeBases;

    private List<HosClient> hosClients;

    private DriverResponse hosDriverResponse;

    private List<Shipment> shipments;

    private Driver driver;

    private String message;

    /**
     * Boxed Boolean: null after the no-argument constructor or a null setSuccessful, so a caller
     * testing it directly in a condition would throw on unboxing.
     */
    private Boolean isSuccessful;

    private int action;

    private int code;

    /**
     * Sets no payload fields, so getAssets, getShipments and the others return null until their
     * setters run.
     */
    public LoginTaskResponse(Driver driver, String message, Boolean isSuccessful, int action, int code) {
        this.driver = driver;
        this.message = message;
        this.isSuccessful = isSuccessful;
        this.action = action;
        this.code = code;
    }

    /**
     * Leaves action and code at 0 and every other field null.
     */
    public LoginTaskResponse() {

    }

    public int getAction() {
        return action;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public int getCode() {
        return code;
    }

    public Driver getDriver() {
        return driver;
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

    public DriverResponse getHosDriverResponse() {
        return hosDriverResponse;
    }

    public String getMessage() {
        return message;
    }

    public List<Shipment> getShipments() {
        return shipments;
    }

    /**
     * Returns the boxed flag as stored, which can be null.
     */
    public Boolean getSuccessful() {
        return isSuccessful;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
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

    /**
     * Holds the same DriverResponse type that LoginResponse exposes under two getter names.
     */
    public void setHosDriverResponse(DriverResponse hosDriverResponse) {
        this.hosDriverResponse = hosDriverResponse;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShipments(List<Shipment> shipments) {
        this.shipments = shipments;
    }

    /**
     * Accepts null, which later reaches getSuccessful unchanged.
     */
    public void setSuccessful(Boolean successful) {
        isSuccessful = successful;
    }
}
