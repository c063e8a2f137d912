/*
 * Persists and queries shipments through the MySQLClass singleton, and handles merging shipments
 * that arrive for a driver or co-driver. A shipment is first given a header through HeaderBL, and
 * the header id links the shipment row to that header. Deletes remove the shipment row first and
 * remove its header only when a row was actually deleted. Shipments can be queued as transfers,
 * and open shipments can be assigned a co-driver. Failures are reported and yield null, an empty
 * list or 0.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.Shipment;
import modelClasses.Transfer;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class ShipmentBL {
    /**
     * Finds the shipment matching driver, co-driver and original timestamp. Returns null if the
     * lookup throws.
     */
    public static Shipment GetShipmentById(int hos_driver_id, int hos_codriver_id, long original_timestamp)
    {
        Shipment shipment;
        try
        {
            shipment = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentById(hos_driver_id, hos_codriver_id, original_timestamp);
        }
        catch (Exception E)
        {
            shipment = null;
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentById: ", E.getMessage());
        }

        return shipment;
    }

    /**
     * Same lookup without the co-driver id in the key.
     */
    public static Shipment GetShipmentById(int hos_driver_id, long original_timestamp)
    {
        Shipment shipment;
        try
        {
            shipment = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentById(hos_driver_id, original_timestamp);
        }
        catch (Exception E)
        {
            shipment = null;
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentById: ", E.getMessage());
        }

        return shipment;
    }

    /**
     * The header is created first, and the shipment row is written only when the header id is
     * positive. So a failed header insert leaves no shipment row, and the object's header id is
     * set before the insert.
     */
    public static void AddShipment(Shipment shipment)
    {
        try
        {
            int hos_header_id = HeaderBL.AddHeader(shipment);

            if(hos_header_id > 0)
            {
                shipment.setHosHeaderId(hos_header_id);
                MySQLClass.getInstance(MyApplication.GetAppContext()).AddShipment(shipment);
            }
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipment: ", E.getMessage());
        }
    }

    /**
     * If the given driver is the shipment's driver or co-driver, the incoming copy only updates an
     * existing row. When no stored row matches, nothing is written. Any other shipment is added as
     * new.
     */
    public static void AddShipmentCoDriver(Shipment shipment, int hos_driver_id)
    {
        try
        {
            if (shipment.getHosDriverId() == hos_driver_id || shipment.getHosCoDriverId() == hos_driver_id)
            {
                //Look up the existing shipment by Hos Driver Id + Hos CoDriver Id + Original Timestamp and update it if the incoming one is newer
                Shipment shipmentAux = ShipmentBL.GetShipmentById(shipment.getHosDriverId(), shipment.getHosCoDriverId(), shipment.getOriginalTimeStamp());
                if (shipmentAux != null)
                {
                    // Example: incoming lastModified 500 against a stored 400 replaces the stored
                    // row; an equal or older value leaves it unchanged.
                    if (shipment.getLastModified() > shipmentAux.getLastModified())
                    {
                        // Reusing the stored header id makes the update target the existing row
                        // instead of creating another.
                        shipment.setHosHeaderId(shipmentAux.getHosHeaderId());
                        UpdateShipment(shipment);
                    }
                }
            }
            else
            {
                AddShipment(shipment);
            }
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipmentCoDriver: ", E.getMessage());
        }
    }

    /**
     * Wraps the shipment's JSON in a SHIPMENT transfer addressed to the shipment's own driver.
     */
    public static void AddShipmentToTransfer(Shipment shipment)
    {
        try
        {
            Transfer transfer = new Transfer();
            transfer.setData(shipment.ConvertToJSON().toString());
            transfer.setHosDriverId(shipment.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.SHIPMENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipmentToTransfer: ", E.getMessage());
        }
    }

    /**
     * Same as AddShipmentToTransfer, except the transfer is addressed to the given driver id
     * instead of the shipment's driver.
     */
    public static void AddShipmentToTransferForDriver(Shipment shipment, int driverId)
    {
        try
        {
            Transfer transfer = new Transfer();
            transfer.setData(shipment.ConvertToJSON().toString());
            transfer.setHosDriverId(driverId);
            transfer.setMotive(Core.TransferMotive.SHIPMENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipmentToTransfer: ", E.getMessage());
        }
    }

    /**
     * Returns the number of rows the data layer reports as deleted, or 0 if the call throws.
     */
    public static int DeleteShipment(int hos_header_id)
    {
        int deletedShipmentsAmount = 0;
        try
        {
            deletedShipmentsAmount = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteShipment(hos_header_id);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.DeleteShipment: ", E.getMessage());
        }

        return deletedShipmentsAmount;
    }

    /**
     * Removes every stored shipment in which the given id is neither driver nor co-driver.
     * Shipments involving that driver are kept.
     */
    public static void DeleteShipmentsByDriver(int hos_driver_id)
    {
        try
        {
            List<Shipment> shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipments();
            for (Shipment shipment : shipments)
            {
                if(shipment.getHosDriverId() != hos_driver_id && shipment.getHosCoDriverId() != hos_driver_id)
                {
                    //The header is only removed when the shipment was actually deleted
                    if(DeleteShipment(shipment.getHosHeaderId()) > 0)
                    {
                        HeaderBL.DeleteHeader(shipment.getHosHeaderId());
                    }
                }
            }
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.DeleteShipmentsByDriver: ", E.getMessage());
        }


    }

    /**
     * Removes every stored shipment, together with its header when the shipment row was deleted.
     */
    public static void DeleteShipmentsInLogin()
    {
        try
        {
            List<Shipment> shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipments();
            for (Shipment shipment : shipments)
            {
                if(DeleteShipment(shipment.getHosHeaderId()) > 0)
                {
                    HeaderBL.DeleteHeader(shipment.getHosHeaderId());
                }
            }
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.UpdateShipment: ", E.getMessage());
        }

    }

    /**
     * Returns null if the lookup throws.
     */
    public static Shipment GetShipmentByHosHeaderId(int hos_header_id)
    {
        Shipment shipment;
        try
        {
            shipment = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentByHosHeaderId(hos_header_id);
        }
        catch (Exception E)
        {
            shipment = null;
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentByHosHeaderId: ", E.getMessage());
        }

        return shipment;
    }

    /**
     * Returns an empty list if the query throws.
     */
    public static List<Shipment> GetShipments(int hos_driver_id, String day)
    {
        List<Shipment> shipments = new ArrayList<>();
        try
        {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipments(hos_driver_id, day);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipments: ", E.getMessage());
        }

        return shipments;
    }

    /**
     * Returns every shipment for the driver, or an empty list on failure.
     */
    public static List<Shipment> GetShipmentsByDriver(int hos_driver_id)
    {
        List<Shipment> shipments = new ArrayList<>();
        try
        {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsByDriver(hos_driver_id);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForADay: ", E.getMessage());
        }

        return shipments;
    }

    /**
     * Returns 0 when the count query throws.
     */
    public static int GetShipmentsCount(int hos_driver_id, String day)
    {
        int registros = 0;
        try
        {
            registros = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsCount(hos_driver_id, day);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsCount: ", E.getMessage());
        }

        return registros;
    }

    /**
     * The day and the two timestamp bounds are passed to the data layer unchanged.
     */
    public static List<Shipment> GetShipmentsForADay(int hos_driver_id, String day, long timestamp_desde, long timestamp_hasta)
    {
        List<Shipment> shipments = new ArrayList<>();
        try
        {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsForADay(hos_driver_id, day, timestamp_desde, timestamp_hasta);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForADay: ", E.getMessage());
        }

        return shipments;
    }

    /**
     * Filters in memory, with both ends inclusive. For start 100 and end 200, timestamp 200
     * matches and 201 does not. A null list throws inside the try, and an empty list is returned.
     */
    public static List<Shipment> GetShipmentsForEvent(List<Shipment> shipments, long timestamp)
    {
        List<Shipment> shipmentsForEvent = new ArrayList<>();

        try
        {
            for (Shipment shipment: shipments)
            {
                if(timestamp >= shipment.getStartTimeStamp() && timestamp <= shipment.getEndTimeStamp())
                {
                    shipmentsForEvent.add(shipment);
                }
            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForEvent: ", ex.getMessage());
        }

        return shipmentsForEvent;
    }

    /**
     * The same time match, done by a data-layer query instead of over a list already in memory.
     */
    public static List<Shipment> GetShipmentsForEvent2(int hos_driver_id, String dateEvent , long timestamp)
    {
        List<Shipment> shipments = new ArrayList<>();
        try
        {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsForEvent(hos_driver_id, dateEvent, timestamp);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForEvent: ", E.getMessage());
        }

        return shipments;
    }


    public static void UpdateShipment(Shipment shipment)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateShipment(shipment);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.UpdateShipment: ", E.getMessage());
        }
    }

    /**
     * Both drivers must be non-null. Only shipments that are still open (end after now), have no
     * co-driver (id 0) and list the given driver as the primary driver are changed.
     */
    public static void automaticallyShipmentAssignment(Driver driver, Driver codriver) {
        if(driver != null && codriver != null){
            List<Shipment> shipments = GetShipmentsByDriver(driver.getHosDriverId());
            for (Shipment shipment : shipments) {
                long now = System.currentTimeMillis() / 1000L;
                if(shipment.getEndTimeStamp() > now  && shipment.getHosCoDriverId() == 0 && shipment.getHosDriverId() == driver.getHosDriverId()){
                    shipment.setHosCoDriverId(codriver.getHosDriverId());
                    // The header is updated before the shipment row, with the new co-driver
                    // already set on the object.
                    HeaderBL.UpdateHeader(shipment);
                    shipment.setAction(Core.ShipmentAction.UPDATE.ordinal());
                    // A fresh timestamp is taken for the change. lastModified is the value
                    // AddShipmentCoDriver compares when deciding whether an incoming copy replaces
                    // a stored one.
                    now = System.currentTimeMillis() / 1000L;
                    shipment.setTimestamp(now);
                    shipment.setLastModified(now);
                    ShipmentBL.UpdateShipment(shipment);
                    ShipmentBL.AddShipmentToTransfer(shipment);
                }
            }
        }
    }
}
