/*
 * Shows one card per report in a RecyclerView, filled from the ReportService list that was passed
 * in. onBindViewHolder sets each card's colours, texts and icons from the report's fields and
 * wires three click handlers. A certified report's icon fetches or opens its PDF. A DownloadTask
 * reports back to the ViewHolder, whose onDownloadFinished opens the file through viewPDF. An
 * in-progress report's icon or card opens VsDVIRInspectionActivity with the template ids of its
 * assets. Deleting removes the report through ReportBL and reloads the whole list for the current
 * tractor. The context is cast to Activity for transitions, so it must be one.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsDVIRInspectionActivity;

import interfaces.OnDownloadTaskListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import modelClasses.AdditionalDataReportService;
import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import tasks.DownloadTask;

import utils.DialogHandler;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Binds each report to the item_vs_recyclerview_reports layout; the list it shows can be replaced
 * by the delete action.
 */
public class VsReportServiceAdapter extends RecyclerView.Adapter<VsReportServiceAdapter.ViewHolder> {

	/**
	 * Backing data for every position; replaced as a whole after a delete, never edited in place.
	 */
	private List<ReportService> reportServices;
	/**
	 * Used for colours, strings, dialogs and starting activities; the click handlers cast it to
	 * Activity.
	 */
	private Context context;

	@Override
	@SuppressLint({"ResourceAsColor", "SimpleDateFormat", "SetTextI18n", "ResourceType", "UseCompatLoadingForDrawables"})

	public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") int position) {

		// Captured by the lambdas below, so each click acts on the report bound here, not on a
		// re-read of the list.
		final ReportService reportService = reportServices.get(position);
		
		// Background card
		if (reportService.getCondition() >= 2)
			holder.getLlHasErrors().setBackgroundColor(ContextCompat.getColor(context, R.color.cancelSelectedColorCenter));
		else
			holder.getLlHasErrors().setBackgroundColor(ContextCompat.getColor(context, R.color.saveSelectedColorCenter));

		// Codes 1 and 2 both use the driver's data, 3 the mechanic's, and 4 other data. Any other
		// code sets no text in this switch.
		switch (reportService.getLastInspector()) {
		
			case 1:
			case 2:
				AdditionalDataReportService driverData = reportService.getDriverData();
				if (driverData != null && driverData.getName() != null && driverData.getName().length() > 0)
					holder.getMtInspectedBy().setText(driverData.getName());
				else {
					// When the report has no driver name, the active driver's first and last name
					// are used; with no active driver, the DRIVER label is used.
					Driver driver = MySingleton.getInstance().getActiveDriver();
					if (driver != null)
						holder.getMtInspectedBy().setText(driver.getFirstName() + " " + driver.getLastName());
					else
						holder.getMtInspectedBy().setText(DVIReviewer.DRIVER.getValue());
				}
				break;
				
			case 3:
				// An empty or missing mechanic name falls back to the MECHANIC label.
				AdditionalDataReportService mechanicData = reportService.getMechanicData();
				if (mechanicData != null && mechanicData.getName() != null && mechanicData.getName().length() > 0)
					holder.getMtInspectedBy().setText(mechanicData.getName());
				else
					holder.getMtInspectedBy().setText(DVIReviewer.MECHANIC.getValue());
				break;
				
			case 4:
				// An empty or missing name falls back to the OTHER label.
				AdditionalDataReportService otherData = reportService.getOtherData();
				if (otherData != null && otherData.getName() != null && otherData.getName().length() > 0)
					holder.getMtInspectedBy().setText(otherData.getName());
				else
					holder.getMtInspectedBy().setText(DVIReviewer.OTHER.getValue());
		}
		
		// Set date
		Calendar cal = Calendar.getInstance();
		// The timestamp is in seconds; multiplying by 1000L turns it into milliseconds without int
		// overflow, e.g. 1700000000 becomes 1700000000000.
		cal.setTimeInMillis(reportService.getTimestamp() * 1000L);
		// "hh" is the 1-12 hour field, so 12:30 PM prints as "12:30 PM". Locale.ENGLISH keeps the
		// AM/PM marker in English whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
		// Calendar.getInstance uses the device's default time zone, so the same timestamp can
		// print differently on devices in other zones.
		holder.getMtDate().setText(sdf.format(cal.getTime()));
	
