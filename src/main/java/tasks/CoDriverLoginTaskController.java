/*
 * Logs a second driver in as co-driver on a background thread and hands the outcome to a listener.
 * doInBackground pauses movement checks, sends the credentials with device and current-driver
 * details to the login web service, and on a success code stores the home bases, client,
 * downloaded events, co-drivers, shipments and accumulated totals for the new driver. It then
 * toggles the drivers and records a LOG_IN event that is queued for transfer. If any download
 * fails after the server accepted the login, the server session is logged out again. Either way,
 * onPostExecute passes the LoginTaskResponse filled in here to the listener.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import apollo.hos.R;

import bussinessLogic.CoDriverBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HomeBaseBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import interfaces.IDelegateLoginTaskControl;

import java.util.List;

import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginTaskResponse;

import services.BluetoothService;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Takes a LoginRequest, reports no progress and produces a LoginTaskResponse on completion.
 */
public class CoDriverLoginTaskController extends AsyncTaskExecutorService<LoginRequest,Void,LoginTaskResponse> {

    private IDelegateLoginTaskControl listener;
    /**
     * Result object filled in by doInBackground; it starts each run as unsuccessful and is marked
     * successful only after the LOG_IN event has been stored.
     */
    private LoginTaskResponse loginTaskResponse = new LoginTaskResponse();
    private static final int LOGIN_REQUEST = 2;

    /**
     * Set by the login call; its code is copied into the result, or 0 when the call returned null.
     */
    LoginResponse response;

    @Override
    public LoginTaskResponse doInBackground(LoginRequest loginRequest) {
        // The action is echoed back so the listener can tell which request this result answers.
        int action = loginRequest.getAction();
        loginTaskResponse.setAction(action);
        loginTaskResponse.setSuccessful(false);
        // Movement snapshot processing is reset and speed checks are paused for the whole login;
        // the steps at the end reset again and re-enable checks for both success and failure
        // outcomes, since the method has no early return.
        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        BluetoothService.canCheckSpeed = false;

        Driver currentDriver = MySingleton.getInstance().getActiveDriver();
        String currentMobileId = MySingleton.getInstance().getMobileId();
        String userName = loginRequest.getHosUsername();
        String password = loginRequest.getPassword();
        // Stays an empty driver when login fails; on success it is replaced with server data, and
        // later with the active driver after the toggle.
        Driver driver = new Driver();
        Integer assetHomeBase = 0;
        Long assetLastModifiedTime = 0L;

        // Push token saved under "TOKEN"; an empty string is sent when none is stored.
        SharedPreferences sharedPreferences = MyApplication.GetAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        AppLoginRequest appLoginRequest = new AppLoginRequest();
        appLoginRequest.setHOSUserName(userName);
        appLoginRequest.setPassword(password);
        appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
        // Home base and account of the currently active driver, or 0 for each when no driver is
        // active.
        appLoginRequest.setHOSHomeBaseId( currentDriver != null ? currentDriver.getHomeBase().getHomeBaseId() : 0);
        appLoginRequest.setDeviceToken(token);
        appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
        appLoginRequest.setFirebaseSenderId("YOUR_FIREBASE_SENDER_ID");
        appLoginRequest.setHOSHomeBaseIdAsset(assetHomeBase);
        appLoginRequest.setLastModifiedAssetTimestamp(assetLastModifiedTime);
        appLoginRequest.setLanguage(LocaleManager.getLanguage());
        appLoginRequest.setAppVersion(utils.Utils.GetVersionCode());
        appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
        appLoginRequest.setHOSAccountId(currentDriver != null ? currentDriver.getHOSAccountId() : 0);

        // Blocking network call, run here because this method executes off the main thread.
        response = WebServiceControl.LogInCanada(appLoginRequest);

        String messageResponse = "";
        // A non-empty server message becomes the text returned on failure; a null response leaves
        // it empty.
        if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
            messageResponse = response.getMessage();
        }

