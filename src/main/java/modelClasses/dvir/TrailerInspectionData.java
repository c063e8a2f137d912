/*
 * Sets categoryId to 1, so fill keeps rows marked T and files points under the trailer category.
 */
package modelClasses.dvir;

/**
 * A trailer inspection data.
 */
public class TrailerInspectionData extends InspectionData {

    public TrailerInspectionData() {
        categoryId = 1;
    }

    public void fillTrailerCustomTemplate(CustomDVIRTemplate template) {
        fillCustomTemplate(template);
    }
}
