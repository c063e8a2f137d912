/*
 * Plain holder of address parts with public fields and no logic; building, district and
 * subdistrict are typed Object, so they accept any value.
 */
package modelClasses.geolocation.GeocoderRandMcNally;

import java.util.ArrayList;

public class Address {
    public ArrayList<AdditionalDatum> additionalData;
    public Object building;
    public String city;
    public String country;
    public String county;
    public Object district;
    public String houseNumber;
    public String label;
    public String postalCode;
    public String state;
    public String street;
    public Object subdistrict;
}