        // Only the two success codes with a driver payload proceed; any other code goes straight
        // to restoring state and returns the server message and code.
        if (response != null && response.getHosDriverResponse() != null && (response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode()) || response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()))) {
            HomeBase defaultHomeBase = null;
            // Picks the home base whose ID matches the driver's home base; if several match the
            // last one wins, and if none match defaultHomeBase stays null.
            for(int i = 0; i < response.getHomeBases().size(); i ++){
                if(response.getHosDriver().getHomeBaseId() == response.getHomeBases().get(i).getHomeBaseId())
                    defaultHomeBase = response.getHomeBases().get(i);
            }

            driver.ConvertResponseToValues(response.getHosDriverResponse(), defaultHomeBase);
            driver.setHosPassword(password);

            HomeBaseBL.ManageHomeBase(response.getHomeBases());
            // Cleanup of driver data runs unless the current driver's new duty status is "D".
            if(!DriverBL.GetNewDutyStatus(currentDriver.getHosDriverId()).equals("D"))
            {
                DriverBL.CleanDataForDriver(driver.getHosDriverId(), currentDriver.getHosDriverId());
            }

            HosClient hosClient;
            // With more than one client and a positive client ID on the driver, no client is
            // picked and the client steps are skipped; otherwise the first client in the list is
            // used.
            if(response.getHosClients().size() > 1 && driver.getHosClientId() > 0){
                hosClient = null;
            } else {
                hosClient = response.getHosClients().get(0);
            }

            if(hosClient  != null)
            {
                // Under a Canadian rule set the driver and the client are each flagged
                // Canada-enabled and queued for transfer, but only when not already flagged.
                if(Utils.isCanada(driver.getRuleSet()))
                {
                    if(driver.getCanadaEnabled() == 0)
                    {
                        driver.setCanadaEnabled(1);
                        DriverBL.AddDriverToTransfer(driver);
                    }
                    if(hosClient.getCanadaEnabled() == 0)
                    {
                        hosClient.setCanadaEnabled(1);
                        HosClientBL.AddHosClientToTransfer(hosClient, driver);
                    }
                }
                MySingleton.getInstance().setHosAppClient(hosClient);

                HosClientBL.ManageHosClient(hosClient);
            }


            // Second call that downloads the new driver's events and co-driver list.
            LoginDataResponse loginDataResponse = webServices.WebServiceControl.GetDataByHOSDriver(response.getHosDriverResponse());
            List<Event> events = null;
            List<CoDriverReport> coDrivers = null;

            if(loginDataResponse != null)
            {
                ActionResponse<Event> eventsActionResponse = loginDataResponse.getEvents();
                if(eventsActionResponse != null && eventsActionResponse.getData() != null)
                {
                    events = eventsActionResponse.getData();
                    // The action code is compared with the item count, and a mismatch treats the
                    // list as not downloaded; for example 12 events with code 12 are kept, while
                    // 12 events with code 13 are dropped.
                    if(events != null && (events.size() != eventsActionResponse.getCode()))
                    {
                        events = null;
                    }
                }

                ActionResponse<CoDriverReport> coDriversActionResponse = loginDataResponse.getCoDrivers();
                if(coDriversActionResponse != null && coDriversActionResponse.getData() != null)
                {
                    coDrivers = coDriversActionResponse.getData();
                    if(coDrivers != null && (coDrivers.size() != coDriversActionResponse.getCode()))
                    {
                        coDrivers = null;
                    }
                }
            }

            // On a successful login the server message is passed on through MySingleton only
            messageResponse = "";

            // Events, co-drivers and shipments are each required; the first one missing selects
            // the matching download error string below.
            if(events != null)
            {
                if (coDrivers != null)
                {
                    DriverAcum driverAcum = response.getDriverAcum();

                    List<Shipment> shipments = response.getShipments();
                    if (shipments != null)
                    {
                        EventBL.adjustEventsForLogin(events, driver);

                        // The key is cleared first so that a config from an earlier login does not
                        // remain when this login brings no cycle change.
                        Utils.SaveKey("CoDriverConfigKey", "");

                        if (Utils.isAllowToUseCanada()) {
                            if (events.size() > 0)
                            {
                                // The last downloaded event supplies the old rule set and
                                // jurisdiction, which are compared with the driver's current
                                // values.
                                Event lastEvent = events.get(events.size() - 1);

                                DriverConfig driverConfig = new DriverConfig();
                                driverConfig.setHosDriverId(driver.getHosDriverId());
                                driverConfig.setNewRuleSet(driver.getRuleSet());
                                driverConfig.setOldRuleSet(lastEvent.getHosRuleSetId());
                                driverConfig.setNewJurisdiction(driver.getJurisdictionCode());
                                driverConfig.setOldJurisdiction(lastEvent.getJurisdictionCode());

                                // A cycle change only saves the config as JSON under the key; a
                                // jurisdiction change without a cycle change creates the change
                                // event right away at the current location; with neither, nothing
                                // is done.
                                if (driverConfig.changeCycle())
                                {
                                    Utils.SaveKey("CoDriverConfigKey", new Gson().toJson(driverConfig));
                                }
                                else if(driverConfig.changeJurisdiction())
                                {
                                    EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                                }
                            }
                        }

                        // Server totals are used only when they carry a positive driver ID equal
                        // to this driver's, and they update an existing row or are inserted.
                        if (driverAcum != null && driverAcum.getHosDriverId() > 0 && driverAcum.getHosDriverId() == driver.getHosDriverId()) {
                            DriverAcum dbDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                            if (dbDriverAcum != null) {
                                DriverAcumBL.UpdateDriverAcum(driverAcum);
                            } else {
                                DriverAcumBL.AddDriverAcum(driverAcum);
                            }
                        } else {
                            // Otherwise a new record starts with zero totals and every timestamp
                            // at the current second, for example 1700000000123 ms becomes
                            // 1700000000; the cycle start is the one exception and comes from the
                            // driver's rule set.
                            long unixTimeCurrent = System.currentTimeMillis() / 1000L;
                            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, unixTimeCurrent);
                            long lastTimeRestDuty = unixTimeCurrent;
                            long lastOnDutyTimeStampVerified = unixTimeCurrent;
                            long lastDischargeTimestamp = unixTimeCurrent;
                            long pendingEventHeaderTimestamp = unixTimeCurrent;

                            driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, unixTimeCurrent, cycleStartTimestamp, 0, 0, 0, 0, 0.0, pendingEventHeaderTimestamp, 0, lastTimeRestDuty, 0, lastOnDutyTimeStampVerified, 0, lastDischargeTimestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, unixTimeCurrent, unixTimeCurrent, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);

                            DriverAcumBL.AddDriverAcum(driverAcum);
                        }

                        for (Shipment shipment : shipments)
                        {
                            // Shipments are stored against the ID of the driver who was already
                            // active.
                            ShipmentBL.AddShipmentCoDriver(shipment, currentDriver.getHosDriverId());
                        }

                        // The newly logged-in driver is appended to the downloaded co-driver list
                        // before it is stored; coDrivers is non-null here because of the enclosing
                        // check.
                        CoDriverReport currentCoDriver = new CoDriverReport();
                        currentCoDriver.setHosDriverId(driver.getHosDriverId());
                        currentCoDriver.setHosUserName(driver.getHosUserName());
                        currentCoDriver.setFirstName(driver.getFirstName());
                        currentCoDriver.setLastName(driver.getLastName());
                        coDrivers.add(currentCoDriver);

                        CoDriverBL.ManageCoDriver(coDrivers);

                        // Time, GPS fix, odometer and engine hours are captured before the driver
                        // toggle and are used for the LOG_IN event.
                        long unixTimeProcess = System.currentTimeMillis() / 1000L;
                        GPSLocation gpsLocation = Utils.GetGPSLocation();

                        double vehicleMiles = Utils.GetLastReadOdometer();

                        double engineHours = Utils.GetElapsedEngineHours();

                        // Shipment assignment is run in both directions between the two drivers.
                        ShipmentBL.automaticallyShipmentAssignment(currentDriver, driver);
                        ShipmentBL.automaticallyShipmentAssignment(driver, currentDriver);

                        // The driver is saved as not active but logged in; which driver becomes
                        // active is left to the toggle below.
                        driver.setActive(0);
                        driver.setStartedLogin(1);
                        driver.setLogged(1);
                        Driver driverVerify = DriverBL.GetDriver(driver.getHosDriverId());
                        if (driverVerify == null) {
                            DriverBL.AddDriver(driver);
                        } else {
                            DriverBL.UpdateDriver(driver);
                        }

                        // The toggle variant depends on whether the flavor allows more than two
                        // drivers.
                        if(Utils.isFlavorAllowToUseNDrivers()){
                            DriverBL.ToggleDriverNew(driver);
                        }
                        else{
                            DriverBL.ToggleDriver();
                        }

                        // From here on, the event is built for whichever driver the singleton
                        // reports as active after the toggle.
                        driver = MySingleton.getInstance().getActiveDriver();


                        // The server message and code of a successful login are stored on the
                        // singleton; without a message, an empty string and code 0 are stored
                        // instead.
                        if (response.getMessage() != null && response.getMessage().length() > 0) {
                            MySingleton.getInstance().setMessageFromServer(response.getMessage());
                            MySingleton.getInstance().setCodeLogin(response.getCode());
                        } else {
                            MySingleton.getInstance().setMessageFromServer("");
                            MySingleton.getInstance().setCodeLogin(0);
                        }

                        Event loginEvent = new Event();
                        loginEvent.setMobileId(currentMobileId);
                        loginEvent.setHosClientId(driver.getHosClientId());
                        loginEvent.setTimestamp(unixTimeProcess);
                        loginEvent.setHosDriverId(driver.getHosDriverId());
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        loginEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

                        boolean setVehicle = true;
                        EventBL.SetVehicleProfileInfo(loginEvent, setVehicle);

                        loginEvent.setHosRuleSetId(driver.getRuleSet());
                        loginEvent.setJurisdictionCode(driver.getJurisdictionCode());

                        // Location comes from the GPS fix captured before the toggle.
                        EventBL.SetLocationInfoAutomatic(loginEvent, MySingleton.getInstance().getMobileId(), gpsLocation);

                        loginEvent.setDistanceLastCoordinates(0);
                        loginEvent.setVehicleMiles(vehicleMiles);
                        loginEvent.setElapsedEngineHours(engineHours);
                        loginEvent.setType(Core.HeaderType.EVENT.ordinal());
                        loginEvent.setOldDriverStatus("");
                        loginEvent.setNewDriverStatus("LOG_IN");
                        loginEvent.setVerifiedTime(0L);

                        loginEvent.setClientData0(0);
                        loginEvent.setClientData1(0);
                        loginEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        loginEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        loginEvent.setEventType(EventType.LOG_IN_OUT.ordinal());
                        loginEvent.setEventCode(1);
                        loginEvent.setDistanceLastCoordinates(0);
                        loginEvent.setDriverLocationDesc("");
                        loginEvent.setDrivenMiles(0.0);

                        // Computed once the event fields above have been set, so it has to follow
                        // them.
                        String dataCheckValue = Utils.CalculateDataCheckValue(loginEvent, driver);
                        loginEvent.setDataCheckValue(dataCheckValue);

                        int isExemptionEvent = Utils.isDriverUnderExemption(driver);
                        loginEvent.setExemption(isExemptionEvent);

                        EventBL.CheckDiagnosticForEvent(loginEvent, driver, coDriver);

                        // The sequence ID is assigned just before the insert, and the event is
                        // queued for transfer only when the insert returns a positive row ID.
                        loginEvent.setEventSequenceId(EventBL.GetEventSequenceId(currentMobileId));
                        long lastId = EventBL.AddEvent(loginEvent);

                        if (lastId > 0) {
                            EventBL.AddEventToTransfer(loginEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }

                        loginTaskResponse.setSuccessful(true);
                    } else {
                        messageResponse = MyApplication.GetAppContext().getString(R.string.downloading_shipments_error);
                    }
                }
                else {
                    messageResponse = MyApplication.GetAppContext().getString(R.string.downloading_codrivers_error);
                }
            }
            else {
                messageResponse = MyApplication.GetAppContext().getString(R.string.downloading_events_error);
            }

            // On any download failure the server login just made is logged out, using the ID of
            // the driver parsed from the response.
            if (!loginTaskResponse.getSuccessful()) {
                WebServiceControl.Logout(driver.getHosDriverId(), currentMobileId);
            }
        }

        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        BluetoothService.canCheckSpeed = true;
        loginTaskResponse.setDriver(driver);
        loginTaskResponse.setMessage(messageResponse);
        // Code 0 is returned when the login call produced no response.
        loginTaskResponse.setCode(response != null ? response.getCode() : 0);

        return loginTaskResponse;
    }

    @Override
    public void onPostExecute(LoginTaskResponse loginTaskResponse) {
        // The result is dropped when no listener is set.
        if (listener != null)
            listener.onLogin(loginTaskResponse);
    }

    public void setListener(IDelegateLoginTaskControl listener) {
        this.listener = listener;
    }
}
