/*
 * Keeps a database queue of pending server transfers and applies the server's replies to local
 * data. Download replies go through processResponseFromDownload, which compares the transfer's
 * motive with enum ordinals, parses the JSON with Gson, and writes the result through the other
 * business-logic classes and the shared MySingleton state: drivers, client, vehicle profile and
 * ELD. Upload replies go through processResponseFromUnload, which writes server ids back onto
 * local rows and passes a newly created asset on to later queued event transfers. Both methods
 * delete the handled transfer only after processing succeeds. Any exception is reported to
 * Crashlytics and leaves the transfer row in place.
 */
package bussinessLogic;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dataAccess.MySQLClass;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.DriverCMV;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.document.Document;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.ConfirmationTransfersRequest;
import modelClasses.requests.DocumentRequest;
import modelClasses.requests.FuelReceiptRequest;
import modelClasses.requests.TransferStatusRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.CheckAppVersionResponse;
import modelClasses.responses.CurrentCMVResponse;
import modelClasses.responses.DocumentListResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.EventResponse;
import modelClasses.responses.FuelReceiptListResponse;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;
import modelClasses.responses.UpdateDateResponse;
import modelClasses.responses.Version168UpdateResponse;
import modelClasses.responses.VersionMOAUpdateResponse;
import modelClasses.responses.VersionUpdateResponse;
import modelClasses.responses.ViolationResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Has only static methods and no fields. All state lives in the database reached through
 * MySQLClass.getInstance and in the MySingleton instance, so every caller sees the same queue and
 * session.
 */
public class TransferBL {
    public static ArrayList<DefectItem> GetDefectItemList(JSONArray jsonArray) {
        return new ArrayList<DefectItem>();
    }

