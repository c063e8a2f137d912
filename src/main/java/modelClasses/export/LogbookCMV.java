/*
 * Holds one vehicle's numbers for a logbook report, and CalculateDistanceToday derives the day's
 * distance from the two odometer readings.
 */
package modelClasses.export;

/**
 * A vehicle of a logbook report: number, VIN, odometer and engine hours at start and end of the day, distance driven and totals.
 */
public class LogbookCMV {
    /**
     * Set either directly or by CalculateDistanceToday; whichever runs last wins.
     */
    private double distanceToday;
    private double endEngineHours;
    private double endOdometer;
    /**
     * String fields start empty rather than null, but the setters can still store null.
     */
    private String number = "";
    private double startEngineHours;
    private double startOdometer;
    private String vin = "";
    /**
     * Stored as passed and not derived from the odometers here.
     */
    private double currentTotalDistance;
    private double totalEngineHours;

    /**
     * The day's distance is the odometer difference, never negative.
     */
    public void CalculateDistanceToday() {
        // Run this after both odometers are set. Example: start 1200.5 and end 1350.0 give 149.5,
        // while an end left at its 0.0 default with start 1200.0 gives max(0, -1200.0), so 0.0.
        distanceToday = Math.max(0.0d, endOdometer - startOdometer);
    }

    public double getDistanceToday() {
        return distanceToday;
    }

    public double getEndEngineHours() {
        return endEngineHours;
    }

    public double getEndOdometer() {
        return endOdometer;
    }

    public double getCurrentTotalDistance() {
        return currentTotalDistance;
    }

    public double getTotalEngineHours() {
        return totalEngineHours;
    }

    public String getNumber() {
        return number;
    }

    public double getStartEngineHours() {
        return startEngineHours;
    }

    public double getStartOdometer() {
        return startOdometer;
    }

    public String getVin() {
        return vin;
    }

    public void setCurrentTotalDistance(double currentTotalDistance) {
        this.currentTotalDistance = currentTotalDistance;
    }

    public void setDistanceToday(double distanceToday) {
        this.distanceToday = distanceToday;
    }

    public void setEndEngineHours(double endEngineHours) {
        this.endEngineHours = endEngineHours;
    }

    public void setEndOdometer(double endOdometer) {
        this.endOdometer = endOdometer;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStartEngineHours(double startEngineHours) {
        this.startEngineHours = startEngineHours;
    }

    public void setStartOdometer(double startOdometer) {
        this.startOdometer = startOdometer;
    }

    public void setTotalEngineHours(double totalEngineHours) {
        this.totalEngineHours = totalEngineHours;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
