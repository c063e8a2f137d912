package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.event.Event;

/**
 * Data of an add, edit or delete HOS transfer, under the keys of CompleteTransferRequest.
 */
public class TransferEvent implements Serializable {

    @SerializedName("t1")
    private Event driverEvent;

    @SerializedName("t2")
    private Event carrierEvent;

    public Event getDriverEvent() {
        return driverEvent;
    }

    public Event getCarrierEvent() {
        return carrierEvent;
    }
}
