/*
 * Groups one driver's daily logbook. The header stays null until setHeader runs, the remarks list
 * can be replaced as a whole, and the event lists holder is created with the report.
 */
package modelClasses.export;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver's daily logbook report: header, events and remarks.
 */
public class LogbookReport {
    private LogbookHeader header;
    private List<LogbookRemark> remarks = new ArrayList<>();
    private LogbookEventLists events = new LogbookEventLists();

    public LogbookHeader getHeader() {
        return header;
    }

    /**
     * Returns the live list, so adding to it changes the report.
     */
    public List<LogbookRemark> getRemarks() {
        return remarks;
    }

    public LogbookEventLists getEvents() {
        return events;
    }

    public void setHeader(LogbookHeader header) {
        this.header = header;
    }

    public void setRemarks(List<LogbookRemark> remarks) {
        this.remarks = remarks;
    }
}
