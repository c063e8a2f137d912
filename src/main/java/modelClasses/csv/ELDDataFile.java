/*
 * Bundles the inputs of one ELD file export and carries its reports along. The constructor takes
 * every input, while the two reports start null and are attached later through setLogbookReport
 * and setLogbookReportUnidentified; their getters return null until then. The other fields have
 * only getters and stay as constructed.
 */
package modelClasses.csv;

import com.github.mikephil.charting.charts.LineChart;
import java.util.Date;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

/**
 * What to put in an ELD output file: the action, driver, client, period, recipient and comment, and the reports built for it.
 */
public class ELDDataFile {
    private int action;
    private double drivenMiles;
    private Driver driver;
    /**
     * A Driver separate from driver, passed in by the constructor alongside mChartUnidentified.
     */
    private Driver driverUnidentified;
    private Date endDate;
    private String fileComment = "";
    private HosClient hosClient;
    private LogbookReport logbookReport;
    private LogbookReportUnidentified logbookReportUnidentified;
    /**
     * Charts from the charting library are held by reference, so later changes made to them by
     * other code show here too.
     */
    private LineChart mChart;
    private LineChart mChartUnidentified;
    private String recipient = "";
    private Date startDate;
    /**
     * Given by the caller and only read back here; this class never changes it or inspects the
     * charts.
     */
    private boolean chartPainted;

    /**
     * Stores each argument as given: a null fileComment or recipient replaces the empty-string
     * default, and the dates are the caller's own Date objects, which stay mutable outside.
     */
    public ELDDataFile(int action, HosClient hosClient, Driver driver, Driver driverUnidentified, String fileComment, Date startDate, Date endDate, LineChart mChart, LineChart mChartUnidentified, double drivenMiles, boolean chartPainted, String recipient) {
        this.action = action;
        this.hosClient = hosClient;
        this.driver = driver;
        this.driverUnidentified = driverUnidentified;
        this.fileComment = fileComment;
        this.startDate = startDate;
        this.endDate = endDate;
        this.mChart = mChart;
        this.mChartUnidentified = mChartUnidentified;
        this.drivenMiles = drivenMiles;
        this.chartPainted = chartPainted;
        this.recipient = recipient;
    }

    public int getAction() {
        return action;
    }

    public double getDrivenMiles() {
        return drivenMiles;
    }

    public Driver getDriver() {
        return driver;
    }

    public Driver getDriverUnidentified() {
        return driverUnidentified;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getFileComment() {
        return fileComment;
    }

    public HosClient getHosClient() {
        return hosClient;
    }

    public LogbookReport getLogbookReport() {
        return logbookReport;
    }

    public LogbookReportUnidentified getLogbookReportUnidentified() {
        return logbookReportUnidentified;
    }

    public LineChart getmChart() {
        return mChart;
    }

    public LineChart getmChartUnidentified() {
        return mChartUnidentified;
    }

    public String getRecipient() {
        return recipient;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isChartPainted() {
        return chartPainted;
    }

    public void setLogbookReport(LogbookReport logbookReport) {
        this.logbookReport = logbookReport;
    }

    public void setLogbookReportUnidentified(LogbookReportUnidentified logbookReportUnidentified) {
        this.logbookReportUnidentified = logbookReportUnidentified;
    }
}
