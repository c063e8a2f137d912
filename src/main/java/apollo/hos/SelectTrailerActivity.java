/*
 * Lets the user pick trailers from the locally stored assets, narrow them with a search box, add a
 * new trailer through a form dialog, or refresh the stored assets in the background, and hands the
 * picks back to the caller in a result intent. onCreate runs setupView, then initCollection, then
 * initRecyclerView. That order matters because the adapter is built over filterTrailerList and its
 * count is taken from originalTrailerList, and both lists are filled by initCollection. Adapter
 * callbacks keep the selected flag in step across both lists. The save button, the add-form flow
 * and the asset task callbacks all finish by returning a list under "trailer_selected" with result
 * code 300.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.TrailerAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CustomDVIRTemplateBL;

import interfaces.IDelegateManageAsset;
import interfaces.IUpdateItemTrailer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import tasks.ManageAssetTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Acts as the adapter's listener through IUpdateItemTrailer and as the listener of
 * ManageAssetTaskController through IDelegateManageAsset. Both listeners feed back into the same
 * lists.
 */
public class SelectTrailerActivity extends MyActivity implements IUpdateItemTrailer, IDelegateManageAsset {
    private static final String TAG = SelectTrailerActivity.class.getSimpleName();

    RecyclerView rvTrailerList;
    Button btnBack, btnSave;
    TrailerAdapter adapterTrailer;
    EditText etTrailerSearch;
    ImageView ivTrailerSearch;
    AlertDialog alertDialog;

    /**
     * originalTrailerList holds every type 1 asset loaded by initCollection, and it is the source
     * for saving, searching and duplicate checks. filterTrailerList is the list the adapter is
     * created with. Search results are passed to the adapter's animateTo and do not reassign this
     * field.
     */
    List<Asset> originalTrailerList;
    List<Asset> filterTrailerList;
    /**
     * trailerListSelected holds the picks to restore, taken from the intent extra or from the
     * previous list after a download. Only its first three entries are matched against stored
     * assets.
     */
    List<Asset> trailerListSelected;

    String filterTrailerQuery;
    /**
     * countTrailerSelected is recounted from originalTrailerList in initRecyclerView and in
     * OnChangedItemTrailer. Only initRecyclerView passes it to the adapter.
     */
    Integer countTrailerSelected = 0;
    MenuItem addTrailerMenu;

