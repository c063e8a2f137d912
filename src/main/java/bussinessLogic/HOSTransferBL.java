/*
 * Wraps the MySQLClass singleton's HOS transfer storage and turns HOS transfers into generic
 * Transfer records for TransferBL's queue. Each method catches any exception and reports its
 * message through Utils.SendErrorToFirebaseCrashlytics, so callers get null, an empty list or a
 * partly built object instead of an exception. RejectHOSTransfer is the main path: it marks the
 * carrier or driver event as rejected through EventBL and packs the changed events into the
 * HOSTransfer. It then hands the HOSTransfer to AddHOSTransferToTransfer, which serializes it with
 * Gson and queues it with a motive code.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventStatus;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class HOSTransferBL {

    public static void AddHOSTransfer(HOSTransfer hosTransfer) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddHOSTransfer(hosTransfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.AddHOSTransfer: ", e.getMessage());
        }
    }

    /**
     * Serializes the whole HOSTransfer as it stands at this call into the Transfer's data, copies
     * its hosDriverId and stores the caller's motive; if serialization or queuing throws, nothing
     * is queued and the error is only reported.
     */
    public static void AddHOSTransferToTransfer(HOSTransfer hosTransfer, int motive) {
        try {
            Gson gson = new Gson();

            Transfer transfer = new Transfer();

            // serialize the HOS transfer as JSON for the new transfer
            String xmlData = gson.toJson(hosTransfer);
            transfer.setData(xmlData);
            transfer.setHosDriverId(hosTransfer.getHosDriverId());
            transfer.setMotive(motive);

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.AddHOSTransferToTransfer: ", e.getMessage());
        }
    }

    public static void DeleteHOSTransferByHosDriverId(int hosDriverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHOSTransferByHosDriverId(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.DeleteHOSTransfers: ", e.getMessage());
        }
    }

    public static void DeleteHOSTransferByTransferId(int id) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHOSTransferByTransferId(id);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.DeleteHOSTransfer: ", e.getMessage());
        }
    }

    public static HOSTransfer GetHOSTransfer(int hosTransferId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHOSTransfer(hosTransferId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.GetHOSTransfer: ", e.getMessage());
            return null;
        }
    }


    public static List<HOSTransfer> GetHOSTransfers(int hosDriverId) {
        // Returned only when the query throws; on success the data layer's own list is returned
        // instead, so a failed query yields an empty list rather than null.
        List<HOSTransfer> transferLst = new ArrayList<>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHOSTransfersByHosDriverId(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.GetHOSTransfers: ", e.getMessage());
        }

        return transferLst;
    }

    public static List<HOSTransfer> GetHOSTransfersByType(int type) {
        // Same fallback as GetHOSTransfers: this empty list is returned only when the query
        // throws.
        List<HOSTransfer> transferLst = new ArrayList<>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHOSTransfersByType(type);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.GetHOSTransfersByType: ", e.getMessage());
        }
        return transferLst;
    }

    public static HOSTransfer GetHOSTransfersFromEvent(Event event, Integer transferType, Driver driver) {
        // Type is set first and hosDriverId second, so a null driver or bad JSON still returns
        // this object with whatever was set before the exception.
        HOSTransfer hosTransfer = new HOSTransfer();
        try {
            hosTransfer.setType(transferType);
            hosTransfer.setHosDriverId(driver.getHosDriverId());

            // get TransferReferenceId
            Gson gson = new Gson();
            // Gson returns null for null input, hence the null check; a reference id of 0 counts
            // as absent and leaves transferId untouched.
            EventAdditionalData eventAdditionalData = gson.fromJson(event.getAdditionalData(), EventAdditionalData.class);
            if (eventAdditionalData != null) {
                if (eventAdditionalData.getTransferReferenceId() != 0) {
                    hosTransfer.setTransferId(eventAdditionalData.getTransferReferenceId());
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.GetHOSTransfersFromEvent: ", e.getMessage());
        }
        return hosTransfer;
    }

    public static void RejectHOSTransfer(HOSTransfer hosTransfer, TransferEvent transferEvent) {
        try {
            Gson gson = new Gson();

            List<Event> events = new ArrayList<>();

            // A null type throws here and the exception is reported, so nothing is queued. Edit
            // transfers reject the carrier's event, delete transfers reject the driver's event,
            // and any other type leaves the list empty.
            if (hosTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode())) {
                if (transferEvent.getCarrierEvent() != null) {
                    transferEvent.getCarrierEvent().setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    // A new sequence id is assigned before UpdateEvent, so the stored event and
                    // the copy serialized below carry the same id.
                    transferEvent.getCarrierEvent().setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    events.add(transferEvent.getCarrierEvent());
                    EventBL.UpdateEvent(transferEvent.getCarrierEvent());
                }
            } else if (hosTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode())) {
                if (transferEvent.getDriverEvent() != null) {
                    transferEvent.getDriverEvent().setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    transferEvent.getDriverEvent().setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    events.add(transferEvent.getDriverEvent());
                    EventBL.UpdateEvent(transferEvent.getDriverEvent());
                }
            }

            // The transfer is rewritten and queued only when an event was actually rejected;
            // otherwise the HOSTransfer is left as it came in.
            if (events.size() > 0) {
                TransferEventType4 transferEventType4 = new TransferEventType4();
                transferEventType4.setEventList(events);

                // serialize the rejected events as JSON for the new transfer
                String xmlData = gson.toJson(transferEventType4);
                // Data, status and type are set before the hand-off because
                // AddHOSTransferToTransfer serializes the HOSTransfer as it stands at that call;
                // the type becomes REJECT_HOS_EVENT, so the queued record is a rejection rather
                // than the original edit or delete.
                hosTransfer.setData(xmlData);
                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                hosTransfer.setType(Core.TransferType.REJECT_HOS_EVENT.getCode());
                // add HOS transfer to transfer call queue
                HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.RejectCarrierLog: ", e.getMessage());
        }
    }
}
