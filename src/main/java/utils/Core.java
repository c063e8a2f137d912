/*
 * Holds the app's fixed values: the motion speed threshold, exemption ids, storage locations, a
 * built-in list of asset subtype names, and the enums used across the app. Some enums carry an
 * explicit code or string that differs from their ordinal. Their static lookups scan values() in
 * declaration order to map a stored code back to a constant. Those scans fall back to UNKNOWN,
 * except the malfunction and diagnostic lookups, which return null. The malfunction and diagnostic
 * constants also hold a mutable status that all code in the process shares.
 */
package utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import apollo.hos.R;

import modelClasses.AssetSubtype;

/**
 * The app's constants and shared enums. Many enums are stored or sent by ordinal (transfer
 * motives, schedule types, header types, ...), so their order is part of the stored data.
 */
public class Core {

    /**
     * A boxed Integer, so compare its value with equals or intValue() rather than == against
     * another boxed Integer.
     */
    public static final Integer ASSET_ID_NOME = -1;

    /** Speeds are in mph; 5 mph is the ELD "in motion" threshold, 8 km/h in Canada. */
    public static final Integer VELOCITY_IN_MOTION = 5;
    public static final int VELOCITY_IN_MOTION_IN_CANADA = 5;

    /**
     * Exemption ids are compared as plain ints. The Ontario ones run 11 to 15, and the two general
     * ones sit at 98 and 99, so a new exemption must not reuse these numbers.
     */
    public static final int EXEMPTION_ONTARIO_FARM = 11;
    public static final int EXEMPTION_ONTARIO_EMERGENCY = 12;
    public static final int EXEMPTION_ONTARIO_INSPECTION = 13;
    public static final int EXEMPTION_ONTARIO_BUSES = 14;
    public static final int EXEMPTION_ONTARIO_CRANE = 15;
    public static final int EXEMPTION_ADVERSE_CONDITIONS = 98;
    public static final int EXEMPTION_SHORT_HAUL_16_HOURS = 99;

    /**
     * A relative path with no storage root: the pictures directory name joined by the platform
     * separator to the image folder name.
     */
    public static final String DVIR_IMAGES_FOLDER_PATH = Environment.DIRECTORY_PICTURES + File.separator + "dvir_image_" + "eld305".toLowerCase();

    /**
     * Folder for the app's own files (reports, PDFs, logs), under the app's external files dir.
     */
    public static String getStoragePathHosFolder() {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, so the app's
        // internal files dir is used instead. The folder is only named here, never created.
        File base = MyApplication.GetAppContext().getExternalFilesDir(null);
        if (base == null)
            base = MyApplication.GetAppContext().getFilesDir();
        // For example, a base of .../files gives .../files/HOSFolder.
        return new File(base, "HOSFolder").getPath();
    }

    /**
     * Asset subtypes for tractors (asset type 0) and trailers (asset type 1) in the languages of
     * LocaleManager.getLangId (1 es, 2 en, 3 fr, 4 pl). Ids are unique across types.
     */
    public static List<AssetSubtype> CreateAssetSubtypesList() {
        // Each row holds the id, the asset type and then four names in language order, so column
        // lang + 1 holds the name for language lang: lang 1 reads column 2 (es) and lang 4 reads
        // column 5 (pl).
        String[][] names = {
                // id, type, es, en, fr, pl
                {"1", "0", "Tractocamión", "Tractor", "Tracteur", "Ciągnik siodłowy"},
                {"2", "0", "Camión rígido", "Straight truck", "Camion porteur", "Samochód ciężarowy"},
                {"3", "0", "Autobús", "Bus", "Autobus", "Autobus"},
                {"4", "1", "Caja seca", "Dry van", "Fourgon", "Furgon"},
                {"5", "1", "Refrigerado", "Refrigerated", "Réfrigéré", "Chłodnia"},
                {"6", "1", "Plataforma", "Flatbed", "Plateau", "Platforma"},
                {"7", "1", "Cisterna", "Tanker", "Citerne", "Cysterna"}
        };
        List<AssetSubtype> list = new ArrayList<>();
        for (String[] row : names) {
            // Each row gives one entry per language, so the 7 rows make 28 entries, and each id
            // appears four times, once per language.
            for (int lang = 1; lang <= 4; lang++) {
                // For the row of id 2 and lang 2, this passes id 2, "Straight truck", type 0 and
                // language 2.
                list.add(new AssetSubtype(Integer.parseInt(row[0]), row[lang + 1], Integer.parseInt(row[1]), lang));
            }
        }
        return list;
    }

