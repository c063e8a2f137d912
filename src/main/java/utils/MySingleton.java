/*
 * Process-wide holder of the current session: active and co-driver, their last duty events, ELD,
 * vehicle profile, HOS client, last DTC report, login messages, activity flags and home-screen
 * widget state. getInstance builds the single instance on first call, loading each piece from the
 * business-logic classes, then derives widget button states from the active driver's last duty
 * event and pushes them to the widget when one is recorded. Other code reads and replaces the
 * shared objects through plain getters and setters, so every caller sees the same values.
 */
package utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;

import apollo.hos.widget.AppWidget;

import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;
import modelClasses.dtc.DTCReport;
import modelClasses.event.Event;

public class MySingleton {
    /**
     * Created by the first getInstance call and cleared again if that setup throws.
     */
    private static MySingleton ourInstance;
    private Driver activeDriver;
    private Driver coDriver;
    private Event lastDutyDriver;
    private Event lastDutyCoDriver;
    private HosClient hosAppClient;
    private DTCReport lastDTCReport;
    private String messageFromServer;
    private Integer codeLogin;
    private boolean isLoginSupport;
    private Boolean flagStartActivity = false;
    private Activity currentForegroundActivity;
    private boolean isNightModeEnabled = false;
    private boolean flagCreateDrivingAutomatic = true;
    private boolean flagCreateOnDutyAutomatic = true;
    /**
     * Empty until getInstance reads the stored ScreenConfig value; MyActivity compares it with ON.
     */
    private String screenConfig = "";

    private VehicleProfile vehicleProfile;
    private ELD eld;
    private MovementProcess movementProcess;
    private WidgetStatus widgetStatus;

    /**
     * Requires a non-null activeDriver, since its id is read without a check; initWidgetData calls
     * it only in that case. A failure is reported and leaves the widget flags partly set.
     */
    private void ActivingButton(Event lastEvent){
        try {
            // D is enabled unless a co-driver exists whose new duty status is D.
            if(this.coDriver != null && DriverBL.GetNewDutyStatus(this.coDriver.getHosDriverId()).equals("D")) {
                //DISABLED
                this.widgetStatus.setEnableD(false);
            }else{
                //ENABLED
                this.widgetStatus.setEnableD(true);
            }

            // PS is enabled only when both drivers are present.
            if(activeDriver != null && coDriver != null) {
                //ENABLED
                this.widgetStatus.setEnablePS(true);
            }else{
                //DISABLED
                this.widgetStatus.setEnablePS(false);
            }

            // The PU flag is written only when both an accumulator and a last event exist;
            // otherwise the widget keeps its previous PU setting.
            boolean enablePU = true;
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(this.activeDriver.getHosDriverId());
            if( driverAcum != null && lastEvent != null ) {
                enablePU = EventManagerUtil.ActivatePersonalUse(this.activeDriver, this.coDriver, driverAcum, lastEvent);
                this.widgetStatus.setEnablePU(enablePU);
            }

            String driverStatus = EventBL.GetNewDutyStatus(lastEvent);

            // OFF is set first and cleared only when the status matches a case below, so any
            // unlisted status leaves OFF true; for example ON-WT sets ON and clears OFF. Flags for
            // statuses that do not match are not reset here.
            this.widgetStatus.setOFF(true);
            switch (driverStatus){
                case "D":
                    this.widgetStatus.setD(true);
                    this.widgetStatus.setOFF(false);
                    break;
                case "PU":
                    this.widgetStatus.setPU(true);
                    this.widgetStatus.setOFF(false);
                    break;
                case "PS":
                    this.widgetStatus.setPS(true);
                    this.widgetStatus.setOFF(false);
                    break;
                case "YM":
                    this.widgetStatus.setYM(true);
                    this.widgetStatus.setOFF(false);
                    break;
                case "ON":
                case "ON-WT":
                    this.widgetStatus.setON(true);
                    this.widgetStatus.setOFF(false);
                    break;
                case "SB":
                    this.widgetStatus.setSB(true);
                    this.widgetStatus.setOFF(false);
                    break;
            }

        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySingleton.ActivingButton: ", e.getMessage());
        }

    }

