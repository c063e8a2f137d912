/*
 * Maps a shipment three ways: a shipment row joined with its header (ConvertToEntity, with the
 * superclass reading the header part first), ContentValues for the shipment table alone
 * (ConvertToValues), and JSON, both the server's capitalized keys (ConvertJSONObjectToEntity) and
 * Gson's field-based form (ConvertToJSON). Pickup and delivery are nested Stop objects whose
 * fields Shipment reads and writes directly, so their data sits inside the shipment row and JSON
 * as prefixed columns and keys. Header values such as the header id, mobile id, client, timestamp
 * and drivers come from Header.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import com.google.gson.Gson;
import java.io.Serializable;
import modelClasses.event.Header;
import org.json.JSONObject;
import utils.Utils;

/**
 * A shipment the driver carries: number, shipper, commodity, description, period, pickup and delivery, and action, on a header row.
 */
public class Shipment extends Header implements Serializable {
    private int action;
    private String commodity = "";
    private String description = "";
    private long endTimeStamp;
    private long lastModified;
    private long originalTimeStamp;
    private String shipmentNumber = "";
    private String shipperName = "";
    private long startTimeStamp;
    /**
     * Both stops start as empty Stop objects and have no setters, so the code here fills them in
     * place rather than replacing them.
     */
    private Stop pickup = new Stop();
    private Stop delivery = new Stop();

    /**
     * A pickup or delivery: when (seconds), bay assignment, recommended parking and notes.
     */
    public static class Stop implements Serializable {
        /**
         * Stop has getters only; its private fields are assigned directly by the enclosing
         * Shipment, which Java allows for a nested class, so outside code cannot change a stop.
         */
        private long timestamp;
        private String bayAssignment = "";
        private String recommendedParking = "";
        private String notes = "";

        public long getTimestamp() {
            return timestamp;
        }

        public String getBayAssignment() {
            return bayAssignment;
        }

        public String getRecommendedParking() {
            return recommendedParking;
        }

        public String getNotes() {
            return notes;
        }
    }

    /**
     * Reads the header columns and then the shipment columns of a shipment row joined with its header.
     */
    @SuppressLint("Range")
    @Override
    public void ConvertToEntity(Cursor cursor) {
        // Header's columns are read first; a failure in a shipment column below leaves them
        // filled.
        super.ConvertToEntity(cursor);
        // One try covers every shipment column: the first that fails stops the rest and is logged,
        // leaving later fields at their earlier values.
        try {
            originalTimeStamp = cursor.getLong(cursor.getColumnIndex("originalTimestamp"));
            startTimeStamp = cursor.getLong(cursor.getColumnIndex("startTimeStamp"));
            endTimeStamp = cursor.getLong(cursor.getColumnIndex("endTimeStamp"));
            shipperName = cursor.getString(cursor.getColumnIndex("shipperName"));
            shipmentNumber = cursor.getString(cursor.getColumnIndex("shipmentNumber"));
            // The column is named comodity while the field and the server JSON key use Commodity;
            // this name must stay matched with ConvertToValues.
            commodity = cursor.getString(cursor.getColumnIndex("comodity"));
            action = cursor.getInt(cursor.getColumnIndex("action"));
            lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
            pickup.timestamp = cursor.getLong(cursor.getColumnIndex("pickupTimestamp"));
            pickup.bayAssignment = cursor.getString(cursor.getColumnIndex("pickupBayAssignment"));
            pickup.recommendedParking = cursor.getString(cursor.getColumnIndex("pickupRecommendedParking"));
            pickup.notes = cursor.getString(cursor.getColumnIndex("pickupNotes"));
            delivery.timestamp = cursor.getLong(cursor.getColumnIndex("deliveryTimestamp"));
            delivery.bayAssignment = cursor.getString(cursor.getColumnIndex("deliveryBayAssignment"));
            delivery.recommendedParking = cursor.getString(cursor.getColumnIndex("deliveryRecommendedParking"));
            delivery.notes = cursor.getString(cursor.getColumnIndex("deliveryNotes"));
            description = cursor.getString(cursor.getColumnIndex("description"));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Shipment.ConvertToEntity: ", ex.getMessage());
        }
    }

