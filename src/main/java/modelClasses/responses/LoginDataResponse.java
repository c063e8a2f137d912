/*
 * Groups three ActionResponse parts of one reply (events, co-driver reports and home bases), each
 * with its own code and item list, so each part is checked on its own and any may be null.
 */
package modelClasses.responses;

import java.io.Serializable;

import modelClasses.CoDriverReport;
import modelClasses.HomeBase;
import modelClasses.event.Event;

/**
 * Reply of GetDataByHOSDriver: the driver's events, co-drivers and home bases.
 */
public class LoginDataResponse implements Serializable {

    private ActionResponse<Event> events;

    private ActionResponse<CoDriverReport> coDrivers;

    private ActionResponse<HomeBase> homeBases;

    public ActionResponse<Event> getEvents() {
        return events;
    }

    public ActionResponse<CoDriverReport> getCoDrivers() {
        return coDrivers;
    }

    public ActionResponse<HomeBase> getHomeBases() {
        return homeBases;
    }
}
