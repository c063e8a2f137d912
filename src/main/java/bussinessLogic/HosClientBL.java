/*
 * Keeps HOS client records in the MySQLClass singleton and sends client setting changes through
 * TransferBL's transfer queue. ManageHosClient upserts by id using GetHosClientById,
 * UpdateHosClient and AddHosClient. AddHosClientToTransfer builds a Gson-serialized
 * UpdateHosClientRequest. Each method catches exceptions and reports them; lookups return null and
 * deletes return 0 on failure.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.List;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.requests.UpdateHosClientRequest;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class HosClientBL {

    public static void AddHosClient(HosClient hosClient) {
        try {
            // add the new hosClient into the database
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddHosClient(hosClient);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.AddHosClient: ", e.getMessage());
        }
    }

    /**
     * Only the client id and the Canada flag are copied into the request, so other HosClient
     * fields are not part of the queued update; the transfer carries the driver's hosDriverId and
     * the UPDATE_HOS_CLIENT motive.
     */
    public static void AddHosClientToTransfer(HosClient hosClient, Driver driver) {
        try {
            UpdateHosClientRequest updateHosClientRequest = new UpdateHosClientRequest();
            updateHosClientRequest.setHosClientId(hosClient.getHosClientId());
            updateHosClientRequest.setCanadaEnabled(hosClient.getCanadaEnabled());

            Gson gson = new Gson();

            Transfer transfer = new Transfer();

            // serialize the request as JSON for the new transfer
            String xmlData = gson.toJson(updateHosClientRequest);
            transfer.setData(xmlData);
            transfer.setHosDriverId(driver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.UPDATE_HOS_CLIENT.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.AddDriverToTransfer: ", e.getMessage());
        }
    }

    /**
     * Returns 1 when the delete call completes and 0 when it throws; the result does not say how
     * many rows were removed.
     */
    public static int DeleteAllHosClient() {
        try {
            // delete hosClient from the database
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllHosClient();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.DeleteAllHosClient: ", e.getMessage());
            return 0;
        }
        return 1;
    }

    /**
     * Same 1/0 result as DeleteAllHosClient, for a single client id.
     */
    public static int DeleteHosClientById(int hosClientId) {
        try {
            // delete hosClient from the database
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHosClientById(hosClientId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.DeleteHosClientById: ", e.getMessage());
            return 0;
        }
        return 1;
    }

    public static HosClient GetHosClientById(Integer hosClientId) {
        // Stays null if the query throws, so callers must handle a null client.
        HosClient client = null;
        try {
            // get the hosClient from the database
            client = MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClientById(hosClientId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.GetHosClientById: ", e.getMessage());
        }
        return client;
    }

    /**
     * Returns null if the query throws, so callers must handle null.
     */
    public static HosClient GetHosClientTop() {
        HosClient client = null;
        try {
            client = MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClientTop();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.GetHosClientTop: ", e.getMessage());
        }

        return client;
    }

    public static List<HosClient> GetHosClients() {
        // Starts as null, so a failed query returns null rather than an empty list, unlike the
        // list getters in HOSTransferBL and HomeBaseBL.
        List<HosClient> hosClientList = null;
        try {
            // get hosClientList from the database
            hosClientList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClients();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.GetHosClientById: ", e.getMessage());
        }
        return hosClientList;
    }

    public static void ManageHosClient(HosClient hosClient) {
        try {
            // A null from the lookup, whether from the data layer or a caught exception, leads to
            // an insert; a client that is found is overwritten with the passed one.
            HosClient hosClientDB = GetHosClientById(hosClient.getHosClientId());
            if (hosClientDB != null) {
                UpdateHosClient(hosClient);
            } else {
                AddHosClient(hosClient);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.ManageHosClient: ", e.getMessage());
        }
    }

    public static void UpdateHosClient(HosClient hosClient) {
        try {
            // update the hosClient in the database
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHosClient(hosClient);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.UpdateHosClient: ", e.getMessage());
        }
    }
}
