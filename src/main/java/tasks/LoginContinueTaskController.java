/*
 * Runs the second stage of a driver login in the background. It takes a LoginTaskResponse that
 * already carries a success code and the driver's server data, and builds a Driver from it. It
 * then downloads the driver's events, co-drivers and home bases. Those are stored together with
 * shipments, assets, DVIR reports, accumulators, schedules and DVIR templates through the
 * business-logic classes. The downloads are checked in a fixed nested order, and the first missing
 * piece picks the error message; if the response is not marked successful, the server is asked to
 * log the driver out. The same response object, with driver and message attached, is returned and
 * handed to the listener in onPostExecute, while login state such as the active driver, client and
 * ELD is kept in the MySingleton instance.
 */
package tasks;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.CoDriverBL;
import bussinessLogic.CustomDVIRItemBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HomeBaseBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TemplateByTypeAndSubtypeBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateLoginContinueTaskControl;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.requests.DVIRReportsRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginTaskResponse;

import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * The task takes no input or progress values. All input arrives through the constructor, and the
 * result is the same LoginTaskResponse it was given, updated in place.
 */
public class LoginContinueTaskController extends AsyncTaskExecutorService<Void, Void, LoginTaskResponse> {
    /**
     * Receives the finished response in onPostExecute; when it is null, nothing is notified.
     */
    private IDelegateLoginContinueTaskControl listener;
    /**
     * Serves as both input and output: doInBackground reads the login code and payload lists from
     * it, then writes the driver, message and successful flag back into it.
     */
    private LoginTaskResponse loginTaskResponse;
    /**
     * Client chosen for this login, possibly null; each direct use of this field below checks for
     * null first.
     */
    private HosClient hosClient;
    /**
     * Starts as the caller's value. A failed step overwrites it with an error string and success
     * clears it to empty; when the login code is not a success code, the caller's value is
     * returned unchanged.
     */
    private String message;
    /**
     * Used only to set the HOS password on the Driver built in doInBackground.
     */
    private String password;
    /**
     * Built only when the login code is a success code; otherwise it stays null and null is what
     * gets stored on the response.
     */
    private Driver driver;

