/*
 * Sets categoryId to 0, so fill keeps rows marked V and files points under the main vehicle
 * category.
 */
package modelClasses.dvir;

/**
 * The tractor inspection data.
 */
public class VehicleInspectionData extends InspectionData {

    public VehicleInspectionData() {
        categoryId = 0;
    }

    public void fillTractorCustomTemplate(CustomDVIRTemplate template) {
        fillCustomTemplate(template);
    }
}
