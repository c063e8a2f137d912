/*
 * Records a choice of ECM device for a client: the client id, when the choice was made, the device
 * address and type, and a reason. Its only output is ConvertToJSON, which uses the plain field
 * names as keys.
 */
package modelClasses;

import org.json.JSONObject;

import utils.Utils;

public class BluetoothDeviceSelection {
    private int hosClientId;
    private long timestamp;
    private String ecmAddress;
    private String ecmType;
    private String reason;

    public BluetoothDeviceSelection(int hosClientId, long timestamp, String ecmAddress, String ecmType, String reason){
        this.hosClientId = hosClientId;
        this.timestamp = timestamp;
        this.ecmAddress = ecmAddress;
        this.ecmType = ecmType;
        this.reason = reason;
    }

    /**
     * Builds a JSON object with up to five keys. org.json drops a key whose value is null, so a
     * null address, type or reason is left out rather than sent as null. Any exception is reported
     * to Crashlytics and the method returns null, so callers must check the result.
     */
    public JSONObject ConvertToJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("hosClientId", this.getHosClientId());
            json.put("timestamp", this.getTimestamp());
            json.put("ecmAddress", this.getEcmAddress() );
            json.put("ecmType", this.getEcmType() );
            json.put("reason", this.getReason() );

            return json;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("BluetoothDeviceSelection.ConvertToJSON: ", ex.getMessage());
        }
        return null;
    }

    public String getEcmAddress() {
        return ecmAddress;
    }

    public String getEcmType() {
        return ecmType;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public String getReason() {
        return reason;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEcmAddress(String ecmAddress) {
        this.ecmAddress = ecmAddress;
    }

    public void setEcmType(String ecmType) {
        this.ecmType = ecmType;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
