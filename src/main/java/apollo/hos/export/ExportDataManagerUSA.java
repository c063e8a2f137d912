/*
 * Builds two kinds of hours-of-service export file for one driver and date range and writes them
 * to the directory from Utils.getAlbumStorageDirHOS: a line-oriented text file with a ".csv" name,
 * and a PDF with one logbook page per day. The text builder reads the driver, co-driver, vehicle
 * profile, shipments, ELD information and event lists from the business-logic classes. It builds
 * each section as a string of comma-terminated lines, each followed by its own check value, and
 * sums those values into a closing file check value. The PDF builder walks the range one day at a
 * time, renders a chart picture and hands each day to detailLogData, which lays out a summary
 * table, a legend and an event table. Both builders use personalUseEvent and
 * shouldProtectPrivacyForEvent, which carry an open personal-use event through an ordered walk of
 * events to decide which events are shown with reduced precision.
 */
package apollo.hos.export;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExportBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.HomeBaseBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ELDInformation;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventDataCheckValues;
import modelClasses.event.EventDataPrivacyFormatter;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.export.LogbookCMV;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.LogbookChart;

public class ExportDataManagerUSA {

    /**
     * Shared instance made on first use by getInstance. The class keeps no other instance state,
     * so this object only gives callers access to the two instance-level ELDDataFile wrappers.
     */
    private static ExportDataManagerUSA exportDataManagerUsa = null;
    /**
     * Simple class name used as the prefix of every crash-report message, followed by the method
     * name, so reports show which builder failed.
     */
    private static final String TAG = ExportDataManagerUSA.class.getSimpleName();

