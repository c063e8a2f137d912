/*
 * Produces a driver's Canadian ELD records export in two forms: a PDF report and a sectioned CSV
 * data file protected by line and file check values. For the PDF, CreateELDRecordsPDF walks the
 * export period one day at a time and renders that day's chart image. It then asks ExportBL to
 * fill the logbook report held by eldDataFile and hands off to detailLogData, which copies the
 * day's driver, font and formats into fields before calling the table builders in a fixed order.
 * The builders take only the Document and read eldDataFile, drv and small from fields, so
 * CreateELDRecordsPDF and detailLogData must set those first. CreateELDRecordsCSV reads its own
 * ELDDataFile argument: it builds header, user and CMV lines, routes the driver's and the
 * vehicles' events into per-section buffers, sums every line check value into one checksum and
 * writes the sections in a fixed order. One shared instance comes from getInstance, so field
 * values carry over from one export to the next.
 */
package apollo.hos.export;

import android.annotation.SuppressLint;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExportBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ELDInformation;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventDataCheckValues;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventType;
import modelClasses.export.LogbookCMV;
import modelClasses.export.LogbookEvent;
import modelClasses.export.LogbookHeader;
import modelClasses.export.LogbookHeaderUnidentified;
import modelClasses.export.LogbookRemark;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.LogbookChart;
import utilsGraph.TimeFormatter;

/** The Class ExportDataManagerCanada. */
public class ExportDataManagerCanada {

	/** The drv. */
	private Driver drv;

	/** The Constant TAG. */
	private static final String TAG = "ExportDataManagerCanada";

	/** The document. */
	private Document document;

	/** The export data manager. */
	private static ExportDataManagerCanada exportDataManagerCanada;

	/** The data acum. */
	private DriverAcum driverAcum;

	/** The small font. */
	private Font small;

	/** The big header font. */
	private Font bigHeader;

	/** The cal. */
	private Calendar cal;

	/** The data format. */
	private SimpleDateFormat dateFormat;

	/** The time format. */
	private SimpleDateFormat timeFormat;

	/** The start date. */
	private long startDate;

	/** The end date. */
	private long endDate;

	/** The cell. */
	private PdfPCell cell = null;

	/** The driven miles. */
	private double drivenMiles;

	/** The file comment. */
	private String fileComment;

	/** The record date. */
	private Date recordDate;

	/** The my img. */
	private Image myImg;

    /**
     * Report source shared by the PDF section builders, which reach the day's data through
     * getLogbookReport() or getLogbookReportUnidentified(). It is assigned only at the start of
     * CreateELDRecordsPDF. CreateELDRecordsCSV uses a parameter of the same name and leaves this
     * field unchanged. On an instance where no PDF export has run yet the field is still null, so
     * a section builder called then throws inside its own try block and adds nothing.
     */
    private ELDDataFile eldDataFile;

