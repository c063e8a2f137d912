/*
 * Mutable pair of an int id and a display string, with an optional second string. toString returns
 * value, so widgets that render items through toString, such as ArrayAdapter, show value.
 */
package utils;

public class KeyValue {

    /* VARIABLES */
    protected int id;
    protected String value;
    protected String value2 = "";

    /* METHODS */
    public KeyValue(int intId, String strValue){
        this.id = intId;
        this.value = strValue;
        this.value2 = "";
    }

    /**
     * value2 is stored as given, so unlike with the two-argument constructor it may end up null.
     */
    public KeyValue(int intId, String strValue, String strValue2){
        this.id = intId;
        this.value = strValue;
        this.value2 = strValue2;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    @Override
    public String toString() {
        return value;
    }
}
