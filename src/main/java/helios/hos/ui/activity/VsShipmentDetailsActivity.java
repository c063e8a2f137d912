/*
 * Edits one shipment in a two-tab pager, general info then pickup and delivery info, and saves it
 * when Finish passes validation. onCreate sends the user to login when there is no active driver;
 * otherwise it builds the views, toolbar and pager. The first onResume then takes the shipment
 * from the intent extras, either as an object or by loading it through its HOS header id, and
 * rebuilds the pager. The shipment lives in a public static field that the validation, the save
 * step and the refresh receiver all read. While started, the activity listens for an
 * updateShipmentView broadcast: it reloads when the header id matches and leaves otherwise.
 */
package helios.hos.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.ShipmentListActivity;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ShipmentBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import helios.hos.adapters.VsEditShipmentPagerAdapter;
import helios.hos.ui.fragment.VsShipmentGeneralInfoFragment;
import helios.hos.ui.fragment.VsShipmentPickupAndDeliveryInfoFragment;

import java.util.ArrayList;
import java.util.Objects;

import modelClasses.GPSLocation;
import modelClasses.Shipment;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class VsShipmentDetailsActivity extends AppCompatActivity {

    /**
     * Shipment being edited; because it is static, it stays set after the activity ends until
     * something replaces it.
     */
    public static Shipment shipment = null;

    // UI References
    private ArrayList<Fragment> fragments;
    /**
     * String resource ids of the tab titles, parallel by index with fragments.
     */
    private ArrayList<Integer> tabsTitles;
    private MaterialButton mbCancel, mbFinish, mbNext, mbBack;
    private TabLayout tabs;
    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Guards onResume so the extras are read and the pager rebuilt only on the first resume of
     * this instance.
     */
    private boolean shipmentLoaded = false;

    /**
     * Handles an updateShipmentView broadcast with a hosHeaderId extra. If the id matches the
     * shown shipment, the shipment is reloaded from storage and the screen rebuilt; any other id,
     * or no current shipment, closes the screen through onBackPressed.
     */
    private BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {  return; }

            if ("updateShipmentView".equals(intent.getAction()))
            {
                //Get extras you've put into the intent as an extra
                int shipmentHosHeaderId = intent.getIntExtra("hosHeaderId", 0);

                // A missing hosHeaderId extra reads as 0, which closes the screen unless the
                // current shipment's own id is 0.
                if (shipment != null && shipment.getHosHeaderId() == shipmentHosHeaderId) {
                    shipment = ShipmentBL.GetShipmentByHosHeaderId(shipmentHosHeaderId);
                    LoadingUI();
                    SetupToolbar();
                    LoadingEvent();
                } else {
                    onBackPressed();
                }
            }
        }
    };

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Creates new fragment instances on every call, so each rebuild discards the previous tab
     * fragments; the view lookups need setContentView to have run first.
     */
    private void LoadingUI() {
        // Set title's array's items.
        this.tabsTitles = new ArrayList<>();
        this.fragments = new ArrayList<>();

        tabsTitles.add(R.string.general_info);
        fragments.add(VsShipmentGeneralInfoFragment.newInstance());

        tabsTitles.add(R.string.pickup_delivery_info);
        fragments.add(VsShipmentPickupAndDeliveryInfoFragment.newInstance());

        // Initialize toolbar, viewPager, tabLayout and some buttons.
        this.toolbar = findViewById(R.id.toolbar);
        this.viewPager = findViewById(R.id.view_pager);
        this.tabs =  findViewById(R.id.tabs);
        this.mbCancel = findViewById(R.id.mbCancel);
        this.mbBack =  findViewById(R.id.mbBack);
        this.mbNext =  findViewById(R.id.mbNext);
        this.mbFinish =  findViewById(R.id.mbFinish);
    }

    /**
     * Installs the layout's toolbar as the action bar and enables the Up arrow, which
     * onOptionsItemSelected routes to onBackPressed.
     */
    private void SetupToolbar() {
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void LoadingEvent() {
        // Instance the pager adapter and setting up the tabs
        VsEditShipmentPagerAdapter adapter = new VsEditShipmentPagerAdapter(this,
                this.tabsTitles, this.fragments, getSupportFragmentManager());

        // Remembers the page shown before the adapter is replaced and restores it without
        // animation, so a rebuild from onResume or the receiver keeps the user on the same tab.
        int current = this.viewPager.getCurrentItem();
        this.viewPager.setAdapter(adapter);
        this.tabs.setupWithViewPager(this.viewPager);

        // Position 0 shows Cancel and Next, and any later page shows Back and Finish; with two
        // tabs that means the pickup and delivery tab.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                /**
                 * Change visibility of the navigation buttons
                 */
                if(position == 0){
                    mbBack.setVisibility(View.GONE);
                    mbCancel.setVisibility(View.VISIBLE);
                    mbFinish.setVisibility(View.GONE);
                    mbNext.setVisibility(View.VISIBLE);
                }else{
                    mbCancel.setVisibility(View.GONE);
                    mbBack.setVisibility(View.VISIBLE);
                    mbNext.setVisibility(View.GONE);
                    mbFinish.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        this.viewPager.setCurrentItem(current, false);

        // Cancel button
        mbCancel.setOnClickListener(v -> onBackPressed());
        // ViewPager clamps out-of-range indexes, so Back on the first page or Next on the last
        // leaves the page unchanged.
        mbBack.setOnClickListener(v -> {
            int back = viewPager.getCurrentItem() - 1;
            viewPager.setCurrentItem(back);
        });

        mbNext.setOnClickListener(v -> {
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next);
        });

        // Finish button
        mbFinish.setOnClickListener(v -> {

            // The checks run in order and the first failure picks the message; 0 means none
            // failed.
            int validate_message_id = 0;

            // A timestamp of 0 counts as not set; start 100 with end 100 fails the third check
            // because start must be strictly earlier than end.
            if (shipment.getStartTimeStamp() == 0){
                validate_message_id = R.string.please_provide_start_date;
            }
            else if (shipment.getEndTimeStamp() == 0){
                validate_message_id = R.string.please_provide_end_date;
            }
            else if (shipment.getStartTimeStamp() >= shipment.getEndTimeStamp()){
                validate_message_id = R.string.validate_date_shipment;
            }
            else if ((shipment.getShipmentNumber() == null || shipment.getShipmentNumber().isEmpty()) &&
                    (shipment.getShipperName() == null || shipment.getShipperName().isEmpty()) &&
                    (shipment.getCommodity() == null || shipment.getCommodity().isEmpty())
                ){
                // Reached only when number, shipper and commodity are all blank. The next two
                // checks handle a blank number with just one of the others missing; for example,
                // no number and only a commodity asks for the shipper, while a number alone passes
                // all three checks.
                validate_message_id = R.string.please_provide_shipment_number;
            }
            else if ((shipment.getShipmentNumber() == null || shipment.getShipmentNumber().isEmpty()) &&
                    (shipment.getShipperName() == null || shipment.getShipperName().isEmpty())
            ){
                validate_message_id = R.string.please_provide_shipper;
            }
            else if ((shipment.getShipmentNumber() == null || shipment.getShipmentNumber().isEmpty()) &&
                    (shipment.getCommodity() == null || shipment.getCommodity().isEmpty())
            ){
                validate_message_id = R.string.please_provide_commodity;
            }
            else if (Utils.isMexico(MySingleton.getInstance().getActiveDriver().getRuleSet()) && (shipment.getDescription() == null ||  shipment.getDescription().isEmpty())) {
                // When Utils.isMexico holds for the active driver's rule set, the description is
                // also required; this case shows its own toast and returns instead of setting
                // validate_message_id.
                Toast.makeText(VsShipmentDetailsActivity.this, getString(R.string.error_description_empty), Toast.LENGTH_LONG).show();
                return;
            }

            if (validate_message_id != 0) {
                Toast.makeText(VsShipmentDetailsActivity.this, getString(validate_message_id), Toast.LENGTH_LONG).show();
                return;
            }

            // Stamps the shipment with the mobile id, vehicle profile, current GPS city, state and
            // coordinates, and the last odometer reading before saving.
            shipment.setMobileId(MySingleton.getInstance().getMobileId());
            EventBL.SetVehicleProfileInfo(shipment, true);
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            shipment.setCity(gpsLocation.getCity());
            shipment.setState(gpsLocation.getState());
            shipment.setLatitude(String.valueOf(gpsLocation.getLatitude()));
            shipment.setLongitude(String.valueOf(gpsLocation.getLongitude()));
            shipment.setVehicleMiles(Utils.GetLastReadOdometer());
            // The timestamp is in whole seconds and doubles as the last-modified time. The action
            // is stored as an enum ordinal, so reordering ShipmentAction changes the stored value.
            long timestamp = System.currentTimeMillis() / 1000;
            shipment.setTimestamp(timestamp);
            shipment.setLastModified(shipment.getTimestamp());
            shipment.setAction(Core.ShipmentAction.UPDATE.ordinal());

            // we update the shipment and queue it for transfer for the driver logged in this ELD
            if (DriverBL.isDriverLoggedInThisELD(shipment.getHosDriverId(), -1) > 0) {
                // Saved and queued for transfer under the driver id when that driver is logged in
                // on this device, otherwise under the co-driver id; if neither is logged in
                // nothing is saved, yet the screen still closes.
                ShipmentBL.UpdateShipment(shipment);
                ShipmentBL.AddShipmentToTransferForDriver(shipment, shipment.getHosDriverId());
            }
            //if the driver is not the logged in, we queue it for the co-driver
            else if (DriverBL.isDriverLoggedInThisELD(shipment.getHosCoDriverId(), -1) > 0) {
                ShipmentBL.UpdateShipment(shipment);
                ShipmentBL.AddShipmentToTransferForDriver(shipment, shipment.getHosCoDriverId());
            }

            onBackPressed();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.edit_shipment);

        // Without an active driver the screen is not built: login opens in a new cleared task and
        // this activity finishes.
        if(MySingleton.getInstance().getActiveDriver() == null){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        else {
            setContentView(R.layout.activity_vs_edit_shipment);

            LoadingUI();
            SetupToolbar();
            LoadingEvent();
        }
    }

    /**
     * Back button function. Come back to the previous activity.
     */
    @Override
    public void onBackPressed() {
        // With a notification extra on the intent, the shipment list is started in a new cleared
        // task and also marked as coming from a notification; otherwise the activity just
        // finishes. super.onBackPressed is never called, and the slide transition applies in both
        // cases.
        if (getIntent().hasExtra("notification")) {
            Intent i = new Intent(this, ShipmentListActivity.class);
            i.putExtra("notification", "notification");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        } else {
            this.finish();
        }

        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up goes through the same onBackPressed path, and the superclass handler still runs
        // afterwards.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shipmentLoaded) { return; }
        shipmentLoaded = true;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A shipment object in the extras takes precedence over a lookup by header id.
            if (extras.get("shipment") != null) {
                shipment = (Shipment) extras.get("shipment");
            } else if (extras.get("shipment_hos_header_id") != null) {
                int hos_header_id = extras.getInt("shipment_hos_header_id");
                int driver_id = extras.getInt("shipment_driver_id");
                int co_driver_id = extras.getInt("shipment_co_driver_id");

                // Only a result of exactly 1 loads the shipment; any other result sends the user
                // to login in a cleared task.
                int driver_logged_this_eld = DriverBL.isDriverLoggedInThisELD(driver_id, co_driver_id);

                if (driver_logged_this_eld == 1) {
                    shipment = ShipmentBL.GetShipmentByHosHeaderId(hos_header_id);

                    // A header id with no stored shipment closes the screen.
                    if (shipment == null){
                        onBackPressed();
                    }
                }
                else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            }
        }

        // Rebuilds tabs and listeners on the first resume, right after onCreate has built
        // them.
        LoadingUI();
        SetupToolbar();
        LoadingEvent();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered here and removed in onStop, so broadcasts are handled only while the activity
        // is visible; the two calls must stay paired, because unregistering a receiver that is not
        // registered throws.
        registerReceiver(refreshViewReceiver, new IntentFilter("updateShipmentView"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshViewReceiver);
    }
}
