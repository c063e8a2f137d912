/*
 * Two groups of helpers. The first is lookups in the MySQLGeoLocationClass store; on an exception
 * they report to Crashlytics and return 0, false, null or an empty list. The second is plain
 * geometry. Three methods compute the initial great-circle bearing from point 1 to point 2 and
 * return it as degrees in [0, 360), a 16-point compass name, or an 8-point compass name.
 * GetNearGeolocation scans a list for the entry closest to a Location and writes that distance in
 * miles onto the entry it returns.
 */
package bussinessLogic;

import android.location.Location;
import android.location.LocationManager;

import dataAccess.MySQLGeoLocationClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.geolocation.GeoLocation;
import modelClasses.geolocation.PointLocation;

import utils.MyApplication;
import utils.Utils;

public class GeoLocationBL {
    public static int CountGeoLocationsByCountryCode(String countryCode) {
        try {
            // The count comes straight from the store; 0 is also what a failure returns, so the
            // two look the same to callers.
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).CountGeoLocationsByCountryCode(countryCode);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.CountGeoLocationsByCountryCode: ", e.getMessage());
        }
        return 0;
    }

    public static boolean ExistAnyLocationByCountryCode(String countryCode) {
        try {
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).ExistLocationByCountryCode(countryCode);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.ExistAnyLocationByCountryCode: ", e.getMessage());
        }

        return false;
    }

    /**
     * The result is a 16-point name; the empty string is returned only if an exception occurs.
     */
    public static String GetBearing(double latitude1, double longitude1, double latitude2, double longitude2) {
        String bearing = "";

        try{
            double Lat1 = Math.toRadians(latitude1);
            double Lat2 = Math.toRadians(latitude2);
            double Long1 = Math.toRadians(longitude1);
            double Long2 = Math.toRadians(longitude2);
            double DeltaLong = Long2 - Long1;
            // Standard initial bearing: y and x are the east and north parts of the heading, and
            // atan2 gives an angle in (-180°, 180°].
            double y = Math.sin(DeltaLong) * Math.cos(Lat2);
            double x = Math.cos(Lat1) * Math.sin(Lat2) - (Math.sin(Lat1) * Math.cos(Lat2) * Math.cos(DeltaLong));
            double brngRad = Math.atan2(y, x);
            double brngDeg = Math.toDegrees(brngRad);
            // Adding 360 and taking the remainder moves a negative angle into [0, 360), for
            // example -90 becomes 270.
            double compassReading =  (brngDeg + 360) % 360;

            // There are 17 names because "N" appears again at the end. Readings of 348.75° or more
            // round to index 16, which must still say north.
            String[] coordNames = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
                    "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};

            // Each name covers a 22.5° sector centred on its direction, for example 100 / 22.5 =
            // 4.44 rounds to 4, which gives "E".
            double val = Math.round(compassReading/22.5);

            if(val  < 0){
                val += 16;
            }


            return coordNames[(int) val];
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetBearing: ", e.getMessage());
        }
        return bearing;
    }

    /**
     * Same formula as GetBearing but returns the numeric degree. For example, from (0, 0) to (0,
     * 1) y is sin 1° and x is 0, so atan2 gives 90. The method returns 0 on failure.
     */
    public static double GetBearingDegree(double latitude1, double longitude1, double latitude2, double longitude2){
        double bearing = 0d;
        try {
            double Lat1 = Math.toRadians(latitude1);
            double Lat2 = Math.toRadians(latitude2);
            double Long1 = Math.toRadians(longitude1);
            double Long2 = Math.toRadians(longitude2);
            double DeltaLong = Long2 - Long1;
            double y = Math.sin(DeltaLong) * Math.cos(Lat2);
            double x = Math.cos(Lat1) * Math.sin(Lat2) - (Math.sin(Lat1) * Math.cos(Lat2) * Math.cos(DeltaLong));
            double rad = Math.atan2(y, x);
            bearing = (Math.toDegrees(rad) + 360) % 360;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetBearingDegree: ", e.getMessage());
        }
        return bearing;
    }

    public static List<GeoLocation> GetFilterGeoLocations(PointLocation coordinates, String filter) {
        List<GeoLocation> geolocationList = new ArrayList<>();

        try {
            // The point and filter text are passed through unchanged; on failure the empty list
            // made above is returned.
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).GetFilterGeoLocations(coordinates, filter);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetFilterGeoLocations: ", e.getMessage());
        }
        return geolocationList;
    }

    public static GeoLocation GetGeoLocationByCode(int geoLocationId) {
        try {
            // Null is returned when the lookup throws.
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).GetGeoLocationByCode(geoLocationId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetGeoLocationByCode: ", e.getMessage());
        }

        return null;
    }

    public static GeoLocation GetGeoLocationByState(String countryCode,String state) {
        try {
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).GetGeoLocationByState(countryCode,state);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetGeoLocationByState: ", e.getMessage());
        }

        return null;
    }

    public static List<GeoLocation> GetGeoLocations(String countryCode) {
        List<GeoLocation> geolocationList = new ArrayList<>();

        try {
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).GetGeoLocations(countryCode);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetGeoLocations: ", e.getMessage());
        }
        return geolocationList;
    }

    public static List<GeoLocation> GetGeoLocationsByCountryCodeFilter(String countryCode, String filter) {
        List<GeoLocation> geolocationList = new ArrayList<>();

        try {
            return MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext()).GetGeoLocationsByCountryCodeFilter(countryCode, filter);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetGeoLocationsByCountryCodeFilter: ", e.getMessage());
        }

        return geolocationList;
    }

    /**
     * Returns null for a null or empty list. nearGeolocation is set to the first entry before any
     * distance is computed, so if location is null the first entry comes back without a distance
     * written.
     */
    public static GeoLocation GetNearGeolocation (Location location, List<GeoLocation> geoLocationList){
        GeoLocation nearGeolocation = null;

        if(geoLocationList != null && geoLocationList.size()>0){
            try{
                // One Location object is reused, and each candidate overwrites its coordinates.
                Location auxLocation = new Location(LocationManager.GPS_PROVIDER);
                auxLocation.setLatitude(geoLocationList.get(0).getLatitude());
                auxLocation.setLongitude(geoLocationList.get(0).getLongitude());

                nearGeolocation = geoLocationList.get(0);

                double distance = location.distanceTo(auxLocation);

                for(int i = 1; i<geoLocationList.size(); i++){
                    auxLocation.setLatitude(geoLocationList.get(i).getLatitude());
                    auxLocation.setLongitude(geoLocationList.get(i).getLongitude());

                    double dis = location.distanceTo(auxLocation);

                    // Strict less-than keeps the earliest entry when two are equally far away.
                    if(dis < distance) {
                        distance = dis;
                        nearGeolocation = geoLocationList.get(i);
                    }
                }

                // The stored distance is in miles, for example 1609 m becomes 1.609 km and
                // about 1 mile. It is written only into the nearest entry, an object in the
                // caller's list.
                double distanceKm = distance / 1000.0;
                distanceKm = Utils.ConvertKmToMiles(distanceKm);

                nearGeolocation.setDistance(distanceKm);

            }catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetNearGeolocation: ", e.getMessage());
            }
        }

        return nearGeolocation;
    }

    /**
     * Same bearing as GetBearing, named on 8 points of 45° each. For example, 200 / 45 = 4.44
     * rounds to 4, which gives "S". 337.5 / 45 = 7.5 rounds to 8, so the repeated final "N" is
     * needed.
     */
    public static String GetSmallBearing(double latitude1, double longitude1, double latitude2, double longitude2) {
        String bearing = "";

        try{
            double Lat1 = Math.toRadians(latitude1);
            double Lat2 = Math.toRadians(latitude2);
            double Long1 = Math.toRadians(longitude1);
            double Long2 = Math.toRadians(longitude2);
            double DeltaLong = Long2 - Long1;
            double y = Math.sin(DeltaLong) * Math.cos(Lat2);
            double x = Math.cos(Lat1) * Math.sin(Lat2) - (Math.sin(Lat1) * Math.cos(Lat2) * Math.cos(DeltaLong));
            double brngRad = Math.atan2(y, x);
            double brngDeg = Math.toDegrees(brngRad);
            double compassReading =  (brngDeg + 360) % 360;

            String[] coordNames = {"N", "NE", "E", "SE", "S", "SW", "W", "NW", "N"};

            double val = Math.round(compassReading/45);

            if(val  < 0){
                val += 8;
            }


            return coordNames[(int) val];
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GeoLocationBL.GetSmallBearing: ", e.getMessage());
        }
        return bearing;
    }
}
