package bussinessLogic;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Diagnostic and malfunction events for the data transfer and missing data checks, and the rule
 * for whether a driver event may be removed. Every timestamp compared here is in seconds.
 */
public class EventBL {

    /**
     * Raises the data transfer diagnostic while driving and clears it when not, then hands over to
     * the malfunction check. At most one event is added per call: a code 3 only over a missing or
     * code 4 last event, a code 4 only over a code 3. Any exception is swallowed and ends the
     * whole check, including the malfunction step.
     */
    public static void checkDataTransferDiagnostic(long now, boolean isdriving) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String setId = MySingleton.getInstance().getMobileId();
                // The diagnostic code is passed already wrapped in single quotes, and the lookup
                // receives it in that form.
                Event lastEvent = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                if (isdriving) {
                    // Raise the data transfer diagnostic (code 3) when there is none or the last one was cleared (code 4)
                    if (lastEvent == null || lastEvent.getEventCode() == 4) {
                        Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                        Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                        HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                        double lastReadOdometer = Utils.GetLastReadOdometer();
                        double EngineHours = Utils.GetElapsedEngineHours();
                        // The client id comes from the active driver first, then from the app
                        // client, and is 0 when neither is set.
                        int clientId = 0;
                        if (currentDriver != null) {
                            clientId = currentDriver.getHosClientId();
                        } else if (currentAuxDriver != null) {
                            clientId = currentAuxDriver.getHosClientId();
                        }
                        Event newEvent = new Event();
                        newEvent.setMobileId(setId);
                        newEvent.setHosClientId(clientId);
                        newEvent.setTimestamp(now);
                        // With no active driver, the driver, rule set and jurisdiction fields are
                        // all 0. The co-driver id is resolved on its own.
                        newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                        newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                        newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                        newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                        SetVehicleProfileInfo(newEvent, true);
                        newEvent.setCity("");
                        newEvent.setState("");
                        newEvent.setLatitude("");
                        newEvent.setLongitude("");
                        newEvent.setDistanceLastCoordinates(0);
                        newEvent.setVehicleMiles(lastReadOdometer);
                        newEvent.setElapsedEngineHours(EngineHours);
                        newEvent.setType(Core.HeaderType.EVENT.ordinal());
                        newEvent.setOldDriverStatus("");
                        newEvent.setNewDriverStatus("DIAG");
                        newEvent.setVerifiedTime(0);
                        newEvent.setClientData0(0);
                        newEvent.setClientData1(0);
                        // Status, origin, type and header are stored as enum ordinals, so
                        // reordering those enum constants changes the stored values.
                        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                        newEvent.setEventCode(3);
                        newEvent.setDriverLocationDesc("");
                        newEvent.setDrivenMiles(0);
                        newEvent.setMalFunctionDiagnosticCode("4");
                        // The check value is computed from the event as built up to this point.
                        // Moving a setter above or below this call changes what it receives.
                        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                        newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                        EventBL.CheckDiagnosticForEvent(newEvent, currentDriver, currentCodriver);
                        newEvent.setEventSequenceId(GetEventSequenceId(setId));
                        // An event is queued for transfer only when AddEvent returns a positive
                        // result. A failed insert is neither queued nor retried here.
                        int result = AddEvent(newEvent);
                        if (result > 0)
                            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                } else {
                    // Clear an active data transfer diagnostic (code 3) with a code 4 event
                    if (lastEvent != null && lastEvent.getEventCode() == 3) {

                        Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                        Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                        HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                        double lastReadOdometer = Utils.GetLastReadOdometer();
                        double EngineHours = Utils.GetElapsedEngineHours();
                        int clientId = 0;
                        if (currentDriver != null) {
                            clientId = currentDriver.getHosClientId();
                        } else if (currentAuxDriver != null) {
                            clientId = currentAuxDriver.getHosClientId();
                        }

                        Event newEvent = new Event();
                        newEvent.setMobileId(setId);
                        newEvent.setHosClientId(clientId);
                        newEvent.setTimestamp(now);
                        newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                        newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                        newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                        newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                        SetVehicleProfileInfo(newEvent, true);
                        newEvent.setCity("");
                        newEvent.setState("");
                        newEvent.setLatitude("");
                        newEvent.setLongitude("");
                        newEvent.setDistanceLastCoordinates(0);
                        newEvent.setVehicleMiles(lastReadOdometer);
                        newEvent.setElapsedEngineHours(EngineHours);
                        newEvent.setType(Core.HeaderType.EVENT.ordinal());
                        newEvent.setOldDriverStatus("");
                        newEvent.setNewDriverStatus("DIAG");
                        newEvent.setVerifiedTime(0);
                        newEvent.setClientData0(0);
                        newEvent.setClientData1(0);
                        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                        newEvent.setEventCode(4);
                        newEvent.setDriverLocationDesc("");
                        newEvent.setDrivenMiles(0);
                        newEvent.setMalFunctionDiagnosticCode("4");
                        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                        newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                        EventBL.CheckDiagnosticForEvent(newEvent, currentDriver, currentCodriver);
                        newEvent.setEventSequenceId(GetEventSequenceId(setId));
                        int result = AddEvent(newEvent);
                        if (result > 0)
                            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }

                // Runs after any event added above, so its lookup can return that event. A
                // diagnostic added here has an age of 0, which meets neither the 3 day nor the 1
                // hour threshold, so a single call never escalates or clears the malfunction.
                checkDataTransferMalfunction(now);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Escalates a data transfer diagnostic that has stayed active for 3 days into a malfunction,
     * and clears that malfunction once the diagnostic has been cleared for over an hour. Both
     * steps use the caller's now.
     */
    public static void checkDataTransferMalfunction(long now) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String setId = MySingleton.getInstance().getMobileId();
                Event lastEvent = GetLastMalFunctionDiagnostic(setId, "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");

                if (lastEvent != null && lastEvent.getEventCode() == 3) {
                    // Example: diagnostic stamped 1,000,000 and now 1,259,200 gives 259,200, which
                    // raises the malfunction because the test is >=. A diagnostic stamped later
                    // than now gives a negative age and never raises it.
                    long diffInDayMalfunction = now - lastEvent.getTimestamp();
                    // Diagnostic active for at least 3 days (in seconds): raise the malfunction
                    if (diffInDayMalfunction >= 259200L) {
                        // From here lastEvent holds the last data transfer malfunction, not the
                        // diagnostic.
                        lastEvent = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                        // Raised only when there is no malfunction or the last one is a code 2, so
                        // an active code 1 is never duplicated.
                        if (lastEvent == null || lastEvent.getEventCode() == 2) {
                            Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                            Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                            HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                            double lastReadOdometer = Utils.GetLastReadOdometer();
                            double EngineHours = Utils.GetElapsedEngineHours();
                            int clientId = 0;
                            if (currentDriver != null) {
                                clientId = currentDriver.getHosClientId();
                            } else if (currentAuxDriver != null) {
                                clientId = currentAuxDriver.getHosClientId();
                            }

                            Event newEvent = new Event();
                            newEvent.setMobileId(setId);
                            newEvent.setHosClientId(clientId);
                            newEvent.setTimestamp(now);
                            newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                            newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                            newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                            newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                            SetVehicleProfileInfo(newEvent, true);
                            newEvent.setCity("");
                            newEvent.setState("");
                            newEvent.setLatitude("");
                            newEvent.setLongitude("");
                            newEvent.setDistanceLastCoordinates(0);
                            newEvent.setVehicleMiles(lastReadOdometer);
                            newEvent.setElapsedEngineHours(EngineHours);
                            newEvent.setType(Core.HeaderType.EVENT.ordinal());
                            newEvent.setOldDriverStatus("");
                            newEvent.setNewDriverStatus("DIAG");
                            newEvent.setVerifiedTime(0);
                            newEvent.setClientData0(0);
                            newEvent.setClientData1(0);
                            newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                            newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                            // The malfunction uses codes 1 (raised) and 2 (cleared) with code "S",
                            // while the diagnostic uses 3 and 4.
                            newEvent.setEventCode(1);
                            newEvent.setDriverLocationDesc("");
                            newEvent.setDrivenMiles(0);
                            newEvent.setMalFunctionDiagnosticCode("S");
                            newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                            newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                            EventBL.CheckDiagnosticForEvent(newEvent, currentDriver, currentCodriver);
                            newEvent.setEventSequenceId(GetEventSequenceId(setId));
                            int result = AddEvent(newEvent);
                            if (result > 0)
                                EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                } else {
                    if (lastEvent != null && lastEvent.getEventCode() == 4) {
                        // The test is strict: a diagnostic cleared exactly 3,600 seconds ago
                        // leaves the malfunction active. Now 10,000 against a code 4 stamped 6,000
                        // gives 4,000 and clears it.
                        long diffInDayMalfunction = now - lastEvent.getTimestamp();
                        // Diagnostic cleared for more than 1 hour (in seconds): clear the malfunction
                        if (diffInDayMalfunction > 3600L) {
                            lastEvent = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");

                            // Cleared only over an active code 1, so a code 2 is never written
                            // twice in a row.
                            if (lastEvent != null && lastEvent.getEventCode() == 1) {
                                Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                                Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                                HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                                double lastReadOdometer = Utils.GetLastReadOdometer();
                                double EngineHours = Utils.GetElapsedEngineHours();
                                int clientId = 0;
                                if (currentDriver != null) {
                                    clientId = currentDriver.getHosClientId();
                                } else if (currentAuxDriver != null) {
                                    clientId = currentAuxDriver.getHosClientId();
                                }
                                Event newEvent = new Event();
                                newEvent.setMobileId(setId);
                                newEvent.setHosClientId(clientId);
                                newEvent.setTimestamp(now);
                                newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                                newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                                newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                                newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                                SetVehicleProfileInfo(newEvent, true);
                                newEvent.setCity("");
                                newEvent.setState("");
                                newEvent.setLatitude("");
                                newEvent.setLongitude("");
                                newEvent.setDistanceLastCoordinates(0);
                                newEvent.setVehicleMiles(lastReadOdometer);
                                newEvent.setElapsedEngineHours(EngineHours);
                                newEvent.setType(Core.HeaderType.EVENT.ordinal());
                                newEvent.setOldDriverStatus("");
                                newEvent.setNewDriverStatus("DIAG");
                                newEvent.setVerifiedTime(0);
                                newEvent.setClientData0(0);
                                newEvent.setClientData1(0);
                                newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                                newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                                newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                                newEvent.setEventCode(2);
                                newEvent.setDriverLocationDesc("");
                                newEvent.setDrivenMiles(0);
                                newEvent.setMalFunctionDiagnosticCode("S");
                                newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                                newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                                EventBL.CheckDiagnosticForEvent(newEvent, currentDriver, currentCodriver);
                                newEvent.setEventSequenceId(GetEventSequenceId(setId));
                                int result = AddEvent(newEvent);
                                if (result > 0)
                                    EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only clears an active missing data diagnostic and never raises one. It reads its own clock
     * instead of taking now from the caller.
     */
    public static void checkMissingDataDiagnostic() {
        try {
            VehicleProfile currentTelematicUnit = MySingleton.getInstance().getVehicleProfile();
            // Milliseconds divided down to whole seconds, matching the other event timestamps.
            long now = System.currentTimeMillis() / 1000;
            if (currentTelematicUnit != null) {
                String setId = MySingleton.getInstance().getMobileId();
                // Clear an active missing data diagnostic (code 3) with a code 4 event
                Event lastEvent = GetLastMalFunctionDiagnostic(setId, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");

                // A diagnostic stamped later than this clock is left active.
                if (lastEvent != null && lastEvent.getEventCode() == 3 && lastEvent.getTimestamp() <= now) {
                    Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                    Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                    HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                    double lastReadOdometer = Utils.GetLastReadOdometer();
                    double EngineHours = Utils.GetElapsedEngineHours();
                    int clientId = 0;
                    if (currentDriver != null) {
                        clientId = currentDriver.getHosClientId();
                    } else if (currentAuxDriver != null) {
                        clientId = currentAuxDriver.getHosClientId();
                    }
                    Event newEvent = new Event();
                    newEvent.setMobileId(setId);
                    newEvent.setHosClientId(clientId);
                    newEvent.setTimestamp(now);
                    newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                    newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                    newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                    newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                    SetVehicleProfileInfo(newEvent, true);
                    newEvent.setCity("");
                    newEvent.setState("");
                    newEvent.setLatitude("");
                    newEvent.setLongitude("");
                    newEvent.setDistanceLastCoordinates(0);
                    newEvent.setVehicleMiles(lastReadOdometer);
                    newEvent.setElapsedEngineHours(EngineHours);
                    newEvent.setType(Core.HeaderType.EVENT.ordinal());
                    newEvent.setOldDriverStatus("");
                    newEvent.setNewDriverStatus("DIAG");
                    newEvent.setVerifiedTime(0);
                    newEvent.setClientData0(0);
                    newEvent.setClientData1(0);
                    // The sequence id is taken before the code fields are set and before the check
                    // value is computed.
                    newEvent.setEventSequenceId(GetEventSequenceId(setId));
                    newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                    newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                    newEvent.setEventCode(4);
                    newEvent.setDriverLocationDesc("");
                    newEvent.setDrivenMiles(0);
                    // This path does not call CheckDiagnosticForEvent. Both indicators are written
                    // as 0 here.
                    newEvent.setDiagnosticIndicator(0);
                    newEvent.setMalFunctionIndicator(0);
                    newEvent.setMalFunctionDiagnosticCode("3");
                    newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                    newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                    int result = AddEvent(newEvent);
                    if (result > 0)
                        EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Decides whether currentEvent may be removed, given its neighbours. Flavors with all
     * permissions always allow removal. Under the company config a D event is refused, and so is
     * any event that reaches the final check. An exception anywhere, including in the calls made
     * before the flavor check, is logged and the method returns true.
     */
    public static boolean canRemoveEvent(Event currentEvent, Event nextEvent, Event formerEvent) {
        try {
            // isEventDrivingAutomatic(nextEvent) on the next line is evaluated before this
            // short-circuit, so it runs even for permissive flavors.
            boolean isTestOrProfessionalOrStaging = Utils.isFlavorAllowToUseAllPermission();
            boolean isCompanyConfig = Utils.isAllFleetillaConfig();
            boolean isAllEventsFromDriving = isEventDrivingAutomatic(nextEvent);
            if (isTestOrProfessionalOrStaging) {
                return true;
            }
            if (currentEvent != null) {
                String currentEventDutyStatus = GetNewDutyStatus(currentEvent);
                //The constraints for this configuration are: No D events can be removed.
                if (isCompanyConfig && "D".equals(currentEventDutyStatus)) {
                    return false;
                }
                if (formerEvent != null) {
                    // formerEventDutyStatus is read from nextEvent and lastEventDutyStatus from
                    // formerEvent. The ON/ON-WT test below therefore pairs ON-WT with a former ON,
                    // and ON with a next ON-WT.
                    String formerEventDutyStatus = GetNewDutyStatus(nextEvent);
                    String lastEventDutyStatus = GetNewDutyStatus(formerEvent);
                    if (("ON-WT".equals(currentEventDutyStatus) &&
                            "ON".equals(lastEventDutyStatus)) || ("ON".equals(currentEventDutyStatus) && "ON-WT".equals(formerEventDutyStatus))) {
                        return false;
                    }
                    boolean isCurrentDrivingEvent = "D".equals(currentEventDutyStatus);
                    boolean isCurrentPersonalUseEvent = "PU".equals(currentEventDutyStatus);
                    if (isCurrentDrivingEvent) {
                        // A D or PU event cannot be removed when the former event has the same
                        // status with origin 1 or 4.
                        boolean isFormerDrivingEventUserEdition = "D".equals(GetNewDutyStatus(formerEvent)) && (formerEvent.getEventOrigin() == 1 || formerEvent.getEventOrigin() == 4);
                        if (isFormerDrivingEventUserEdition) {
                            return false;
                        }
                    } else if (isCurrentPersonalUseEvent) {
                        boolean isFormerPersonalUseEventUserEdition = "PU".equals(GetNewDutyStatus(formerEvent)) && (formerEvent.getEventOrigin() == 1 || formerEvent.getEventOrigin() == 4);
                        if (isFormerPersonalUseEventUserEdition) {
                            return false;
                        }
                    }
                }
            }


            // Reached when no earlier rule decided. It refuses when the next event counts as
            // automatic driving, or under the company config for any status other than D.
            if (isAllEventsFromDriving || isCompanyConfig) {
                return false;
            }


        } catch (Exception ex) {
            // Falls through to return true after logging.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", ex.getMessage());
        }
        return true;
    }
}
