/*
 * Finds which state or province polygon contains a latitude/longitude, using polygon records from
 * the MySQLGeoLocationClass database. GetPolygonStateByLatLng loads candidate records for the
 * point, parses each record's coordinate JSON into a Polygon and keeps the ones that contain the
 * point. It then breaks ties with GetCurrentPolygonFromList, which matches country and state
 * against Utils.GetGPSLocation(). Database errors are reported to Firebase Crashlytics and end as
 * null results.
 */
package bussinessLogic;

import dataAccess.MySQLGeoLocationClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.GPSLocation;
import modelClasses.Polygon;
import modelClasses.PolygonState;

import org.json.JSONArray;

import utils.MyApplication;
import utils.Utils;

public class PolygonStateBL {

    public static void AddPolygonState(PolygonState polygonState) {

        try {
            MySQLGeoLocationClass mSQLGeoLocation = MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext());

            mSQLGeoLocation.AddPolygonState(polygonState);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PolygonStateBL.AddPolygonState: ", e.getMessage());
        }
    }

    /**
     * With one polygon, that polygon is returned without any comparison. With several, the first
     * whose country code and state both match the current GPS location, ignoring case, wins. Null
     * or empty input gives null.
     */
    public static PolygonState GetCurrentPolygonFromList(List<PolygonState> polygonList) {
        PolygonState polygonStateRet = null;
        if(polygonList != null && !polygonList.isEmpty()){
            GPSLocation locationInfo = Utils.GetGPSLocation();
            if(polygonList.size() > 1) {
                for(PolygonState polygon : polygonList) {
                    if(polygon.getCountryCode().equalsIgnoreCase(locationInfo.getCountryCode()) &&
                            polygon.getStateCode().equalsIgnoreCase(locationInfo.getState())) {
                        polygonStateRet = polygon;
                        break;
                    }
                }

            }

            // Fall back to the first polygon when none matches the current location
            if (polygonStateRet == null) {
                polygonStateRet = polygonList.get(0);
            }
        }

       return polygonStateRet;

    }

    public static PolygonState GetPolygonById(int id) {
        PolygonState polygonState = null;

        try {
            MySQLGeoLocationClass mSQLGeoLocation = MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext());

            polygonState = mSQLGeoLocation.GetPolygonById(id);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PolygonStateBL.GetPolygonById: ", e.getMessage());
        }
        return polygonState;
    }

    /**
     * Example: if the database returns three candidates and only two contain the point, those two
     * go to GetCurrentPolygonFromList. Null is returned when there are no candidates or none
     * contains the point.
     */
    public static PolygonState GetPolygonStateByLatLng(double latitude, double longitude) {
        PolygonState returnValue = null;

        List<PolygonState> returnList = GetPolygonStatesListByLatLng(latitude, longitude);

        if (returnList != null && returnList.size() != 0) {
             List<PolygonState> polygonListFiltered = new ArrayList<>();

            for (PolygonState polygonState : returnList) {
                try {
                    // Expects a JSON array of [latitude, longitude] pairs. getString on a nested
                    // array yields its JSON text, which is parsed again. A malformed record
                    // throws, is only printed, and that candidate is skipped while the rest are
                    // still checked.
                    JSONArray coordinateArray = new JSONArray(polygonState.getCoordinates());
                    Polygon polygonController = new Polygon();

                    for (int i = 0; i < coordinateArray.length(); i++) {
                        JSONArray coorArray = new JSONArray(coordinateArray.getString(i));
                        double coorLat = coorArray.getDouble(0);
                        double coorLon = coorArray.getDouble(1);
                        polygonController.addPoint(coorLat, coorLon);
                    }

                    if (polygonController.contains(latitude, longitude))
                        polygonListFiltered.add(polygonState);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(polygonListFiltered.size() > 0)
                returnValue = GetCurrentPolygonFromList(polygonListFiltered);
        }

        return returnValue;
    }

    /**
     * Returns null, not an empty list, when the query throws; GetPolygonStateByLatLng checks for
     * both.
     */
    private static List<PolygonState> GetPolygonStatesListByLatLng(double latitude, double longitude) {

        List<PolygonState> returnList = null;
        try {
            MySQLGeoLocationClass mSQLGeoLocation = MySQLGeoLocationClass.getInstance(MyApplication.GetAppContext());

            returnList = mSQLGeoLocation.GetPolygonStateByLatitudeAndLongitude(latitude, longitude);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PolygonStateBL.GetPolygonStateByLatLng: ", e.getMessage());
        }
        return returnList;


    }

}
