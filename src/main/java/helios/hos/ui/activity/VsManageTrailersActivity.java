/*
 * Lets the user pick trailers from the stored assets and hands the picked ones back to the calling
 * screen. Each onResume rebuilds the list. InitCollection first merges the ticks from the list
 * being replaced into currentTrailers. It then reloads type 1 assets from AssetBL and ticks each
 * one that matches a selected trailer by number and VIN, ignoring case, after which LoadingEvents
 * binds a fresh adapter and the buttons. The menu can open the asset form, whose returned trailer
 * joins the selection, or start a download task whose callbacks rebuild the list and close the
 * loading dialog. Save returns the ticked rows, while Back and the up arrow return a cancelled
 * result.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.AssetBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsTrailersAdapter;

import interfaces.IDelegateManageAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import tasks.ManageAssetTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class VsManageTrailersActivity extends AppCompatActivity implements IDelegateManageAsset {

	private RecyclerView rvTrailers;
	private MaterialButton mbSave, mbBack;

	private VsTrailersAdapter vsTrailersAdapter;
	/**
	 * Rows shown in the list, rebuilt from AssetBL on each InitCollection; a row's isSelected flag
	 * is its tick.
	 */
	private ArrayList<Asset> trailers;
	/**
	 * Selection carried across rebuilds: read once from the launching intent, then replaced by the
	 * merge in InitCollection and extended by the asset form's result. InitCollection iterates it,
	 * so it must be non-null once read.
	 */
	private List<Asset> currentTrailers;

	private CustomDVIRTemplate templateSelected;
	private AssetSubtype subtypeSelected;
	private Core.RegistrationState stateSelected;

	private AlertDialog alertDialog;
	/**
	 * Set by ShowLoadingDialog; the dialog is not cancelable, so only HideLoadingDialog closes it.
	 */
	private AlertDialog loadingDialog;

	// Adds the trailer created in the asset form to the current selection
	ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

		if (result.getResultCode() == Activity.RESULT_OK) {
			Intent data = result.getData();
			Asset trailerAsset = (Asset) data.getSerializableExtra("TRAILER");
			if (trailerAsset != null) {
				currentTrailers.add(trailerAsset);
				// A trailer already listed is ticked there too, so the rebuild in onResume keeps it.
				for (Asset trailer : trailers) {
					if (trailer.getNumber().equalsIgnoreCase(trailerAsset.getNumber()) && trailer.getVin().equalsIgnoreCase(trailerAsset.getVin())) {
						trailer.setSelected(true);
					}
				}
			}
		}
		result.getResultCode();
	});

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: the list must exist before LoadingEvents hands it to a new adapter, and
		// the views must be looked up before their listeners are set.
		InitCollection();
		LoadingUI();
		LoadingEvents();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vs_manage_trailers);

		ActionBar actionBar = getSupportActionBar();
		// requireNonNull throws at once if the theme supplies no action bar.
		Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.manage_trailers);
	}

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}

	public void InitCollection() {

		// Only the first call reads the intent; later calls keep the selection built so far.
		if (currentTrailers == null) {
			Intent intent = this.getIntent();
			currentTrailers = (ArrayList<Asset>) intent.getSerializableExtra("trailer_selected");
		}

		// Ticks made on the previous list replace whatever currentTrailers held for those trailers.
		if (trailers != null) {
			// Example: currentTrailers holds A and B, and the previous list has A unticked and C
			// ticked, with B not in it. B is kept as unlisted and C as ticked, while A is dropped,
			// giving [B, C].
			ArrayList<Asset> kept = new ArrayList<>();
			for (Asset curTrailer : currentTrailers) {
				boolean listed = false;
				for (Asset oldTrailer : trailers) {
					if (curTrailer.getNumber().equalsIgnoreCase(oldTrailer.getNumber()) && curTrailer.getVin().equalsIgnoreCase(oldTrailer.getVin())) {
						listed = true;
						break;
					}
				}
				if (!listed) {
					kept.add(curTrailer);
				}
			}
			for (Asset oldTrailer : trailers) {
				if (oldTrailer.isSelected()) {
					kept.add(oldTrailer);
				}
			}
			currentTrailers = kept;
		}

		// A new list is built each time, so the previous one survives only through the merge
		// above.
		trailers = new ArrayList<>();

		List<Asset> assetList = AssetBL.GetAssets();
		for (Asset asset : assetList) {

			// type 1: trailer
			if (asset.getType().intValue() == 1) {
				// Stops at the first match; an asset that matches no selected trailer keeps
				// whatever isSelected value AssetBL gave it.
				for (Asset curTrailer : currentTrailers) {
					if (curTrailer.getNumber().equalsIgnoreCase(asset.getNumber()) && curTrailer.getVin().equalsIgnoreCase(asset.getVin())) {
						asset.setSelected(true);
						break;
					}
				}
				trailers.add(asset);
			}
		}
	}

	public void LoadingUI() {
		rvTrailers = findViewById(R.id.rvTrailers);
		mbSave = findViewById(R.id.mbSave);
		mbBack = findViewById(R.id.mbBack);
	}

	public void LoadingEvents() {

		// Each call makes a new adapter over the current trailers list, so a rebuild after a
		// download replaces the rows on screen.
		VsTrailersAdapter adapter = new VsTrailersAdapter(trailers);
		vsTrailersAdapter = adapter;
		rvTrailers.setHasFixedSize(true);
		rvTrailers.setLayoutManager(new LinearLayoutManager(this));
		rvTrailers.setAdapter(adapter);

		mbBack.setOnClickListener(v -> {
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		});

		mbSave.setOnClickListener(v -> {
			Intent intent = new Intent();
			ArrayList<Asset> selectedTrailers = new ArrayList<>();

			// Reads the adapter back from the view, which is the one set by the latest
			// LoadingEvents call.
			vsTrailersAdapter = (VsTrailersAdapter) rvTrailers.getAdapter();
			// Loops up to getItemCount, so only the rows the adapter currently reports are
			// checked.
			for (int i = 0; i < vsTrailersAdapter.getItemCount(); i++) {
				Asset trailer = vsTrailersAdapter.getItem(i);

				if (trailer.isSelected()) {
					selectedTrailers.add(vsTrailersAdapter.getItem(i));
				}
			}

			// The ticked rows go back as a serializable list under the same key the initial
			// selection arrived with.
			intent.putExtra("trailer_selected", selectedTrailers);
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.vs_menu_manage_trailers, menu);

		MenuItem menuItem_add = menu.findItem(R.id.addTrailer);
		menuItem_add.setVisible(true);

		MenuItem searchItem = menu.findItem(R.id.svSearchTrailer);

		// Looks both references up here; if the adapter is not yet set, vsTrailersAdapter stays
		// null and the query listener fills it in later.
		rvTrailers = findViewById(R.id.rvTrailers);
		vsTrailersAdapter = (VsTrailersAdapter) rvTrailers.getAdapter();

		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change fills in at most one missing reference and filters only when both
				// are set, so text typed while either is missing is not applied.
				if (rvTrailers == null) {
					rvTrailers = findViewById(R.id.rvTrailers);
				} else if (vsTrailersAdapter == null) {
					vsTrailersAdapter = (VsTrailersAdapter) rvTrailers.getAdapter();
				} else {
					vsTrailersAdapter.getFilter().filter(newText);
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling; filtering
				// already follows each text change.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// The up arrow behaves like the back key and returns a cancelled result.
			onBackPressed();
		} else if (id == R.id.addTrailer) {

			Intent intent = new Intent(VsManageTrailersActivity.this, VsAssetFormActivity.class);
			// Action 1 is the add-asset code and type 1 the trailer type, matching the codes used
			// elsewhere in this class.
			intent.putExtra("action", 1);
			intent.putExtra("type", 1);
			activityResultLauncher.launch(intent);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		} else if (id == R.id.action_update_asset) {

			Driver driver = MySingleton.getInstance().getActiveDriver();
			Asset lastAsset = AssetBL.GetLastAssets();

			DownloadAssetsRequest downloadAssetsRequest = new DownloadAssetsRequest();
			// Each id falls back to 0 when there is no active driver or home base. The timestamp
			// falls back to 0L when GetLastAssets finds no stored asset.
			downloadAssetsRequest.setHosBillingId(0);
			downloadAssetsRequest.setHosAccountId(driver != null ? driver.getHOSAccountId().intValue() : 0);
			downloadAssetsRequest.setHosClientId(driver != null ? driver.getHosClientId() : 0);
			downloadAssetsRequest.setHosHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
			downloadAssetsRequest.setLastModifiedAssetTimestamp(lastAsset != null ? lastAsset.getTimestamp() : 0L);

			ManageAssetActionRequest request = new ManageAssetActionRequest();
			// action 2: download assets
			request.setAction(2);
			request.setDownloadAssetsRequest(downloadAssetsRequest);

			ManageAssetTaskController controller = new ManageAssetTaskController();
			// The controller reports through the IDelegateManageAsset callbacks below, and each of
			// them hides the loading dialog.
			controller.setListener(this);
			controller.execute(request);

			ShowLoadingDialog(getString(R.string.text_updating_list_assets));

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAddAssetSuccess(ManageAssetActionRequest request) {
		try {
			// Only the first asset in the response is used; a null or empty list leaves the screen
			// open and just hides the dialog.
			if (request != null && request.getAssetList() != null && request.getAssetList().size() > 0) {
				Asset asset = request.getAssetList().get(0);
				asset.setByCarrier(true);
				asset.setSelected(true);
				// The new asset is marked selected and returned at once, ending this screen
				// without going through Save.
				ReturnVehicleActivity(asset);
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("VsManageTrailersActivity:onAddAssetSuccess::", ex.getMessage());
		}

		HideLoadingDialog();
	}

	@Override
	public void onFailure(Throwable thrown, int action) {

		// action 1: add asset
		if (action == 1) {
			try {
				Toast.makeText(this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				Utils.SendErrorToFirebaseCrashlytics("VsManageTrailersActivity:onFailure::", ex.getMessage());
			}
		}

		// Hidden whatever the action, so a failed download also closes its dialog, without a
		// toast.
		HideLoadingDialog();
	}

	@Override
	public void onDownloadAssetSuccess(ManageAssetActionRequest request) {
		if (request != null) {
			try {
				// Rebuilds from the downloaded assets, carrying the current ticks through the
				// merge in InitCollection.
				InitCollection();
				LoadingEvents();
			} catch (Exception ex) {
				Utils.SendErrorToFirebaseCrashlytics("VsManageTrailersActivity:onDownloadAssetSuccess::", ex.getMessage());
			}
		}

		HideLoadingDialog();
	}

	private void ShowLoadingDialog(String message) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_vs_loading, null, false);
		MaterialTextView mtvMessage = view.findViewById(R.id.mtvMessage);
		mtvMessage.setText(message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
		builder.setView(view).setCancelable(false);
		// Each call replaces the field, so HideLoadingDialog can reach only the latest dialog.
		loadingDialog = builder.create();
		loadingDialog.show();
	}

	private void HideLoadingDialog() {
		// Does nothing when no dialog has been shown yet or the last one is already dismissed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void ReturnVehicleActivity(Asset asset) {
		ArrayList<Asset> trailersRecents = new ArrayList<>();
		trailersRecents.add(asset);

		Intent intent = new Intent();
		// Uses the key "Trailers" and a one-item list, unlike Save, which uses "trailer_selected".
		intent.putExtra("Trailers", trailersRecents);
		setResult(Activity.RESULT_OK, intent);

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
