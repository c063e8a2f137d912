package helios.hos.ui.activity;

import apollo.hos.CarrierEditListActivity;

/**
 * Carrier edits of the Vs UI; once reviewed it returns to the Vs main screen.
 */
public class VsCarrierEditListActivity extends CarrierEditListActivity {

    @Override
    protected Class<?> GetNextActivity() {
        return VsMainActivity.class;
    }
}
