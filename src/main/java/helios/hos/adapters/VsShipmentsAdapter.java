/*
 * Shows shipments as cards in a RecyclerView, each with shipper, pickup and delivery times,
 * document number and a status. The status is worked out from the current clock against the
 * shipment's start and end timestamps. Times are formatted in the active driver's time zone. The
 * edit icon opens VsShipmentDetailsActivity with the shipment. The delete icon asks for
 * confirmation and builds a separate DELETE record from the shipment; only when the driver or
 * co-driver is logged in on this ELD does it delete through ShipmentBL, queue the record for
 * transfer and drop the row from the list passed in.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ShipmentBL;

import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsShipmentDetailsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.GPSLocation;
import modelClasses.Shipment;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class VsShipmentsAdapter extends RecyclerView.Adapter<VsShipmentsAdapter.ViewHolder> {
    private Context context;
    private List<Shipment> shipments;
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy\nhh:mm a", new Locale(LocaleManager.getLanguage()));

    /**
     * The list is kept as given, not copied, so a delete also removes the entry from the caller's
     * list. The context is cast to Activity when edit is tapped, so it must be an Activity.
     */
    public VsShipmentsAdapter(List<Shipment> shipments, Context context) {
        this.shipments = shipments;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_shipments, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"ResourceAsColor", "NotifyDataSetChanged"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final Shipment shipment = shipments.get(position);
        // The calendar's zone, taken from the active driver, is copied into dateFormat so both
        // printed times show in the driver's zone rather than the device's.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        dateFormat.setTimeZone(calendar.getTimeZone());

        // Set background color to cardview
        if (getShipmentStatus(shipment).equalsIgnoreCase(context.getString(R.string.status_working))) {
            viewHolder.getCvShipment().setCardBackgroundColor(ContextCompat.getColor(context, R.color.light_green_200));
        } else {
            viewHolder.getCvShipment().setCardBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
        }

        viewHolder.getMtvShipper().setText(shipment.getShipperName());
        if (shipment.getStartTimeStamp() > 0) {
            // Timestamps are kept in seconds, so they are scaled to milliseconds: a start of
            // 1,700,000,000 becomes 1,700,000,000,000 ms. A start of zero or less is treated as
            // unset and leaves the pickup text blank.
            calendar.setTimeInMillis(shipment.getStartTimeStamp() * 1000);
            viewHolder.getMtvPickup().setText(dateFormat.format(calendar.getTime()));
        } else {
            viewHolder.getMtvPickup().setText("");
        }
        if (shipment.getEndTimeStamp() > 0) {
            calendar.setTimeInMillis(shipment.getEndTimeStamp() * 1000);
            viewHolder.getMtvDelivery().setText(dateFormat.format(calendar.getTime()));
        } else {
            // An unset delivery time shows the not-defined text instead of a blank, unlike pickup.
            viewHolder.getMtvDelivery().setText(context.getString(R.string.not_defined));
        }
        viewHolder.getMtvDocNumber().setText(shipment.getShipmentNumber());
        viewHolder.getMtvStatus().setText(getShipmentStatus(shipment));

        viewHolder.getAcivEdit().setOnClickListener(view -> {
            // The shipment travels as an intent extra, so it must be Serializable or Parcelable
            // for this putExtra call to accept it.
            context.startActivity(new Intent(context, VsShipmentDetailsActivity.class).putExtra("shipment", shipment));
            ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

        // Builds the confirmation dialog; nothing is deleted until the accept button runs, and
        // cancel only closes the dialog.
        viewHolder.getAcivDelete().setOnClickListener(view -> {
            try {
                AlertDialog dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                builder.setCancelable(false).setTitle(R.string.confirmation).setMessage(R.string.delete_shipment_confirmation_message)
                        .setNegativeButton(context.getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                        .setPositiveButton(context.getString(R.string.accept), (dialogInterface, which) -> {
                            // delete shipment
                            if (MySingleton.getInstance().getActiveDriver() != null) {
                                // One seconds value serves as both the record's timestamp and its
                                // last-modified time, so the two always match.
                                long timestamp = System.currentTimeMillis() / 1000;
                                // The delete is sent as a fresh Shipment rather than by changing
                                // the displayed one; it keeps the original's driver and co-driver
                                // ids, which decide below who may delete it.
                                Shipment shipmentToMod = new Shipment();
                                shipmentToMod.setMobileId(MySingleton.getInstance().getMobileId());
                                shipmentToMod.setHosClientId(MySingleton.getInstance().getActiveDriver().getHosClientId());
                                shipmentToMod.setTimestamp(timestamp);
                                shipmentToMod.setHosDriverId(shipment.getHosDriverId());
                                shipmentToMod.setHosCoDriverId(shipment.getHosCoDriverId());
                                EventBL.SetVehicleProfileInfo(shipmentToMod, true);

                                // The current GPS fix and last odometer reading stamp where and at
                                // what mileage the delete was made.
                                final GPSLocation gps = Utils.GetGPSLocation();
                                shipmentToMod.setCity(gps.getCity());
                                shipmentToMod.setState(gps.getState());
                                shipmentToMod.setLatitude(String.valueOf(gps.getLatitude()));
                                shipmentToMod.setLongitude(String.valueOf(gps.getLongitude()));
                                shipmentToMod.setVehicleMiles(Utils.GetLastReadOdometer());
                                // Type and action are stored as enum ordinals, so their numbers
                                // depend on the order of the constants in Core's enums.
                                shipmentToMod.setType(Core.HeaderType.SHIPMENT.ordinal());

                                // The source shipment's own timestamp goes into OriginalTimeStamp,
                                // while Timestamp above holds the delete time; the descriptive
                                // fields are copied unchanged.
                                shipmentToMod.setOriginalTimeStamp(shipment.getTimestamp());
                                shipmentToMod.setStartTimeStamp(shipment.getStartTimeStamp());
                                shipmentToMod.setEndTimeStamp(shipment.getEndTimeStamp());
                                shipmentToMod.setShipperName(shipment.getShipperName());
                                shipmentToMod.setShipmentNumber(shipment.getShipmentNumber());
                                shipmentToMod.setCommodity(shipment.getCommodity());
                                shipmentToMod.setDescription(shipment.getDescription());
                                shipmentToMod.setLastModified(timestamp);
                                shipmentToMod.setAction(Core.ShipmentAction.DELETE.ordinal());

                                // The local delete and the queued transfer happen only when the
                                // driver, or failing that the co-driver, is logged in on this ELD.
                                // The transfer goes to whichever one matched. If neither is logged
                                // in, nothing is removed and the not-deleted message shows.
                                if (DriverBL.isDriverLoggedInThisELD(shipmentToMod.getHosDriverId(), -1) > 0) {
                                    ShipmentBL.DeleteShipment(shipment.getHosHeaderId());
                                    ShipmentBL.AddShipmentToTransferForDriver(shipmentToMod, shipmentToMod.getHosDriverId());
                                } else if (DriverBL.isDriverLoggedInThisELD(shipmentToMod.getHosCoDriverId(), -1) > 0) {
                                    ShipmentBL.DeleteShipment(shipment.getHosHeaderId());
                                    ShipmentBL.AddShipmentToTransferForDriver(shipmentToMod, shipmentToMod.getHosCoDriverId());
                                } else {
                                    Toast.makeText(context, context.getString(R.string.shipment_not_deleted), Toast.LENGTH_SHORT).show();
                                    dialogInterface.dismiss();
                                    return;
                                }

                                // Removes by the position captured when this row was bound.
                                // notifyDataSetChanged then rebinds every visible row, which also
                                // refreshes the positions captured by the other rows' click
                                // handlers.
                                shipments.remove(position);
                                notifyDataSetChanged();
                                Toast.makeText(context, context.getString(R.string.shipment_deleted), Toast.LENGTH_SHORT).show();
                            } else {
                                // With no active driver no record is built and nothing is deleted.
                                Toast.makeText(context, context.getString(R.string.shipment_not_deleted), Toast.LENGTH_SHORT).show();
                            }

                            dialogInterface.dismiss();
                        });
                dialog = builder.create();
                dialog.show();
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("VsShipmentsAdapter.onBindViewHolder: ", ex.getMessage());
                Toast.makeText(context, context.getString(R.string.shipment_not_deleted), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return shipments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position, never for another row.
        return position;
    }

    /**
     * Indexes the same list the adapter shows, so the position must be a current adapter position.
     */
    public Shipment getItem(int position) {
        return shipments.get(position);
    }

    /**
     * Compares now in milliseconds with start and end in seconds times 1000. Strictly after start
     * and before end gives working; after end gives completed; anything else, including not yet
     * started or exactly at start, gives open. With an unset end of 0, a shipment whose start has
     * passed shows completed, since now is always above 0 ms.
     */
    private String getShipmentStatus(Shipment shipment) {
        String status;
        if (System.currentTimeMillis() >= (shipment.getStartTimeStamp() * 1000)) {
            if ((System.currentTimeMillis()) > (shipment.getStartTimeStamp() * 1000) && (System.currentTimeMillis() < shipment.getEndTimeStamp() * 1000)) {
                status = context.getString(R.string.status_working);
            } else {
                if (System.currentTimeMillis() > (shipment.getEndTimeStamp() * 1000)) {
                    status = context.getString(R.string.status_completed);
                } else {
                    status = context.getString(R.string.status_open);
                }
            }
        } else {
            status = context.getString(R.string.status_open);
        }

        return status;
    }

    /**
     * Looks up the row's views once at creation so each bind only reads the cached references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cvShipment;
        private final MaterialTextView mtvShipper;
        private final MaterialTextView mtvPickup;
        private final MaterialTextView mtvDelivery;
        private final MaterialTextView mtvDocNumber;
        private final MaterialTextView mtvStatus;
        private final AppCompatImageView acivEdit;
        private final AppCompatImageView acivDelete;

        public ViewHolder(View view) {
            super(view);
            this.cvShipment = view.findViewById(R.id.cvShipment);
            this.mtvShipper = view.findViewById(R.id.mtvShipper);
            this.mtvPickup = view.findViewById(R.id.mtvPickup);
            this.mtvDelivery = view.findViewById(R.id.mtvDelivery);
            this.mtvDocNumber = view.findViewById(R.id.mtvDocNumber);
            this.mtvStatus = view.findViewById(R.id.mtvStatus);
            this.acivEdit = view.findViewById(R.id.acivEdit);
            this.acivDelete = view.findViewById(R.id.acivDelete);
        }

        public AppCompatImageView getAcivDelete() {
            return acivDelete;
        }

        public AppCompatImageView getAcivEdit() {
            return acivEdit;
        }

        public CardView getCvShipment() {
            return cvShipment;
        }

        public MaterialTextView getMtvDelivery() {
            return mtvDelivery;
        }

        public MaterialTextView getMtvDocNumber() {
            return mtvDocNumber;
        }

        public MaterialTextView getMtvPickup() {
            return mtvPickup;
        }

        public MaterialTextView getMtvShipper() {
            return mtvShipper;
        }

        public MaterialTextView getMtvStatus() {
            return mtvStatus;
        }
    }
}
