/*
 * Shows the ELD certification details for the active driver, switching between Canadian and FMCSA
 * labels and values by the driver's rule set. When no driver is active, onCreateView sends the
 * user to the login screen and finishes the activity. Otherwise it inflates the layout, binds
 * views with LoadingUI and fills them with LoadData, in that order because LoadData uses the bound
 * fields. Each resume rereads the driver and repeats both steps, and the fragment holds the
 * activity's static refresh slot until it is destroyed.
 */
package helios.hos.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

import modelClasses.Driver;
import modelClasses.ELDInformation;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class VsELDCertificationFragment extends Fragment implements UIRefreshPage {
    private View root;
    /**
     * Row containers: hiding one hides its label and its value together.
     */
    private LinearLayoutCompat llDeviceName, llModelIdentifier, llRegistrationId, llEldAuthentication;
    private MaterialTextView mtvTitleInformation, mtvNameLabel, mtvModelIdentifierLabel, mtvRegistrationIdLabel,
            mtvEldAuthenticationLabel, mtvDeviceName, mtvModelIdentifier, mtvRegistrationId,
            mtvEldAuthentication, mtvTitleFooter1, mtvTitleFooter2;
    private AppCompatImageView acivRegistrationMarket;
    /**
     * Read from the singleton on create and again on every resume; LoadData does nothing while it
     * is null.
     */
    private Driver activeDriver;

    private void LoadingUI() {
        llDeviceName = root.findViewById(R.id.llDeviceName);
        llModelIdentifier = root.findViewById(R.id.llModelIdentifier);
        llRegistrationId = root.findViewById(R.id.llRegistrationId);
        llEldAuthentication = root.findViewById(R.id.llEldAuthentication);
        mtvTitleInformation = root.findViewById(R.id.mtvTitleInformation);
        mtvNameLabel = root.findViewById(R.id.mtvNameLabel);
        mtvModelIdentifierLabel = root.findViewById(R.id.mtvModelIdentifierLabel);
        mtvRegistrationIdLabel = root.findViewById(R.id.mtvRegistrationIdLabel);
        mtvEldAuthenticationLabel = root.findViewById(R.id.mtvEldAuthenticationLabel);
        mtvDeviceName = root.findViewById(R.id.mtvName);
        mtvModelIdentifier = root.findViewById(R.id.mtvModelIdentifier);
        mtvRegistrationId = root.findViewById(R.id.mtvRegistrationId);
        mtvEldAuthentication = root.findViewById(R.id.mtvEldAuthentication);
        mtvTitleFooter1 = root.findViewById(R.id.mtvTitleFooter1);
        mtvTitleFooter2 = root.findViewById(R.id.mtvTitleFooter2);
        acivRegistrationMarket = root.findViewById(R.id.acivRegistrationMarket);
    }

    /**
     * Visibility is decided in two passes and then the texts are set, so a later pass overrides an
     * earlier one. Example: take a Canadian rule set with Canada use allowed, the Isotrack config
     * on and a connected device whose type is not GEOMETRIS. The first pass shows the four rows
     * and the image, the second hides them all, and the Canadian texts are still written into the
     * hidden views.
     */
    public void LoadData() {
        if (activeDriver != null) {
            // A Canadian rule set without Canada permission hides all four rows and the
            // registration image; every other case shows them.
            if (!Utils.isAllowToUseCanada() && Utils.isCanada(activeDriver.getRuleSet())) {
                llDeviceName.setVisibility(View.GONE);
                llModelIdentifier.setVisibility(View.GONE);
                llRegistrationId.setVisibility(View.GONE);
                llEldAuthentication.setVisibility(View.GONE);
                acivRegistrationMarket.setVisibility(View.GONE);
            } else {
                llDeviceName.setVisibility(View.VISIBLE);
                llModelIdentifier.setVisibility(View.VISIBLE);
                llRegistrationId.setVisibility(View.VISIBLE);
                llEldAuthentication.setVisibility(View.VISIBLE);
                acivRegistrationMarket.setVisibility(View.VISIBLE);
            }

            // Applies only with the Isotrack config and a Canadian rule set, and only when a
            // Bluetooth device is present. The device type is looked up by device name, and only
            // GEOMETRIS keeps the rows visible.
            if (Utils.isIsotrackConfig() && Utils.isCanada(activeDriver.getRuleSet())) {
                BluetoothDevice bt = BluetoothConnectionManager.getInstance().getDevice();
                if (bt != null) {
                    Core.BTDeviceType btDeviceType = ConnectionManager.getInstance().getDeviceType(bt.getName());
                    if (btDeviceType != Core.BTDeviceType.GEOMETRIS) {
                        llDeviceName.setVisibility(View.GONE);
                        llModelIdentifier.setVisibility(View.GONE);
                        llRegistrationId.setVisibility(View.GONE);
                        llEldAuthentication.setVisibility(View.GONE);
                        acivRegistrationMarket.setVisibility(View.GONE);
                    }
                }
            }

            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(activeDriver);
            // A Canadian rule set gets the Canada labels and footers, makes the authentication
            // label and value visible, and fills values from the provider, identifier,
            // certification and authentication getters. The image visibility is left as the passes
            // above set it.
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                mtvTitleInformation.setText(getString(R.string.text_canada_information));
                mtvNameLabel.setText(getString(R.string.text_eld_provider));
                mtvModelIdentifierLabel.setText(getString(R.string.text_eld_identifier));
                mtvRegistrationIdLabel.setText(getString(R.string.text_eld_certification));
                mtvEldAuthenticationLabel.setText(getString(R.string.text_authentication_value));
                mtvTitleFooter1.setText(getString(R.string.text_registered_with_canada));
                mtvTitleFooter2.setText(getString(R.string.text_technical_standard));

                mtvEldAuthenticationLabel.setVisibility(View.VISIBLE);
                mtvEldAuthentication.setVisibility(View.VISIBLE);

                mtvDeviceName.setText(eldInformation.getEldProvider());
                mtvModelIdentifier.setText(eldInformation.getEldIdentifier());
                mtvRegistrationId.setText(eldInformation.getEldCertification());
                mtvEldAuthentication.setText(eldInformation.getEldAuthentication());
            } else {
                // The FMCSA branch hides the authentication pair and always hides the registration
                // image, whatever the passes above decided.
                mtvTitleInformation.setText(getString(R.string.text_fmcsa_information));
                mtvNameLabel.setText(getString(R.string.text_device_name));
                mtvModelIdentifierLabel.setText(getString(R.string.text_model_identifier));
                mtvRegistrationIdLabel.setText(getString(R.string.text_registration_id));
                mtvTitleFooter1.setText(getString(R.string.text_registered_with_fmcsa));
                mtvTitleFooter2.setText(getString(R.string.text_hos_49_cfr_part_395));

                mtvEldAuthenticationLabel.setVisibility(View.GONE);
                mtvEldAuthentication.setVisibility(View.GONE);

                mtvDeviceName.setText(eldInformation.getDeviceName());
                mtvModelIdentifier.setText(eldInformation.getModelIdentifier());
                mtvRegistrationId.setText(eldInformation.getRegistrationId());
                acivRegistrationMarket.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the refresh slot before the driver check, so it is set even on the login-redirect
        // path.
        VsMainActivity.uiRefreshPage = this;
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // With no active driver, the login screen opens in a cleared task and this activity
        // finishes with a slide transition; no layout is inflated on this path.
        if (activeDriver == null) {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            root = inflater.inflate(R.layout.fragment_vs_eld_certification, container, false);
            LoadingUI();
            LoadData();
        }
        return root;
    }


    @Override
    public void onDestroy() {
        // Cleared only if the slot still points here, so a page that took it later keeps it.
        if (VsMainActivity.uiRefreshPage == this)
            VsMainActivity.uiRefreshPage = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guard for the login-redirect path, where no layout was inflated and the view fields are
        // unset.
        if (root == null) {
            return;
        }
        // When a view was inflated, rereads the driver and rebinds every view on each resume, so a
        // driver or rule-set change since creation is reflected. refreshPage takes this same path.
        activeDriver = MySingleton.getInstance().getActiveDriver();
        LoadingUI();
        LoadData();
    }

    @Override
    public void refreshPage() {
        onResume();
    }
}
