/*
 * Plain mutable holder: a new instance has an empty expense map, zero fuel, an empty tractor
 * number and asset id 0, and each setter simply replaces its field.
 */
package modelClasses;

import java.util.HashMap;
import java.util.Map;

/**
 * Fuel bought for one tractor and the expenses by currency.
 */
public class VehicleFuelData {
    /**
     * The setter replaces this map object rather than merging into it, and the getter returns the
     * stored map itself, so changes made through it stay here.
     */
    private Map<Integer, Double> expenseAmountMap = new HashMap<>();
    private double fuelPurchased;
    private String tractorNumber = "";
    private int hosAssetId;

    public Map<Integer, Double> getExpenseAmountMap() {
        return expenseAmountMap;
    }

    public double getFuelPurchased() {
        return fuelPurchased;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setExpenseAmountMap(Map<Integer, Double> expenseAmountMap) {
        this.expenseAmountMap = expenseAmountMap;
    }

    public void setFuelPurchased(double fuelPurchased) {
        this.fuelPurchased = fuelPurchased;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }
}
