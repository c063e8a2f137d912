/*
 * Renders a vehicle inspection report into an A4 PDF with iText and writes it to the album storage
 * directory. It returns true on success and false when an IOException or DocumentException is
 * caught. CreatePDF reads carrier, driver and vehicle data from MySingleton and all text from the
 * static resources field. It then adds, in this order, the header, the vehicle table, defect grids
 * for the vehicle and up to three trailers, remarks, a condition box, three signature columns and
 * an optional picture page. For each printed defect point it calls fillRemarks, which appends that
 * point's remark to a remark stored in the Report, so the remarks printed after the grids already
 * contain them.
 */
package bussinessLogic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import apollo.hos.R;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.PictureFile;
import modelClasses.Report;
import modelClasses.VehicleCondition;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Static holder for the PDF builder; the context and resources fields below are shared
 * process-wide and must be assigned before CreatePDF runs, because the method reads them directly
 * instead of taking them as arguments.
 */
public class PDFHandler {
    /**
     * Read only by Utils.getNameDVIR, to turn the template into the display name printed in the
     * template row.
     */
    public static Context context;
    /**
     * Source of every title, heading, caption and label string. Its first use comes right after
     * the document is opened, so a null value fails with a NullPointerException, which is not one
     * of the two exception types the method catches.
     */
    public static Resources resources;

