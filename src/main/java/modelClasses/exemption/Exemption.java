package modelClasses.exemption;

/**
 * An exemption choice as shown to the driver: id, short name and description.
 */
public class Exemption {
    private int exemptionId;
    private String shortName;
    private String description;

    public Exemption(int exemptionId, String shortName, String description) {
        this.exemptionId = exemptionId;
        this.shortName = shortName;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getExemptionId() {
        return exemptionId;
    }

    public String getShortName() {
        return shortName;
    }
}