    /**
     * trailerNew is kept in a field rather than a local because the "continue" button callback
     * reads it after the OK handler has returned. It holds either the existing asset that matched
     * the form or the asset built by CreateTrailerNew.
     */
    Asset trailerNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer);
        this.setTitle(this.getString(R.string.text_select_trailer_number));

        // The singleton is told this activity is starting and in the foreground. onResume and
        // onPause set the same two values, and onDestroy clears the flag.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        //Initialize all view from the layout.
        setupView();

        // Load the trailer lists
        initCollection();

        // Setup recycler view
        initRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_asset, menu);
        // The add item is hidden when there is a driver and either no app client or forced
        // asset selection, the same rule that later refreshes apply.
        addTrailerMenu = menu.findItem(R.id.action_add_asset);
        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
        // Example: with no active driver the item is visible. With an active driver and a client
        // whose forceAssetSelection is 0, it is also visible. With an active driver and no client,
        // it is hidden.
        addTrailerMenu.setVisible(!(MySingleton.getInstance().getActiveDriver() != null && (hosAppClient == null || hosAppClient.getForceAssetSelection() != 0)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            // The add item opens the trailer form. The update item asks the background task to
            // download assets, and the lists are then rebuilt in onDownloadAssetSuccess.
            if (id == R.id.action_add_asset) {
                ShowEditTractorView();
            } else if(id == R.id.action_update_asset) {
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Asset lastModifiedAsset = AssetBL.GetLastAssets();

                // Without an active driver the account, client and home base ids fall back to 0.
                // The timestamp of the asset returned by AssetBL.GetLastAssets is sent, or 0L when
                // there is none.
                DownloadAssetsRequest downloadAssetsRequest = new DownloadAssetsRequest();
                downloadAssetsRequest.setHosBillingId(0);
                downloadAssetsRequest.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId().intValue() : 0);
                downloadAssetsRequest.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                downloadAssetsRequest.setHosHomeBaseId(activeDriver != null && activeDriver.getHomeBase() != null ? activeDriver.getHomeBase().getHomeBaseId() : 0);
                downloadAssetsRequest.setLastModifiedAssetTimestamp(lastModifiedAsset != null ? lastModifiedAsset.getTimestamp() : 0L);


                ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
                manageAssetActionRequest.setAction(2);
                manageAssetActionRequest.setDownloadAssetsRequest(downloadAssetsRequest);

                ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
                // This activity receives the task's results through the IDelegateManageAsset
                // methods at the end of the class. Each of those methods hides the loading dialog
                // shown below.
                manageAssetTaskController.setListener(this);
                manageAssetTaskController.execute(manageAssetActionRequest);

                // Any loading dialog still up is hidden before the new one is shown. The dialog is
                // shown after execute has been called, and a callback is what removes it.
                AlertDialogsUtils.HideLoadingDialog(this);
                AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_updating_list_assets), false);
            }

        }catch(Exception e){
            // Any failure is only reported. The method still returns true, so the menu event
            // counts as handled.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onOptionsItemSelected:", e.getMessage());
        }

        return true;
    }

    /**
     * Builds and shows the add-trailer form on the UI thread. The form has a number, VIN, plate,
     * registration state, subtype and an optional template row. Clicking OK validates the input
     * and then either reuses a matching existing asset or sends a new one to the background task.
     */
    private void ShowEditTractorView() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.custom_edit_tractor, null, false);

                    ImageView ivNumberLogo = (ImageView) layout.findViewById(R.id.ivNumberLogo);
                    TextView tvLabelTractorNumber = (TextView) layout.findViewById(R.id.tvLabelTractorNumber);
                    final EditText etTractorNumber = (EditText) layout.findViewById(R.id.etTractorNumber);
                    TextView tvTractorVIN = (TextView) layout.findViewById(R.id.tvTractorVIN);
                    final EditText etTractorVIN = (EditText) layout.findViewById(R.id.etTractorVIN);
                    TextView tvTractorPlate = (TextView) layout.findViewById(R.id.tvTractorPlate);
                    final EditText etTractorPlate = (EditText) layout.findViewById(R.id.etTractorPlate);
                    TextView tvTractorState = (TextView) layout.findViewById(R.id.tvTractorState);
                    final Spinner spTractorState = (Spinner) layout.findViewById(R.id.spTractorState);
                    TextView tvAssetSubtype = (TextView) layout.findViewById(R.id.tvAssetSubtype);
                    final Spinner spAssetSubtype = (Spinner) layout.findViewById(R.id.spAssetSubtype);
                    final LinearLayout llFormTemplate = (LinearLayout) layout.findViewById(R.id.llFormTemplate);
                    TextView tvFormTemplate = (TextView) layout.findViewById(R.id.tvFormTemplate);
                    final Spinner spFormTemplate = (Spinner) layout.findViewById(R.id.spFormTemplate);
                    final TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);

                    //region ValueSpinnerTractorState
                    etTractorNumber.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Typing a new number clears any earlier validation or save message.
                            tvMessage.setText("");
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    // Position 0 shows the "select" text and every other position shows the enum
                    // name. Each KeyValue id is the enum ordinal, which is why the OK handler
                    // treats id 0 as "nothing chosen".
                    ArrayList<KeyValue> list = new ArrayList<>();
                    for (Core.RegistrationStateCode rsc : Core.RegistrationStateCode.values()) {
                        if (rsc.ordinal() == 0) {
                            list.add(new KeyValue(rsc.ordinal(), getString(R.string.text_select)));
                        } else {
                            list.add(new KeyValue(rsc.ordinal(), rsc.name()));
                        }
                    }
                    KeyValueSpinner adapter = new KeyValueSpinner(SelectTrailerActivity.this, list);
                    spTractorState.setAdapter(adapter);
                    // The reset to position 0 is posted to the spinner's message queue so that it
                    // runs after the adapter has been attached and laid out. A failure there is
                    // only reported.
                    spTractorState.post(new Runnable() {
                        public void run() {
                            try {
                                spTractorState.setSelection(0);
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".spTractorState.post:", e.getMessage());
                            }
                        }
                    });
                    //endregion

                    //region ValueSpinnerAssetSubtype
                    List<AssetSubtype> assetSubtypeList = new ArrayList<>();
                    // A sentinel subtype with id -1 sits at position 0, ahead of the stored
                    // subtypes for asset type 1 in the current language. The OK handler rejects id
                    // -1 as "nothing chosen".
                    AssetSubtype select = new AssetSubtype();
                    select.setSubtypeId(-1);
                    select.setSubtypeText(getString(R.string.text_select));
                    assetSubtypeList.add(select);
                    assetSubtypeList.addAll(AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(1, LocaleManager.getLangId()));
                    spAssetSubtype.setAdapter(new ArrayAdapter<AssetSubtype>(SelectTrailerActivity.this, android.R.layout.simple_spinner_dropdown_item, assetSubtypeList));
                    spAssetSubtype.post(() -> {
                        try {
                            spAssetSubtype.setSelection(0);
                        } catch (Exception e) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".spAssetSubtype.post:", e.getMessage());
                        }
                    });
                    //endregion

                    //region ValueSpinnerFormTemplate
                    spAssetSubtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // The template row is shown only when a real subtype is picked, at
                            // least one custom DVIR template exists, and the query returns
                            // templates beyond the sentinel. Example: a subtype with no templates
                            // gives a list of size 1, so the row is hidden. A subtype with two
                            // templates gives size 3, so the row is shown with the sentinel (id
                            // -1) first.
                            AssetSubtype selectedSubtype = (AssetSubtype) adapterView.getItemAtPosition(i);

                            if (selectedSubtype.getSubtypeId() != -1 && CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null) {
                                CustomDVIRTemplate selectTemplate = new CustomDVIRTemplate();
                                selectTemplate.setTemplateId(-1);
                                selectTemplate.setTemplateName(getString(R.string.text_select));

                                List<CustomDVIRTemplate> templateList = new ArrayList<>();
                                templateList.add(selectTemplate);
                                templateList.addAll(CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, selectedSubtype.getSubtypeId(), LocaleManager.getLangId()));

                                if (templateList.size() != 1) {
                                    spFormTemplate.setAdapter(new ArrayAdapter<CustomDVIRTemplate>(SelectTrailerActivity.this, android.R.layout.simple_spinner_dropdown_item, templateList));
                                    spFormTemplate.post(() -> {
                                        try {
                                            spFormTemplate.setSelection(0);
                                        } catch (Exception e) {
                                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".spFormTemplate.post:", e.getMessage());
                                        }
                                    });
                                    llFormTemplate.setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                            // Every case that does not return above ends here, including the
                            // sentinel subtype. Clearing the adapter makes getSelectedItem return
                            // null, so the OK handler keeps templateId at 0.
                            llFormTemplate.setVisibility(View.GONE);
                            spFormTemplate.setAdapter(null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

                    //endregion

                    //Edit text, labels, buttons text
                    ivNumberLogo.setImageResource(R.drawable.trailer_image_2);
                    tvLabelTractorNumber.setText(getString(R.string.trailer_number) + ":");
                    tvTractorVIN.setText(getString(R.string.tct_info_trailer_vin) + ":");
                    tvTractorPlate.setText(getString(R.string.tct_info_trailer_license_plate) + ":");
                    tvTractorState.setText(getString(R.string.tct_info_trailer_registration) + ":");
                    tvAssetSubtype.setText(getString(R.string.subtype) + ":");
                    tvFormTemplate.setText(getString(R.string.template_form) + ":");

                    // The OK button is created with a null listener and given its real listener
                    // only after show(), because getButton returns the button only once the dialog
                    // is shown. This also keeps the form open when validation fails, since this
                    // listener never dismisses the dialog itself.
                    alertDialog = new AlertDialog.Builder(SelectTrailerActivity.this)
                            .setView(layout)
                            .setTitle(getString(R.string.trailer_info))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null).create();
                    alertDialog.show();

                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                String number = etTractorNumber.getText().toString().trim();
                                // The VIN is uppercased, and its dashes and spaces are removed
                                // before any length check or comparison. Example: "1ab-c 23"
                                // becomes "1ABC23", which has 6 characters.
                                String vin = etTractorVIN.getText().toString().toUpperCase().replace("-", "").replace(" ", "").trim();
                                String plate = etTractorPlate.getText().toString().trim();
                                String state = ((KeyValue) spTractorState.getSelectedItem()).getValue();
                                // subtypeId and templateId stay 0 when their spinner has no
                                // selected item. If the user leaves the template sentinel
                                // selected, templateId is -1.
                                int subtypeId = 0;
                                if (spAssetSubtype.getSelectedItem() != null){
                                    subtypeId = ((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId();
                                }
                                int templateId = 0;
                                if (spFormTemplate.getSelectedItem() != null){
                                    templateId = ((CustomDVIRTemplate) spFormTemplate.getSelectedItem()).getTemplateId();
                                }
                                // Every check runs before the result is decided, so all invalid
                                // fields are flagged at once rather than only the first one. The
                                // plate is not checked, and an empty VIN is accepted.
                                boolean error = false;

                                etTractorNumber.setError(null);
                                etTractorVIN.setError(null);
                                etTractorPlate.setError(null);
                                tvMessage.setText("");

                                if (number.length() == 0 || number.length() > 32) {
                                    etTractorNumber.setError(getString(R.string.field_between, 1, 32));
                                    error = true;
                                }

                                if (vin.length() > 17) {
                                    etTractorVIN.setError(getString(R.string.field_up_to, 17));
                                    error = true;
                                }

                                // Spinners have no setError of their own, so the error is set on
                                // the selected row view, cast to TextView.
                                if (((KeyValue) spTractorState.getSelectedItem()).getId() == 0) {
                                    View selectedView = spTractorState.getSelectedView();
                                    TextView selectTV = (TextView) selectedView;
                                    selectTV.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                if (((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId() == -1) {
                                    View selectedView = spAssetSubtype.getSelectedView();
                                    TextView selectTV = (TextView) selectedView;
                                    selectTV.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                if (!error) {
                                    // A non-null result means the number, VIN or plate is already
                                    // used by a listed trailer, and no new asset is created.
                                    trailerNew = findToValidateTrailer(number, vin, plate);
                                    if (trailerNew == null) {
                                        CreateTrailerNew(number, vin, plate, state, subtypeId, templateId);
                                    } else {
                                        // This flags the matched entry itself, which is also in
                                        // originalTrailerList. It is marked selected only once
                                        // the user continues.
                                        trailerNew.setByCarrier(true);
                                        // An exact number match, or a matching non-empty VIN once
                                        // dashes are removed, offers the existing entry to the
                                        // user instead. In any other match case only the plate can
                                        // be flagged, and nothing is saved.
                                        if (trailerNew.getNumber().equals(number) || (trailerNew.getVin() != null && !trailerNew.getVin().isEmpty() && trailerNew.getVin().replace("-", "").equals(vin.replace("-", "")))) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectTrailerActivity.this);
                                            builder.setCancelable(true)
                                                    .setTitle("")
                                                    .setMessage(getString(R.string.text_trailer_by_carrier))
                                                    .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            trailerNew.setSelected(true);
                                                            // Because the matched asset was flagged as
                                                            // by-carrier above, ReturnVehicleActivity merges it
                                                            // with the trailers already ticked in the list.
                                                            ReturnVehicleActivity(trailerNew);
                                                        }
                                                    })
                                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                            builder.create().show();
                                        } else {
                                            // The match came from the other fields' comparisons in
                                            // findToValidateTrailer. The plate field is flagged
                                            // only when the entered plate is non-empty and equal
                                            // to the matched plate.
                                            if (!plate.isEmpty() && plate.equals(trailerNew.getPlate())) {
                                                etTractorPlate.setError(getString(R.string.text_plate_error));
                                            }
                                        }
                                    }
                                } else {
                                    tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                    tvMessage.setTextColor(Color.RED);
                                }
                            } catch (Exception e) {
                                // Any exception during validation or lookup shows the same "not
                                // saved" message in red, and the form stays open.
                                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                            }
                        }
                    });
                }
            });
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView:", ex.getMessage());
        }
    }

    /**
     * Returns the first listed trailer matching on any one field. The match can be the trimmed
     * number, the VIN with dashes removed when the stored VIN is non-empty, or the trimmed plate
     * when the stored plate is non-empty. Example: entered VIN "ABC123" matches a stored
     * "ABC-123". An empty entered plate never matches a non-empty stored plate. Each item's VIN
     * and plate are dereferenced directly, so a null in either throws, and the OK handler's catch
     * then shows the not-saved message.
     */
    private Asset findToValidateTrailer(String number, String vin, String plate) {
        for (Asset item : originalTrailerList) {
            if (item.getNumber().trim().equals(number.trim()) || (!item.getVin().trim().isEmpty() && Utils.replaceCharacters(item.getVin(),"-","").equals(Utils.replaceCharacters(vin,"-",""))) || (!item.getPlate().isEmpty() && item.getPlate().trim().equals(plate.trim()))) {
                return item;
            }
        }

        return null;
    }

    /**
     * Builds the new trailer with asset id -2, marked selected and not by-carrier, and sends it as
     * an add request. onAddAssetSuccess then returns it to the caller, and onFailure shows an
     * error for action 1.
     */
    private void CreateTrailerNew(String number, String vin, String plate, String state, int subtypeId, int templateId) {
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        // The client id comes from the active driver, or else from the app client, or else is 0.
        int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

        trailerNew = new Asset();
        trailerNew.setAssetId(-2);//Asset nuevo
        trailerNew.setHosClientId(hosClientId);
        trailerNew.setSelected(true);
        trailerNew.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        trailerNew.setNumber(number);
        trailerNew.setVin(vin);
        trailerNew.setPlate(plate);
        trailerNew.setRegistrationState(state);
        trailerNew.setSubtypeId(subtypeId);
        trailerNew.setDefaultCustomDVIRTemplateId(templateId);
        trailerNew.setByCarrier(false);
        trailerNew.setHosHomeBaseId(activeDriver != null && activeDriver.getHomeBase() != null ? activeDriver.getHomeBase().getHomeBaseId() : 0);
        // A driver with an account overrides the client. Example: a driver with client 7 and
        // account 12 gives client 0 and account 12. With account 0, the asset keeps client 7.
        if (activeDriver != null && activeDriver.getHOSAccountId() > 0) {
            trailerNew.setHosClientId(0);
            trailerNew.setHosAccountId(activeDriver.getHOSAccountId());
        }

        ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
        manageAssetActionRequest.setAction(1); //Add Asset
        manageAssetActionRequest.getAssetList().add(trailerNew);

        ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
        manageAssetTaskController.setListener(this);
        manageAssetTaskController.execute(manageAssetActionRequest);

        AlertDialogsUtils.HideLoadingDialog(SelectTrailerActivity.this);
        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_adding_assets), false);
    }

    /**
     * Builds the result list and finishes the activity. For a by-carrier asset, the other trailers
     * ticked in originalTrailerList are kept, excluded by reference, and the new asset is appended
     * only while fewer than two others are ticked. Example: one other ticked gives [other, new].
     * Two others ticked gives [a, b], and the new asset is left out. Otherwise the list holds just
     * the given asset.
     */
    private void ReturnVehicleActivity(Asset selectedAsset) {
        try {
            List<Asset> list = new ArrayList<>();
            if (selectedAsset.isByCarrier()) {
                if (adapterTrailer.getCountTrailerSelected() > 0) {
                    for (Asset item : originalTrailerList) {
                        if (item.isSelected() && item != selectedAsset) {
                            list.add(item);
                        }
                    }
                }

                if (list.size() < 2) {
                    list.add(selectedAsset);
                }
            } else {
                list.add(selectedAsset);
            }

            Intent intent = new Intent();
            intent.setAction("action_select_trailer");
            Bundle b = new Bundle();
            b.putSerializable("trailer_selected", (Serializable) list);
            intent.putExtras(b);
            // The result uses the same action, extra key and code 300 as the save button, so the
            // caller handles both paths alike. The form dialog is dismissed before finish so it
            // does not outlive the activity.
            setResult(300, intent);
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            finish();
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ReturnVehicleActivity:", ex.getMessage());
        }
    }

    /**
     * A new adapter is created on every call, including after a download, over the current
     * filterTrailerList. Its selected count is seeded from originalTrailerList, so ticks hidden by
     * a search still count.
     */
    private void initRecyclerView() {
        adapterTrailer = new TrailerAdapter(filterTrailerList);
        adapterTrailer.setListener(this);

        countTrailerSelected = 0;
        for (Asset item : originalTrailerList) {
            if (item.isSelected()) {
                countTrailerSelected++;
            }
        }

        // Grid layout for the new design, list otherwise
        LinearLayoutManager layoutManager;
        if (Utils.isNewDesignConfig()){
            layoutManager = new GridLayoutManager(this, 2);
        }else{
            layoutManager = new LinearLayoutManager(this);
        }
        rvTrailerList.setLayoutManager(layoutManager);

        adapterTrailer.setCountTrailerSelected(countTrailerSelected);
        rvTrailerList.setAdapter(adapterTrailer);

        // When this runs from onCreate the options menu may not exist yet. In that case
        // onCreateOptionsMenu applies the same visibility rule once the menu is inflated.
        if(addTrailerMenu != null){
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            if (!(MySingleton.getInstance().getActiveDriver() != null && (hosAppClient == null || hosAppClient.getForceAssetSelection() != 0))) {
                addTrailerMenu.setVisible(true);
            } else {
                addTrailerMenu.setVisible(false);
            }
        }
    }

    /**
     * Looks up the views and wires the search box, the back button and the save button. It must
     * run before initRecyclerView, which needs rvTrailerList.
     */
    private void setupView() {
        rvTrailerList = findViewById(R.id.rvTrailerList);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);

        etTrailerSearch = findViewById(R.id.etTrailerSearch);
        ivTrailerSearch = findViewById(R.id.ivTrailerSearch);

        etTrailerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke stores the lowercased query and filters again, starting from the
                // full originalTrailerList.
                setFilterTrailerQuery(charSequence.toString().toLowerCase());
                onQueryTrailerSearchChanged(charSequence.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etTrailerSearch.clearFocus();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Collects ticked trailers from originalTrailerList rather than from the filtered view, so
        // picks hidden by the current search are still returned. When the adapter reports no
        // selection, an empty list is still returned with code 300. Failures here are swallowed
        // without any report.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    List<Asset> list = new ArrayList<>();
                    if (adapterTrailer.getCountTrailerSelected() > 0) {
                        for (Asset item : originalTrailerList) {
                            if (item.isSelected()) {
                                list.add(item);
                            }
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction("action_select_trailer");
                    Bundle b = new Bundle();
                    b.putSerializable("trailer_selected", (Serializable) list);
                    intent.putExtras(b);
                    setResult(300, intent);
                    finish();
                } catch (Exception ex){

                }
            }
        });
    }

    /**
     * Rebuilds both lists from the stored assets and re-ticks earlier picks. Assets are loaded
     * only when a driver is active or the login-support mode is on. Otherwise both lists stay
     * empty.
     */
    private void initCollection() {
        try {
            // get trailers selected
            Bundle b = getIntent().getExtras();
            if(b != null && b.containsKey("trailer_selected")){
                trailerListSelected = (List<Asset>) b.getSerializable("trailer_selected");
            }
            // A rebuild after a download keeps the ticks made on the list it replaces.
            if (originalTrailerList != null) {
                trailerListSelected = new ArrayList<>();
                for (Asset item : originalTrailerList) {
                    if (item.isSelected()) {
                        trailerListSelected.add(item);
                    }
                }
            }

            // Fresh list objects are created on every call. The adapter built before a download
            // keeps its old list until initRecyclerView replaces the adapter.
            originalTrailerList = new ArrayList<>();
            filterTrailerList = new ArrayList<>();

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            if(activeDriver != null || MySingleton.getInstance().isLoginSupport()){

                int hosClientId = 0;

                if(MySingleton.getInstance().isLoginSupport() && hosClient != null){
                    hosClientId = hosClient.getHosClientId();
                }
                else if(activeDriver != null){
                    hosClientId = activeDriver.getHosClientId();
                }


                List<Asset> items = AssetBL.GetAssets();
                if(items != null && items.size() > 0){
                    for (Asset item : items) {
                        // Only assets of type 1 are listed, the same type used to load the
                        // subtypes in the add form.
                        if (item.getType() == 1) {
                            // A stored trailer is ticked when both its number and its VIN equal
                            // those of one of the first three picks. Example: with picks [A, B],
                            // the third slot is null and is skipped. This step only sets flags to
                            // true and never clears them.
                            if(trailerListSelected != null && trailerListSelected.size() > 0){
                                Asset trailerOneSelected = trailerListSelected.get(0);
                                Asset trailerTwoSelected = trailerListSelected.size() > 1 ? trailerListSelected.get(1) : null;
                                Asset trailerThreeSelected = trailerListSelected.size() > 2 ? trailerListSelected.get(2) : null;

                                if(trailerOneSelected != null && trailerOneSelected.getNumber().equals(item.getNumber()) && trailerOneSelected.getVin().equals(item.getVin())){
                                    item.setSelected(true);
                                }

                                if(trailerTwoSelected != null && trailerTwoSelected.getNumber().equals(item.getNumber()) && trailerTwoSelected.getVin().equals(item.getVin())){
                                    item.setSelected(true);
                                }

                                if(trailerThreeSelected != null && trailerThreeSelected.getNumber().equals(item.getNumber()) && trailerThreeSelected.getVin().equals(item.getVin())){
                                    item.setSelected(true);
                                }
                            }

                            originalTrailerList.add(item);
                            filterTrailerList.add(item);
                        }
                    }
                }
            }


        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initCollection:", e.getMessage());
        }
    }

    @Override
    public void OnChangedItemTrailer(Asset trailerAsset) {
        for (Asset item : filterTrailerList) {
            if (item.getAssetId().equals(trailerAsset.getAssetId())) {
                item.setSelected(trailerAsset.isSelected());
            }
        }

        countTrailerSelected = 0;
        for (Asset item : originalTrailerList) {
            if (item.getAssetId().equals(trailerAsset.getAssetId())) {
                item.setSelected(trailerAsset.isSelected());
            }

            if (item.isSelected()) {
                countTrailerSelected++;
            }
        }

        adapterTrailer.setAssetList(filterTrailerList);
    }

    @Override
    public void OnFailSelectedItemTrailer() {
        Toast.makeText(this, getString(R.string.text_limit_trailer), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * An empty query restores the full list. Any other query keeps only the matching trailers. The
     * null check covers text events that arrive before initRecyclerView has created the adapter.
     */
    public void onQueryTrailerSearchChanged(String query) {
        List<Asset> filter = new ArrayList<>();
        if (!query.isEmpty()) {
            filter = filter(originalTrailerList, query);
        } else {
            filter.addAll(originalTrailerList);
        }

        if (adapterTrailer != null) {
            adapterTrailer.animateTo(filter);
        }
    }

    /**
     * Does a case-insensitive substring match. Example: the query "ab" keeps number "TAB-1" and
     * drops "XY-2". A null query becomes empty, which matches every item.
     */
    public List<Asset> filter(List<Asset> list, String query) {
        List<Asset> filterList = new ArrayList<>();

        String filterPattern = query != null ? query.toLowerCase() : "";

        if (!list.isEmpty()) {
            for (Asset item : list) {
                String assetNumber = item.getNumber() != null ? item.getNumber().toLowerCase() : "";
                String assetVin = item.getVin() != null ? item.getVin().toLowerCase() : "";
                String assetPlate = item.getPlate() != null ? item.getPlate().toLowerCase() : "";

                // An item is kept when the query appears in its number, VIN or plate. A missing
                // value counts as empty.
                if (assetNumber.contains(filterPattern) || assetVin.contains(filterPattern) || assetPlate.contains(filterPattern)) {
                    filterList.add(item);
                }
            }
        }

        return filterList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(rvTrailerList != null) {
            rvTrailerList.setAdapter(null);
        }

        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }

        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        try{
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }

            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
        }
        catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onPause:", ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        // The singleton values are set before super.onResume runs.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        super.onResume();
    }

    public void setFilterTrailerQuery(String filterQuery) {
        this.filterTrailerQuery = filterQuery;
    }

    //region IDelegateManageAsset
    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        try{
            if (manageAssetActionRequest != null && manageAssetActionRequest.getAssetList() != null && manageAssetActionRequest.getAssetList().size() > 0) {
                Asset selectedAsset = manageAssetActionRequest.getAssetList().get(0);
                selectedAsset.setByCarrier(true);
                selectedAsset.setSelected(true);
                ReturnVehicleActivity(selectedAsset);
            }
        }catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity:onAddAssetSuccess::", ex.getMessage());
        }

        AlertDialogsUtils.HideLoadingDialog(SelectTrailerActivity.this);
    }

    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest manageAssetActionRequest){
        try{
            if(manageAssetActionRequest != null){
                initCollection();
                initRecyclerView();
            }
        }catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity:onDownloadAssetSuccess::", ex.getMessage());
        }

        AlertDialogsUtils.HideLoadingDialog(SelectTrailerActivity.this);
    }

    @Override
    public void onFailure(Throwable t, int action) {
        if(action == 1) {
            try {
                Toast.makeText(SelectTrailerActivity.this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG).show();
            }catch(Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("SelectTrailerActivity:onFailure::", ex.getMessage());
            }
        }

        AlertDialogsUtils.HideLoadingDialog(SelectTrailerActivity.this);
    }
    //endregion IDelegateManageAsset
}