    /**
     * Returns the same loginTaskResponse it received. Data goes through six null checks in order:
     * home bases, events, co-drivers, assets, shipments, DVIR reports. The first null one sets its
     * own error message and skips every save that follows. Only when all six pass are the driver
     * and related records stored and the successful flag set.
     */
    @Override
    public LoginTaskResponse doInBackground(Void params) {

        // Stays null in DVIR config mode, because the download below is skipped there.
        LoginDataResponse loginDataResponse = null;
        DriverResponse hosDriverResponse = this.loginTaskResponse.getHosDriverResponse();
        // Only LOGIN_SUCCESS and LOGIN_SUCCESS_OPTIONAL_UPDATE continue. Any other code, or a
        // missing driver response, jumps straight to the movement reset at the end, leaving driver
        // null and message unchanged.
        if (hosDriverResponse != null  &&
                (loginTaskResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS.getCode() ||
                        loginTaskResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()))
        {
            //==============================================================================================================================
            // Inicializa los datos del driver
            driver = new Driver();

            // Fills the driver from the server response. The password and client id are set after
            // this call, so they take precedence over whatever the conversion wrote.
            driver.ConvertResponseToValues(loginTaskResponse.getHosDriverResponse(), null);
            driver.setHosPassword(this.password);
            // Without a chosen client, the client id stays as the conversion set it.
            if (hosClient != null)
                driver.setHosClientId(hosClient.getHosClientId());
            // The first home base of the login response is the default. It can be replaced further
            // down by the downloaded home base whose id matches the driver response's home base
            // id.
            if (loginTaskResponse.getHomeBases() != null && loginTaskResponse.getHomeBases().size() > 0) {
                driver.setHomeBase(loginTaskResponse.getHomeBases().get(0));
            }

            // These clean-up calls run before any download, so they take effect even when a later
            // step fails and the login is rejected.
            DriverBL.CleanDataForDriver(driver.getHosDriverId(), -1);
            DriverBL.CleanDataForLogin();

            // Null here means not downloaded, or downloaded with a count mismatch. The nested
            // checks further down treat null as failure, while DVIR config mode sets all three to
            // empty lists so those checks pass.
            List<HomeBase> homeBases = null;
            List<Event> events = null;
            List<CoDriverReport> coDrivers = null;

            //=========================================================================================================================
            // El RS del chofer es de CANADA y el flavor de la aplicacion no lo permite
            if(Utils.isCanada(driver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()){
                // A Canada ruleset in a flavor that does not allow it skips all downloading and
                // saving. The successful flag is not set on this path, so the logout at the end
                // depends on the flag's earlier value.
                message = MyApplication.GetAppContext().getString(R.string.text_account_locked_canada);
            }else {

                if (hosClient != null) {

                    // For a Canada ruleset, both the driver and the client get their Canada flag
                    // forced to 1. The client is queued for transfer only when its own flag
                    // actually changed from 0.
                    if(Utils.isCanada(driver.getRuleSet())){
                        if(driver.getCanadaEnabled() == 0)
                            driver.setCanadaEnabled(1);

                        if(hosClient.getCanadaEnabled() == 0){
                            hosClient.setCanadaEnabled(1);
                            HosClientBL.AddHosClientToTransfer(hosClient, driver);
                        }
                    }

                    // The client is put into the singleton here. The DTC schedule step further
                    // down reads getDtcCodes from the singleton's client, not from this field.
                    MySingleton.getInstance().setHosAppClient(hosClient);
                    HosClientBL.ManageHosClient(hosClient);
                }

                //============================================================================================================================
                // Validamos si todavia existe un dispositivo BT ya conectado
                BluetoothDevice currentDevice = BluetoothConnectionManager.getInstance().getDevice();
                // A reader may still be connected from an earlier session, so its type is checked
                // against the new driver's ruleset.
                if (currentDevice != null) {

                    Core.BTDeviceType readerType = ConnectionManager.getInstance().getDeviceType(currentDevice.getName());
                    if (Utils.isAllowToUseCanada()) {
                        // This applies only when Canada use is allowed at all: a Canada-ruleset
                        // driver on a reader type not allowed for Canada has the device cleared.
                        if(Utils.isCanada(driver.getRuleSet()) && !Utils.isDeviceAllowToUseCanada(readerType)) {
                            BluetoothHelper.clearBluetoothDevice(true);
                        }
                    }
                }

            // In DVIR config mode no driver data is downloaded at all.
            if(!Utils.isDVIRConfig()) {
                // A null result leaves events, co-drivers and home bases all null. Because home
                // bases are checked first, the user then sees the home-base download error.
                loginDataResponse = WebServiceControl.GetDataByHOSDriver(loginTaskResponse.getHosDriverResponse());

                if (loginDataResponse != null) {
                    ActionResponse<Event> actionEventResponse = loginDataResponse.getEvents();
                    if (actionEventResponse != null && actionEventResponse.getData() != null) {
                        events = actionEventResponse.getData();
                        // The response code holds the expected item count. For example, code 5
                        // with only 4 events sets events to null, which later reports the events
                        // download error.
                        if (events != null && events.size() != actionEventResponse.getCode()) {
                            events = null;
                        }
                    }

                    ActionResponse<CoDriverReport> coDriversResponse = loginDataResponse.getCoDrivers();
                    if (coDriversResponse != null && coDriversResponse.getData() != null) {
                        coDrivers = coDriversResponse.getData();
                        // Same count check as for events: a size that differs from the code
                        // discards the whole co-driver list.
                        if (coDrivers != null && coDrivers.size() != coDriversResponse.getCode()) {
                            coDrivers = null;
                        }
                    }

                    //====================================================================================================================================
                    // Guardamos los home bases
                    ActionResponse<HomeBase> actionHomeBaseResponse = loginDataResponse.getHomeBases();
                    if (actionHomeBaseResponse != null && actionHomeBaseResponse.getData() != null) {
                        homeBases = actionHomeBaseResponse.getData();
                        // Same count check; a mismatch discards the list before any home base is
                        // stored.
                        if (homeBases != null && homeBases.size() != actionHomeBaseResponse.getCode()) {
                            homeBases = null;
                        }

                        // Every downloaded home base is stored locally, whether or not it matches
                        // the driver's one.
                        if (homeBases != null) {
                            HomeBase currentHomeBase = null;
                            for (HomeBase homeBase : homeBases) {
                                HomeBaseBL.AddHomeBase(homeBase);
                                // If several entries match the driver's home base id, the last one
                                // in the list wins.
                                if (homeBase.getHomeBaseId() == loginTaskResponse.getHosDriverResponse().getHomeBaseId())
                                    currentHomeBase = homeBase;
                            }

                            // With no match, the driver keeps the default set from the login
                            // response's first home base.
                            if (currentHomeBase != null)
                                driver.setHomeBase(currentHomeBase);
                        }
                    } else {
                        // Reached when the home-base response or its data is missing, so the
                        // home-base error is reported later.
                        homeBases = null;
                    }

                    // These clients come from the login response, not the data download. They are
                    // handled only when the download returned something.
                    List<HosClient> hosClients= loginTaskResponse.getHosClients();

                    if(hosClients!= null && hosClients.size()>0){
                        for (HosClient hc : hosClients) {
                            HosClientBL.ManageHosClient(hc);
                        }
                    }

                }
            }else{
                // Empty lists let DVIR config mode pass the null checks. The co-driver list still
                // receives the logged-in driver further down.
                homeBases = new ArrayList<>();
                events = new ArrayList<>();
                coDrivers = new ArrayList<>();
            }

                // The order of these checks sets the reported error: home bases, events,
                // co-drivers, assets, shipments, then DVIR reports.
                if (homeBases != null) {
                    if (events != null) {
                        if (coDrivers != null) {
                            // May be null or belong to another driver; both cases are handled
                            // where accumulators are saved.
                            DriverAcum driverAcum = this.loginTaskResponse.getDriverAcum();
                            List<Shipment> shipments;
                            // Shipments are replaced by an empty list in DVIR config mode, but
                            // assets are not, so a null asset list still fails there.
                            if(!Utils.isDVIRConfig()) {
                                shipments = this.loginTaskResponse.getShipments();
                            }else{
                                shipments = new ArrayList<>();
                            }
                            // A null asset list produces the assets download error.
                            List<Asset> assets = this.loginTaskResponse.getAssets();
                            if (assets != null) {
                                if (shipments != null) {

                                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                                    List<ReportService> dvirReports = new ArrayList<>();
                                    // DVIR reports are requested only for a driver with DVIR
                                    // access 1 and a vehicle profile with a non-empty tractor
                                    // number. Otherwise the list stays empty, which passes the
                                    // check below.
                                    if (driver.getDvirAccess() == 1 && vehicleProfile != null
                                            && vehicleProfile.getTractorNumber() != null && vehicleProfile.getTractorNumber().length() > 0) {
                                        //===============================================================================
                                        // Obtenemos los reportes DVIR si el chofer tiene acceso y hay un tractor asignado
                                        DVIRReportsRequest dvirReportRequest = new DVIRReportsRequest();
                                        dvirReportRequest.setHOSClientId(hosClient != null ? hosClient.getHosClientId() : 0);
                                        dvirReportRequest.setHOSDriverId(driver != null ? driver.getHosDriverId() : 0);
                                        dvirReportRequest.setTractorId(vehicleProfile.getHosAssetId());
                                        dvirReportRequest.setTractorNumber(vehicleProfile.getTractorNumber());

                                        // A null return from this call leads to the reports
                                        // download error, even though the other data downloaded
                                        // fine.
                                        dvirReports = WebServiceControl.GetReports(dvirReportRequest);

                                    }
                                    if (dvirReports != null) {
                                        //===========================================================
                                        // Ajustes los eventos de acuerdo al login
                                        EventBL.adjustEventsForLogin(events, driver);

                                        // Cleared on every pass so a cycle change from an earlier
                                        // login does not linger. It is filled again only when a
                                        // cycle change is detected below.
                                        Utils.SaveKey("DriverConfigKey", "");
                                        DriverConfig driverConfig = null;
                                        // Jurisdiction detection needs Canada use to be allowed
                                        // and at least one event.
                                        if (Utils.isAllowToUseCanada() && events.size() > 0) {
                                            //==========================================================================================
                                            // Obtenemos el ultimo evento del chofer para detectar la jurisdiccion
                                            Event lastChangeEvent = null;
                                            int i;
                                            // Scans from the end of the list for the latest event
                                            // of this driver, skipping co-driver events. For
                                            // example, with events [A(driver 7), B(driver 9)] and
                                            // driver 7, it stops at A.
                                            for (i = events.size() - 1; i >= 0; i--) {
                                                if (events.get(i).getHosDriverId() == driver.getHosDriverId()) {
                                                    lastChangeEvent = events.get(i);
                                                    break;
                                                }
                                            }

                                            //======================================================================================================
                                            // Intialize the previous cycle
                                            if (lastChangeEvent != null) {
                                                // Pairs the previous ruleset and jurisdiction, taken
                                                // from that event, with the current ones taken from
                                                // the driver.
                                                driverConfig = new DriverConfig();
                                                driverConfig.setHosDriverId(driver.getHosDriverId());
                                                driverConfig.setNewRuleSet(driver.getRuleSet());
                                                driverConfig.setOldRuleSet(lastChangeEvent.getHosRuleSetId());
                                                driverConfig.setNewJurisdiction(driver.getJurisdictionCode());
                                                driverConfig.setOldJurisdiction(lastChangeEvent.getJurisdictionCode());

                                                // A cycle change wins over a jurisdiction change. It
                                                // is stored as JSON under DriverConfigKey and also
                                                // makes the login event use the old ruleset. Only
                                                // when the cycle did not change is a
                                                // jurisdiction-change event created.
                                                if (driverConfig.changeCycle()) {
                                                    Gson gson = new Gson();
                                                    Utils.SaveKey("DriverConfigKey", gson.toJson(driverConfig));
                                                } else if (driverConfig.changeJurisdiction()) {
                                                    EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                                                }
                                            }
                                        }

                                        //===================================================================
                                        // Guardamos los datos de acumuladores devueltos por el web service
                                        if (driverAcum != null && driverAcum.getHosDriverId() == driver.getHosDriverId()) {
                                            DriverAcum driverAcumSaved = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

                                            if (driverAcumSaved != null) {
                                                DriverAcumBL.UpdateDriverAcum(driverAcum);
                                            } else {
                                                DriverAcumBL.AddDriverAcum(driverAcum);
                                            }
                                        } else {
                                            // Otherwise a fresh record starts at zero, with the
                                            // current time in epoch seconds. Three of its fields
                                            // get the starting cycle timestamp computed from the
                                            // driver and that same time.
                                            long currentTimestamp = System.currentTimeMillis() / 1000;
                                            DriverAcum currentDriverAcum = new DriverAcum(
                                                    driver.getHosDriverId(),
                                                    0,
                                                    0,
                                                    0,
                                                    currentTimestamp,
                                                    EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp),
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    currentTimestamp,
                                                    0,
                                                    currentTimestamp,
                                                    0,
                                                    currentTimestamp,
                                                    0,
                                                    currentTimestamp,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp),
                                                    EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp),
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0);
                                            DriverAcumBL.AddDriverAcum(currentDriverAcum);
                                        }

                                        //===================================================================
                                        // Guardamos shipments
                                        for (Shipment shipment : shipments) {
                                            // Shipments and DVIR reports are added one by one,
                                            // with no delete before them.
                                            ShipmentBL.AddShipment(shipment);
                                        }
                                        //===================================================================
                                        // Guardamos los reportes DVIR del conductor actual
                                        for (ReportService dvirReport : dvirReports) {
                                            ReportBL.addDVIRReport(dvirReport);
                                        }
                                        //===================================================================
                                        // Guardamos los assets
                                        Asset lastAsset = AssetBL.GetLastAssets();
                                        // Assets are merged only if the last stored asset belongs
                                        // to the driver's home base. For example, stored asset
                                        // home base 3 and driver home base 3 means merge, while 4
                                        // means the table is emptied and every downloaded asset is
                                        // added.
                                        if (lastAsset != null && driver.getHomeBase() != null && lastAsset.getHosHomeBaseId() == driver.getHomeBase().getHomeBaseId()) {
                                            AssetBL.ManageAsset(assets);
                                        } else {
                                            AssetBL.DeleteAll();
                                            for (Asset asset : assets) {
                                                AssetBL.AddAsset(asset);
                                            }
                                        }
                                        //===================================================================
                                        // Guardamos los codrivers
                                        CoDriverBL.DeleteAll();
                                        // After the table is cleared, the logged-in driver is
                                        // appended to the downloaded list. The stored co-driver
                                        // set therefore includes the driver, and in DVIR config
                                        // mode contains only the driver.
                                        CoDriverReport coDriver = new CoDriverReport();
                                        coDriver.setHosDriverId(driver.getHosDriverId());
                                        coDriver.setHosUserName(driver.getHosUserName());
                                        coDriver.setFirstName(driver.getFirstName());
                                        coDriver.setLastName(driver.getLastName());
                                        coDrivers.add(coDriver);
                                        CoDriverBL.ManageCoDriver(coDrivers);

                                        //====================================================================================================
                                        // Inicializamos los datos del ELD
                                        ELD eld = MySingleton.getInstance().getEld();
                                        // Reuses the singleton's ELD when present; only its
                                        // operating mode is taken from the driver before saving.
                                        if (eld == null)
                                            eld = new ELD();

                                        eld.setOperatingMode(driver.getEldOperatingMode());
                                        EldBL.AddEld(eld);

                                        // Epoch seconds, reused for the login event and for every
                                        // schedule created below.
                                        long timestampGMT = System.currentTimeMillis() / 1000;
                                        // Location, odometer and engine hours are read once here
                                        // and written into the login event.
                                        GPSLocation gpsLocation = Utils.GetGPSLocation();
                                        double miles = Utils.GetLastReadOdometer();
                                        double engineHours = Utils.GetElapsedEngineHours();

                                        ////////////////////////////////////////////////
                                        // Checa si hubo un unidentified y cerrarlo   //
                                        ////////////////////////////////////////////////
                                        EventBL.CheckCloseUnidentifiedEvent(driver, driverConfig);

                                        //=============================================================================================
                                        // Guardamos el nuevo driver en la base de datos local
                                        driver.setActive(1);
                                        // These flags are set before the add-or-update below, so
                                        // the stored row carries them.
                                        driver.setStartedLogin(1);
                                        driver.setLogged(1);

                                        // Whether a row exists for this id, with a non-zero id,
                                        // decides between adding and updating.
                                        Driver currentDriver = DriverBL.GetDriver(driver.getHosDriverId());

                                        // Sin home base asignado y con home bases disponibles el login falla
                                        boolean homeBaseError = false;
                                        // Saving the driver, the login event, schedules and
                                        // template downloads all need a home base id above 0.
                                        // Without one, the login fails only if home bases were
                                        // downloaded. With an empty home-base list, as in DVIR
                                        // config mode, the login still counts as successful
                                        // without saving the driver.
                                        if (driver.getHomeBase() != null && driver.getHomeBase().getHomeBaseId() > 0) {
                                            if (currentDriver == null || currentDriver.getHosDriverId() == 0)
                                                DriverBL.AddDriver(driver);
                                            else
                                                DriverBL.UpdateDriver(driver);


                                            // The driver is queued for transfer when the chosen
                                            // client differs from the client id in the driver's
                                            // server response.
                                            if(hosClient != null && hosClient.getHosClientId() != loginTaskResponse.getHosDriverResponse().getHosClientId()){
                                                DriverBL.AddDriverToTransfer(driver);
                                            }

                                            //===============================================================================================
                                            // Guardamos al driver en el objeto que retiene la informacion en memoria del dispositivo
                                            MySingleton.getInstance().setActiveDriver(driver);
                                            // A fresh login starts with no co-driver in memory.
                                            MySingleton.getInstance().setCoDriver(null);

                                            // The server message is kept together with the login
                                            // code only when it is non-empty; otherwise both are
                                            // reset to blank and 0.
                                            if (loginTaskResponse.getMessage() != null && loginTaskResponse.getMessage().length() > 0) {
                                                MySingleton.getInstance().setMessageFromServer(loginTaskResponse.getMessage());
                                                MySingleton.getInstance().setCodeLogin(loginTaskResponse.getCode());
                                            } else {
                                                MySingleton.getInstance().setMessageFromServer("");
                                                MySingleton.getInstance().setCodeLogin(0);
                                            }

                                            //=================================================
                                            // Log the login event
                                            Event eventLogin = new Event();
                                            // The login event is stamped with the time captured
                                            // earlier and has no co-driver.
                                            eventLogin.setMobileId(MySingleton.getInstance().getMobileId());
                                            eventLogin.setHosClientId(driver.getHosClientId());
                                            eventLogin.setTimestamp(timestampGMT);
                                            eventLogin.setHosDriverId(driver.getHosDriverId());
                                            eventLogin.setHosCoDriverId(0);
                                            EventBL.SetVehicleProfileInfo(eventLogin, true);

                                            int rulesetId, rulesetJurisdiction;
                                            // With a pending cycle change, the login event records
                                            // the previous ruleset and jurisdiction; otherwise it
                                            // records the driver's current ones.
                                            if(driverConfig != null && driverConfig.changeCycle()){
                                                rulesetId = driverConfig.getOldRuleSet();
                                                rulesetJurisdiction = driverConfig.getOldJurisdiction();
                                            }else{
                                                rulesetId = driver.getRuleSet();
                                                rulesetJurisdiction = driver.getJurisdictionCode();
                                            }

                                            eventLogin.setHosRuleSetId(rulesetId);
                                            eventLogin.setJurisdictionCode(rulesetJurisdiction);
                                            // Uses the GPS location read before the driver was
                                            // saved.
                                            EventBL.SetLocationInfoAutomatic(eventLogin, MySingleton.getInstance().getMobileId(), gpsLocation);
                                            eventLogin.setDistanceLastCoordinates(0);
                                            eventLogin.setVehicleMiles(miles);
                                            eventLogin.setElapsedEngineHours(engineHours);
                                            eventLogin.setType(Core.HeaderType.EVENT.ordinal());
                                            eventLogin.setOldDriverStatus("");
                                            eventLogin.setNewDriverStatus("LOG_IN");
                                            eventLogin.setVerifiedTime(0);
                                            eventLogin.setClientData0(0);
                                            eventLogin.setClientData1(0);
                                            eventLogin.setEventStatus(EventStatus.ACTIVE.ordinal());
                                            eventLogin.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                            eventLogin.setEventType(EventType.LOG_IN_OUT.ordinal());
                                            eventLogin.setEventCode(1);
                                            eventLogin.setDriverLocationDesc("");
                                            eventLogin.setDrivenMiles(0);
                                            // Computed from the event as filled so far. The
                                            // exemption flag, the diagnostic check and the
                                            // sequence id are all set after this line.
                                            eventLogin.setDataCheckValue(Utils.CalculateDataCheckValue(eventLogin, driver));
                                            eventLogin.setExemption(Utils.isDriverUnderExemption(driver));

                                            EventBL.CheckDiagnosticForEvent(eventLogin, driver, null);
                                            // The sequence id is fetched just before saving.
                                            int sequenceId = EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId());
                                            eventLogin.setEventSequenceId(sequenceId);

                                            //=========================================================================================================
                                            // Guardamos el evento
                                            if (EventBL.AddEvent(eventLogin) > 0) {
                                                EventBL.AddEventToTransfer(eventLogin, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                            }

                                            //===================================================================
                                            // Programamos la actualizacion de firmware del ECMLink
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                                                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal(), 0, timestampGMT, 0, "", ""));
                                            }

                                            //===================================================================
                                            //Agregamos el DTCReport schedule y borramos el actual
                                            ScheduleBL.DeleteDTCReportSchedule();
                                            // The old DTC schedule and report are deleted every
                                            // time. A new schedule is added only when the
                                            // singleton's client has DtcCodes set to 1.
                                            DTCCodeBL.deleteDTCReport();

                                            if (MySingleton.getInstance().getHosAppClient().getDtcCodes() == 1) {
                                                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), 0, timestampGMT, 0, "", ""));
                                            }

                                            //===================================================================
                                            //Agregamos el UPDATE_APP_VERSION para el dia siguiente
                                            long mondayTime = (System.currentTimeMillis() / 1000);
                                            // Deleting every existing UPDATE_APP_VERSION schedule
                                            // first leaves exactly one, due 86400 seconds from
                                            // now. For example, a current time of 1000000 gives
                                            // 1086400.
                                            List<Schedule> scheduleList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
                                            for (Schedule item : scheduleList)
                                                ScheduleBL.DeleteSchedule(item.getId());
                                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, mondayTime + (24 * 60 * 60), 0, "", ""));