	/**
	 * Creates the additional hours.
	 *
	 * @param doc the doc
	 */
	private void CreateAdditionalHours(Document doc) {
		try {
			// header
			PdfPTable table = new PdfPTable(9);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font basicStyle;
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			basicStyle.setStyle(Font.BOLD);
			basicStyle.setColor(BaseColor.WHITE);

			cell = new PdfPCell(new Phrase("Additional Hours not recorded", basicStyle));
			cell.setBackgroundColor(BaseColor.DARK_GRAY);
			cell.setColspan(9);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Date", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Work shift\nStart\n(HH:MM)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Work shift\nEnd\n(HH:MM)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total Hours\n(On-Duty)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total Hours\n(Off-Duty)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("CMV", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Record\nStatus", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Record\nOrigin", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Seq.\nID", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			for (int i = 0; i < 10; i++) {
				BaseColor backgroundColor = BaseColor.WHITE;
				if (i % 2 == 0) {
					backgroundColor = BaseColor.WHITE;
				} else {
					backgroundColor = BaseColor.LIGHT_GRAY;
				}

				cell = new PdfPCell(new Phrase("11-18-18", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Value 2", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Value 3", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Value 4", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Value 5", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Value 7", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Value 11", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Value 12", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Value 13", small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(backgroundColor);
				table.addCell(cell);
			}

			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEnginePowerUpShutDown: ", e.getMessage());
		}
	}

	/**
	 * Creates the Comment Remark Annotations.
	 *
	 * @param doc the doc
	 */
	private void CreateCommentRemarksAnnotations(Document doc) {
		// The whole section runs inside one try and the table reaches the document only at the
		// end. Any failure while reading remarks or building rows therefore drops the entire
		// section instead of leaving a half-built table, and the catch reports the message to
		// Crashlytics.
		try {
            // These remarks belong to the logbook report that ExportBL.CreateLogbookReportData
            // filled for the day now being printed. An empty list still produces the title band
            // and the header row with no data rows beneath them.
            List<LogbookRemark> remarks = eldDataFile.getLogbookReport().getRemarks();

            // drv is set by detailLogData (and by CreateELDRecordsCSV). A null driver throws here,
            // and the section is left out.
            TimeZone tmzHOS = TimeZone.getTimeZone(drv.TimeZone());

            // Local formatters shadow the dateFormat and timeFormat fields set by detailLogData
            // and render in the driver's HOS time zone. For a driver whose zone is five hours
            // behind UTC, an instant at 05:30:00 UTC prints as 00:30:00 on the previous calendar
            // day if that crosses midnight.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(tmzHOS);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(tmzHOS);

            drv.getDistanceUnitCode();

			// Nine columns fit one row exactly: Date, Time and Seq. No. take one each, the comment
			// takes three, and Edit Date, Edit Time and Edit Username take one each, so
			// 1+1+1+3+1+1+1 = 9. Every data row repeats these spans so its cells stay under the
			// matching headers.
			PdfPTable table = new PdfPTable(9);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font basicStyle;
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			basicStyle.setStyle(Font.BOLD);
			basicStyle.setColor(BaseColor.WHITE);

			// The title cell spans all nine columns, so it fills the first row alone and the
			// column headers start on a fresh row.
			cell = new PdfPCell(new Phrase("Comments, Remarks and Annotations", basicStyle));
			cell.setBackgroundColor(BaseColor.DARK_GRAY);
			cell.setColspan(9);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Date\n(MM-DD-YY)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Time\n(HH:MM:SS)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Seq.\nNo.", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Comment or Annotation", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Edit Date\n(MM-DD-YY)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Edit Time\n(HH:MM:SS)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Edit Username\n(originator)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// Rows alternate starting with white at i = 0 and light gray at i = 1. Unlike the
			// event sections, no white record-date row sits above them, so the first remark is
			// white.
			for (int i = 0; i < remarks.size(); i++) {
                LogbookRemark remark = remarks.get(i);

				BaseColor backgroundColor = BaseColor.WHITE;
				if (i % 2 == 0) {
					backgroundColor = BaseColor.WHITE;
				} else {
					backgroundColor = BaseColor.LIGHT_GRAY;
				}

                // The first three cells come from the remark's ...Original getters, and the two
                // edit cells further along come from getDate and getTime. Both pairs use the same
                // zone-aware formatters, which matches the header's split between the commented
                // record and the edit that added the remark.
                cell = new PdfPCell(new Phrase(remark.getDateOriginal(dateFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(remark.getTimeOriginal(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(remark.getEventSequenceIdOriginal(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // The comment text spans three columns like its header, which keeps the row total
                // at nine.
                cell = new PdfPCell(new Phrase(remark.getRemark(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(3);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(remark.getDate(dateFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(remark.getTime(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // The last cell carries the user name, closing the nine-column row so the next
                // remark starts a new row.
                cell = new PdfPCell(new Phrase(remark.getUserName(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);
			}

			// The blank paragraph after the table separates this section from the next one in the
			// page flow.
			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailDutyStatus: ", e.getMessage());
		}
	}

	/**
	 * Creates the engine power up shut down.
	 *
	 * @param doc the doc
	 */
	private void CreateEnginePowerUpShutDown(Document doc) {
		// Same structure as the other event sections: read the list, build the title, header and
		// record-date rows, append one row per event, and add the table to the document only at
		// the end.
		try {
            // getList4 holds the engine power-up and shut-down rows that ExportBL prepared for the
            // current day.
            List<LogbookEvent> events = eldDataFile.getLogbookReport().getEvents().getList4();

            TimeZone tmzHOS = TimeZone.getTimeZone(drv.TimeZone());

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(tmzHOS);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(tmzHOS);

            drv.getDistanceUnitCode();

			// Thirteen columns: Date & Time 1, Event 2, Geo-Location 3, Latitude/Longitude 2,
			// distance since last coordinates 1, CMV 1, total distance 1, total hours 1 and Seq.
			// ID 1. That gives 1+2+3+2+1+1+1+1+1 = 13.
			PdfPTable table = new PdfPTable(13);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font basicStyle;
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			basicStyle.setStyle(Font.BOLD);
			basicStyle.setColor(BaseColor.WHITE);

			cell = new PdfPCell(new Phrase("Engine Power Up and Shut Down", basicStyle));
			cell.setBackgroundColor(BaseColor.DARK_GRAY);
			cell.setColspan(13);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Date & Time", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Event", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Geo-Location", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\nlast val\nCoord.", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("CMV", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Hours\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Seq.\nID", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            // This starting color belongs to the record-date row just below. The loop then
            // reassigns the variable for each event row.
            BaseColor backgroundColor = BaseColor.WHITE;

            // The first data row shows the report's record date, followed by empty cells with the
            // same spans as the headers. That is 1 + 2 + 3 + seven single cells = 13, so the row
            // closes exactly and event rows beneath list only the time of day.
            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            cell.setColspan(2);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setColspan(3);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

			// Because the record-date row above is white, event rows start with light gray at i =
			// 0 and white at i = 1, which keeps the stripes alternating down the whole table.
			for (int i = 0; i < events.size(); i++) {
                LogbookEvent event = events.get(i);

				if (i % 2 == 0) {
					backgroundColor = BaseColor.LIGHT_GRAY;
				} else {
					backgroundColor = BaseColor.WHITE;
				}

                // Only the HH:mm:ss time goes in the Date & Time column; the date appears once, in
                // the record-date row above.
                cell = new PdfPCell(new Phrase(event.getTime(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventDescription(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                cell.setColspan(2);
                table.addCell(cell);

                // The location text spans three columns to match its header, and latitude and
                // longitude then take one column each, together filling the two-column Latitude,
                // Longitude header.
                cell = new PdfPCell(new Phrase(event.getGeoLocation(), small));
                cell.setColspan(3);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getLatitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getLongitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // The stored distance goes through Utils.ConvertMilesToKm and then Math.round, so
                // a converted value of 16.4 prints as 16 and 16.5 prints as 17.
                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getTractorNumber(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // Total distance gets the same convert-then-round treatment as the distance since
                // the last coordinates.
                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getTotalDistance()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // Total hours go through String.valueOf without rounding, so the cell shows
                // whatever precision the stored double carries.
                cell = new PdfPCell(new Phrase(String.valueOf(event.getTotalHours()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventSequenceId(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);
			}

			// Adding the table only after every row is built keeps a failing event from leaving a
			// partial section in the PDF.
			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEnginePowerUpShutDown: ", e.getMessage());
		}
	}

	/**
	 * Creates the event detail deferral cycle jurisdiction.
	 *
	 * @param doc the doc
	 */
	private void CreateEventDetailDeferralCycleJurisdiction(Document doc) {
		// Builds the section for changes in cycle, changes in operating zone and off-duty time
		// deferrals, using the same title, header, record-date and striped-row pattern as the
		// other event tables.
		try {
            // getList3 holds the cycle, operating zone and deferral rows that ExportBL prepared
            // for the current day.
            List<LogbookEvent> events = eldDataFile.getLogbookReport().getEvents().getList3();

            TimeZone tmzHOS = TimeZone.getTimeZone(drv.TimeZone());

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(tmzHOS);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(tmzHOS);

            drv.getDistanceUnitCode();

			// Thirteen columns again but split differently from the engine table: Date & Time 1,
			// Event 3, Geo-Location 2, Latitude/Longitude 2, distance 1, CMV 1, Record Status 1,
			// Record Origin 1 and Seq. ID 1, totalling 13.
			PdfPTable table = new PdfPTable(13);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font basicStyle;
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			basicStyle.setStyle(Font.BOLD);
			basicStyle.setColor(BaseColor.WHITE);

			cell = new PdfPCell(new Phrase("Change in Driver's Cycle. Change in Operating Zone, Off-Duty Time Deferral", basicStyle));
			cell.setBackgroundColor(BaseColor.DARK_GRAY);
			cell.setColspan(13);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Date & Time", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Event", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Geo-Location", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\nlast val\nCoord.", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("CMV", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Record\nStatus", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Record\nOrigin", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Seq.\nID", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            BaseColor backgroundColor = BaseColor.WHITE;

            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            // After the one-column date cell, the empty cells span 3 and 2 and are followed by
            // seven single cells, so 1 + 3 + 2 + 7 = 13 and the row ends exactly at the table
            // width.
            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            cell.setColspan(3);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

			// Stripes start light gray at i = 0 because the record-date row above is white.
			for (int i = 0; i < events.size(); i++) {
                LogbookEvent event = events.get(i);

				if (i % 2 == 0) {
					backgroundColor = BaseColor.LIGHT_GRAY;
				} else {
					backgroundColor = BaseColor.WHITE;
				}

                cell = new PdfPCell(new Phrase(event.getTime(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // The event description spans three columns here, one more than in the engine
                // table, and the geo-location spans two.
                cell = new PdfPCell(new Phrase(event.getEventDescription(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                cell.setColspan(3);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getGeoLocation(), small));
                cell.setColspan(2);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getLatitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getLongitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getTractorNumber(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // Record status and record origin are printed as their raw numeric values through
                // String.valueOf.
                cell = new PdfPCell(new Phrase(String.valueOf(event.getEventStatus()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(event.getEventOrigin()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventSequenceId(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);
			}

			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailDutyStatus: ", e.getMessage());
		}
	}

	/**
	 * Creates the event detail duty status.
	 *
	 * @param doc the doc
	 */
	private void CreateEventDetailDutyStatus(Document doc) {
		// Builds the main duty-status table, which lists duty changes, intermediate logs and
		// special driving conditions, in the same pattern as the other event sections.
		try {
            // getList1 holds the duty-status, intermediate-log and special-condition rows that
            // ExportBL prepared for the current day.
            List<LogbookEvent> events = eldDataFile.getLogbookReport().getEvents().getList1();

            TimeZone tmzHOS = TimeZone.getTimeZone(drv.TimeZone());

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(tmzHOS);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(tmzHOS);

            drv.getDistanceUnitCode();

			// Fourteen columns: Date & Time 1, Event 1, Geo-Location 2, Latitude/Longitude 2, then
			// distance, CMV, accumulated distance, elapsed hours, total distance, Record Status,
			// Record Origin and Seq. ID at one column each, so 1+1+2+2+8 = 14.
			PdfPTable table = new PdfPTable(14);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font basicStyle;
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			basicStyle.setStyle(Font.BOLD);
			basicStyle.setColor(BaseColor.WHITE);

			cell = new PdfPCell(new Phrase("Changes in driver's Duty Status, Intermediate Logs and Special Driving Conditions (Personal Use & Yard Moves)", basicStyle));
			cell.setBackgroundColor(BaseColor.DARK_GRAY);
			cell.setColspan(14);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Date & Time", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Event", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Geo-Location", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\nlast val\ncoord.", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("CMV", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\n(Accum.).", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Hours\n(Elapsed)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Record\nStatus", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Record\nOrigin", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Seq.\nID.", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            // The record-date row uses one date cell, one empty event cell, a two-column empty
            // location cell and ten single empty cells, so 1+1+2+10 = 14 and the event rows start
            // on a fresh line.
            BaseColor backgroundColor = BaseColor.WHITE;

            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

			// Event rows alternate light gray then white, the reverse of the white record-date row
			// above them.
			for (int i = 0; i < events.size(); i++) {
                LogbookEvent event = events.get(i);

				if (i % 2 == 0) {
					backgroundColor = BaseColor.LIGHT_GRAY;
				} else {
					backgroundColor = BaseColor.WHITE;
				}

                cell = new PdfPCell(new Phrase(event.getTime(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventDescription(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getGeoLocation(), small));
                cell.setColspan(2);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getLatitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getLongitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getTractorNumber(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // Accumulated distance goes through the same Utils.ConvertMilesToKm and Math.round
                // pair used for the other distance columns.
                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceAccum()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // Elapsed hours are passed to Utils.roundTwoDecimals with the pattern "#.#". The
                // unidentified-driver table prints the same field with plain String.valueOf
                // instead.
                cell = new PdfPCell(new Phrase(String.valueOf(Utils.roundTwoDecimals(event.getHoursAccum(), "#.#")), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // Total distance closes the distance columns, followed by status, origin and
                // sequence id, which complete the fourteen columns.
                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getTotalDistance()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(event.getEventStatus()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(event.getEventOrigin()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventSequenceId(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);
			}

			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailDutyStatus: ", e.getMessage());
		}
	}

	/**
	 * Creates the event detail duty status unidentified.
	 *
	 * @param doc the doc
	 */
	private void CreateEventDetailDutyStatusUnidentified(Document doc) {
		// Mirrors CreateEventDetailDutyStatus column for column, but reads its events from the
		// unidentified-driver report.
		try {
             // getList1 of the unidentified report is the list that detailLogDataForUnidentified
             // checks before calling this method, so this table is built only when it has at least
             // one row.
             List<LogbookEvent> events = eldDataFile.getLogbookReportUnidentified().getEvents().getList1();

            TimeZone tmzHOS = TimeZone.getTimeZone(drv.TimeZone());

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(tmzHOS);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(tmzHOS);

			// Uses the same fourteen-column layout as the driver's duty-status table, so both
			// tables line up when printed one after the other.
			PdfPTable table = new PdfPTable(14);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font basicStyle;
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			basicStyle.setStyle(Font.BOLD);
			basicStyle.setColor(BaseColor.WHITE);

			cell = new PdfPCell(new Phrase("Changes in Unidentified Driver\u2019s Duty Status and Intermediate Logs", basicStyle));
			cell.setBackgroundColor(BaseColor.DARK_GRAY);
			cell.setColspan(14);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Date & Time", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Event", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Geo-Location", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\nlast val\ncoord.", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("CMV", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\n(Accum.).", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Hours\n(Elapsed)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Record\nStatus", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Record\nOrigin", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Seq.\nID.", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            BaseColor backgroundColor = BaseColor.WHITE;

            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(backgroundColor);
            table.addCell(cell);

			// Stripes start light gray at i = 0 because the record-date row above is white.
			for (int i = 0; i < events.size(); i++) {
                LogbookEvent event = events.get(i);

				if (i % 2 == 0) {
					backgroundColor = BaseColor.LIGHT_GRAY;
				} else {
					backgroundColor = BaseColor.WHITE;
				}

                cell = new PdfPCell(new Phrase(event.getTime(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventDescription(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getGeoLocation(), small));
                cell.setColspan(2);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getLatitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getLongitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getTractorNumber(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceAccum()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                // Elapsed hours here are printed with String.valueOf and no rounding pattern, so
                // every stored decimal digit appears.
                cell = new PdfPCell(new Phrase(String.valueOf(event.getHoursAccum()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getTotalDistance()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(event.getEventStatus()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(event.getEventOrigin()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventSequenceId(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(backgroundColor);
                table.addCell(cell);

			}

			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailDutyStatusUnidentified: ", e.getMessage());
		}
	}

	/**
	 * Creates the header.
	 *
	 * @param doc the doc
	 */
    @SuppressLint("DefaultLocale")
    private void CreateHeader(Document doc) {
		// Builds the eight-column summary block at the top of each day: record date and location,
		// driver and co-driver, power units and trailers, carrier, operating zone and cycle, and
		// ELD status. Each band is a gray label row followed by a value row with identical column
		// spans.
		try {
            // The header object comes from the logbook report that
            // ExportBL.CreateLogbookReportData filled for this day, so it must be filled before
            // this method runs.
            LogbookHeader logbookHeader = eldDataFile.getLogbookReport().getHeader();

			// Every label row and value row in this table adds up to eight columns; changing one
			// span without changing its partner cell shifts every later cell.
			PdfPTable table = new PdfPTable(8);
			table.setWidthPercentage(100);

			// First label row: record date 1, day start 1, UTC offset 1, location 2, file comment
			// 1 and current date and time 2, totalling 8.
			cell = new PdfPCell(new Phrase("Date of RODS\n(MM-DD-YY)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Day Starting Time\n(HH:MM:SS)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("UTC Time Zone Offset\n(HH:MM)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Current Location\n(latitude, longitude)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Output File Comment", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Current Date and Time\n(MM-DD-YY HH:MM:SS)", small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			// The value row that follows repeats those spans: three single cells, then a
			// two-column location, a single comment cell and a two-column current date and time.
			table.addCell(cell = new PdfPCell(new Phrase(logbookHeader.getRecordDate(), small)));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);

			table.addCell(cell = new PdfPCell(new Phrase(logbookHeader.getDayStartingTime(), small)));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);

			table.addCell(cell = new PdfPCell(new Phrase(logbookHeader.getUtcTimeZoneOffset(), small)));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);

            String currentLocation;
			// An empty location or the literal "Unknown" prints a blank first line followed by
			// "(M, M)" in place of coordinates. Any other value prints the location text with the
			// header's latitude and longitude, for example "name\n(lat, lon)".
			if (logbookHeader.getCurrentLocation().length() == 0 || "Unknown".equals(logbookHeader.getCurrentLocation()))
			    currentLocation = String.format("%s\n(%s, %s)", "", "M", "M");
			else
                currentLocation = String.format("%s\n(%s, %s)", logbookHeader.getCurrentLocation(), logbookHeader.getLatitude(), logbookHeader.getLongitude());

            // The location cell spans two columns to sit under its two-column label.
            cell = new PdfPCell(new Phrase(currentLocation, small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			table.addCell(cell = new PdfPCell(new Phrase(logbookHeader.getFileComment(), small)));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);

			cell = new PdfPCell(new Phrase(logbookHeader.getCurrentDatetime(), small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// DRIVER SECTION - BEGIN
			cell = new PdfPCell(new Phrase("Driver Name\n(Last, First)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Driver ID\n(UserName)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Exempt Driver Status\n(E:Exempt, 0:No)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Driver License\n(No and Jurisdiction)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Co-Driver Name(Last, First)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Co-Driver ID\n(Username)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			// The driver's name prints as "Last, First" from the header's last-name and name
			// fields.
			cell = new PdfPCell(new Phrase(String.format("%s, %s", logbookHeader.getDriverLastName(), logbookHeader.getDriverName()), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getDriverUserName(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getExemptDriverStatus(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// The license cell combines number and jurisdiction as "number (jurisdiction)" and
			// spans two columns. Unlike the unidentified header, an empty jurisdiction still
			// produces the parentheses.
			cell = new PdfPCell(new Phrase(String.format("%s (%s)", logbookHeader.getDriverLicenceNumber(), logbookHeader.getDriverLicenceJurisdiction()), small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            // The co-driver name stays blank unless the co-driver first-name field is non-null and
            // non-empty; otherwise it prints as "Last, First" like the driver.
            String cdiver_name = "";
            if (logbookHeader.getCoDriverName() != null && logbookHeader.getCoDriverName().length() > 0)
                cdiver_name = String.format("%s, %s", logbookHeader.getCoDriverLastName(), logbookHeader.getCoDriverName());

            cell = new PdfPCell(new Phrase(cdiver_name, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getCoDriverUserName(), small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// TRACTOR SECTION - BEGIN
			cell = new PdfPCell(new Phrase("Power Unit Number\n(ID or License No. & Jurisdiction)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("VIN\n(Power Unit)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total Vehicle Distance\n(Start - End of the Day)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance today\n(km)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Cur. Total Distance\n(km)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Cur. Total Engine Hours\n(hours)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Trailer Number\n(ID or License No. & Jurisdiction)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			// number each tractor in order
            int i = 1;
            // Each per-tractor string collects one "(n) value" line per tractor, numbered from 1
            // in list order. Two tractors numbered 101 and 202 give "(1) 101\n(2) 202\n", and the
            // VIN, odometer and distance strings use the same numbers so a reader can match lines
            // across cells.
            String tractorNumbers = "";
			String vins = "";
			String startEndOdometers = "";
			String distanceToday = "";
			String currentTotalDistance = "";
			String currentTotalEngineHours = "";
			String trailers = "";

            // Every tractor that appears in the day's header adds one line to each of the four
            // multi-line cells.
            for (LogbookCMV cmv : logbookHeader.getTractors()) {
                tractorNumbers += String.format("(%d) %s", i, cmv.getNumber()) + '\n';
                vins += String.format("(%d) %s", i, cmv.getVin()) + '\n';
                // Start and end odometers are each converted and rounded before being joined,
                // giving lines such as "(1) 1000 - 1250".
                String startOdometer = String.valueOf(Math.round(Utils.ConvertMilesToKm(cmv.getStartOdometer())));
                String endOdometer = String.valueOf(Math.round(Utils.ConvertMilesToKm(cmv.getEndOdometer())));
                startEndOdometers += String.format("(%d) %s - %s", i, startOdometer, endOdometer) + '\n';
                // Distance today gets the same convert-and-round treatment, so a converted value
                // of 249.6 prints as "(1) 250".
                long distanceToDay = Math.round(Utils.ConvertMilesToKm(cmv.getDistanceToday()));
                distanceToday += String.format("(%d) %s", i, distanceToDay) + '\n';
                i++;
            }

            // A trailer number already present in the collected text is not appended again, so a
            // trailer attached to several CMV records is listed once, one number per line.
            for (LogbookCMV cmv : logbookHeader.getTrailerNumber()) {
                if (!trailers.contains(cmv.getNumber()))
                    trailers += String.format("%s", cmv.getNumber()) + '\n';
            }

			// Current total distance and engine hours come from the first tractor in the list, not
			// from a sum over all tractors.
			if (logbookHeader.getTractors() != null && logbookHeader.getTractors().size() > 0) {
                // A rounded total distance of zero or less prints as an empty cell, not "0".
                int curTotDistance = (int) Math.round(Utils.ConvertMilesToKm(logbookHeader.getTractors().get(0).getCurrentTotalDistance()));
                currentTotalDistance = curTotDistance > 0 ? String.valueOf(curTotDistance) : "";
                // Engine hours follow the same rule: 0 leaves the cell empty, and a positive value
                // prints through String.valueOf without rounding.
                double curTotEngineHours = logbookHeader.getTractors().get(0).getTotalEngineHours();
				currentTotalEngineHours = curTotEngineHours > 0 ? String.valueOf(curTotEngineHours) : "";
			}

			// The seven value cells follow the label order exactly, and the trailer cell spans two
			// columns like its label.
			cell = new PdfPCell(new Phrase(tractorNumbers, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(vins, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(startEndOdometers, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(distanceToday, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(currentTotalDistance, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(currentTotalEngineHours, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(trailers, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			// TRACTOR SECTION - END

			// CARRIER OFFICE SECTION - BEGIN
			cell = new PdfPCell(new Phrase("Carrier Name", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Home Terminal\n(Address)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Principal Place of Business\n(Address)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setColspan(2);
			table.addCell(cell);

			// This gray empty three-column cell only completes the label row; the white filler
			// further down completes the value row.
			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getCarrierName(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getHomeBaseAddress(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getCarrierAddress(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			// Operating zone, cycle, workshift hours, cycle hours and remaining hours take one
			// column each and the deferral label takes three, making 8.
			cell = new PdfPCell(new Phrase("Operating Zone\n(1, 2 or 3)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Cycle\n(7 or 14)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total Hours\n(in Workshift)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total Hours\n(in Cycle)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Remaining Hours\n(in Cycle)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Off-Duty Time Deferral (Status and time deferred)\n(0:none, 1: Day 1, 2: Day 2 -- Time deferred: HH:MM)", small));
			cell.setColspan(3);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			// Operating zone and cycle are printed as numbers through String.valueOf, and the
			// three hour totals are taken directly as the strings the header already holds.
			cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getOperatingZone()), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getCycle()), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getTotalHoursShift(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getTotalHoursCycle(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getRemainingHoursCycle(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getOffDutyTimeDeferral(), small));
			cell.setColspan(3);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// ELD band: diagnostic status, unidentified records, malfunction status, identifier,
			// provider and certification at one column each, and the authentication value at two,
			// totalling 8.
			cell = new PdfPCell(new Phrase("Data Diagnostic Status\n(Status & Diagnostic Code)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Unidentified Driving Records\n(0:none, 1:active)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Malfunction Status\n(Status & Malfunction Code)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("ELD Identifier", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("ELD Provider", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("ELD Certification", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("ELD Authentication Value", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

            // A null or empty diagnostic map prints "0". Otherwise each entry becomes one line in
            // the form "status (Code code)", in the map's iteration order, and the "0" is dropped.
            Map<String, Core.DiagnosticCode> diagnostics = logbookHeader.getDataDiagnosticStatus();
            String strDiagnosticStatus = "0";
            if (diagnostics != null && diagnostics.size() > 0) {
                strDiagnosticStatus = "";
                for (Map.Entry<String, Core.DiagnosticCode> item : diagnostics.entrySet()) {
                    strDiagnosticStatus += String.format("%s (Code %s)", item.getValue().getStatus(), item.getValue().getCode()) + '\n';
                }
            }

			cell = new PdfPCell(new Phrase(strDiagnosticStatus, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// The unidentified driving records indicator is printed as its raw value through
			// String.valueOf.
			cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getUnidentifiedDrivingRecords()), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            // Malfunctions follow the same rule as diagnostics: "0" when the map is null or empty,
            // one "status (Code code)" line per entry otherwise.
            Map<String, Core.MalfunctionCode> malfunctions = logbookHeader.getDataMalfunctionStatus();
            String strMalfunctionStatus = "0";
			if (malfunctions != null && malfunctions.size() > 0) {
                strMalfunctionStatus = "";
                for (Map.Entry<String, Core.MalfunctionCode> item : malfunctions.entrySet()) {
                    strMalfunctionStatus += String.format("%s (Code %s)", item.getValue().getStatus(), item.getValue().getCode()) + '\n';
                }
            }

			cell = new PdfPCell(new Phrase(strMalfunctionStatus, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getEldIdentifier(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getEldProvider(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getEldCertificationId(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// The authentication value spans two columns, which closes the last eight-column row.
			cell = new PdfPCell(new Phrase(logbookHeader.getEldAuthenticationValue(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			// The header table and a blank line are added together at the end, so a failure
			// anywhere above leaves the day without a header block.
			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));


		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateHeader: ", e.getMessage());
		}
	}

	/**
	 * Creates the header Unidentified.
	 *
	 * @param doc the doc
	 */
	@SuppressLint("DefaultLocale")
    private void CreateHeaderUnidentified(Document doc) {
		// Builds the same eight-column block as CreateHeader, but from the unidentified-driver
		// report. It differs in three places: the license cell, the total distance cell and the
		// engine hours cell.
		try {
            // This header comes from getLogbookReportUnidentified, which
            // ExportBL.CreateUnidentifiedLogbookReportData fills for the day before
            // detailLogDataForUnidentified calls this method.
            LogbookHeaderUnidentified logbookHeader = eldDataFile.getLogbookReportUnidentified().getHeader();

			// The column spans match CreateHeader row for row, so both header blocks share one
			// visual grid.
			PdfPTable table = new PdfPTable(8);
			table.setWidthPercentage(100);

			cell = new PdfPCell(new Phrase("Date of RODS\n(MM-DD-YY)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Day Starting Time\n(HH:MM:SS)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("UTC Time Zone Offset\n(HH:MM)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Current Location\n(latitude, longitude)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Output File Comment", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Current Date and Time\n(MM-DD-YY HH:MM:SS)", small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			table.addCell(cell = new PdfPCell(new Phrase(logbookHeader.getRecordDate(), small)));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);

			table.addCell(cell = new PdfPCell(new Phrase(logbookHeader.getDayStartingTime(), small)));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);

			table.addCell(cell = new PdfPCell(new Phrase(logbookHeader.getUtcTimeZoneOffset(), small)));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);

			String currentLocation;
            // The location rule is the same as in the driver header: empty or "Unknown" prints a
            // blank line and "(M, M)", and anything else prints the text with latitude and
            // longitude.
            if (logbookHeader.getCurrentLocation().length() == 0 || "Unknown".equals(logbookHeader.getCurrentLocation()))
                currentLocation = String.format("%s\n(%s, %s)", "", "M", "M");
            else
                currentLocation = String.format("%s\n(%s, %s)", logbookHeader.getCurrentLocation(), logbookHeader.getLatitude(), logbookHeader.getLongitude());

			cell = new PdfPCell(new Phrase(currentLocation, small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			table.addCell(cell = new PdfPCell(new Phrase(logbookHeader.getFileComment(), small)));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);

			cell = new PdfPCell(new Phrase(logbookHeader.getCurrentDatetime(), small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// DRIVER SECTION - BEGIN
			cell = new PdfPCell(new Phrase("Driver Name\n(Last, First)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Driver ID\n(UserName)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Exempt Driver Status\n(E:Exempt, 0:No)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Driver License\n(No and Jurisdiction)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Co-Driver Name(Last, First)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Co-Driver ID\n(Username)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(String.format("%s, %s", logbookHeader.getDriverLastName(), logbookHeader.getDriverName()), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getDriverUserName(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getExemptDriverStatus(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            // The jurisdiction is shown in parentheses only when it is non-null and non-empty;
            // otherwise the cell holds the license number alone, so no "()" appears.
            if (logbookHeader.getDriverLicenceJurisdiction() != null && logbookHeader.getDriverLicenceJurisdiction().length() > 0) {
                cell = new PdfPCell(new Phrase(String.format("%s (%s)", logbookHeader.getDriverLicenceNumber(), logbookHeader.getDriverLicenceJurisdiction()), small));
            } else {
                cell = new PdfPCell(new Phrase(String.format("%s", logbookHeader.getDriverLicenceNumber()), small));
            }

            cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			String cdiver_name = "";
			if (logbookHeader.getCoDriverName() != null && logbookHeader.getCoDriverName().length() > 0)
				cdiver_name = String.format("%s, %s", logbookHeader.getCoDriverLastName(), logbookHeader.getCoDriverName());

			cell = new PdfPCell(new Phrase(cdiver_name, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getCoDriverUserName(), small));
			cell.setColspan(2);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// TRACTOR SECTION - BEGIN
			cell = new PdfPCell(new Phrase("Power Unit Number\n(ID or License No. & Jurisdiction)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("VIN\n(Power Unit)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total Vehicle Distance\n(Start - End of the Day)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance today\n(km)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Cur. Total Distance\n(km)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Cur. Total Engine Hours\n(hours)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Trailer Number\n(ID or License No. & Jurisdiction)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			// number each tractor in order
			int i = 1;
			// These strings collect the same numbered "(n) value" lines as in CreateHeader, one
			// line per tractor.
			String tractor_numbers = "";
			String vins = "";
			String start_end_odometers = "";
			String distance_today = "";
			String current_total_distance = "";
			String current_total_engine_hours = "";
			String trailers = "";

			// Each tractor adds its number, VIN, converted start-end odometers and converted
			// distance today under the same running index.
			for (LogbookCMV tractor : logbookHeader.getTractors()) {

				tractor_numbers += String.format("(%d) %s", i, tractor.getNumber()) + '\n';
				vins += String.format("(%d) %s", i, tractor.getVin()) + '\n';

				String start = String.valueOf(Math.round(Utils.ConvertMilesToKm(tractor.getStartOdometer())));
				String end = String.valueOf(Math.round(Utils.ConvertMilesToKm(tractor.getEndOdometer())));

				start_end_odometers += String.format("(%d) %s - %s", i, start, end) + '\n';

				long distanceKm = Math.round(Utils.ConvertMilesToKm(tractor.getDistanceToday()));
				distance_today += String.format("(%d) %s", i, distanceKm) + '\n';

				i++;
			}

			// Trailer numbers are collected with the same skip-if-already-listed rule as the
			// driver header.
			for (LogbookCMV trailer : logbookHeader.getTrailerNumber()) {
				if (!trailers.contains(trailer.getNumber()))
					trailers += String.format("%s", trailer.getNumber()) + '\n';
			}

			// Unlike the driver header, total distance and engine hours are printed even when
			// zero, so a first tractor with no recorded distance shows "0".
			if (logbookHeader.getTractors() != null && logbookHeader.getTractors().size() > 0) {

				current_total_distance = String.valueOf(Math.round(Utils.ConvertMilesToKm(logbookHeader.getTractors().get(0).getCurrentTotalDistance())));
				current_total_engine_hours = String.valueOf(logbookHeader.getTractors().get(0).getTotalEngineHours());
			}

			cell = new PdfPCell(new Phrase(tractor_numbers, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(vins, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(start_end_odometers, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(distance_today, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(current_total_distance, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(current_total_engine_hours, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(trailers, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			// TRACTOR SECTION - END

			// CARRIER OFFICE SECTION - BEGIN
			cell = new PdfPCell(new Phrase("Carrier Name", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Home Terminal\n(Address)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Principal Place of Business\n(Address)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getCarrierName(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getHomeBaseAddress(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getCarrierAddress(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Operating Zone\n(1, 2 or 3)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Cycle\n(7 or 14)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total Hours\n(in Workshift)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total Hours\n(in Cycle)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Remaining Hours\n(in Cycle)", small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Off-Duty Time Deferral (Status and time deferred)\n(0:none, 1: Day 1, 2: Day 2 -- Time deferred: HH:MM)", small));
			cell.setColspan(3);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getOperatingZone()), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getCycle()), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getTotalHoursShift(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getTotalHoursCycle(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getRemainingHoursCycle(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getOffDutyTimeDeferral(), small));
			cell.setColspan(3);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Data Diagnostic Status\n(Status & Diagnostic Code)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Unidentified Driving Records\n(0:none, 1:active)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Malfunction Status\n(Status & Malfunction Code)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("ELD Identifier", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("ELD Provider", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("ELD Certification", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("ELD Authentication Value", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

            // The diagnostic and malfunction cells use the same "0" default and the same per-entry
            // "status (Code code)" lines as the driver header.
            Map<String, Core.DiagnosticCode> diagnostics = logbookHeader.getDataDiagnosticStatus();
            String strDiagnosticStatus = "0";
            if (diagnostics != null && diagnostics.size() > 0) {
                strDiagnosticStatus = "";
                for (Map.Entry<String, Core.DiagnosticCode> item : diagnostics.entrySet()) {
                    strDiagnosticStatus += String.format("%s (Code %s)", item.getValue().getStatus(), item.getValue().getCode()) + '\n';
                }
            }

            cell = new PdfPCell(new Phrase(strDiagnosticStatus, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getUnidentifiedDrivingRecords()), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            Map<String, Core.MalfunctionCode> malfunctions = logbookHeader.getDataMalfunctionStatus();
            String strMalfunctionStatus = "0";
            if (malfunctions != null && malfunctions.size() > 0) {
                strMalfunctionStatus = "";
                for (Map.Entry<String, Core.MalfunctionCode> item : malfunctions.entrySet()) {
                    strMalfunctionStatus += String.format("%s (Code %s)", item.getValue().getStatus(), item.getValue().getCode()) + '\n';
                }
            }

            cell = new PdfPCell(new Phrase(strMalfunctionStatus, small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getEldIdentifier(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getEldProvider(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getEldCertificationId(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(logbookHeader.getEldAuthenticationValue(), small));
			cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			// The table is added to the document only after all rows are complete, so a failure
			// part-way leaves out the entire block.
			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));


		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateHeaderUnidentified: ", e.getMessage());
		}
	}

	/**
	 * Creates the log detail for the unidentified driver.
	 *
	 * @param doc the doc
	 */
	private void CreateLogDetailForDriverUnidentified(Document doc) {

        // Appends the unidentified-driver pages after the driver's own days. It loops over the
        // same export period a day at a time, renders a chart from the unidentified chart source,
        // fills the unidentified report for that day and calls detailLogDataForUnidentified.
        try {
            Date sd;
            long sTime, eTime;
            Image tmp;

            // Starting a new page keeps the unidentified profile title from landing on the last
            // driver page.
            doc.newPage();

            // The bigHeader field is set again here, so this title keeps the 14-point bold font
            // even when the method runs on its own.
            bigHeader = new Font(FontFamily.TIMES_ROMAN, 14, Font.BOLD);
            doc.add(new Phrase("Unidentified Driver Profile", bigHeader));
            doc.add(new Paragraph(Chunk.NEWLINE));

            // This calendar is passed to detailLogDataForUnidentified, which stores it in the cal
            // field; the day stepping below uses the separate GregorianCalendar d.
            Calendar cal = Calendar.getInstance();

            sd = eldDataFile.getStartDate();

            // The app client and vehicle profile come from the shared singleton, so they reflect
            // the app's current state, not values stored in eldDataFile.
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // The unidentified Driver object is derived from drv, the last driver stored by
            // detailLogData. This method therefore needs the driver pages to be built first.
            Driver currentDriver = DriverBL.GetDriverUnidentified(hosClient, drv, vehicleProfile);

            // All formats and the day calendar below use the time zone of this unidentified Driver
            // object, so its days start at its own local midnight.
            TimeZone timeZone = TimeZone.getTimeZone(currentDriver.TimeZone());

            // "MMddyy" and "HH:mm" are the formats handed to detailLogDataForUnidentified.
            // dateFormat2 is built but is not passed on.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
            dateFormat.setTimeZone(timeZone);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            dateFormat2.setTimeZone(timeZone);

            SimpleDateFormat output = new SimpleDateFormat("HH:mm", Locale.US);
            output.setTimeZone(TimeZone.getTimeZone(currentDriver.TimeZone()));
            GregorianCalendar d = new GregorianCalendar(timeZone);

            // Days are stepped with GregorianCalendar.add(DATE, 1) in the driver's zone, so each
            // step keeps the local wall-clock time even across a daylight-saving change. A day
            // that starts at local midnight and has 23 hours still ends at the next local
            // midnight.
            while (sd.getTime() < eldDataFile.getEndDate().getTime()) {
                d.setTime(sd);
                // sTime and eTime are the day's bounds in epoch seconds, taken before and after
                // the one-day add; for a 24-hour day they differ by 86400.
                sTime = d.getTimeInMillis() / 1000;

                // After this add, d holds the start of the next day, which becomes the next loop's
                // start at the bottom of the loop.
                d.add(Calendar.DATE, 1);
                eTime = d.getTimeInMillis() / 1000;

                // Chart rendering is tried twice with the same inputs. If the second attempt also
                // fails, tmp becomes null and the day's page is built without a chart image.
                try {
                    LogbookChart chart = new LogbookChart(eldDataFile.getmChartUnidentified(), currentDriver, sd);
                    LineChart newChart = chart.getGraph();
                    this.drivenMiles = chart.getDrivenMiles();

                    tmp = Utils.startGraph(newChart);
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateLogDetailForDriverUnidentified: ", ex.getMessage());

                    // The retry builds a new LogbookChart for the same day and driver; a success
                    // here replaces drivenMiles just like the first attempt would have.
                    try {
                        LogbookChart chart = new LogbookChart(eldDataFile.getmChartUnidentified(), currentDriver, sd);
                        LineChart newChart = chart.getGraph();
                        this.drivenMiles = chart.getDrivenMiles();

                        tmp = Utils.startGraph(newChart);
                    } catch (Exception ex2) {
                        tmp = null;

                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateLogDetailForDriverUnidentified: ", ex2.getMessage());
                    }
                }

                // The unidentified report for this day must be filled before
                // detailLogDataForUnidentified, because the header and event table read it.
                ExportBL.CreateUnidentifiedLogbookReportData(eldDataFile, sd, Core.ReportType.PRINT_DISPLAY_LOGS);

                // The passed arguments end up in fields through detailLogDataForUnidentified,
                // including drv, which now holds the unidentified Driver object.
                this.detailLogDataForUnidentified(sd,
                        this.fileComment,
                        doc,
                        currentDriver,
                        this.driverAcum,
                        this.small,
                        cal,
                        dateFormat,
                        output,
                        sTime, eTime, tmp, this.drivenMiles);

                // move to the next day
                sd = d.getTime();
                // A new page is started only when another day follows, so the PDF does not end
                // with a blank page.
                if (sd.getTime() < eldDataFile.getEndDate().getTime())
                    doc.newPage();
            }
        } catch (Exception ex) {
        }
	}

	/**
	 * Creates the login certification diagnostic malfunctions.
	 *
	 * @param doc the doc
	 */
	private void CreateLoginCertificationDiagnosticMalfunctions(Document doc) {
		// Builds the ten-column table for login and logout, certification, data diagnostic and
		// malfunction events of the day, in the same title, header, date row and striped-row
		// pattern.
		try {
            // getList2 holds the login, certification, diagnostic and malfunction rows that
            // ExportBL prepared for the current day.
            List<LogbookEvent> events = eldDataFile.getLogbookReport().getEvents().getList2();

            TimeZone tmzHOS = TimeZone.getTimeZone(drv.TimeZone());

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(tmzHOS);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(tmzHOS);

			// Ten columns: Date & Time 1, Event 3, Additional Info 2, then CMV, total distance,
			// total hours and Seq. ID at one each, so 1+3+2+4 = 10.
			PdfPTable table = new PdfPTable(10);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font basicStyle;
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			basicStyle.setStyle(Font.BOLD);
			basicStyle.setColor(BaseColor.WHITE);

			cell = new PdfPCell(new Phrase("Login/Logout, Certification of RODS, Data Diagnostics and Malfunctions", basicStyle));
			cell.setBackgroundColor(BaseColor.DARK_GRAY);
			cell.setColspan(10);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Date & Time", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Event", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Additional Info", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("CMV", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Hour\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Seq.\nID.", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            // The record-date row spans 1 + 3 + 2 and then four single empty cells, filling all
            // ten columns.
            BaseColor backgroundColor = BaseColor.WHITE;

            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setBackgroundColor(backgroundColor);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(backgroundColor);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(backgroundColor);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(backgroundColor);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(backgroundColor);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(backgroundColor);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(backgroundColor);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

			// Event rows alternate light gray then white, starting below the white record-date
			// row.
			for (int i = 0; i < events.size(); i++) {
                LogbookEvent event = events.get(i);

				if (i % 2 == 0) {
					backgroundColor = BaseColor.LIGHT_GRAY;
				} else {
					backgroundColor = BaseColor.WHITE;
				}

                cell = new PdfPCell(new Phrase(event.getTime(timeFormat), small));
                cell.setBackgroundColor(backgroundColor);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventDescription(), small));
                cell.setBackgroundColor(backgroundColor);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(3);
                table.addCell(cell);

                // The additional-info text spans two columns to match its header.
                cell = new PdfPCell(new Phrase(event.getAdditionalInfo(), small));
                cell.setBackgroundColor(backgroundColor);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(2);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getTractorNumber(), small));
                cell.setBackgroundColor(backgroundColor);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getTotalDistance()))), small));
                cell.setBackgroundColor(backgroundColor);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);

                // Total hours print through String.valueOf without rounding, while total distance
                // beside them is converted and rounded.
                cell = new PdfPCell(new Phrase(String.valueOf(event.getTotalHours()), small));
                cell.setBackgroundColor(backgroundColor);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(event.getEventSequenceId(), small));
                cell.setBackgroundColor(backgroundColor);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
			}

			doc.add(table);
			doc.add(new Paragraph(Chunk.NEWLINE));

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailELDEvents: ", e.getMessage());
		}
	}

	/**
	 * Creates the symbols legend.
	 *
	 * @param doc   the doc
	 * @param chart the chart
	 */
	private void CreateSymbolsLegend(Document doc, LogbookChart chart) {
		// Draws a borderless two-column legend: a colored dash line on the right of the left
		// column and its explanation on the left of the right column. An optional exemption-reason
		// row follows when the chart's data manager has text for it.
		try {
			// Each pair of cells fills one row, so adding rows in pairs keeps the dashes and their
			// captions side by side.
			PdfPTable table = new PdfPTable(2);
			table.setWidthPercentage(100);

			Font basicStyle;

			// The blue dashes explain the personal_conveyance_yard_moves string resource.
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL, new BaseColor(27, 119, 193, 255));

			cell = new PdfPCell(new Phrase("---------", basicStyle));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(0);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.personal_conveyance_yard_moves), small));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(0);
			table.addCell(cell);

			// The red font set here is also the one the reason label uses below, because
			// basicStyle is not changed again.
			basicStyle = new Font(FontFamily.TIMES_ROMAN, 8, Font.NORMAL, new BaseColor(255, 0, 0, 255));

			cell = new PdfPCell(new Phrase("---------", basicStyle));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBorder(0);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.text_exemption_mode_view), small));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(0);
			table.addCell(cell);

			// display the reason
			if (chart != null && chart.getDataManager() != null
					&& chart.getDataManager().getTextReasonExemption() != null && chart.getDataManager().getTextReasonExemption().length() > 0) {

				// The reason row is added only when chart, its data manager and a non-empty reason
				// text are all present; a null chart simply leaves it out.
				cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.text_reason_exemption), basicStyle));
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBorder(0);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(chart.getDataManager().getTextReasonExemption(), small));
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setBorder(0);
				table.addCell(cell);
			}

			// The legend carries no blank line of its own; detailLogData adds one after calling
			// this method.
			doc.add(table);

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateSymbolsLegend: ", e.getMessage());
		}
	}

	/**
	 * Detail log data.
	 *
	 * @param logDate         the log date
	 * @param headerFileName  the header comment
	 * @param doc             the doc
	 * @param currentDriver   the current driver
	 * @param driverAcum      the data acum
	 * @param small           the small
	 * @param cal             the calendar
	 * @param dateFormat      the data format
	 * @param timeFormat      the time format
	 * @param startDate       the start date
	 * @param endDate         the end date
	 * @param img             the img
	 * @param drivenMiles     the driven miles
	 * @param logbookChart    the logbook chart
	 */
	private void detailLogData(Date logDate, String headerFileName, Document doc, Driver currentDriver, DriverAcum driverAcum, Font small, Calendar cal, SimpleDateFormat dateFormat,
							   SimpleDateFormat timeFormat, long startDate, long endDate, Image img, double drivenMiles, LogbookChart logbookChart) {
		// Stores the day's inputs in fields and then emits the day's page in a fixed order:
		// header, chart image, legend, duty status, login/certification/diagnostics,
		// cycle/zone/deferral, remarks and engine power events. Each builder catches its own
		// exceptions, so one failing section is left out while later ones still run.
		try {
			// These assignments must come first, because the section builders take only the
			// Document and read drv, small and the other values from fields.
			this.recordDate = logDate;
			this.fileComment = headerFileName;
			this.document = doc;
			this.drv = currentDriver;
			this.driverAcum = driverAcum;
			this.small = small;
			this.cal = cal;
			this.dateFormat = dateFormat;
			this.timeFormat = timeFormat;
			this.startDate = startDate;
			this.endDate = endDate;
			this.myImg = img;
			this.drivenMiles = drivenMiles;

			// The header comes first so the summary block sits above the day's chart.
			CreateHeader(doc);

			// A null image, left by two failed chart attempts, skips the chart without affecting
			// the tables.
			if (img != null)
				doc.add(img);

			// The LogbookChart passed in supplies the optional exemption reason shown in the
			// legend.
			CreateSymbolsLegend(doc, logbookChart);
			doc.add(new Paragraph(Chunk.NEWLINE));

			// The duty-status table leads the event sections; reordering these calls reorders the
			// sections on the page.
			CreateEventDetailDutyStatus(doc);

			CreateLoginCertificationDiagnosticMalfunctions(doc);

			CreateEventDetailDeferralCycleJurisdiction(doc);

			CreateCommentRemarksAnnotations(doc);

			// The engine power table is the last section of each driver day.
			CreateEnginePowerUpShutDown(doc);

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreatePrintDisplayLogs: ", e.getMessage());
		}
	}

	/**
	 * Detail log data for unidentified.
	 *
	 * @param logDate         the log date
	 * @param headerFileName  the header comment
	 * @param doc             the doc
	 * @param currentDriver   the current driver
	 * @param driverAcum      the data acum
	 * @param small           the small
	 * @param cal             the calendar
	 * @param dateFormat      the data format
	 * @param timeFormat      the time format
	 * @param startDate       the start date
	 * @param endDate         the end date
	 * @param img             the img
	 * @param drivenMiles     the driven miles
	 */
	private void detailLogDataForUnidentified(Date logDate, String headerFileName, Document doc, Driver currentDriver, DriverAcum driverAcum, Font small, Calendar cal,
											  SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, long startDate, long endDate, Image img, double drivenMiles) {
		// Stores the same fields as detailLogData, then emits a header, the chart image and the
		// duty-status table for the unidentified driver. Nothing is added to the page when that
		// day has no unidentified events.
		try {
			this.recordDate = logDate;
			this.fileComment = headerFileName;
			this.document = doc;
			this.drv = currentDriver;
			this.driverAcum = driverAcum;
			this.small = small;
			this.cal = cal;
			this.dateFormat = dateFormat;
			this.timeFormat = timeFormat;
			this.startDate = startDate;
			this.endDate = endDate;
			this.myImg = img;
			this.drivenMiles = drivenMiles;

			// verify if exists events for unidentified driver in the specified date
			if (eldDataFile.getLogbookReportUnidentified().getEvents().getList1().size() > 0) {

                // This runs only when the unidentified report has at least one duty-status row for
                // the day, so days without unidentified driving add no header or table.
                CreateHeaderUnidentified(doc);

                // A null image leaves out the chart, but the header and event table are still
                // added.
                if (img != null)
                    doc.add(img);

                doc.add(new Paragraph(Chunk.NEWLINE));

                CreateEventDetailDutyStatusUnidentified(doc);
            }

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".detailLogDataForUnidentified: ", e.getMessage());
		}
	}

	/**
	 * Gets the single instance of ExportDataManagerCanada.
	 *
	 * @return single instance of ExportDataManagerCanada
	 */
	public static ExportDataManagerCanada getInstance() {
		// The instance is created on the first call and reused after that, so fields such as drv
		// and eldDataFile keep the values left by the previous export.
		try {
			if (exportDataManagerCanada == null)
				exportDataManagerCanada = new ExportDataManagerCanada();
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
		}

		// The shared instance is returned; if the constructor had thrown, this returns null after
		// the error is reported.
		return exportDataManagerCanada;
	}

	/**
	 * Creates the elds the records csv.
	 *
     * @param eldDataFile elds the records data file
	 */
	public File CreateELDRecordsCSV(ELDDataFile eldDataFile) {
		// Writes the CSV data file and returns it. It returns null when external storage is
		// missing or read-only, when the file has no driver, when that driver has no accumulator
		// record, or when any step throws.
		File data;

		try {
			// A read-only or missing external store returns null before any file is touched.
			if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
				return null;
			}

            // The driver comes from the data file; without one there is nothing to export and null
            // is returned.
            Driver currentDriver = eldDataFile.getDriver();
			if (currentDriver == null)
				return null;
			// drv is set because EventDataCheckValues below receives it when computing each
			// event's check value.
			this.drv = currentDriver;

			// The accumulator provides the day start timestamp written on the carrier line; a null
			// result aborts the export.
			DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId());
			if (driverAcum == null) {
				return null;
			}

            // Carrier name and address fall back to empty strings when the data file has no HOS
            // client, and the commas still appear on the carrier line.
            String carrierName = "";
            if (eldDataFile.getHosClient() != null)
                carrierName = eldDataFile.getHosClient().getCarrierName();

            if (eldDataFile.getHosClient() != null)
                eldDataFile.getHosClient().getCarrierId();

            String carrierAddress = "";
            if (eldDataFile.getHosClient() != null)
                carrierAddress = eldDataFile.getHosClient().getCarrierAddress();

			// The mobile id decides which diagnostic events with codes 1 and 2 belong in the
			// malfunction section.
			String mobileId = MySingleton.getInstance().getMobileId();

			// Every formatter below uses the driver's HOS zone, so event dates and times are
			// written in that zone, not in the device's zone.
			TimeZone tmzHOS = TimeZone.getTimeZone(currentDriver.TimeZone());

			// fileDate is the moment of export; it sets the date in the file name and the current
			// date and time on the sixth header line.
			Date fileDate = Calendar.getInstance().getTime();
			// Event lines use "MMddyy" dates and "HHmmss" times without separators, while the
			// current-date header line uses "MM-dd-yy" and "HH:mm:ss".
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
			dateFormat.setTimeZone(tmzHOS);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
			timeFormat.setTimeZone(tmzHOS);
			SimpleDateFormat timeFormat2 = new SimpleDateFormat("HHmm", Locale.US);
			timeFormat2.setTimeZone(tmzHOS);

			SimpleDateFormat outEvent = new SimpleDateFormat("MM-dd-yy", Locale.US);
			outEvent.setTimeZone(tmzHOS);
			SimpleDateFormat tmFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			tmFormat.setTimeZone(tmzHOS);

			// The formatter turns hour counts into the text used for the UTC offset and for
			// deferred time.
			TimeFormatter formatter = new TimeFormatter();

			File targetFile = null;
			String fName = "";
			Writer outFile = null;

			//LastName: five characters long. Any name field shorter than five characters shall have five characters recorded by filling in the empty slots with a filler of underscores.
			String lastName = currentDriver.getLastName();
			// The last name is cut or padded to exactly five characters: "Ab" becomes "Ab___" and
			// "Abcdefg" becomes "Abcde".
			if (lastName.length() < 5)
				lastName = Utils.RightPad(currentDriver.getLastName(), 5, '_');
			else
				lastName = currentDriver.getLastName().substring(0, 5);

			// A one-character license number gets a leading "0" and an empty one becomes "00", so
			// the two-character substring below has enough characters.
			String licenseNumber = currentDriver.getLicenseNumber();
			if (licenseNumber.length() == 1)
				licenseNumber = "0" + licenseNumber;
			else if (licenseNumber.length() == 0)
				licenseNumber = "00";

			// Dashes are removed after that padding, so "AB-123" becomes "AB123", and the value
			// also goes on the driver line in this form.
			licenseNumber = licenseNumber.replace("-", "");

			// The file name joins the five-character last name, the last two license characters,
			// the license digits from Utils.GetNumericDigitsOfDriverLicense (computed from the
			// original number), the export date as MMddyy and the suffix "-000000000". For "AB123"
			// the two characters are "23".
			fName += lastName + licenseNumber.substring(licenseNumber.length() - 2) + Utils.GetNumericDigitsOfDriverLicense(currentDriver.getLicenseNumber()) + dateFormat.format(fileDate) + "-" + "000000000";
			// The storage folder and the file name together give the target path; the PDF export
			// builds its name the same way, with ".pdf".
			data = Utils.getAlbumStorageDirHOS();

			// An older file with the same name is deleted first, because the FileWriter below
			// opens in append mode and would otherwise write after its old content.
			targetFile = new File(data + "/" + fName + ".csv");
			if (targetFile.exists()) {
				targetFile.delete();
				targetFile = new File(data + "/" + fName + ".csv"); // refresh file
			}

			// The append flag is harmless here because the old file was deleted above, so writing
			// starts on an empty file.
			outFile = new FileWriter(data + "/" + fName + ".csv", true);
			// checkSum adds every line's check value read as hexadecimal. Lines with check values
			// "1A" and "0F" add 26 + 15 = 41, and Utils.CalculateFileCheckValue turns the final
			// sum into the last line of the file.
			int checkSum = 0;

			//ELD FILE HEADER SEGMENT - 1st section
			// driver line
			StringBuffer buffELDFileHeaderSegment = new StringBuffer();
			// The driver line holds last name, first name, user name, license state and license
			// number, each followed by a comma. The check value goes right after the last comma
			// with no comma of its own.
			buffELDFileHeaderSegment.append(Utils.cleanString(currentDriver.getLastName())); //lastname
			buffELDFileHeaderSegment.append(',');
			buffELDFileHeaderSegment.append(Utils.cleanString(currentDriver.getFirstName())); //firstname
			buffELDFileHeaderSegment.append(',');
			buffELDFileHeaderSegment.append(Utils.cleanString(currentDriver.getHosUserName())); //username
			buffELDFileHeaderSegment.append(',');
			buffELDFileHeaderSegment.append(Utils.cleanString(currentDriver.getLicenseState())); //state
			buffELDFileHeaderSegment.append(',');
			buffELDFileHeaderSegment.append(Utils.cleanString(licenseNumber)); //licence#
			buffELDFileHeaderSegment.append(',');

			// calculate line check value
			String lineCheckHex = Utils.CalculateLineCheckValue(buffELDFileHeaderSegment.toString());
			// The hex check value is parsed back to a number for the running sum; text that is not
			// valid hexadecimal throws, and the outer catch then makes the method return null.
			checkSum += Integer.valueOf(lineCheckHex, 16);
			// The check value is computed over the line text including its trailing comma and only
			// then appended, so the value never covers itself.
			buffELDFileHeaderSegment.append(lineCheckHex);

			// Utils.endLine terminates every line in the file, header lines and event lines alike.
			buffELDFileHeaderSegment.append(Utils.endLine);

			// co-driver line
			Driver codriver = MySingleton.getInstance().getCoDriver();

			String codriverLastName = "";
			String codriverFirstName = "";
			String codriverUsername = "";

			// Without a co-driver the line still appears as three empty fields, ",,,", followed by
			// its check value, so the header keeps a fixed number of lines.
			if (codriver != null) {
				codriverLastName = Utils.cleanString(codriver.getLastName());
				codriverFirstName = Utils.cleanString(codriver.getFirstName());
				codriverUsername = Utils.cleanString(codriver.getHosUserName());
			}

			// Each later header line is built in its own buffer so its check value covers only
			// that line, and then it is appended to the header segment.
			StringBuffer buffHeaderLine = new StringBuffer();
			buffHeaderLine.append(codriverLastName); //lastname
			buffHeaderLine.append(',');
			buffHeaderLine.append(codriverFirstName); //firstname
			buffHeaderLine.append(',');
			buffHeaderLine.append(codriverUsername); //codriver username
			buffHeaderLine.append(',');

			lineCheckHex = Utils.CalculateLineCheckValue(buffHeaderLine.toString());
			checkSum += Integer.valueOf(lineCheckHex, 16);
			// Line text, check value and line end are appended together, so the segment buffer
			// always ends at a line boundary.
			buffELDFileHeaderSegment.append(buffHeaderLine.toString() + lineCheckHex + Utils.endLine);

			// vehicle line
			VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

			String tractorNumber = "";
			String tractorVin = "";
			String trailerNumbers = "";

			// Tractor number, VIN and trailers come from the singleton's vehicle profile and stay
			// empty when it is null. The tractor number and VIN are also reused to look up past
			// drivers of this CMV.
			if (vehicleProfile != null) {
				tractorNumber = Utils.cleanString(vehicleProfile.getTractorNumber());
				tractorVin = Utils.cleanString(vehicleProfile.getTractorVin());
				trailerNumbers = Utils.cleanString(vehicleProfile.getTrailerNumber());
				// Second and third trailers are added only when non-empty, each after a space,
				// giving for example "T1 T2 T3".
				if (vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0)
					trailerNumbers += " " + Utils.cleanString(vehicleProfile.getTrailerNumber2());
				if (vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0)
					trailerNumbers += " " + Utils.cleanString(vehicleProfile.getTrailerNumber3());
			}

			// The vehicle line holds tractor number, VIN and the trailer list, each followed by a
			// comma.
			buffHeaderLine = new StringBuffer();
			buffHeaderLine.append(tractorNumber);
			buffHeaderLine.append(',');
			buffHeaderLine.append(tractorVin);
			buffHeaderLine.append(',');
			buffHeaderLine.append(trailerNumbers);
			buffHeaderLine.append(',');

			lineCheckHex = Utils.CalculateLineCheckValue(buffHeaderLine.toString());
			checkSum += Integer.valueOf(lineCheckHex, 16);
			buffELDFileHeaderSegment.append(buffHeaderLine.toString() + lineCheckHex + Utils.endLine);

			// carrier line
			buffHeaderLine = new StringBuffer();
			// The carrier line holds carrier name, home terminal address, cycle days, day start
			// time and the UTC offset, in that order.
			buffHeaderLine.append(Utils.cleanString(carrierName));
			buffHeaderLine.append(',');
			// A driver without a home base writes an empty home terminal field but keeps its
			// comma.
			buffHeaderLine.append(Utils.cleanString(currentDriver.getHomeBase() != null ? currentDriver.getHomeBase().getHomeBaseAddress() : ""));
			buffHeaderLine.append(',');
			buffHeaderLine.append(Utils.cleanString(carrierAddress));
			buffHeaderLine.append(',');
			// The cycle field is the number of days that EventManagerUtil.getDaysCycle returns for
			// the driver's rule set.
			buffHeaderLine.append(Utils.cleanString(String.valueOf(EventManagerUtil.getDaysCycle(currentDriver.getRuleSet()))));
			buffHeaderLine.append(',');
			// The accumulator's day start is in seconds; multiplying by 1000L gives milliseconds
			// for the formatter, which prints it as HHmmss in the driver's zone.
			buffHeaderLine.append(Utils.cleanString(timeFormat.format(Long.valueOf(driverAcum.getDayStartTimestamp() * 1000L))));
			buffHeaderLine.append(',');
			// getRawOffset excludes daylight saving, and integer division drops any part hour
			// before Math.abs drops the sign. A zone at UTC-5 gives -18,000,000 / 3,600,000 = -5,
			// written from 5; one at UTC-3:30 gives -12,600,000 / 3,600,000 = -3.
			buffHeaderLine.append(Utils.cleanString(formatter.getFormattedValue(Math.abs(tmzHOS.getRawOffset() / 3600000))));
			buffHeaderLine.append(',');

			lineCheckHex = Utils.CalculateLineCheckValue(buffHeaderLine.toString());
			checkSum += Integer.valueOf(lineCheckHex, 16);
			buffELDFileHeaderSegment.append(buffHeaderLine.toString() + lineCheckHex + Utils.endLine);

			// exemption line
			buffHeaderLine = new StringBuffer();
			// The exemption field is "E" when the driver's exemption value is 1 or more and "0"
			// otherwise.
			buffHeaderLine.append(Utils.cleanString(currentDriver.getExemption() >= 1 ? "E" : "0"));
			buffHeaderLine.append(',');

			lineCheckHex = Utils.CalculateLineCheckValue(buffHeaderLine.toString());
			checkSum += Integer.valueOf(lineCheckHex, 16);
			buffELDFileHeaderSegment.append(buffHeaderLine.toString() + lineCheckHex + Utils.endLine);

			// current date, time, location, distance and engine hours line
			GPSLocation location = Utils.GetGPSLocation();
			// The sixth line records the export date and time, the device's last GPS fix, the last
			// read odometer converted to km, and elapsed engine hours, each passed through the
			// Utils validators.
			buffHeaderLine = new StringBuffer();
			buffHeaderLine.append(outEvent.format(fileDate));
			buffHeaderLine.append(',');
			buffHeaderLine.append(tmFormat.format(fileDate));
			buffHeaderLine.append(',');
			// Latitude and longitude are appended as the GPS location object returns them, with no
			// formatting applied.
			buffHeaderLine.append(location.getLatitude());
			buffHeaderLine.append(',');
			buffHeaderLine.append(location.getLongitude());
			buffHeaderLine.append(',');
			// The last odometer reading goes through ConvertMilesToKm and then ValidateVehicleKM
			// before it is written.
			buffHeaderLine.append(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(Utils.GetLastReadOdometer().doubleValue())));
			buffHeaderLine.append(',');
			buffHeaderLine.append(Utils.ValidateEngineHours(Utils.GetElapsedEngineHours()));
			buffHeaderLine.append(',');

			lineCheckHex = Utils.CalculateLineCheckValue(buffHeaderLine.toString());
			checkSum += Integer.valueOf(lineCheckHex, 16);
			buffELDFileHeaderSegment.append(buffHeaderLine.toString() + lineCheckHex + Utils.endLine);

			// ELD information and file comment line
			ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(currentDriver);
			// The ELD line holds certification, identifier, authentication value and the data
			// file's comment, each followed by a comma.
			buffHeaderLine = new StringBuffer();
			buffHeaderLine.append(eldInformation.getEldCertification());
			buffHeaderLine.append(',');
			buffHeaderLine.append(eldInformation.getEldIdentifier());
			buffHeaderLine.append(',');
			buffHeaderLine.append(eldInformation.getEldAuthentication());
			buffHeaderLine.append(',');
			// The file comment is written without Utils.cleanString, unlike most text fields in
			// the header.
			buffHeaderLine.append(eldDataFile.getFileComment());
			buffHeaderLine.append(',');

			lineCheckHex = Utils.CalculateLineCheckValue(buffHeaderLine.toString());
			checkSum += Integer.valueOf(lineCheckHex, 16);
			buffELDFileHeaderSegment.append(buffHeaderLine.toString() + lineCheckHex + Utils.endLine);

			//USER SECTION - 2nd section
			int index = 0;

			// driver line
			StringBuffer buffUser = new StringBuffer();
			// The user list numbers its lines starting at 1: the driver is 1, a co-driver 2 when
			// present, then the unidentified-driver line and the support-personnel line, then any
			// past drivers of the CMV.
			buffUser.append(++index); //seq no
			buffUser.append(',');
			buffUser.append("D"); //user type
			buffUser.append(',');
			buffUser.append(Utils.cleanString(currentDriver.getLastName())); //lastname
			buffUser.append(',');
			buffUser.append(Utils.cleanString(currentDriver.getFirstName())); //firstname
			buffUser.append(',');

			lineCheckHex = Utils.CalculateLineCheckValue(buffUser.toString());
            checkSum += Integer.valueOf(lineCheckHex, 16);
            // The user list is kept as a String rather than a buffer; each later user line is
            // concatenated onto it.
            String userSection = buffUser.toString() + lineCheckHex + Utils.endLine;

			// co-driver line
			if (codriver != null) {
				// A co-driver shifts every later user number up by one; without one the
				// unidentified line is 2, and with one it is 3.
				buffUser = new StringBuffer();
				buffUser.append(++index); //seq no
				buffUser.append(',');
				buffUser.append("D"); //user type
				buffUser.append(',');
				buffUser.append(Utils.cleanString(codriver.getLastName())); //lastname
				buffUser.append(',');
				buffUser.append(Utils.cleanString(codriver.getFirstName())); //firstname
				buffUser.append(',');

				lineCheckHex = Utils.CalculateLineCheckValue(buffUser.toString());
				checkSum += Integer.valueOf(lineCheckHex, 16);
				userSection += buffUser.toString() + lineCheckHex + Utils.endLine;
			}

            // unidentified driver line
            int unidentifiedIndex = ++index;
            // unidentifiedIndex keeps this line's number so event lines assumed from the
            // unidentified driver can point back to it in their originator field.
            buffUser = new StringBuffer();
            buffUser.append(unidentifiedIndex); //seq no
            buffUser.append(',');
            buffUser.append("D"); //user type
            buffUser.append(',');
            buffUser.append("Driver");
            buffUser.append(',');
            buffUser.append("Unidentifier");
            buffUser.append(',');

            lineCheckHex = Utils.CalculateLineCheckValue(buffUser.toString());
            checkSum += Integer.valueOf(lineCheckHex, 16);
            userSection += buffUser.toString() + lineCheckHex + Utils.endLine;

            // motor carrier's support personnel line
            int supportIndex = ++index;
            // supportIndex keeps this line's number for event lines whose origin is an edit
            // requested by another driver.
            buffUser = new StringBuffer();
            buffUser.append(supportIndex); //seq no
            buffUser.append(',');
            buffUser.append("S"); //user type
            buffUser.append(',');
            buffUser.append("Motor Carrier's");
            buffUser.append(',');
            buffUser.append("Support Personnel");
            buffUser.append(',');

            lineCheckHex = Utils.CalculateLineCheckValue(buffUser.toString());
            checkSum += Integer.valueOf(lineCheckHex, 16);
            userSection += buffUser.toString() + lineCheckHex + Utils.endLine;

            // add the drivers which are no more in the team, but created events with the vehicle profile here.
			List<DriverCMV> cmvDrivers = DriverBL.GetDriversByCMV(currentDriver.getHosClientId(), tractorNumber, tractorVin, eldDataFile.getStartDate().getTime() / 1000, eldDataFile.getEndDate().getTime() / 1000);
			// Drivers who used this tractor number and VIN within the file's period are added
			// after the fixed lines, except the current driver and the co-driver, which are
			// already listed.
			for (DriverCMV driverAssoc : cmvDrivers) {
				// discard active drivers in the team
				if (currentDriver.getHosDriverId() == driverAssoc.getHosDriverId()
						|| (codriver != null && codriver.getHosDriverId() == driverAssoc.getHosDriverId()))
					continue;

				// Past drivers continue the same numbering, so with no co-driver the first one is
				// number 4.
				StringBuffer buffUser2 = new StringBuffer();
				buffUser2.append(++index); //seq no
				buffUser2.append(',');
				buffUser2.append("D"); //user type
				buffUser2.append(',');
				buffUser2.append(Utils.cleanString(driverAssoc.getLastName())); //lastname
				buffUser2.append(',');
				buffUser2.append(Utils.cleanString(driverAssoc.getFirstName())); //firstname
				buffUser2.append(',');

				lineCheckHex = Utils.CalculateLineCheckValue(buffUser2.toString());
				checkSum += Integer.valueOf(lineCheckHex, 16);
				userSection += buffUser2.toString() + lineCheckHex + Utils.endLine;
			}

			// get the eld events between the file's start and end dates
			List<Event> events = EventBL.GetAllEventsByDriverForExportELDDataCanada(currentDriver.getHosDriverId(), mobileId, (eldDataFile.getStartDate().getTime() / 1000), (eldDataFile.getEndDate().getTime() / 1000));
			// The event list is filtered in place by Utils.RemoveEventNotExport before any section
			// is built.
			Utils.RemoveEventNotExport(events, true);

			// insert the first event type prior log_file.start_date
			if (events.size() == 0
					|| events.get(0).getTimestamp() > eldDataFile.getStartDate().getTime() / 1000) {
				// When the list is empty or starts after the file's start time, the driver's last
				// event before the start is put first so the file opens with the status already in
				// force.
				Event earlierEvent = EventBL.GetBefore(currentDriver.getHosDriverId(), eldDataFile.getStartDate().getTime() / 1000);
				if (earlierEvent == null) {
					// there are no earlier events for the current driver, set an artificial event with OFF state
					earlierEvent = new Event();
					// With no earlier event at all, a synthetic OFF duty event at the file's
					// start, with header id 0, takes that first place.
					earlierEvent.setNewDriverStatus("OFF");
					earlierEvent.setHosHeaderId(0);
					earlierEvent.setTimestamp(eldDataFile.getStartDate().getTime() / 1000);
				}

				// insert event to list beginning a file log
				events.add(0, earlierEvent);
			}

			// One buffer per output section. Every line is inserted at position 0, so a section
			// lists its lines in the reverse of processing order: events A then B come out as B
			// above A.
			StringBuffer buffVehicles = new StringBuffer();
			StringBuffer buffEvents = new StringBuffer();
			StringBuffer buffUnidentifiedEvents = new StringBuffer();
			StringBuffer buffCertificationEvents = new StringBuffer();
			StringBuffer buffMalfunctionEvents = new StringBuffer();
			StringBuffer buffAnnotationEvents = new StringBuffer();
			StringBuffer buffLoginEvents = new StringBuffer();
			StringBuffer buffPowerEvents = new StringBuffer();
			StringBuffer buffDeferralEvents = new StringBuffer();
			StringBuffer buffCycleEvents = new StringBuffer();
			StringBuffer buffZoneEvents = new StringBuffer();

			// After the insertion above, the list holds at least one event, so this block always
			// runs and the CMV and event sections are always built.
			if (events.size() > 0) {
				// get the list of all CMV records used by the driver's events
				List<CMV> listCMV = EventBL.GetCMVs(currentDriver.getHosDriverId(), events, vehicleProfile);

				// The CMV list is reversed before numbering. HeaderBL.GetPosition returns
				// positions in this reversed list, and event lines write that position plus one,
				// matching the numbers on the CMV List lines.
				Collections.reverse(listCMV);
				// index is reused from the user list and restarts at 1 for the CMV lines.
				index = 1;
				// Each CMV line holds its number, tractor number and VIN, followed by its check
				// value.
				for (CMV cmv : listCMV) {
					StringBuffer buffCMV = new StringBuffer();
					buffCMV.append(index); //seq no
					buffCMV.append(',');
					// vehicle number
					buffCMV.append(Utils.cleanString(cmv.getTractorNumber()));
					buffCMV.append(',');
					// vehicle vin
					buffCMV.append(Utils.cleanString(cmv.getTractorVin()));
					buffCMV.append(',');

					lineCheckHex = Utils.CalculateLineCheckValue(buffCMV.toString());
					checkSum += Integer.valueOf(lineCheckHex, 16);
					buffVehicles.append(buffCMV.toString() + lineCheckHex + Utils.endLine);

					index++;
				}

				// get the list of events of every CMV for the file's period
				List<Event> vehicleEvents = new ArrayList<Event>();
				// vehicleEvents gathers, for every CMV, that vehicle's events in the file period,
				// plus an earlier ignition event when the vehicle's own events supply none before
				// the driver's events.
				for (CMV cmv : listCMV) {
					List<Event> aux = EventBL.GetEventsByCMVForExportELDData(cmv, eldDataFile.getStartDate().getTime() / 1000, eldDataFile.getEndDate().getTime() / 1000);
					vehicleEvents.addAll(aux);

					// The earlier ignition is needed so that getPreviousIgnitionOn can find a
					// starting point for events at the beginning of the period.
					Event ignitionEvent = EventBL.getIgnitionOnBeforeEvents(cmv, aux, events);

					// without an ignition on before the events, add the earlier ignition of the CMV
					if (ignitionEvent == null) {
						// The fallback looks for the CMV's last ignition before the file start;
						// when none exists, nothing is added.
						ignitionEvent = EventBL.getEarlierIgnitionByCMV(cmv, eldDataFile.getStartDate().getTime() / 1000);
						if (ignitionEvent != null)
							vehicleEvents.add(ignitionEvent);
					}
				}

				// The driver's own events are merged in, so vehicleEvents holds both vehicle and
				// driver records for the ordering and ignition lookups below.
				vehicleEvents.addAll(events);

				// sort vehicleEvents by date/time ascending
				Collections.sort(vehicleEvents, new Comparator<Event>() {
					@Override
					public int compare(Event o1, Event o2) {
						// Sorting by timestamp ascending puts the merged events in time order.
						// Collections.sort is stable, so events with equal timestamps keep the
						// order in which they were added.
						Long x1 = o1.getTimestamp();
						return x1.compareTo(o2.getTimestamp());
					}
				});

				StringBuffer buffEvent;
				StringBuffer buffUnidentifiedEvent;
				// This first pass fills only the engine power section and the unidentified
				// section; all other event types are handled in the second pass over the driver's
				// events.
				for (Event event : vehicleEvents) {
					// Event timestamps are epoch seconds, so multiplying by 1000 gives the
					// milliseconds that Date expects.
					Date eventDate = new Date(event.getTimestamp() * 1000);
					// make engine power-up/shut down events
					if (event.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) {
						buffEvent = new StringBuffer();
						// Sequence ids are written in hexadecimal through Utils.DecToHex in every
						// section.
						String sequence = Utils.DecToHex(event.getEventSequenceId());
						buffEvent.append(sequence); 	//seq no
						buffEvent.append(',');
						buffEvent.append(event.getEventCode()); 	 //Engine power up and shutdown event
						buffEvent.append(',');
						buffEvent.append(dateFormat.format(eventDate));
						buffEvent.append(',');
						buffEvent.append(timeFormat.format(eventDate));
						buffEvent.append(',');
						// write vehicle distance
						buffEvent.append(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(event.getVehicleMiles())));
						buffEvent.append(',');
						// write engine hours
						buffEvent.append(Utils.ValidateEngineHours(event.getElapsedEngineHours()));
						buffEvent.append(',');
						// write latitude and longitude
						buffEvent.append(event.getLatitude());
						buffEvent.append(',');
						buffEvent.append(event.getLongitude());
						buffEvent.append(',');
						// write tractor number and vin
						buffEvent.append(Utils.cleanString(event.getTractorNumber()));
						buffEvent.append(',');
						buffEvent.append(Utils.cleanString(event.getTractorVin()));
						buffEvent.append(',');
						// write trailer number
						if (event.getTrailerNumber() != null && event.getTrailerNumber().length() > 0) {
							// Trailer text is written only when the first trailer is set; a second
							// trailer follows after a space, with any "&" replaced by a space.
							buffEvent.append(Utils.cleanString(event.getTrailerNumber()));
							if (event.getTrailer2Number() != null && event.getTrailer2Number().trim().length() > 0) {
								buffEvent.append(' ');
								buffEvent.append(Utils.replaceCharacters(event.getTrailer2Number(), "&", " "));
								buffEvent.append(',');
							}
						}

						lineCheckHex = Utils.CalculateLineCheckValue(buffEvent.toString());
						checkSum += Integer.valueOf(lineCheckHex, 16);
						// Each power line is inserted at the top of its section, so the latest
						// event in the sorted list ends up first.
						buffPowerEvents.insert(0, buffEvent.toString() + lineCheckHex + Utils.endLine);
					} else if (event.getHosDriverId() == 0 && event.getEventType() == EventType.DUTY_STATUS.ordinal()) {
						// export unidentified driver logs section
						int currentIndex = HeaderBL.GetPosition(listCMV, event.getTractorNumber(), event.getTractorVin());
						// Events whose tractor and VIN are not in the CMV list get -1 and are
						// skipped. A found position 0 is written as 1, matching the first CMV List
						// line.
						if (currentIndex > -1) {
							buffUnidentifiedEvent = new StringBuffer();

							// The last ignition before this event on the same tractor and VIN is
							// the reference from which the accumulated distance and elapsed hours
							// are derived.
							Event lastIgnition = EventBL.getPreviousIgnitionOn(vehicleEvents, event.getTimestamp(), event.getTractorNumber(), event.getTractorVin());
							// This check-value object differs from the one in the driver's duty
							// section only in its fifth constructor argument.
							EventDataCheckValues object = new EventDataCheckValues(event, lastIgnition, drv, false, true, true);

							String sequence = Utils.DecToHex(event.getEventSequenceId());
							buffUnidentifiedEvent.append(sequence); //seq no

							buffUnidentifiedEvent.append(',');

							// write event record status
							buffUnidentifiedEvent.append(event.getEventStatus());
							buffUnidentifiedEvent.append(',');
							// write event origin
							buffUnidentifiedEvent.append(event.getEventOrigin());
							buffUnidentifiedEvent.append(',');

							// write event type
							buffUnidentifiedEvent.append(object.getEventType());
							buffUnidentifiedEvent.append(',');

							// write event code
							buffUnidentifiedEvent.append(object.getEventCode());
							buffUnidentifiedEvent.append(',');

							// write event date
							buffUnidentifiedEvent.append(object.getEventDate());
							buffUnidentifiedEvent.append(',');

							// write event time
							buffUnidentifiedEvent.append(object.getEventTime());
							buffUnidentifiedEvent.append(',');

							// write accumulated vehicle distance
							buffUnidentifiedEvent.append(object.getEventAccumulatedVehicleDistance());
							buffUnidentifiedEvent.append(',');

							// write elapsed engine hours
							buffUnidentifiedEvent.append(object.getEventElapsedEngineHours());
							buffUnidentifiedEvent.append(',');

							// write event latitude
							buffUnidentifiedEvent.append(object.getEventLatitude());
							buffUnidentifiedEvent.append(',');

							// write event longitude
							buffUnidentifiedEvent.append(object.getEventLongitude());
							buffUnidentifiedEvent.append(',');

							// write the distance travelled by the vehicle since the last location record
							long distance = Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()));
							buffUnidentifiedEvent.append(distance);
							buffUnidentifiedEvent.append(',');

							// write the index from initial tractor-vin array
							buffUnidentifiedEvent.append(++currentIndex);
							buffUnidentifiedEvent.append(',');

							// write event malfunction indicator
							buffUnidentifiedEvent.append(event.getMalFunctionIndicator()); //malfunction
							buffUnidentifiedEvent.append(',');

							// write check value
							buffUnidentifiedEvent.append(object.compute());
							buffUnidentifiedEvent.append(',');

							// The line check covers the whole line, including the event check
							// value from object.compute() and the comma after it.
							lineCheckHex = Utils.CalculateLineCheckValue(buffUnidentifiedEvent.toString());
							checkSum += Integer.valueOf(lineCheckHex, 16);
							// Unidentified lines are inserted at the top, reversing the time order
							// like every other event section.
							buffUnidentifiedEvents.insert(0, buffUnidentifiedEvent.toString() + lineCheckHex + Utils.endLine);
						}
					}
				}

				// Gson is created once and reused to parse each annotation's additional data JSON.
				Gson gson = new Gson();
				// put all selected events in their sections
				for (Event event : events) {
					// The second pass walks only the driver's own events, including the inserted
					// earlier event, and sorts them into the remaining sections by event type and
					// driver id.
					Date eventDate = new Date(event.getTimestamp() * 1000);
					// duty status and annotation events
					if (event.getHosDriverId() == currentDriver.getHosDriverId()
							&& (event.getEventType() == EventType.DUTY_STATUS.ordinal() || event.getEventType() == EventType.INTERMEDIATE_LOG.ordinal() || event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())) {
						// Duty status, intermediate log and allowed-condition events of the
						// current driver need a CMV position; without one they appear in neither
						// the event list nor the annotations.
						int currentIndex = HeaderBL.GetPosition(listCMV, event.getTractorNumber(), event.getTractorVin());
						if (currentIndex > -1) {
							buffEvent = new StringBuffer();

							// Utils.ValidateAccumulatedVehicleKm receives the last ignition and
							// this event to produce the accumulated km field; the check-value
							// object supplies the other derived fields.
							Event lastIgnition = EventBL.getPreviousIgnitionOn(vehicleEvents, event.getTimestamp(), event.getTractorNumber(), event.getTractorVin());
							// The check-value object gives the normalized type, code, date, time,
							// distances, hours and coordinates, plus the event check value written
							// near the end of the line.
							EventDataCheckValues object = new EventDataCheckValues(event, lastIgnition, drv, false, false, true);

							String sequence = Utils.DecToHex(event.getEventSequenceId());
							buffEvent.append(sequence); //seq no

							buffEvent.append(',');

							// write event record status
							buffEvent.append(event.getEventStatus());
							buffEvent.append(',');
							// write event origin
							buffEvent.append(event.getEventOrigin());
							buffEvent.append(',');

							// write event type
							buffEvent.append(object.getEventType());
							buffEvent.append(',');

							// write event code
							buffEvent.append(object.getEventCode());
							buffEvent.append(',');

							// write event date
							buffEvent.append(object.getEventDate());
							buffEvent.append(',');

							// write event time
							buffEvent.append(object.getEventTime());
							buffEvent.append(',');

							// write accumulated vehicle km since the last ignition on
							buffEvent.append(Utils.ValidateAccumulatedVehicleKm(lastIgnition, event));
							buffEvent.append(',');

							// write elapsed engine hours
							buffEvent.append(object.getEventElapsedEngineHours());
							buffEvent.append(',');

							// write accumulated vehicle distance
							buffEvent.append(object.getEventAccumulatedVehicleDistance());
							buffEvent.append(',');

							// write event latitude
							buffEvent.append(object.getEventLatitude());
							buffEvent.append(',');

							// write event longitude
							buffEvent.append(object.getEventLongitude());
							buffEvent.append(',');

							// write the distance travelled by the vehicle since the last location record
							long distance = Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()));
							buffEvent.append(distance);
							buffEvent.append(',');

							// write the index from initial tractor-vin array
							buffEvent.append(++currentIndex);
							buffEvent.append(',');

							// write the user list sequence of the user that originated the record
							if (event.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
								buffEvent.append(unidentifiedIndex);
								buffEvent.append(',');
							} else {
								if (event.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal())
									buffEvent.append(supportIndex);
								else
									buffEvent.append(1);

								buffEvent.append(',');
							}

							// write event malfunction indicator
							buffEvent.append(event.getMalFunctionIndicator()); //malfunction
							buffEvent.append(',');

							// The diagnostic indicator follows the malfunction indicator, so
							// driver event lines carry one more field than unidentified ones.
							buffEvent.append(event.getDiagnosticIndicator()); //diagnostic
							buffEvent.append(',');

							// write check value
							buffEvent.append(object.compute());
							buffEvent.append(',');

							lineCheckHex = Utils.CalculateLineCheckValue(buffEvent.toString());
							checkSum += Integer.valueOf(lineCheckHex, 16);
							// The event line is stored first; an annotation line may follow for
							// the same event and reuses its sequence id.
							buffEvents.insert(0, buffEvent.toString() + lineCheckHex + Utils.endLine);

							// export annotations section
							if ((event.getRemark() != null && event.getRemark().length() > 0) || (!Utils.isNumeric(event.getLatitude()) && event.getDriverLocationDesc().length() > 0)) {
								// An annotation is written when the event has a non-empty remark,
								// or when its latitude is not numeric and a driver location
								// description is present.
								StringBuffer buffAnnotationEvent = new StringBuffer();

								// write event sequence id
								buffAnnotationEvent.append(sequence);
								buffAnnotationEvent.append(',');

								// write user code
								buffAnnotationEvent.append(Utils.cleanString(currentDriver.getHosUserName()));
								buffAnnotationEvent.append(',');

								// write comment
								buffAnnotationEvent.append(Utils.cleanString(event.getRemark()));
								buffAnnotationEvent.append(',');
								buffAnnotationEvent.append(dateFormat.format(eventDate));
								buffAnnotationEvent.append(',');
								buffAnnotationEvent.append(timeFormat.format(eventDate));
								buffAnnotationEvent.append(',');
								// write location description
								buffAnnotationEvent.append(Utils.cleanString(event.getDriverLocationDesc()));
								buffAnnotationEvent.append(',');

								// write date&time from comment additional data
								EventAdditionalData additionalData = gson.fromJson(event.getAdditionalData(), EventAdditionalData.class);
								// When the additional data holds an annotation with a non-zero
								// epoch timestamp, that moment becomes the annotation's date and
								// time; otherwise the event's own time is repeated.
								if (additionalData != null
										&& additionalData.getEventAnnotationData() != null
										&& additionalData.getEventAnnotationData().getEpochTimestamp() != 0) {
									EventAnnotationData eventAnnotationData = additionalData.getEventAnnotationData();

									// The annotation timestamp is in seconds and is multiplied by
									// 1000L before building the Date.
									Date originAnnotationDate = new Date(eventAnnotationData.getEpochTimestamp() * 1000L);

									buffAnnotationEvent.append(dateFormat.format(originAnnotationDate));
									buffAnnotationEvent.append(',');
									buffAnnotationEvent.append(timeFormat.format(originAnnotationDate));

								} else {
									// The fallback repeats the event's date and time, so the line
									// keeps the same number of fields either way.
									buffAnnotationEvent.append(dateFormat.format(eventDate));
									buffAnnotationEvent.append(',');
									buffAnnotationEvent.append(timeFormat.format(eventDate));
								}

								buffAnnotationEvent.append(',');

								lineCheckHex = Utils.CalculateLineCheckValue(buffAnnotationEvent.toString());
								checkSum += Integer.valueOf(lineCheckHex, 16);
								buffAnnotationEvents.insert(0, buffAnnotationEvent.toString() + lineCheckHex + Utils.endLine);
							}
						}
					} else if (event.getHosDriverId() == currentDriver.getHosDriverId() && event.getEventType() == EventType.CERTIFICATION.ordinal()) {
						// export certification of eld records section
						int currentIndex = HeaderBL.GetPosition(listCMV, event.getTractorNumber(), event.getTractorVin());
						if (currentIndex > -1) {
							// Certification lines hold sequence, code, event date, event time, the
							// certified date and the CMV number.
							buffEvent = new StringBuffer();

							String sequence = Utils.DecToHex(event.getEventSequenceId());
							buffEvent.append(sequence); //seq no
							buffEvent.append(',');

							// write event code
							buffEvent.append(event.getEventCode());
							buffEvent.append(',');

							// write event date
							buffEvent.append(dateFormat.format(eventDate));
							buffEvent.append(',');

							// write event time
							buffEvent.append(timeFormat.format(eventDate));
							buffEvent.append(',');

							// certification date
							Date certDate = new Date(event.getVerifiedTime() * 1000L);
							// The certified date comes from getVerifiedTime in epoch seconds and
							// is written with only the date formatter, with no time.
							buffEvent.append(dateFormat.format(certDate));
							buffEvent.append(',');

							// write the index from initial tractor-vin array
							buffEvent.append(++currentIndex);
							buffEvent.append(',');

							lineCheckHex = Utils.CalculateLineCheckValue(buffEvent.toString());
							checkSum += Integer.valueOf(lineCheckHex, 16);
							buffCertificationEvents.insert(0, buffEvent.toString() + lineCheckHex + Utils.endLine);
						}
					} else if (event.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
						// export malfunction and diagnostic data section
						// codes 1 and 2 must come from this device, codes 3 and 4 from the current driver
						if ((event.getEventCode() != 1 && event.getEventCode() != 2 || !event.getMobileId().equals(mobileId))
								&& (event.getEventCode() != 3 && event.getEventCode() != 4 || event.getHosDriverId() != currentDriver.getHosDriverId()))
							continue;

						// Codes 1 and 2 pass the filter above only when the event's mobile id
						// matches this device, and codes 3 and 4 only when the event belongs to
						// the current driver; any other code is skipped. A code 3 event from
						// another driver fails both tests and is skipped.
						int currentIndex = HeaderBL.GetPosition(listCMV, event.getTractorNumber(), event.getTractorVin());
						if (currentIndex > -1) {
							// Diagnostic lines record code, malfunction or diagnostic code, date,
							// time, converted vehicle km, engine hours and the CMV number.
							buffEvent = new StringBuffer();

							String sequence = Utils.DecToHex(event.getEventSequenceId());
							buffEvent.append(sequence); //seq no
							buffEvent.append(',');

							// write event code
							buffEvent.append(event.getEventCode());
							buffEvent.append(',');

							// write malfunction or diagnostic code
							buffEvent.append(event.getMalFunctionDiagnosticCode());
							buffEvent.append(',');

							// write event date
							buffEvent.append(dateFormat.format(eventDate));
							buffEvent.append(',');

							// write event time
							buffEvent.append(timeFormat.format(eventDate));
							buffEvent.append(',');

							// write vehicle km
							buffEvent.append(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(event.getVehicleMiles())));
							buffEvent.append(',');

							// write elapsed engine hours
							buffEvent.append(Utils.ValidateEngineHours(event.getElapsedEngineHours()));
							buffEvent.append(',');

							// write the index from initial tractor-vin array
							buffEvent.append(++currentIndex);
							buffEvent.append(',');

							lineCheckHex = Utils.CalculateLineCheckValue(buffEvent.toString());
							checkSum += Integer.valueOf(lineCheckHex, 16);
							buffMalfunctionEvents.insert(0, buffEvent.toString() + lineCheckHex + Utils.endLine);
						}
					} else if (event.getHosDriverId() == currentDriver.getHosDriverId() && event.getEventType() == EventType.LOG_IN_OUT.ordinal()) {
						// logins and logouts
						buffEvent = new StringBuffer();

						// Login and logout lines need no CMV lookup, so they are written even when
						// the event's vehicle is missing from the CMV list.
						String sequence = Utils.DecToHex(event.getEventSequenceId());
						buffEvent.append(sequence); 	//seq no
						buffEvent.append(',');

						// write event code
						buffEvent.append(event.getEventCode());
						buffEvent.append(',');

						// username
						buffEvent.append(Utils.cleanString(currentDriver.getHosUserName()));
						buffEvent.append(',');

						// write event date
						buffEvent.append(dateFormat.format(eventDate));
						buffEvent.append(',');

						// write event time
						buffEvent.append(timeFormat.format(eventDate));
						buffEvent.append(',');

						// write vehicle km
						buffEvent.append(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(event.getVehicleMiles())));
						buffEvent.append(',');

						// write elapsed engine hours
						buffEvent.append(Utils.ValidateEngineHours(event.getElapsedEngineHours()));
						buffEvent.append(',');

						lineCheckHex = Utils.CalculateLineCheckValue(buffEvent.toString());
						checkSum += Integer.valueOf(lineCheckHex, 16);
						// Login lines are inserted at the top of their section like all other
						// event sections.
						buffLoginEvents.insert(0, buffEvent.toString() + lineCheckHex + Utils.endLine);
					} else if (event.getHosDriverId() == currentDriver.getHosDriverId() && event.getEventType() == EventType.DEFERRAL.getCode()) {
						// off-duty time deferral events
						int currentIndex = HeaderBL.GetPosition(listCMV, event.getTractorNumber(), event.getTractorVin());
						// Deferral, cycle and zone events compare their type with the enum's
						// getCode(), while the sections above compare with ordinal().
						if (currentIndex > -1) {
							StringBuffer buffDeferralEvent = new StringBuffer();

							String sequence = Utils.DecToHex(event.getEventSequenceId());
							buffDeferralEvent.append(sequence); 	//seq no
							buffDeferralEvent.append(',');

							// Event record status
							buffDeferralEvent.append(event.getEventStatus());
							buffDeferralEvent.append(',');

							// Event origin
							buffDeferralEvent.append(event.getEventOrigin());
							buffDeferralEvent.append(',');

							// Event type
							buffDeferralEvent.append(event.getEventType());
							buffDeferralEvent.append(',');

							// Event code: 1=Day 1, 2=Day 2
							buffDeferralEvent.append(event.getEventCode());
							buffDeferralEvent.append(',');

							// event date
							buffDeferralEvent.append(dateFormat.format(eventDate));
							buffDeferralEvent.append(',');

							// event time
							buffDeferralEvent.append(timeFormat.format(eventDate));
							buffDeferralEvent.append(',');

							// write the index from initial tractor-vin array
							buffDeferralEvent.append(++currentIndex);
							buffDeferralEvent.append(',');

							buffDeferralEvent.append(1);
							buffDeferralEvent.append(',');

							buffDeferralEvent.append(event.getEventCode());
							buffDeferralEvent.append(',');

							// time deferred as HHMM
							buffDeferralEvent.append(formatter.getFormattedValue((float) (event.getOffDutyTimeDeferred() / 60.0)).replaceAll(":", ""));
							buffDeferralEvent.append(',');

							lineCheckHex = Utils.CalculateLineCheckValue(buffDeferralEvent.toString());
							checkSum += Integer.valueOf(lineCheckHex, 16);
							// Deferral lines are stored in reverse processing order like the other
							// sections.
							buffDeferralEvents.insert(0, buffDeferralEvent.toString() + lineCheckHex + Utils.endLine);
						}
					} else if (event.getHosDriverId() == currentDriver.getHosDriverId() && event.getEventType() == EventType.CYCLE.getCode()) {
						// change in driver's cycle events
						int currentIndex = HeaderBL.GetPosition(listCMV, event.getTractorNumber(), event.getTractorVin());
						if (currentIndex > -1) {
							// Cycle lines end with the cycle length from
							// EventManagerUtil.getDaysCycle for the event's own rule set id, not
							// for the driver's current rule set.
							StringBuffer buffCycleEvent = new StringBuffer();
							String sequence = Utils.DecToHex(event.getEventSequenceId());
							buffCycleEvent.append(sequence); 	//seq no
							buffCycleEvent.append(',');

							// Event record status
							buffCycleEvent.append(event.getEventStatus());
							buffCycleEvent.append(',');

							// Event origin
							buffCycleEvent.append(event.getEventOrigin());
							buffCycleEvent.append(',');

							// Event type
							buffCycleEvent.append(event.getEventType());
							buffCycleEvent.append(',');

							// Event code
							buffCycleEvent.append(event.getEventCode());
							buffCycleEvent.append(',');

							// event date
							buffCycleEvent.append(dateFormat.format(eventDate));
							buffCycleEvent.append(',');

							// event time
							buffCycleEvent.append(timeFormat.format(eventDate));
							buffCycleEvent.append(',');

							// write the index from initial tractor-vin array
							buffCycleEvent.append(++currentIndex);
							buffCycleEvent.append(',');

							buffCycleEvent.append(1);
							buffCycleEvent.append(',');

							// days of the cycle
							buffCycleEvent.append(EventManagerUtil.getDaysCycle(event.getHosRuleSetId()));
							buffCycleEvent.append(',');

							lineCheckHex = Utils.CalculateLineCheckValue(buffCycleEvent.toString());
							checkSum += Integer.valueOf(lineCheckHex, 16);
							buffCycleEvents.insert(0, buffCycleEvent.toString() + lineCheckHex + Utils.endLine);
						}
					} else if (event.getHosDriverId() == currentDriver.getHosDriverId() && event.getEventType() == EventType.JURISDICTION.getCode()) {
						// change in operating zone events
						int currentIndex = HeaderBL.GetPosition(listCMV, event.getTractorNumber(), event.getTractorVin());
						if (currentIndex > -1) {
							// Zone lines add the event's coordinates and its rounded km since the
							// last coordinates before the CMV number.
							StringBuffer buffZoneEvent = new StringBuffer();

							String sequence = Utils.DecToHex(event.getEventSequenceId());
							buffZoneEvent.append(sequence); 	//seq no
							buffZoneEvent.append(',');

							// Event record status
							buffZoneEvent.append(event.getEventStatus());
							buffZoneEvent.append(',');

							// Event origin
							buffZoneEvent.append(event.getEventOrigin());
							buffZoneEvent.append(',');

							// Event type
							buffZoneEvent.append(event.getEventType());
							buffZoneEvent.append(',');

							// Event code
							buffZoneEvent.append(event.getEventCode());
							buffZoneEvent.append(',');

							// event date
							buffZoneEvent.append(dateFormat.format(eventDate));
							buffZoneEvent.append(',');

							// event time
							buffZoneEvent.append(timeFormat.format(eventDate));
							buffZoneEvent.append(',');

							// Latitude
							buffZoneEvent.append(event.getLatitude());
							buffZoneEvent.append(',');

							// Longitude
							buffZoneEvent.append(event.getLongitude());
							buffZoneEvent.append(',');

							// distance since the last coordinates in km
							buffZoneEvent.append(Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates())));
							buffZoneEvent.append(',');

							// write the index from initial tractor-vin array
							buffZoneEvent.append(++currentIndex);
							buffZoneEvent.append(',');

							buffZoneEvent.append(1);
							buffZoneEvent.append(',');

							buffZoneEvent.append(event.getEventCode());
							buffZoneEvent.append(',');

							lineCheckHex = Utils.CalculateLineCheckValue(buffZoneEvent.toString());
							checkSum += Integer.valueOf(lineCheckHex, 16);
							buffZoneEvents.insert(0, buffZoneEvent.toString() + lineCheckHex + Utils.endLine);
						}
					} else if (event.getHosDriverId() == currentDriver.getHosDriverId() && event.getEventType() == EventType.ADDITIONAL_HOURS.getCode()) {
						// additional hours are not exported
					}
				}
			}

			// ELD FILE HEADER DATA - FIRST SECTION
			outFile.append("ELD File Header Segment:" + Utils.endLine);
			// Sections are written in a fixed order, each after its title line; an empty buffer
			// still writes its title, so every section heading appears.
			outFile.append(buffELDFileHeaderSegment);

			// USER SECTION - SECOND SECTION
			outFile.append("User List:" + Utils.endLine);
			outFile.append(userSection);

			// VEHICLE SECTION - THIRD SECTION
			outFile.append("CMV List:" + Utils.endLine);
			outFile.append(buffVehicles);

			// LOGBOOK EVENT LIST - FOURTH SECTION
			outFile.append("ELD Event List:" + Utils.endLine);
			outFile.append(buffEvents);

			// LOGBOOK ANNOTATIONS - FIFTH SECTION
			outFile.append("ELD Event Annotations or Comments:" + Utils.endLine);
			outFile.append(buffAnnotationEvents);

			// CERTIFICATION DATA - SIXTH SECTION
			outFile.append("Driver's Certification/Recertification Events:" + Utils.endLine);
			outFile.append(buffCertificationEvents);

			// MALFUNCTION AND DIAGNOSTIC DATA - SEVENTH SECTION
			outFile.append("Malfunctions and Data Diagnostic Events:" + Utils.endLine);
			outFile.append(buffMalfunctionEvents);

			// LOG IN OUT DATA - EIGHTH SECTION
			outFile.append("ELD Login/Logout Events:" + Utils.endLine);
			outFile.append(buffLoginEvents);

			// POWER UP AND DOWN DATA - NINTH SECTION
			outFile.append("CMV's Engine Power-Up and Shut Down Events:" + Utils.endLine);
			outFile.append(buffPowerEvents);

			// UNIDENTIFIED DRIVER PROFILE DATA - TENTH SECTION
			outFile.append("Unidentified Driver Profile Events:" + Utils.endLine);
			outFile.append(buffUnidentifiedEvents);

			// DEFERRAL EVENTS - ELEVENTH SECTION
			outFile.append("Off-Duty Time Deferral Events:" + Utils.endLine);
			outFile.append(buffDeferralEvents);

			// CYCLE CHANGE EVENTS - TWELFTH SECTION
			outFile.append("Change in Driver's Cycle Events:" + Utils.endLine);
			outFile.append(buffCycleEvents);

			// ZONE CHANGE EVENTS - THIRTEENTH SECTION
			outFile.append("Change in Operating Zone Events:" + Utils.endLine);
			outFile.append(buffZoneEvents);

			// END OF FILE WITH THE FILE CHECK VALUE
			outFile.append("End of File:" + Utils.endLine);
			// The final line is the file check value computed from the sum of all line check
			// values.
			outFile.append(Utils.CalculateFileCheckValue(checkSum) + Utils.endLine);

			// Closing the writer flushes the buffered text to disk before the File is returned.
			outFile.close();
			// The returned File points at the path the writer filled.
			return targetFile;

		} catch (Exception e) {
			// Any exception, including a non-hex check value or a failed lookup, is reported and
			// leads to the null return below.
			Utils.SendErrorToFirebaseCrashlytics("ExportDataManagerCanada.CreateCSV: ", e.getMessage());
		}

		return null;
	}

	/**
	 * Creates the elds the records pdf.
	 * @param eldDataFile elds the records data file
	 */
    public File CreateELDRecordsPDF(ELDDataFile eldDataFile) {
		// Writes the PDF with one section per day of the export period, followed by the
		// unidentified-driver pages. It returns the file, or null when storage is unavailable, the
		// driver or its accumulator is missing, or anything throws.
		Date sd;
		long sTime, eTime;
		Image tmp;
		// cal steps through the days in the driver's zone. logCal, the current time, supplies the
		// date in the file name and is passed to detailLogData.
		GregorianCalendar cal = null;
		File targetFile = null;

		Calendar logCal = Calendar.getInstance();
		// A4 pages hold the eight- to fourteen-column tables at full width.
		Document document = new Document(PageSize.A4);

		// The driver
		Driver currentDriver = null;

		// The data file is stored before any check so the section builders can reach it through
		// the field; it stays set even when the method returns null early.
		this.eldDataFile = eldDataFile;

		try {
			if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
				return null;
			}

			// A missing driver ends the export before any file is created.
			currentDriver = eldDataFile.getDriver();
			if (currentDriver == null)
				return null;

			// A driver id of zero or less keeps an empty DriverAcum; a positive id must have an
			// accumulator record or the export returns null.
			DriverAcum driverAcum = new DriverAcum();
			if (currentDriver.getHosDriverId() > 0) {
				driverAcum = DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId());
				if (driverAcum == null) {
					return null;
				}
			}

			LogbookChart chart;
			String fileName;
			// This 7-point font becomes the small field through detailLogData and is used for
			// every table cell.
			Font small = new Font(FontFamily.TIMES_ROMAN, 7, Font.NORMAL);

			// The file name date, the day boundaries and the HH:mm formatter all use the driver's
			// HOS zone.
			TimeZone tmzHOS = TimeZone.getTimeZone(currentDriver.TimeZone());

			SimpleDateFormat sf = new SimpleDateFormat("MMddyy", Locale.US);
			sf.setTimeZone(tmzHOS);
			SimpleDateFormat input = new SimpleDateFormat("dd-MMM-yy", Locale.US);
			input.setTimeZone(tmzHOS);
			SimpleDateFormat output = new SimpleDateFormat("HH:mm", Locale.US);
			output.setTimeZone(TimeZone.getTimeZone(currentDriver.TimeZone()));

			cal = new GregorianCalendar(tmzHOS);

			// LastName: five characters long. Any name field shorter than five characters shall have five characters recorded by filling in the empty slots with a filler of underscores.
			String lastName = currentDriver.getLastName();
			// The last name is cut or padded to five characters, as in the CSV export: "Ab"
			// becomes "Ab___".
			if (lastName.length() < 5)
				lastName = Utils.RightPad(currentDriver.getLastName(), 5, '_');
			else
				lastName = currentDriver.getLastName().substring(0, 5);

			// remove the dashes and keep the last two characters of the license number
			String licenseNumber = currentDriver.getLicenseNumber().replace("-", "");
			// After dashes are removed, the last two characters are kept; "AB-123" gives "23".
			// Unlike the CSV path there is no padding first, so a number with fewer than two
			// characters throws here and the method returns null.
			licenseNumber = licenseNumber.substring(licenseNumber.length() - 2);

			// The name combines the last name, the two license characters, the license digits,
			// today's date as MMddyy and "-000000000", the same pattern as the CSV file.
			fileName = lastName + licenseNumber + Utils.GetNumericDigitsOfDriverLicense(currentDriver.getLicenseNumber()) + sf.format(logCal.getTime()) + "-" + "000000000";

			// A null storage folder returns null before any file is created.
			File data = Utils.getAlbumStorageDirHOS();
			if (data == null)
				return null;

			// An older file with the same name is deleted so the new PDF does not mix with old
			// content.
			targetFile = new File(data + "/" + fileName + ".pdf");
			if (targetFile.exists())
				targetFile.delete();

			// The empty file is created first; PdfWriter then writes to the same path through its
			// own stream, and this File object is what the method returns.
			targetFile.createNewFile();
			File docsFolder = targetFile;
			PdfWriter.getInstance(document, new FileOutputStream(data + "/" + fileName + ".pdf"));
			// The document must be opened before anything is added to it.
			document.open();

			bigHeader = new Font(FontFamily.TIMES_ROMAN, 14, Font.BOLD);
			document.add(new Phrase("Driver Profile", bigHeader));
			document.add(new Paragraph(Chunk.NEWLINE));

			// sd starts at the file's start date and advances one calendar day per loop, ending
			// before the file's end date.
			sd = eldDataFile.getStartDate();

			// Each pass handles one day: it computes its second bounds, renders the chart, fills
			// the report, and emits the day's sections.
			while (sd.getTime() < eldDataFile.getEndDate().getTime()) {

				// Setting cal to sd and adding one day gives the next day's start in the driver's
				// zone, so a daylight-saving day still ends at the next local midnight.
				cal.setTime(sd);
				sTime = cal.getTimeInMillis() / 1000;

				cal.add(Calendar.DATE, 1);
				eTime = cal.getTimeInMillis() / 1000;

				// A LogbookChart is built for every day, even when a painted chart is used; it
				// feeds the legend's exemption reason.
				chart = new LogbookChart(eldDataFile.getmChart(), currentDriver, sd);

				// When the data file reports its chart as already painted, that chart is rendered
				// directly with one retry. Otherwise a fresh graph is generated and drivenMiles is
				// refreshed, also with one retry. If both attempts fail, tmp is null and the day
				// has no image.
				if (eldDataFile.isChartPainted()) {
					try {
						// On this path drivenMiles is not updated, so detailLogData receives the
						// value left by an earlier day or export.
						tmp = Utils.startGraph(eldDataFile.getmChart());
					} catch (Exception ex) {
						Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());

						try {
							tmp = Utils.startGraph(eldDataFile.getmChart());
						} catch (Exception ex2) {
							tmp = null;

							Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());
						}
					}
				} else {
					// The generated graph path refreshes drivenMiles from the chart before
					// rendering the image.
					try {
						LineChart newChart = chart.getGraph();
						this.drivenMiles = chart.getDrivenMiles();

						tmp = Utils.startGraph(newChart);
					} catch (Exception ex) {
						Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());

						try {
							// The retry rebuilds the LogbookChart, so the legend for this day also
							// uses the new instance.
							chart = new LogbookChart(eldDataFile.getmChart(), currentDriver, sd);
							LineChart newChart = chart.getGraph();
							this.drivenMiles = chart.getDrivenMiles();

							tmp = Utils.startGraph(newChart);
						} catch (Exception ex2) {
							tmp = null;

							Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());
						}
					}
				}

                // The report must be filled for sd before detailLogData, because every section
                // builder reads it through the eldDataFile field.
                ExportBL.CreateLogbookReportData(eldDataFile, sd, Core.ReportType.PRINT_DISPLAY_LOGS);

                // logCal, the "MMddyy" formatter and the "HH:mm" formatter are passed along with
                // the day's bounds and chart, and detailLogData stores them all in fields.
                this.detailLogData(sd,
                        this.fileComment,
                        document,
                        currentDriver,
                        driverAcum,
                        small,
                        logCal,
                        sf,
                        output,
                        sTime, eTime, tmp, this.drivenMiles, chart);

                // move to the next day
                sd = cal.getTime();
                // A page break is added only between days, so the last driver day does not leave
                // an empty page.
                if (sd.getTime() < eldDataFile.getEndDate().getTime())
                    document.newPage();
            }

			// verify if exists events for unidentified driver in the specified date
            CreateLogDetailForDriverUnidentified(document);

            // Closing the document finishes the PDF; the unidentified pages were appended just
            // before this.
            document.close();

            // docsFolder is the File created above, whose path holds the finished PDF.
            return docsFolder;
		} catch (Exception ex) {

			// The document is closed on failure as well, and null is returned after the error is
			// reported.
			document.close();

			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());
		}

		return null;
	}

}
