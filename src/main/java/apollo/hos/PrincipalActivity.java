package apollo.hos;

import helios.hos.ui.activity.VsMainActivity;

/**
 * Main screen of the classic UI. It is the Vs main screen under the name the classic screens,
 * the widget and the receivers open.
 */
public class PrincipalActivity extends VsMainActivity {
}
