/*
 * Shows the active driver's profile and lets them change distance units, rule set, Canadian
 * jurisdiction and exemption, then persists those changes. onCreate sends the user to login when
 * there is no active driver; otherwise Init snapshots the driver's current values into the old*
 * fields, LoadingUI binds the views, and LoadingEvent fills them and wires each spinner. Spinner
 * listeners compare selections against that snapshot to show or hide the save button. On save, an
 * unchanged rule set and jurisdiction is saved at once; a rule-set change without enough off-duty
 * time only shows an alert. Any other change goes through a confirmation dialog that saves,
 * records events and runs an AdjusterTaskController, whose onAdjustedTask callback closes the
 * screen.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExemptionBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.rulesets.EventManagerUtil;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.exemption.Exemption;
import modelClasses.exemption.ExemptionType;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.KeyValueSpinnerCustom;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements IDelegateAdjusterTaskControl to learn when the log adjustment task ends, and
 * IUpdateLocationSelected to receive the result of the location search opened from the
 * confirmation dialog.
 */
public class DriverProfileActivity extends MyActivity implements IDelegateAdjusterTaskControl, IUpdateLocationSelected {

    private static final String TAG = "DriverProfileActivity";

    /**
     * Unit options with ids 1 and 2. updateUnitSpinner selects by position using code minus one,
     * so the ids must stay consecutive from 1 in this order.
     */
    private ArrayList<KeyValue> units;
    /**
     * Starting-24h options with ids 0 and 1. Their ids equal their positions, which
     * updateStarting24hTimeSpinner relies on both to select an item and to read its label by
     * index.
     */
    private ArrayList<KeyValue> starting24hTimeItems;
    /**
     * The old* values are taken from the driver in Init, before any edit. Listeners compare
     * spinner item ids against them to decide whether save stays visible, and saving compares
     * against them to decide what changed. Nothing here refreshes them after a save, because every
     * save path ends by closing the screen.
     */
    private int oldUnitRuleId;
    private int oldRuleSet;
    private int oldStarting24hTime;
    private int oldJurisdictionCode;
    private Spinner spUnitsSet;
    private Spinner spRuleSet;
    private Spinner spStarting24hTime;
    private Spinner spinJurisdiction;
    private Spinner spExemptionReason;
    private CheckBox cbAllowDriverExemption;
    private EditText etReasonExemption;
    private EditText etLocation;
    private TextView tvName;
    private TextView tvHOSId;
    private TextView tvCarrierName;
    private TextView tvCarrierId;
    private TextView tvHomeBaseName;
    private TextView tvTimeZone;
    private TextView tvLicenseState;
    private TextView tvLabelLicenceState;
    private TextView tvLicenseNumber;
    private TextView tvOperatingMode;
    private TextView tvStarting_24h_time;
    private TextView tvConfirmation;
    private Button btnSave;
    private LinearLayout llJurisdiction;
    private LinearLayout llReasonExemption;
    private LinearLayout llCustomReasonExemption;
    /**
     * Rule sets offered to this driver, loaded in Init; updateRuleSetSpinner turns each one into a
     * KeyValue of id and name.
     */
    private List<RuleSet> ruleSets;
    /**
     * Driver taken from MySingleton. saveDriverProfile changes this same object before passing it
     * to DriverBL.
     */
    private Driver activeDriver;
    private HosClient hosClient;
    /**
     * The two Canadian jurisdiction choices, south first. The jurisdiction spinner lists only
     * these; non-Canadian rule sets hide it and save the USA code instead.
     */
    private ArrayList<KeyValue> canadaJurisdictions;
    /**
     * Exemptions for the rule set last passed to updateExemptionsByRuleSet. They back the reason
     * spinner, and the save click treats the last entry as the custom-reason placeholder.
     */
    private List<Exemption> exemptions;
    /**
     * Log adjustment task started from the confirmation dialog. It is kept so onDestroy can detach
     * and cancel it.
     */
    private AdjusterTaskController task = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // No field on this screen can be filled without a driver. The login screen is started in a
        // new, cleared task, and this activity finishes before any layout is set.
        if (activeDriver == null) {
            Intent loginIntent = new Intent(DriverProfileActivity.this, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            this.finish();
            return;
        }

        setContentView(R.layout.activity_driver_profile);
        setTitle(getString(R.string.driver_profile));

        // The order is required. Init builds the option lists and the snapshot, LoadingUI binds
        // the views, and LoadingEvent needs both to fill and wire them.
        Init();
        LoadingUI();
        LoadingEvent();
    }