		// Set equipment
		holder.getMtEquipment().setText(reportService.getTractorNumber());
		
		// Set Type of Form
		holder.getMtType().setText((reportService.getReportType() == 0 ? DVIRFormType.PRE_TRIP : DVIRFormType.getDVIRFormType(reportService.getReportType())).getValue());
		
		// Set progress button
		if (reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
			// Any progress code at or above CERTIFIED_BY_DRIVER counts as certified: green badge
			// and download icon. Exactly IN_PROGRESS gives a blue badge and an edit icon. Other
			// codes leave the badge and icon as they are.
			holder.getMtProgress().setText(context.getString(DVIRProgress.CERTIFIED_BY_DRIVER.getValue()));
			holder.getMtProgress().setBackground(ContextCompat.getDrawable(context, R.drawable.container_vs_background_green));
			holder.getAcivDownloadReport().setImageResource(R.drawable.ic_vs_download);
			holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
			
		} else if (reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
			holder.getMtProgress().setText(context.getString(DVIRProgress.IN_PROGRESS.getValue()));
			holder.getMtProgress().setBackground(ContextCompat.getDrawable(context, R.drawable.container_vs_background_blue));
			holder.getAcivDownloadReport().setImageResource(R.drawable.ic_vs_edit);
			holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
		}
			