    /**
     * The ordinals match the type column of CreateAssetSubtypesList: 0 for tractors, 1 for
     * trailers.
     */
    public enum AssetType {
        ASSET_TRACTOR,
        ASSET_TRAILER
    }

    public enum HeaderType {
        EVENT,
        SHIPMENT,
        EVENT_BEFORE_EXEMPT
    }

    public enum ShipmentAction {
        INSERT,
        UPDATE,
        DELETE
    }

    public enum TypeTaskTransfer {
        UNLOAD,
        DOWNLOAD
    }

    public enum TransferStatus {
        UNKNOWN,
        DOWNLOAD_COMPLETED,
        PROCESS_COMPLETED
    }

    /**
     * VersionUpdateRequest carries the ordinal of one of these, so DOWNLOAD_HOS_CLIENT travels as
     * 2 and DOWNLOAD_MOA_INFO as 3.
     */
    public enum TransferSubMotive {
        MISSING_ASSET_INFO,
        RESTORED_REQUEST_EDIT_SERVER,
        DOWNLOAD_HOS_CLIENT,
        DOWNLOAD_MOA_INFO
    }

    /**
     * Sent to the server as the Motive of ExecuteJson and stored in the transfer table.
     */
    public enum TransferMotive {
        /**
         * ADD_EVENT is ordinal 0 and LOGOUT_DVIR is ordinal 41. Adding a constant anywhere but the
         * end shifts the motive of every later one, both on the server and in stored transfers.
         */
        ADD_EVENT,
        ADD_EDITED_EVENT,
        ADD_EVENT_BY_ECM,
        ADD_EVENT_BY_LOCATION,
        DELETE_EVENT_SERVER,
        ADD_VIOLATION,
        ADD_VIOLATION_BY_DYNAMIC_ALGORITHM,
        DELETE_VIOLATIONS,
        DELETE_VIOLATIONS_BY_CODE,
        UPDATE_DRIVER_NEW,
        UPDATE_DRIVER_ACUM,
        UPDATE_DRIVER_ACUM_DASHBOARD,
        UPDATE_DASHBOARD,
        UPDATE_HOS_CLIENT,
        UPDATE_TOKEN,
        UPDATE_TRACTOR_VIN,
        UPDATE_ASSET_FUEL_TYPE,
        ADD_ASSETS,
        ADD_ASSETS_DIRECTLY,
        ADD_ASSETS_MOA,
        DOWNLOAD_ASSETS,
        DOWNLOAD_CUSTOM_DVIR_TEMPLATES,
        DOWNLOAD_DATA_FOR_UPDATE_VERSION,
        DOWNLOAD_DATE_FROM_SERVER,
        DOWNLOAD_DRIVERS_CMV,
        DOWNLOAD_DRIVERS_EVENTS_CMV,
        DOWNLOAD_DRIVER_DOCUMENTS,
        DOWNLOAD_DRIVER_FUEL_RECEIPT,
        DOWNLOAD_TRANSFERS_BY_DRIVER,
        CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW,
        PROCESS_HOS_EVENT_TRANSFER,
        CHECK_UPDATE_APP,
        SEND_APP_LOG_DATA,
        BLUETOOTH_DEVICE_SELECTION,
        DTC_REPORT,
        FMCSA_WEBSERVICE_RESPONSE,
        HOS_NOTIFICATIONS,
        IFTA_FUEL,
        IFTA_MILEAGE,
        SHIPMENT,
        LOGOUT,
        LOGOUT_DVIR
    }