    public static MySingleton getInstance() {
        try {
            if (ourInstance == null) {
                // The instance is stored before its fields are filled, so getInstance calls made
                // during setup return this same object instead of starting setup again.
                ourInstance = new MySingleton();

                ourInstance.vehicleProfile = VehicleProfileBL.GetVehicleProfile();

                ourInstance.eld = EldBL.GetELD();

                ourInstance.movementProcess = new MovementProcess( new MovementSnapshot(), new MovementSnapshot(), new MovementSnapshot(), new MovementSnapshot(), null, null, false);

                ourInstance.activeDriver = DriverBL.GetActiveDriver();
                ourInstance.coDriver = DriverBL.GetCoDriver();

                ourInstance.lastDTCReport = DTCCodeBL.getLastDTCCodesReport();

                // initWidgetData writes into the widget status and reads activeDriver, so both
                // must be in place before it runs.
                ourInstance.widgetStatus = new WidgetStatus();
                ourInstance.initWidgetData();

                ourInstance.messageFromServer = "";
                ourInstance.codeLogin = 0;
                ourInstance.isLoginSupport = false;
                ourInstance.flagCreateDrivingAutomatic = true;
                ourInstance.flagCreateOnDutyAutomatic = true;



                if( ourInstance.activeDriver != null ) {
                    EventBL.GetLastActiveDutyStatus( ourInstance.activeDriver, true );
                    if( ourInstance.coDriver != null ) {
                        EventBL.GetLastActiveDutyStatus( ourInstance.coDriver, false );
                    }

                    ourInstance.hosAppClient = HosClientBL.GetHosClientById(ourInstance.activeDriver.getHosClientId());

                    // When no stored client matches, a new HosClient carrying the driver's client
                    // id is used, so getHosAppClient is non-null once setup completes, until a
                    // setter replaces it.
                    if( ourInstance.hosAppClient == null ) {
                        ourInstance.hosAppClient = new HosClient();
                        ourInstance.hosAppClient.setHosClientId( ourInstance.activeDriver.getHosClientId() );
                    }

                } else {
                    // With no active driver, the top stored client is used instead.
                    ourInstance.hosAppClient = HosClientBL.GetHosClientTop();

                    if(ourInstance.hosAppClient == null ) {
                        ourInstance.hosAppClient = new HosClient();
                        ourInstance.hosAppClient.setHosClientId( ourInstance.activeDriver != null ? ourInstance.activeDriver.getHosClientId() : 0 );
                    }
                }

                // These nested getInstance calls return the object under construction; the widget
                // is refreshed only with an active driver and a recorded widget id.
                if(MySingleton.getInstance().getActiveDriver()!=null && MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID){
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());

                    AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, MySingleton.getInstance().getWidgetStatus());
                    AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, MySingleton.getInstance().getWidgetStatus());
                }

