package apollo.hos;

import helios.hos.ui.activity.VsShipmentsActivity;

/**
 * Shipment list of the classic UI.
 */
public class ShipmentListActivity extends VsShipmentsActivity {
}