    /**
     * HOS transfer types as the server sends them in HOSTransfer.type.
     */
    public enum TransferType {
        /**
         * These explicit codes run from 1 to 15 while the ordinals run from 0 to 14, so compare a
         * server type with getCode(); ADD_HOS_EVENT is ordinal 0 but code 1.
         */
        ADD_HOS_EVENT(1),
        EDIT_HOS_EVENT(2),
        DELETE_HOS_EVENT(3),
        REJECT_HOS_EVENT(4),
        ASSIGN_UNIDENTIFIED_HOS_EVENT(5),
        CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(6),
        ASSIGN_DUTY_STATUS_TO_CO_DRIVER(7),
        RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER(8),
        ADD_HOS_EVENT_ALL_PERMISSION(9),
        EDIT_HOS_EVENT_ALL_PERMISSION(10),
        DELETE_HOS_EVENT_ALL_PERMISSION(11),
        CHANGE_DUTY_STATUS_TO_UNIDENTIFIED_ALL_PERMISSION(12),
        ASSIGN_UNIDENTIFIED_DUTY_STATUS_ALL_PERMISSION(13),
        ADD_TWO_EVENT(14),
        ADD_TWO_EVENT_ALL_PERMISSION(15);

        private final int code;

        TransferType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum ScheduleType {
        INTERMDIATE_LOG,
        END_OF_DAY,
        DASHBOARD,
        VIOLATION,
        POSSIBLE_VIOLATION,
        POWER_DIAGNOSTIC,
        POWER_MALFUNCTION,
        ENGINE_SYNC_DIAGNOSTIC,
        ENGINE_SYNC_MALFUNCTION,
        NOTIFICATION_ENGINE_SYNC,
        CHECK_ENG_SYNC_ELD_BOOT,
        POSITIONING_MALFUNCTION,
        DATA_RECORDING_MALFUNCTION,
        UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC,
        UPDATE_APP_VERSION,
        UPDATE_DATE,
        UPGRADE_FIRMWARE,
        DTC_REPORT,
        SEND_LOG_APP_DATA
    }

    public enum SystemAlertMotive {
        RESERVED,
        EXEMPTION_DRIVER,
        UNIDENTIFIED_MOVEMENT,
        MOVEMENT
    }

    /**
     * UNKNOWN takes ordinal 0, so a stored 0 maps to it rather than to a bus type.
     */
    public enum ECMBusType {
        UNKNOWN,
        J1939,
        J1708,
        ODBII
    }

    public enum DistanceProvider {
        GPS,
        ECM
    }

    /**
     * Status of a reported DTC; new codes keep status 0, expired ones are sent as DELETE.
     */
    public enum DTCStatus {
        ACTIVE,
        DELETE
    }

    public enum Starting24hTime {
        MIDNIGHT
    }

    public enum ReportType {
        PRINT_DISPLAY_LOGS
    }

    /**
     * UNKNOWN takes ordinal 0, so a stored 0 reads as no device type.
     */
    public enum BTDeviceType {
        UNKNOWN,
        AK,
        ATBS,
        AX,
        AX11,
        BLUE_LINK,
        ELD4U,
        GEOMETRIS,
        GNX,
        GX6,
        HARPBT_XIRGO_6300,
        InhandBLE,
        IOSIX,
        KT,
        LAIRD,
        LMU,
        LMU3640,
        LMU3640M,
        LMUSerial,
        LX,
        PT,
        PT40,
        RAVEN,
        ST20,
        STARTLINK,
        SYRUS,
        TELTONIKA,
        VEOSPEHRE,
        VNA,
        VT7,
        XIRGO_2500
    }

