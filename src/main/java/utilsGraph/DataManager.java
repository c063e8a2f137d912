package utilsGraph;

import android.content.Context;

import bussinessLogic.EventBL;

import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventCode;

/**
 * Holds the range a logbook chart is drawn for (driver, timestamps in seconds, time zone and
 * drawing sizes) and the exemption reasons that apply to it.
 */
public class DataManager {
    private static DataManager dataManager;
    private Driver driver;
    private long startTimestamp;
    private long endTimestamp;
    private TimeZone timeZone;
    private Context context;
    private float withCanvas;
    private float withRow;
    private String textReasonExemption = "";

    public static synchronized DataManager getInstance() {
        if (dataManager == null)
            dataManager = new DataManager();
        return dataManager;
    }

    public void setData(Driver driver, long startTimestamp, long endTimestamp, TimeZone timeZone, Context context, float withCanvas, float withRow) {
        this.driver = driver;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.timeZone = timeZone;
        this.context = context;
        this.withCanvas = withCanvas;
        this.withRow = withRow;
        this.textReasonExemption = "";
        if (driver == null)
            return;
        // The remarks of the exemptions of the range are joined with ", ", including an exemption
        // still open when the range starts.
        List<Event> exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
        List<Event> before = EventBL.GetExemptionsEventsByTimestamps(driver.getHosDriverId(), 0, startTimestamp - 1);
        if (before != null && before.size() > 0 && before.get(before.size() - 1).getEventCode() == EventCode.EXEMPTION.getCode().intValue())
            exemptionEvents.add(0, before.get(before.size() - 1));
        StringBuilder remarks = new StringBuilder();
        for (Event event : exemptionEvents) {
            if (event.getEventCode() == EventCode.EXEMPTION.getCode().intValue() && event.getRemark() != null && event.getRemark().length() > 0) {
                if (remarks.length() > 0)
                    remarks.append(", ");
                remarks.append(event.getRemark());
            }
        }
        this.textReasonExemption = remarks.toString();
    }

    public String getTextReasonExemption() {
        return textReasonExemption;
    }
}