    private void Init() {
        // An exception is only reported. The steps after the failing one are skipped, so the lists
        // they would build are never assigned.
        try {
            oldUnitRuleId = activeDriver.getDistanceUnitCode();
            oldRuleSet = activeDriver.getRuleSet();
            oldStarting24hTime = activeDriver.getStarting24hTime();
            oldJurisdictionCode = activeDriver.getJurisdictionCode();

            hosClient = MySingleton.getInstance().getHosAppClient();
            ruleSets = RuleSetBL.getRuleSetsForDriver(activeDriver);

            // Fills exemptions for the stored rule set; setupSpinnerReason reloads it later from
            // LoadingEvent.
            updateExemptionsByRuleSet(activeDriver.getRuleSet());

            units = new ArrayList<>();
            units.add(new KeyValue(1, this.getString(R.string.miles) + "/" + this.getString(R.string.gallons)));
            units.add(new KeyValue(2, this.getString(R.string.kilometers) + "/" + this.getString(R.string.liters)));

            starting24hTimeItems = new ArrayList<>();
            starting24hTimeItems.add(new KeyValue(0, this.getString(R.string.midnight)));
            starting24hTimeItems.add(new KeyValue(1, this.getString(R.string.now)));

            canadaJurisdictions = new ArrayList<>();
            canadaJurisdictions.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
            canadaJurisdictions.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".Init: ", e.getMessage());
        }
    }

    /**
     * Binds only the views used from the start. spRuleSet, spUnitsSet and spStarting24hTime are
     * bound later inside their own setup methods.
     */
    private void LoadingUI() {
        tvName = (TextView) findViewById(R.id.tvName);
        tvHOSId = (TextView) findViewById(R.id.tvHOSId);
        tvCarrierName = (TextView) findViewById(R.id.tvCarrierName);
        tvCarrierId = (TextView) findViewById(R.id.tvCarrierId);
        tvHomeBaseName = (TextView) findViewById(R.id.tvHomeBaseName);
        tvTimeZone = (TextView) findViewById(R.id.tvTimeZone);
        tvLabelLicenceState = (TextView) findViewById(R.id.tvLabelLicenceState);
        tvLicenseState = (TextView) findViewById(R.id.tvLicenseState);
        tvLicenseNumber = (TextView) findViewById(R.id.tvLicenseNumber);
        tvOperatingMode = findViewById(R.id.tvOperatingMode);
        spinJurisdiction = (Spinner) findViewById(R.id.spinJurisdiction);
        llJurisdiction = (LinearLayout) findViewById(R.id.llJurisdiction);
        tvStarting_24h_time = (TextView) findViewById(R.id.tvStarting_24h_time);
        spExemptionReason = findViewById(R.id.spExemptionReason);
        etReasonExemption = findViewById(R.id.etReasonExemption);
        llReasonExemption = findViewById(R.id.llReasonExemption);
        llCustomReasonExemption = findViewById(R.id.llCustomReasonExemption);
        cbAllowDriverExemption = findViewById(R.id.cbAllowDriverExemption);
        tvConfirmation = (TextView) findViewById(R.id.tvConfirmation);
        btnSave = (Button) findViewById(R.id.btnSave);
    }

    private void LoadingEvent() {
        // The top section is read-only and comes straight from the driver and the stored HOS
        // client.
        tvName.setText(String.format("%s %s", activeDriver.getFirstName(), activeDriver.getLastName()));
        tvHOSId.setText(activeDriver.getHosUserName());
        // Carrier name and id show empty text when the singleton holds no HOS client.
        tvCarrierName.setText(hosClient == null ? "" : hosClient.getCarrierName());
        tvCarrierId.setText(hosClient == null ? "" : hosClient.getCarrierId());
        tvHomeBaseName.setText(activeDriver.getHomeBase().getHomeBaseName());
        tvTimeZone.setText(activeDriver.TimeZoneName());
        // Canadian rule sets use a different label for the license state row; the value shown is
        // the same field.
        int stringRes = Utils.isCanada(activeDriver.getRuleSet()) ?
                R.string.license_state_canada :
                R.string.license_state;
        tvLabelLicenceState.setText(getString(stringRes));
        tvLicenseState.setText(activeDriver.getLicenseState());
        tvLicenseNumber.setText(activeDriver.getLicenseNumber());

        String operatingMode = "";
        // Mode 0 shows ELD and mode 1 shows AOBRDS. Any other value leaves the label empty.
        switch (activeDriver.getEldOperatingMode()) {
            case 0:
                operatingMode = getString(R.string.eld);
                break;

            case 1:
                operatingMode = getString(R.string.aobrds);
                break;
        }
        tvOperatingMode.setText(operatingMode);

        // Each setup below posts its first selection to run after layout. The listeners attached
        // here can fire for those first selections as well as for user picks, so each listener
        // re-checks the other spinners against the snapshot before hiding save.
        updateRuleSetSpinner(activeDriver.getRuleSet());
        setupJurisdictionSpinner(activeDriver.getJurisdictionCode());
        // Runs before the selection posted by setupJurisdictionSpinner, so at load the stored
        // jurisdiction still wins over the reset to the first entry done here.
        updateJurisdictionStatus(activeDriver.getRuleSet());
        // Unit codes start at 1 but spinner positions start at 0, so code 2 (kilometers/liters)
        // becomes position 1.
        updateUnitSpinner(activeDriver.getDistanceUnitCode() - 1);
        updateStarting24hTimeSpinner(activeDriver.getStarting24hTime());
        // Runs before the checkbox listener is attached, so setting the initial checked state does
        // not reveal the save button.
        updateExemptionStatus(activeDriver.getExemption());
        // Toggling the exemption checkbox only shows or hides the reason area and reveals save.
        // INVISIBLE keeps the area's space in the layout, unlike GONE.
        cbAllowDriverExemption.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                llReasonExemption.setVisibility(View.VISIBLE);
            } else {
                llReasonExemption.setVisibility(View.INVISIBLE);
            }
            btnSave.setVisibility(View.VISIBLE);
        });

        // Rebuilds the exemption list and reason spinner for the stored rule set, then posts the
        // selection of the driver's stored exemption.
        setupSpinnerReason(activeDriver.getRuleSet());

        btnSave.setOnClickListener(view -> {
            try {

                // The reason is the typed text for the custom exemption and the exemption's short
                // name for any other. For example, a non-custom pick saves its short name whatever
                // the text field holds.
                Exemption exemption = (Exemption) spExemptionReason.getSelectedItem();
                String reasonExemption = exemption.getExemptionId() == ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId()
                        ? etReasonExemption.getText().toString().trim()
                        : exemption.getShortName();
                // Applies only when exemptions may be chosen and the box is checked. An empty
                // reason is rejected when the selected position is the last list entry, the custom
                // placeholder, and the click stops with an error on the text field.
                if (cbAllowDriverExemption.isChecked() && activeDriver.getAllowExemptionSelection() == 1) {
                    int reasonPlaceholderPosition = exemptions.size() - 1;
                    boolean isCustomReason = spExemptionReason.getSelectedItemPosition() == reasonPlaceholderPosition;
                    if (reasonExemption.isEmpty() && isCustomReason) {
                        etReasonExemption.setError(getString(R.string.field_required));
                        return;
                    }
                }

                KeyValue selectedRuleSet = (KeyValue) spRuleSet.getSelectedItem();
                int newRuleSet = selectedRuleSet.getId();
                KeyValue selectedJurisdiction = (KeyValue) spinJurisdiction.getSelectedItem();
                // Non-Canadian rule sets always save the USA jurisdiction code, whatever the
                // hidden jurisdiction spinner holds.
                int newJurisdictionCode = Utils.isCanada(selectedRuleSet.getId())
                        ? selectedJurisdiction.getId()
                        : Core.JurisdictionCoordinates.USA.getCode();
                int previousExemption = activeDriver.getExemption();
                String previousReasonExemption = activeDriver.getReasonExemption();
                // The id stays 0 when the checkbox is unchecked. saveDriverProfile stores that as
                // no exemption with an empty reason.
                int currentExemptionId = 0;
                if (cbAllowDriverExemption.isChecked()) {
                    exemption = (Exemption) spExemptionReason.getSelectedItem();
                    if (exemption != null) {
                        currentExemptionId = exemption.getExemptionId();
                    }
                }
                boolean hasRuleSetChanged = newRuleSet != oldRuleSet;
                boolean hasJurisdictionChanged = newJurisdictionCode != oldJurisdictionCode;

                // The transition from the stored exemption and reason to the new ones decides
                // whether the confirmation path records an exemption event.
                ExemptionBL.ExemptionTransition exemptionTransition = ExemptionBL.getExemptionTransition(
                        previousExemption,
                        previousReasonExemption,
                        currentExemptionId,
                        reasonExemption);
                boolean hasExemptionChanged = exemptionTransition != ExemptionBL.ExemptionTransition.EXEMPTION_TRANSITION_NONE;

                // There are three outcomes. If neither the rule set nor the jurisdiction changed,
                // units, starting time and exemption are saved, no event is created, and the
                // screen closes. If the rule set changed and EventBL reports that the minimum
                // off-duty time to leave the old one is not met, only an alert appears and nothing
                // is saved. Otherwise the confirmation dialog takes over.
                if (!hasRuleSetChanged && !hasJurisdictionChanged) {
                    saveDriverProfile(hasRuleSetChanged, selectedRuleSet, newJurisdictionCode, currentExemptionId, reasonExemption);
                    onBackPressed();
                } else if (hasRuleSetChanged && !EventBL.hasMinimumOffDutyTimeRequirementToChangeFromRuleSet(oldRuleSet,
                        newRuleSet, activeDriver.getHosDriverId())) {
                    ShowChangeCycleTimeOff();
                } else {
                    // For non-Canadian rule sets the USA code differs from the spinner item. A
                    // KeyValue holding the USA code and name is built so the dialog can show and
                    // save it.
                    ConfirmChangeCycle(hasRuleSetChanged, oldRuleSet, selectedRuleSet,
                            oldJurisdictionCode, newJurisdictionCode == selectedJurisdiction.getId() ? selectedJurisdiction
                                    : new KeyValue(newJurisdictionCode, Core.JurisdictionCoordinates.USA.getValue()),
                            currentExemptionId, hasExemptionChanged, exemptionTransition,
                            reasonExemption);
                }
            } catch (Exception e) {
                // A failure anywhere in the click shows a red not-saved message and is reported;
                // nothing else is rolled back.
                tvConfirmation.setText(R.string.driver_profile_not_saved);
                tvConfirmation.setTextColor(Color.RED);
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".btnSave.setOnClickListener: ", e.getMessage());
            }
        });
    }

    /**
     * A position of -1 (id not in the adapter) falls back to the first item. The text field always
     * gets reasonExemption, and the custom-reason row is shown only when hasToShowReason is true.
     */
    private void updateExemptionReason(int position, String reasonExemption, boolean hasToShowReason) {
        spExemptionReason.setSelection(position == -1 ? 0 : position);
        etReasonExemption.setText(reasonExemption);
        llCustomReasonExemption.setVisibility(hasToShowReason ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces only the list. Callers must rebuild the spinner adapter themselves, as
     * setupSpinnerReason does.
     */
    private void updateExemptionsByRuleSet(int ruleSetId) {
        exemptions = ExemptionBL.getExemptionList(this, ruleSetId);
    }

    private void updateExemptionStatus(int exemptionValue) {
        // Any value of 1 or more counts as an active exemption. A stored empty reason shows the
        // none remark instead.
        if (exemptionValue >= 1) {
            String reason = !activeDriver.getReasonExemption().isEmpty()
                    ? activeDriver.getReasonExemption()
                    : getString(R.string.text_remark_none);
            cbAllowDriverExemption.setChecked(true);
            etReasonExemption.setText(reason);
            llReasonExemption.setVisibility(View.VISIBLE);
        } else {
            cbAllowDriverExemption.setChecked(false);
            etReasonExemption.setText("");
            llReasonExemption.setVisibility(View.INVISIBLE);
        }

        // The checkbox and reason field are enabled only when getAllowExemptionSelection returns
        // 1. Otherwise they stay read-only and show the stored state.
        if (activeDriver.getAllowExemptionSelection() == 1) {
            cbAllowDriverExemption.setEnabled(true);
            etReasonExemption.setEnabled(true);
        } else {
            cbAllowDriverExemption.setEnabled(false);
            etReasonExemption.setEnabled(false);
        }
    }

    /**
     * Lists the Canadian jurisdictions and posts selection of jurisdictionId. A code not in the
     * list selects the first entry.
     */
    private void setupJurisdictionSpinner(int jurisdictionId) {
        KeyValueSpinner keyValueSpinner = new KeyValueSpinner(this, canadaJurisdictions);
        spinJurisdiction.setAdapter(keyValueSpinner);
        spinJurisdiction.post(() -> {
            try {
                int posittion = ((KeyValueSpinner) spinJurisdiction.getAdapter()).getIndexById(jurisdictionId);
                if (posittion != -1) {
                    spinJurisdiction.setSelection(posittion);
                } else {
                    spinJurisdiction.setSelection(0);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".spinJurisdiction.post: ", e.getMessage());
            }
        });
        spinJurisdiction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The item id is compared with jurisdiction codes, so this relies on the adapter
                // reporting each KeyValue's id as the item id.
                if (id != oldJurisdictionCode) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    // Back at the original jurisdiction, save stays visible while units, rule set
                    // or jurisdiction still differ from the snapshot; otherwise it is hidden.
                    if (oldUnitRuleId != spUnitsSet.getSelectedItemId() ||
                            oldRuleSet != spRuleSet.getSelectedItemId() ||
                            oldJurisdictionCode != spinJurisdiction.getSelectedItemId())
                        return;

                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Hides the row on first load for non-Canadian rule sets. updateJurisdictionStatus does
        // the same on later changes and can show the row again.
        if (!Utils.isCanada(activeDriver.getRuleSet())) {
            llJurisdiction.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the exemptions for ruleSetId, gives the spinner a new adapter, and posts selection
     * of the driver's stored exemption. Failures are only reported.
     */
    private void setupSpinnerReason(int ruleSetId) {
        try {
            updateExemptionsByRuleSet(ruleSetId);
            KeyValueSpinnerCustom keyValueSpinner = new KeyValueSpinnerCustom(this, exemptions);
            spExemptionReason.setAdapter(keyValueSpinner);
            spExemptionReason.post(() -> {
                try {
                    // Always looks up the driver's saved exemption, even when ruleSetId is a newly
                    // picked rule set. A saved exemption missing from the new list falls back to
                    // position 0.
                    int position = ((KeyValueSpinnerCustom) spExemptionReason.getAdapter()).getIndexById(activeDriver.getExemption());
                    boolean hasToShowCustomReasonField = activeDriver.getExemption() == ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId();
                    String reasonExemption = activeDriver.getReasonExemption().isEmpty() ? "" : activeDriver.getReasonExemption();
                    updateExemptionReason(position, reasonExemption, hasToShowCustomReasonField);
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".spExemptionReason.post: ", e.getMessage());
                }
            });
            spExemptionReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The custom reason shows the driver's saved text for editing. Any other pick
                    // copies its short name into the text field and hides the custom row. Every
                    // selection reveals save.
                    if (id == ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId()) {
                        String reasonExemption = activeDriver.getReasonExemption().isEmpty() ? "" : activeDriver.getReasonExemption();
                        updateExemptionReason(position , reasonExemption, true);
                    } else {
                        Exemption exemption = (Exemption) spExemptionReason.getItemAtPosition(position);
                        updateExemptionReason(position, exemption.getShortName(), false);
                    }
                    btnSave.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.setupSpinnerReason: ", e.getMessage());
        }
    }

    private void updateJurisdictionStatus(int ruleSet) {
        // Non-Canadian rule sets hide the jurisdiction row and leave its selection alone.
        if (!Utils.isCanada(ruleSet)) {
            llJurisdiction.setVisibility(View.GONE);
            return;
        }

        // Canadian rule sets reset to the first entry. Alberta and Ontario also lock the spinner,
        // so they always save that first entry.
        spinJurisdiction.setSelection(0);
        if (Utils.isAlberta(ruleSet) || Utils.isOntarioCanada(ruleSet))
            spinJurisdiction.setEnabled(false);
        else
            spinJurisdiction.setEnabled(true);

        llJurisdiction.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the rule-set spinner from ruleSets and posts selection of the current rule set. An
     * unknown id leaves the adapter's default first item selected.
     */
    private void updateRuleSetSpinner(int ruleSet) {
        ArrayList<KeyValue> items = new ArrayList<>();
        for (RuleSet rs : ruleSets) {
            items.add(new KeyValue(rs.getRulesetId(), rs.getRulesetName()));
        }
        KeyValueSpinner keyValueSpinner = new KeyValueSpinner(this, items);
        spRuleSet = (Spinner) findViewById(R.id.spinRuleSet);
        spRuleSet.setAdapter(keyValueSpinner);
        spRuleSet.post(() -> {
            try {
                int posittion = ((KeyValueSpinner) spRuleSet.getAdapter()).getIndexById(ruleSet);
                if (posittion != -1) {
                    spRuleSet.setSelection(posittion);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".spRuleSet.post: ", e.getMessage());
            }
        });
        spRuleSet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Runs only when a Bluetooth device is connected. If Canadian rules are allowed
                // and the pick is Canadian but the device type is not allowed for Canada, the rest
                // is skipped and an alert appears. Its cancel button restores the old rule set,
                // which fires this listener again.
                BluetoothConnectionManager.getInstance();
                BluetoothDevice device = BluetoothConnectionManager.getDevice();
                if (device != null) {
                    ConnectionManager manager = ConnectionManager.getInstance();
                    Core.BTDeviceType deviceType = manager.getDeviceType(device.getName());

                    if (Utils.isAllowToUseCanada() && Utils.isCanada((int) id) && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                        ShowDeviceValidation();
                        return;
                    }
                }

                // The jurisdiction row follows the picked rule set before any other check, so
                // returning to the old rule set also resets it.
                updateJurisdictionStatus((int) id);

                // Returning to the original rule set restores the stored exemption state and
                // reason list and hides save.
                if (oldRuleSet == id) {
                    checkIsSelectTheCurrentRuleSet();
                    return;
                }

                int exemptionValue = activeDriver.getExemption();
                int currentRuleSet = (int) id;
                // With an active exemption, moving into or out of an Ontario rule set asks to drop
                // the exemption first. Any other change just reloads the reason list for the new
                // rule set.
                if (exemptionValue >= 1 && (Utils.isOntarioCanada(oldRuleSet) || Utils.isOntarioCanada(currentRuleSet))) {
                    showRemoveExemptionConfirmation(currentRuleSet, oldRuleSet);
                } else {
                    setupSpinnerReason(currentRuleSet);
                }

                if (id != oldRuleSet) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    if (oldUnitRuleId != spUnitsSet.getSelectedItemId()
                            || oldStarting24hTime != spStarting24hTime.getSelectedItemId()
                            || oldJurisdictionCode != spinJurisdiction.getSelectedItemId())
                        return;

                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Hiding save comes last because updateExemptionStatus may toggle the checkbox, and the
     * checkbox listener shows save.
     */
    private void checkIsSelectTheCurrentRuleSet() {
        updateExemptionStatus(activeDriver.getExemption());
        setupSpinnerReason(activeDriver.getRuleSet());
        btnSave.setVisibility(View.GONE);
    }

    /**
     * unitRuleId here is a position, not a unit code; LoadingEvent passes the code minus one.
     */
    private void updateUnitSpinner(int unitRuleId) {
        KeyValueSpinner keyValueSpinner = new KeyValueSpinner(this, units);
        spUnitsSet = (Spinner) findViewById(R.id.spinUnitsSet);
        spUnitsSet.setAdapter(keyValueSpinner);
        spUnitsSet.post(() -> spUnitsSet.setSelection(unitRuleId));
        spUnitsSet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same rule as the other spinners: any difference from the snapshot shows save,
                // and save is hidden only once units, rule set and jurisdiction all match again.
                if (id != oldUnitRuleId) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    if (oldRuleSet != spRuleSet.getSelectedItemId()
                            || oldStarting24hTime != spStarting24hTime.getSelectedItemId()
                            || oldJurisdictionCode != spinJurisdiction.getSelectedItemId())
                        return;

                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The spinner is hidden at once, and the value appears only as read-only text.
     * saveDriverProfile still reads the spinner's selection, which the posted call sets to the
     * stored value.
     */
    private void updateStarting24hTimeSpinner(int starting_24h_time) {
        KeyValueSpinner keyValueSpinner = new KeyValueSpinner(this, starting24hTimeItems);
        spStarting24hTime = (Spinner) findViewById(R.id.sp_starting_24h_time);
        spStarting24hTime.setAdapter(keyValueSpinner);
        spStarting24hTime.setVisibility(View.GONE);
        spStarting24hTime.post(() -> {
            try {
                spStarting24hTime.setSelection(starting_24h_time);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".spStarting24hTime.post: ", e.getMessage());
            }
        });
        spStarting24hTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (id != oldStarting24hTime) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    if (oldUnitRuleId != spUnitsSet.getSelectedItemId()
                            || oldRuleSet != spRuleSet.getSelectedItemId()
                            || oldJurisdictionCode != spinJurisdiction.getSelectedItemId())
                        return;

                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The label is read by index. A stored value other than 0 or 1 makes get throw, and
        // nothing in this method catches it.
        tvStarting_24h_time.setText(starting24hTimeItems.get(starting_24h_time).getValue());
    }

    /**
     * Builds and shows a non-cancelable dialog with the new rule set's maximum driving, on-duty
     * and cycle hours. It adds a message for each changed item and asks for a location when no
     * current geolocation text exists. Save there persists the profile, records events and starts
     * the log adjustment. Failures while building the dialog are only reported.
     */
    private void ConfirmChangeCycle(boolean isNewRuleSet, int oldRuleSet, KeyValue newRuleSet,
                                   int oldJurisdiction, KeyValue newJurisdiction,
                                   int exemptionId, boolean hasExemptionChanged,
                                   ExemptionBL.ExemptionTransition exemptionTransition,
                                   String exemptionReason) {
        try {
            // The change flags are recomputed from the passed values; the dialog's sections and
            // the events recorded follow them.
            boolean isChangeRuleSet = oldRuleSet != newRuleSet.getId();
            boolean isChangeJurisdiction = oldJurisdiction != newJurisdiction.getId();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_cycle_change, null, false);

            LinearLayout llCycleChange = (LinearLayout) view.findViewById(R.id.llCycleChange);
            TextView tvCycleChange = (TextView) view.findViewById(R.id.tvCycleChange);
            LinearLayout llLocationMessage = (LinearLayout) view.findViewById(R.id.llJurisdictionChange);
            LinearLayout llLocationTitle = view.findViewById(R.id.llLocationTitle);
            LinearLayout llLocation = view.findViewById(R.id.llLocation);
            LinearLayout llCycleDonat = view.findViewById(R.id.llCycleDonat);

            etLocation = view.findViewById(R.id.etLocation);
            ImageView ivSearchLocation = view.findViewById(R.id.ivSearchLocation);

            Button btnBack = (Button) view.findViewById(R.id.btnBack);
            Button btnSave = (Button) view.findViewById(R.id.btnSave);
            TextView tvJurisdictionChange = view.findViewById(R.id.tvJurisdictionChange);

            // Get Max Hours
            TextView tvDriving = view.findViewById(R.id.tvDriving);
            TextView tvOn = view.findViewById(R.id.tvOn);
            TextView tvCycle = view.findViewById(R.id.tvCycle);
            // Hours are computed for the newly chosen rule set, using the newly chosen
            // jurisdiction code.
            int shiftHoursDriving = EventManagerUtil.getDrivingShiftHoursAmount(newRuleSet.getId(), newJurisdiction.getId(),false);
            // On-duty hours also depend on whether short haul is enabled for the driver, which is
            // when getShortHaulEnabled returns 1.
            int shiftHoursOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(newRuleSet.getId(), newJurisdiction.getId(),false,
                    activeDriver.getShortHaulEnabled() == 1);
            int cycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(newRuleSet.getId(), newJurisdiction.getId());

            // Each amount is shown with an H suffix; for example, 14 becomes 14H.
            tvDriving.setText(String.format("%sH", shiftHoursDriving));
            tvOn.setText(String.format("%sH", shiftHoursOnDuty));
            tvCycle.setText(String.format("%sH", cycleHours));

            if (isChangeRuleSet) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set, newRuleSet.getValue()));
                // For Oilfield Canada, Alberta and Mexico rule sets the llCycleDonat section is
                // hidden, leaving only the change message.
                if (Utils.isOilfieldCanada(newRuleSet.getId()) || Utils.isAlberta(newRuleSet.getId()) || Utils.isMexico(newRuleSet.getId()))
                    llCycleDonat.setVisibility(View.GONE);
            } else {
                llCycleChange.setVisibility(View.GONE);
            }

            if (isChangeJurisdiction) {
                llLocationMessage.setVisibility(View.VISIBLE);
                tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, newJurisdiction.getValue()));
            } else {
                llLocationMessage.setVisibility(View.GONE);
            }

            // A location description is asked for only when the current geolocation text is empty.
            // The same flag later decides whether the typed location is validated and passed to
            // events.
            boolean requiresLocation = Utils.getGeoLocation().isEmpty();

            if (requiresLocation) {
                etLocation.setVisibility(View.VISIBLE);
                llLocationTitle.setVisibility(View.VISIBLE);
                llLocation.setVisibility(View.VISIBLE);
            } else {
                etLocation.setVisibility(View.GONE);
                llLocationTitle.setVisibility(View.GONE);
                llLocation.setVisibility(View.GONE);
            }

            // The country comes from the driver's rule set, or USA if there is no driver. The text
            // field is editable only when no stored geolocations exist for that country; otherwise
            // the search icon's picker fills it through OnLocationSelected.
            if (requiresLocation) {
                String countryCode = Core.CountryCode.USA.getValue();
                if (activeDriver != null) {
                    countryCode = Core.CountryCode.getCountryCodeByRuleSetId(activeDriver.getRuleSet()).getValue();
                }
                int geolocationsSize = GeoLocationBL.CountGeoLocationsByCountryCode(countryCode);

                etLocation.setEnabled(geolocationsSize == 0);
                ivSearchLocation.setVisibility(View.VISIBLE);
            }

            etLocation.clearFocus();
            // Shows a loading dialog, then the location picker. OnLocationSelected and
            // CancelLocationSelected both hide the loading dialog again.
            ivSearchLocation.setOnClickListener(v -> {
                etLocation.setError(null);
                etLocation.clearFocus();
                AlertDialogsUtils.ShowLoadingDialog(DriverProfileActivity.this, getString(R.string.text_loading_geolocations), true);
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0,
                        activeDriver, DriverProfileActivity.this, DriverProfileActivity.this);
            });
            AlertDialog alertDialog = new AlertDialog.Builder(DriverProfileActivity.this)
                    .setView(view)
                    .setTitle(getString(R.string.confirm_changes))
                    .setCancelable(false).create();

            // Back only closes the dialog. Nothing has been saved at that point, so the edits stay
            // on screen.
            btnBack.setOnClickListener(v -> {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });

            final boolean hasRuleSetChanged = isChangeRuleSet;
            final boolean hasJurisdictionChanged = isChangeJurisdiction;
            final boolean requireSetLocation = requiresLocation;

            btnSave.setOnClickListener(v -> {
                // The location must be 5 to 60 characters. The minimum uses the trimmed text and
                // the maximum the raw text, so "  Ab  " fails with a trimmed length of 2.
                if (requiresLocation && (etLocation.getText().toString().trim().length() < 5
                        || etLocation.getText().toString().length() > 60)) {
                    etLocation.setError(getString(R.string.field_between, 5, 60));
                    return;
                }

                // Persists the profile with the reason currently in the text field before any
                // event is created, so events see the updated driver.
                saveDriverProfile(hasRuleSetChanged, newRuleSet, newJurisdiction.getId(), exemptionId, etReasonExemption.getText().toString().trim());
                String locationDescription = requireSetLocation ? etLocation.getText().toString().trim() : "";
                // A change-cycle event is recorded only when both the old and new rule sets are
                // Canadian. A jurisdiction change is recorded whatever the rule set.
                if (hasRuleSetChanged && Utils.isCanada(oldRuleSet) && Utils.isCanada(newRuleSet.getId())) {
                    EventBL.createChangeCycleEvent(DriverProfileActivity.this, newRuleSet.getId(), locationDescription);
                }
                if (hasJurisdictionChanged) {
                    EventBL.createJurisdictionEvent(DriverProfileActivity.this, newJurisdiction.getId(), newRuleSet.getId(), locationDescription);
                }
                if (hasExemptionChanged) {
                    EventBL.handleExemptionTransition(exemptionTransition, exemptionId);
                }

                // The loading dialog is not cancelable and stays up until onAdjustedTask runs.
                AlertDialogsUtils.ShowLoadingDialog(DriverProfileActivity.this, getString(R.string.updating_logs), false);
                // Saves the profile again, this time with the reason computed on the main screen,
                // before the adjustment task reads the driver.
                saveDriverProfile(isNewRuleSet, newRuleSet, newJurisdiction.getId(), exemptionId, exemptionReason);
                task = new AdjusterTaskController();
                task.setListener(DriverProfileActivity.this);
                // The cycle timestamp comes from the driver's accumulators and the rule set now
                // stored on the driver, which is the new one after the saves above.
                task.execute(new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(
                        DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet())));

                // The loading dialog is hidden and the screen closed in onAdjustedTask.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConfirmChangeCycle: ", e.getMessage());
        }
    }

    /**
     * Writes the chosen values into activeDriver, then updates the driver and queues it for
     * transfer. Exemption and jurisdiction are always written. Units, rule set and starting time
     * are written only when they differ from the snapshot or the caller flags a rule-set change.
     */
    private void saveDriverProfile(boolean isNewRuleSet, KeyValue newRuleSet, int newJurisdictionCode,
                                   int exemptionId, String reasonExemption) {
        int unitRuleId = ((KeyValue) spUnitsSet.getSelectedItem()).getId();
        if (unitRuleId != oldUnitRuleId) {
            // One unit choice sets both the distance and the fuel codes; for example, id 2 stores
            // kilometers and liters.
            activeDriver.setDistanceUnitCode(unitRuleId);
            activeDriver.setFuelUnitCode(unitRuleId);
        }

        if (isNewRuleSet) {
            // A new rule set also stores its name and a change timestamp in whole seconds. Adverse
            // conditions are cleared only when AdverseConditionFactory says so for this old-to-new
            // pair.
            activeDriver.setRuleSet(newRuleSet.getId());
            activeDriver.setRuleSetName(newRuleSet.getValue());
            if (AdverseConditionFactory.shouldResetAdverseConditionsGoingToRuleSet(newRuleSet.getId(), oldRuleSet)) {
                activeDriver.setAdverseConditions(0);
            }
            activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);
        }

        int newStarting24hTime = ((KeyValue) spStarting24hTime.getSelectedItem()).getId();
        if (newStarting24hTime != oldStarting24hTime) {
            activeDriver.setStarting24hTime(newStarting24hTime);
        }

        activeDriver.setExemption(exemptionId);
        // An exemption id of 0 or less always stores an empty reason, whatever text was passed.
        activeDriver.setReasonExemption(exemptionId <= 0 ? "" : reasonExemption);

        activeDriver.setJurisdictionCode(newJurisdictionCode);

        // A Canadian rule set marks the driver Canada-enabled. The first time, it also enables the
        // HOS client, queues the client for transfer, stores it in the singleton and manages it
        // through HosClientBL.
        if (Utils.isCanada(activeDriver.getRuleSet())) {
            activeDriver.setCanadaEnabled(1);
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            if (hosAppClient != null && hosAppClient.getCanadaEnabled() == 0) {
                hosAppClient.setCanadaEnabled(1);
                HosClientBL.AddHosClientToTransfer(hosAppClient, activeDriver);
                MySingleton.getInstance().setHosAppClient(hosAppClient);
                HosClientBL.ManageHosClient(hosAppClient);

            }
        }

        // Updates the driver first and then queues it for transfer.
        DriverBL.UpdateDriver(activeDriver);
        DriverBL.AddDriverToTransfer(activeDriver);
    }

    @Override
    public void OnLocationSelected(GeoLocation location) {
        CloseGeolocationDialog();
        if (location != null && etLocation != null) {
            etLocation.setText(location.GetDescription());
        }
    }

    @Override
    public void onAdjustedTask() {
        AlertDialogsUtils.HideLoadingDialog(DriverProfileActivity.this);
        DriverProfileActivity.this.onBackPressed();
    }

    @Override
    public void CancelLocationSelected() {
        CloseGeolocationDialog();
    }

    /**
     * Hides the loading dialog shown before the location picker; failures are only reported.
     */
    public void CloseGeolocationDialog() {
        try {
            AlertDialogsUtils.HideLoadingDialog(DriverProfileActivity.this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.CloseGeolocationDialog: ", e.getMessage());
        }
    }

    /**
     * Only informs the user. Dismissing it leaves every spinner as picked and saves nothing.
     */
    private void ShowChangeCycleTimeOff() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.text_change_cycle_error))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss())
                    .show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowChangeCycleTimeOff: ", e.getMessage());
        }
    }

    /**
     * Cancel puts the rule-set spinner back on the old rule set, which fires its listener again.
     * Scan devices opens the device list with origin "principal" and finishes this screen,
     * dropping unsaved edits.
     */
    private void ShowDeviceValidation() {
        try {
            new AlertDialog.Builder(DriverProfileActivity.this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                        try {
                            int posittion = ((KeyValueSpinner) spRuleSet.getAdapter()).getIndexById(oldRuleSet);
                            if (posittion != -1) {
                                spRuleSet.setSelection(posittion);
                            }
                        } catch (Exception e) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDeviceValidation.setNegativeButton.onClick: ", e.getMessage());
                        }
                    })
                    .setPositiveButton(getString(R.string.scan_devices), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(DriverProfileActivity.this, DeviceListActivity.class);
                        intent.putExtra("origin", "principal");
                        startActivity(intent);
                        finish();
                    })
                    .show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDeviceValidation: ", e.getMessage());
        }
    }

    /**
     * The message quotes the driver's stored reason. Cancel puts the spinner back on the previous
     * rule set and restores its jurisdiction row. Continue unchecks the exemption, reloads reasons
     * for the new rule set and resets the reason to the first entry. The driver itself changes
     * only when saved.
     */
    private void showRemoveExemptionConfirmation(int currentRuleSet, final int previousRuleSet) {
        try {
            String message = getString(R.string.text_remove_exemption_alert) +
                    "\n" + getString(R.string.text_remove_exemption) +
                    " \"" + activeDriver.getReasonExemption() + "\", "
                    + getString(R.string.text_alert_exemption);
            new AlertDialog.Builder(DriverProfileActivity.this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                        try {
                            int posittion = ((KeyValueSpinner) spRuleSet.getAdapter())
                                    .getIndexById(previousRuleSet);
                            if (posittion != -1) {
                                spRuleSet.setSelection(posittion);
                                updateJurisdictionStatus(previousRuleSet);
                            }
                        } catch (Exception e) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".spRuleSet.post: ", e.getMessage());
                        }
                    })
                    .setPositiveButton(getString(R.string.text_continue), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        cbAllowDriverExemption.setChecked(false);
                        setupSpinnerReason(currentRuleSet);
                        updateExemptionReason(0, "", false);
                    })
                    .show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.showRemoveExemptionConfirmation: ", e.getMessage());
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent i = getIntent();
        if (i != null && i.getAction() != null
                && (i.getAction().equals("ACTION_JURISDICTION_NOTIFICATION")
                || i.getAction().equals("ACTION_RULE_SET_NOTIFICATION"))) {
            startActivity(new Intent(this, PrincipalActivity.class));
        }

        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is detached before cancelling so no callback reaches the destroyed activity.
        // A pause leaves the task running, so the logs are still adjusted and the screen closes.
        if (task != null) {
            task.setListener(null);
            task.cancel();
        }
    }
}