    /**
     * Login result codes of the server (LoginResponse, CheckAppVersionResponse). 0 means none.
     */
    public enum LoginCodeType {
        /**
         * Codes start at 1 because 0 means none, so no constant exists for 0. Match a server code
         * with getCode(): code 3 is LOGIN_ERROR_REQUIRED_UPDATE, whose ordinal is 2.
         */
        LOGIN_SUCCESS(1),
        LOGIN_SUCCESS_OPTIONAL_UPDATE(2),
        LOGIN_ERROR_REQUIRED_UPDATE(3),
        FORCED_LOGOUT_UNAUTHORIZED(4);

        private final int code;

        LoginCodeType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Violation codes of the Alberta shift breaks, apart from the codes 1 to 31 of the rule sets.
     */
    public enum ALBERTA_VIOLATION_CODE {
        /**
         * Numbered 32 to 34 so they follow the rule-set violation codes 1 to 31 without
         * overlapping them.
         */
        MINUTES_BREAK_10(32),
        MINUTES_BREAK_30(33),
        MINUTES_BREAK_30_AFTER_6_HRS_DRIVING(34);

        private final int code;

        ALBERTA_VIOLATION_CODE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * ELD malfunction codes. The last constant (OTHER) is left out of the logged checks.
     */
    public enum MalfunctionCode {
        /**
         * Codes are single letters, matched exactly and case-sensitively by
         * getMalfunctionCodeByCode.
         */
        POWER("P", "Power compliance malfunction"),
        ENGINE_SYNC("E", "Engine synchronization compliance malfunction"),
        TIMING("T", "Timing compliance malfunction"),
        POSITIONING("L", "Positioning compliance malfunction"),
        DATA_RECORDING("R", "Data recording compliance malfunction"),
        DATA_TRANSFER("S", "Data transfer compliance malfunction"),
        OTHER("O", "Other ELD detected malfunction");

        private final String code;
        private final String value;
        /**
         * Not final: each constant is one instance per process, so a status set anywhere is seen
         * by every reader. It starts at 0 on each launch, since nothing here persists it.
         */
        private int status;

        MalfunctionCode(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public static MalfunctionCode getMalfunctionCodeByCode(String code) {
            for (MalfunctionCode item : values()) {
                // A null or unmatched code falls through to null, so callers must check the
                // result; "L" gives POSITIONING.
                if (item.code.equals(code))
                    return item;
            }
            return null;
        }
    }

    /**
     * ELD data diagnostic codes. The last constant (OTHER) is left out of the logged checks.
     */
    public enum DiagnosticCode {
        /**
         * Codes are digit strings, so a lookup needs "3", not the int 3, to reach MISSING_DATA.
         */
        POWER("1", "Power data diagnostic event"),
        ENGINE_SYNC("2", "Engine synchronization data diagnostic event"),
        MISSING_DATA("3", "Missing required data elements data diagnostic event"),
        DATA_TRANSFER("4", "Data transfer data diagnostic event"),
        UNIDENTIFIED_DRIVING_RECORDS("5", "Unidentified driving records data diagnostic event"),
        OTHER("6", "Other ELD identified diagnostic event");

        private final String code;
        private final String value;
        private int status;

        DiagnosticCode(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public static DiagnosticCode getDiagnosticCodeByCode(String code) {
            // As with malfunctions, an unmatched or null code returns null instead of a fallback
            // constant.
            for (DiagnosticCode item : values()) {
                if (item.code.equals(code))
                    return item;
            }
            return null;
        }
    }

    /**
     * Jurisdictions by coordinates. The code is the one kept on drivers and events (the Canadian
     * operating zone: 1 south of 60N, 2 north of 60N, 3 United States).
     */
    public enum JurisdictionCoordinates {
        /**
         * Here the codes equal the ordinals, 0 to 5. USA and GRAY_ZONE carry the same coordinate
         * pair, so only their codes tell them apart.
         */
        UNKNOWN(0, "Unknown", 0, 0),
        CANADA_SOUTH(1, "Canada South", 49.0, -95.15),
        CANADA_NORTH(2, "Canada North", 60.0, -141.0),
        USA(3, "USA", 41.68, -95.15),
        ALASKA(4, "Alaska", 51.0, -141.0),
        GRAY_ZONE(5, "Gray Zone", 41.68, -95.15);

