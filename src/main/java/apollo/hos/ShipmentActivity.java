package apollo.hos;

import helios.hos.ui.activity.VsShipmentDetailsActivity;

/**
 * Shipment details of the classic UI. It takes the same extras as its parent: a serialized
 * "shipment", or "shipment_hos_header_id" with the driver ids from a notification.
 */
public class ShipmentActivity extends VsShipmentDetailsActivity {
}
