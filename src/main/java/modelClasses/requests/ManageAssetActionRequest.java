/*
 * Packages an asset action code, a list of assets, an optional DownloadAssetsRequest and the
 * driver the action applies to. It is Java Serializable only, with no Gson key annotations.
 */
package modelClasses.requests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;

import utils.MySingleton;

public class ManageAssetActionRequest implements Serializable {

    private List<Asset>             assetList;

    private Integer                 action;

    /**
     * Null until setDownloadAssetsRequest is called; the constructor leaves it unset.
     */
    private DownloadAssetsRequest   downloadAssetsRequest;

    private Driver                  driver;


    public ManageAssetActionRequest(){
        action      = 0;
        assetList   = new ArrayList<>();
        // Captures the singleton's active driver at construction; switching the active driver
        // later does not update this request unless setDriver is called.
        driver      = MySingleton.getInstance().getActiveDriver();
    }


    public Integer getAction() {
        return action;
    }

    public List<Asset> getAssetList() {
        return assetList;
    }

    public DownloadAssetsRequest getDownloadAssetsRequest() {
        return downloadAssetsRequest;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public void setAssetList(List<Asset> assetList) {
        this.assetList = assetList;
    }

    public void setDownloadAssetsRequest(DownloadAssetsRequest downloadAssetsRequest) {
        this.downloadAssetsRequest = downloadAssetsRequest;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }
}
