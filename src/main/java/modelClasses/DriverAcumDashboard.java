package modelClasses;

/**
 * A driver's accumulators and dashboard sent to the server together in one transfer.
 */
public class DriverAcumDashboard {
    private DriverAcum driverAcum;
    private Dashboard dashboard;

    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    public void setDriverAcum(DriverAcum driverAcum) {
        this.driverAcum = driverAcum;
    }
}
