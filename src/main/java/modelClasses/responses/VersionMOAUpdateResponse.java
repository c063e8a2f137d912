package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

import modelClasses.Asset;
import modelClasses.HomeBase;
import modelClasses.HosClient;

/**
 * Data of the version 232 update reply: the carrier with its drivers, assets and home bases.
 */
public class VersionMOAUpdateResponse implements Serializable {

    private List<Asset> assets;

    private List<HomeBase> homeBases;

    private HosClient hosClient;

    private List<DriverResponse> hosDrivers;

    public List<Asset> getAssets() {
        return assets;
    }

    public List<HomeBase> getHomeBases() {
        return homeBases;
    }

    public HosClient getHosClient() {
        return hosClient;
    }

    public List<DriverResponse> getHosDrivers() {
        return hosDrivers;
    }
}
