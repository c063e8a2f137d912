package ecm.data;

/**
 * A text ECM reading, such as the VIN.
 */
public class ECMStringValue {

    private String value;

    public ECMStringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