		// Set action of download button
		holder.getAcivDownloadReport().setOnClickListener(v -> {
			
			// Read and set action of download button
			File file;
			// The click handler checks progress again, with a null check, and uses the same
			// thresholds as the badge above.
			if (reportService.getReportProgress() != null && reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
				// The icons are hidden and the spinner shown while the file is found or fetched.
				// Each path below either restores them itself or leaves that to
				// onDownloadFinished.
				holder.getAcivDownloadReport().setVisibility(View.GONE);
				holder.getAcivDelete().setVisibility(View.GONE);
				holder.getPwDownloadProgress().setVisibility(View.VISIBLE);
				
				// An empty full file name means only the plain report exists, so only that file is
				// looked for in the album directory.
				if (reportService.getFileNameFull().isEmpty()) {
					file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
					
					if (!file.exists()) {
						// The holder is the listener, so onDownloadFinished on this row opens the
						// file and restores its icons when the download ends.
						DownloadTask downloadTask = new DownloadTask();
						downloadTask.setHosDriverId(reportService.getHosDriverId());
						downloadTask.setListener(holder);
						downloadTask.execute(reportService.getFileName());
						
					} else {
						// The file is already on disk, so it opens right away and the row goes
						// back to its idle state.
						viewPDF(file);
						holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
						holder.getAcivDelete().setVisibility(View.VISIBLE);
						holder.getPwDownloadProgress().setVisibility(View.GONE);
						
					}
				} else {
					// When the active driver's WiFi value is 0, the user picks between the plain
					// and full report. With no active driver, or any other value, the full report
					// is used directly.
					if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getWiFi() == 0) {
						DialogHandler.showMessage(context,"Report","Choose one option to download the report","Without pictures","With pictures",
								(dialog, which) -> {
									// First button: the plain report, opened if present, otherwise
									// downloaded under getFileName.
									File fileWithoutPictures = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
									if (fileWithoutPictures.exists()) {
										viewPDF(fileWithoutPictures);
										holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
										holder.getAcivDelete().setVisibility(View.VISIBLE);
										holder.getPwDownloadProgress().setVisibility(View.GONE);
									}
									else {
										DownloadTask downloadTask = new DownloadTask();
										downloadTask.setHosDriverId(reportService.getHosDriverId());
										downloadTask.setListener(holder);
										downloadTask.execute(reportService.getFileName());
									}
								},
								(dialog, which) -> {
									// Second button: the full report, using getFileNameFull for
									// both the local path and the download.
									File fileWithPictures = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
									if (fileWithPictures.exists()) {
										viewPDF(fileWithPictures);
										holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
										holder.getAcivDelete().setVisibility(View.VISIBLE);
										holder.getPwDownloadProgress().setVisibility(View.GONE);
									}
									else {
										DownloadTask downloadTask = new DownloadTask();
										downloadTask.setHosDriverId(reportService.getHosDriverId());
										downloadTask.setListener(holder);
										downloadTask.execute(reportService.getFileNameFull());
									}
							});
						
						
						
					} else {
						// Same local-or-download choice as above, but for the full report.
						file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
						if (!file.exists()) {
							DownloadTask downloadTask = new DownloadTask();
							downloadTask.setHosDriverId(reportService.getHosDriverId());
							downloadTask.setListener(holder);
							downloadTask.execute(reportService.getFileNameFull());
							
						} else {
							viewPDF(file);
							holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
							holder.getAcivDelete().setVisibility(View.VISIBLE);
							holder.getPwDownloadProgress().setVisibility(View.GONE);
						}
					}
				}
				
			} else if (reportService.getReportProgress() != null && reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
				// Asset templates by list index: 0 is the tractor, 1 to 3 are trailers. Entries
				// past index 3 are ignored, and any slot with no entry stays null.
				CustomDVIRTemplate customDVIRTemplateTractor = null;
				CustomDVIRTemplate customDVIRTemplateTrailer1 = null;
				CustomDVIRTemplate customDVIRTemplateTrailer2 = null;
				CustomDVIRTemplate customDVIRTemplateTrailer3 = null;
				
				for (int i = 0; i < reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
					if (i == 0)
						customDVIRTemplateTractor = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					else if (i == 1)
						customDVIRTemplateTrailer1 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					else if (i == 2)
						customDVIRTemplateTrailer2 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					else if (i == 3)
						customDVIRTemplateTrailer3 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
				}
						
				// Open dvir
				Intent localIntent = new Intent(context, VsDVIRInspectionActivity.class);
				
				// The form template is looked up by its stored name. Its code is also the fallback
				// template id for every asset slot left null.
				DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());
				
				localIntent.putExtra("FormTemplateId", formTemplate.getCode());
				localIntent.putExtra("TypeOfForm", reportService.getReportType());
				localIntent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
				localIntent.putExtra("TypeOfInspector", reportService.getLastInspector());
				// With two defect entries, for example, the tractor and Trailer1 get their own
				// template ids, while Trailer2 and Trailer3 both get
				// formTemplate.getCode().intValue().
				localIntent.putExtra("TractorTemplateId", customDVIRTemplateTractor != null ? customDVIRTemplateTractor.getTemplateId() : formTemplate.getCode().intValue());
				localIntent.putExtra("Trailer1TemplateId", customDVIRTemplateTrailer1 != null ? customDVIRTemplateTrailer1.getTemplateId() : formTemplate.getCode().intValue());
				localIntent.putExtra("Trailer2TemplateId", customDVIRTemplateTrailer2 != null ? customDVIRTemplateTrailer2.getTemplateId() : formTemplate.getCode().intValue());
				localIntent.putExtra("Trailer3TemplateId", customDVIRTemplateTrailer3 != null ? customDVIRTemplateTrailer3.getTemplateId() : formTemplate.getCode().intValue());

				// overridePendingTransition must follow startActivity to animate that launch,
				// which is why the context is cast to Activity.
				context.startActivity(localIntent);
				((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		
		// Set action of item for open dvir
		holder.itemView.setOnClickListener(v -> {
			// A tap on the card acts only for in-progress reports and sends the same extras as the
			// edit icon path; a change to one should be made to the other.
			if (reportService.getReportProgress() != null && reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
				CustomDVIRTemplate customDVIRTemplateTractor = null;
				CustomDVIRTemplate customDVIRTemplateTrailer1 = null;
				CustomDVIRTemplate customDVIRTemplateTrailer2 = null;
				CustomDVIRTemplate customDVIRTemplateTrailer3 = null;
				
				for (int i = 0; i < reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
					if (i == 0)
						customDVIRTemplateTractor = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					else if (i == 1)
						customDVIRTemplateTrailer1 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					else if (i == 2)
						customDVIRTemplateTrailer2 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
					else if (i == 3)
						customDVIRTemplateTrailer3 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
				}
					
				// Open dvir
				Intent localIntent = new Intent(context, VsDVIRInspectionActivity.class);
				
				DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());
				
				localIntent.putExtra("FormTemplateId", formTemplate.getCode());
				localIntent.putExtra("TypeOfForm", reportService.getReportType());
				localIntent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
				localIntent.putExtra("TypeOfInspector", reportService.getLastInspector());
				localIntent.putExtra("TractorTemplateId", customDVIRTemplateTractor != null ? customDVIRTemplateTractor.getTemplateId() : formTemplate.getCode().intValue());
				localIntent.putExtra("Trailer1TemplateId", customDVIRTemplateTrailer1 != null ? customDVIRTemplateTrailer1.getTemplateId() : formTemplate.getCode().intValue());
				localIntent.putExtra("Trailer2TemplateId", customDVIRTemplateTrailer2 != null ? customDVIRTemplateTrailer2.getTemplateId() : formTemplate.getCode().intValue());
				localIntent.putExtra("Trailer3TemplateId", customDVIRTemplateTrailer3 != null ? customDVIRTemplateTrailer3.getTemplateId() : formTemplate.getCode().intValue());

				context.startActivity(localIntent);
				((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		// Set visibility and action of delete button
		holder.getAcivDelete().setVisibility(reportService.getReportProgress() > DVIRProgress.CERTIFIED_BY_DRIVER.getCode() ? View.GONE : View.VISIBLE);
		// The delete icon is hidden only for progress above CERTIFIED_BY_DRIVER, so it still shows
		// for reports at exactly that code and below.
		holder.getAcivDelete().setOnClickListener(v -> {
			
			// The position was fixed at bind time, so it is checked again. getReportService
			// returns null when the position is outside the current list, and the handler then
			// does nothing.
			final ReportService currentReportService = getReportService(position);

			if (currentReportService == null)
				return;

			// Deletion happens only after the user accepts; cancel just dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomAlertDialog);
			
			builder.setCancelable(true)
					.setTitle(context.getString(R.string.warning))
					.setMessage(context.getString(R.string.text_delete_dvir_report))
					.setNegativeButton(context.getString(R.string.cancel),
							(dialog, which) -> dialog.dismiss())
					.setPositiveButton(context.getString(R.string.accept),
							(dialog, which) -> {
								
								// Delete from db
								ReportBL.delete(currentReportService.getLocalDVIRReportId());
								
								// Update list - refresh
								reportServices = ReportBL.GetDVIRAllReports(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
								// The list was replaced as a whole from the database for the
								// current vehicle's tractor, so the full data set is marked
								// changed, not one removed item.
								notifyDataSetChanged();

								// Close dialog
								dialog.dismiss();
							});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		});
	}
	
	/**
	 * Keeps the given list and context as they are; later deletes replace this list reference.
	 */
	public VsReportServiceAdapter(List<ReportService> reportServices, Context context) {
		this.reportServices= reportServices;
		this.context = context;
	}
	
	/**
	 * Bounds-checked lookup: returns null for a null list or an out-of-range position, where
	 * getItem would throw.
	 */
	private ReportService getReportService(int position) {
		
		if (reportServices != null && position >= 0 && position < reportServices.size())
			return reportServices.get(position);

		return null;
	}
	
	/**
	 * Holds one card's views. It is also the DownloadTask listener, so a finished download updates
	 * the row that started it.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements OnDownloadTaskListener {

		/**
		 * Its background colour shows the condition: 2 or more uses the cancel colour, lower
		 * values the save colour.
		 */
		private final LinearLayoutCompat llHasErrors;
		private final AppCompatImageView acivDownloadReport;
		private final AppCompatImageView acivDelete;
		private final MaterialTextView mtType;
		private final MaterialTextView mtEquipment;
		private final MaterialTextView mtInspectedBy;
		private final MaterialTextView mtProgress;
		private final MaterialTextView mtDate;
		/**
		 * Shown in place of the download and delete icons while a report is fetched.
		 */
		private final ProgressBar pwDownloadProgress;

		@SuppressLint("CutPasteId")
		public ViewHolder(View view) {
			super(view);
			// Each view is looked up once here, so binding does no findViewById calls.
			llHasErrors = view.findViewById(R.id.llHasErrors);
			mtType = view.findViewById(R.id.mtType);
			mtEquipment = view.findViewById(R.id.mtEquipment);
			mtInspectedBy = view.findViewById(R.id.mtInspectedBy);
			mtProgress = view.findViewById(R.id.mtProgress);
			mtDate = view.findViewById(R.id.mtDate);
			acivDownloadReport = view.findViewById(R.id.acivDownloadReport);
			acivDelete = view.findViewById(R.id.acivDelete);
			pwDownloadProgress = view.findViewById(R.id.pwDownloadProgress);
		}
		public AppCompatImageView getAcivDelete() {
			return acivDelete;
		}
		public AppCompatImageView getAcivDownloadReport() {
			return acivDownloadReport;
		}
		public LinearLayoutCompat getLlHasErrors() {
			return llHasErrors;
		}
		public MaterialTextView getMtDate() {
			return mtDate;
		}
		
		public MaterialTextView getMtEquipment() {
			return mtEquipment;
		}
		public MaterialTextView getMtInspectedBy() {
			return mtInspectedBy;
		}
		public MaterialTextView getMtProgress() {
			return mtProgress;
		}
		
		public MaterialTextView getMtType() {
			return mtType;
		}
		public ProgressBar getPwDownloadProgress() {
			return pwDownloadProgress;
		}
		/**
		 * The path is taken relative to the album directory, the same place the click handler
		 * looks for local files.
		 */
		@Override
		public void onDownloadFinished(String path) {
			
			// A null or empty path hides the spinner and shows both icons again.
			if (path == null || "".equals(path)) {
				acivDownloadReport.setVisibility(View.VISIBLE);
				acivDelete.setVisibility(View.VISIBLE);
				pwDownloadProgress.setVisibility(View.GONE);
				
			} else {
				File file = new File(Utils.getAlbumStorageDirHOS() + "/" + path);
				viewPDF(file);
				acivDownloadReport.setVisibility(View.VISIBLE);
				acivDelete.setVisibility(View.VISIBLE);
				// The opened File is kept as the download icon's tag after a successful download.
				acivDownloadReport.setTag(file);
				pwDownloadProgress.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Static, so it launches the viewer through the application context, which is why
	 * FLAG_ACTIVITY_NEW_TASK is added. A file that does not exist opens nothing.
	 */
	private static void viewPDF(File file) {
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			// NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Uri uri;
			// Below Android N a file URI is passed as is. From N on, exposing file URIs to other
			// apps throws, so a FileProvider content URI is used with a read grant. Its authority
			// must match the provider declared for the app.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				uri = Uri.fromFile(file);
			} else {
				uri = FileProvider.getUriForFile(MyApplication.GetAppContext(), "el.HoursOfService.fileprovider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			intent.setDataAndType(uri, "application/pdf");
			// When no app can display PDFs, the user is told so.
			try {
				MyApplication.GetAppContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No PDF viewer app
				Toast.makeText(MyApplication.GetAppContext(), "Unable to open the PDF report", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Unlike getReportService, this does no bounds check and throws for a bad position.
	 */
	public ReportService getItem(int position) {
		return reportServices.get(position);
	}
	@Override
	public int getItemCount() {
		return reportServices.size();
	}
	/**
	 * The position serves as the id, so ids change whenever the list is reloaded.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Each position gets its own view type, and RecyclerView pools holders by type, so a holder is
	 * only reused for the same position. onCreateViewHolder ignores the type and inflates the same
	 * layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the item view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_reports, parent, false);
		return new ViewHolder(view);
	}
}