                ourInstance.screenConfig = Utils.GetValue("ScreenConfig");
                // An empty stored value defaults to ON, keeping the screen awake; a null value
                // stays null.
                if(ourInstance.screenConfig != null && ourInstance.screenConfig.length() == 0){
                    ourInstance.screenConfig = "ON";
                }
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("MySingleton.getInstance: ", ex.getMessage());
            MySingleton partial = ourInstance;
            ourInstance = null;
            return partial;
        }
        // On a setup exception the error is reported and the instance is not kept, so the next
        // call builds it again; the instance returned by that failing call may have fields unset.
        return ourInstance;
    }

    public Driver getActiveDriver() {
        return activeDriver;
    }

    public Driver getCoDriver() {
        return coDriver;
    }

    /**
     * Id 0 means no driver and returns null. The active driver is checked first, so if both share
     * an id the active one is returned; for example id 12 with active driver 7 and co-driver 12
     * returns the co-driver.
     */
    public Driver getDriverByHosDriverId(int driverId) {
        if( driverId == 0 ) { return null; }
        if( this.activeDriver != null && this.activeDriver.getHosDriverId() == driverId ) { return this.activeDriver; }
        if( this.coDriver != null && this.coDriver.getHosDriverId() == driverId ) { return this.coDriver; }
        return null;
    }

    public Event getLastDutyDriver() {
        return lastDutyDriver;
    }

    public Event getLastDutyCoDriver() {
        return lastDutyCoDriver;
    }

    public ELD getEld() {
        // Reloads from storage whenever the field is null, so a null passed to setEld is replaced
        // on the next read.
        if( this.eld == null) {
            eld = EldBL.GetELD();
        }
        return eld;
    }

    public void setActiveDriver(Driver activeDriver) {
        this.activeDriver = activeDriver;
    }

    public void setCoDriver(Driver coDriver) {
        this.coDriver = coDriver;
    }

    public void setLastDutyDriver(Event lastDutyDriver) {
        this.lastDutyDriver = lastDutyDriver;
    }

    public void setLastDutyCoDriver(Event lastDutyCoDriver) {
        this.lastDutyCoDriver = lastDutyCoDriver;
    }

    public void setEld(ELD eld) {
        this.eld = eld;
    }

    public HosClient getHosAppClient() {
        return hosAppClient;
    }

    public void setHosAppClient(HosClient hosAppClient) {
        this.hosAppClient = hosAppClient;
    }

    public DTCReport getLastDTCReport() {
        return lastDTCReport;
    }

    public void setLastDTCReport(DTCReport lastDTCReport) {
        this.lastDTCReport = lastDTCReport;
    }

    public String getMessageFromServer() {
        return messageFromServer;
    }

    public void setMessageFromServer(String messageFromServer) {
        this.messageFromServer = messageFromServer;
    }

    public Integer getCodeLogin() {
        return codeLogin;
    }

    public void setCodeLogin(Integer codeLogin) {
        this.codeLogin = codeLogin;
    }

    /**
     * When the cached ELD or its mobile id is missing or empty, Utils.GetMobileId runs first; the
     * value is then read through getEld, which reloads a null ELD.
     */
    public String getMobileId() {
        if( this.eld == null || this.eld.getMobileId() == null || this.eld.getMobileId().equals("") ) {
            Utils.GetMobileId();
        }
        return this.getEld().getMobileId();
    }

    public boolean isLoginSupport() {
        return isLoginSupport;
    }

    public void setLoginSupport(boolean loginSupport) {
        isLoginSupport = loginSupport;
    }

    /**
     * Set to true by activity create, resume and pause and to false by destroy.
     */
    public Boolean getFlagStartActivity() {
        return flagStartActivity;
    }

    public void setFlagStartActivity(Boolean flagStartActivity) {
        this.flagStartActivity = flagStartActivity;
    }

    /**
     * Holds the last activity recorded by MyActivity callbacks, which may be one that has since
     * been paused.
     */
    public Activity getCurrentForegroundActivity() {
        return currentForegroundActivity;
    }

    public void setCurrentForegroundActivity(Activity currentForegroundActivity) {
        this.currentForegroundActivity = currentForegroundActivity;
    }

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    public void setNightModeEnabled(boolean nightModeEnabled) {
        isNightModeEnabled = nightModeEnabled;
    }

    public MovementProcess getMovementProcess() {
        return movementProcess;
    }

    public boolean isFlagCreateDrivingAutomatic() {
        return flagCreateDrivingAutomatic;
    }

    public void setFlagCreateDrivingAutomatic(boolean flagCreateDrivingAutomatic) {
        this.flagCreateDrivingAutomatic = flagCreateDrivingAutomatic;
    }

    public boolean isFlagCreateOnDutyAutomatic() {
        return flagCreateOnDutyAutomatic;
    }

    public void setFlagCreateOnDutyAutomatic(boolean flagCreateOnDutyAutomatic) {
        this.flagCreateOnDutyAutomatic = flagCreateOnDutyAutomatic;
    }

    public VehicleProfile getVehicleProfile() {
        return vehicleProfile;
    }

    public void setVehicleProfile(VehicleProfile vehicleProfile) {
        this.vehicleProfile = vehicleProfile;
    }
    /**
     * The same object is changed in place by initWidgetData and by the logout reset, so holders of
     * it see those changes.
     */
    public WidgetStatus getWidgetStatus() {
        return widgetStatus;
    }

    public void setWidgetStatus(WidgetStatus widgetStatus) {
        this.widgetStatus = widgetStatus;
    }
    public String getScreenConfig() {
        return this.screenConfig;
    }

    public void setScreenConfig(String screenConfig) {
        this.screenConfig = screenConfig;
    }

    /**
     * Does nothing without an active driver; with no last duty event the widget shows OFF,
     * otherwise ActivingButton sets the button states.
     */
    public void initWidgetData(){
        if(activeDriver!=null){
            widgetStatus.setUserName(activeDriver.getHosUserName());
            Event eventStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
            if(eventStatus == null){
                widgetStatus.setOFF(true);
            }else{
                ActivingButton(eventStatus);
            }
        }
    }

}
