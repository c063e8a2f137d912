package apollo.hos;

import android.content.Intent;
import android.os.Bundle;

import helios.hos.ui.activity.VsChangeStatusActivity;
import helios.hos.ui.activity.VsMainActivity;
import modelClasses.event.EventTypeWidget;

/**
 * Main screen of the classic UI. It is the Vs main screen under the name the classic screens,
 * the widget and the receivers open.
 */
public class PrincipalActivity extends VsMainActivity {

    /**
     * A status button of the home-screen widget (action ON, OFF, SB, D, PU, YM or PS) is handed on
     * to VsChangeStatusActivity, which applies it, as the status card opens it. Only on the first
     * create, so a recreate does not hand it on again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (EventTypeWidget status : EventTypeWidget.values()) {
            if (savedInstanceState == null && status.name().equals(getIntent().getAction())) {
                new VsChangeStatusActivity().setCertifyLogsListener(this);
                startActivity(new Intent(this, VsChangeStatusActivity.class).setAction(status.name()));
            }
        }
    }
}
