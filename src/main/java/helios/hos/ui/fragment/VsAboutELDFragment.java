/*
 * Shows device and app facts on an about screen: the mobile id, the connected device's firmware,
 * MAC address and device-type image from the connection manager, the web-service environment, the
 * app version and a registration image. Views are looked up and filled once, in onCreateView,
 * after the layout is inflated. The fragment also registers itself as the activity's static
 * refresh target and clears that slot on destroy.
 */
package helios.hos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.ConnectionManager;

import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

import modelClasses.Driver;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import webServices.URLConnections;

public class VsAboutELDFragment extends Fragment implements UIRefreshPage {
    private View root;

    private MaterialTextView mtvEld, mtvMacAddress, mtvFirmware, mtvEnv, mtvAppVersion;
    private AppCompatImageView acivDeviceImage, acivRegistrationMarket;

    /**
     * Must run after root is set, since every lookup goes through it. An empty firmware or MAC
     * string is replaced by the not-available text, so neither field is left blank. The device
     * type is looked up with an empty name.
     */
    private void LoadingUI() {
        mtvEld = root.findViewById(R.id.mtvEld);
        mtvEld.setText(MySingleton.getInstance().getMobileId());
        mtvFirmware = root.findViewById(R.id.mtvFirmware);
        String str = ConnectionManager.getInstance().getFirmwareVersion();
        if (str.length() == 0)
            str = getString(R.string.not_available);
        mtvFirmware.setText(str);
        mtvMacAddress = root.findViewById(R.id.mtvMacAddress);
        String mac = ConnectionManager.getInstance().getMacAddress();
        if (mac.length() == 0)
            mac = getString(R.string.not_available);
        mtvMacAddress.setText(mac);
        acivDeviceImage = root.findViewById(R.id.acivDeviceImage);
        Core.BTDeviceType btDeviceType = ConnectionManager.getInstance().getDeviceType("");
        acivDeviceImage.setImageResource(Utils.getDeviceImageFromDevice(btDeviceType));

        mtvEnv = root.findViewById(R.id.mtvEnv);
        mtvEnv.setText(URLConnections.GetEnvironment());
        mtvAppVersion = root.findViewById(R.id.mtvAppVersion);
        mtvAppVersion.setText(Utils.GetVersionName());

        acivRegistrationMarket = root.findViewById(R.id.acivRegistrationMarket);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // The registration image is shown only when Canada use is allowed, a driver is active and
        // that driver's rule set is Canadian; any other case, including no active driver, hides
        // it.
        if (Utils.isAllowToUseCanada() && driver != null && Utils.isCanada(driver.getRuleSet())) {
            acivRegistrationMarket.setVisibility(View.VISIBLE);
        } else {
            acivRegistrationMarket.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_about_eld, container, false);
        VsMainActivity.uiRefreshPage = this;
        LoadingUI();
        return root;
    }


    @Override
    public void onDestroy() {
        // Cleared only if the slot still points here, so a page created later that already took
        // the slot keeps it.
        if (VsMainActivity.uiRefreshPage == this)
            VsMainActivity.uiRefreshPage = null;
        super.onDestroy();
    }

    @Override
    public void refreshPage() {
        onResume();
    }
}
