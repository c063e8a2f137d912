/*
 * Read-only reply bundling the drivers of a vehicle and their CMV events with an asset list and a
 * force-asset-selection value.
 */
package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

import modelClasses.Asset;
import modelClasses.DriverCMV;
import modelClasses.event.Event;

/**
 * Data of the version 168 update reply.
 */
public class Version168UpdateResponse implements Serializable {

    private List<DriverCMV> driversCMVList;

    private List<Event> eventCMVList;

    /**
     * Boxed, so null means the reply carried no value, and unboxing it then throws
     * NullPointerException.
     */
    private Integer forceAssetSelection;

    private List<Asset> assets;

    public List<DriverCMV> getDriversCMVList() {
        return driversCMVList;
    }

    public List<Event> getEventCMVList() {
        return eventCMVList;
    }

    public Integer getForceAssetSelection() {
        return forceAssetSelection;
    }

    public List<Asset> getAssets() {
        return assets;
    }
}