    /**
     * The shipment-table row; the header row is written from ConvertToHeaderValues.
     */
    public ContentValues ConvertToValues() {
        ContentValues cv = new ContentValues();
        // hosHeaderId links this row to its header row, so the header id must be set before these
        // values are stored, or 0 is written.
        cv.put("hosHeaderId", getHosHeaderId());
        cv.put("originalTimestamp", originalTimeStamp);
        cv.put("startTimeStamp", startTimeStamp);
        cv.put("endTimeStamp", endTimeStamp);
        cv.put("shipperName", shipperName);
        cv.put("shipmentNumber", shipmentNumber);
        cv.put("comodity", commodity);
        cv.put("action", action);
        cv.put("lastModified", lastModified);
        // The two stops are flattened into prefixed columns, the same names ConvertToEntity reads.
        cv.put("pickupTimestamp", pickup.timestamp);
        cv.put("pickupBayAssignment", pickup.bayAssignment);
        cv.put("pickupRecommendedParking", pickup.recommendedParking);
        cv.put("pickupNotes", pickup.notes);
        cv.put("deliveryTimestamp", delivery.timestamp);
        cv.put("deliveryBayAssignment", delivery.bayAssignment);
        cv.put("deliveryRecommendedParking", delivery.recommendedParking);
        cv.put("deliveryNotes", delivery.notes);
        cv.put("description", description);
        return cv;
    }

    /**
     * The same JSON form Gson reads shipments back from in the login data.
     */
    public JSONObject ConvertToJSON() {
        try {
            // Gson writes the object's fields, with Shipment's own under their Java field names
            // and pickup and delivery as nested objects; the text is then reparsed into a
            // JSONObject.
            return new JSONObject(new Gson().toJson(this));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Shipment.ConvertToJSON: ", ex.getMessage());
            // Returns null on any failure, so callers must check for it.
            return null;
        }
    }

    /**
     * Reads a shipment pushed by the server. The header id is reset to 0, as for events.
     */
    public void ConvertJSONObjectToEntity(JSONObject jsonObject) {
        try {
            // Clears any header id this object held, so the shipment is not tied to an existing
            // local header row.
            setHosHeaderId(0);
            // Keys are capitalized server names, unlike ConvertToJSON's field names, and each
            // getter throws on a missing key; the first missing key is logged and leaves every
            // later field, header or shipment, at its earlier value.
            setMobileId(jsonObject.getString("MobileId"));
            setHosClientId(jsonObject.getInt("HOSClientId"));
            setTimestamp(jsonObject.getLong("Timestamp"));
            // HOSCoDriverId is required; a shipment without a co-driver must still send the key,
            // or the read stops here.
            setHosDriverId(jsonObject.getInt("HOSDriverId"));
            setHosCoDriverId(jsonObject.getInt("HOSCoDriverId"));
            shipmentNumber = jsonObject.getString("ShipmentNumber");
            shipperName = jsonObject.getString("ShipperName");
            commodity = jsonObject.getString("Commodity");
            description = jsonObject.getString("Description");
            originalTimeStamp = jsonObject.getLong("OriginalTimeStamp");
            startTimeStamp = jsonObject.getLong("StartTimeStamp");
            endTimeStamp = jsonObject.getLong("EndTimeStamp");
            action = jsonObject.getInt("Action");
            lastModified = jsonObject.getLong("LastModified");
            // The stops arrive as flat Pickup and Delivery keys, not as nested objects.
            pickup.timestamp = jsonObject.getLong("PickupTimestamp");
            pickup.bayAssignment = jsonObject.getString("PickupBayAssignment");
            pickup.recommendedParking = jsonObject.getString("PickupRecommendedParking");
            pickup.notes = jsonObject.getString("PickupNotes");
            delivery.timestamp = jsonObject.getLong("DeliveryTimestamp");
            delivery.bayAssignment = jsonObject.getString("DeliveryBayAssignment");
            delivery.recommendedParking = jsonObject.getString("DeliveryRecommendedParking");
            delivery.notes = jsonObject.getString("DeliveryNotes");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Shipment.ConvertJSONObjectToEntity: ", ex.getMessage());
        }
    }

    public int getAction() {
        return action;
    }

    public String getCommodity() {
        return commodity;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getOriginalTimeStamp() {
        return originalTimeStamp;
    }

    public String getShipmentNumber() {
        return shipmentNumber;
    }

    public String getShipperName() {
        return shipperName;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    /**
     * Returns the live Stop, not a copy.
     */
    public Stop getPickup() {
        return pickup;
    }

    public Stop getDelivery() {
        return delivery;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Stored in the originalTimestamp column, with a lower-case s.
     */
    public void setOriginalTimeStamp(long originalTimeStamp) {
        this.originalTimeStamp = originalTimeStamp;
    }

    public void setShipmentNumber(String shipmentNumber) {
        this.shipmentNumber = shipmentNumber;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }
}
