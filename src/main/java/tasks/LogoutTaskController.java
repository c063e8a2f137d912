/*
 * Logs a driver out in the background and turns the outcome into one of several listener
 * callbacks. doInBackground returns an integer code: 1 for a completed normal logout, 2 when
 * carrier edit events exist, 3 for a completed DVIR logout, 4 when transfers are pending, and 0
 * otherwise, including on any exception. onPostExecute switches on that code. After a normal
 * logout it checks the drivers still stored to choose between the another-driver callback and the
 * plain logout callback. numberTries is set by the caller and only passed on to the
 * transfer-pending callback.
 */
package tasks;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.MovementSnapshotBL;

import com.google.gson.Gson;

import interfaces.IDelegateLogoutTaskController;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

public class LogoutTaskController extends AsyncTaskExecutorService<Integer, Void, Integer> {

    private IDelegateLogoutTaskController listener;
    /**
     * Not changed by this class; read only when reporting pending transfers.
     */
    private int numberTries = 0;

    @Override
    public Integer doInBackground(Integer actionCase){
        int action = actionCase;
        // Any exception in either branch, including a missing active driver in the DVIR branch,
        // becomes code 0 and is reported as a logout failure.
        try {
            switch (action) {
                case 1: {//Normal
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    // With no active driver the switch breaks and the method returns 0.
                    if(driver != null) {
                        // A driver with carrier edit events gets code 2 before any logout event is
                        // built or sent.
                        if (EventBL.GetCarrierEditEvents(driver.getHosDriverId()).size() != 0)
                            return 2;

                        String mobileId = MySingleton.getInstance().getMobileId();

                        long timestamp = System.currentTimeMillis() / 1000;

                        double lastOdometer = Utils.GetLastReadOdometer();
                        double elapsedEngineHours = Utils.GetElapsedEngineHours();
                        MySingleton.getInstance().getHosAppClient();
                        int hosClient = driver.getHosClientId();
                        // The logout event carries no location and uses event code 2 under the
                        // LOG_IN_OUT event type.
                        Event event = new Event();
                        event.setMobileId(mobileId);
                        event.setHosClientId(hosClient);
                        event.setTimestamp(timestamp);
                        event.setHosDriverId(driver.getHosDriverId());
                        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        EventBL.SetVehicleProfileInfo(event, true);
                        event.setHosRuleSetId(driver.getRuleSet());
                        event.setJurisdictionCode(driver.getJurisdictionCode());
                        event.setCity("");
                        event.setState("");

                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);

                        event.setVehicleMiles(lastOdometer);
                        event.setElapsedEngineHours(elapsedEngineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("LOGOUT");
                        event.setVerifiedTime(0L);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        event.setEventType(EventType.LOG_IN_OUT.ordinal());
                        event.setEventCode(2);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0.0);
                        // The data check value is computed here from the event and the driver,
                        // after the fields above are set.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                        event.setExemption(Utils.isDriverUnderExemption(driver));

                        EventBL.CheckDiagnosticForEvent(event, driver, coDriver);


                        // The logout is sent only when DriverBL.ValidateLogoutComplete returns
                        // VALID_LOGOUT. TRANSFERS_PENDING maps to 4, and any other result maps to
                        // 0.
                        String validation = DriverBL.ValidateLogoutComplete(driver, coDriver);

                        if ("VALID_LOGOUT".equals(validation)) {

                            // The sequence id is assigned only on the valid path, just before the
                            // event is serialised into the transfer data.
                            event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                            Gson gson = new Gson();
                            String json = gson.toJson(event);
                            Transfer transfer = new Transfer();
                            transfer.setData(json);
                            transfer.setHosDriverId(event.getHosDriverId());
                            transfer.setMotive(Core.TransferMotive.LOGOUT.ordinal());

                            ExecuteJsonResponse response = WebServiceControl.ExecuteJSON(transfer);

                            // Local state changes only after the server answers with code 1: the
                            // movement process is reset, the driver is logged out locally and the
                            // event is stored. Otherwise nothing local changes and 0 is returned.
                            if (response != null && response.getCode() == 1) {

                                MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());

                                DriverBL.Logout(driver.getHosDriverId());

                                EventBL.AddEvent(event);

                                return 1;
                            } else
                                return 0;
                        } else {
                            if ("TRANSFERS_PENDING".equals(validation)) {
                                return 4;
                            } else
                                return 0;
                        }
                    }
                    break;
                }
                case 2: {//DVIR
                    // The DVIR logout sends a transfer with empty data and the LOGOUT_DVIR motive.
                    // On code 1 it logs the driver out locally without storing any event.
                    Transfer transfer = new Transfer();
                    transfer.setData("");
                    transfer.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.LOGOUT_DVIR.ordinal());

                    ExecuteJsonResponse response = WebServiceControl.ExecuteJSON(transfer);

                    if (response != null && response.getCode() == 1) {
                        DriverBL.Logout(MySingleton.getInstance().getActiveDriver().getHosDriverId());

                        return 3;
                    } else
                        return 0;
                }
                default:
                    return 0;
            }
        }
        catch (Exception ex){
            return 0;
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer responseCodeLogout) {

        switch (responseCodeLogout) {
            case 0:
                if(listener!=null)
                    listener.onLogoutFailure();
                break;
            case 1: {
                // Drivers still stored after a normal logout mean another driver remains logged
                // in.
                List<Driver> Drivers = DriverBL.GetDrivers();
                if (Drivers.size() != 0) {
                    if(listener!=null)
                        listener.onAnotherDriverLogged();
                } else {
                    if(listener!=null)
                        listener.onLogout();
                }
                break;
            }

            case 2:
                if(listener!=null)
                    listener.onCarrierEdit();
                break;
            case 3: {
                if(listener!=null)
                    listener.onLogout();
                break;
            }
            case 4:
                if(listener!=null)
                    listener.onLogoutFailureByTransfers(numberTries);
                break;
        }
    }

    public void setListener(IDelegateLogoutTaskController listener) {
        this.listener = listener;
    }

    public int getNumberTries() {
        return numberTries;
    }

    public void setNumberTries(int numberTries) {
        this.numberTries = numberTries;
    }
}
