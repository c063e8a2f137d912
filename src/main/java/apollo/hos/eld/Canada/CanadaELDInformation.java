/*
 * Fills an ELDInformation with the Canadian provider name, identifier, certification code and
 * authentication value. The first three come from the lookup classes, and the last is computed
 * from the active driver and HOS client held by MySingleton. The authentication value builds two
 * comma-joined lines, one from driver fields and one from carrier and cycle fields. Each line goes
 * through Utils.CalculateLineCheckValue, and both results are passed with the user name to
 * Utils.GetELDAuthenticationValue. Errors are logged to Crashlytics rather than thrown.
 */
package apollo.hos.eld.Canada;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.HosClient;

import utils.MySingleton;
import utils.Utils;

public class CanadaELDInformation {
    private static final String TAG = CanadaELDInformation.class.getSimpleName();

    /**
     * Each lookup catches its own errors and returns "" on failure, so one bad value does not stop
     * the later setters.
     */
    public static void fillForCanada(ELDInformation eldInformation) {
        try {
            eldInformation.setEldProvider(ELDProviderCanada.getELDProviderCanada());
            eldInformation.setEldIdentifier(ELDIdentifierCanada.getELDIdentifierCanada());
            eldInformation.setEldCertification(CCMTAIdCanada.getCCMTAIdCanada());
            eldInformation.setEldAuthentication(getAuthenticationValueCanada());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EldDataManager.fillForCanada: ", ex.getMessage());
        }
    }

    // Authentication value built from two check lines: driver data and carrier/cycle data
    public static String getAuthenticationValueCanada() {
        // Stays "" when either the driver or the client is missing, or when any step below throws,
        // for example a null license number.
        String authHash = "";

        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            if (driver != null && hosClient != null) {
                // May be null; the cycle start below then falls back to epoch 0.
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

                //Driver timezone
                TimeZone driverTimeZone = TimeZone.getTimeZone(driver.TimeZone());

                SimpleDateFormat sdfForDate = new SimpleDateFormat("MMddyy", Locale.US);
                sdfForDate.setTimeZone(driverTimeZone);

                // Formats the time as 24-hour HHmmss, so 07:05:09 becomes "070509".
                SimpleDateFormat sdfForTime = new SimpleDateFormat("HHmmss", Locale.US);
                sdfForTime.setTimeZone(driverTimeZone);

                // Dashes are removed before cleaning, so "A12-345" becomes "A12345".
                String licenseNumber = driver.getLicenseNumber().replace("-", "");
                // Every field, including the last, is followed by a comma, so the line always ends
                // with a trailing comma.
                String u1 = Utils.cleanString(driver.getLastName()) + ",";
                u1 += Utils.cleanString(driver.getFirstName()) + ",";
                u1 += Utils.cleanString(driver.getHosUserName()) + ",";
                u1 += Utils.cleanString(driver.getLicenseState()) + ",";
                u1 += Utils.cleanString(licenseNumber) + ",";
                String checkLine1 = Utils.CalculateLineCheckValue(u1);

                String u2 = Utils.cleanString(hosClient.getCarrierId()) + ",";
                u2 += Utils.cleanString(hosClient.getCarrierName()) + ",";
                u2 += String.valueOf(EventManagerUtil.getDaysCycle(driver.getRuleSet())) + ",";
                // Cycle start time in the driver's time zone
                u2 += sdfForTime.format(new Date(driverAcum != null ? driverAcum.getCycleStartTimestamp() * 1000L : 0L)) + ",";
                // Driver time zone offset in whole hours
                u2 += String.valueOf(Math.abs(driverTimeZone.getRawOffset() / 3600000)) + ",";
                // The cycle start is stored in seconds and scaled to milliseconds for Date. The
                // offset uses the raw offset, ignoring daylight time, and integer division
                // truncates it, so a -5:30 zone gives -5 and then 5 after abs, which drops the
                // sign.
                String checkLine2 = Utils.CalculateLineCheckValue(u2);

                // The raw user name is passed here, not the cleaned form used in the first line.
                authHash = Utils.GetELDAuthenticationValue(driver.getHosUserName(), checkLine1, checkLine2);
            }
        } catch(Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAuthenticationValueCanada: ", ex.getMessage());
        }

        return authHash;
    }
}