                                            // VT7 config mode resets the ECM-connection-reported
                                            // flag to "0".
                                            if (Utils.isVT7Config()) {
                                                GPSService.setEcmConnectionReported("0");
                                            }

                                        /*
                                            Obtiene la fecha y hora de la plantilla mas reciente
                                            para validar si ya existe
                                        */
                                            CustomDVIRTemplate template = CustomDVIRTemplateBL.GetTemplateByLastModifiedDateTime();
                                            // If the newest stored template belongs to the
                                            // driver's client, templates are downloaded from its
                                            // last update. Otherwise the template, item and
                                            // type/subtype tables are emptied and everything is
                                            // downloaded from 0.
                                            if (template != null && template.getHosClientId() == driver.getHosClientId()) {
                                                int hosDriverId = 0;
                                                int hosClientId = 0;
                                                int hosAccountId = 0;
                                                // The account id is sent when it is positive,
                                                // otherwise the client id; the unused one stays 0.
                                                if (driver.getHOSAccountId() > 0) {
                                                    hosDriverId = driver.getHosDriverId();
                                                    hosAccountId = driver.getHOSAccountId();
                                                } else {
                                                    hosDriverId = driver.getHosDriverId();
                                                    hosClientId = driver.getHosClientId();
                                                }
                                                CustomDVIRTemplateBL.downloadCustomDVIRTemplates(hosDriverId, hosClientId, hosAccountId,
                                                        template.getLastUpdate(), 1);
                                            } else {
                                                CustomDVIRTemplateBL.DeleteAll();
                                                CustomDVIRItemBL.DeleteAll();
                                                TemplateByTypeAndSubtypeBL.DeleteAll();
                                                int hosDriverId = 0;
                                                int hosClientId = 0;
                                                int hosAccountId = 0;
                                                // Same id choice as in the branch above.
                                                if (driver.getHOSAccountId() > 0) {
                                                    hosDriverId = driver.getHosDriverId();
                                                    hosAccountId = driver.getHOSAccountId();
                                                } else {
                                                    hosDriverId = driver.getHosDriverId();
                                                    hosClientId = driver.getHosClientId();
                                                }
                                                CustomDVIRTemplateBL.downloadCustomDVIRTemplates(hosDriverId, hosClientId, hosAccountId,
                                                        0, 1);
                                            }

                                        }//End driver login
                                        else if (homeBases.size() > 0) {
                                            // A driver without a valid home base while home bases
                                            // exist is rejected and nothing of the driver is
                                            // saved.
                                            message = MyApplication.GetAppContext().getString(R.string.home_base_asigned_error);
                                            homeBaseError = true;
                                        }

                                        // Success is set both after a full save and when the home
                                        // base is missing but the home-base list was empty.
                                        if (!homeBaseError) {
                                            loginTaskResponse.setSuccessful(true);
                                            this.message = "";
                                        }
                                    } else {
                                        // Reached only when the DVIR report request returned null.
                                        message = MyApplication.GetAppContext().getString(R.string.downloading_reports_error);
                                    }
                                } else
                                    message = MyApplication.GetAppContext().getString(R.string.downloading_shipments_error);
                            } else
                                message = MyApplication.GetAppContext().getString(R.string.downloading_assets_error);
                        } else
                            message = MyApplication.GetAppContext().getString(R.string.downloading_codrivers_error);
                    } else
                        message = MyApplication.GetAppContext().getString(R.string.downloading_events_error);
                } else
                    message = MyApplication.GetAppContext().getString(R.string.downloading_home_bases_error);
            }

            // Any failed step, and the Canada-locked path when the flag was not already true, asks
            // the server to log this driver out.
            if (!loginTaskResponse.getSuccessful()){
                WebServiceControl.Logout(driver.getHosDriverId(), MySingleton.getInstance().getMobileId());

            }
        }

        // Runs for every outcome, including non-success login codes.
        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        // This static flag is set back to true whether or not the login succeeded.
        BluetoothService.canCheckSpeed = true;

        // The driver is null here when the login code was not a success code.
        loginTaskResponse.setDriver(driver);
        loginTaskResponse.setMessage(this.message);

        return loginTaskResponse;
    }

    /**
     * Forwards the result only when both the response and the listener are non-null.
     */
    @Override
    public void onPostExecute(LoginTaskResponse loginTaskResponse) {
        if (loginTaskResponse != null && listener != null)
            listener.onLoginContinue(loginTaskResponse);
    }

    /**
     * Only stores its arguments; no work starts until the task is executed.
     */
    public LoginContinueTaskController(IDelegateLoginContinueTaskControl listener, LoginTaskResponse loginTaskResponse, HosClient hosClient, String message, String password) {
        this.listener = listener;
        this.loginTaskResponse = loginTaskResponse;
        this.hosClient = hosClient;
        this.message = message;
        this.password = password;
    }
}
