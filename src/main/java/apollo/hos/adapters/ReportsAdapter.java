/*
 * Shows DVIR reports in a RecyclerView in which position 0 is always drawn as a header row of
 * column titles and each later position shows one report. Binding fills in the date in the
 * driver's time zone, the tractor number, the form type, a status badge, the inspector name and a
 * defect colour. The row's action icon opens or downloads the PDF for certified reports, or
 * reopens InspectionActivity for in-progress ones. Downloads go through DownloadTask with the
 * row's holder as listener, and onDownloadFinished then opens the file through viewPDF. Deleting a
 * report reloads the whole list from ReportBL and puts an empty ReportService back at index 0 so
 * the header row survives.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.InspectionActivity;
import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.pnikosis.materialishprogress.ProgressWheel;

import interfaces.OnDownloadTaskListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.AdditionalDataReportService;
import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.AssetDVIRDefect;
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

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ReportViewHolder> {
    /**
     * Read by every ReportViewHolder constructor for its time zone, so it must be set before the
     * first holder is created.
     */
    private Driver driver;
    /**
     * Index 0 is rendered as the header no matter what it holds; real reports start at index 1.
     */
    private List<ReportService> reportServices;

    /**
     * Acts as its own download listener, so a finished DownloadTask restores the icon and spinner
     * of the same row that started it.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder implements OnDownloadTaskListener {
        private final Context context;
        private SimpleDateFormat dateFormat;
        private final TextView reportDate;
        final ImageView downloadReport;
        final ProgressWheel progressWheel;
        private LinearLayout llDefectStatus;
        private TextView tvTractorNumber;
        private TextView tvReportType;
        private TextView tvInspectorName;
        private TextView tvStatus;
        private TextView tvHeaderStatus;
        private ImageView ivDeleteReport;
        private RelativeLayout rlContainer;

        public ReportViewHolder(View view) {
            super(view);
            context = view.getContext();
            reportDate = (TextView) view.findViewById(R.id.tv_report_date);
            downloadReport = (ImageView) view.findViewById(R.id.iv_download_report);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            // The pattern gives a 12-hour clock with an AM/PM marker and the zone name in
            // parentheses, with Locale.US fixing the marker text.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            llDefectStatus = view.findViewById(R.id.llDefectStatus);
            rlContainer = view.findViewById(R.id.rlContainer);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvTractorNumber = view.findViewById(R.id.tvTractorNumber);
            tvReportType = view.findViewById(R.id.tvReportType);
            tvInspectorName = view.findViewById(R.id.tvInspectorName);
            tvHeaderStatus = view.findViewById(R.id.tvHeaderStatus);
            ivDeleteReport = view.findViewById(R.id.ivDeleteReport);
        }

        /**
         * A null report leaves the recycled views exactly as they were. The holder argument is the
         * same object as this, passed so the nested listeners can name it explicitly.
         */
        public void bind(ReportService reportService, int position, ReportViewHolder holder) {
            if (reportService != null) {
                // The header row hides every action and status view and swaps the cell texts for
                // column titles in bold.
                if (position == 0)
                {
                    downloadReport.setVisibility(View.GONE);
                    ivDeleteReport.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    llDefectStatus.setVisibility(View.INVISIBLE);
                    tvStatus.setVisibility(View.GONE);
                    tvHeaderStatus.setVisibility(View.VISIBLE);
                    tvTractorNumber.setText(context.getText(R.string.tractor_number));
                    tvReportType.setText(R.string.text_inspection_type);
                    tvInspectorName.setText(R.string.text_inspector);
                    reportDate.setText(R.string.text_date_inspected);
                    rlContainer.setBackground(ContextCompat.getDrawable(context, R.color.statusDisabledColorStart));
                    tvHeaderStatus.setTypeface(Typeface.DEFAULT_BOLD);
                    tvTractorNumber.setTypeface(Typeface.DEFAULT_BOLD);
                    tvReportType.setTypeface(Typeface.DEFAULT_BOLD);
                    tvInspectorName.setTypeface(Typeface.DEFAULT_BOLD);
                    reportDate.setTypeface(Typeface.DEFAULT_BOLD);
                }
                else
                {
                    // Because holders are recycled, every visibility, background and typeface the
                    // header branch changes is reset here. Otherwise a former header holder would
                    // keep its grey background and bold text.
                    tvHeaderStatus.setVisibility(View.GONE);
                    rlContainer.setBackground(null);
                    downloadReport.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.INVISIBLE);
                    llDefectStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvTractorNumber.setTypeface(Typeface.DEFAULT);
                    tvReportType.setTypeface(Typeface.DEFAULT);
                    tvInspectorName.setTypeface(Typeface.DEFAULT);
                    reportDate.setTypeface(Typeface.DEFAULT);
                    // The timestamp is in seconds, so it is scaled to milliseconds in long
                    // arithmetic. For example, 1700000000 becomes 1700000000000.
                    reportDate.setText(dateFormat.format(new Date(reportService.getTimestamp() * 1000L)));
                    tvTractorNumber.setText(reportService.getTractorNumber());
                    // A report type of 0 falls back to the pre-trip form; any other code is looked
                    // up.
                    DVIRFormType typeDVIR = DVIRFormType.PRE_TRIP;
                    if (reportService.getReportType() != 0)
                        typeDVIR = DVIRFormType.getDVIRFormType(reportService.getReportType());
                    tvReportType.setText(typeDVIR.getValue());
                    // The status is chosen by progress code. Any value at or above the certified
                    // code shows the certified badge and a download icon, the exact in-progress
                    // code shows a blue badge and an edit icon, and anything else clears the badge
                    // and the icon.
                    if (reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                        tvStatus.setText(context.getString(DVIRProgress.CERTIFIED_BY_DRIVER.getValue()));
                        tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.green_style));
                        downloadReport.setImageResource(R.drawable.baseline_cloud_download_black);
                    } else if (reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
                        tvStatus.setText(context.getString(DVIRProgress.IN_PROGRESS.getValue()));
                        tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_style));
                        downloadReport.setImageResource(R.drawable.baseline_create_white);
                    } else {
                        tvStatus.setText("");
                        tvStatus.setBackground(null);
                        downloadReport.setImageDrawable(null);
                    }
                    // Inspector type codes: 1 and 2 use driver data, 3 mechanic, 4 other
                    switch (reportService.getLastInspector()) {
                        case 1:
                        case 2:
                            AdditionalDataReportService additionalDataReportService = reportService.getDriverData();
                            // The driver's own name is used only when it is non-empty. Otherwise
                            // the active driver's first and last name are shown, and if there is
                            // no active driver the generic driver label is used.
                            if (additionalDataReportService != null && additionalDataReportService.getName() != null && additionalDataReportService.getName().length() > 0) {
                                tvInspectorName.setText(additionalDataReportService.getName());
                            } else {
                                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                                if (activeDriver != null)
                                    tvInspectorName.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());
                                else
                                    tvInspectorName.setText(DVIReviewer.DRIVER.getValue());
                            }
                            break;
                        case 3:
                            AdditionalDataReportService additionalMechanicDataReportService = reportService.getMechanicData();
                            if (additionalMechanicDataReportService != null && additionalMechanicDataReportService.getName() != null && additionalMechanicDataReportService.getName().length() > 0) {
                                tvInspectorName.setText(additionalMechanicDataReportService.getName());
                            } else {
                                tvInspectorName.setText(DVIReviewer.MECHANIC.getValue());
                            }
                            break;
                        case 4:
                            AdditionalDataReportService additionalOtherDataReportService = reportService.getOtherData();
                            if (additionalOtherDataReportService != null && additionalOtherDataReportService.getName() != null && additionalOtherDataReportService.getName().length() > 0) {
                                tvInspectorName.setText(additionalOtherDataReportService.getName());
                            } else {
                                tvInspectorName.setText(DVIReviewer.OTHER.getValue());
                            }
                            break;
                    }
                    // A condition of 2 or more colours the defect strip with color_off; for
                    // example, 1 gives color_driving.
                    if (reportService.getCondition() >= 2)
                        llDefectStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.color_off));
                    else
                        llDefectStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.color_driving));
                    // The report is fetched again at click time because a delete can replace
                    // reportServices after this row was bound.
                    downloadReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReportService reportService = getReportService(position);
                            // Certified reports swap the icon for the spinner before any file
                            // work, and each branch below either opens a local copy and swaps back
                            // at once or leaves the spinner until onDownloadFinished.
                            if (reportService != null && reportService.getReportProgress() != null && reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                                downloadReport.setVisibility(View.INVISIBLE);
                                progressWheel.setVisibility(View.VISIBLE);
                                // An empty full file name means there is only the plain PDF. A
                                // copy already in the HOS album directory is opened directly;
                                // otherwise it is downloaded for this driver.
                                if (reportService.getFileNameFull().isEmpty()) {
                                    File pdfFile = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                                    if (pdfFile.exists()) {
                                        viewPDF(pdfFile);
                                        downloadReport.setVisibility(View.VISIBLE);
                                        progressWheel.setVisibility(View.INVISIBLE);
                                    } else {
                                        DownloadTask downloadTask = new DownloadTask();
                                        downloadTask.setHosDriverId(reportService.getHosDriverId());
                                        // The holder is passed as listener so onDownloadFinished
                                        // runs against this row's views.
                                        downloadTask.setListener(holder);
                                        downloadTask.execute(reportService.getFileName());
                                    }
                                } else {
                                    // When the active driver's WiFi value is 0, the user picks
                                    // between the two PDFs. The first listener opens or fetches
                                    // getFileName and the second getFileNameFull. The spinner is
                                    // already showing while the dialog is open.
                                    if (MySingleton.getInstance().getActiveDriver().getWiFi() == 0) {
                                        DialogHandler.showMessage(context, "Report", "Choose one option to download the report",
                                                "Without pictures", "With pictures", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        File pdfFile = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                                                        if (pdfFile.exists()) {
                                                            viewPDF(pdfFile);
                                                            holder.downloadReport.setVisibility(View.VISIBLE);
                                                            holder.progressWheel.setVisibility(View.INVISIBLE);
                                                        } else {
                                                            DownloadTask downloadTask = new DownloadTask();
                                                            downloadTask.setHosDriverId(reportService.getHosDriverId());
                                                            downloadTask.setListener(holder);
                                                            downloadTask.execute(reportService.getFileName());
                                                        }
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        File pdfFile = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                                                        if (pdfFile.exists()) {
                                                            viewPDF(pdfFile);
                                                            holder.downloadReport.setVisibility(View.VISIBLE);
                                                            holder.progressWheel.setVisibility(View.INVISIBLE);
                                                        } else {
                                                            DownloadTask downloadTask = new DownloadTask();
                                                            downloadTask.setHosDriverId(reportService.getHosDriverId());
                                                            downloadTask.setListener(holder);
                                                            downloadTask.execute(reportService.getFileNameFull());
                                                        }
                                                    }
                                                });

                                    } else {
                                        // With any non-zero WiFi value the full PDF is used
                                        // without asking.
                                        File pdfFile = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                                        if (pdfFile.exists()) {
                                            viewPDF(pdfFile);
                                            downloadReport.setVisibility(View.VISIBLE);
                                            progressWheel.setVisibility(View.INVISIBLE);
                                        } else {
                                            DownloadTask downloadTask = new DownloadTask();
                                            downloadTask.setHosDriverId(reportService.getHosDriverId());
                                            downloadTask.setListener(holder);
                                            downloadTask.execute(reportService.getFileNameFull());
                                        }
                                    }
                                }
                            } else if (reportService != null && reportService.getReportProgress() != null && reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
                                CustomDVIRTemplate templateCTractor = null;
                                CustomDVIRTemplate templateTrailer1 = null;
                                CustomDVIRTemplate templateTrailer2 = null;
                                CustomDVIRTemplate templateTrailer3 = null;
                                // The first four asset defects map in order to the tractor and
                                // trailers 1 to 3, and entries past index 3 are ignored. For
                                // example, with two defects the tractor and trailer 1 get stored
                                // templates, while trailers 2 and 3 fall back to the form template
                                // code.
                                for (int i = 0; i < reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                                    AssetDVIRDefect assetDVIRDefect = reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i);
                                    int localId = assetDVIRDefect.getTemplateId();
                                    if (i == 0) {
                                        templateCTractor = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(localId);
                                    } else if (i == 1) {
                                        templateTrailer1 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(localId);
                                    } else if (i == 2) {
                                        templateTrailer2 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(localId);
                                    } else if (i == 3) {
                                        templateTrailer3 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(localId);
                                    }
                                }
                                Intent intent = new Intent(context, InspectionActivity.class);
                                // The form template is resolved by its stored name, and its code
                                // is the fallback for any asset template not found.
                                DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());
                                intent.putExtra("TypeOfInspector", reportService.getLastInspector());
                                intent.putExtra("TypeOfForm", reportService.getReportType());
                                intent.putExtra("FormTemplateId", DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate()).getCode());
                                intent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                                intent.putExtra("TractorTemplateId", templateCTractor != null ? templateCTractor.getTemplateId() : formTemplate.getCode());
                                intent.putExtra("Trailer1TemplateId", templateTrailer1 != null ? templateTrailer1.getTemplateId() : formTemplate.getCode());
                                intent.putExtra("Trailer2TemplateId", templateTrailer2 != null ? templateTrailer2.getTemplateId() : formTemplate.getCode());
                                intent.putExtra("Trailer3TemplateId", templateTrailer3 != null ? templateTrailer3.getTemplateId() : formTemplate.getCode());
                                context.startActivity(intent);
                            }
                        }
                    });

                    // A long press offers the same delete confirmation as the delete icon.
                    rlContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ReportService reportService = getReportService(position);
                            if (reportService != null) {
                                DialogHandler.showMessage(context,
                                        context.getString(R.string.warning), context.getString(R.string.text_delete_dvir_report), true,
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // After deleting, the list is rebuilt for the current
                                        // vehicle's tractor number. An empty report is inserted at
                                        // index 0 because position 0 is always drawn as the
                                        // header. The full refresh rebinds every row, so captured
                                        // positions match the new list.
                                        ReportBL.delete(reportService.getLocalDVIRReportId());
                                        reportServices = ReportBL.GetDVIRAllReports(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                                        ReportService emptyReport = new ReportService();
                                        reportServices.add(0, emptyReport);
                                        notifyDataSetChanged();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                            // Returning true consumes the long press so no ordinary click follows
                            // it.
                            return true;
                        }
                    });
                    // The delete icon is hidden only when progress is strictly above the certified
                    // code; a report exactly at the certified code still shows it.
                    ivDeleteReport.setVisibility(reportService.getReportProgress() > DVIRProgress.CERTIFIED_BY_DRIVER.getCode() ? View.GONE : View.VISIBLE);
                    ivDeleteReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReportService reportService = getReportService(position);
                            if (reportService != null) {
                                DialogHandler.showMessage(context,
                                        context.getString(R.string.warning), context.getString(R.string.text_delete_dvir_report), true,
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ReportBL.delete(reportService.getLocalDVIRReportId());
                                        reportServices = ReportBL.GetDVIRAllReports(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                                        ReportService emptyReport = new ReportService();
                                        reportServices.add(0, emptyReport);
                                        notifyDataSetChanged();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        /**
         * A non-empty file name is opened from the HOS album directory and stored as the icon's
         * tag. A null or empty name only restores the icon, and the spinner is hidden in both
         * cases.
         */
        @Override
        public void onDownloadFinished(String fileName) {
            if (fileName != null && !fileName.isEmpty()) {
                File pdfFile = new File(Utils.getAlbumStorageDirHOS() + "/" + fileName);
                viewPDF(pdfFile);
                downloadReport.setVisibility(View.VISIBLE);
                downloadReport.setTag(pdfFile);
            } else {
                downloadReport.setVisibility(View.VISIBLE);
            }
            progressWheel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A bounds-checked lookup returns null for a missing list or an out-of-range index, which the
     * click handlers check before acting.
     */
    private ReportService getReportService(int position) {
        if (reportServices != null && position >= 0 && position < reportServices.size())
            return reportServices.get(position);
        else return null;
    }

    /**
     * The driver must be non-null, since each holder's constructor calls driver.TimeZone().
     */
    public ReportsAdapter(List<ReportService> reportServices, Driver driver) {
        this.reportServices = reportServices;
        this.driver = driver;
    }

    /**
     * Does nothing when the file is missing. The intent is started from the application context
     * rather than an activity, which is why FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void viewPDF(File file) {
        if (!file.exists())
            return;
        Intent pdfIntent = new Intent();
        pdfIntent.setAction(Intent.ACTION_VIEW);
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 a FileProvider content URI with a read grant is used; older versions receive
        // a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Any failure, such as no app being able to handle application/pdf, is caught and shown as
        // a toast instead of crashing.
        try {
            Uri path = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file) : FileProvider.getUriForFile(MyApplication.GetAppContext(), "el.HoursOfService.fileprovider", file);
            pdfIntent.setDataAndType(path, "application/pdf");
            MyApplication.GetAppContext().startActivity(pdfIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MyApplication.GetAppContext(), "Unable to open the PDF report", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the header slot at index 0 and requires reportServices to be
        // non-null.
        return reportServices.size();
    }

    @NonNull
    @Override
    public ReportsAdapter.ReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int index) {
        Context context = viewGroup.getContext();
        int layoutIdForListItem = R.layout.list_item_report_new;
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;
        // The parent is passed so the row gets proper layout params, but it is not attached
        // because RecyclerView attaches rows itself.
        View view = inflater.inflate(layoutIdForListItem, viewGroup, shouldAttachToParentImmediately);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportsAdapter.ReportViewHolder reportViewHolder, int position) {
        // Passes the holder a second time so its nested listeners can use it as the download
        // listener.
        reportViewHolder.bind(getReportService(position), position, reportViewHolder);
    }

    /**
     * Replaces the list and rebinds all rows. The caller's list must reserve index 0 for the
     * header, since that position is never drawn as a report.
     */
    public void setReportServices(List<ReportService> reportServices) {
        this.reportServices = reportServices;
        notifyDataSetChanged();
    }
}
