package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

import modelClasses.DriverCMV;
import modelClasses.event.Event;

/**
 * Reply of a DOWNLOAD_DRIVERS_CMV transfer: the drivers of the vehicle and their CMV events.
 */
public class CurrentCMVResponse implements Serializable {

    private List<DriverCMV> driversCMVList;

    private List<Event> eventCMVList;

    public List<DriverCMV> getDriversCMVList() {
        return driversCMVList;
    }

    public List<Event> getEventCMVList() {
        return eventCMVList;
    }
}