    /**
     * Builds one PDF for the given report and returns whether it was written. addPictures selects
     * the large filename, adds the picture page and stops fillRemarks from appending. statusReport
     * is compared against DVIRProgress codes to pick the remark that is extended and to show
     * signature date rows. type and template fill the form rows; currentDriverName is the fallback
     * driver name; completeFields is passed to fillRemarks. trailers supplies identification rows
     * by index 0 to 2.
     */
    public static Boolean CreatePDF(boolean addPictures, Report report, DVIRFormTemplate template, String currentDriverName,
                                    int statusReport, DVIReviewer user, DVIRFormType type, boolean completeFields, List<Asset> trailers) {

        // Created before the try block so the finally block can close it on every path, including
        // after a caught failure partway through the layout.
        Document doc = new Document(PageSize.A4);

        try {
            // The same active driver object is used for the header date zone, the home base row
            // and the distance unit, and its zone feeds the signature date format below.
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            //Companies datas
            HosClient client = MySingleton.getInstance().getHosAppClient();
            // With no client configured, both carrier fields become empty strings, so the carrier
            // rows print only their labels instead of failing.
            String carrierName = client == null ? "" : client.getCarrierName();
            String carrierAddress = client == null ? "" : client.getCarrierAddress();

            // Formats every signature date row: four-digit year, month and day, a 12-hour clock
            // with seconds and an AM/PM marker, then the zone name in parentheses. US English
            // symbols are used whatever the device locale is.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            // Signature times use the active driver's zone and fall back to US/Eastern when no
            // active driver is set. The header date line is formatted separately through
            // Utils.formatDate.
            String timezone = activeDriver != null ? activeDriver.TimeZone() : "US/Eastern";
            format.setTimeZone(TimeZone.getTimeZone(timezone));

            // Seven Times Roman styles: 12 bold for the title and the D, M and O letters, 10 bold
            // for the form rows, 10 normal for the legend text, 8 normal for values, labels and
            // remarks, 8 bold twice for table headings and signature text, and 7 normal for the
            // subtitle and the date.
            Font normalBoldFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);
            Font normalBoldTitle = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            Font normalFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            Font normalBoldFontSmall = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
            Font normalFontSmall = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL);
            Font small = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.BLACK);
            Font normalFontTitle = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

            // The picture version and the plain version are written to two different names in the
            // same directory, so creating one does not replace the other.
            File pdf = new File(addPictures ? Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge() :
                    Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename());

            // Any file already at that path is removed and an empty one created. If the directory
            // cannot hold the file, createNewFile throws an IOException and the method returns
            // false before anything is drawn.
            if (pdf.exists())
                pdf.delete();

            pdf.createNewFile();
            // The writer has to be bound to the document before open(), or the content added later
            // would not reach the file. The stream is not kept in a variable, so the document's
            // close in the finally block is what completes the file.
            PdfWriter.getInstance(doc, new FileOutputStream(addPictures ? Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge() :
                    Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename()));
            // From here on content can be added; every doc.add call below appends in order, and
            // newPage starts the next page.
            doc.open();
            Paragraph title;
            // Crane templates get their own title string and every other template uses the generic
            // one. Both branches produce the same 12-point bold paragraph. The template must be
            // non-null, because equals is called on it.
            String title_report = resources.getString(R.string.text_driver_vehicle_inspection).toUpperCase();
            if (template.equals(DVIRFormTemplate.CRANE)) {
                title_report = resources.getString(R.string.crane_driver_vehicle_inspection).toUpperCase();
                title = new Paragraph(title_report, normalBoldTitle);

            } else {

                title = new Paragraph(title_report, normalBoldTitle);
            }

            // Subtitle under the title in 7-point text. The value 1 passed to setAlignment below
            // is iText's center alignment, and the value 2 used for the date line is right
            // alignment.
            Paragraph asRequired = new Paragraph(resources.getString(R.string.text_as_required).toUpperCase(), normalFontSmall);
            Paragraph datePointOne;
            PdfPCell cell_dateBlank = new PdfPCell(new Phrase(""));
            // cell_titile serves as the borderless label row and cell_center as the gray column
            // heading. Each is reused for many rows, so its phrase and alignment are set again
            // right before every addCell.
            PdfPCell cell_titile = new PdfPCell(new Phrase(""));
            PdfPCell cell_center = new PdfPCell(new Phrase(""));
            PdfPTable table_carrier, table_infoCarrier, table_home, table_report, table_template;
            PdfPTable table_main;

            // Top of the first page, in order: a spacer line, the centered title, the centered
            // subtitle and an empty paragraph.
            asRequired.setAlignment(1);
            title.setAlignment(1);
            doc.add(new Paragraph(" "));
            doc.add(title);
            doc.add(asRequired);
            doc.add(new Paragraph(""));

            // The report timestamp is in seconds and Date expects milliseconds, so a stored value
            // of 86,400 becomes 86,400,000. The date is printed in the active driver's zone and
            // right aligned under the subtitle.
            Date date = new Date();
            date.setTime(report.getTimestamp() * 1000);
            datePointOne = new Paragraph(resources.getString(R.string.text_date).toUpperCase()
                    + ": " + Utils.formatDate(date, TimeZone.getTimeZone(activeDriver.TimeZone())), normalFontSmall);
            datePointOne.setAlignment(2);
            doc.add(datePointOne);
            doc.add(new Paragraph(" "));

            cell_dateBlank.setBorder(Rectangle.NO_BORDER);

            // cell_titile starts borderless and centered. The carrier row below switches its
            // alignment to left and then right, once for each of its two cells.
            cell_titile.setBorder(Rectangle.NO_BORDER);
            cell_titile.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Heading style used for every column title: light gray fill, text centered in both
            // directions, 5 points of padding.
            cell_center.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell_center.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_center.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell_center.setPadding(5f);

            // Value style: the same padding and horizontal centering as the headings, with no fill
            // and the cell's default border, so values appear as plain boxed cells under the gray
            // headings.
            PdfPCell cell_center_table = new PdfPCell(new Phrase(""));
            cell_center_table.setPadding(5f);
            cell_center_table.setHorizontalAlignment(Element.ALIGN_CENTER);

            //table financial carrier one line two item
            Paragraph pos_carrierName = new Paragraph(resources.getString(R.string.text_carrier_name).toUpperCase() + ": " + carrierName, normalBoldFont);
            // Two-column row with the carrier name on the left and the report's location on the
            // right. The same cell object is added twice, with its phrase and alignment changed
            // between the two adds.
            Paragraph pos_carrierLocation = new Paragraph(resources.getString(R.string.text_location).toUpperCase() + ": " + report.getLocation(), normalBoldFont);
            table_carrier = new PdfPTable(2);

            cell_titile.setBorder(Rectangle.NO_BORDER);
            cell_titile.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell_titile.setPhrase(pos_carrierName);
            table_carrier.addCell(cell_titile);

            cell_titile.setPhrase(pos_carrierLocation);
            cell_titile.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table_carrier.addCell(cell_titile);

            table_carrier.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Only this carrier row and the later data tables are stretched to the full width; the
            // single-column rows that follow set only their horizontal position.
            table_carrier.setWidthPercentage(100);
            doc.add(table_carrier);

            //row "Carrier Address"
            table_infoCarrier = new PdfPTable(1);
            // Prints an empty value after the label when no client is configured, because
            // carrierAddress defaulted to an empty string above.
            Paragraph pos_carrierAddress = new Paragraph(resources.getString(R.string.text_carrier_address).toUpperCase() + ": " + carrierAddress, normalBoldFont);

            cell_titile.setPhrase(pos_carrierAddress);
            cell_titile.setBorder(Rectangle.NO_BORDER);
            cell_titile.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_infoCarrier.addCell(cell_titile);
            table_infoCarrier.setHorizontalAlignment(Element.ALIGN_LEFT);
            doc.add(table_infoCarrier);

            //row "Home Base"
            table_home = new PdfPTable(1);
            // The home base address is read from the active driver's home base record, so this row
            // needs both the driver and its home base to be present.
            Paragraph pos_homeBase = new Paragraph(resources.getString(R.string.text_home_base_address).toUpperCase() + ": " + activeDriver.getHomeBase().getHomeBaseAddress(), normalBoldFont);

            cell_titile.setPhrase(pos_homeBase);
            cell_titile.setBorder(Rectangle.NO_BORDER);
            cell_titile.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_home.addCell(cell_titile);
            table_home.setHorizontalAlignment(Element.ALIGN_LEFT);
            doc.add(table_home);

            //row "Type Form"
            table_report = new PdfPTable(1);
            // The form type value fills the placeholder of the type string before the whole line
            // is upper-cased, so the inserted value is printed in capitals as well.
            Paragraph pos_type_report = new Paragraph(resources.getString(R.string.text_type_form, type.getValue()).toUpperCase(), normalBoldFont);
            cell_titile.setPhrase(pos_type_report);
            cell_titile.setBorder(Rectangle.NO_BORDER);
            cell_titile.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_report.addCell(cell_titile);
            table_report.setHorizontalAlignment(Element.ALIGN_LEFT);
            doc.add(table_report);

            //row "Template Form"
            table_template = new PdfPTable(1);
            // The template's display name comes from Utils.getNameDVIR with the static context,
            // then fills the placeholder of the template string in the same way as the type row.
            String templateName = Utils.getNameDVIR(template, context);
            Paragraph pos_type_template = new Paragraph(resources.getString(R.string.text_template_form, templateName).toUpperCase(), normalBoldFont);
            cell_titile.setPhrase(pos_type_template);
            cell_titile.setBorder(Rectangle.NO_BORDER);
            cell_titile.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_template.addCell(cell_titile);
            table_template.setHorizontalAlignment(Element.ALIGN_LEFT);
            doc.add(table_template);

            //row "Vehicle Information"
            table_main = new PdfPTable(1);
            doc.add(new Paragraph(" "));

            // Centered section heading, using the crane wording for crane templates. cell_titile
            // keeps the no-border and centered settings made here, and the trailer headings later
            // rely on them.
            String vehicleInformation = resources.getString(R.string.text_vehicle_information).toUpperCase();
            if (template.equals(DVIRFormTemplate.CRANE)) {
                vehicleInformation = resources.getString(R.string.crane_information_upper).toUpperCase();
            }
            cell_titile.setPhrase(new Paragraph(vehicleInformation, normalBoldFont));
            cell_titile.setBorder(Rectangle.NO_BORDER);
            cell_titile.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_main.addCell(cell_titile);
            doc.add(table_main);

            // Five columns of equal width across the page, with 5 points of space above and below.
            // Cells fill the table row by row, so the five headings form the first row and the
            // five values added afterwards form the second, in the same order.
            PdfPTable table_vehicleDefineOne = new PdfPTable(5);
            table_vehicleDefineOne.setSpacingBefore(5f);
            table_vehicleDefineOne.setSpacingAfter(5f);
            table_vehicleDefineOne.setWidthPercentage(100);

            //table vehicle one
            cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_number).toUpperCase(), small));
            table_vehicleDefineOne.addCell(cell_center);

            cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), small));
            table_vehicleDefineOne.addCell(cell_center);

            cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_plate).toUpperCase(), small));
            table_vehicleDefineOne.addCell(cell_center);

            cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), small));
            table_vehicleDefineOne.addCell(cell_center);

            // distance unit code 1 means miles
            String odometerText = "";
            // Any unit code other than 1 labels the odometer in kilometres; a code of 0 or 2, for
            // example, gives the KM heading after the odometer label.
            if (MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() != 1)
                odometerText = resources.getString(R.string.text_km).toUpperCase();
            else
                odometerText = resources.getString(R.string.text_miles).toUpperCase();

            cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_odometer).toUpperCase() + " " + odometerText, small));
            table_vehicleDefineOne.addCell(cell_center);

            // Tractor number, VIN, plate and registration come from the vehicle profile held by
            // the singleton, not from the report, so they show the profile as it is at the time of
            // printing.
            cell_center_table.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorNumber(), normalFont));
            table_vehicleDefineOne.addCell(cell_center_table);

            String vin = MySingleton.getInstance().getVehicleProfile().getTractorVin();
            // Dashes are removed from the VIN before printing, so a stored value of AB-12-C prints
            // as AB12C.
            cell_center_table.setPhrase(new Paragraph(vin.replace("-", ""), normalFont));
            table_vehicleDefineOne.addCell(cell_center_table);

            cell_center_table.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorLicensePlate(), normalFont));
            table_vehicleDefineOne.addCell(cell_center_table);

            cell_center_table.setPhrase(new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorRegistration(), normalFont));
            table_vehicleDefineOne.addCell(cell_center_table);

            // The odometer value is taken from the report, unlike the other four values in this
            // row, which come from the vehicle profile.
            cell_center_table.setPhrase(new Paragraph(report.getOdometer(), normalFont));
            table_vehicleDefineOne.addCell(cell_center_table);

            doc.add(table_vehicleDefineOne);
            doc.add(new Paragraph(" "));

            // Report Items

            List<InspectionElement> vehicleDataElements = report.getVehicleInspectionDataElements();
            // Element lists for trailer indexes 0, 1 and 2. A null list means that trailer page is
            // not printed; the vehicle list above is iterated without a null check.
            List<InspectionElement> trailerDataElements = report.getTrailerInspectionDataElements(0);
            List<InspectionElement> trailerDataElements2 = report.getTrailerInspectionDataElements(1);
            List<InspectionElement> trailerDataElements3 = report.getTrailerInspectionDataElements(2);

            //load pictures
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_error_red)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] red = stream.toByteArray();

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_ok_green)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] green = stream.toByteArray();

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_not_need_repair_yellow)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] yellow = stream.toByteArray();

            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_not_selected)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] notSelected = stream.toByteArray();

            // The empty image stands in for any signature whose file is missing, so every
            // signature column still has a picture cell above its line.
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.empty_image)).getBitmap();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image emptyImage = Image.getInstance(stream.toByteArray());


            PdfPTable table_answer_done, table_answers;

            //Text for "Answers"
            Paragraph p1 = new Paragraph(resources.getString(R.string.text_repair_made).toUpperCase(), normalFontTitle);
            Paragraph p2 = new Paragraph(resources.getString(R.string.text_repair_not_need).toUpperCase(), normalFontTitle);
            Paragraph p3 = new Paragraph(resources.getString(R.string.text_repair_need).toUpperCase(), normalFontTitle);
            Paragraph p4 = new Paragraph(resources.getString(R.string.text_not_selected).toUpperCase(), normalFontTitle);

            PdfPCell c1 = new PdfPCell(p1);
            c1.setBorder(Rectangle.NO_BORDER);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPCell c2 = new PdfPCell(p2);
            c2.setBorder(Rectangle.NO_BORDER);
            c2.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPCell c3 = new PdfPCell(p3);
            c3.setBorder(Rectangle.NO_BORDER);
            c3.setHorizontalAlignment(Element.ALIGN_CENTER);

            PdfPCell c4 = new PdfPCell(p4);
            c4.setBorder(Rectangle.NO_BORDER);
            c4.setHorizontalAlignment(Element.ALIGN_CENTER);

            // The icon cells iv1 to iv4 (green, yellow, red and not selected) are built once and
            // reused wherever an icon is printed: the legend, every defect point and the condition
            // box. Red also marks a point the driver selected.
            Image g = Image.getInstance(green);
            PdfPCell iv1 = new PdfPCell(g);
            iv1.setBorder(Rectangle.NO_BORDER);
            iv1.setPadding(3);

            Image y = Image.getInstance(yellow);
            PdfPCell iv2 = new PdfPCell(y);
            iv2.setBorder(Rectangle.NO_BORDER);
            iv2.setPadding(3);

            Image r = Image.getInstance(red);
            PdfPCell iv3 = new PdfPCell(r);
            iv3.setBorder(Rectangle.NO_BORDER);
            iv3.setPadding(3);

            Image s = Image.getInstance(notSelected);
            PdfPCell iv4 = new PdfPCell(s);
            iv4.setBorder(Rectangle.NO_BORDER);
            iv4.setPadding(3);
            //add pictures & text to cell
            table_answers = new PdfPTable(8);
            // Eight fixed columns alternate a 22-point icon and an 85-point caption, for a locked
            // total width of 4 × (22 + 85) = 428 points, so the legend keeps its size whatever the
            // page width.
            table_answers.setTotalWidth(new float[]{22, 85, 22, 85, 22, 85, 22, 85});
            table_answers.setLockedWidth(true);
            table_answers.addCell(iv1);
            table_answers.addCell(c1);
            table_answers.addCell(iv2);
            table_answers.addCell(c2);
            table_answers.addCell(iv3);
            table_answers.addCell(c3);
            table_answers.addCell(iv4);
            table_answers.addCell(c4);

            // The legend table is wrapped in a borderless full-width one-column table, so it is
            // added as a single row inside the page's text area.
            table_answer_done = new PdfPTable(1);
            table_answer_done.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_answer_done.setWidthPercentage(100);
            PdfPCell asnwerDone = new PdfPCell();
            asnwerDone.setHorizontalAlignment(Element.ALIGN_RIGHT);
            asnwerDone.setBorder(Rectangle.NO_BORDER);
            asnwerDone.addElement(table_answers);

            table_answer_done.addCell(asnwerDone);
            doc.add(table_answer_done);

            //Text for "symbols"
            p1 = new Paragraph(resources.getString(R.string.text_symbols_dvir).toUpperCase(), normalFontTitle);

            table_answer_done = new PdfPTable(1);
            table_answer_done.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_answer_done.setWidthPercentage(100);
            asnwerDone = new PdfPCell();
            asnwerDone.setHorizontalAlignment(Element.ALIGN_CENTER);
            asnwerDone.setBorder(Rectangle.NO_BORDER);
            asnwerDone.setPhrase(p1);

            table_answer_done.addCell(asnwerDone);
            doc.add(table_answer_done);

            // answer holds the number of point rows for the current element: the larger of its
            // minor and major list sizes. With 3 minor and 5 major points it is 5, and rows 3 and
            // 4 print a blank left half.
            int answer = 0;
            PdfPTable table_default, w_checkbox;
            PdfPCell cell_default_one, cell_default_two, cell_default_three, cell_default_four,
                    cell_default_five, cell_default_six, cell_default_seven, cell_space, w_w_checkbox;
            Paragraph points;
            // Vehicle defect grid. Each element gets an optional heading, then a header strip,
            // then one two-column row per point index, with minor points in the left half and
            // major points in the right half.
            for (InspectionElement item : vehicleDataElements) {

                // A positive resource id is looked up as a string for the heading; ids -1 and -2
                // use the element's own text. Any other id, such as 0, prints no heading, but the
                // element's grid still follows.
                if (item.getResourceId() > 0) {
                    doc.add(new Paragraph("\n"));
                    doc.add(new Paragraph(resources.getString(item.getResourceId()).toUpperCase()));
                    doc.add(new Paragraph(" "));

                } else if (item.getResourceId() == -1 || item.getResourceId() == -2) {
                    doc.add(new Paragraph("\n"));
                    doc.add(new Paragraph(item.getText().toUpperCase()));
                    doc.add(new Paragraph(" "));
                }

                answer = item.getMinorDefects().size();
                if (answer < item.getMajorDefects().size())
                    answer = item.getMajorDefects().size();

                // Header strip: a full-width two-column table whose halves each hold the D, M and
                // O letters in 22-point columns beside a blank 180-point label column, 246 points
                // in all.
                table_default = new PdfPTable(2);
                table_default.setWidthPercentage(100);

                cell_default_one = new PdfPCell(new Paragraph(" D", normalBoldTitle));
                cell_default_one.setBorder(Rectangle.NO_BORDER);

                cell_default_two = new PdfPCell(new Paragraph(" M", normalBoldTitle));
                cell_default_two.setBorder(Rectangle.NO_BORDER);

                cell_default_three = new PdfPCell(new Paragraph(" O", normalBoldTitle));
                cell_default_three.setBorder(Rectangle.NO_BORDER);

                cell_default_four = new PdfPCell(new Paragraph(" ", normalBoldTitle));
                cell_default_four.setBorder(Rectangle.NO_BORDER);

                w_checkbox = new PdfPTable(4);
                w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                w_checkbox.setLockedWidth(true);
                w_checkbox.addCell(cell_default_one);
                w_checkbox.addCell(cell_default_two);
                w_checkbox.addCell(cell_default_three);
                w_checkbox.addCell(cell_default_four);

                // The same wrapper cell is added to both halves when both lists have points. A
                // side with no points gets an empty borderless cell instead, so the row always has
                // its two cells.
                w_w_checkbox = new PdfPCell(w_checkbox);
                w_w_checkbox.setBorder(Rectangle.NO_BORDER);
                w_w_checkbox.setVerticalAlignment(Element.ALIGN_MIDDLE);

                //print minor defects
                if (item.getMinorDefects().size() > 0)
                    table_default.addCell(w_w_checkbox);
                else {
                    cell_default_five = new PdfPCell();
                    cell_default_five.setBorder(Rectangle.NO_BORDER);
                    table_default.addCell(cell_default_five);
                }

                //print major defects
                if (item.getMajorDefects().size() > 0)
                    table_default.addCell(w_w_checkbox);
                else {
                    cell_default_six = new PdfPCell();
                    cell_default_six.setBorder(Rectangle.NO_BORDER);
                    table_default.addCell(cell_default_six);
                }
                doc.add(table_default);

                //print point defects
                for (int i = 0; i < answer; i++) {
                    //points of major and minor defects
                    table_default = new PdfPTable(2);
                    table_default.setWidthPercentage(100);

                    //cell for minor defects
                    if (i < item.getMinorDefects().size()) {
                        // Each point row holds four cells: the selection icon, the mechanic review
                        // icon, the other review icon and the label, in the header's 22/22/22/180
                        // widths, so the icons sit under the D, M and O letters. A selected point
                        // shows red, an unselected one the not-selected icon.
                        InspectionPoint defectM = item.getMinorDefects().get(i);

                        //defects M
                        cell_default_two = defectM.isSelected() ? iv3 : iv4;

                        //r_one
                        if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                            cell_default_three = iv1;
                        else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                            cell_default_three = iv2;
                        else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                            cell_default_three = iv3;
                        else
                            cell_default_three = iv4;

                        //r_two
                        if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                            cell_default_four = iv1;
                        else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                            cell_default_four = iv2;
                        else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                            cell_default_four = iv3;
                        else
                            cell_default_four = iv4;

                        //line points
                        points = defectM.getResourceId() > 0 ? new Paragraph(resources.getString(defectM.getResourceId()).toUpperCase(), normalFont) : new Paragraph(defectM.getResourceText().toUpperCase(), normalFont);
                        // The review icons follow the legend: a stored REPAIR_MADE ordinal gives
                        // green, REPAIR_NOT_NEED yellow and REPAIR_NEED red. Any other stored
                        // value gives the not-selected icon. The label uses the point's string
                        // resource when its id is positive, and the point's own text otherwise.
                        cell_default_five = new PdfPCell(points);
                        cell_default_five.setBorder(Rectangle.NO_BORDER);

                        w_checkbox = new PdfPTable(4);
                        // A fresh inner table is built for each point; the locked 246-point width
                        // keeps every point row aligned with the header strip above it.
                        w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                        w_checkbox.setLockedWidth(true);
                        w_checkbox.addCell(cell_default_two);
                        w_checkbox.addCell(cell_default_three);
                        w_checkbox.addCell(cell_default_four);
                        w_checkbox.addCell(cell_default_five);

                        cell_default_seven = new PdfPCell(w_checkbox);
                        cell_default_seven.setBorder(Rectangle.NO_BORDER);
                        cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        table_default.addCell(cell_default_seven);

                        // Runs once for each printed point and may extend the report's driver,
                        // mechanic or other remark. Those remarks are printed after all grids, so
                        // the text appended here appears on the remarks page of this same run.
                        fillRemarks(statusReport, report, defectM, addPictures, completeFields);
                    } else {
                        // No minor point at this index: a blank borderless cell fills the left
                        // half so the row still has two cells.
                        cell_space = new PdfPCell(new Paragraph(" "));
                        cell_space.setBorder(Rectangle.NO_BORDER);
                        table_default.addCell(cell_space);
                    }

                    //cell for minor defects (end)

                    //cell for major defects
                    if (i < item.getMajorDefects().size()) {
                        // Major points in the right half follow exactly the same icon and label
                        // rules as the minor side.
                        InspectionPoint defectM = item.getMajorDefects().get(i);

                        //defects M
                        cell_default_two = defectM.isSelected() ? iv3 : iv4;

                        //r_one
                        if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                            cell_default_three = iv1;
                        else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                            cell_default_three = iv2;
                        else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                            cell_default_three = iv3;
                        else
                            cell_default_three = iv4;

                        //r_two
                        if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                            cell_default_four = iv1;
                        else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                            cell_default_four = iv2;
                        else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                            cell_default_four = iv3;
                        else
                            cell_default_four = iv4;

                        //line points
                        points = defectM.getResourceId() > 0 ? new Paragraph(resources.getString(defectM.getResourceId()).toUpperCase(), normalFont) : new Paragraph(defectM.getResourceText().toUpperCase(), normalFont);
                        cell_default_five = new PdfPCell(points);
                        cell_default_five.setBorder(Rectangle.NO_BORDER);

                        w_checkbox = new PdfPTable(4);
                        w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                        w_checkbox.setLockedWidth(true);
                        w_checkbox.addCell(cell_default_two);
                        w_checkbox.addCell(cell_default_three);
                        w_checkbox.addCell(cell_default_four);
                        w_checkbox.addCell(cell_default_five);

                        cell_default_seven = new PdfPCell(w_checkbox);
                        cell_default_seven.setBorder(Rectangle.NO_BORDER);
                        cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        table_default.addCell(cell_default_seven);

                        // Within one row the minor point is handled first, so its remark is
                        // appended before the major point's remark of the same index.
                        fillRemarks(statusReport, report, defectM, addPictures, completeFields);
                    } else {
                        // Blank right half when the major list is shorter than the minor list,
                        // keeping the row at two cells.
                        cell_default_seven = new PdfPCell(new Paragraph(" "));
                        cell_default_seven.setBorder(Rectangle.NO_BORDER);
                        table_default.addCell(cell_default_seven);
                    }

                    //cell for major defects (end)
                    doc.add(table_default);
                }
                //points of major and minor defects (end)
            } //end of vehicleDataElements
            //table vehicleDataElements (end)

            doc.add(new Paragraph(" "));

            // Trailer pages print only for non-crane templates and only when the first trailer
            // list is not null. The second and third trailer pages are nested inside this block,
            // so in those cases they are skipped even if their own lists exist.
            if (!template.equals(DVIRFormTemplate.CRANE) && trailerDataElements != null) {

                table_main = new PdfPTable(1);
                // Each trailer starts on a new page. Its heading reuses cell_titile, which still
                // has no border and the centered alignment set for the vehicle heading.
                doc.newPage();
                cell_titile.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), normalBoldFont));
                table_main.addCell(cell_titile);
                doc.add(table_main);

                // Same five-column layout as the vehicle table, with the seal number in place of
                // the odometer.
                table_vehicleDefineOne = new PdfPTable(5);
                table_vehicleDefineOne.setSpacingBefore(5f);
                table_vehicleDefineOne.setSpacingAfter(5f);
                table_vehicleDefineOne.setWidthPercentage(100);

                //table vehicle one
                cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), small));
                table_vehicleDefineOne.addCell(cell_center);

                cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), small));
                table_vehicleDefineOne.addCell(cell_center);

                cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_plate).toUpperCase(), small));
                table_vehicleDefineOne.addCell(cell_center);

                cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), small));
                table_vehicleDefineOne.addCell(cell_center);

                cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_seal_number).toUpperCase(), small));
                table_vehicleDefineOne.addCell(cell_center);

                // The value row is added only when the trailers list has a non-null entry at index
                // 0; otherwise the table holds just the headings. The list itself must not be null
                // once this section is reached. Fields that are null print as empty cells.
                if (trailers.size() > 0 && trailers.get(0) != null) {
                    cell_center_table.setPhrase(new Paragraph(trailers.get(0).getNumber() == null ? "" : trailers.get(0).getNumber(), normalFont));
                    table_vehicleDefineOne.addCell(cell_center_table);

                    cell_center_table.setPhrase(new Paragraph(trailers.get(0).getVin() == null ? "" : trailers.get(0).getVin(), normalFont));
                    table_vehicleDefineOne.addCell(cell_center_table);

                    cell_center_table.setPhrase(new Paragraph(trailers.get(0).getPlate() == null ? "" : trailers.get(0).getPlate(), normalFont));
                    table_vehicleDefineOne.addCell(cell_center_table);

                    cell_center_table.setPhrase(new Paragraph(trailers.get(0).getRegistrationState() == null ? "" : trailers.get(0).getRegistrationState(), normalFont));
                    table_vehicleDefineOne.addCell(cell_center_table);

                    // The seal number is read from the report rather than the trailer, so every
                    // trailer page shows the same seal value.
                    cell_center_table.setPhrase(new Paragraph(report.getSealNumber(), normalFont));
                    table_vehicleDefineOne.addCell(cell_center_table);
                }

                doc.add(table_vehicleDefineOne);
                doc.add(new Paragraph(" "));

                // Trailer elements follow the vehicle rules, except that a resource heading is
                // followed by a line break instead of preceded by one.
                for (InspectionElement item : trailerDataElements) {

                    if (item.getResourceId() > 0) {
                        doc.add(new Paragraph(resources.getString(item.getResourceId()).toUpperCase()));
                        doc.add(new Paragraph("\n"));

                    } else if (item.getResourceId() == -1 || item.getResourceId() == -2) {
                        doc.add(new Paragraph("\n"));
                        doc.add(new Paragraph(item.getText().toUpperCase()));
                        doc.add(new Paragraph(" "));
                    }

                    // Row count for this trailer element, taken as the larger list size, exactly
                    // as in the vehicle grid.
                    answer = item.getMinorDefects().size();
                    if (answer < item.getMajorDefects().size())
                        answer = item.getMajorDefects().size();

                    // Header strip and its blank-half rule are built exactly as for the vehicle.
                    table_default = new PdfPTable(2);
                    table_default.setWidthPercentage(100);

                    cell_default_one = new PdfPCell(new Paragraph(" D", normalBoldTitle));
                    cell_default_one.setBorder(Rectangle.NO_BORDER);

                    cell_default_two = new PdfPCell(new Paragraph(" M", normalBoldTitle));
                    cell_default_two.setBorder(Rectangle.NO_BORDER);

                    cell_default_three = new PdfPCell(new Paragraph(" O", normalBoldTitle));
                    cell_default_three.setBorder(Rectangle.NO_BORDER);

                    cell_default_four = new PdfPCell(new Paragraph(" ", normalBoldTitle));
                    cell_default_four.setBorder(Rectangle.NO_BORDER);

                    w_checkbox = new PdfPTable(4);
                    w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                    w_checkbox.setLockedWidth(true);
                    w_checkbox.addCell(cell_default_one);
                    w_checkbox.addCell(cell_default_two);
                    w_checkbox.addCell(cell_default_three);
                    w_checkbox.addCell(cell_default_four);

                    w_w_checkbox = new PdfPCell(w_checkbox);
                    w_w_checkbox.setBorder(Rectangle.NO_BORDER);
                    w_w_checkbox.setVerticalAlignment(Element.ALIGN_MIDDLE);

                    //print minor defects
                    if (item.getMinorDefects().size() > 0)
                        table_default.addCell(w_w_checkbox);
                    else {
                        cell_default_five = new PdfPCell();
                        cell_default_five.setBorder(Rectangle.NO_BORDER);
                        table_default.addCell(cell_default_five);
                    }

                    //print major defects
                    if (item.getMajorDefects().size() > 0)
                        table_default.addCell(w_w_checkbox);
                    else {
                        cell_default_six = new PdfPCell();
                        cell_default_six.setBorder(Rectangle.NO_BORDER);
                        table_default.addCell(cell_default_six);
                    }
                    doc.add(table_default);

                    //print point defects
                    for (int i = 0; i < answer; i++) {
                        //points of major and minor defects
                        table_default = new PdfPTable(2);
                        table_default.setWidthPercentage(100);

                        //cell for minor defects
                        if (i < item.getMinorDefects().size()) {
                            // Point rows use the same selection, mechanic review and other review
                            // icons, followed by the label, as the vehicle rows.
                            InspectionPoint defectM = item.getMinorDefects().get(i);

                            //defects M
                            cell_default_two = defectM.isSelected() ? iv3 : iv4;

                            //r_one
                            if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                cell_default_three = iv1;
                            else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                cell_default_three = iv2;
                            else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                cell_default_three = iv3;
                            else
                                cell_default_three = iv4;

                            //r_two
                            if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                cell_default_four = iv1;
                            else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                cell_default_four = iv2;
                            else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                cell_default_four = iv3;
                            else
                                cell_default_four = iv4;

                            //line points
                            points = defectM.getResourceId() > 0 ? new Paragraph(resources.getString(defectM.getResourceId()).toUpperCase(), normalFont) : new Paragraph(defectM.getResourceText().toUpperCase(), normalFont);
                            cell_default_five = new PdfPCell(points);
                            cell_default_five.setBorder(Rectangle.NO_BORDER);

                            w_checkbox = new PdfPTable(4);
                            w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                            w_checkbox.setLockedWidth(true);
                            w_checkbox.addCell(cell_default_two);
                            w_checkbox.addCell(cell_default_three);
                            w_checkbox.addCell(cell_default_four);
                            w_checkbox.addCell(cell_default_five);

                            cell_default_seven = new PdfPCell(w_checkbox);
                            cell_default_seven.setBorder(Rectangle.NO_BORDER);
                            cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            table_default.addCell(cell_default_seven);

                            // Trailer points extend the report remarks through fillRemarks in the
                            // same way as vehicle points.
                            fillRemarks(statusReport, report, defectM, addPictures, completeFields);
                        } else {
                            // Blank left half when this trailer element has fewer minor than major
                            // points.
                            cell_space = new PdfPCell(new Paragraph(" "));
                            cell_space.setBorder(Rectangle.NO_BORDER);
                            table_default.addCell(cell_space);
                        }

                        //cell for minor defects (end)

                        //cell for major defects
                        if (i < item.getMajorDefects().size()) {
                            // Right-half major point for the first trailer, same icon rules as the
                            // minor side.
                            InspectionPoint defectM = item.getMajorDefects().get(i);

                            //defects M
                            cell_default_two = defectM.isSelected() ? iv3 : iv4;

                            //r_one
                            if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                cell_default_three = iv1;
                            else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                cell_default_three = iv2;
                            else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                cell_default_three = iv3;
                            else
                                cell_default_three = iv4;

                            //r_two
                            if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                cell_default_four = iv1;
                            else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                cell_default_four = iv2;
                            else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                cell_default_four = iv3;
                            else
                                cell_default_four = iv4;

                            //line points
                            points = defectM.getResourceId() > 0 ? new Paragraph(resources.getString(defectM.getResourceId()).toUpperCase(), normalFont) : new Paragraph(defectM.getResourceText().toUpperCase(), normalFont);
                            cell_default_five = new PdfPCell(points);
                            cell_default_five.setBorder(Rectangle.NO_BORDER);

                            w_checkbox = new PdfPTable(4);
                            w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                            w_checkbox.setLockedWidth(true);
                            w_checkbox.addCell(cell_default_two);
                            w_checkbox.addCell(cell_default_three);
                            w_checkbox.addCell(cell_default_four);
                            w_checkbox.addCell(cell_default_five);

                            cell_default_seven = new PdfPCell(w_checkbox);
                            cell_default_seven.setBorder(Rectangle.NO_BORDER);
                            cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            table_default.addCell(cell_default_seven);

                            // Appended after the minor remark of the same index, as in the vehicle
                            // grid.
                            fillRemarks(statusReport, report, defectM, addPictures, completeFields);

                        } else {
                            // Blank right half when the major list is the shorter one.
                            cell_default_seven = new PdfPCell(new Paragraph(" "));
                            cell_default_seven.setBorder(Rectangle.NO_BORDER);
                            table_default.addCell(cell_default_seven);
                        }

                        //cell for major defects (end)
                        doc.add(table_default);
                    }
                    //points of major and minor defects (end)

                    doc.add(new Paragraph(" "));
                } //end of trailerDataElements
                //table trailerDataElements (end)

                //table trailerDataElements2
                if (trailerDataElements2 != null) {
                    // Second trailer page, shown when its list is not null; its identification row
                    // reads the trailers entry at index 1.
                    doc.newPage();
                    table_main = new PdfPTable(1);
                    cell_titile.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), normalBoldFont));
                    table_main.addCell(cell_titile);
                    doc.add(table_main);

                    table_vehicleDefineOne = new PdfPTable(5);
                    table_vehicleDefineOne.setSpacingBefore(5f);
                    table_vehicleDefineOne.setSpacingAfter(5f);
                    table_vehicleDefineOne.setWidthPercentage(100);

                    //table vehicle one
                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_plate).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_seal_number).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    // Filled only when the trailers list has at least two entries and the one at
                    // index 1 is not null.
                    if (trailers.size() > 1 && trailers.get(1) != null) {
                        cell_center_table.setPhrase(new Paragraph(trailers.get(1).getNumber() == null ? "" : trailers.get(1).getNumber(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);

                        cell_center_table.setPhrase(new Paragraph(trailers.get(1).getVin() == null ? "" : trailers.get(1).getVin(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);

                        cell_center_table.setPhrase(new Paragraph(trailers.get(1).getPlate() == null ? "" : trailers.get(1).getPlate(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);

                        cell_center_table.setPhrase(new Paragraph(trailers.get(1).getRegistrationState() == null ? "" : trailers.get(1).getRegistrationState(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);

                        cell_center_table.setPhrase(new Paragraph(report.getSealNumber(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);
                    }

                    doc.add(table_vehicleDefineOne);
                    doc.add(new Paragraph(" "));


                    // Same element loop and heading rules as for the first trailer.
                    for (InspectionElement item : trailerDataElements2) {
                        if (item.getResourceId() > 0) {
                            doc.add(new Paragraph(resources.getString(item.getResourceId()).toUpperCase()));
                            doc.add(new Paragraph("\n"));

                        } else if (item.getResourceId() == -1 || item.getResourceId() == -2) {
                            doc.add(new Paragraph("\n"));
                            doc.add(new Paragraph(item.getText().toUpperCase()));
                            doc.add(new Paragraph(" "));
                        }

                        answer = item.getMinorDefects().size();
                        if (answer < item.getMajorDefects().size())
                            answer = item.getMajorDefects().size();

                        // Header strip for the second trailer, built in the same way as the
                        // earlier grids.
                        table_default = new PdfPTable(2);
                        table_default.setWidthPercentage(100);

                        cell_default_one = new PdfPCell(new Paragraph(" D", normalBoldTitle));
                        cell_default_one.setBorder(Rectangle.NO_BORDER);

                        cell_default_two = new PdfPCell(new Paragraph(" M", normalBoldTitle));
                        cell_default_two.setBorder(Rectangle.NO_BORDER);

                        cell_default_three = new PdfPCell(new Paragraph(" O", normalBoldTitle));
                        cell_default_three.setBorder(Rectangle.NO_BORDER);

                        cell_default_four = new PdfPCell(new Paragraph(" ", normalBoldTitle));
                        cell_default_four.setBorder(Rectangle.NO_BORDER);

                        w_checkbox = new PdfPTable(4);
                        w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                        w_checkbox.setLockedWidth(true);
                        w_checkbox.addCell(cell_default_one);
                        w_checkbox.addCell(cell_default_two);
                        w_checkbox.addCell(cell_default_three);
                        w_checkbox.addCell(cell_default_four);

                        w_w_checkbox = new PdfPCell(w_checkbox);
                        w_w_checkbox.setBorder(Rectangle.NO_BORDER);
                        w_w_checkbox.setVerticalAlignment(Element.ALIGN_MIDDLE);

                        //print minor defects
                        if (item.getMinorDefects().size() > 0)
                            table_default.addCell(w_w_checkbox);
                        else {
                            cell_default_five = new PdfPCell();
                            cell_default_five.setBorder(Rectangle.NO_BORDER);
                            table_default.addCell(cell_default_five);
                        }

                        //print major defects
                        if (item.getMajorDefects().size() > 0)
                            table_default.addCell(w_w_checkbox);
                        else {
                            cell_default_six = new PdfPCell();
                            cell_default_six.setBorder(Rectangle.NO_BORDER);
                            table_default.addCell(cell_default_six);
                        }
                        doc.add(table_default);

                        //print point defects
                        for (int i = 0; i < answer; i++) {
                            //points of major and minor defects
                            table_default = new PdfPTable(2);
                            table_default.setWidthPercentage(100);

                            //cell for minor defects
                            if (i < item.getMinorDefects().size()) {
                                // Minor point of the second trailer, rendered with the shared icon
                                // rules.
                                InspectionPoint defectM = item.getMinorDefects().get(i);

                                //defects M
                                cell_default_two = defectM.isSelected() ? iv3 : iv4;

                                //r_one
                                if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                    cell_default_three = iv1;
                                else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                    cell_default_three = iv2;
                                else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                    cell_default_three = iv3;
                                else
                                    cell_default_three = iv4;

                                //r_two
                                if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                    cell_default_four = iv1;
                                else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                    cell_default_four = iv2;
                                else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                    cell_default_four = iv3;
                                else
                                    cell_default_four = iv4;

                                //line points
                                points = defectM.getResourceId() > 0 ? new Paragraph(resources.getString(defectM.getResourceId()).toUpperCase(), normalFont) : new Paragraph(defectM.getResourceText().toUpperCase(), normalFont);
                                cell_default_five = new PdfPCell(points);
                                cell_default_five.setBorder(Rectangle.NO_BORDER);

                                w_checkbox = new PdfPTable(4);
                                w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                                w_checkbox.setLockedWidth(true);
                                w_checkbox.addCell(cell_default_two);
                                w_checkbox.addCell(cell_default_three);
                                w_checkbox.addCell(cell_default_four);
                                w_checkbox.addCell(cell_default_five);

                                cell_default_seven = new PdfPCell(w_checkbox);
                                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                                cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                table_default.addCell(cell_default_seven);

                                // Second-trailer points also feed fillRemarks, one call per
                                // printed point.
                                fillRemarks(statusReport, report, defectM, addPictures, completeFields);
                            } else {
                                cell_space = new PdfPCell(new Paragraph(" "));
                                cell_space.setBorder(Rectangle.NO_BORDER);
                                table_default.addCell(cell_space);
                            }

                            //cell for minor defects (end)

                            //cell for major defects
                            if (i < item.getMajorDefects().size()) {
                                // Major point of the second trailer, same rules as the minor side.
                                InspectionPoint defectM = item.getMajorDefects().get(i);

                                //defects M
                                cell_default_two = defectM.isSelected() ? iv3 : iv4;

                                //r_one
                                if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                    cell_default_three = iv1;
                                else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                    cell_default_three = iv2;
                                else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                    cell_default_three = iv3;
                                else
                                    cell_default_three = iv4;

                                //r_two
                                if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                    cell_default_four = iv1;
                                else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                    cell_default_four = iv2;
                                else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                    cell_default_four = iv3;
                                else
                                    cell_default_four = iv4;

                                //line points
                                points = defectM.getResourceId() > 0 ? new Paragraph(resources.getString(defectM.getResourceId()).toUpperCase(), normalFont) : new Paragraph(defectM.getResourceText().toUpperCase(), normalFont);
                                cell_default_five = new PdfPCell(points);
                                cell_default_five.setBorder(Rectangle.NO_BORDER);

                                w_checkbox = new PdfPTable(4);
                                w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                                w_checkbox.setLockedWidth(true);
                                w_checkbox.addCell(cell_default_two);
                                w_checkbox.addCell(cell_default_three);
                                w_checkbox.addCell(cell_default_four);
                                w_checkbox.addCell(cell_default_five);

                                cell_default_seven = new PdfPCell(w_checkbox);
                                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                                cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                table_default.addCell(cell_default_seven);

                                // Last remark append for this index of the second trailer.
                                fillRemarks(statusReport, report, defectM, addPictures, completeFields);

                            } else {
                                cell_default_seven = new PdfPCell(new Paragraph(" "));
                                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                                table_default.addCell(cell_default_seven);
                            }

                            //cell for major defects (end)
                            doc.add(table_default);
                        }
                        //points of major and minor defects (end)

                        doc.add(new Paragraph(" "));

                    } //end of trailerDataElements2
                    //table trailerDataElements2 (end)
                }

                //table trailerDataElements3
                if (trailerDataElements3 != null) {

                    // Third trailer page, built from list index 2 and laid out in the same way as
                    // the other two.
                    doc.newPage();
                    table_main = new PdfPTable(1);
                    cell_titile.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), normalBoldFont));
                    table_main.addCell(cell_titile);
                    doc.add(table_main);

                    table_vehicleDefineOne = new PdfPTable(5);
                    table_vehicleDefineOne.setSpacingBefore(5f);
                    table_vehicleDefineOne.setSpacingAfter(5f);
                    table_vehicleDefineOne.setWidthPercentage(100);

                    //table vehicle one
                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_plate).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    cell_center.setPhrase(new Paragraph(resources.getString(R.string.text_seal_number).toUpperCase(), small));
                    table_vehicleDefineOne.addCell(cell_center);

                    // Requires at least three trailer entries and a non-null entry at index 2;
                    // otherwise only the headings are printed.
                    if (trailers.size() > 2 && trailers.get(2) != null) {
                        cell_center_table.setPhrase(new Paragraph(trailers.get(2).getNumber() == null ? "" : trailers.get(2).getNumber(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);

                        cell_center_table.setPhrase(new Paragraph(trailers.get(2).getVin() == null ? "" : trailers.get(2).getVin(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);

                        cell_center_table.setPhrase(new Paragraph(trailers.get(2).getPlate() == null ? "" : trailers.get(2).getPlate(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);

                        cell_center_table.setPhrase(new Paragraph(trailers.get(2).getRegistrationState() == null ? "" : trailers.get(2).getRegistrationState(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);

                        cell_center_table.setPhrase(new Paragraph(report.getSealNumber(), normalFont));
                        table_vehicleDefineOne.addCell(cell_center_table);
                    }

                    doc.add(table_vehicleDefineOne);
                    doc.add(new Paragraph(" "));

                    InspectionElement item;
                    // An explicit iterator walks the list in the same order as the for-each loops
                    // above; the body matches the other trailer loops.
                    for (Iterator<InspectionElement> iterator = trailerDataElements3.iterator(); iterator.hasNext(); ) {
                        item = iterator.next();

                        if (item.getResourceId() > 0) {
                            doc.add(new Paragraph(resources.getString(item.getResourceId()).toUpperCase()));
                            doc.add(new Paragraph("\n"));
                        } else if (item.getResourceId() == -1 || item.getResourceId() == -2) {
                            doc.add(new Paragraph("\n"));
                            doc.add(new Paragraph(item.getText().toUpperCase()));
                            doc.add(new Paragraph(" "));
                        }

                        answer = item.getMinorDefects().size();
                        if (answer < item.getMajorDefects().size())
                            answer = item.getMajorDefects().size();

                        // Header strip for the third trailer, built in the same way as the earlier
                        // grids.
                        table_default = new PdfPTable(2);
                        table_default.setWidthPercentage(100);

                        cell_default_one = new PdfPCell(new Paragraph(" D", normalBoldTitle));
                        cell_default_one.setBorder(Rectangle.NO_BORDER);

                        cell_default_two = new PdfPCell(new Paragraph(" M", normalBoldTitle));
                        cell_default_two.setBorder(Rectangle.NO_BORDER);

                        cell_default_three = new PdfPCell(new Paragraph(" O", normalBoldTitle));
                        cell_default_three.setBorder(Rectangle.NO_BORDER);

                        cell_default_four = new PdfPCell(new Paragraph(" ", normalBoldTitle));
                        cell_default_four.setBorder(Rectangle.NO_BORDER);

                        w_checkbox = new PdfPTable(4);
                        w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                        w_checkbox.setLockedWidth(true);
                        w_checkbox.addCell(cell_default_one);
                        w_checkbox.addCell(cell_default_two);
                        w_checkbox.addCell(cell_default_three);
                        w_checkbox.addCell(cell_default_four);

                        w_w_checkbox = new PdfPCell(w_checkbox);
                        w_w_checkbox.setBorder(Rectangle.NO_BORDER);
                        w_w_checkbox.setVerticalAlignment(Element.ALIGN_MIDDLE);

                        //print minor defects
                        if (item.getMinorDefects().size() > 0)
                            table_default.addCell(w_w_checkbox);
                        else {
                            cell_default_five = new PdfPCell();
                            cell_default_five.setBorder(Rectangle.NO_BORDER);
                            table_default.addCell(cell_default_five);
                        }

                        //print major defects
                        if (item.getMajorDefects().size() > 0)
                            table_default.addCell(w_w_checkbox);
                        else {
                            cell_default_six = new PdfPCell();
                            cell_default_six.setBorder(Rectangle.NO_BORDER);
                            table_default.addCell(cell_default_six);
                        }
                        doc.add(table_default);

                        //print point defects
                        for (int i = 0; i < answer; i++) {
                            //points of major and minor defects
                            table_default = new PdfPTable(2);
                            table_default.setWidthPercentage(100);

                            //cell for minor defects
                            if (i < item.getMinorDefects().size()) {
                                // Minor point of the third trailer, rendered with the shared icon
                                // rules.
                                InspectionPoint defectM = item.getMinorDefects().get(i);

                                //defects M
                                cell_default_two = defectM.isSelected() ? iv3 : iv4;

                                //r_one
                                if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                    cell_default_three = iv1;
                                else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                    cell_default_three = iv2;
                                else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                    cell_default_three = iv3;
                                else
                                    cell_default_three = iv4;

                                //r_two
                                if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                    cell_default_four = iv1;
                                else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                    cell_default_four = iv2;
                                else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                    cell_default_four = iv3;
                                else
                                    cell_default_four = iv4;

                                //line points
                                points = defectM.getResourceId() > 0 ? new Paragraph(resources.getString(defectM.getResourceId()).toUpperCase(), normalFont) : new Paragraph(defectM.getResourceText().toUpperCase(), normalFont);
                                cell_default_five = new PdfPCell(points);
                                cell_default_five.setBorder(Rectangle.NO_BORDER);

                                w_checkbox = new PdfPTable(4);
                                w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                                w_checkbox.setLockedWidth(true);
                                w_checkbox.addCell(cell_default_two);
                                w_checkbox.addCell(cell_default_three);
                                w_checkbox.addCell(cell_default_four);
                                w_checkbox.addCell(cell_default_five);

                                cell_default_seven = new PdfPCell(w_checkbox);
                                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                                cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                table_default.addCell(cell_default_seven);

                                // Third-trailer points extend the remarks in the same way as the
                                // earlier grids.
                                fillRemarks(statusReport, report, defectM, addPictures, completeFields);
                            } else {
                                cell_space = new PdfPCell(new Paragraph(" "));
                                cell_space.setBorder(Rectangle.NO_BORDER);
                                table_default.addCell(cell_space);
                            }

                            //cell for minor defects (end)

                            //cell for major defects
                            if (i < item.getMajorDefects().size()) {
                                // Major point of the third trailer, same icon and label rules.
                                InspectionPoint defectM = item.getMajorDefects().get(i);

                                //defects M
                                cell_default_two = defectM.isSelected() ? iv3 : iv4;

                                //r_one
                                if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                    cell_default_three = iv1;
                                else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                    cell_default_three = iv2;
                                else if (defectM.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                    cell_default_three = iv3;
                                else
                                    cell_default_three = iv4;

                                //r_two
                                if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                                    cell_default_four = iv1;
                                else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                                    cell_default_four = iv2;
                                else if (defectM.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal())
                                    cell_default_four = iv3;
                                else
                                    cell_default_four = iv4;

                                //line points
                                points = defectM.getResourceId() > 0 ? new Paragraph(resources.getString(defectM.getResourceId()).toUpperCase(), normalFont) : new Paragraph(defectM.getResourceText().toUpperCase(), normalFont);
                                cell_default_five = new PdfPCell(points);
                                cell_default_five.setBorder(Rectangle.NO_BORDER);

                                w_checkbox = new PdfPTable(4);
                                w_checkbox.setTotalWidth(new float[]{22, 22, 22, 180});
                                w_checkbox.setLockedWidth(true);
                                w_checkbox.addCell(cell_default_two);
                                w_checkbox.addCell(cell_default_three);
                                w_checkbox.addCell(cell_default_four);
                                w_checkbox.addCell(cell_default_five);

                                cell_default_seven = new PdfPCell(w_checkbox);
                                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                                cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                table_default.addCell(cell_default_seven);

                                // Final per-point remark append before the remarks page is drawn.
                                fillRemarks(statusReport, report, defectM, addPictures, completeFields);

                            } else {
                                cell_default_seven = new PdfPCell(new Paragraph(" "));
                                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                                table_default.addCell(cell_default_seven);
                            }

                            //cell for major defects (end)
                            doc.add(table_default);
                        }
                        //points of major and minor defects (end)

                        doc.add(new Paragraph(" "));

                    } //end of trailerDataElements3
                    //table trailerDataElements3 (end)
                }
            }

            // Remarks start on a new page. Every grid has already been drawn, so these remarks
            // include what fillRemarks appended during this run.
            doc.newPage();

            // Each remark block prints only when its remark is not null; an empty string still
            // prints the heading and an empty paragraph. getDriverData, getMechanicData and
            // getOtherData must return objects here, because they are dereferenced directly.
            if (report.getDriverData().getRemark() != null) {
                doc.add(new Paragraph(resources.getString(R.string.text_driver_comment) + " ", normalBoldFontSmall));
                doc.add(new Paragraph(report.getDriverData().getRemark(), normalFont));
                doc.add(new Paragraph(" "));
            }

            if (report.getMechanicData().getRemark() != null) {
                doc.add(new Paragraph(resources.getString(R.string.text_mechanic_comment) + " ", normalBoldFontSmall));
                doc.add(new Paragraph(report.getMechanicData().getRemark(), normalFont));
                doc.add(new Paragraph(" "));
            }

            if (report.getOtherData().getRemark() != null) {
                doc.add(new Paragraph(resources.getString(R.string.text_other_comment) + " ", normalBoldFontSmall));
                doc.add(new Paragraph(report.getOtherData().getRemark(), normalFont));
                doc.add(new Paragraph(" "));
            }

            // PADDING OF BEFORE REDRAWING BOX
            Paragraph paddingLine = new Paragraph(" ");
            doc.add(paddingLine);

            //draw box
            PdfPTable statusVehicle = new PdfPTable(1);
            statusVehicle.setWidthPercentage(100);
            Paragraph lineOne;

            //draw vehicle conditions
            Paragraph saitisfactoryCondition = new Paragraph(resources.getString(R.string.text_condition_vehicle).toUpperCase(), normalFont);


            PdfPTable linePrint = new PdfPTable(2);
            linePrint.setTotalWidth(new float[]{22, 500});
            linePrint.setLockedWidth(true);

            // The satisfactory row shows green only when the report condition is SATISFACTORY;
            // otherwise it shows the not-selected icon.
            linePrint.addCell(report.getCondition() == VehicleCondition.SATISFACTORY ? iv1 : iv4);

            lineOne = saitisfactoryCondition;
            PdfPCell cellLine = new PdfPCell(lineOne);
            cellLine.setBorder(Rectangle.NO_BORDER);
            linePrint.addCell(cellLine);

            cell_default_seven = new PdfPCell(linePrint);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
            statusVehicle.addCell(cell_default_seven);


            //Print Defects corrected 2
            saitisfactoryCondition = new Paragraph(resources.getString(R.string.text_defects_corrected).toUpperCase(), normalFont);

            linePrint = new PdfPTable(2);
            linePrint.setTotalWidth(new float[]{22, 500});
            linePrint.setLockedWidth(true);

            // Green when the condition is DEFECTS_CORRECTED, not selected otherwise.
            linePrint.addCell(report.getCondition() == VehicleCondition.DEFECTS_CORRECTED ? iv1 : iv4);

            lineOne = saitisfactoryCondition;
            cellLine = new PdfPCell(lineOne);
            cellLine.setBorder(Rectangle.NO_BORDER);
            linePrint.addCell(cellLine);

            cell_default_seven = new PdfPCell(linePrint);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
            statusVehicle.addCell(cell_default_seven);


            //Print Defects not correctes 3
            saitisfactoryCondition = new Paragraph(resources.getString(R.string.text_defects_not_need_corrected).toUpperCase(), normalFont);

            linePrint = new PdfPTable(2);
            linePrint.setTotalWidth(new float[]{22, 500});
            linePrint.setLockedWidth(true);

            // Red rather than green for DEFECTS_NOT_CORRECTED, the legend's repair-needed colour.
            linePrint.addCell(report.getCondition() == VehicleCondition.DEFECTS_NOT_CORRECTED ? iv3 : iv4);

            lineOne = saitisfactoryCondition;
            cellLine = new PdfPCell(lineOne);
            cellLine.setBorder(Rectangle.NO_BORDER);
            linePrint.addCell(cellLine);

            cell_default_seven = new PdfPCell(linePrint);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
            statusVehicle.addCell(cell_default_seven);

            //Print Need Correction 4
            saitisfactoryCondition = new Paragraph(resources.getString(R.string.text_defects_need_corrected).toUpperCase(), normalFont);

            linePrint = new PdfPTable(2);
            linePrint.setTotalWidth(new float[]{22, 500});
            linePrint.setLockedWidth(true);

            // Red for DEFECTS_NEED_BE_CORRECTED. When the condition matches none of the four
            // values, all four rows show the not-selected icon.
            linePrint.addCell(report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED ? iv3 : iv4);

            lineOne = saitisfactoryCondition;
            cellLine = new PdfPCell(lineOne);
            cellLine.setBorder(Rectangle.NO_BORDER);
            linePrint.addCell(cellLine);


            cell_default_seven = new PdfPCell(linePrint);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            cell_default_seven.setVerticalAlignment(Element.ALIGN_MIDDLE);
            statusVehicle.addCell(cell_default_seven);

            // ADD STATUS VEHICLE TABLE TO THE DOCUMENT
            doc.add(statusVehicle);

            PdfPTable signatures;
            // The certification statement is placed between two line breaks, just above the
            // signature columns.
            doc.add(new Phrase("\n"));
            doc.add(new Phrase(resources.getString(R.string.text_certify), normalFont));
            doc.add(new Phrase("\n"));

            // Three signature columns, from left to right: driver, mechanic and other reviewer.
            // Each holds a nested one-column table of image, line, label and an optional date row.
            PdfPTable table_two_sign = new PdfPTable(3);
            table_two_sign.setSpacingBefore(5f);
            table_two_sign.setSpacingAfter(5f);
            table_two_sign.setWidthPercentage(100);

            // SIGNATURE TOP OF THE DRIVER
            signatures = new PdfPTable(1);
            // The driver signature is read from its file when the file exists; otherwise the
            // shared empty image is used. The image is then scaled to 90 percent.
            File firma = report.getDriverSignature();
            Image signature;
            if (firma != null && firma.exists()) {
                signature = Image.getInstance(firma.getPath());
            } else {
                signature = emptyImage;
            }

            signature.scalePercent(90);
            signature.setBorder(Rectangle.NO_BORDER);
            cell_default_seven = new PdfPCell(signature);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            signatures.addCell(cell_default_seven);


            //signature line driver
            cell_default_seven = new PdfPCell(new Paragraph("_____________________________", normalBoldFontSmall));
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            signatures.addCell(cell_default_seven);

            String driverSign = resources.getString(R.string.text_driver_signature).toUpperCase() + "\n";
            // A non-empty driver data name is printed and used for the declaration; otherwise the
            // caller's currentDriverName is used for both.
            String driverName = "";
            if (report.getDriverData() != null && report.getDriverData().getName() != null && report.getDriverData().getName().length() > 0) {
                driverSign += report.getDriverData().getName();
                driverName = report.getDriverData().getName();
            } else {
                driverSign += currentDriverName;
                driverName = currentDriverName;
            }

            driverSign += "\n";

            // Canadian schedule templates add a declaration. With a name it is declare1, a space,
            // the name and declare2; with an empty name a generic declaration is used instead.
            // Other templates print no declaration.
            if (template == DVIRFormTemplate.CANADA_SCHEDULE_1 || template == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT) {
                if (driverName.length() > 0) {
                    driverSign += resources.getString(R.string.text_declare1) + " " + driverName + resources.getString(R.string.text_declare2);
                } else {
                    driverSign += resources.getString(R.string.text_declare);
                }
            }

            cell_default_seven = new PdfPCell(new Paragraph(driverSign, normalBoldFontSmall));
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            signatures.addCell(cell_default_seven);

            //Firm Date
            if (statusReport == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() || statusReport == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode() || report.getDriverData().getTimestamp() > 0) {
                // This row appears when the driver or co-driver certified, or when the driver data
                // has a positive timestamp. The value printed is the driver data timestamp,
                // converted from seconds.
                cell_default_seven = new PdfPCell(new Paragraph(format.format(new Date(report.getDriverData().getTimestamp() * 1000)), normalBoldFontSmall));
                cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                signatures.addCell(cell_default_seven);
            }

            cell_default_seven = new PdfPCell(signatures);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            table_two_sign.addCell(cell_default_seven);

            // SIGNATURE TOP OF THE MECHANIC
            signatures = new PdfPTable(1);
            // The mechanic column follows the driver's pattern with the mechanic signature file,
            // reusing the same empty image when that file is missing.
            firma = report.getMechanicSignature();
            if (firma != null && firma.exists()) {
                signature = Image.getInstance(firma.getPath());
            } else {
                signature = emptyImage;
            }

            signature.scalePercent(90f);
            signature.setBorder(Rectangle.NO_BORDER);
            cell_default_seven = new PdfPCell(signature);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            signatures.addCell(cell_default_seven);

            //signature line mechanic
            cell_default_seven = new PdfPCell(new Paragraph("_____________________________", normalBoldFontSmall));
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            signatures.addCell(cell_default_seven);

            // The mechanic name is added on a second line only when present; unlike the driver
            // column, no fallback name is used.
            String mechanicSign = resources.getString(R.string.text_mechanic_signature).toUpperCase();
            if (report.getMechanicData() != null && report.getMechanicData().getName() != null && report.getMechanicData().getName().length() > 0) {
                mechanicSign += "\n" + report.getMechanicData().getName();
            }

            cell_default_seven = new PdfPCell(new Paragraph(mechanicSign, normalBoldFontSmall));
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            signatures.addCell(cell_default_seven);

            //Firm Date mechanic
            if (statusReport == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() || report.getMechanicData().getTimestamp() > 0) {
                // Shown when the status is mechanic certification or the mechanic data has a
                // positive timestamp. The seconds value is converted to milliseconds and formatted
                // in the driver's zone.
                cell_default_seven = new PdfPCell(new Paragraph(format.format(new Date(report.getMechanicData().getTimestamp() * 1000)), normalBoldFontSmall));
                cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                signatures.addCell(cell_default_seven);
            }

            cell_default_seven = new PdfPCell(signatures);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            table_two_sign.addCell(cell_default_seven);

            // SIGNATURE TOP OF THE OTHER
            signatures = new PdfPTable(1);
            // The third column takes its image from the carrier signature file, while its label
            // and date come from the other-reviewer data.
            firma = report.getCarrierSignature();
            if (firma != null && firma.exists()) {
                signature = Image.getInstance(firma.getPath());
            } else {
                signature = emptyImage;
            }

            signature.scalePercent(90f);
            signature.setBorder(Rectangle.NO_BORDER);
            cell_default_seven = new PdfPCell(signature);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            signatures.addCell(cell_default_seven);

            //signature line other
            cell_default_seven = new PdfPCell(new Paragraph("_____________________________", normalBoldFontSmall));
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            signatures.addCell(cell_default_seven);

            // The other reviewer's name is added on a second line only when present, as for the
            // mechanic.
            String otherSign = resources.getString(R.string.text_other_signature).toUpperCase();
            if (report.getOtherData() != null && report.getOtherData().getName() != null && report.getOtherData().getName().length() > 0) {
                otherSign += "\n" + report.getOtherData().getName();
            }

            cell_default_seven = new PdfPCell(new Paragraph(otherSign, normalBoldFontSmall));
            cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            signatures.addCell(cell_default_seven);

            //Firm Date other
            if (statusReport == DVIRProgress.CERTIFIED_BY_OTHER.getCode() || report.getOtherData().getTimestamp() > 0) {
                // Shown for other-reviewer certification or a positive other timestamp, formatted
                // like the other two date rows.
                cell_default_seven = new PdfPCell(new Paragraph(format.format(new Date(report.getOtherData().getTimestamp() * 1000)), normalBoldFontSmall));
                cell_default_seven.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell_default_seven.setBorder(Rectangle.NO_BORDER);
                signatures.addCell(cell_default_seven);
            }

            cell_default_seven = new PdfPCell(signatures);
            cell_default_seven.setBorder(Rectangle.NO_BORDER);
            table_two_sign.addCell(cell_default_seven);

            // The signature table is the last element of the report body; only the optional
            // picture page can follow it.
            doc.add(table_two_sign);

            List<PictureFile> photos = report.getPictures();
            // The picture page is added only for the addPictures variant and only when the report
            // has at least one picture; getPictures must not return null.
            if (addPictures && photos.size() > 0) {

                doc.newPage();
                Paragraph picturesTitle = new Paragraph(resources.getString(R.string.text_pictures).toUpperCase(), normalBoldFont);
                picturesTitle.setAlignment(Element.ALIGN_CENTER);
                doc.add(picturesTitle);
                doc.add(new Paragraph(" "));

                // Three-column grid that always receives exactly nine cells, so it forms three
                // full rows. For example, 4 pictures give 4 image cells and 5 blank cells; any
                // picture after the ninth is not printed.
                PdfPTable table_images = new PdfPTable(3);
                table_images.setWidthPercentage(100);

                PdfPCell pictureDefault_one = null;
                // grid of up to nine pictures
                for (int i = 0; i < 9; i++) {
                    if (i < photos.size()) {
                        // Each picture is loaded from its file path. A missing or unreadable file
                        // throws one of the caught exception types, so the method returns false.
                        Image aux = Image.getInstance(photos.get(i).getFile().getPath());
                        aux.setBorder(Rectangle.NO_BORDER);
                        pictureDefault_one = new PdfPCell(aux);
                    } else {
                        pictureDefault_one = new PdfPCell(new Phrase(" "));
                    }

                    pictureDefault_one.setPadding(5f);
                    pictureDefault_one.setBorder(Rectangle.NO_BORDER);
                    pictureDefault_one.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table_images.addCell(pictureDefault_one);
                }
                doc.add(table_images);
            }

        } catch (IOException | DocumentException e) {
            // Only IOException and DocumentException are caught: the failure message is reported
            // to Crashlytics and false is returned. Other exceptions still leave the method, after
            // the finally block has closed the document.
            Utils.SendErrorToFirebaseCrashlytics("PDFHandler.createPDF: ", e.getMessage());
            return false;
        } finally {
            // Closing completes the PDF written so far and runs after a success and after a caught
            // failure alike.
            doc.close();
        }
        // Reached only when no exception was caught.
        return true;
    }


    /**
     * Appends a defect point's remark to one party's report remark, chosen by statusReport.
     * Because the Report is changed in place, each later run of CreatePDF without pictures appends
     * the same defect remarks to the remarks it already holds.
     */
    private static void fillRemarks(int statusReport, Report report, InspectionPoint defectM, boolean addPictures, boolean completeFields) {
        // Driver and co-driver certification both append to the driver data remark.
        if(statusReport == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() || statusReport == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
            // Appends only when the target remark is not null, the point's remark is non-empty and
            // this is not a picture run; the point's remark must not be null. A comma and space
            // come first only if text already exists: empty plus light out gives light out, leak
            // plus light out gives leak, light out.
            if(report.getDriverData().getRemark() !=null && defectM.getRemark().length() > 0 && !addPictures) {
                String str = report.getDriverData().getRemark();
                if (str.length() > 0)
                    str += ", ";
                str += defectM.getRemark();
                report.getDriverData().setRemark(str);
            }

        } else if(statusReport == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            // Mechanic certification appends to the mechanic remark under the same conditions and
            // separator rule.
            if(report.getMechanicData().getRemark() !=null && defectM.getRemark().length() > 0 && !addPictures) {
                String str = report.getMechanicData().getRemark();
                if (str.length() > 0)
                    str += ", ";
                str += defectM.getRemark();
                report.getMechanicData().setRemark(str);
            }

        } else if(statusReport == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            // Other-reviewer certification builds the combined text from the other remark, with
            // the same conditions and separator rule.
            if(report.getOtherData().getRemark() !=null && defectM.getRemark().length() > 0 && !addPictures) {
                String str = report.getOtherData().getRemark();
                if (str.length() > 0)
                    str += ", ";
                str += defectM.getRemark();

                // With completeFields the mechanic remark is replaced, not extended, by the
                // combined other text. Starting from an empty other remark, after points with
                // remarks a and b both remarks read a, b, and the mechanic's earlier text is gone.
                if(completeFields)
                    report.getMechanicData().setRemark(str);

                // The other remark always receives the combined text, whether or not
                // completeFields is set.
                report.getOtherData().setRemark(str);
            }
        }
    }
}
