package ecm.processors.geometris;

/**
 * Stand-in for the Geometris record that OBDDataInfo assembles: the readings
 * GeometrisGattBluetooth reads from it (speed in km/h, odometer in km).
 */
public class GeoData {
    private final double engineRPM;
    private final double vehicleSpeed;
    private final String vin;
    private final double odometer;
    private final double engTotalHours;

    public GeoData(double engineRPM, double vehicleSpeed, String vin, double odometer, double engTotalHours) {
        this.engineRPM = engineRPM;
        this.vehicleSpeed = vehicleSpeed;
        this.vin = vin;
        this.odometer = odometer;
        this.engTotalHours = engTotalHours;
    }

    public double getEngineRPM() { return engineRPM; }

    public double getVehicleSpeed() { return vehicleSpeed; }

    public String getVin() { return vin; }

    public double getOdometer() { return odometer; }

    public double getEngTotalHours() { return engTotalHours; }
}
