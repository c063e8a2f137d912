/*
 * Turns a simulated diagnostic trouble code broadcast into DTC items and makes them the connection
 * manager's current codes. If the app is in the background, it then brings the main screen
 * forward. onReceive only reads the extras; processData splits the dash-joined strings, builds the
 * list, pushes it to ConnectionManager, triggers the image check and decides whether to open a
 * screen. Failures are swallowed in onReceive and logged in processData.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import apollo.hos.PrincipalActivity;

import bussinessLogic.DTCCodeBL;

import ecm.connection.ConnectionManager;

import helios.hos.ui.activity.VsMainActivity;

import java.util.ArrayList;
import java.util.List;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import utils.Utils;

public class DTCReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Any other action is ignored. A null intent throws here and is silently caught.
            if ("at.dtcsimulator".equals(action)) {
                Bundle bundle = intent.getExtras();
                if(bundle==null){
                    return;
                }
                //region DTC Parameters
                String code = bundle.getString("code","");
                String fmi = bundle.getString("fmi","");
                String count = bundle.getString("count","");
                boolean milIndicator = bundle.getBoolean("milIndicator",true);
                int busType = bundle.getInt("busType",2);
                long time = bundle.getLong("time",0);
                //endregion

                //region Process DTC Parameters
                processData(context,code,fmi,count,milIndicator,busType,time);
                //endregion
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Positions in the three strings are paired by index. For example, code "100-200", fmi "3-4"
     * and count "1-2" give items (100,3,1) and (200,4,2), both stamped with time. If fmi or count
     * has fewer parts than code, or a part is not an integer, the exception is thrown before the
     * DTC is replaced, so the stored codes stay as they were.
     */
    private void processData(Context context, String code,String fmi, String count, boolean milIndicator, int busType, long time)
    {

        try {
            if(code != null && code.length()>0)
            {
                String[] arrayCode = code.split("-");
                String[] arrayFmi = fmi.split("-");
                String[] arrayCount = count.split("-");

                List<DTCItem> dtcItemList = new ArrayList<>();
                if (arrayCode.length>0 && arrayFmi.length > 0 && arrayCount.length > 0)
                {
                    for (int i=0; i< arrayCode.length; i++)
                        dtcItemList.add(new DTCItem(arrayCode[i],Integer.parseInt(arrayFmi[i]),Integer.parseInt(arrayCount[i]),time));
                }
                //region additional function performed by class
                DTC dtc = new DTC(busType,milIndicator,dtcItemList);
                ConnectionManager.getInstance().setDtc(null);
                ConnectionManager.getInstance().updateDTCCodes(dtc);
                //endregion

                // check if we need download images
                DTCCodeBL.checkDTCImages();
                // When the app is already in the foreground, only the data is updated: no screen
                // is opened and no toast is shown.
                if (!Utils.isAppInForeground(context))
                {
                    //region open PrincipalActivity
                    Intent intent;
                    // The main screen is VsMainActivity under the without-donuts configuration and
                    // PrincipalActivity otherwise. The same choice is repeated in HosLinkReceiver.
                    if(!Utils.isWithoutDonutsConfig()) {
                        intent = new Intent(context, PrincipalActivity.class);
                    }
                    else {
                        intent = new Intent(context, VsMainActivity.class);
                        MenuItem miDTC = VsMainActivity.diagnosticMenuItem;
                    }
                    // NEW_TASK is needed when starting from a receiver. CLEAR_TASK restarts the
                    // chosen screen in a fresh task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    //endregion
                    Toast.makeText(context, "DTC Received",  Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e("DTCReceiver", "Failed to process received DTC data", e);
        }
    }
}
