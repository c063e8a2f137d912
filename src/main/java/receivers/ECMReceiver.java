/*
 * Saves the package name sent with ACTION_ENABLE_ECM_VALUES under the key "packageName". The
 * HosLinkReceiver reply methods read this key with Utils.GetValue to address their broadcasts.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import utils.Utils;

public class ECMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if("ACTION_ENABLE_ECM_VALUES".equals(action)) {
                if(intent.getExtras()!=null)
                {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null && bundle.containsKey("packageName")) {
                        //region extract packageName
                        String packageName = bundle.getString("packageName", "");
                        // A missing or empty name leaves any previously saved package name
                        // unchanged.
                        if (packageName!=null && packageName.length()>0) {
                            Utils.SaveKey("packageName", packageName);
                        }
                        //endregion
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
