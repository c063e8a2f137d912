package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

import modelClasses.event.Event;

/**
 * Reply of GetEventsByELD: the events of this ELD and its last sequence id.
 */
public class EventsResponse implements Serializable {

    private List<Event> events;

    private int lastSequenceId;

    public List<Event> getEvents() {
        return events;
    }

    public int getLastSequenceId() {
        return lastSequenceId;
    }
}
