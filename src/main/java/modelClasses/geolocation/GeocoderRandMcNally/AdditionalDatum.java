package modelClasses.geolocation.GeocoderRandMcNally;

/**
 * One extra key/value pair of a geocoder address, filled by Gson like Address.
 */
public class AdditionalDatum {
    public String key;
    public String value;
}
