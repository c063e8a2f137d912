/*
 * Relays readings from a serial data box to ECMDataManager through a callback registered with
 * SerialAgent. Odometer, VIN, speed, RPM and engine hours are range-checked, reported and written
 * to the ECM log, while the other callbacks only log or ignore their data. One shared instance
 * from getInstance() owns the agent. connectDevice opens the port and listens on it, and
 * disconnectDevice closes it, after which connectDevice builds a new agent.
 */
package ecm.processors.vt7;

import com.android.eldbox_api.Data;
import com.android.eldbox_api.EldboxCallBack;
import com.android.eldbox_api.SerialAgent;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import utils.Utils;

public class VT7Driver {

    private static VT7Driver instance;
    private SerialAgent serialAgent;
    /**
     * Holds only the text of the last log line; each callback overwrites it before writing it out.
     */
    private String ecmLogMessage = "";

    private EldboxCallBack mEldboxCallBack = new EldboxCallBack() {
        @Override
        public void onReceiveOdometer(long timeUsed, int odo) {
            // odo goes through Utils.ConvertKmToMiles, and results under 1 or at or above
            // 10,000,000 are dropped.
            double AM = Utils.ConvertKmToMiles(odo);
            if(AM >= 1 && AM < 10000000) {
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(AM));
                ecmLogMessage = "ECM data VT7: ODO = " + odo;
                Utils.CreateECMLogFile(ecmLogMessage);
            }
        }

        @Override
        public void onReceiveHistoryData(Data data) {
            if(data != null) {
                ecmLogMessage = "ECM data VT7 onReceiveHistoryData: " + data.toString();
                Utils.CreateECMLogFile(ecmLogMessage);
            }
        }

        @Override
        public void onReceiveResponse(int cmd, byte[] data) {

        }

        @Override
        public void onReceiveVersion(String version) {
            ecmLogMessage = "ECM data VT7 onReceiveVersion: " + version;
            Utils.CreateECMLogFile(ecmLogMessage);
        }

        @Override
        public void onReceiveSleepDelay(int seconds) {
            ecmLogMessage = "ECM data VT7 onReceiveSleepDelay: " + seconds;
            Utils.CreateECMLogFile(ecmLogMessage);
        }

        @Override
        public void onReceiveVin(long timeUsed, String vin) {
            if (vin != null) {
                // At least 17 characters are needed; shorter VINs are ignored.
                if(vin.length() > 16) {
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                    ecmLogMessage = "ECM data VT7: VIN = " + vin;
                    Utils.CreateECMLogFile(ecmLogMessage);
                }
            }
        }

        @Override
        public void onReceiveVss(long timeUsed, int vss) {
            // The speed is checked as received, from 0 to 399, before it is converted.
            if(vss >= 0 && vss < 400) {
                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(vss)));
                ecmLogMessage = "ECM data VT7: SPEED = " + vss;
                Utils.CreateECMLogFile(ecmLogMessage);
            }
        }

        @Override
        public void onReceiveData(byte[] data) {
            super.onReceiveData(data);
        }

        @Override
        public void onReceiveRpm(long timeUsed, int rpm) {
            if(rpm >= 0 && rpm < 4000) {
                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                ecmLogMessage = "ECM data VT7: RPM = " + rpm;
                Utils.CreateECMLogFile(ecmLogMessage);
            }
        }

        @Override
        public String readByte(byte[] data) {
            return super.readByte(data);
        }

        @Override
        public void onReceiveCmdData(byte[] cmdData) {

        }

        @Override
        public void onReceiveTripDistance(long timeUsed, int distance) {
            ecmLogMessage = "ECM data VT7 onReceiveTripDistance: " + distance;
            Utils.CreateECMLogFile(ecmLogMessage);
        }

        @Override
        public void onReceiveEngineHours(long timeUsed, long engineHours) {
            if(engineHours >= 1 && engineHours < 100000) {
                // The raw count is range-checked and then divided by 20, so 2000 counts give 100.0
                // hours. The log line keeps the raw count.
                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours / 20.0));
                ecmLogMessage = "ECM data VT7: ENG_HOURS = " + engineHours;
                Utils.CreateECMLogFile(ecmLogMessage);
            }
        }

        @Override
        public void onReceiveHighPrecisionOdometer(long timeUsed, long hpo) {
            // These values are only logged, never reported, and each positive value gets its own
            // log line.
            if (timeUsed > 0) {
                ecmLogMessage = "ECM data VT7 onReceiveHighPrecisionOdometer: " + timeUsed;
                Utils.CreateECMLogFile(ecmLogMessage);
            }
            if (hpo > 0) {
                ecmLogMessage = "ECM data VT7 onReceiveHighPrecisionOdometer: " + hpo;
                Utils.CreateECMLogFile(ecmLogMessage);
            }
        }

        @Override
        public void onConnected() {
            ecmLogMessage = "ECM data VT7 onConnected";
            Utils.CreateECMLogFile(ecmLogMessage);
        }

        @Override
        public void onDisconnected() {
            ecmLogMessage = "ECM data VT7 onDisconnected";
            Utils.CreateECMLogFile(ecmLogMessage);
        }

        @Override
        public void onResponseNeedToSend(byte[] dataToSend) {

        }

        @Override
        public void onReceiveDTC(long timestamp, byte[] data) {

        }

    };

    public static VT7Driver getInstance() {
        if (instance == null) {
            instance = new VT7Driver();
            // The callback is registered once, at creation. The getInstance() call inside returns
            // the instance that was just assigned.
            instance.serialAgent = new SerialAgent();
            instance.serialAgent.setmEldboxCallBack(VT7Driver.getInstance().mEldboxCallBack);
        }
        return instance;
    }

    /**
     * Any failure to open or listen is logged and the port is closed. After disconnectDevice,
     * serialAgent is null, so a new one is created here.
     */
    public void connectDevice() {
        if (serialAgent == null) {
            serialAgent = new SerialAgent();
            serialAgent.setmEldboxCallBack(mEldboxCallBack);
        }
        try {
            // Listening starts only if the port opens without throwing.
            serialAgent.openSerialPort().startListening();
        } catch (Exception ex) {
            Utils.CreateECMLogFile("ECM data VT7 connectDevice failed: " + ex);
            try {
                serialAgent.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Leaves instance set with a null agent; connectDevice creates a new one. A second call does
     * nothing.
     */
    public void disconnectDevice() {
        if (serialAgent == null) {
            return;
        }
        serialAgent.close();
        serialAgent = null;
    }



}
