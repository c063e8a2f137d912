/*
 * Lets the user pick a geographic location from a searchable list and returns the choice to the
 * calling screen as an activity result. onCreate binds the views, loads every location for the
 * active driver's country (USA when no driver is active), builds the adapter over that list, and
 * then attaches the search watcher. Search text of three or more characters re-queries
 * GeoLocationBL and animates the adapter to the result. Emptying the field restores the full list.
 * Choosing an item calls OnChangedItemLocation, which stores it under the "LOCATION" extra and
 * closes the screen.
 */
package helios.hos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.GeoLocationBL;

import com.google.android.material.textfield.TextInputLayout;

import helios.hos.adapters.VsGeoLocationAdapter;

import interfaces.IUpdateItemLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.geolocation.GeoLocation;

import utils.Core;
import utils.MySingleton;

public class VsGeolocationActivity extends AppCompatActivity implements IUpdateItemLocation {
    /**
     * originalLocations keeps the unfiltered country list so an emptied search can restore it
     * without a new query; filterLocations is the list the adapter starts with.
     */
    private List<GeoLocation> originalLocations, filterLocations;
    private VsGeoLocationAdapter adapter = null;
    private String filterQuery = "";
    /**
     * Still null when the adapter is created; it is assigned only when an item is chosen.
     */
    private GeoLocation location;
    private String countryCode = Core.CountryCode.USA.getValue();

    private RecyclerView rvLocations;
    private TextInputLayout tilSearch;

    /**
     * Init data
     */
    private void Init() {
        originalLocations = new ArrayList<>();
        filterLocations = new ArrayList<>();

        // Reset to USA on every Init, then replaced by the country tied to the driver's rule set
        // when a driver is active.
        countryCode = Core.CountryCode.USA.getValue();

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver != null){
            countryCode = Core.CountryCode.getCountryCodeByRuleSetId(activeDriver.getRuleSet()).getValue();
        }

        // An empty filter string loads every location for the country.
        originalLocations.addAll(GeoLocationBL.GetGeoLocationsByCountryCodeFilter(countryCode, ""));
        filterLocations.addAll(originalLocations);
    }

    /**
     * Init recycler view adapter
     */
    private void InitRecyclerView() {
        adapter = new VsGeoLocationAdapter(location, filterLocations, this);
        // Registering this activity as listener is what routes item taps to OnChangedItemLocation.
        adapter.setListener(this);

        rvLocations.setLayoutManager(new LinearLayoutManager(this));
        rvLocations.setHasFixedSize(true);
        rvLocations.setAdapter(adapter);
    }

    /**
     * Load events
     */
    private void LoadingEvents() {
        tilSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setFilterQuery(charSequence.toString().toLowerCase());

                // One or two characters leave the list as it is; for example "ab" does nothing,
                // while "abc" queries the database. Deleting all text restores the full list.
                if (charSequence.toString().length() >= 3) {
                    onQueryLocationSearchChanged(charSequence.toString().toLowerCase());
                }else if (charSequence.toString().length() == 0){
                    onQueryLocationSearchChanged("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        tilSearch.clearFocus();
    }

    /**
     * Load UI components
     */
    private void LoadingUI() {
        tilSearch = findViewById(R.id.tilSearch);
        rvLocations = findViewById(R.id.rvLocations);
    }

    /**
     * Returns data with intent and returns to the previous screen
     * @param geoLocation
     */
    @Override
    public void OnChangedItemLocation(GeoLocation geoLocation) {
        location = geoLocation;

        Intent intent = new Intent();
        intent.putExtra("LOCATION", location);
        setResult(RESULT_OK, intent);

        // setResult is called first, so the "LOCATION" extra is delivered when onBackPressed
        // finishes the activity.
        onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_geolocation);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.location);

        // Views must be bound before InitRecyclerView and LoadingEvents use rvLocations and
        // tilSearch.
        LoadingUI();
        Init();
        InitRecyclerView();
        LoadingEvents();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void onQueryLocationSearchChanged(String query) {
        List<GeoLocation> items = new ArrayList<>();

        // A non-empty query goes to the database. An empty one copies the cached list, so clearing
        // the search needs no query.
        if (!query.isEmpty()) {
            items = filterWithDataBase(query);
        } else {
            items.addAll(originalLocations);
        }

        // The null check covers a call made before InitRecyclerView has run.
        if (adapter != null)
            adapter.animateTo(items);
    }

    /**
     * Compare the data source with the query and filter the coincidences
     * @param geoLocations, query
     * @return List<GeoLocation>
     */
    public List<GeoLocation> filter(List<GeoLocation> geoLocations, String query) {
        // Matches case-insensitively on generic term, geographical name or province. A null query
        // becomes "", and contains("") is true, so every item is returned.
        List<GeoLocation> newGeoLocations = new ArrayList<>();
        String queryLower = "";

        if (query != null)
            queryLower = query.toLowerCase();

        if (!geoLocations.isEmpty()) {
            for (GeoLocation geoLocation : geoLocations) {
                if (geoLocation.getGenericTerm().toLowerCase().contains(queryLower)
                        || geoLocation.getGeoGraphicalName().toLowerCase().contains(queryLower)
                        || geoLocation.getProvince().toLowerCase().contains(queryLower)){
                    newGeoLocations.add(geoLocation);
                }
            }
        }

        return newGeoLocations;
    }

    /**
     * Filter data locations directly to the data base
     * @param query
     * @return List<GeoLocation>
     */
    public List<GeoLocation> filterWithDataBase(String query) {
        // Filtering runs in GeoLocationBL, limited to the same countryCode chosen in Init.
        return GeoLocationBL.GetGeoLocationsByCountryCodeFilter(countryCode, query);
    }

    /**
     * Set the filter query for items
     * @param text
     */
    public void setFilterQuery(String text) {
        filterQuery = text;
    }
}