        private final int code;
        private final String value;
        private final double latitude;
        private final double longitude;

        JurisdictionCoordinates(int code, String value, double latitude, double longitude) {
            this.code = code;
            this.value = value;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public static JurisdictionCoordinates getJurisdictionByCode(int code) {
            for (JurisdictionCoordinates item : values()) {
                if (item.code == code)
                    return item;
            }
            // An unmatched code such as 7 yields UNKNOWN, so this lookup never returns null.
            return UNKNOWN;
        }
    }

    public enum JurisdictionCode {
        /**
         * Takes its code from JurisdictionCoordinates.USA, so it stays 3 and in step with that
         * enum.
         */
        USA(JurisdictionCoordinates.USA.getCode());

        private final int code;

        JurisdictionCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Country codes as the geocoder and the Geolocation table give them.
     */
    public enum CountryCode {
        USA("US"),
        CANADA("CA"),
        MEXICO("MX");

        private final String value;

        CountryCode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Canada is tested before Mexico, and any rule set that neither test claims, including an
         * unknown id, falls back to USA.
         */
        public static CountryCode getCountryCodeByRuleSetId(int ruleSet) {
            if (Utils.isCanada(ruleSet))
                return CANADA;
            if (Utils.isMexico(ruleSet))
                return MEXICO;
            return USA;
        }
    }

    /**
     * Fuel receipt currencies; UNKNOWN (ordinal 0) is left out of the choices.
     */
    public enum CurrencyUnit {
        /**
         * The codes equal the ordinals, 0 to 3.
         */
        UNKNOWN(0, ""),
        USD(1, "USD"),
        CAD(2, "CAD"),
        MXN(3, "MXN");

        private final Integer code;
        private final String value;

        CurrencyUnit(Integer code, String value) {
            this.code = code;
            this.value = value;
        }

        public Integer getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public static CurrencyUnit getCurrencyUnitByCode(int code) {
            for (CurrencyUnit item : values()) {
                // item.code is unboxed for the == against the int, so values are compared rather
                // than references; an unmatched code gives UNKNOWN.
                if (item.code == code)
                    return item;
            }
            return UNKNOWN;
        }

        public static CurrencyUnit getCurrencyUnitByValue(String value) {
            for (CurrencyUnit item : values()) {
                // Matching is exact and case-sensitive, so "cad" or null gives UNKNOWN, while
                // "CAD" gives CAD.
                if (item.value.equals(value))
                    return item;
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            // Printing or concatenating a constant yields its currency string, so USD shows as
            // "USD".
            return value;
        }
    }

    /**
     * Fuel units; the code is the driver's fuel unit code (1 gallons, 2 liters). UNKNOWN (ordinal 0)
     * is left out of the choices.
     */
    public enum GasUnit {
        UNKNOWN(0, 0),
        GALLONS(1, R.string.gallons),
        LITERS(2, R.string.liters);

        private final int code;
        private final int resourceId;

        GasUnit(int code, int resourceId) {
            this.code = code;
            this.resourceId = resourceId;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // A resourceId of 0 skips getString, so UNKNOWN needs no resource. The other constants
            // need the application context and come out in the app's current language.
            return resourceId == 0 ? "" : MyApplication.GetAppContext().getString(resourceId);
        }
    }