    /**
     * Unpacks an ELDDataFile into the arguments of the static text-file builder. Any exception
     * thrown while reading the data file, including one from a null eldDataFile, is reported and
     * turned into a null result, so callers only ever get a File or null.
     */
    public File CreateELDRecordsCSV(ELDDataFile eldDataFile) {
        try {
            return CreateELDRecordsCSV(eldDataFile.getHosClient(), eldDataFile.getDriver(), eldDataFile.getFileComment(), eldDataFile.getStartDate(), eldDataFile.getEndDate());
        } catch (Exception exp) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsCSV: ", exp.getMessage());
        }
        return null;
    }

    /**
     * Same unpacking for the PDF builder: chart, driven miles, date range, comment, client, driver
     * and the flag that decides whether the caller's chart is pictured as it is. Exceptions become
     * a reported error and a null result.
     */
    public File CreateELDRecordsPDF(ELDDataFile eldDataFile) {
        try {
            return CreateELDRecordsPDF(eldDataFile.getmChart(), eldDataFile.getDrivenMiles(), eldDataFile.getStartDate(), eldDataFile.getEndDate(), eldDataFile.getFileComment(), eldDataFile.getHosClient(), eldDataFile.getDriver(), eldDataFile.isChartPainted());
        } catch (Exception exp) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", exp.getMessage());
        }
        return null;
    }

    /**
     * Creates the instance on the first call and hands back that same object on later calls. If
     * construction throws, the error is reported and the field, still null, is returned.
     */
    public static ExportDataManagerUSA getInstance() {
        try {
            if (exportDataManagerUsa == null)
                exportDataManagerUsa = new ExportDataManagerUSA();
        }
        catch (Exception exp){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): " , exp.getMessage());
        }
        return exportDataManagerUsa;
    }

    /**
     * Writes the text export and returns the file. It returns null when external storage is
     * missing or read-only, when no driver can be found, when the driver has no accumulator
     * record, or when any step throws. A null driver falls back to the active driver held by
     * MySingleton. Every query converts the range to epoch seconds with getTime() / 1000. All
     * sections are built in memory and go to the writer in one append at the end.
     */
    public static File CreateELDRecordsCSV(HosClient hosClient, Driver driver, String fileComment, Date startDate, Date endDate) {
        Writer output = null;
        try {

            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                return null;
            }

            if (driver == null)
                driver = MySingleton.getInstance().getActiveDriver();

            if (driver == null) return null;

            // The accumulator supplies the cycle start time written in the cycle line further
            // down. A driver without one gets no file.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum == null) return null;

            // A null client does not stop the export; it only leaves the carrier id and name
            // fields of the cycle line empty.
            String carrierName = hosClient == null ? "" : hosClient.getCarrierName();
            String carrierId = hosClient == null ? "" : hosClient.getCarrierId();
            String carrierAddress = hosClient == null ? "" : hosClient.getCarrierAddress();

            int hosClientId = driver.getHosClientId();
            String mobileId = MySingleton.getInstance().getMobileId();
            // Every date and time written to the file uses the driver's own time zone, which is
            // set on both formatters below.
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            Calendar c = Calendar.getInstance();
            // Captured once, so the date in the file name and the date and time in the
            // current-time line refer to the same instant.
            Date dtF = c.getTime();
            String filePath = null;
            File file = null;
            SimpleDateFormat mdyFormatter = new SimpleDateFormat("MMddyy", Locale.US);
            mdyFormatter.setTimeZone(tz);
            SimpleDateFormat hmmssFormatter = new SimpleDateFormat("HHmmss", Locale.US);
            hmmssFormatter.setTimeZone(tz);
            // The name prefix is always five characters. Longer names are cut to their first five
            // ("Johnson" gives "Johns"), and shorter ones are padded to five with '_' by
            // Utils.RightPad.
            String lastName = driver.getLastName().length() < 5 ? Utils.RightPad(driver.getLastName(), 5, '_') : driver.getLastName().substring(0, 5);
            String licenseNumber = driver.getLicenseNumber();
            // A one-character number such as "7" becomes "07", and an empty one becomes "00". This
            // padding runs on the raw number, before the dashes are removed on the next line.
            if (licenseNumber.length() == 1)
                licenseNumber = "0" + licenseNumber;
            else if (licenseNumber.length() == 0)
                licenseNumber = "00";
            // Dashes are stripped. This dash-free value also goes into the license field of the
            // driver line. For example, "AB-1234" becomes "AB1234", and the two-character suffix
            // taken next is "34".
            licenseNumber = licenseNumber.replace("-", "");
            String fileName = lastName + licenseNumber.substring(licenseNumber.length() - 2);
            // The file name is made of the five-character name prefix, the last two license
            // characters, the digits that GetNumericDigitsOfDriverLicense takes from the original
            // number (dashes included), the export date as MMddyy, a dash and nine zeros.
            fileName += Utils.GetNumericDigitsOfDriverLicense(driver.getLicenseNumber());
            fileName += mdyFormatter.format(dtF);
            fileName += "-";
            fileName += "000000000";
            filePath = Utils.getAlbumStorageDirHOS().toString() + "/" + fileName + ".csv";
            file = new File(filePath);
            // Any earlier file with the same name is deleted first. Because of that, the writer
            // opened below in append mode starts from an empty file instead of adding to old
            // content.
            if (file.exists()) {
                file.delete();
                file = new File(filePath);
            }
            output = new FileWriter(filePath, true);

            // Add currentDriver with HOS Driver information
            String driverLastName, driverFirstName, driverUserBuff, driverLicenseState, driverLicenseNumberBuff;
            driverLastName = driverFirstName = driverUserBuff = driverLicenseState = driverLicenseNumberBuff = "";
            // One buffer is reused for each line. Every field, the last one included, is followed
            // by a comma, and the line check value is computed over the whole buffer with that
            // trailing comma. The value is then written after it, followed by Utils.endLine.
            StringBuffer s = new StringBuffer();
            String ckecksumHex = "";
            // 1 Driver's last name
            driverLastName = Utils.cleanString(driver.getLastName());
            s.append(driverLastName);
            s.append(",");
            // 2 Driver's first name
            driverFirstName = Utils.cleanString(driver.getFirstName());
            s.append(driverFirstName);
            s.append(",");
            // 3 Driver's user name
            driverUserBuff = Utils.cleanString(driver.getHosUserName());
            s.append(driverUserBuff);
            s.append(",");
            // 4 Driver's license issuing state
            driverLicenseState = Utils.cleanString(driver.getLicenseState());
            s.append(driverLicenseState);
            s.append(",");
            // 5 Driver's license number
            driverLicenseNumberBuff = Utils.cleanString(licenseNumber);
            s.append(driverLicenseNumberBuff);
            s.append(",");
            // The driver line's check value is kept because the authentication value in the ELD
            // line is derived from it. Changing any field or its order here changes that value
            // too.
            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            String driverLineCheckValue = ckecksumHex;
            String fileHeaderSegment = s + ckecksumHex + Utils.endLine;
            // The running total adds the integer value of each line's hexadecimal check value; a
            // line whose value is "A3" adds 163. The total is passed to CalculateFileCheckValue
            // for the end-of-file line, so each data line written anywhere in the file must add
            // its value exactly once.
            int totalCheckSum = Integer.valueOf(ckecksumHex, 16);


            // Add current Codriver with HOS CoDriver information
            String codriverLastName, codriverFirstName, codriverUserBuff;
            codriverLastName = codriverFirstName = codriverUserBuff = "";
            // The co-driver comes from the app's current session, not from the events of the
            // range. With no co-driver, the line is still written with three empty fields and its
            // check value.
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            if (coDriver != null) {
                // 1 Co-Driver's last name
                codriverLastName = Utils.cleanString(coDriver.getLastName());
                // 2	Co-Driver's first name
                codriverFirstName = Utils.cleanString(coDriver.getFirstName());
                // 3	Co-Driver's user name
                codriverUserBuff = Utils.cleanString(coDriver.getHosUserName());
            }
            s = new StringBuffer();
            s.append(codriverLastName);
            s.append(",");
            s.append(codriverFirstName);
            s.append(",");
            s.append(codriverUserBuff);
            s.append(",");
            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            fileHeaderSegment += s + ckecksumHex + Utils.endLine;
            totalCheckSum += Integer.valueOf(ckecksumHex, 16);

            // add the current truck
            String tractorNumberBuff, tractorVinBuff, trailerNumberBuff;
            tractorNumberBuff = tractorVinBuff = trailerNumberBuff = "";
            // The vehicle comes from the session profile. A null profile leaves tractor number,
            // VIN and trailers empty. Tractor number and VIN are also used later to look up other
            // drivers of the same truck.
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                // 1	System vehicle (power unit)
                tractorNumberBuff = Utils.cleanString(vehicleProfile.getTractorNumber());
                // 2	Vehicle VIN number
                tractorVinBuff = Utils.cleanString(vehicleProfile.getTractorVin());
                // 3	Trailer IDs
                trailerNumberBuff = Utils.cleanString(vehicleProfile.getTrailerNumber());
                // The second and third trailer numbers are added, space-separated, only when they
                // are non-empty. Trailers "T1", "T2" and "" give "T1 T2".
                if (vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0)
                    trailerNumberBuff += ' ' + Utils.cleanString(vehicleProfile.getTrailerNumber2());
                if (vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0)
                    trailerNumberBuff += ' ' + Utils.cleanString(vehicleProfile.getTrailerNumber3());
            }
            s = new StringBuffer();
            s.append(tractorNumberBuff);
            s.append(",");
            s.append(tractorVinBuff);
            s.append(",");
            s.append(trailerNumberBuff);
            s.append(",");
            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            fileHeaderSegment += s + ckecksumHex + Utils.endLine;
            totalCheckSum += Integer.valueOf(ckecksumHex, 16);

            // add currentCyclePeriodInformation
            s = new StringBuffer();
            // 1	Carrier DOT number
            carrierId = Utils.cleanString(carrierId);
            s.append(carrierId);
            s.append(",");
            // 2	Carrier Name
            carrierName = Utils.cleanString(carrierName);
            s.append(carrierName);
            s.append(",");
            // 3	Cycle
            s.append(EventManagerUtil.getDaysCycle(driver.getRuleSet()));
            s.append(",");
            // 4	Cycle start time
            s.append(hmmssFormatter.format(new Date(driverAcum.getCycleStartTimestamp() * 1000L)));
            s.append(",");
            // 5	TZ offset in hours
            s.append(Math.abs(tz.getRawOffset() / 3600000));
            s.append(",");
            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            // The cycle line's check value is kept as the second input, after the driver line's,
            // to the authentication value.
            String cycleLineCheckValue = ckecksumHex;
            fileHeaderSegment += s + ckecksumHex + Utils.endLine;
            totalCheckSum += Integer.valueOf(ckecksumHex, 16);

            Calendar cal = new GregorianCalendar(tz);
            cal.setTime(endDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // Shipments for the whole range, newest first, are read once. They feed the shipping
            // line here and are filtered again for each engine power event.
            List<Shipment> shipments = ShipmentBL.GetShipmentsForADay(driver.getHosDriverId(), "DESC", startDate.getTime() / 1000, endDate.getTime() / 1000);

            String shippingId = "";
            // Shipment numbers are joined with "-", and null numbers are skipped. The +1 makes
            // room for the dash, even before the first number. "ABC123" needs 0+6+1 = 7, and
            // "XYZ9" then needs 6+4+1 = 11, giving "ABC123-XYZ9". The first number that would pass
            // 40 ends the loop, so shorter numbers after it are not tried.
            for (Shipment shipItem : shipments) {
                if (shipItem.getShipmentNumber() == null)
                    continue;
                if (shippingId.length() + shipItem.getShipmentNumber().length() + 1 > 40) // maximum length = 40
                    break;
                if (shippingId.length() > 0)
                    shippingId += "-";
                shippingId += shipItem.getShipmentNumber();
            }

            s = new StringBuffer();
            // 1	Shipping Document Number
            s.append(Utils.cleanString(shippingId));
            s.append(",");
            // 2	Driver's Exemption
            s.append(driver.getExemption() >= 1 ? "E" : "0");
            s.append(",");
            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            fileHeaderSegment += s + ckecksumHex + Utils.endLine;
            totalCheckSum += Integer.valueOf(ckecksumHex, 16);

            // add current time/date
            s = new StringBuffer();
            // 1  Date
            s.append(mdyFormatter.format(dtF));
            s.append(",");
            // 2 Time
            s.append(hmmssFormatter.format(dtF));
            s.append(",");
            // 3 Latitude
            GPSLocation currentPositionGPSCoordinates = Utils.GetGPSLocation();
            s.append(currentPositionGPSCoordinates.getLatitude());
            s.append(",");
            // 4 Longitude
            s.append(currentPositionGPSCoordinates.getLongitude());
            s.append(",");
            // 5 Cumulative_Miles
            s.append(Utils.ValidateVehicleMiles(Utils.GetLastReadOdometer()));
            s.append(",");
            // 6 Cumulative_Engine_Time
            s.append(Utils.ValidateEngineHours(Utils.GetElapsedEngineHours()));
            s.append(",");
            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            fileHeaderSegment += s + ckecksumHex + Utils.endLine;
            totalCheckSum += Integer.valueOf(ckecksumHex, 16);


            // Registration ID and model identifier come from EldDataManager for this driver. The
            // PDF summary table shows them too.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(driver);

            String eldSerialID, eldRegID;
            // add current driver authentication value
            eldRegID = eldInformation.getRegistrationId();
            eldSerialID = eldInformation.getModelIdentifier();
            // Built from the driver's user name and the two check values saved from the driver and
            // cycle lines. This ties the ELD line to those lines, so both must be complete before
            // this call.
            String eldAuthenticationValue = Utils.GetELDAuthenticationValue(driver.getHosUserName(), driverLineCheckValue, cycleLineCheckValue);
            // 1	 ELD Registration ID
            s = new StringBuffer();
            s.append(eldRegID);
            s.append(",");
            // 2  ELD model identifier
            s.append(eldSerialID);
            s.append(",");
            // 3 authentication value based on the ELD-driver relationship
            s.append(eldAuthenticationValue);
            s.append(",");
            // 4 file comment
            s.append(Utils.cleanString(fileComment));
            s.append(",");
            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            fileHeaderSegment += s + ckecksumHex + Utils.endLine;
            totalCheckSum += Integer.valueOf(ckecksumHex, 16);

            // Add drivers list to file: currentDriver, currentCodriver, 1 empty record
            int nextRecordNumber = 1;
            // Add the current Driver
            s = new StringBuffer();
            // 1   Order of the file record
            s.append(nextRecordNumber);
            nextRecordNumber++;
            s.append(",");
            s.append("D");
            s.append(",");
            // 2   Driver's last name
            s.append(driverLastName);
            s.append(",");
            // 3   Driver's first name
            s.append(driverFirstName);
            s.append(",");
            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            String userListSegment = s + ckecksumHex + Utils.endLine;
            totalCheckSum += Integer.valueOf(ckecksumHex, 16);

            if (coDriver != null) {
                // Add the Co Driver
                s = new StringBuffer();
                // 1   Order of the file record
                s.append(nextRecordNumber);
                nextRecordNumber++;
                s.append(",");
                s.append("D");
                s.append(",");
                // 2   Driver's last name
                s.append(codriverLastName);
                s.append(",");
                // 3   Driver's first name
                s.append(codriverFirstName);
                s.append(",");
                ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                userListSegment += s + ckecksumHex + Utils.endLine;
                totalCheckSum += Integer.valueOf(ckecksumHex, 16);
            }

            // add the unidentified driver record
            s = new StringBuffer();
            // 1	Order of file record
            s.append(nextRecordNumber);
            nextRecordNumber++;
            s.append(",");
            s.append("D");
            s.append(",");
            // 2	Driver's last name
            s.append("Driver");
            s.append(",");
            // 3	Driver's first name
            s.append("Unidentifier");
            s.append(",");

            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
            userListSegment += s + ckecksumHex + Utils.endLine;
            totalCheckSum += Integer.valueOf(ckecksumHex, 16);


            // add other drivers which were seated behind the wheel of this truck for the timeframe of the HOS report
            List<DriverCMV> driverCmvList = DriverBL.GetDriversByCMV(hosClientId, tractorNumberBuff, tractorVinBuff, startDate.getTime() / 1000, endDate.getTime() / 1000);
            for (DriverCMV driverCMV : driverCmvList) {
                if (driverCMV.getHosDriverId() == driver.getHosDriverId())
                    continue;
                if (coDriver != null && coDriver.getHosDriverId() == driverCMV.getHosDriverId())
                    continue;
                s = new StringBuffer();
                // 1   Order of the file record
                s.append(nextRecordNumber);
                nextRecordNumber++;
                s.append(",");
                s.append("D");
                s.append(",");
                // 2   Driver's last name
                s.append(Utils.cleanString(driverCMV.getLastName()));
                s.append(",");
                // 3   Driver's first name
                s.append(Utils.cleanString(driverCMV.getFirstName()));
                s.append(",");
                ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                userListSegment += s + ckecksumHex + Utils.endLine;
                totalCheckSum += Integer.valueOf(ckecksumHex, 16);
            }


            // get all available event records of the driver for the period
            List<Event> cmvEventList = EventBL.GetEventsByDriverAndELDForExportELDData(driver.getHosDriverId(), mobileId, startDate.getTime() / 1000, endDate.getTime() / 1000);
            Utils.RemoveEventNotExport(cmvEventList, false);

            // If there are no events, or the first one starts after the range start, an opening
            // record is put at the front so the range begins with a known status. That record is
            // the latest event before the start from GetBefore, or, if there is none, an OFF event
            // with header 0 stamped at the range start. Testing index 0 relies on the list being
            // ordered oldest first. After this block the list holds at least one event.
            if (cmvEventList.size() == 0 || cmvEventList.get(0).getTimestamp() > startDate.getTime() / 1000) {
                Event initialRecord = EventBL.GetBefore(driver.getHosDriverId(), startDate.getTime() / 1000);
                // if before the start day there is no log, add a default logOffDuty
                if (initialRecord == null) {
                    initialRecord = new Event();
                    initialRecord.setNewDriverStatus("OFF");
                    initialRecord.setHosHeaderId(0);
                    initialRecord.setTimestamp(startDate.getTime() / 1000);
                }
                cmvEventList.add(0, initialRecord);
            }


            // one string per file section; event sections list the newest record first
            int order = 1;
            String loginLogoutEvent, engineOnEvent, cmvProfile, unidentifiedDriver;
            String drivingRecordsEventDrivenData, eventsAnnotations, drivingRecordsEventCertification;
            loginLogoutEvent = engineOnEvent = cmvProfile = unidentifiedDriver = "";
            drivingRecordsEventDrivenData = eventsAnnotations = drivingRecordsEventCertification = "";
            String drivingRecordsEventDiagnostic;
            drivingRecordsEventDiagnostic = "";

            if (cmvEventList.size() > 0) {
                // The CMV list is built from the driver's events and the session vehicle profile,
                // then reversed. Numbering below runs over the reversed list, and
                // HeaderBL.GetPosition later searches that same list, so the order column written
                // here and every "position + 1" CMV order number in event records point to the
                // same entries.
                List<CMV> cmvEventsList = EventBL.GetCMVs(driver.getHosDriverId(), cmvEventList,
                        vehicleProfile);
                Collections.reverse(cmvEventsList);

                for (CMV itemCMV : cmvEventsList) {
                    s = new StringBuffer();
                    // order
                    s.append(order);
                    order++;
                    s.append(",");
                    //CMV profile number/ests unit number
                    s.append(Utils.cleanString(itemCMV.getTractorNumber()));
                    s.append(",");

                    // TractorVin
                    s.append(Utils.cleanString(itemCMV.getTractorVin()));
                    s.append(",");
                    ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                    cmvProfile += s + ckecksumHex + Utils.endLine;
                    totalCheckSum += Integer.valueOf(ckecksumHex, 16);
                }

                // Gathers every event recorded on each CMV in the range, whichever driver made it.
                // When getIgnitionOnBeforeEvents finds no ignition-on for a CMV, the earlier
                // ignition from getEarlierIgnitionByCMV, before the range start, is added so the
                // power-up that began that activity is included.
                List<Event> lstEvent = new ArrayList<Event>();
                for (CMV itemCMV : cmvEventsList) {
                    List<Event> eventsList = EventBL.GetEventsByCMVForExportELDData(itemCMV, startDate.getTime() / 1000, endDate.getTime() / 1000);
                    lstEvent.addAll(eventsList);
                    Event engineOnEventDriverSignedIn = EventBL.getIgnitionOnBeforeEvents(itemCMV, eventsList, cmvEventList);
                    if (engineOnEventDriverSignedIn == null) {
                        engineOnEventDriverSignedIn = EventBL.getEarlierIgnitionByCMV(itemCMV, startDate.getTime() / 1000);
                        if (engineOnEventDriverSignedIn != null) {
                            lstEvent.add(engineOnEventDriverSignedIn);
                        }
                    }
                }
                // Sorts all CMV events oldest first, using Long.compareTo on the timestamps.
                // Personal-use tracking below depends on this time order, and prepending each line
                // then puts the newest record first. Collections.sort is stable, so events with
                // equal timestamps keep their gathered order.
                Collections.sort(lstEvent, new Comparator<Event>() {

                    @Override
                    public int compare(Event o1, Event o2) {
                        Long timestamp1 = Long.valueOf(o1.getTimestamp());
                        Long timestamp2 = Long.valueOf(o2.getTimestamp());
                        return timestamp1.compareTo(timestamp2);
                    }
                });

                // Holds the personal-use event still open at the current point of the walk, or
                // null. Example: a personal-use event returns itself. A later engine-on keeps it
                // open and is protected, because engine events count as map events. An active
                // duty-status change then closes it back to null.
                Event personalUseStatus = null;
                for (Event item : lstEvent) {
                    personalUseStatus = personalUseEvent(item, personalUseStatus);
                    boolean devicePrivacyProtection = shouldProtectPrivacyForEvent(item, personalUseStatus);
                    Date dateTime = new Date(item.getTimestamp() * 1000L);

                    // event description
                    if (item.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) {
                        if (devicePrivacyProtection)
                            EventBL.adjustEventCodeForReducedPrecision(item);
                        EventDataPrivacyFormatter formatter = new EventDataPrivacyFormatter(devicePrivacyProtection, -1, Utils.ValidateVehicleMiles(item.getVehicleMiles()), -1, Utils.ValidateEngineHours(item.getElapsedEngineHours()), null, item.getLatitude(), item.getLongitude());
                        s = new StringBuffer();
                        // 1 Event sequence ID
                        s.append(Utils.DecToHex(item.getEventSequenceId()));
                        // 2 Event Code
                        s.append(",");
                        s.append(item.getEventCode());
                        // 3 Event date
                        s.append(",");
                        s.append(mdyFormatter.format(dateTime));

                        // 4 Event time
                        s.append(",");
                        s.append(hmmssFormatter.format(dateTime));

                        // 5 total Vehicle Distance
                        s.append(",");
                        s.append(formatter.getTotalVehicleDistance());

                        // 6 total Engine hours
                        s.append(",");
                        s.append(formatter.getTotalEngineHours());

                        // 7 Latitude
                        s.append(",");
                        s.append(formatter.getLatitude());

                        // 8 Longitude
                        s.append(",");
                        s.append(formatter.getLongitude());
                        s.append(",");

                        // 9 Tractor number
                        s.append(Utils.cleanString(item.getTractorNumber()));
                        s.append(",");

                        // 10 TractorVin
                        s.append(Utils.cleanString(item.getTractorVin()));
                        s.append(",");

                        // 11 Trailer Number
                        s.append(Utils.cleanString(item.getTrailerNumber()));
                        s.append(",");

                        // 12 Shipments, from last event to current one
                        if (item.getHosDriverId() > 0) {
                            Iterator<Shipment> shipmentIterator = ShipmentBL.GetShipmentsForEvent(shipments, item.getTimestamp()).iterator();
                            shippingId = "";
                            while (shipmentIterator.hasNext()) {
                                Shipment shipment = shipmentIterator.next();
                                if (shipment.getShipmentNumber() == null)
                                    continue;
                                if (shippingId.length() + shipment.getShipmentNumber().length() + 1 > 40) // maximum length = 40
                                    break;
                                if (shippingId.length() > 0)
                                    shippingId += "-";
                                shippingId += shipment.getShipmentNumber();
                            }
                            s.append(Utils.cleanString(shippingId));
                        } else
                            s.append(Utils.cleanString(""));
                        s.append(",");

                        ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                        // Each new line goes in front of the section built so far, so the section
                        // lists its lines in the reverse of the walk order.
                        engineOnEvent = s + ckecksumHex + Utils.endLine + engineOnEvent;
                        totalCheckSum += Integer.valueOf(ckecksumHex, 16);
                    }
                    else if ((item.getHosDriverId() == 0) && (item.getEventType() == EventType.DUTY_STATUS.ordinal())) { // eventUnidentified at the end
                        // Unidentified duty-status events are written only when their tractor
                        // number and VIN match an entry of the CMV list; a position of -1 drops
                        // the event. The previous ignition-on found in lstEvent for the same truck
                        // feeds EventDataCheckValues. That object supplies the type, code, date,
                        // time, distance, hours, coordinates and data check value written below.
                        int position = HeaderBL.GetPosition(cmvEventsList, item.getTractorNumber(), item.getTractorVin());
                        if (position > -1) {
                            s = new StringBuffer();
                            Event eventIgnitionOn = EventBL.getPreviousIgnitionOn(lstEvent, item.getTimestamp(),
                                    item.getTractorNumber(),
                                    item.getTractorVin());
                            EventDataCheckValues eventDataCheckValues = new EventDataCheckValues(item, eventIgnitionOn, driver, false, true, false);
                            // 1 event sequence ID
                            s.append(Utils.DecToHex(item.getEventSequenceId()));
                            // 2 event record status
                            s.append(",");
                            s.append(item.getEventStatus());
                            // 3 record origin
                            s.append(",");
                            s.append(item.getEventOrigin());
                            // 4 event type
                            s.append(",");
                            s.append(eventDataCheckValues.getEventType());

                            // 5 event code
                            s.append(",");
                            s.append(eventDataCheckValues.getEventCode());
                            // 6 event date
                            s.append(",");
                            s.append(eventDataCheckValues.getEventDate());

                            // 7 event time
                            s.append(",");
                            s.append(eventDataCheckValues.getEventTime());
                            // 8 accumulated vehicle distance
                            s.append(",");
                            s.append(eventDataCheckValues.getEventAccumulatedVehicleDistance());

                            // 9 elapsed engine hours
                            s.append(",");
                            s.append(eventDataCheckValues.getEventElapsedEngineHours());

                            // 10 latitude
                            s.append(",");
                            s.append(eventDataCheckValues.getEventLatitude());
                            // 11 longitude
                            s.append(",");
                            s.append(eventDataCheckValues.getEventLongitude());
                            // 12 distance since last coordinates
                            s.append(",");
                            s.append(item.getDistanceLastCoordinates());

                            // 13 CMV order number
                            s.append(",");
                            // GetPosition gives a zero-based index, so adding 1 matches the
                            // one-based order numbers of the CMV list. Index 0 is written as 1.
                            s.append(position + 1);

                            // 14 malfunction indicator
                            s.append(",");
                            s.append(item.getMalFunctionIndicator());

                            // 15 data check value
                            s.append(",");
                            s.append(eventDataCheckValues.compute());
                            s.append(",");
                            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                            unidentifiedDriver = s + ckecksumHex + Utils.endLine + unidentifiedDriver;
                            totalCheckSum += Integer.valueOf(ckecksumHex, 16);
                        }
                    }
                }

                // The second walk starts personal-use tracking again from null. Only the driver's
                // duty-status, intermediate-log and allowed-condition events that match a listed
                // CMV update it, because no other branch of this loop calls personalUseEvent.
                personalUseStatus = null;
                for (Event item : cmvEventList) {
                    Date dateTime = new Date(item.getTimestamp() * 1000L);
                    if ((item.getHosDriverId() == driver.getHosDriverId()) && ((item.getEventType() == EventType.DUTY_STATUS.getCode()) || (item.getEventType() == EventType.INTERMEDIATE_LOG.getCode()) || (item.getEventType() == EventType.ALLOWED_CONDITIONS.getCode()))) {
                        int position = HeaderBL.GetPosition(cmvEventsList, item.getTractorNumber(), item.getTractorVin());
                        if (position > -1) {
                            s = new StringBuffer();
                            Event ignitionOn = EventBL.getPreviousIgnitionOn(lstEvent, item.getTimestamp(),
                                    item.getTractorNumber(),
                                    item.getTractorVin());

                            personalUseStatus = personalUseEvent(item, personalUseStatus);
                            boolean privacyDevice = shouldProtectPrivacyForEvent(item, personalUseStatus);
                            // The code is adjusted before EventDataCheckValues is built, and the
                            // same privacy flag is passed to it. The event code written and the
                            // data check value computed from it therefore both reflect the reduced
                            // precision.
                            if (privacyDevice)
                                EventBL.adjustEventCodeForReducedPrecision(item);

                            EventDataCheckValues eventDataCheckValues = new EventDataCheckValues(item, ignitionOn, driver, privacyDevice, false, false);
                            // 1 event sequence ID
                            s.append(Utils.DecToHex(item.getEventSequenceId()));
                            // 2 event record status: active, inactive ...
                            s.append(",");
                            s.append(item.getEventStatus());
                            // 3 eventRecordOrigin
                            s.append(",");
                            s.append(item.getEventOrigin());
                            // 4 EventType
                            s.append(",");
                            s.append(eventDataCheckValues.getEventType());

                            // 5 event code
                            s.append(",");
                            s.append(eventDataCheckValues.getEventCode());
                            // 6 event date
                            s.append(",");
                            s.append(eventDataCheckValues.getEventDate());
                            // 7 event time
                            s.append(",");
                            s.append(eventDataCheckValues.getEventTime());
                            // 8 accumulated vehicle distance
                            s.append(",");
                            s.append(eventDataCheckValues.getEventAccumulatedVehicleDistance());
                            // 9 elapsedEngineHours
                            s.append(",");
                            s.append(eventDataCheckValues.getEventElapsedEngineHours());
                            // 10 latitude
                            s.append(",");
                            s.append(eventDataCheckValues.getEventLatitude());
                            // 11 longitude
                            s.append(",");
                            s.append(eventDataCheckValues.getEventLongitude());
                            // 12 Distance since last coordinate
                            s.append(",");
                            s.append(item.getDistanceLastCoordinates());
                            // 13 CMV order number
                            s.append(",");
                            s.append(position + 1);

                            // 14 user order number
                            s.append(",");
                            // Always "1": the current driver is always the first entry of the user
                            // list, and this loop takes only that driver's events.
                            s.append("1");

                            // 15 malfunction indicator
                            s.append(",");
                            s.append(item.getMalFunctionIndicator());

                            // 16 diagnostic indicator
                            s.append(",");
                            s.append(item.getDiagnosticIndicator());

                            // 17 data check value
                            s.append(",");
                            s.append(eventDataCheckValues.compute());
                            s.append(",");
                            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                            drivingRecordsEventDrivenData = s + ckecksumHex + Utils.endLine + drivingRecordsEventDrivenData;
                            totalCheckSum += Integer.valueOf(ckecksumHex, 16);

                            // An annotation line is written only for a non-empty remark. It
                            // repeats the event's hexadecimal sequence id, date and time so it can
                            // be matched to its event line. The user name written is always the
                            // current driver's.
                            if ((item.getRemark() != null) && (!item.getRemark().equals("")) && (item.getRemark().length() > 0))
                            {
                                // eventsAnnotations
                                s = new StringBuffer();
                                // 1 event sequence ID	(same as above)
                                s.append(Utils.DecToHex(item.getEventSequenceId()));
                                // 2 user name
                                s.append(",");
                                s.append(Utils.cleanString(driver.getHosUserName()));
                                // 3 remark, comment
                                s.append(",");
                                s.append(Utils.cleanString(item.getRemark()));
                                // 4 event date
                                s.append(",");
                                s.append(mdyFormatter.format(dateTime));
                                // 5 event time
                                s.append(",");
                                s.append(hmmssFormatter.format(dateTime));
                                // 6 user location description
                                s.append(",");
                                s.append(Utils.cleanString(item.getDriverLocationDesc()));
                                s.append(",");
                                ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                                eventsAnnotations = s + ckecksumHex + Utils.endLine + eventsAnnotations;
                                totalCheckSum += Integer.valueOf(ckecksumHex, 16);
                            }
                        }
                    } else if ((item.getHosDriverId() == driver.getHosDriverId()) && (item.getEventType() == EventType.CERTIFICATION.ordinal())) {
                        int position = HeaderBL.GetPosition(cmvEventsList, item.getTractorNumber(), item.getTractorVin());
                        if (position > -1) {
                            s = new StringBuffer();
                            // 1 Event Sequence ID
                            s.append(Utils.DecToHex(item.getEventSequenceId()));
                            // 2 Event Code
                            s.append(",");
                            s.append(item.getEventCode());
                            // 3 Event date
                            s.append(",");
                            s.append(mdyFormatter.format(dateTime));
                            // 4 Event time
                            s.append(",");
                            s.append(hmmssFormatter.format(dateTime));
                            // 5 Date when the certification was performed.
                            s.append(",");
                            s.append(mdyFormatter.format(new Date(item.getVerifiedTime() * 1000L)));

                            // 6 CMV order number
                            s.append(",");
                            s.append(position + 1);
                            s.append(",");
                            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                            drivingRecordsEventCertification = s + ckecksumHex + Utils.endLine + drivingRecordsEventCertification;
                            totalCheckSum += Integer.valueOf(ckecksumHex, 16);
                        }
                    }
                    else if (item.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                        // only codes 1 and 2 of this device and codes 3 and 4 of this driver
                        if (!((((item.getEventCode() == 1) || (item.getEventCode() == 2)) && item.getMobileId().equals(mobileId)) || (((item.getEventCode() == 3) || (item.getEventCode() == 4)) && (item.getHosDriverId() == driver.getHosDriverId())))) continue;
                        // Diagnostic events that pass the filter above keep codes 1 and 2 from
                        // this device, whatever the driver, and codes 3 and 4 of this driver,
                        // whatever the device. For example, a code 2 event from another mobile id,
                        // or a code 4 event of another driver, is skipped.
                        int position = HeaderBL.GetPosition(cmvEventsList, item.getTractorNumber(), item.getTractorVin());
                        if (position > -1) {
                            s = new StringBuffer();
                            // 1 Event Sequence ID
                            s.append(Utils.DecToHex(item.getEventSequenceId()));
                            // 2 event code
                            s.append(",");
                            s.append(item.getEventCode());
                            // 3 malfunction and diagnostic codes
                            s.append(",");
                            s.append(item.getMalFunctionDiagnosticCode());
                            // 4 Event date
                            s.append(",");
                            s.append(mdyFormatter.format(dateTime));
                            // 5 Event time
                            s.append(",");
                            s.append(hmmssFormatter.format(dateTime));
                            // 6 total vehicle miles
                            s.append(",");
                            s.append(Utils.ValidateVehicleMiles(item.getVehicleMiles()));
                            // 7 total engine hours
                            s.append(",");
                            s.append(Utils.ValidateEngineHours(item.getElapsedEngineHours()));
                            // 8 CMV order number
                            s.append(",");
                            s.append(position + 1);
                            s.append(",");
                            ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                            drivingRecordsEventDiagnostic = s + ckecksumHex + Utils.endLine + drivingRecordsEventDiagnostic;
                            totalCheckSum += Integer.valueOf(ckecksumHex, 16);
                        }
                    }
                    else if ((item.getHosDriverId() == driver.getHosDriverId()) && (item.getEventType() == EventType.LOG_IN_OUT.ordinal())) {
                        s = new StringBuffer();
                        // 1 Event Sequence ID
                        s.append(Utils.DecToHex(item.getEventSequenceId()));
                        // 2 Event Code
                        s.append(",");
                        s.append(item.getEventCode());
                        // 3 Driver's user name
                        s.append(",");
                        s.append(Utils.cleanString(driver.getHosUserName()));
                        // 4 Event date
                        s.append(",");
                        s.append(mdyFormatter.format(dateTime));
                        // 5 - Event time
                        s.append(",");
                        s.append(hmmssFormatter.format(dateTime));
                        // 6 - vehicle miles
                        s.append(",");
                        s.append(Utils.ValidateVehicleMiles(item.getVehicleMiles()));
                        // 7 - engine hours
                        s.append(",");
                        s.append(Utils.ValidateEngineHours(item.getElapsedEngineHours()));
                        s.append(",");

                        ckecksumHex = Utils.CalculateLineCheckValue(s.toString());
                        loginLogoutEvent = s + ckecksumHex + Utils.endLine + loginLogoutEvent;
                        totalCheckSum += Integer.valueOf(ckecksumHex, 16);
                    }
                }
            }


            // Each section is its title line followed by its lines, in a fixed order. A section
            // with no matching records is written as its title line alone.
            String headerSection = "ELD File Header Segment:" + Utils.endLine + fileHeaderSegment;
            String userListSection = "User List:" + Utils.endLine + userListSegment;
            String cmvListSection = "CMV List:" + Utils.endLine + cmvProfile;
            String eldEventsSection = "ELD Event List:" + Utils.endLine + drivingRecordsEventDrivenData;
            String eldEventAnnotations = "ELD Event Annotations or Comments:" + Utils.endLine + eventsAnnotations;
            String drivingRecordsCertification = "Driver's Certification/Recertification Actions:" + Utils.endLine + drivingRecordsEventCertification;
            String dataDiagnostic = "Malfunctions and Data Diagnostic Events:" + Utils.endLine + drivingRecordsEventDiagnostic;
            String loginLogout = "ELD Login/Logout Report:" + Utils.endLine + loginLogoutEvent;
            String engineOn = "CMV Engine Power-Up and Shut Down Activity:" + Utils.endLine + engineOnEvent;
            String unidentified = "Unidentified Driver Profile Records:" + Utils.endLine + unidentifiedDriver;

            output.append(headerSection + userListSection + cmvListSection + eldEventsSection + eldEventAnnotations + drivingRecordsCertification + dataDiagnostic + loginLogout + engineOn + unidentified);
            // The end-of-file line carries the file check value made from the running total of
            // every line above. The writer is closed before the file is returned.
            output.append("End of File:" + Utils.endLine + Utils.CalculateFileCheckValue(totalCheckSum) + Utils.endLine);
            output.close();
            return file;
        } catch (Exception exp) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateCSV: " , exp.getMessage());
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Writes one PDF page per day of the range and returns the file. It returns null when storage
     * is unavailable, when the driver, session vehicle profile, accumulator or album directory is
     * missing, or when any step throws. Unlike the text builder, a null driver does not fall back
     * to the session driver.
     */
    private File CreateELDRecordsPDF(LineChart mChart, double drivenMiles, Date startDate, Date endDate, String fileComment, HosClient hosClient, Driver currentDriver, boolean paintChart) {
        File file = null;
        Image logbookPicture = null;
        Driver driver = null;
        // The export instant, used for the file-name date and as the print date shown on every
        // page.
        Calendar dtF = Calendar.getInstance();
        // Created before the try so both the normal exit and the exception path can close it.
        Document document = new Document(PageSize.A4);
        try {

            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                return null;
            }

            driver = currentDriver;
            if (driver == null) return null;

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile == null) return null;

            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum == null) return null;

            com.itextpdf.text.Font smallNormal = new com.itextpdf.text.Font(com.itextpdf.text.Font.FontFamily.TIMES_ROMAN, 8, com.itextpdf.text.Font.NORMAL);

            SimpleDateFormat mdyFormatter = null;
            SimpleDateFormat dmyFormatter = null;
            SimpleDateFormat hhmmFormatter = null;

            Locale current = Locale.US;
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());

            mdyFormatter = new SimpleDateFormat("MMddyy", current);
            mdyFormatter.setTimeZone(tz);
            dmyFormatter = new SimpleDateFormat("dd-MMM-yy", current);
            dmyFormatter.setTimeZone(tz);
            hhmmFormatter = new SimpleDateFormat("HH:mm", current);
            hhmmFormatter.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            // Advanced one calendar day per page in the driver's time zone, so day boundaries
            // follow that zone.
            Calendar dayCalendar = new GregorianCalendar(tz);
            Date currentDate = startDate;

            String lastName = driver.getLastName().length() < 5 ? Utils.RightPad(driver.getLastName(), 5, '_') : driver.getLastName().substring(0, 5);
            String licenseNumber = driver.getLicenseNumber();
            licenseNumber = licenseNumber.replace("-", "");
            // After dashes are removed, the last two characters form the license part of the name:
            // "AB-1234" gives "34".
            licenseNumber = licenseNumber.substring(licenseNumber.length() - 2);
            String fileName = lastName + licenseNumber;
            fileName += Utils.GetNumericDigitsOfDriverLicense(driver.getLicenseNumber());
            fileName += mdyFormatter.format(dtF.getTime());
            fileName += "-";
            fileName += "000000000";

            File albumF = Utils.getAlbumStorageDirHOS();
            if (albumF == null)
                return null;
            String filePath = albumF + "/" + fileName + ".pdf";
            file = new File(filePath);
            if (file.exists())
                file.delete();
            // An old file with the same name is deleted and an empty one is created before
            // PdfWriter opens its stream on the path.
            file.createNewFile();

            PdfWriter.getInstance(document, new FileOutputStream(filePath));
            document.open();

            // next paint all logbooks for current driver, one page per day
            while (currentDate.getTime() < endDate.getTime()) {
                dayCalendar.setTime(currentDate);
                long startTimestamp = dayCalendar.getTimeInMillis() / 1000;
                dayCalendar.add(Calendar.DATE, 1);
                long endTimestamp = dayCalendar.getTimeInMillis() / 1000;

                LogbookChart logbookChart = new LogbookChart(mChart, driver, currentDate);

                // one retry of the chart picture before going on without it
                try {
                    // With paintChart set, the picture comes from the caller's mChart, the same
                    // chart for every page. Otherwise it comes from the day's LogbookChart graph.
                    // A failure is reported and tried once more, with a new LogbookChart in the
                    // second case. A second failure leaves the picture null, and the page is drawn
                    // without a chart.
                    if (paintChart == true) {
                        logbookPicture = Utils.startGraph(mChart);
                    } else
                        logbookPicture = Utils.startGraph(logbookChart.getGraph());
                } catch (Exception exp) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF:" , exp.getMessage());
                    try {
                        if (paintChart == true) {
                            logbookPicture = Utils.startGraph(mChart);
                        } else {
                            logbookChart = new LogbookChart(mChart, driver, currentDate);
                            logbookPicture = Utils.startGraph(logbookChart.getGraph());
                        }
                    } catch (Exception excep1) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF:", exp.getMessage());
                        logbookPicture = null;
                    }
                }

                // below function draws logbook and current page in one
                detailLogData(currentDate, fileComment, document, hosClient, driver, driverAcum, smallNormal, dtF, mdyFormatter, hhmmFormatter,
                        startTimestamp, endTimestamp, logbookPicture, 0.0, logbookChart);

                // Moves to the next day. A new page is started only when another day follows, so
                // the document never ends with a blank page.
                currentDate = dayCalendar.getTime();

                if (currentDate.getTime() < endDate.getTime())
                    document.newPage();
            }
        } catch (Exception exp) {
            document.close();
            return null;
        }
        document.close();
        return file;
    }

    // this function details which data shows in PDF
    private void detailLogData(Date currentDate, String fileComment, Document document, HosClient hosClient, Driver currentDriver, DriverAcum driverAcum, com.itextpdf.text.Font smallNormal,
                               Calendar dtF, SimpleDateFormat mdyFormatter, SimpleDateFormat hhmmFormatter, long startTimestamp, long endTimestamp,
                               Image logbookPicture, double drivenMiles, LogbookChart logbookChart) throws DocumentException {

        // Unit code 2 switches the odometer header and values and the distance traveled to
        // kilometres; any other code shows miles.
        int driverDistanceUnitCode = currentDriver.getDistanceUnitCode();
        boolean exemption = false;

        // The driver's active events in the day window are read, and RemoveEventNotExport filters
        // them in place. They are then walked in the order returned for date rows, indicators and
        // personal-use tracking.
        List<Event> eventList = EventBL.GetActiveEventsByTimestampForPDF(currentDriver.getHosDriverId(), startTimestamp, endTimestamp);
        Utils.RemoveEventNotExport(eventList, false);

        int tempHosClientId = 0;
        if (eventList != null && eventList.size() > 0) {
            // The client id comes from the first fallback that has one: the newest event with a
            // client id, then the header before the first event, then the driver's own client id.
            for (int i = eventList.size() - 1; i >= 0; i--) {
                if (eventList.get(i).getHosClientId() > 0) {
                    tempHosClientId = eventList.get(i).getHosClientId();
                    break;
                }
            }
        }
        Header firstLogbookHeader = null;
        if (tempHosClientId == 0 && eventList != null && eventList.size() > 0) {
            firstLogbookHeader = EventBL.GetBefore(currentDriver.getHosDriverId(), eventList.get(0).getTimestamp());
        }
        if (tempHosClientId == 0 && firstLogbookHeader != null) {
            if (firstLogbookHeader.getHosClientId() > 0) {
                tempHosClientId = firstLogbookHeader.getHosClientId();
            }
        }
        if (tempHosClientId == 0)
            tempHosClientId = currentDriver.getHosClientId();


        // The carrier fields on the page come from this lookup by the resolved client id, not from
        // the hosClient argument. A linear scan stops at the first client with that id. No match
        // leaves carrier id, name and address empty.
        List<HosClient> hosClientList = HosClientBL.GetHosClients();
        HosClient hosClient_ = null;

        if (hosClientList != null && hosClientList.size() > 0) {
            for (int i = 0; i < hosClientList.size(); i++) {
                if (hosClientList.get(i).getHosClientId() == tempHosClientId) {
                    hosClient_ = hosClientList.get(i);
                    break;
                }
            }
        }

        String carrierName = hosClient_ == null ? "" : hosClient_.getCarrierName();
        String carrierId = hosClient_ == null ? "" : hosClient_.getCarrierId();
        String carrierAddress = hosClient_ == null ? "" : hosClient_.getCarrierAddress();

        // creating a content table for events
        PdfPCell header;
        // The events table has six columns, and iText fills cells left to right into rows. Every
        // row must add exactly six cells or all later cells shift: the header row has six, each
        // date row is a date plus five spacers, and each event adds six.
        PdfPTable eventsTable = new PdfPTable(6);
        eventsTable.setWidthPercentage(100);
        header = new PdfPCell(new Phrase("Time", smallNormal));
        header.setBackgroundColor(BaseColor.LIGHT_GRAY);
        eventsTable.addCell(header);
        header = new PdfPCell(new Phrase("Location", smallNormal));
        header.setBackgroundColor(BaseColor.LIGHT_GRAY);
        eventsTable.addCell(header);
        header = driverDistanceUnitCode == 2 ? new PdfPCell(new Phrase("Odometer (Km)", smallNormal)) : new PdfPCell(new Phrase("Odometer", smallNormal));
        header.setBackgroundColor(BaseColor.LIGHT_GRAY);
        eventsTable.addCell(header);
        header = new PdfPCell(new Phrase("Eng Hours", smallNormal));
        header.setBackgroundColor(BaseColor.LIGHT_GRAY);
        eventsTable.addCell(header);
        header = new PdfPCell(new Phrase("Event Type/Status", smallNormal));
        header.setBackgroundColor(BaseColor.LIGHT_GRAY);
        eventsTable.addCell(header);
        header = new PdfPCell(new Phrase("Origin", smallNormal));
        header.setBackgroundColor(BaseColor.LIGHT_GRAY);
        eventsTable.addCell(header);

        String tractorNumber, tractorVin, trailerNumber, shipmentNumbers, distanceTraveled, time24PeriodStart, coDriversFullName, coDriverUserName;
        tractorNumber = tractorVin = trailerNumber = shipmentNumbers = distanceTraveled = time24PeriodStart = coDriversFullName = coDriverUserName = "";
        String startOdometerEndOdoMeter, startEndEngineHours;
        startOdometerEndOdoMeter = startEndEngineHours = "";
        String dataDiagnosticEventIndicator, eldMalFunctionIndicator;
        // Both indicators start at "No" and turn "Yes" if any event of the day has the matching
        // flag set to 1.
        dataDiagnosticEventIndicator = eldMalFunctionIndicator = "No";
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        Event personalUseStatus = null;

        // get datas of trucks, trailers
        List<LogbookCMV> cmvProfileList = new ArrayList<>();
        List<LogbookCMV> trailerList = new ArrayList<>();

        // ExportBL.GetCMVs fills the two empty lists it is given with the day's trucks and
        // trailers for this driver and window.
        ExportBL.GetCMVs(currentDriver.getHosDriverId(), eventList, vehicleProfile, cmvProfileList, trailerList, startTimestamp, endTimestamp);
        for (LogbookCMV itemCMV : cmvProfileList) {
            // get distance, trucks information, startOdometer, EndOdometer
            if (itemCMV.getNumber().length() > 0 && !Arrays.asList(tractorNumber.split(",\n")).contains(itemCMV.getNumber())) {
                if (tractorNumber.length() > 0) {
                    tractorNumber += ",\n";
                    tractorVin += ",\n";
                    startOdometerEndOdoMeter += ",\n";
                    startEndEngineHours += ",\n";
                    distanceTraveled += ",\n";
                }
                tractorNumber += itemCMV.getNumber();
                tractorVin += itemCMV.getVin();
                // Odometers are converted to kilometres when needed and then cast to int, which
                // drops the fraction: 162.9 is shown as 162.
                String startOdometer = driverDistanceUnitCode == 2 ? String.valueOf((int) Utils.ConvertMilesToKm(itemCMV.getStartOdometer())) : String.valueOf((int) itemCMV.getStartOdometer());
                String endOdometer = driverDistanceUnitCode == 2 ? String.valueOf((int) Utils.ConvertMilesToKm(itemCMV.getEndOdometer())) : String.valueOf((int) itemCMV.getEndOdometer());
                startOdometerEndOdoMeter += startOdometer + " - " + endOdometer;
                startEndEngineHours += String.valueOf(itemCMV.getStartEngineHours()) + " - " + String.valueOf(itemCMV.getEndEngineHours());
                if (driverDistanceUnitCode == 2) {
                    distanceTraveled += (int) Utils.ConvertMilesToKm(itemCMV.getDistanceToday());
                    distanceTraveled += " Km ";
                } else {
                    distanceTraveled += (int) itemCMV.getDistanceToday();
                    distanceTraveled += " miles";
                }
            }
        }

        for (LogbookCMV itemTrailer : trailerList) {
            // Trailers are joined and deduplicated the same way as trucks, by whole number among
            // the joined entries.
            if (itemTrailer.getNumber().length() > 0 && !Arrays.asList(trailerNumber.split(",\n")).contains(itemTrailer.getNumber())) {
                if (trailerNumber.length() > 0)
                    trailerNumber += ",\n";
                trailerNumber += itemTrailer.getNumber();
            }
        }

        // get event records: status, origin, hours, date, exemptions
        String previousDate = "";
        String date = "";
        for (int i = 0; i < eventList.size(); i++) {
            Event item = eventList.get(i);
            // get exemption, diagnostic and malfunction indicators
            if (item.getExemption() >= 1)
                exemption = true;
            if (item.getMalFunctionIndicator() == 1)
                eldMalFunctionIndicator = "Yes";
            if (item.getDiagnosticIndicator() == 1)
                dataDiagnosticEventIndicator = "Yes";
            // Personal-use tracking works as in the text export. A protected event has its code
            // adjusted in place before it is formatted and before its type label is chosen below.
            personalUseStatus = personalUseEvent(item, personalUseStatus);
            boolean isAdjusted = shouldProtectPrivacyForEvent(item, personalUseStatus);
            if (isAdjusted) {
                EventBL.adjustEventCodeForReducedPrecision(item);
            }
            double odometer;
            // The odometer is converted to kilometres before it reaches the formatter, so the
            // reduced-precision distance is also in the driver's unit.
            boolean tempDriverDistanceUnitCode = driverDistanceUnitCode == 2;
            odometer = Utils.ValidateVehicleMiles(item.getVehicleMiles());
            if (tempDriverDistanceUnitCode) {
                odometer = Utils.ConvertMilesToKm(odometer);
            }

            // The formatter here gets the event's location text and null coordinates, so the
            // Location column shows a place description rather than latitude and longitude.
            EventDataPrivacyFormatter formatter = new EventDataPrivacyFormatter(isAdjusted, -1,
                    odometer, -1, Utils.ValidateEngineHours(item.getElapsedEngineHours()),
                    item.getLocation(), null, null);
            String eventLocation = formatter.getGeoLocationDescription();
            String vehicleDistanceTraveled = formatter.getTotalVehicleDistance();
            String eldHours = formatter.getTotalEngineHours();

            Date eventDate = new Date(item.getTimestamp() * 1000L);
            date = mdyFormatter.format(eventDate);

            // a date row before the first event of each day
            if (!date.equals(previousDate)) {
                eventsTable.addCell(new PdfPCell(new Phrase(date, smallNormal)));
                PdfPCell spacer = new PdfPCell();
                eventsTable.addCell(spacer);
                eventsTable.addCell(spacer);
                eventsTable.addCell(spacer);
                eventsTable.addCell(spacer);
                eventsTable.addCell(spacer);
                previousDate = date;
            }

            String eventTime = hhmmFormatter.format(eventDate);
            eventsTable.addCell(new PdfPCell(new Phrase(eventTime, smallNormal)));
            eventsTable.addCell(new PdfPCell(new Phrase(eventLocation, smallNormal)));

            //Total Vehicle Distance
            eventsTable.addCell(new PdfPCell(new Phrase(vehicleDistanceTraveled, smallNormal)));
            eventsTable.addCell(new PdfPCell(new Phrase(eldHours, smallNormal)));

            String alertType = null;
            if (item.getEventType() == EventType.DUTY_STATUS.ordinal()) {
                String eventCodeName;
                // Duty-status codes 2, 3 and 4 have their own labels. Code 1 and any other code
                // are labelled "Off Duty".
                switch (item.getEventCode()) {
                    case 2:
                        eventCodeName = "Sleeper Berth";
                        break;
                    case 3:
                        eventCodeName = "Driving";
                        break;
                    case 4:
                        eventCodeName = "ODND";
                        break;
                    default:
                        eventCodeName = "Off Duty";
                }
                alertType = eventCodeName;
            } else if (item.getEventType() == EventType.INTERMEDIATE_LOG.ordinal())
                alertType = "IntLocation";
            else if (item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())
                alertType = item.getEventCode() == 1 ? "Personal Use" : (item.getEventCode() == 2 ? "Yard Move" : "PC/YM Cleared");
            else if (item.getEventType() == EventType.CERTIFICATION.ordinal())
                alertType = "Cert";
            else if (item.getEventType() == EventType.LOG_IN_OUT.ordinal())
                alertType = item.getEventCode() == 1 ? "Login" : "Logout";
            else if (item.getEventType() == EventType.ENGINE_ON_OFF.ordinal())
                alertType = (item.getEventCode() == 1 || item.getEventCode() == 2) ? "PowerOn" : "PowerDown";
            else if (item.getEventType() == EventType.DIAGNOSTIC.ordinal())
                alertType = item.getMalFunctionDiagnosticDescription();
            else
                alertType = "";
            eventsTable.addCell(new PdfPCell(new Phrase(alertType, smallNormal)));
            // event record origin
            String origin;
            // Origin codes 1 to 4 map to labels. Any other code leaves the Origin cell empty, but
            // the cell is still added so the row keeps six cells.
            switch (item.getEventOrigin()) {
                case 1:
                    origin = "Auto";
                    break;
                case 2:
                    origin = "Driver";
                    break;
                case 3:
                    origin = "Requested";
                    break;
                case 4:
                    origin = "Assumed";
                    break;
                default:
                    origin = "";
            }
            eventsTable.addCell(new PdfPCell(new Phrase(origin, smallNormal)));
        }

        // this table creates summary information of each logbook
        PdfPTable table = new PdfPTable(6);
        PdfPCell cell;
        table.setWidthPercentage(100);

        // Header: field name
        cell = new PdfPCell(new Phrase("Record Date", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("USDOT #", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Driver License Number", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Driver License State", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("ELD ID", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);
        // Rule sets 5 and 6 change the labels to "Plate". The matching values are blanked by a
        // different test, Utils.isCanada, on the value rows.
        if (currentDriver.getRuleSet() == 5 || currentDriver.getRuleSet() == 6)
        {
            cell = new PdfPCell(new Phrase("Trailer Plate", smallNormal));
        } else {
            cell = new PdfPCell(new Phrase("Trailer ID", smallNormal));
        }
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        // field values
        cell = new PdfPCell(new Phrase(mdyFormatter.format(currentDate), smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(carrierId, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(currentDriver.getLicenseNumber(), smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(currentDriver.getLicenseState(), smallNormal));
        table.addCell(cell);

        // ELD information is fetched again for every page. The registration ID fills this cell,
        // and the model identifier fills the manufacturer cell later.
        ELDInformation eldInformation_ = EldDataManager.getInstance().GetEldInformation(currentDriver);
        String eldRegID = eldInformation_.getRegistrationId();
        cell = new PdfPCell(new Phrase(eldRegID, smallNormal));
        table.addCell(cell);

        if (Utils.isCanada(currentDriver.getRuleSet()))
            cell = new PdfPCell(new Phrase("", smallNormal));
        else
            cell = new PdfPCell(new Phrase(trailerNumber, smallNormal));
        table.addCell(cell);

        // The co-driver comes from the app's session, so every page shows the current co-driver
        // whatever the day.
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            coDriversFullName = coDriver.getLastName() + ", " + coDriver.getFirstName();
            coDriverUserName = coDriver.getHosUserName();
        }
        // get shipment information
        List<Shipment> shipments = ShipmentBL.GetShipmentsForADay(currentDriver.getHosDriverId(),
                "DESC", startTimestamp, endTimestamp);
        for (Shipment shipItem : shipments) {
            if (shipmentNumbers.length() > 0)
                shipmentNumbers += ", ";
            shipmentNumbers += shipItem.getShipmentNumber();
        }

        cell = new PdfPCell(new Phrase("Time Zone", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Driver Name", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Co-Driver Name", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("ELD Manufacturer", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Shipping ID", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Data Diagnostic Indicators", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        // second row
        cell = new PdfPCell(new Phrase(currentDriver.TimeZoneName(), smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(currentDriver.getLastName() + ", " + currentDriver.getFirstName(), smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(coDriversFullName, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(eldInformation_.getModelIdentifier(), smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(shipmentNumbers, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(dataDiagnosticEventIndicator, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("24 Period Starting Time", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Driver ID", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Co-Driver ID", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        if (currentDriver.getRuleSet() == 5 || currentDriver.getRuleSet() == 6)
        {
            cell = new PdfPCell(new Phrase("Truck Tractor Plate", smallNormal));
        } else {
            cell = new PdfPCell(new Phrase("Truck Tractor ID", smallNormal));
        }
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Unidentified Driver Records", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("ELD Malfuntion Indicators", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        // The cycle start timestamp is stored in seconds; it is shown as HH:mm in the driver's
        // zone under the 24-hour period label.
        time24PeriodStart = hhmmFormatter.format(new Date(driverAcum.getCycleStartTimestamp() * 1000L));
        cell = new PdfPCell(new Phrase(time24PeriodStart, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(currentDriver.getHosUserName(), smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(coDriverUserName, smallNormal));
        table.addCell(cell);

        if (Utils.isCanada(currentDriver.getRuleSet()))
            cell = new PdfPCell(new Phrase("", smallNormal));
        else
            cell = new PdfPCell(new Phrase(tractorNumber, smallNormal));
        table.addCell(cell);

        // check if there is any unidentified data record
        List<Event> unidentifiedDataList = EventBL.GetUnidentifiedEventsByTimestampsForReport(MySingleton.getInstance().getMobileId(),
                startTimestamp, endTimestamp);
        String unidentified = unidentifiedDataList.size() > 0 ? "Yes" : "No";

        cell = new PdfPCell(new Phrase(unidentified, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(eldMalFunctionIndicator, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Carrier", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Start End Odometer", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Distance traveled", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Truck Tractor VIN", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Exempt Driver Status", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Start End Engine Hours", smallNormal));
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        // second row
        cell = new PdfPCell(new Phrase(carrierName, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(startOdometerEndOdoMeter, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(distanceTraveled, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(tractorVin, smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(exemption ? "Yes" : "No", smallNormal));
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(startEndEngineHours, smallNormal));
        table.addCell(cell);

        //3rd row
        cell = new PdfPCell(new Phrase("Current Location", smallNormal));
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("File Comment", smallNormal));
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Print/Display Date", smallNormal));
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        // Fourth data
        GPSLocation currentPositionGPSCoordinates = Utils.GetGPSLocation();
        String dateTimePrinted = mdyFormatter.format(dtF.getTime());
        cell = new PdfPCell(new Phrase(currentPositionGPSCoordinates.getCity() + ", " + currentPositionGPSCoordinates.getState(), smallNormal));
        cell.setColspan(2);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(fileComment, smallNormal));
        cell.setColspan(2);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(dateTimePrinted, smallNormal));
        cell.setColspan(2);
        table.addCell(cell);

        // 5th row
        cell = new PdfPCell(new Phrase("Tractor Registration State/Province", smallNormal));
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Trailer Registration State/Province", smallNormal));
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Rule Set Name", smallNormal));
        cell.setColspan(2);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        // 6th row
        cell = new PdfPCell(new Phrase(vehicleProfile.getTractorRegistration(), smallNormal));
        cell.setColspan(2);
        table.addCell(cell);

        // The second and third registrations are added only when the first is non-empty and they
        // are non-empty and differ from those already chosen. First "TX", second "OK", third "TX"
        // gives "TX,OK". An empty second registration stops the join before the third is checked.
        String trailerRegistration = vehicleProfile.getTrailerRegistration();
        if ((trailerRegistration.length() > 0) && (vehicleProfile.getTrailerRegistration2().length() > 0) && (!trailerRegistration.equals(vehicleProfile.getTrailerRegistration2()))) {
            trailerRegistration += ",";
            trailerRegistration += vehicleProfile.getTrailerRegistration2();
            if ((vehicleProfile.getTrailerRegistration3().length() > 0) && (!vehicleProfile.getTrailerRegistration().equals(vehicleProfile.getTrailerRegistration3())) && (!vehicleProfile.getTrailerRegistration2().equals(vehicleProfile.getTrailerRegistration3()))) {
                trailerRegistration += ",";
                trailerRegistration += vehicleProfile.getTrailerRegistration3();
            }
        }
        cell = new PdfPCell(new Phrase(trailerRegistration, smallNormal));
        cell.setColspan(2);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(currentDriver.getRuleSetName(), smallNormal));
        cell.setColspan(2);
        table.addCell(cell);

        // 7th row
        cell = new PdfPCell(new Phrase("Carrier Address", smallNormal));
        cell.setColspan(3);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase("Home Base Address", smallNormal));
        cell.setColspan(3);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell);

        HomeBase currentHomeBase = null;
        cell = new PdfPCell(new Phrase(carrierAddress, smallNormal));
        cell.setColspan(3);
        table.addCell(cell);

        // home base id, looked up the same way as the client id
        tempHosClientId = 0;
        if (eventList.size() > 0) {
            for (int i = eventList.size() - 1; i >= 0; i--) {
                if (eventList.get(i).getHOSHomeBaseId() > 0) {
                    tempHosClientId = eventList.get(i).getHOSHomeBaseId();
                    break;
                }
            }
        }
        firstLogbookHeader = null;
        if (tempHosClientId == 0 && eventList.size() > 0) {
            firstLogbookHeader = EventBL.GetBefore(currentDriver.getHosDriverId(), eventList.get(0).getTimestamp());
        }
        if (tempHosClientId == 0 && firstLogbookHeader != null) {
            if (firstLogbookHeader.getHOSHomeBaseId() > 0) {
                tempHosClientId = firstLogbookHeader.getHOSHomeBaseId();
            }
        }
        // tempHosClientId is reused here to hold a home base id, resolved with the same fallback
        // order as the client id. The last fallback is the driver's own home base.
        if (tempHosClientId == 0)
            tempHosClientId = currentDriver.getHomeBase().getHomeBaseId();

        // A linear scan takes the first home base with the resolved id.
        List<HomeBase> homeBaseList = HomeBaseBL.GetHomeBases();
        if (homeBaseList != null && homeBaseList.size() > 0) {
            for (int i = 0; i < homeBaseList.size(); i++) {
                if (homeBaseList.get(i).getHomeBaseId() == tempHosClientId) {
                    currentHomeBase = homeBaseList.get(i);
                    break;
                }
            }
        }

        // A home base id missing from HomeBaseBL.GetHomeBases() leaves the address empty.
        cell = new PdfPCell(new Phrase(currentHomeBase == null ? "" : currentHomeBase.getHomeBaseAddress(), smallNormal));
        cell.setColspan(3);
        table.addCell(cell);

        // add table into the document now
        document.add(table);

        // insert enter before adding chart
        Paragraph paragraph;
        // Page order: summary table, a blank line, the chart picture if one was made, the legend
        // table, another blank line, then the events table.
        paragraph = new Paragraph(Chunk.NEWLINE);
        document.add(paragraph);

        if (logbookPicture != null)
            document.add(logbookPicture);

        PdfPTable secondtable = new PdfPTable(2);
        secondtable.setWidthPercentage(100);

        // The legend pairs a blue dash (27, 119, 193) with the personal-conveyance/yard-move text
        // and a red dash with the exemption-mode text. Both labels come from Android string
        // resources through MyApplication's context.
        BaseColor color = new BaseColor(27, 119, 193, 0xFF);
        com.itextpdf.text.Font smallBold = new com.itextpdf.text.Font(com.itextpdf.text.Font.FontFamily.TIMES_ROMAN, 8, com.itextpdf.text.Font.NORMAL, color);
        cell = new PdfPCell(new Phrase("---------", smallBold));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBorder(PdfPCell.NO_BORDER);
        secondtable.addCell(cell);

        cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.personal_conveyance_yard_moves), smallNormal));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(PdfPCell.NO_BORDER);
        secondtable.addCell(cell);

        BaseColor red = new BaseColor(0xFF, 0x00, 0x00, 0xFF);
        com.itextpdf.text.Font redFont = new com.itextpdf.text.Font(com.itextpdf.text.Font.FontFamily.TIMES_ROMAN, 8, com.itextpdf.text.Font.NORMAL, red);
        cell = new PdfPCell(new Phrase("---------", redFont));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBorder(PdfPCell.NO_BORDER);
        secondtable.addCell(cell);

        cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.text_exemption_mode_view), smallNormal));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(PdfPCell.NO_BORDER);
        secondtable.addCell(cell);
        // The exemption-reason row is added only when the day's chart has a non-empty reason. It
        // adds two cells, keeping the two-column legend rows complete.
        if (logbookChart != null && logbookChart.getDataManager() != null && logbookChart.getDataManager().getTextReasonExemption() != null && logbookChart.getDataManager().getTextReasonExemption().length() > 0) {
            cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.text_reason_exemption), redFont));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(PdfPCell.NO_BORDER);
            secondtable.addCell(cell);

            cell = new PdfPCell(new Phrase(logbookChart.getDataManager().getTextReasonExemption(), smallNormal));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(PdfPCell.NO_BORDER);
            secondtable.addCell(cell);
        }

        document.add(secondtable);
        paragraph = new Paragraph(Chunk.NEWLINE);
        document.add(paragraph);

        // ******************* building table with event information ***********
        document.add(eventsTable);
    }

    /**
     * This function returns true if the event's data must be shown with reduced precision.
     *
     * @param event
     * @param originBlock
     */
    public static boolean shouldProtectPrivacyForEvent(Event event, Event originBlock) {
        // Because && binds tighter than ||, this returns true when the event itself is active
        // personal use, or when a personal-use block is open and the event is an intermediate log
        // or an engine power event. A duty-status event during an open block gives false here
        // unless it is itself active personal use.
        boolean isMap = event.getEventType() == EventType.INTERMEDIATE_LOG.getCode() || event.getEventType() == EventType.ENGINE_ON_OFF.getCode();
        boolean ELDDeviceShouldAdjustEvent = EventBL.isActivePersonalUse(event) || originBlock != null && isMap;
        return ELDDeviceShouldAdjustEvent;
    }

    /**
     * Works out which personal-use event is open after this event. An active personal-use event
     * opens or replaces the block and returns itself. An active duty-status event, or an active
     * yard-move allowed condition, closes it with null. Any other event keeps the previous one
     * only while EventBL still reports it as active personal use, otherwise null.
     */
    private static Event personalUseEvent(Event event, Event personalStatus) {
        if (EventBL.isActivePersonalUse(event)) {
            return event;
        }
        boolean isDS = event.getEventType() == EventType.DUTY_STATUS.getCode();
        boolean isYM = event.getEventCode() == EventCode.YARD_MOVE.getCode() && event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode();
        boolean isOFF = event.getEventStatus() == EventStatus.ACTIVE.ordinal() && (isDS || isYM);
        if (isOFF == true) {
            return null;
        }
        if (EventBL.isActivePersonalUse(personalStatus)) {
            return personalStatus;
        }
        return null;
    }
}
