package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

import modelClasses.event.Event;

/**
 * Data of a HOS transfer that carries a list of events.
 */
public class TransferEventType4 implements Serializable {

    private List<Event> eventList;

    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }
}
