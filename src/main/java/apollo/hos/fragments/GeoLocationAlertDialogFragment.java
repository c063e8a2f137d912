/*
 * Shows a location picker dialog drawn over other apps: a searchable list of geolocations for the
 * driver's country, with Back and Save buttons that report to an IUpdateLocationSelected listener.
 * onCreateDialog runs setupView, initCollection and initRecyclerView in that order before
 * ShowSystemAlert. The order matters because the recycler view and context come from setupView,
 * and the adapter wraps the list that initCollection fills. Typing three or more characters in the
 * search field queries GeoLocationBL, and clearing the field restores the full list. Item taps
 * come back through OnChangedItemLocation, which clears the selection of every other location.
 */
package apollo.hos.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;
import apollo.hos.adapters.LocationAdapter;

import bussinessLogic.GeoLocationBL;

import interfaces.IUpdateItemLocation;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.geolocation.GeoLocation;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class GeoLocationAlertDialogFragment extends DialogFragment implements IUpdateItemLocation {
    private static final String TAG = GeoLocationAlertDialogFragment.class.getSimpleName();
    private AlertDialog alertDialog;
    @Nullable
    private View view = null;
    private String subject;
    private String body;
    private int action;
    private Driver driver;
    private Context context;
    private Activity activity;
    private int expirationTime;

    /**
     * Every location loaded for the country; the empty-query search path restores the list from
     * here.
     */
    private List<GeoLocation> originalList;
    /**
     * Backs the adapter and is filled once, as a copy of originalList.
     */
    private List<GeoLocation> filterList;
    private LocationAdapter adapterLocation;
    private RecyclerView rvLocationList;
    private ImageView ivLocationSearch;
    private EditText etLocationSearch;
    private Button btnBack, btnSave;
    private String filterQuery;
    /**
     * Defaults to USA and is recomputed from the driver's rule set in initCollection;
     * filterWithDataBase queries with this value.
     */
    private String countryCode = Core.CountryCode.USA.getValue();

    /**
     * Must be set before Back is used, because Back calls it without a null check; Save skips the
     * call when it is null.
     */
    private IUpdateLocationSelected listener;

    /**
     * Uses the app theme and adds no dialog buttons of its own; Back and Save live in the inflated
     * view.
     */
    private AlertDialog ShowSystemAlert() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme);
            alertDialogBuilder.setView(view)
                    .setCancelable(false)
                    .setTitle(subject)
                    .setMessage(body);

            alertDialog = alertDialogBuilder.create();

            if (alertDialog.getWindow() != null) {
                if (Build.VERSION.SDK_INT < 26) {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
            // view is set on the created dialog as well as on the builder; it stays null only if
            // setupView failed before inflating.
            if (view != null) {
                alertDialog.setView(view);
            }

            alertDialog.show();

            // Same auto-close as the movement alert. For example, expirationTime 10 dismisses the
            // dialog after 10000 ms if it is still showing.
            if (expirationTime > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Utils.StopSound();

                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, expirationTime * 1000);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowSystemAlert: ", e.getMessage());
        }

        return alertDialog;
    }

    /**
     * The lists are created first, so if the database call throws they stay empty and the adapter
     * still has a list to show; the exception is dropped.
     */
    private void initCollection() {
        try {
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();
            countryCode = Core.CountryCode.USA.getValue();

            if (this.driver != null) {
                // The country comes from the driver's rule set; with no driver the USA code is
                // kept.
                countryCode = Core.CountryCode.getCountryCodeByRuleSetId(this.driver.getRuleSet()).getValue();
            }

            // An empty filter string loads the country's full list, which the empty-query search
            // path reuses later.
            originalList.addAll(GeoLocationBL.GetGeoLocationsByCountryCodeFilter(countryCode, ""));
            filterList.addAll(originalList);
        } catch (Exception e) {

        }
    }

    /**
     * Needs context and rvLocationList from setupView and filterList from initCollection; the
     * fragment itself receives the item changes.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        RecyclerView.ItemDecoration mDividerItemDecoration = new DividerItemDecoration(this.context, mLayoutManager.getOrientation());

        adapterLocation = new LocationAdapter(filterList);
        adapterLocation.setListener(this);
        rvLocationList.setAdapter(adapterLocation);
        rvLocationList.setLayoutManager(mLayoutManager);
        rvLocationList.addItemDecoration(mDividerItemDecoration);
    }

    private void setupView() {
        try {
            // The application context, not the activity, inflates the layout and later builds the
            // dialog.
            this.context = MyApplication.GetAppContext();
            this.activity = getActivity();

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_location_selection, null, true);
            rvLocationList = view.findViewById(R.id.rvLocationList);
            btnBack = view.findViewById(R.id.btnBack);
            btnSave = view.findViewById(R.id.btnSave);
            etLocationSearch = view.findViewById(R.id.etLocationSearch);
            ivLocationSearch = view.findViewById(R.id.ivLocationSearch);

            etLocationSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence filterText, int start, int before, int count) {
                    // The lowercase text is stored on every change, even when no search runs.
                    setFilterQuery(filterText.toString().toLowerCase());
                    // Search from three characters on; an empty field restores the full list
                    if (filterText.toString().length() >= 3) {
                        onQueryLocationSearchChanged(filterText.toString().toLowerCase());
                    } else {
                        // One or two characters change nothing, so typing "ab" leaves the previous
                        // results shown until a third character is added.
                        if (filterText.toString().length() == 0) {
                            onQueryLocationSearchChanged("");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            etLocationSearch.clearFocus();

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back reports a cancel and closes the dialog only while it is showing.
                    if (alertDialog != null) {
                        if (alertDialog.isShowing()) {
                            listener.CancelLocationSelected();
                            alertDialog.dismiss();
                        }
                    }
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing selected, the error appears on the search field and the dialog
                    // stays open. Otherwise the listener gets the location and the dialog closes;
                    // a missing listener or a null location also leaves it open.
                    if (!adapterLocation.isSelected()) {
                        etLocationSearch.setError(getString(R.string.field_required));
                    }else{
                        GeoLocation geoLocation = adapterLocation.getLocationSelected();
                        if (listener != null && geoLocation != null) {
                            listener.OnLocationSelected(geoLocation);
                            if (alertDialog != null) {
                                if (alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            }
                        }
                    }
                }

            });
            // Keeps the soft keyboard from opening automatically over the list.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {

        }
    }

    @Override
    public void OnChangedItemLocation(GeoLocation geoLocation) {
        for (GeoLocation itemLocation : filterList) {
            itemLocation.setSelected((itemLocation.getGeoLocationId() == geoLocation.getGeoLocationId()) ? geoLocation.isSelected() : false);
        }

        for (GeoLocation item : originalList) {
            if (item.getGeoLocationId() == geoLocation.getGeoLocationId()) {
                item.setSelected(geoLocation.isSelected());
            } else {
                item.setSelected(false);
            }
        }

        adapterLocation.setGeoLocationList(filterList);
    }

    /**
     * Case-insensitive substring match on name, province and generic term. A null or empty
     * filterText matches every item, and an empty input list gives an empty result.
     */
    public List<GeoLocation> filter(List<GeoLocation> listItems, String filterText) {
        List<GeoLocation> listFilter = new ArrayList<>();

        filterText = (filterText != null) ? filterText.toLowerCase() : "";

        if (!listItems.isEmpty()) {
            for (GeoLocation item : listItems) {
                String geoGraphicalName = item.getGeoGraphicalName().toLowerCase();
                String province = item.getProvince().toLowerCase();
                String genericTerm = item.getGenericTerm().toLowerCase();

                if (geoGraphicalName.contains(filterText) || province.contains(filterText) || genericTerm.contains(filterText)) {
                    listFilter.add(item);
                }

            }
        }

        return listFilter;
    }

    /**
     * Searches the database for the current countryCode instead of filtering the in-memory lists.
     */
    public List<GeoLocation> filterWithDataBase(String filterText) {
        return GeoLocationBL.GetGeoLocationsByCountryCodeFilter(countryCode, filterText);
    }

    public IUpdateLocationSelected getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        this.setupView();
        this.initCollection();
        this.initRecyclerView();

        return ShowSystemAlert();
    }

    /**
     * A non-empty query replaces the shown list with database results, and an empty one shows a
     * fresh copy of originalList; animateTo then moves the adapter to the new list.
     */
    public void onQueryLocationSearchChanged(String query) {
        List<GeoLocation> filteredModelList = new ArrayList<>();
        if (!query.isEmpty()) {
            filteredModelList = this.filterWithDataBase(query);
        } else {
            filteredModelList.addAll(originalList);
        }

        if (adapterLocation != null) {
            adapterLocation.animateTo(filteredModelList);
        }
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }

    public void setListener(IUpdateLocationSelected listener) {
        this.listener = listener;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }


}
