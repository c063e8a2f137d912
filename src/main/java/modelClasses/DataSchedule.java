package modelClasses;

/**
 * The vehicle state saved as JSON in a power diagnostic schedule's body at shutdown: odometer,
 * time (seconds) and the tractor.
 */
public class DataSchedule {
    private double lastVehicleMiles;
    private long timeStamp;
    private int hosAssetId;
    private String tractorNumber;
    private String tractorVin;

    public double getLastVehicleMiles() {
        return lastVehicleMiles;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setLastVehicleMiles(double lastVehicleMiles) {
        this.lastVehicleMiles = lastVehicleMiles;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }
}