    /**
     * Stores the transfer row as given. An exception is reported and swallowed, so callers cannot
     * tell whether the row was written.
     */
    public static void AddTransferToTransfer(Transfer transfer) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddTransfer(transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.AddTransferToTransfer: ", ex.getMessage());
        }
    }

    /**
     * Builds a download request with empty data, tagged with the driver and the DOWNLOAD task
     * ordinal. The motive ordinal decides which branch of processResponseFromDownload later
     * handles the reply. Motive and task are stored as enum ordinals, so reordering those enums
     * changes the meaning of rows already queued.
     */
    public static void AddTransferToDownload(int transferMotive, int hosDriverId) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData("");
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(transferMotive);
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            AddTransferToTransfer(transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.AddTransferToDownload: ", ex.getMessage());
        }
    }

    /**
     * Removes a single queued transfer by its id. The response processors call this once a reply
     * has been applied.
     */
    public static void DeleteTransferFromTransfer(int transferId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTransfer(transferId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.DeleteTransferFromTransfer: ", ex.getMessage());
        }
    }

    /**
     * Removes every queued transfer that belongs to the given driver id, not just one row.
     */
    public static void DeleteTransferByHOSDriverId(int hosDriverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTransfers(hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.DeleteTransferByHOSDriverId: ", ex.getMessage());
        }
    }

    /**
     * If the query throws, the empty list created first is returned, so callers never receive the
     * exception.
     */
    public static List<Transfer> GetTransfersFromTransfer(int hosDriverId) {
        List<Transfer> lstTransfer = new ArrayList<Transfer>();
        try {
            lstTransfer = MySQLClass.getInstance(MyApplication.GetAppContext()).GetTransfers(hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransfer: ", ex.getMessage());
        }
        return lstTransfer;
    }

    /**
     * Same fallback as the other readers: a failing query yields the empty list built before the
     * call.
     */
    public static List<Transfer> GetTransfersByMotive(int motive) {
        List<Transfer> lstTransfer = new ArrayList<Transfer>();
        try {
            lstTransfer = MySQLClass.getInstance(MyApplication.GetAppContext()).GetTransfersByMotive(motive);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransferByMotive: ", ex.getMessage());
        }
        return lstTransfer;
    }

    /**
     * Filters by the task ordinal stored on each row, for example the DOWNLOAD ordinal that
     * AddTransferToDownload writes.
     */
    public static List<Transfer> GetTransfersFromTransferByTask(int taskTransfer) {
        List<Transfer> lstTransfer = new ArrayList<Transfer>();
        try {
            lstTransfer = MySQLClass.getInstance(MyApplication.GetAppContext()).GetTransfersByTypeOfTask(taskTransfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransfer: ", ex.getMessage());
        }
        return lstTransfer;
    }

    /**
     * Dispatches on transfer.getMotive() through a series of separate if blocks. Each block
     * compares the same single value with a different ordinal, and the CMV block accepts two
     * ordinals. The last step deletes the transfer, so a reply is applied at most once when no
     * exception occurs.
     */
    public static void processResponseFromDownload(Transfer transfer, String response) {
        try {
            // A null response skips all parsing, but the transfer is still deleted below, so that
            // request is dropped without retry.
            if (response != null) {
                // One Gson instance serves every parse in this call, including the nested
                // re-parses of untyped data fields.
                Gson gson = new Gson();

                // Replaces the whole local driver-CMV table with the server's list, then lets
                // EventBL adjust events for the CMV changes the server reports.
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVERS_CMV.ordinal() || transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV.ordinal()) {
                    Type dataType = new TypeToken<CurrentCMVResponse>() {
                    }.getType();
                    CurrentCMVResponse ownerResponse = gson.fromJson(response, dataType);
                    if (ownerResponse != null) {
                        // The delete happens before the list is checked, so a reply with a null or
                        // empty driver list leaves the table empty.
                        DriverCMVBL.DeleteAllDriverCMV();

                        List<DriverCMV> lst = ownerResponse.getDriversCMVList();
                        if (ownerResponse.getDriversCMVList() != null && lst.size() > 0) {
                            for (DriverCMV driverCMV : lst) {
                                DriverCMVBL.AddDriver(driverCMV);
                            }
                        }

                        // The event list is passed through untyped. adjustEventsForChangeCMV is
                        // called only when the list holds at least one entry.
                        List<?> lstEventCMV = ownerResponse.getEventCMVList();

                        if (lstEventCMV != null && lstEventCMV.size() > 0)
                            EventBL.adjustEventsForChangeCMV(ownerResponse.getEventCMVList());
                    }
                }

                // The reply is a wrapper with a sub-motive code and an untyped data field. Gson
                // fills an untyped field with generic maps, so each sub-branch turns data back
                // into a JSON tree and parses it again into the concrete type the sub-motive
                // selects.
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal()) {
                    Type dataType = new TypeToken<VersionUpdateResponse>() {
                    }.getType();
                    VersionUpdateResponse ownerResponse = gson.fromJson(response, dataType);
                    if (ownerResponse != null && ownerResponse.getData() != null) {
                        // Asset-info update: the same full CMV replacement as the block above,
                        // plus the client's force-asset-selection flag and the asset list.
                        if (ownerResponse.getMotive() == Core.TransferSubMotive.MISSING_ASSET_INFO.ordinal()) {
                            dataType = new TypeToken<Version168UpdateResponse>() {
                            }.getType();
                            // getAsJsonObject requires data to be a JSON object. An array or
                            // primitive throws, which the outer catch reports, and the transfer
                            // stays queued.
                            Version168UpdateResponse ownerResponse168 = gson.fromJson(gson.toJsonTree(ownerResponse.getData()).getAsJsonObject().toString(), dataType);
                            if (ownerResponse168 != null) {
                                DriverCMVBL.DeleteAllDriverCMV();

                                List<DriverCMV> lst = ownerResponse168.getDriversCMVList();
                                if (ownerResponse168.getDriversCMVList() != null && lst.size() > 0) {
                                    for (DriverCMV driverCMV : lst) {
                                        DriverCMVBL.AddDriver(driverCMV);
                                    }
                                }

                                List<?> lstEventCMV = ownerResponse168.getEventCMVList();

                                if (lstEventCMV != null && lstEventCMV.size() > 0)
                                    EventBL.adjustEventsForChangeCMV(ownerResponse168.getEventCMVList());

                                // The client is written to the database and then put back into the
                                // singleton, so the stored copy and the in-memory copy carry the
                                // same flag.
                                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                                if (hosClient != null) {
                                    hosClient.setForceAssetSelection(ownerResponse168.getForceAssetSelection());
                                    HosClientBL.UpdateHosClient(hosClient);
                                    MySingleton.getInstance().setHosAppClient(hosClient);
                                }

                                // Assets from the reply are handed to AssetBL.ManageAsset after
                                // the CMV and client updates.
                                AssetBL.ManageAsset(ownerResponse168.getAssets());
                            }
                        } else if (ownerResponse.getMotive() != Core.TransferSubMotive.RESTORED_REQUEST_EDIT_SERVER.ordinal() && ownerResponse.getMotive() == Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal()) {
                            dataType = new TypeToken<HosClient>() {
                            }.getType();
                            HosClient ownerResponseHosClient = gson.fromJson(gson.toJsonTree(ownerResponse.getData()).getAsJsonObject().toString(), dataType);

                            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                            Driver coDriver = MySingleton.getInstance().getCoDriver();

                            if (ownerResponseHosClient != null) {
                                // When the server reports Canada disabled but the local rule set
                                // is Canadian, the flag is forced to 1 and the client is queued
                                // for upload. This happens before it is stored, so the local copy
                                // and the next upload both carry 1.
                                if (ownerResponseHosClient.getCanadaEnabled() == 0 && Utils.isRuleSetCanada()) {
                                    ownerResponseHosClient.setCanadaEnabled(1);
                                    HosClientBL.AddHosClientToTransfer(ownerResponseHosClient, activeDriver);
                                }

                                // The singleton is set before ManageHosClient runs, so code
                                // reached from ManageHosClient that reads the singleton sees the
                                // new client.
                                MySingleton.getInstance().setHosAppClient(ownerResponseHosClient);
                                HosClientBL.ManageHosClient(ownerResponseHosClient);

                                // Each driver on a Canadian rule set with the flag still 0 is
                                // corrected three ways: updated in the database, queued for
                                // upload, and replaced in the singleton.
                                if (activeDriver != null && (activeDriver.getCanadaEnabled() == 0 && Utils.isCanada(activeDriver.getRuleSet()))) {
                                    activeDriver.setCanadaEnabled(1);
                                    DriverBL.UpdateDriver(activeDriver);
                                    DriverBL.AddDriverToTransfer(activeDriver);
                                    MySingleton.getInstance().setActiveDriver(activeDriver);
                                }

                                if (coDriver != null && (coDriver.getCanadaEnabled() == 0 && Utils.isCanada(coDriver.getRuleSet()))) {
                                    coDriver.setCanadaEnabled(1);
                                    DriverBL.UpdateDriver(coDriver);
                                    DriverBL.AddDriverToTransfer(coDriver);
                                    MySingleton.getInstance().setCoDriver(coDriver);
                                }

                                // The connected Bluetooth device is mapped to a device type by its
                                // name. When Canada is allowed and in use but that device type is
                                // not approved for it, the stored device is cleared.
                                BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
                                if (device != null) {
                                    Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());
                                    if (Utils.isAllowToUseCanada() && Utils.isRuleSetCanada() && !Utils.isDeviceAllowToUseCanada(deviceType))
                                        BluetoothHelper.clearBluetoothDevice(true);
                                }

                            }
                        } else if (ownerResponse.getMotive() == Core.TransferSubMotive.DOWNLOAD_MOA_INFO.ordinal()) {
                            dataType = new TypeToken<VersionMOAUpdateResponse>() {
                            }.getType();
                            VersionMOAUpdateResponse ownerResponseMOA = gson.fromJson(gson.toJsonTree(ownerResponse.getData()).getAsJsonObject().toString(), dataType);
                            if (ownerResponseMOA != null) {
                                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                                Driver coDriver = MySingleton.getInstance().getCoDriver();
                                // A null asset list does not count as empty here, so it leads to
                                // the update path rather than to logout.
                                if (ownerResponseMOA.getAssets() != null && ownerResponseMOA.getAssets().size() == 0) {
                                    DriverBL.Logout(activeDriver.getHosDriverId());
                                    if (coDriver != null)
                                        DriverBL.Logout(coDriver.getHosDriverId());
                                } else {
                                    if (ownerResponseMOA.getHosDrivers() != null && ownerResponseMOA.getHosDrivers().size() > 0) {
                                        // Each driver in the reply becomes a Driver record. Its
                                        // home base is the first reply home base with a matching
                                        // id, or null when none matches.
                                        for (DriverResponse driverResponse : ownerResponseMOA.getHosDrivers()) {
                                            Driver driverTmp = new Driver();
                                            HomeBase homeBase = null;
                                            if (ownerResponseMOA.getHomeBases() != null && ownerResponseMOA.getHomeBases().size() > 0) {
                                                for (HomeBase hb : ownerResponseMOA.getHomeBases()) {
                                                    if (hb.getHomeBaseId() == driverResponse.getHomeBaseId()) {
                                                        homeBase = hb;
                                                        break;
                                                    }
                                                }
                                            }

                                            driverTmp.ConvertResponseToValues(driverResponse, homeBase);

                                            // The rebuilt record for the active driver keeps
                                            // active=1 and logged=1, and the co-driver's record
                                            // keeps active=0 and logged=1. Both replace the
                                            // singleton copies, so the session continues on the
                                            // new data.
                                            if (activeDriver != null && activeDriver.getHosDriverId() == driverTmp.getHosDriverId()) {
                                                driverTmp.setActive(1);
                                                driverTmp.setLogged(1);
                                                MySingleton.getInstance().setActiveDriver(driverTmp);
                                            } else {
                                                if (coDriver != null && coDriver.getHosDriverId() == driverResponse.getHosDriverId()) {
                                                    driverTmp.setActive(0);
                                                    driverTmp.setLogged(1);
                                                    MySingleton.getInstance().setCoDriver(driverTmp);
                                                }
                                            }

                                            // Every driver in the reply is saved, not only the two
                                            // in the session.
                                            DriverBL.UpdateDriver(driverTmp);
                                        }
                                    }

                                    if (ownerResponseMOA.getHosClient() != null) {
                                        MySingleton.getInstance().setHosAppClient(ownerResponseMOA.getHosClient());
                                        HosClientBL.ManageHosClient(ownerResponseMOA.getHosClient());
                                    }

                                    // The asset table is cleared and rebuilt from the reply.
                                    // During the rebuild, the home base of the asset that matches
                                    // the vehicle profile's asset id is captured. For example,
                                    // profile asset 57 and reply asset 57 with home base 3 give
                                    // the profile home base 3.
                                    if (ownerResponseMOA.getAssets() != null) {
                                        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
                                        AssetBL.DeleteAll();

                                        // Without a vehicle profile the id is 0, and the vp null
                                        // check in the loop means no asset is matched.
                                        int assetId = vp != null ? vp.getHosAssetId() : 0;
                                        int homeBaseId = 0;
                                        for (Asset asset : ownerResponseMOA.getAssets()) {
                                            if (vp != null && assetId != 0 && asset.getAssetId() != null && asset.getAssetId().equals(assetId)) {
                                                homeBaseId = asset.getHosHomeBaseId();
                                            }
                                            AssetBL.AddAsset(asset);
                                        }

                                        // The profile is saved only when a matching asset had a
                                        // positive home base. Otherwise its stored home base is
                                        // left unchanged.
                                        if (vp != null && homeBaseId > 0) {
                                            vp.setHomeBaseId(homeBaseId);
                                            VehicleProfileBL.AddVehicleProfile(vp);
                                        }

                                    }

                                    // Home bases are replaced only when the reply has at least
                                    // one. A null or empty list keeps the existing rows.
                                    if (ownerResponseMOA.getHomeBases() != null && ownerResponseMOA.getHomeBases().size() > 0) {
                                        HomeBaseBL.DeleteAll();
                                        for (HomeBase homeBase : ownerResponseMOA.getHomeBases()) {
                                            HomeBaseBL.AddHomeBase(homeBase);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs for every version-update reply, even one with null data or an unmatched
                    // sub-motive. A positive app version is raised by one and its timestamp reset,
                    // for example 3 becomes 4. A version of 0 is left as it is.
                    ELD eld = MySingleton.getInstance().getEld();
                    if (eld != null && eld.getAppVersion() > 0) {
                        eld.setAppVersion(eld.getAppVersion() + 1);
                        eld.setTimestampVersion(0L);
                        EldBL.AddEld(eld);
                    }
                }

                // Server-side edits for one driver. Each HOSTransfer is stored, applied according
                // to its type code, and listed for confirmation. The confirmations are then queued
                // as a new outgoing transfer.
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal()) {
                    // getParameterized builds the ArrayList<HOSTransfer> type at runtime, so Gson
                    // creates HOSTransfer elements rather than generic maps.
                    ArrayList<HOSTransfer> ownerNewResponse = gson.fromJson(response, TypeToken.getParameterized(ArrayList.class, HOSTransfer.class).getType());
                    if (ownerNewResponse != null && ownerNewResponse.size() > 0) {
                        List<TransferStatusRequest> transferStatusList = new ArrayList<TransferStatusRequest>();
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();

                        // The transfer's driver id has to match the active driver, which is
                        // checked first, or the co-driver. If neither matches, the request is
                        // deleted and the method returns without storing or confirming anything
                        // from the reply.
                        Driver currentDriver = activeDriver != null && activeDriver.getHosDriverId() == transfer.getHosDriverId() ? activeDriver : coDriver != null && coDriver.getHosDriverId() == transfer.getHosDriverId() ? coDriver : null;
                        if (currentDriver == null) {
                            DeleteTransferFromTransfer(transfer.getTransferId());
                            return;
                        }

                        int ruleSet = currentDriver.getRuleSet();

                        // Start of the driver's cycle window, taken from the stored accumulations
                        // and the rule set. Applied changes at or after this point are what make
                        // runAlgorithm true.
                        long timestampCycle = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(transfer.getHosDriverId()), ruleSet);

                        // Both flags span the whole list and are acted on once after the loop. The
                        // add, edit and two-event all-permission branches set
                        // isRemoveTwicePermission to true on a return of 1 and never clear
                        // it. The delete and unidentified
                        // branches only ever set it to true.
                        boolean runAlgorithm = false;
                        boolean isRemoveTwicePermission = false;
                        for (HOSTransfer hosTransfer : ownerNewResponse) {
                            // Every transfer is stored as DOWNLOAD_COMPLETED before its type is
                            // checked. This includes unknown types, whose rows the final else
                            // branch deletes again.
                            hosTransfer.setStatus(Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                            HOSTransferBL.AddHOSTransfer(hosTransfer);

                            // Each branch requires a non-zero driver id, non-null data and a
                            // non-zero transfer id. A transfer that fails this check for every
                            // branch lands in the final else branch and is confirmed as processed.
                            // Add, edit and delete confirm with DOWNLOAD_COMPLETED and keep the
                            // stored row unless the request is rejected.
                            if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && (hosTransfer.getType().equals(Core.TransferType.ADD_HOS_EVENT.getCode()) || hosTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode()) || hosTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode()))) {
                                // The request is kept in a local variable so the exact object can
                                // be removed from the confirmation list if the server change is
                                // rejected.
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                Type listType = new TypeToken<TransferEvent>() {
                                }.getType();
                                TransferEvent event = gson.fromJson(hosTransfer.getData(), listType);
                                if (event != null && event.getDriverEvent() != null) {
                                    boolean isDeletedRequests = false;

                                    if (hosTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode()) || hosTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode())) {
                                        // Delete actions carry their own codes. They are mapped to
                                        // the base event type that the stored event has:
                                        // DELETE_DUTY_STATUS to DUTY_STATUS and
                                        // DELETE_ALLOWED_CONDITIONS to ALLOWED_CONDITIONS. Other
                                        // codes are used unchanged.
                                        int eventTypeCode = event.getDriverEvent().getEventType();

                                        if (eventTypeCode == EventTypeAction.DELETE_DUTY_STATUS.toValue())
                                            eventTypeCode = EventType.DUTY_STATUS.getCode();
                                        else if (eventTypeCode == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue())
                                            eventTypeCode = EventType.ALLOWED_CONDITIONS.getCode();

                                        // The local event is found by type, timestamp, driver,
                                        // mobile id and sequence id together.
                                        Event eventToBeDeleted = EventBL.GetEventByFields(eventTypeCode, event.getDriverEvent().getTimestamp(),
                                                event.getDriverEvent().getHosDriverId(), event.getDriverEvent().getMobileId(), event.getDriverEvent().getEventSequenceId());

                                        // The local event was already changed, so the server request is rejected
                                        if (eventToBeDeleted != null && eventToBeDeleted.getEventStatus() == EventStatus.INACTIVE_CHANGED.ordinal()) {
                                            // The rejection is recorded, the stored row is
                                            // deleted, and the confirmation is withdrawn, so this
                                            // id is not reported back in this batch.
                                            HOSTransferBL.RejectHOSTransfer(hosTransfer, event);
                                            HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                                            transferStatusList.remove(transferRequest);
                                            isDeletedRequests = true;
                                        }
                                    }

                                    // When the request is accepted, the driver event is applied
                                    // first and then the optional carrier event. Both are tagged
                                    // with the same transfer id.
                                    if (!isDeletedRequests) {
                                        EventBL.adjustEventsEditForServer(event.getDriverEvent(), currentDriver, hosTransfer.getTransferId());
                                        if (event.getCarrierEvent() != null) {
                                            EventBL.adjustEventsEditForServer(event.getCarrierEvent(), currentDriver, hosTransfer.getTransferId());
                                        }
                                    }
                                }
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);

                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() > 0) {
                                    for (Event event : eventsResponse.getEventList()) {
                                        EventBL.adjustEventsEditForServer(event, currentDriver, hosTransfer.getTransferId());
                                    }
                                }
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);

                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() > 0) {
                                    for (Event event : eventsResponse.getEventList()) {
                                        EventBL.adjustEventsEditForServer(event, currentDriver, hosTransfer.getTransferId());
                                    }
                                }
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);

                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() > 0) {
                                    for (Event event : eventsResponse.getEventList()) {
                                        EventBL.adjustEventsEditForServer(event, currentDriver, hosTransfer.getTransferId());
                                    }
                                }
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);

                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() > 0) {
                                    for (Event event : eventsResponse.getEventList()) {
                                        // Only duty-status and allowed-condition events are
                                        // handled. Other types in the list are skipped.
                                        if (event.getEventType() != EventType.DUTY_STATUS.ordinal() && event.getEventType() != EventType.ALLOWED_CONDITIONS.ordinal()) {
                                            continue;
                                        }

                                        // The local event is found through the reply event's
                                        // reference id and marked INACTIVE_CHANGED. When no local
                                        // event matches, nothing changes for that entry.
                                        Event eventTmp = EventBL.GetEventByHosEventId(event.getHosEventReferenceId());
                                        if (eventTmp != null) {
                                            eventTmp.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                            EventBL.UpdateEvent(eventTmp);
                                        }
                                    }
                                }

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());

                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.ADD_HOS_EVENT_ALL_PERMISSION.getCode())) {

                                // The confirmation is added before the flavor check. On a build
                                // without all-permission support the server is still told the
                                // transfer was processed, and continue skips the delete below, so
                                // the stored row stays.
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                if (!Utils.isFlavorAllowToUseAllPermission())
                                    continue;

                                Type listType = new TypeToken<TransferEvent>() {
                                }.getType();
                                TransferEvent event = gson.fromJson(hosTransfer.getData(), listType);
                                if (event != null && event.getDriverEvent() != null) {
                                    // A return value of 1 from EventBL sets the removal flag.
                                    isRemoveTwicePermission |= EventBL.adjustAddEventsForServerAllPermission(hosTransfer, event, activeDriver) == 1;
                                    // Example: with a cycle start of 1000, an event at 1200 sets
                                    // runAlgorithm and an event at 900 does not.
                                    if (event.getDriverEvent() != null && event.getDriverEvent().getTimestamp() >= timestampCycle)
                                        runAlgorithm = true;
                                }

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT_ALL_PERMISSION.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                if (!Utils.isFlavorAllowToUseAllPermission())
                                    continue;

                                Type listType = new TypeToken<TransferEvent>() {
                                }.getType();
                                TransferEvent event = gson.fromJson(hosTransfer.getData(), listType);

                                if (event != null && event.getDriverEvent() != null) {

                                    // Same rule as the add branch: a return value of 1 marks the
                                    // removal step, and a driver-event timestamp inside the cycle
                                    // marks the re-run.
                                    isRemoveTwicePermission |= EventBL.adjustEditEventsForServerAllPermission(hosTransfer, event, activeDriver) == 1;
                                    if (event.getDriverEvent() != null && event.getDriverEvent().getTimestamp() >= timestampCycle)
                                        runAlgorithm = true;
                                }

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT_ALL_PERMISSION.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                if (!Utils.isFlavorAllowToUseAllPermission())
                                    continue;

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);
                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() > 0) {
                                    // The EventBL call returns the earliest timestamp it changed.
                                    // A positive value sets the removal flag. A value of 0 leaves
                                    // that flag unset, so even when 0 >= timestampCycle sets
                                    // runAlgorithm, the algorithm runs only if another transfer
                                    // sets the removal flag.
                                    long timestampMin = EventBL.adjustDeleteEventsForServerAllPermission(hosTransfer, eventsResponse, currentDriver);

                                    if (timestampMin > 0)
                                        isRemoveTwicePermission = true;

                                    if (timestampMin >= timestampCycle)
                                        runAlgorithm = true;
                                }

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED_ALL_PERMISSION.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                if (!Utils.isFlavorAllowToUseAllPermission())
                                    continue;

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);
                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() > 0) {
                                    // Same earliest-timestamp rule as the delete branch, for duty
                                    // statuses moved to unidentified.
                                    long timestampMin = EventBL.adjustDutyStatusToUnidentifiedAllPermission(hosTransfer, eventsResponse, currentDriver);

                                    if (timestampMin > 0)
                                        isRemoveTwicePermission = true;

                                    if (timestampMin >= timestampCycle)
                                        runAlgorithm = true;
                                }

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.ASSIGN_UNIDENTIFIED_DUTY_STATUS_ALL_PERMISSION.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                if (!Utils.isFlavorAllowToUseAllPermission())
                                    continue;

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);
                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() > 0) {
                                    // Both session drivers are passed here, whereas the other
                                    // all-permission calls receive a single driver.
                                    long timestampMin = EventBL.adjustUnidentifiedToDutyStatusAllPermission(hosTransfer, eventsResponse, activeDriver, coDriver);

                                    if (timestampMin > 0)
                                        isRemoveTwicePermission = true;

                                    if (timestampMin >= timestampCycle)
                                        runAlgorithm = true;
                                }

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.ADD_TWO_EVENT.getCode())) {
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);

                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() >= 2) {
                                    Event eventIgnitionOff = eventsResponse.getEventList().get(0);
                                    Event eventIgnitionOn = eventsResponse.getEventList().get(1);

                                    eventIgnitionOff.setHosEventReferenceId(eventIgnitionOn.getHosEventId());
                                    eventIgnitionOn.setHosEventReferenceId(eventIgnitionOff.getHosEventId());

                                    eventsResponse.getEventList().set(0, eventIgnitionOff);
                                    eventsResponse.getEventList().set(1, eventIgnitionOn);

                                    //Esto se maneja como dos eventos independientes no como una lista...por eso el "For"....
                                    for (Event event : eventsResponse.getEventList()) {
                                        EventBL.adjustEventsEditForServer(event, currentDriver, hosTransfer.getTransferId());
                                    }
                                }

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                            } else if (hosTransfer.getHosDriverId() != 0 && hosTransfer.getData() != null && hosTransfer.getTransferId() != 0 && hosTransfer.getType().equals(Core.TransferType.ADD_TWO_EVENT_ALL_PERMISSION.getCode())) {
                                // The re-run check uses only the timestamp of the first event in
                                // the list.
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                if (!Utils.isFlavorAllowToUseAllPermission())
                                    continue;

                                Type listType = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 eventsResponse = gson.fromJson(hosTransfer.getData(), listType);

                                if (eventsResponse != null && eventsResponse.getEventList() != null && eventsResponse.getEventList().size() > 0) {
                                    isRemoveTwicePermission |= EventBL.adjustAddListEventsForServerAllPermission(hosTransfer, eventsResponse, activeDriver) == 1;

                                    if (eventsResponse.getEventList().get(0) != null && eventsResponse.getEventList().get(0).getTimestamp() >= timestampCycle)
                                        runAlgorithm = true;
                                }

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                            } else {
                                // Unknown types and transfers that fail the field checks are
                                // confirmed as PROCESS_COMPLETED and their stored rows removed, so
                                // the server does not send them again.
                                TransferStatusRequest transferRequest = new TransferStatusRequest(hosTransfer.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                transferStatusList.add(transferRequest);

                                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                            }
                        }

                        // The confirmations are not sent here. They are queued as a new transfer
                        // with the confirmation motive for the upload path. When rejections empty
                        // the list, nothing is queued.
                        if (transferStatusList.size() > 0) {
                            ConfirmationTransfersRequest request = new ConfirmationTransfersRequest();
                            request.setTransferIds(transferStatusList);

                            Transfer transferConfirmation = new Transfer();
                            transferConfirmation.setData(gson.toJson(request));
                            transferConfirmation.setHosDriverId(transfer.getHosDriverId());
                            transferConfirmation.setMotive(Core.TransferMotive.CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW.ordinal());
                            TransferBL.AddTransferToTransfer(transferConfirmation);
                        }

                        // The removal runs first and the dynamic algorithm runs after it, starting
                        // at the cycle start. runAlgorithm alone never starts the algorithm.
                        if (isRemoveTwicePermission) {
                            EventBL.removeTwiceEventsAllPermission(currentDriver);
                            if (runAlgorithm) {
                                runDynamicAlgorithm(currentDriver, timestampCycle);
                            }
                        }
                    }
                }

                // Server date sync. The new epoch is always saved under date_server. Adjustment
                // tasks start only when an earlier non-empty value existed and differs from the
                // new one, so the first sync and a repeated identical value trigger nothing.
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATE_FROM_SERVER.ordinal()) {
                    Type dataType = new TypeToken<UpdateDateResponse>() {
                    }.getType();
                    UpdateDateResponse updateDateResponse = gson.fromJson(response, dataType);
                    if (updateDateResponse != null) {
                        String epochTimestamp = Utils.GetValue("date_server");
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        Utils.SaveKey("date_server", String.valueOf(updateDateResponse.getEpochTimestamp()));
                        if (epochTimestamp != null && !epochTimestamp.equals("") && !epochTimestamp.equals(String.valueOf(updateDateResponse.getEpochTimestamp()))) {
                            if (activeDriver != null) {
                                // System time in seconds, because the server epoch is compared in
                                // seconds.
                                long timestampNow = System.currentTimeMillis() / 1000;
                                // A driver gets a task only when the server epoch lies between
                                // that driver's cycle start and now. Example: stored 1700, new
                                // 1800, cycle start 1000, now 2000, so the task runs from 1000.
                                // The co-driver is checked only when an active driver exists.
                                if (updateDateResponse.getEpochTimestamp() >= EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()) && updateDateResponse.getEpochTimestamp() <= timestampNow) {
                                    AdjusterTaskController taskController = new AdjusterTaskController();
                                    taskController.execute(new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()), false));
                                }
                                if (coDriver != null && updateDateResponse.getEpochTimestamp() >= EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId()), coDriver.getRuleSet()) && updateDateResponse.getEpochTimestamp() <= timestampNow) {
                                    AdjusterTaskController taskController = new AdjusterTaskController();
                                    taskController.execute(new AdjusterTaskParams(coDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId()), coDriver.getRuleSet()), false));
                                }
                            }
                        }
                    }
                }

                // App-version check. The code and message go into the singleton, the raw reply is
                // saved under UpdateAppData, and a showMessageServer broadcast lets the screen
                // read them.
                if (transfer.getMotive() == Core.TransferMotive.CHECK_UPDATE_APP.ordinal()) {
                    Type dataType = new TypeToken<CheckAppVersionResponse>() {
                    }.getType();
                    CheckAppVersionResponse checkAppVersionResponse = gson.fromJson(response, dataType);

                    if (checkAppVersionResponse != null) {
                        MySingleton.getInstance().setCodeLogin(checkAppVersionResponse.getCode());
                        MySingleton.getInstance().setMessageFromServer(checkAppVersionResponse.getMessage());
                        Utils.SaveKey("UpdateAppData", response);
                        sendBroadcastForUpdatePrincipal();
                    }
                }

                // DVIR templates. The data field is a string holding a JSON array. Each element is
                // parsed as a template. An inactive template removes its items and type/subtype
                // links. An active one gets missing links added, its items flattened, and template
                // and items inserted or updated.
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_CUSTOM_DVIR_TEMPLATES.ordinal()) {
                    ActionResponse ownerResponse = gson.fromJson(response, ActionResponse.class);
                    // The JSONArray constructor throws when data is not an array. The outer catch
                    // then keeps the transfer queued.
                    JSONArray jsonArray = new JSONArray(ownerResponse.getData());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CustomDVIRTemplate customDVIRTemplate = new Gson().fromJson(jsonObject.toString(), CustomDVIRTemplate.class);

                        if (customDVIRTemplate != null) {
                            if (customDVIRTemplate.getActive() == 0) {
                                CustomDVIRTemplateBL.DeleteByTemplateId(customDVIRTemplate.getTemplateId());
                                CustomDVIRItemBL.DeleteAllCustomDVIRItemsByTemplateId(customDVIRTemplate.getTemplateId());
                                TemplateByTypeAndSubtypeBL.DeleteAllTemplateByTypeSubtypeByTemplateId(customDVIRTemplate.getTemplateId());
                            } else {
                                if (customDVIRTemplate.getAssetSubtypes() != null && customDVIRTemplate.getAssetSubtypes().size() > 0) {
                                    //All subtypes received
                                    for (AssetSubtype assetSubtype : customDVIRTemplate.getAssetSubtypes()) {
                                        // The lookup by template, asset type and subtype adds a
                                        // link only when none exists, so repeated downloads do not
                                        // duplicate rows.
                                        TemplateByTypeAndSubtype aux = TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype(customDVIRTemplate.getTemplateId(), customDVIRTemplate.getHosAssetTypeId(), assetSubtype.getSubtypeId());
                                        if (aux == null) {
                                            TemplateByTypeAndSubtype templateByTypeAndSubtypeBL = new TemplateByTypeAndSubtype();
                                            templateByTypeAndSubtypeBL.setTemplateId(customDVIRTemplate.getTemplateId());
                                            templateByTypeAndSubtypeBL.setAssetTypeId(customDVIRTemplate.getHosAssetTypeId());
                                            templateByTypeAndSubtypeBL.setAssetSubtypeId(assetSubtype.getSubtypeId());
                                            TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype(templateByTypeAndSubtypeBL);
                                        }
                                    }
                                } else {
                                    //Since no subtype are received, all subtypes
                                    List<AssetSubtype> assetSubtypes = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(customDVIRTemplate.getHosAssetTypeId(), LocaleManager.getLangId());
                                    if (assetSubtypes != null && assetSubtypes.size() > 0) {
                                        for (AssetSubtype subtype : assetSubtypes) {
                                            TemplateByTypeAndSubtype aux = TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype(customDVIRTemplate.getTemplateId(), customDVIRTemplate.getHosAssetTypeId(), subtype.getSubtypeId());
                                            if (aux == null) {
                                                TemplateByTypeAndSubtype templateByTypeAndSubtypeBL = new TemplateByTypeAndSubtype();
                                                templateByTypeAndSubtypeBL.setTemplateId(customDVIRTemplate.getTemplateId());
                                                templateByTypeAndSubtypeBL.setAssetTypeId(customDVIRTemplate.getHosAssetTypeId());
                                                templateByTypeAndSubtypeBL.setAssetSubtypeId(subtype.getSubtypeId());
                                                TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype(templateByTypeAndSubtypeBL);
                                            }
                                        }
                                    }
                                }

                                // Items are flattened with each parent followed by its sub-items,
                                // and each sub-item gets the parent's id. Example: item 10 with
                                // subs 11 and 12 gives [10, 11 (parent 10), 12 (parent 10)].
                                ArrayList<CustomDVIRItem> items = new ArrayList<>();
                                if (customDVIRTemplate.getCustomItems() != null && !customDVIRTemplate.getCustomItems().isEmpty()) {
                                    for (CustomDVIRItem item : customDVIRTemplate.getCustomItems()) {
                                        items.add(item);
                                        if (item.getCustomSubItems() != null && !item.getCustomSubItems().isEmpty()) {
                                            for (int k = 0; k < item.getCustomSubItems().size(); k++) {
                                                item.getCustomSubItems().get(k).setParentId(item.getItemId());
                                            }
                                            items.addAll(item.getCustomSubItems());
                                        }
                                    }
                                }

                                // The template is updated when its id already exists and inserted
                                // otherwise.
                                CustomDVIRTemplate customDVIRTemplateResponse = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(customDVIRTemplate.getTemplateId());
                                if (customDVIRTemplateResponse != null) {
                                    CustomDVIRTemplateBL.UpdateTemplate(customDVIRTemplate);
                                } else {
                                    CustomDVIRTemplateBL.AddTemplate(customDVIRTemplate);
                                }

                                if (!items.isEmpty()) {
                                    for (CustomDVIRItem item : items) {
                                        // Inactive items are deleted by item id alone. Active
                                        // items are tied to this template id and then updated or
                                        // inserted depending on whether that id is stored.
                                        if (item.getActive() == 0) {
                                            CustomDVIRItemBL.DeleteByItemId(item.getItemId());
                                        } else {
                                            item.setCustomDVIRTemplateId(customDVIRTemplate.getTemplateId());
                                            CustomDVIRItem customDVIRItem = CustomDVIRItemBL.GetItemById(item.getItemId());
                                            if (customDVIRItem != null) {
                                                CustomDVIRItemBL.UpdateItem(item);
                                            } else {
                                                CustomDVIRItemBL.AddItem(item);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The same ELD version bump as after a version-update reply: a positive
                    // version goes up by one and its timestamp is reset.
                    ELD eld = MySingleton.getInstance().getEld();
                    if (eld != null && eld.getAppVersion() > 0) {
                        eld.setAppVersion(eld.getAppVersion() + 1);
                        eld.setTimestampVersion(0L);
                        EldBL.AddEld(eld);
                    }
                }

                // Documents. An entry with delete flag 1 removes the stored document by id. Any
                // other entry is converted and passed to ManageDocument. A null or empty list
                // changes nothing.
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal()) {
                    Type listType = new TypeToken<DocumentListResponse>() {
                    }.getType();
                    DocumentListResponse documentListResponse = gson.fromJson(response, listType);

                    if (documentListResponse != null && documentListResponse.getDocumentUpdateResponseList() != null && documentListResponse.getDocumentUpdateResponseList().size() > 0) {
                        for (DocumentRequest documentRequest : documentListResponse.getDocumentUpdateResponseList()) {
                            if (documentRequest.getDelete() == 1)
                                DocumentBL.DeleteDocumentById(documentRequest.getHOSDriverDocId());
                            else {
                                Document document = new Document();
                                document.convertToDocumentResponse(documentRequest);
                                DocumentBL.ManageDocument(document);
                            }
                        }
                    }
                }

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVER_FUEL_RECEIPT.ordinal()) {
                    Type listType = new TypeToken<FuelReceiptListResponse>() {
                    }.getType();
                    // Every fuel receipt of the driver is deleted once the reply is parsed. A
                    // reply with a null or empty list therefore leaves the driver with no
                    // receipts. If parsing throws, the receipts are kept and the transfer
                    // stays queued.
                    FuelReceiptListResponse fuelReceiptListResponse = gson.fromJson(response, listType);
                    FuelReceiptBL.DeleteFuelReceiptByDriverId(transfer.getHosDriverId());
                    if (fuelReceiptListResponse != null && fuelReceiptListResponse.getFuelReceiptList() != null && fuelReceiptListResponse.getFuelReceiptList().size() > 0) {
                        // Each received receipt is converted into a local FuelReceipt and stored
                        // through ManageFuelReceipt, after the driver's old receipts were cleared
                        // above.
                        for (FuelReceiptRequest fuelReceiptResponse : fuelReceiptListResponse.getFuelReceiptList()) {
                            FuelReceipt fuelReceipt = new FuelReceipt();
                            fuelReceipt.convertToFuelReceiptResponse(fuelReceiptResponse);
                            FuelReceiptBL.ManageFuelReceipt(fuelReceipt);
                        }
                    }
                }
            }

            // Runs for every motive, including motives that match no block above, so every handled
            // download request leaves the queue.
            DeleteTransferFromTransfer(transfer.getTransferId());
        } catch (Exception ex) {
            // When any step throws, the delete above is skipped and the transfer row stays in the
            // table. Changes made before the failure are kept.
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.processResponseFromDownload: ", ex.getMessage());
        }
    }

    /**
     * Applies the server reply to an uploaded transfer. lstTransfers is the queue being worked
     * through, and it is used to find the transfers that follow this one. A null or empty reply
     * skips everything except the delete.
     */
    public static void processResponseFromUnload(Transfer transfer, String response, List<Transfer> lstTransfers) {
        try {
            if (response != null && !response.isEmpty()) {
                if (transfer.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal() || transfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_LOCATION.ordinal() || transfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_ECM.ordinal()) {
                    Gson gson = new Gson();
                    // The original upload is read back from the transfer data, so its local server
                    // id shows whether the event had one when it was sent.
                    Event event = gson.fromJson(transfer.getData(), Event.class);
                    EventResponse eventResponse = gson.fromJson(response, EventResponse.class);

                    Header header = EventBL.Exist(event);

                    // The server id goes onto the local header only when the event had none (0),
                    // the reply has a positive id, and EventBL.Exist found the header.
                    if (eventResponse != null && event.getHosEventId() == 0 && eventResponse.getHosEventId() > 0 && header != null) {
                        header.setHosEventId(eventResponse.getHosEventId());
                        HeaderBL.UpdateHeader(header);
                    }
                }

                // Asset creation. The returned assets are stored. When the first one has type 0, a
                // positive id, and matches the vehicle profile by number and VIN, the profile
                // takes over its id, plate, registration and subtype.
                if (transfer.getMotive() == Core.TransferMotive.ADD_ASSETS.ordinal() || transfer.getMotive() == Core.TransferMotive.ADD_ASSETS_MOA.ordinal() || transfer.getMotive() == Core.TransferMotive.ADD_ASSETS_DIRECTLY.ordinal()) {
                    Gson gson = new Gson();
                    List<Asset> lstAssets = gson.fromJson(response, new TypeToken<ArrayList<Asset>>() {
                    }.getType());

                    AssetBL.ManageAsset(lstAssets);

                    VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();

                    if (vp != null && lstAssets != null && lstAssets.size() > 0 && lstAssets.get(0).getType() == 0 && lstAssets.get(0).getAssetId() > 0) {
                        Asset asset = lstAssets.get(0);

                        if (EventBL.isSameVehicleProfileCMV(asset.getNumber(), asset.getVin(), vp.getTractorNumber(), vp.getTractorVin())) {
                            vp.setHosAssetId(lstAssets.get(0).getAssetId());
                            vp.setTractorNumber(asset.getNumber());
                            vp.setTractorVin(asset.getVin());
                            vp.setTractorLicensePlate(asset.getPlate());
                            vp.setTractorRegistration(asset.getRegistrationState());
                            vp.setHosAssetSubTypeId(asset.getSubtypeId());
                            VehicleProfileBL.AddVehicleProfile(vp);
                        }

                        // Assign the new asset to the following pending events until the next asset transfer
                        int index = lstTransfers.indexOf(transfer) + 1;
                        while (index < lstTransfers.size()) {
                            Transfer transferTmp = lstTransfers.get(index);

                            // Only ADD_ASSETS and ADD_ASSETS_MOA end the scan. ADD_ASSETS_DIRECTLY
                            // and non-event transfers are passed over.
                            if (transferTmp.getMotive() == Core.TransferMotive.ADD_ASSETS.ordinal() || transferTmp.getMotive() == Core.TransferMotive.ADD_ASSETS_MOA.ordinal())
                                break;

                            if ((transferTmp.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal() || transferTmp.getMotive() == Core.TransferMotive.ADD_EVENT_BY_LOCATION.ordinal() ||
                                    transferTmp.getMotive() == Core.TransferMotive.ADD_EVENT_BY_ECM.ordinal())
                                    && transferTmp.getData() != null && transferTmp.getData().length() > 0) {
                                try {
                                    Type dataType = new TypeToken<Event>() {
                                    }.getType();
                                    Event eventTmp = gson.fromJson(transferTmp.getData(), dataType);

                                    // An event still without an asset (id <= 0) gets the new asset
                                    // id, number and VIN, locally and in its queued JSON. The
                                    // first event that already has an asset ends the scan.
                                    // Example: [asset, A:0, B:0, C:42, D:0] updates A and B and
                                    // stops at C.
                                    if (eventTmp != null && eventTmp.getHosAssetId() <= 0) {
                                        eventTmp.setHosAssetId(lstAssets.get(0).getAssetId());
                                        eventTmp.setTractorNumber(asset.getNumber());
                                        eventTmp.setTractorVin(asset.getVin());

                                        EventBL.UpdateEvent(eventTmp);

                                        String dataRN = gson.toJson(eventTmp);
                                        transferTmp.setData(dataRN);
                                        TransferBL.UpdateTransfer(transferTmp);
                                    } else
                                        break;
                                } catch (Exception ex) {
                                    // A parse failure on one queued transfer is reported, and the
                                    // scan moves on to the next index.
                                    Utils.SendErrorToFirebaseCrashlytics("TransferBL:processResponseFromUnload:ADD_ASSETS", ex.getMessage());
                                }
                            }
                            index++;
                        }
                    }
                }

                // Same write-back as for events: the server id is set on the local violation found
                // by local id, and only when the upload had no id and the reply has a positive
                // one.
                if (transfer.getMotive() == Core.TransferMotive.ADD_VIOLATION.ordinal()) {
                    Gson gson = new Gson();
                    Violation violation = gson.fromJson(transfer.getData(), Violation.class);
                    ViolationResponse violationResponse = gson.fromJson(response, ViolationResponse.class);

                    Violation violationTmp = ViolationBL.GetViolationByLocalId(violation.getLocalViolationId());
                    if (violationResponse != null && violation.getHosViolationId() == 0 && violationResponse.getHosViolationId() > 0 && violationTmp != null) {
                        violationTmp.setHosViolationId(violationResponse.getHosViolationId());
                        ViolationBL.UpdateViolation(violationTmp);
                    }
                }
            }

            // The uploaded transfer is removed after the reply is applied, whatever its motive.
            DeleteTransferFromTransfer(transfer.getTransferId());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.processResponseFromSend: ", ex.getMessage());
        }
    }

    /**
     * Starts an AdjusterTaskController with no listener, recalculating from startTimestamp for the
     * given driver. Launch errors are reported and do not propagate.
     */
    public static void runDynamicAlgorithm(final Driver driver, final long startTimestamp) {
        try {
            AdjusterTaskController taskController = new AdjusterTaskController();
            taskController.setListener(null);
            taskController.execute(new AdjusterTaskParams(driver, startTimestamp));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.runDynamicAlgorithm: ", e.getMessage());
        }
    }

    private static void sendBroadcastForUpdateDocuments() {
        Intent intent = new Intent();
        intent.setAction("updateDocuments");
        MyApplication.GetAppContext().sendBroadcast(intent);
    }

    /**
     * Broadcasts the showMessageServer action through the application context. A receiver
     * registered for that action string is expected to show the server message stored above.
     */
    private static void sendBroadcastForUpdatePrincipal() {
        Intent intent = new Intent();
        intent.setAction("showMessageServer");
        MyApplication.GetAppContext().sendBroadcast(intent);
    }

    /**
     * Persists a changed transfer row. The upload path uses this to save event JSON rewritten with
     * a newly assigned asset.
     */
    public static void UpdateTransfer(Transfer transfer) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateTransfer(transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.UpdateTransfer: ", ex.getMessage());
        }
    }
}
