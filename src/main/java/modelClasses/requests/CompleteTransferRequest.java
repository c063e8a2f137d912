/*
 * Carries four events for a completed transfer, written by Gson under the short keys t1 to t4 and
 * also marked Serializable. The no-argument constructor assigns nothing, so each event stays null
 * until its setter is called.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.event.Event;

public class CompleteTransferRequest implements Serializable {

    /**
     * Keys run driver t1, carrier t2, before t3 and after t4, not in declaration order; the JSON
     * is unchanged by renaming or reordering fields as long as the annotations stay.
     */
    @SerializedName("t4")
    private Event            afterEvent;

    @SerializedName("t3")
    private Event            beforeEvent;

    @SerializedName("t2")
    private Event            carrierEvent;

    @SerializedName("t1")
    private Event            driverEvent;


    public CompleteTransferRequest(){

    }

    public Event getAfterEvent() {
        return afterEvent;
    }

    public Event getBeforeEvent() {
        return beforeEvent;
    }

    public Event getCarrierEvent() {
        return carrierEvent;
    }

    public Event getDriverEvent() {
        return driverEvent;
    }

    public void setAfterEvent(Event afterEvent) {
        this.afterEvent = afterEvent;
    }

    public void setBeforeEvent(Event beforeEvent) {
        this.beforeEvent = beforeEvent;
    }

    public void setCarrierEvent(Event carrierEvent) {
        this.carrierEvent = carrierEvent;
    }

    public void setDriverEvent(Event driverEvent) {
        this.driverEvent = driverEvent;
    }
}
