/*
 * Like LogbookReport but without remarks. The header is null until setHeader runs, and the event
 * lists holder is created with the report and never replaced.
 */
package modelClasses.export;

import java.util.ArrayList;
import java.util.List;

/**
 * The unidentified-driver logbook report: header and events.
 */
public class LogbookReportUnidentified {
    private LogbookHeaderUnidentified header;
    private LogbookEventLists events = new LogbookEventLists();

    public LogbookHeaderUnidentified getHeader() {
        return header;
    }

    public LogbookEventLists getEvents() {
        return events;
    }

    public void setHeader(LogbookHeaderUnidentified header) {
        this.header = header;
    }
}
