package helios.hos.ui.activity;

import apollo.hos.DriverProfileActivity;

/**
 * Driver profile of the Vs UI: units, rule set, jurisdiction and exemption.
 */
public class VsDriverProfileActivity extends DriverProfileActivity {
    public static final int DEFAULT_CODE = 0;
}