    /**
     * States and provinces; NONE (ordinal 0) is the placeholder of the choices.
     */
    public enum RegistrationState {
        /**
         * Codes equal the ordinals: 1 to 51 are the US states plus DC, and 52 to 64 are the
         * Canadian provinces and territories.
         */
        NONE(0, "", ""),
        AL(1, "AL", "Alabama"), AK(2, "AK", "Alaska"), AZ(3, "AZ", "Arizona"), AR(4, "AR", "Arkansas"),
        CA(5, "CA", "California"), CO(6, "CO", "Colorado"), CT(7, "CT", "Connecticut"), DE(8, "DE", "Delaware"),
        DC(9, "DC", "District of Columbia"), FL(10, "FL", "Florida"), GA(11, "GA", "Georgia"), HI(12, "HI", "Hawaii"),
        ID(13, "ID", "Idaho"), IL(14, "IL", "Illinois"), IN(15, "IN", "Indiana"), IA(16, "IA", "Iowa"),
        KS(17, "KS", "Kansas"), KY(18, "KY", "Kentucky"), LA(19, "LA", "Louisiana"), ME(20, "ME", "Maine"),
        MD(21, "MD", "Maryland"), MA(22, "MA", "Massachusetts"), MI(23, "MI", "Michigan"), MN(24, "MN", "Minnesota"),
        MS(25, "MS", "Mississippi"), MO(26, "MO", "Missouri"), MT(27, "MT", "Montana"), NE(28, "NE", "Nebraska"),
        NV(29, "NV", "Nevada"), NH(30, "NH", "New Hampshire"), NJ(31, "NJ", "New Jersey"), NM(32, "NM", "New Mexico"),
        NY(33, "NY", "New York"), NC(34, "NC", "North Carolina"), ND(35, "ND", "North Dakota"), OH(36, "OH", "Ohio"),
        OK(37, "OK", "Oklahoma"), OR(38, "OR", "Oregon"), PA(39, "PA", "Pennsylvania"), RI(40, "RI", "Rhode Island"),
        SC(41, "SC", "South Carolina"), SD(42, "SD", "South Dakota"), TN(43, "TN", "Tennessee"), TX(44, "TX", "Texas"),
        UT(45, "UT", "Utah"), VT(46, "VT", "Vermont"), VA(47, "VA", "Virginia"), WA(48, "WA", "Washington"),
        WV(49, "WV", "West Virginia"), WI(50, "WI", "Wisconsin"), WY(51, "WY", "Wyoming"),
        AB(52, "AB", "Alberta"), BC(53, "BC", "British Columbia"), MB(54, "MB", "Manitoba"), NB(55, "NB", "New Brunswick"),
        NL(56, "NL", "Newfoundland and Labrador"), NS(57, "NS", "Nova Scotia"), NT(58, "NT", "Northwest Territories"),
        NU(59, "NU", "Nunavut"), ON(60, "ON", "Ontario"), PE(61, "PE", "Prince Edward Island"), QC(62, "QC", "Quebec"),
        SK(63, "SK", "Saskatchewan"), YT(64, "YT", "Yukon");

        private final int code;
        private final String smallName;
        private final String fullName;

        RegistrationState(int code, String smallName, String fullName) {
            this.code = code;
            this.smallName = smallName;
            this.fullName = fullName;
        }

        public int getCode() {
            return code;
        }

        public String getSmallName() {
            return smallName;
        }

        public String getFullName() {
            return fullName;
        }

        @Override
        public String toString() {
            // The full name is what a printed constant shows, for example "Ontario" for ON.
            return fullName;
        }
    }

    /**
     * Registration state codes of assets, listed by name; ordinal 0 is the placeholder.
     */
    public enum RegistrationStateCode {
        /**
         * The names appear in the same order as RegistrationState, so each ordinal here equals the
         * code of the same-named RegistrationState; ON is 60 in both.
         */
        NONE,
        AL, AK, AZ, AR, CA, CO, CT, DE, DC, FL, GA, HI, ID, IL, IN, IA, KS, KY, LA, ME, MD, MA, MI, MN, MS, MO,
        MT, NE, NV, NH, NJ, NM, NY, NC, ND, OH, OK, OR, PA, RI, SC, SD, TN, TX, UT, VT, VA, WA, WV, WI, WY,
        AB, BC, MB, NB, NL, NS, NT, NU, ON, PE, QC, SK, YT
    }
}
