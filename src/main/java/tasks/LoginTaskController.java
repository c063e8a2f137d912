/*
 * Runs the driver-login flow in three modes chosen by the request action: server configuration,
 * credential login, and downloading this device's ELD events. Every mode writes into one
 * LoginTaskResponse created in the constructor, and each run begins by setting its action and a
 * false successful flag. A login maps the web response into it and picks the asset list. The ELD
 * mode replaces the local events and headers, marks the ELD configured and rebuilds diagnostic and
 * malfunction schedules from the stored events. onPostExecute passes the result to the listener
 * except for server configuration, whose result goes through delegateGetServerConfig.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ScheduleBL;

import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginTaskControl;

import java.util.List;

import modelClasses.Asset;
import modelClasses.ELD;
import modelClasses.Schedule;
import modelClasses.event.Event;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginTaskResponse;

import services.BluetoothService;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

public class LoginTaskController extends AsyncTaskExecutorService<LoginRequest, Void, LoginTaskResponse>{
    private IDelegateLoginTaskControl listener;
    private IDelegateGetServerConfig delegateGetServerConfig;
    /**
     * Single result object reused across runs of this instance. Only action and successful are
     * reset at the start of each run, so other fields keep their values from an earlier run unless
     * a branch overwrites them.
     */
    private LoginTaskResponse loginTaskResponse;
    /**
     * Last web login response, set only by the login branch. The ELD branch reads it again when
     * setting the code, so that code comes from an earlier login on this same instance, or is 0.
     */
    private LoginResponse response;

    /**
     * Action codes matched against LoginRequest.getAction(). CONFIG_SERVER here is 4, the value
     * LoginSupportTaskController uses for LOGIN_REQUEST_SUPPORT.
     */
    private static final int LOGIN_REQUEST = 2;
    private static final int CONFIG_ELD_REQUEST = 3;
    private static final int CONFIG_SERVER = 4;

    public LoginTaskController(){
        this.loginTaskResponse = new LoginTaskResponse();
        response = null;
    }

    public void setListener(IDelegateLoginTaskControl listener){
        this.listener = listener;
    }

    @Override
    public LoginTaskResponse doInBackground(LoginRequest loginRequest) {

        int action = loginRequest.getAction();
        loginTaskResponse.setAction(action);
        loginTaskResponse.setSuccessful(false);
        // A login first resets the shared movement process and clears
        // BluetoothService.canCheckSpeed, before any network call is made.
        if(action == LOGIN_REQUEST){
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = false;
        }

        // The config result is delivered only through delegateGetServerConfig. loginTaskResponse
        // is returned with successful still false, and onPostExecute does not forward it.
        if(action==CONFIG_SERVER) {
            String hosUsername = loginRequest.getHosUsername();
            String password = loginRequest.getPassword();
            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(hosUsername);
            appLoginRequest.setPassword(password);
            appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
            appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            appLoginRequest.setLanguage(LocaleManager.getLanguage());
            appLoginRequest.setAppVersion(Utils.GetVersionCode());
            appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
            WebServiceControl.GetServerConfig(appLoginRequest, delegateGetServerConfig);
        }
        else if (action == LOGIN_REQUEST) {
            String hosUsername = loginRequest.getHosUsername();
            String password = loginRequest.getPassword();
            // Always sent as 0 through setHOSAccountId below.
            Integer hosAccountId = 0;

            // Device token read from the private "TOKEN" preferences; an empty string is sent when
            // none is stored.
            SharedPreferences prefs = MyApplication.GetAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
            String deviceToken = prefs.getString("token", "");

            // The most recently stored asset supplies the asset home base id and the last-modified
            // timestamp. With no stored asset, both are sent as 0.
            Asset asset = AssetBL.GetLastAssets();

            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(hosUsername);
            appLoginRequest.setPassword(password);
            appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
            appLoginRequest.setDeviceToken(deviceToken);
            appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            appLoginRequest.setFirebaseSenderId("YOUR_FIREBASE_SENDER_ID");
            // The request's own home base id is sent as 0, while the asset's home base travels in
            // a separate field.
            appLoginRequest.setHOSHomeBaseId(0);
            appLoginRequest.setHOSHomeBaseIdAsset(asset != null ? asset.getHosHomeBaseId() : 0);
            appLoginRequest.setLastModifiedAssetTimestamp(asset != null ? asset.getTimestamp() : 0L);
            appLoginRequest.setLanguage(LocaleManager.getLanguage());
            appLoginRequest.setAppVersion(Utils.GetVersionCode());
            appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
            appLoginRequest.setHOSAccountId(hosAccountId);

            // Utils.isDVIRConfig() picks the endpoint: LogInCanada when it is false, LogInDVIR
            // when it is true.
            response = !Utils.isDVIRConfig() ?
                    WebServiceControl.LogInCanada(appLoginRequest) : WebServiceControl.LogInDVIR(appLoginRequest);
            // Code 0 and an empty message are the values kept when the web response is null.
            loginTaskResponse.setCode(0);
            loginTaskResponse.setMessage("");
            if(response!=null){
                loginTaskResponse.setHosDriverResponse(response.getHosDriver());
                loginTaskResponse.setHosClients(response.getHosClients());
                loginTaskResponse.setShipments(response.getShipments());
                loginTaskResponse.setHomeBases(response.getHomeBases());
                loginTaskResponse.setCode(response.getCode());
                loginTaskResponse.setMessage(response.getMessage());

                // A positive code is accepted only if the driver object is present with a nonzero
                // id. Otherwise the code is forced back to 0 with the driver data error text; for
                // example, code 1 with hosDriverId 0 ends as code 0.
                if(loginTaskResponse.getCode()>0) {
                    if(loginTaskResponse.getHosDriverResponse() != null && loginTaskResponse.getHosDriverResponse().getHosDriverId() != 0) {
                        // Assets sent by the server take priority. When that list is null or
                        // empty, the locally stored assets for the driver's home base are loaded
                        // instead.
                        if(response.getAssets() != null && response.getAssets().size() > 0)
                            loginTaskResponse.setAssets(response.getAssets());
                        else if(response.getHosDriver() != null)
                            loginTaskResponse.setAssets(AssetBL.GetAssetsByHosHomeBaseId(response.getHosDriver().getHomeBaseId()));
                    }
                    else {
                        loginTaskResponse.setCode(0);
                        loginTaskResponse.setMessage(MyApplication.GetAppContext().getString(apollo.hos.R.string.driver_data_error));
                    }
                }
            }
        }
        else if(action == CONFIG_ELD_REQUEST){
            List<Event> events;

            // The message starts as the download error text and is cleared only when the response
            // carries a non-null events list.
            String message = MyApplication.GetAppContext().getString(apollo.hos.R.string.downloading_eld_events_error);
            EventsResponse response = WebServiceControl.GetEventsByELD(MySingleton.getInstance().getMobileId());
            if (response != null) {
                events = response.getEvents();
                if (events != null)
                    message = "";
            }
            else
                events = null;

            // Local events and headers are deleted only after a non-null list arrives, so a failed
            // download leaves stored data untouched. An empty list still clears them.
            if (events != null) {
                EventBL.DeleteAllEvents();
                HeaderBL.DeleteAllHeaders();
                for (Event e : events) {
                    EventBL.AddEvent(e);
                }
                loginTaskResponse.setSuccessful(true);
                // The singleton's ELD is reused if present, otherwise a new one is created. Either
                // way it is saved as configured, with the server's last sequence id.
                ELD _eld =  MySingleton.getInstance().getEld();
                if (_eld == null){
                    _eld = new ELD();
                }
                _eld.setConfigured(1);
                _eld.setLastSequenceId(response.getLastSequenceId());
                EldBL.AddEld(_eld);
                // Seconds since the epoch, used as both timestamps of every schedule added below.
                long timestamp = System.currentTimeMillis() / 1000;
                // Schedules are rebuilt only when events arrived; with an empty list, the existing
                // ELD schedules stay as they are.
                if (events.size() > 0) {
                    ScheduleBL.DeleteSchedulesForELD();
                    // Each lookup fetches the last stored event for one code, passed to
                    // GetLastMalFunctionDiagnostic wrapped in single quotes.
                    Event powerDiagnostic = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                            "'" + Core.DiagnosticCode.POWER.getCode() + "'");
                    // Each of the three diagnostic schedules is added when its latest diagnostic
                    // event has event code 3.
                    if (powerDiagnostic != null && powerDiagnostic.getEventCode() == 3) {
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, timestamp, timestamp, "", ""));
                    }
                    Event engineSyncDiagnostic = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                            "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'");
                    if (engineSyncDiagnostic != null && engineSyncDiagnostic.getEventCode() == 3) {
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal(), 0, timestamp, timestamp, "", ""));
                    }
                    Event unidentifiedDrivingDiagnostic = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                            "'" + Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode() + "'");
                    if (unidentifiedDrivingDiagnostic != null && unidentifiedDrivingDiagnostic.getEventCode() == 3) {
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, timestamp, timestamp, "", ""));
                    }
                    Event malfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                            "'" + Core.MalfunctionCode.POWER.getCode() + "'");
                    // A power malfunction schedule is added when the last power malfunction event
                    // has code 1, or when the power diagnostic above qualified. A single power
                    // diagnostic with code 3 therefore yields both a diagnostic and a malfunction
                    // schedule; engine sync follows the same pairing.
                    if ((malfunctionEvent != null && malfunctionEvent.getEventCode() == 1)
                            || (powerDiagnostic != null && powerDiagnostic.getEventCode() == 3)) {
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_MALFUNCTION.ordinal(), 0, timestamp, timestamp, "", ""));
                    }
                    malfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                            "'" + Core.MalfunctionCode.ENGINE_SYNC.getCode() + "'");
                    if ((malfunctionEvent != null && malfunctionEvent.getEventCode() == 1)
                            || (engineSyncDiagnostic != null && engineSyncDiagnostic.getEventCode() == 3)) {
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0, timestamp, timestamp, "", ""));
                    }
                    malfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                            "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
                    // The data recording malfunction depends only on its own malfunction event and
                    // has no diagnostic counterpart.
                    if ((malfunctionEvent != null && malfunctionEvent.getEventCode() == 1)) {
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, timestamp, timestamp, "", ""));
                    }

                    // The positioning malfunction uses the missing data diagnostic as its
                    // diagnostic condition, alongside its own malfunction event with code 1.
                    Event diagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                            "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                    malfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                            "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
                    if ((malfunctionEvent != null && malfunctionEvent.getEventCode() == 1)
                            || (diagnosticEvent != null && diagnosticEvent.getEventCode() == 3)) {
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal(), 0, timestamp, timestamp, "", ""));
                    }
                }
            }
            // The message is the download error text unless an events list arrived, even when that
            // list is empty.
            loginTaskResponse.setMessage(message);
            loginTaskResponse.setCode(this.response!=null ? this.response.getCode() : 0);
        }

        return loginTaskResponse;
    }

    @Override
    public void onPostExecute(LoginTaskResponse loginResponse) {

        // Results for CONFIG_SERVER are not forwarded, and a null result or null listener is
        // skipped.
        if(loginResponse!=null && loginResponse.getAction()!=CONFIG_SERVER )
            if(listener!=null)
                listener.onLogin(loginResponse);
    }

    public IDelegateGetServerConfig getDelegateGetServerConfig() {
        return delegateGetServerConfig;
    }

    public void setDelegateGetServerConfig(IDelegateGetServerConfig delegateGetServerConfig) {
        this.delegateGetServerConfig = delegateGetServerConfig;
    }
}
