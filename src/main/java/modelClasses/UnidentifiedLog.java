package modelClasses;

import java.util.ArrayList;
import java.util.List;
import modelClasses.event.Event;

/**
 * An unidentified driving period offered to the driver: the driving event, the ON duty event after it, the movement events and whether it is selected.
 */
public class UnidentifiedLog {
    private Event drivingEvent;
    private List<Event> movementEvents = new ArrayList<>();
    private Event onDutyEvent;
    private boolean select;

    public UnidentifiedLog(Event drivingEvent, List<Event> movementEvents) {
        this.drivingEvent = drivingEvent;
        if (movementEvents != null) this.movementEvents = movementEvents;
    }

    public Event getDrivingEvent() {
        return drivingEvent;
    }

    public List<Event> getMovementEvents() {
        return movementEvents;
    }

    public Event getOnDutyEvent() {
        return onDutyEvent;
    }

    public boolean isSelect() {
        return select;
    }

    public void setOnDutyEvent(Event onDutyEvent) {
        this.onDutyEvent = onDutyEvent;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
