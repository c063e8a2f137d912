package modelClasses;

import java.util.ArrayList;
import java.util.List;
import modelClasses.event.Event;

/**
 * The events of one day with the last event before it and the first event after it.
 */
public class ListEventInDay {
    private Event beforeDay;
    private Event afterDay;
    private List<Event> eventList = new ArrayList<>();

    public void setBeforeDay(Event beforeDay) {
        this.beforeDay = beforeDay;
    }

    public void setAfterDay(Event afterDay) {
        this.afterDay = afterDay;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }
}
