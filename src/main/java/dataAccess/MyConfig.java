/*
 * Holds the table names, column names and CREATE TABLE statements of a local SQLite database as
 * static string constants. The class holds no connection and runs no SQL itself. Each CREATE
 * statement is built by joining the column constants declared above it with type clauses, so one
 * column constant fixes that column's name in every table built from it. Every field except the
 * two temp table names is final, so the statements cannot change at run time. Copying drivers
 * needs an order: the driver table and driverTemp must both exist, made with CREATE_DRIVER_TABLE
 * and CREATE_TEMP_DRIVER_TABLE, before TRANSFER_TO_NEW_DRIVER copies rows from driver into
 * driverTemp.
 */
package dataAccess;

/**
 * All members are static and nothing here creates an instance. Members without public are
 * package-private, so only classes in dataAccess can read them. That covers the table names
 * header, event, schedule, transfer and shipment, the eld-only columns, and every CREATE
 * statement. Most column names are public.
 */
public class MyConfig {
    /**
     * This field and the next are neither final nor public, so code in the package can reassign
     * them at run time. Because they are not constants, a reader always sees the current value
     * rather than text fixed at compile time.
     */
    static String table_header_temp = "table_header_temp";
    static String table_event_temp = "table_event_temp";
    /**
     * A final String field set from a literal is a compile-time constant, and Java copies its text
     * into every class that uses it. After changing a value here, recompile every class that
     * refers to it, not only this one, or the old name will stay in use.
     */
    static final String table_header = "header";
    static final String table_event = "event";
    static final String table_schedule = "schedule";
    static final String table_transfer = "transfer";
    static final String table_shipment = "shipment";
    /**
     * Column constants are shared across tables. hosHeaderId is the autoincrement key of header
     * and a plain integer column in event and shipment. Renaming it here renames it in all three
     * CREATE statements at once, but tables already on disk keep the name they were created with.
     */
    public static final String column_hosHeaderId = "hosHeaderId";
    public static final String column_mobileId = "mobileId";
    /**
     * Three separate fields hold the text type: this one, column_Type and column_assetType.
     * Changing one leaves the other two as they are. assets uses column_Type and the two type and
     * subtype mapping tables use column_assetType, so a change here does not carry over to them.
     */
    public static final String column_type = "type";
    public static final String column_timestamp = "timestamp";
    public static final String column_hosDriverId = "hosDriverId";
    public static final String column_hosCoDriverId = "hosCoDriverId";
    public static final String column_tractorPlate = "tractorPlate";
    public static final String column_trailerNumber = "trailerNumber";
    public static final String column_trailerPlate = "trailerPlate";
    /**
     * The second trailer is stored as trailer2Number and trailer2Plate in header. vehicleProfile
     * instead uses the suffixed names trailerNumber_2 and the like, so the same kind of value has
     * different column names in these two tables.
     */
    public static final String column_trailer2Number = "trailer2Number";
    public static final String column_trailer2Plate = "trailer2Plate";
    public static final String column_hosEventId = "hosEventId";
    public static final String column_hosAssetId = "hosAssetId";
    public static final String column_hosHomeBaseId = "hosHomeBaseId";

    /**
     * vehicleProfile has three trailer slots. The first uses the unsuffixed trailerNumber,
     * trailerVin, trailerLicensePlate and trailerRegistration. The second and third use the _2 and
     * _3 names declared here and below.
     */
    public static final String column_trailerNumber2 = "trailerNumber_2";
    public static final String column_trailerNumber3 = "trailerNumber_3";

    public static final String column_trailerRegistration = "trailerRegistration";
    public static final String column_trailerLicensePlate = "trailerLicensePlate";
    public static final String column_tractorRegistration = "tractorRegistration";
    public static final String column_tractorLicensePlate = "tractorLicensePlate";
    public static final String column_tractorVin = "tractorVin";
    public static final String column_trailerVin = "trailerVin";
    public static final String column_trailerVin2 = "trailerVin_2";
    public static final String column_trailerVin3 = "trailerVin_3";
    public static final String column_trailerRegistration2 = "trailerRegistration_2";
    public static final String column_trailerLicensePlate2 = "trailerLicensePlate_2";
    public static final String column_trailerRegistration3 = "trailerRegistration_3";
    public static final String column_trailerLicensePlate3 = "trailerLicensePlate_3";
    public static final String column_city = "city";
    public static final String column_state = "state";
    /**
     * In header, latitude and longitude are declared text not null with no default. In
     * table_document and fuelReceipt they are double not null default 0. Callers must bind values
     * that suit each table: header rows need both given explicitly, while the other two tables
     * fall back to 0.
     */
    public static final String column_latitude = "latitude";
    public static final String column_longitude = "longitude";
    public static final String column_vehicleMiles = "vehicleMiles";
    public static final String column_tractorNumber = "tractorNumber";
    public static final String column_eventSequenceId = "eventSequenceId";
    public static final String column_eventStatus = "eventStatus";
    public static final String column_eventOrigin = "eventOrigin";
    public static final String column_eventType = "eventType";
    public static final String column_eventCode = "eventCode";
    public static final String column_elapsedEngineHours = "elapsedEngineHours";
    public static final String column_distanceLastCoordinates = "distanceLastCoordinates";
    public static final String column_driverLocationDesc = "driverLocationDesc";
    /**
     * drivenMiles is declared only in event, as double default 0. vehicleMiles is a separate
     * column used by header and fuelReceipt.
     */
    public static final String column_drivenMiles = "drivenMiles";
    public static final String column_onAcum = "onAcum";
    public static final String column_dAcum = "dAcum";
    public static final String column_resetType = "resetType";
    public static final String column_offAcum = "offAcum";
    public static final String column_durationTime = "durationTime";
    public static final String column_onDuty = "onDuty";
    public static final String column_onDuty24H = "onDuty24H";
    public static final String column_offDuty = "offDuty";
    public static final String column_offDuty24H = "offDuty24H";
    public static final String column_driving = "driving";
    public static final String column_driving24H = "driving24H";
    public static final String column_diagnosticIndicator = "diagnosticIndicator";
    public static final String column_malFunctionIndicator = "malFunctionIndicator";
    public static final String column_diagnosticMalFunctionCode = "diagnosticMalFunctionCode";
    /**
     * Declared only in event, as text with a default.
     */
    public static final String column_dataCheckValue = "dataCheckValue";
    public static final String column_clientData0 = "clientData0";
    public static final String column_clientData1 = "clientData1";
    public static final String column_oldDriverStatus = "oldDriverStatus";
    public static final String column_newDriverStatus = "newDriverStatus";
    public static final String column_verifiedTime = "verifiedTime";
    public static final String column_exemption = "exemption";
    public static final String column_remark = "remark";
    public static final String column_editedTime = "editedTime";
    /**
     * adverseConditions appears in event, driver, driverTemp and driverTempClient, each time as
     * integer default 0 without not null. It takes 0 when left out of an insert, but can still
     * hold NULL if a caller writes one explicitly.
     */
    public static final String column_adverse_conditions = "adverseConditions";
    public static final String column_offAcumUSA = "offAcumUSA";
    public static final String column_rightOffDuty = "rightOffDuty";
    public static final String column_offDutyTimeDeferred = "offDutyTimeDeferred";
    /**
     * hosRuleSetId appears in event and violation, in both as integer not null default 0, so
     * omitting it stores 0 rather than failing.
     */
    public static final String column_hosRuleSetId = "hosRuleSetId";
    /**
     * jurisdictionCode defaults to 0 in event, driver and driverTempClient but to 3 in violation.
     * A violation row inserted without it therefore differs from the other tables.
     */
    public static final String column_jurisdictionCode = "jurisdictionCode";
    public static final String column_hosEventReferenceId = "hosEventReferenceId";
    public static final String column_additionalData = "additionalData";
    public static final String column_originalTimestamp = "originalTimestamp";
    /**
     * startTimeStamp, endTimeStamp and originalTimestamp are integer not null with no default in
     * shipment, so every shipment insert must supply all three or the constraint rejects the row.
     */
    public static final String column_startTimeStamp = "startTimeStamp";
    public static final String column_endTimeStamp = "endTimeStamp";
    public static final String column_shipperName = "shipperName";
    public static final String column_shipmentNumber = "shipmentNumber";
    public static final String column_comodity = "comodity";
    public static final String column_action = "action";
    public static final String column_jsonData = "jsonData";
    public static final String column_data = "data";
    /**
     * motive defaults to -1 in transfer, not 0. Code that reads it must treat a negative value as
     * the result of an insert that left it out.
     */
    public static final String column_motive = "motive";
    /**
     * Of the CREATE statements here, only schedule uses id, as its autoincrement primary key. The
     * other tables name their keys after the entity, such as transferId or localViolationId.
     */
    public static final String column_id = "id";
    public static final String column_transferId = "transferId";
    /**
     * The field name ends in _transfer but the stored column is just task. SQL written by hand
     * must use the value, not the field name.
     */
    public static final String column_task_transfer = "task";

    /**
     * Declared long in shipment. SQLite gives any declared type containing INT integer affinity,
     * so long columns here store the same whole numbers as integer ones.
     */
    public static final String column_lastModified = "lastModified";
    public static final String column_pickup_timestamp = "pickupTimestamp";
    public static final String column_pickup_bay_assignment = "pickupBayAssignment";
    public static final String column_pickup_recommended_parking = "pickupRecommendedParking";
    public static final String column_pickup_notes = "pickupNotes";
    public static final String column_delivery_timestamp = "deliveryTimestamp";
    public static final String column_delivery_bay_assignment = "deliveryBayAssignment";
    public static final String column_delivery_recommended_parking = "deliveryRecommendedParking";
    public static final String column_delivery_notes = "deliveryNotes";
    public static final String column_description = "description";

    /**
     * hosClient keeps carrier settings per client id. Its own key, hosClientId, is supplied by the
     * caller rather than generated.
     */
    public static final String table_hosClient = "hosClient";
    public static final String column_carrierName = "carrierName";
    public static final String column_carrierId = "carrierId";
    public static final String column_carrierAddress = "carrierAddress";
    public static final String column_dtcCodes = "dtcCodes";
    public static final String column_ecmAutomatic = "ecmAutomatic";
    public static final String column_forceVehicleSelection = "forceVehicleSelection";
    public static final String column_forceECMLinkConnection = "forceECMLinkConnection";
    public static final String column_canadaEnabled = "canadaEnabled";
    /**
     * canadaEnabled and workOrderEnabled in hosClient have the quoted default '0'. With integer
     * affinity SQLite turns that text into the integer 0, so a read gives the same value as the
     * unquoted defaults beside them.
     */
    public static final String column_workOrderEnabled = "workOrderEnabled";

    public static final String table_driver = "driver";
    /**
     * This value is the same hosClientId as column_hosClientId further down. The driver tables use
     * this field and the other tables use the lower-case one. Renaming only one of them would give
     * the driver tables a different column name from the rest.
     */
    public static final String column_HOSClientId = "hosClientId";
    public static final String column_hosUserName = "hosUserName";
    /**
     * hosPassword is text not null with no default in driver, driverTemp and driverTempClient, so
     * every insert into those tables must supply it.
     */
    public static final String column_hosPassword = "hosPassword";
    public static final String column_firstName = "firstName";
    public static final String column_lastName = "lastName";
    public static final String column_ruleSet = "ruleSet";
    public static final String column_ruleSetName = "ruleSetName";
    /**
     * timeZone is text not null in the driver tables but integer not null default 0 in hosClient.
     * The same column name holds differently typed data depending on the table.
     */
    public static final String column_timeZone = "timeZone";
    public static final String column_active = "active";
    public static final String column_personalUse = "personalUse";
    public static final String column_yardMove = "yardMove";
    public static final String column_startedLogin = "startedLogin";
    public static final String column_licenseState = "licenseState";
    public static final String column_licenseNumber = "licenseNumber";
    public static final String column_logged = "logged";
    /**
     * distanceUnitCode and fuelUnitCode default to 1 in driver and driverTempClient. driverTemp
     * does not have these columns.
     */
    public static final String column_distance_unit_code = "distanceUnitCode";
    public static final String column_fuel_unit_code = "fuelUnitCode";
    public static final String column_eldOperatingMode = "eldOperatingMode";
    public static final String column_starting_24h_time = "starting24hTime";
    public static final String column_rule_set_timestamp = "ruleSetTimestamp";
    public static final String column_wifi = "wifi";
    public static final String column_home_base_address = "homeBaseAddress";
    public static final String column_home_base_latitude = "homeBaseLatitude";
    public static final String column_home_base_longitude = "homeBaseLongitude";
    public static final String column_home_base_name = "homeBaseName";
    /**
     * takeDVIRPhotoEnabled and dvirAccess default to 1 in driver, whereas most of the driver's
     * flag columns default to 0. A driver inserted without them gets 1 for both.
     */
    public static final String column_takeDVIRPhotoEnabled = "takeDVIRPhotoEnabled";
    public static final String column_dvirAccess = "dvirAccess";
    public static final String column_hosAccountId = "hosAccountId";
    public static final String column_allowExemptionSelection = "allowExemptionSelection";
    public static final String column_reasonExemption = "reasonExemption";
    public static final String column_short_haul = "shortHaul";
    /**
     * shortHaulTimestamp is long not null default 0 and appears only in driver. It sits next to
     * shortHaul, whose default is also 0.
     */
    public static final String column_short_haul_timeStamp = "shortHaulTimestamp";

    /**
     * coDriver and driverCMV both pair a local autoincrement driverId with a separate hosDriverId.
     * hosDriverId is not unique in either table, so the same driver can have several rows and
     * lookups by hosDriverId may return more than one.
     */
    public static final String table_co_driver = "coDriver";
    public static final String column_driverId = "driverId";

    /**
     * notification declares no key, so identical rows can be stored twice. Rows can only be picked
     * out by matching column values.
     */
    public static final String table_notification = "notification";
    public static final String column_occurrenceTime = "occurrenceTime";
    public static final String column_subject = "subject";
    public static final String column_body = "body";

    /**
     * The table and one of its columns are both named violation. SQL written against it must
     * qualify the name wherever the two could be confused.
     */
    public static final String table_violation = "violation";
    public static final String column_localViolationId = "localViolationId";
    public static final String column_violationTimestamp = "violationTimestamp";
    public static final String column_violationCode = "violationCode";
    public static final String column_violation = "violation";
    public static final String column_hosViolationId = "hosViolationId";

    /**
     * ecmLinkUpgrade has no key and every column defaults to 0. Inserting a row with no values
     * gives checkTimestamp, numberTries and upgradeAvailable all equal to 0, and nothing limits
     * the table to one row.
     */
    public static final String table_ecm_link_upgrade = "ecmLinkUpgrade";
    public static final String column_checkTimestamp = "checkTimestamp";
    public static final String column_numberTries = "numberTries";
    public static final String column_upgradeAvailable = "upgradeAvailable";

    /**
     * The columns from operatingMode down to last_sequence_id are package-private and written in
     * snake_case, unlike the camelCase public columns. Only eld uses them among the statements
     * here.
     */
    public static final String table_eld = "eld";
    static final String column_operatingMode = "operatingMode";
    static final String column_configured = "configured";
    public static final String column_language = "language";
    static final String column_odometer_delta = "odometer_delta";
    static final String column_device_address = "device_address";
    static final String column_log_ecm_data = "log_ecm_data";
    static final String column_automatic_location = "automatic_location";
    static final String column_device_name = "device_name";
    static final String column_version_app = "version_app";
    static final String column_version_timestamp = "version_timestamp";
    /**
     * In eld, last_sequence_id is integer not null default 0. It is the only eld column besides
     * operatingMode that carries a not null constraint.
     */
    static final String column_last_sequenceId = "last_sequence_id";

    /**
     * driverAcum holds one row per driver, keyed by hosDriverId. Every other column has not null
     * default 0, so inserting just the driver id creates a row of all-zero totals and timestamps
     * that later updates can fill in by key.
     */
    public static final String table_driverAcum = "driverAcum";
    public static final String column_drvShiftAcum = "drvShiftAcum";
    public static final String column_onShiftAcum = "onShiftAcum";
    public static final String column_onCycleAcum = "onCycleAcum";
    public static final String column_shiftStartTimestamp = "shiftStartTimestamp";
    public static final String column_cycleStartTimestamp = "cycleStartTimestamp";
    public static final String column_vioDrvShift = "vioDrvShift";
    public static final String column_vioOnShift = "vioOnShift";
    public static final String column_vioOnCycle = "vioOnCycle";
    public static final String column_sb8H = "sb8H";
    public static final String column_sbSplitDuration = "sbSplitDuration";
    public static final String column_sbSplitTimestamp = "sbSplitTimestamp";
    public static final String column_offSplit = "offSplit";
    public static final String column_offSplitTimestamp = "offSplitTimestamp";
    public static final String column_vioBreak = "vioBreak";
    public static final String column_lastBreakTimestamp = "lastBreakTimestamp";
    public static final String column_deferralDay = "deferralDay";
    public static final String column_deferralTimestamp = "deferralTimestamp";
    public static final String column_drvDailyAcum = "drvDailyAcum";
    public static final String column_dayStartTimestamp = "dayStartTimestamp";
    public static final String column_vioDrvDaily = "vioDrvDaily";
    public static final String column_onDailyAcum = "onDailyAcum";
    public static final String column_vioOnDaily = "vioOnDaily";
    public static final String column_offDailyAcum = "offDailyAcum";
    public static final String column_sbDailyAcum = "sbDailyAcum";
    public static final String column_sb10HDaily = "sb10HDaily";
    public static final String column_off8HDailyAcum = "off8HDailyAcum";
    public static final String column_off10HDaily = "off10HDaily";
    /**
     * off24HTimestamp is declared integer, while off24HTimestamp2 and off24HTimestamp3 are
     * declared long. All three have integer affinity in SQLite and default to 0.
     */
    public static final String column_off24HTimestamp = "off24HTimestamp";
    public static final String column_off24HTimestamp2 = "off24HTimestamp2";
    public static final String column_off24HTimestamp3 = "off24HTimestamp3";
    public static final String column_off2HDailyAcum = "off2HDailyAcum";
    public static final String column_puDailyAcum = "puDailyAcum";
    public static final String column_pu24HTimestamp = "pu24HTimestamp";
    public static final String column_vioShift = "vioShift";
    public static final String column_vio24HCycle2 = "vio24HCycle2";
    public static final String column_vio24Off = "vio24Off";
    public static final String column_sb8HDaily = "sb8HDaily";
    public static final String column_long_haul_timestamp = "longHaulTimestamp";
    public static final String column_vioHomeBase = "vioHomeBase";
    public static final String column_vio72Off = "vio72Off";

    /**
     * Geolocation and its columns use capitalised names. Several of them differ from the event
     * columns only in case; for example, column_Latitude is Latitude and column_latitude is
     * latitude.
     */
    public static final String table_Geolocation = "Geolocation";
    public static final String column_GeolocationId = "GeolocationId";
    public static final String column_GeographicalName = "GeographicalName";
    public static final String column_Coordinates = "Coordinates";
    public static final String column_Latitude = "Latitude";
    public static final String column_Longitude = "Longitude";
    /**
     * The underscore pattern is crossed against the Polygons names below. column_StateCode holds
     * State_Code while column_State_Code holds StateCode, and the two country fields follow the
     * same crossed pattern. Pick a field by its value, not its name.
     */
    public static final String column_StateCode = "State_Code";
    public static final String column_StateName = "StateName";
    public static final String column_CountryCode = "Country_Code";
    public static final String column_CountryName = "CountryName";

    /**
     * dvirReport has a local autoincrement key, DVIRReportId, and a separate hosDVIRReportId that
     * defaults to 0, so a row can exist before the second id is known.
     */
    public static final String table_dvirReport = "dvirReport";
    public static final String column_DVIRReportId = "DVIRReportId";
    public static final String column_PDFFileName = "PDFFileName";
    public static final String column_PDFFileNameFull = "PDFFileNameFull";
    public static final String column_Condition = "Condition";
    public static final String column_AppVersion = "AppVersion";
    /**
     * The stored names FileStatus and WifiOnly are capitalised, unlike their field names.
     * Hand-written SQL should copy the values shown here.
     */
    public static final String column_fileStatus = "FileStatus";
    public static final String column_wifi_only = "WifiOnly";
    public static final String column_DefectiveItems = "DefectiveItems";


    //Edit Time Fields
    public static final String column_additional_data_report = "additionalDataReport";
    /**
     * These report-progress columns default to numbers other than 0 in dvirReport: LastInspector
     * to 1, ReportType to 1 and ReportProgress to 2. TimeElapsed is the one that defaults to 0.
     */
    public static final String column_lastInspector = "LastInspector";
    public static final String column_reportType = "ReportType";
    public static final String column_reportProgress = "ReportProgress";
    public static final String column_timeElapsed = "TimeElapsed";
    public static final String column_formTemplate = "formTemplate";

    /**
     * This table name and the home base table name below both keep the table_ prefix in the stored
     * text, unlike the other table names, so SQL has to use them exactly as written.
     */
    public static final String table_document = "table_document";
    public static final String column_localDocumentId = "localDocumentId";
    public static final String column_hosDocumentId = "hosDocumentId";
    public static final String column_documentType = "documentType";
    public static final String column_referenceNumber = "referenceNumber";
    public static final String column_notes = "notes";
    public static final String column_fileName = "fileName";
    public static final String column_location = "location";
    public static final String column_file = "file";
    public static final String column_status = "status";
    public static final String column_can_edit = "canEdit";
    public static final String column_hosClientId = "hosClientId";
    public static final String column_server_timestamp = "serverTimestamp";
    public static final String column_document_origin = "documentOrigin";
    public static final String column_file_path = "filePath";
    public static final String column_hosDVIRReportId = "hosDVIRReportId";
    public static final String column_hosClientTimeZoneId = "hosClientTimeZoneId";

    public static final String table_home_base = "table_home_base";

    /**
     * These lowercase asset columns (number, plate, vin, registrationState, assetId) are used by
     * CREATE_ASSETS_TABLE.
     */
    public static final String column_Number = "number";
    public static final String column_Plate = "plate";
    public static final String column_VIN = "vin";
    public static final String column_RegistrationState = "registrationState";
    /**
     * assetId is the integer primary key of assets without AUTOINCREMENT. The caller supplies the
     * id, and inserting an id that already exists fails unless a conflict clause says otherwise.
     */
    public static final String column_AssetId = "assetId";
    public static final String column_Type = "type";
    public static final String column_ecmAddress = "ecmAddress";
    public static final String column_defaultCustomDVIRTemplateId = "defaultCustomDVIRTemplateId";
    public static final String column_isCustomDVIRTemplateRestricted = "isCustomDVIRTemplateRestricted";
    public static final String column_hosAssetSubTypeId = "hosAssetSubTypeId";
    public static final String column_fuelType = "fuelType";

    /**
     * dtcReportId is the autoincrement key of dtcReport and a plain integer not null column in
     * dtcCodeReport, so one report can have many code rows. No foreign key is declared, so
     * removing a report does not remove its code rows.
     */
    public static final String column_dtcReportId = "dtcReportId";
    public static final String column_busType = "busType";

    public static final String column_dtcCode = "dtcCode";
    public static final String column_dtcCodeName = "dtcCodeName";
    public static final String column_dtcFMIId = "dtcFMIId";
    public static final String column_dtcFMIDesc = "dtcFMIDesc";
    public static final String column_dtcCount = "dtcCount";

    public static final String column_customDVIRTemplateId = "customDVIRTemplateId";
    public static final String column_customDVIRTemplateName = "customDVIRTemplateName";
    public static final String column_lastUpdate = "lastUpdate";

    /**
     * The stored names are itemId and text. These are generic enough that SQL written by hand
     * against customItem should use the constants instead.
     */
    public static final String column_customDVIRItemId = "itemId";
    public static final String column_customDVIRItemText = "text";
    public static final String column_parentId = "parentId";
    public static final String column_isMajor = "isMajor";

    /**
     * templateByTypeSubType and templateItemByTypeSubType each map a template or item id to a type
     * and subtype. Neither declares a key, so the same mapping can be inserted twice.
     */
    public static final String table_templateByTypeSubType = "templateByTypeSubType";
    public static final String column_template = "template";
    public static final String column_assetType = "type";
    public static final String column_assetSubType = "subtype";

    /**
     * The field name refers to HOSAssetSubType, but the stored table name is
     * templateItemByTypeSubType.
     */
    public static final String table_customDVIRItemHOSAssetSubType = "templateItemByTypeSubType";
    public static final String column_templateItem = "item";

    public static final String table_assets = "assets";
    /**
     * The stored table name, hosAssetSubTypes, differs from the field name table_assetSubTypes.
     */
    public static final String table_assetSubTypes = "hosAssetSubTypes";
    public static final String column_hosAssetTypeId = "hosAssetTypeId";
    public static final String column_hosAssetSubTypeName = "hosAssetSubTypeName";

    public static final String table_fuel_receipt = "fuelReceipt";
    /**
     * The field says local, but the stored column is fuelReceiptId. It is the autoincrement key of
     * fuelReceipt, while hosFuelReceiptId is a separate column defaulting to 0.
     */
    public static final String column_localFuelReceiptId = "fuelReceiptId";
    public static final String column_hosFuelReceiptId = "hosFuelReceiptId";
    public static final String column_fuelPurchased = "fuelPurchased";
    public static final String column_fuelExpenses = "fuelExpenses";
    public static final String column_receipt = "receipt";
    public static final String column_address = "address";
    /**
     * currencyUnit and gasUnit default to 1 in fuelReceipt, like the unit codes in driver.
     */
    public static final String column_currency_unit = "currencyUnit";
    public static final String column_gas_unit = "gasUnit";

    /**
     * Package-private like the first table names. Only CREATE_HOS_TRANSFER_TABLE uses it.
     */
    static final String table_hosTransfer = "hosTransfer";
    /**
     * The stored column name is hostTransferId, spelled differently from the field name, so SQL
     * must use the value as it stands. In hosTransfer it is the integer primary key and its value
     * is supplied by the caller.
     */
    public static final String column_hosTransferId = "hostTransferId";

    public static final String table_customDVIRItem = "customItem";
    public static final String table_customDVIRTemplate = "customDVIRTemplate";


    public static final String table_dtcCodeReport = "dtcCodeReport";
    public static final String table_dtc_fmi = "dtcFMI";
    public static final String table_dtcReport = "dtcReport";
    /**
     * The table name dtcCode is the same text as the column constant column_dtcCode in
     * dtcCodeReport.
     */
    public static final String table_dtcCodes = "dtcCode";


    /**
     * The Polygons bounding columns use short stored names: MinLat, MaxLat, MinLng and MaxLng.
     */
    public static final String table_Polygons = "Polygons";
    public static final String column_PolygonId = "polygonId";
    public static final String column_MinLatitude = "MinLat";
    public static final String column_MaxLatitude = "MaxLat";
    public static final String column_MinLongitude = "MinLng";
    public static final String column_MaxLongitude = "MaxLng";
    public static final String column_Province = "Province";
    public static final String column_GenericTerm = "GenericTerm";
    /**
     * CountryCode and StateCode here have no underscore, while Geolocation's Country_Code and
     * State_Code do.
     */
    public static final String column_Country_Code = "CountryCode";
    public static final String column_State_Code = "StateCode";

    /**
     * driverTempClient is a separate table from the driverTemp used by the copy statement, and its
     * name comes from this constant rather than a literal.
     */
    public static final String table_temp_driver_client = "driverTempClient";

    public static final String table_driver_cmv = "driverCMV";
    public static final String column_lastDrivingTime = "lastDrivingTime";

    /**
     * vehicleProfile declares no primary key, so the same tractor and trailer pairing can be
     * stored more than once.
     */
    public static final String table_vehicleProfile = "vehicleProfile";
    public static final String column_visualVehicleMile = "visualVehicleMile";
    public static final String column_offsetVehicleMile = "offsetVehicleMile";
    public static final String column_ecmVehicleMile = "ecmVehicleMile";
    /**
     * lastVehicleMilesValue and lastVehicleMilesTimestamp default to 0 alongside the visual,
     * offset and ECM mileage columns, so a fresh profile reports zero miles and a zero timestamp.
     */
    public static final String column_lastVehicleMilesValue = "lastVehicleMilesValue";
    public static final String column_lastVehicleMilesTimestamp = "lastVehicleMilesTimestamp";


    /**
     * The header statement starts as CREATE TABLE header (hosHeaderId integer PRIMARY KEY
     * AUTOINCREMENT, mobileId text not null, ... and closes after hosHomeBaseId integer default 0.
     * Each fragment must end with a comma except the last before the closing parenthesis, so
     * adding a column at the end means adding a comma to the fragment before it. mobileId,
     * latitude and longitude have no default and must be supplied. With AUTOINCREMENT, SQLite
     * never reuses a deleted hosHeaderId.
     */
    static final String CREATE_HEADER_TABLE = "CREATE TABLE "+table_header+" (" +
            column_hosHeaderId+" integer PRIMARY KEY AUTOINCREMENT, " +
            column_mobileId+" text not null, " +
            column_hosClientId+" integer, " +
            column_timestamp+" integer, " +
            column_hosDriverId+" integer, " +
            column_hosCoDriverId+" integer, " +
            column_tractorNumber+" text, " +
            column_tractorPlate+" text default '', " +
            column_trailerNumber+" text, " +
            column_trailerPlate+" text default '', " +
            column_tractorVin+" text, " +
        column_city+" text, " +
            column_state+" text, " +
            column_latitude+" text not null, " +
            column_longitude+" text not null, " +

            column_vehicleMiles+" double default 0, " +
            column_type+" integer, " +
            column_visualVehicleMile+" double default 0, " +
            column_offsetVehicleMile+" double default 0, " +

            column_trailer2Number+" text default '', " +
            column_trailer2Plate+" text default '', " +

            column_hosEventId+" integer default 0 ," +
            column_hosAssetId+" integer default 0 ," +
            column_hosHomeBaseId+" integer default 0 " +
    ")";

    /**
     * event has no key of its own. Its hosHeaderId refers to header rows only by sharing the same
     * name, since no constraint ties them, so many events can point to one header and deleting a
     * header leaves its events in place. Every column except a few text ones defaults to 0, so
     * most of an event can be left out of an insert.
     */
    static final String CREATE_EVENT_TABLE = "CREATE TABLE "+table_event+" (" +
            column_hosHeaderId+" integer, " +
            column_oldDriverStatus+" text, " +
            column_newDriverStatus+" text, " +
            column_verifiedTime+" integer default 0, " +
            column_clientData0+" integer default 0, " +
            column_clientData1+" integer default 0, " +
            column_eventSequenceId+" integer, " +
            column_eventStatus+" integer, " +
            column_eventOrigin+" integer, " +
            column_eventType+" integer, " +
            column_eventCode+" integer, " +
            column_elapsedEngineHours+" double not null default 0, " +
            column_distanceLastCoordinates+" real, " +
            column_driverLocationDesc+" text, " +
            column_drivenMiles+" double default 0, " +
            column_onAcum+" integer default 0, " +
            column_dAcum+" integer default 0, " +
            column_resetType+" integer default 0, " +
            column_offAcum+" integer default 0, " +
            column_durationTime+" integer default 0, " +
            column_onDuty+" integer default 0, " +
            column_onDuty24H+" integer default 0, " +
            column_offDuty+" integer default 0, " +
            column_offDuty24H+" integer default 0, " +
            column_driving+" integer default 0, " +
            column_driving24H+" integer default 0, " +
            column_diagnosticIndicator+" integer default 0, " +
            column_malFunctionIndicator+" integer default 0, " +
            column_diagnosticMalFunctionCode+" text, " +
            column_dataCheckValue+" text default 00, " +
            column_exemption+" integer not null default 0, " +
            column_remark+" text, " +
            column_editedTime+" integer default 0, " +
            column_adverse_conditions + " integer default 0, " +
            column_offAcumUSA+" double default 0, " +
            column_rightOffDuty+" double default 0, " +
            column_offDutyTimeDeferred+" integer not null default 0, " +
            column_hosRuleSetId+" integer not null default 0, " +
            column_jurisdictionCode+" integer not null default 0, " +
            column_hosEventReferenceId+" integer not null default 0, " +
            column_additionalData+" text not null default '' " +
    ")";

    /**
     * Every column except the autoincrement id is not null without a default, so a schedule insert
     * must supply type, hosDriverId, occurrenceTime, timestamp, subject and body. Leaving any of
     * them out makes SQLite reject the row.
     */
    static final String CREATE_SCHEDULE_TABLE = "CREATE TABLE " + table_schedule + " (" +
            column_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            column_type + " INTEGER not null, " +
            column_hosDriverId + " integer not null, " +
            column_occurrenceTime + " integer not null," +
            column_timestamp + " integer not null, " +
            column_subject + " text not null, " +
            column_body + " text not null" +
    ")";


    /**
     * transferId is generated, data is the only required column, and hosDriverId and mobileId may
     * be NULL. A row inserted with only data gets motive -1, timestamp 0 and task 0.
     */
    static final String CREATE_TRANSFER_TABLE = "CREATE TABLE " + table_transfer + " (" +
            column_transferId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            column_hosDriverId + " integer," +
            column_mobileId + " text," +
            column_data + " text not null," +
            column_motive + " integer not null default -1," +
            column_timestamp + " integer not null default 0," +
            column_task_transfer + " integer not null default 0" +
    ")";

    /**
     * shipment links to header through hosHeaderId, with no constraint. Every text column is not
     * null with no default, including the pickup and delivery notes, so callers must pass an empty
     * string rather than NULL for fields that are blank. The lastModified and both pickup and
     * delivery timestamps default to 0.
     */
    static final String CREATE_SHIPMENT_TABLE = "CREATE TABLE "+table_shipment+" (" +
            column_hosHeaderId+" integer, " +
            column_originalTimestamp+" integer not null, " +
            column_startTimeStamp+" integer not null," +
            column_endTimeStamp+" integer not null," +
            column_shipperName+" text not null," +
            column_shipmentNumber+" text not null," +
            column_comodity+" text not null," +
            column_action+" integer not null, " +
            column_lastModified+" long not null default 0, "+
            column_pickup_timestamp+ " long not null default 0, "+
            column_pickup_bay_assignment+ " text not null, "+
            column_pickup_recommended_parking+ " text not null, "+
            column_pickup_notes +" text not null, "+
            column_delivery_timestamp+ " long not null default 0, "+
            column_delivery_bay_assignment+ " text not null, "+
            column_delivery_recommended_parking+ " text not null, "+
            column_delivery_notes+ " text not null, "+
            column_description+ " text not null"+
            ")";


    /**
     * hosDriverId is an integer primary key without AUTOINCREMENT, so the caller supplies the
     * driver id and a second insert with the same id fails unless a conflict clause says
     * otherwise. The columns through logged have no defaults and must be given; the later ones
     * have defaults and may be left out.
     */
    static final String CREATE_DRIVER_TABLE = "CREATE TABLE "+table_driver+" (" +
    column_hosDriverId+" integer PRIMARY KEY, " +
                column_HOSClientId +" integer not null, " +
            column_hosUserName+" text not null, " +
            column_hosPassword+" text not null, " +
            column_firstName+" text not null, " +
            column_lastName+" text not null, " +
            column_ruleSet+" integer not null, " +
            column_ruleSetName+" text not null, " +
            column_timeZone+" text not null, " +
            column_active+" integer not null, " +
            column_personalUse+" integer not null, " +
            column_yardMove + " integer not null, " +
            column_exemption+" integer not null, " +
            column_startedLogin+" integer not null, " +
            column_licenseState+" text not null, " +
            column_licenseNumber+" text not null, " +
            column_logged+" integer not null, " +
            column_distance_unit_code+" integer not null default 1, " +
            column_fuel_unit_code+" integer not null default 1, " +
            column_eldOperatingMode +" integer not null default 0, " +
            column_starting_24h_time + " integer not null default 0, " +
            column_adverse_conditions + " integer default 0, " +
            column_rule_set_timestamp + " long default 0, " +
            column_wifi + " int default 0, " +
            column_home_base_address + " text not null default '', " +
            column_home_base_latitude + " double not null default 0, " +
            column_home_base_longitude + " double not null default 0, " +
            column_home_base_name + " text not null default '' ," +
            column_allowExemptionSelection + " integer not null default 0 , " +
            column_jurisdictionCode + " integer not null default 0 , " +
            column_reasonExemption + " text not null default '' , " +
            column_canadaEnabled + " integer not null default 0 ," +
            column_takeDVIRPhotoEnabled + " integer not null default 1 ," +
            column_dvirAccess + " integer not null default 1 ," +
            column_short_haul + " integer not null default 0 , " +
            column_short_haul_timeStamp + " long not null default 0 , " +
            column_hosAccountId + " integer not null default 0 ," +
            column_hosHomeBaseId + " integer not null default 0 " +
            ")";

    /**
     * The table name driverTemp is written here as a literal rather than taken from a constant,
     * and the copy statement below uses the same literal. The two must be changed together. Unlike
     * driver, this table also has carrierName, carrierId and carrierAddress, all not null without
     * defaults.
     */
    static final String CREATE_TEMP_DRIVER_TABLE = "CREATE TABLE driverTemp (" +
            column_hosDriverId+" integer PRIMARY KEY, " +
                column_HOSClientId +" integer not null, " +
            column_hosUserName+" text not null, " +
            column_hosPassword+" text not null, " +
            column_carrierName+" text not null, " +
            column_carrierId+" text not null, " +
            column_carrierAddress+" text not null, " +
            column_firstName+" text not null, " +
            column_lastName+" text not null, " +
            column_ruleSet+" integer not null, " +
            column_ruleSetName+" text not null, " +
            column_timeZone+" text not null, " +
            column_active+" integer not null, " +
            column_personalUse+" integer not null, " +
            column_yardMove +" integer not null, " +
            column_exemption+" integer not null, " +
            column_startedLogin+" integer not null, " +
            column_licenseState+" text not null, " +
            column_licenseNumber+" text not null, " +
            column_logged+" integer not null, " +
            column_eldOperatingMode +" integer not null default 0, " +
            column_starting_24h_time + " integer not null default 0, " +
            column_adverse_conditions + " integer default 0, " +
            column_hosAccountId + " integer default 0"+
            ")";




    /**
     * driverTempClient has the same first 31 columns as driver, in the same order and with the
     * same constraints. It ends at reasonExemption, so it has no canadaEnabled,
     * takeDVIRPhotoEnabled, dvirAccess, shortHaul, shortHaulTimestamp, hosAccountId or
     * hosHomeBaseId columns.
     */
    static final String CREATE_TEMP_DRIVER_TABLE_TO_CLIENT = "CREATE TABLE " + table_temp_driver_client + " (" +
            column_hosDriverId + " integer PRIMARY KEY, " +
            column_HOSClientId + " integer not null, " +
            column_hosUserName + " text not null, " +
            column_hosPassword + " text not null, " +
            column_firstName + " text not null, " +
            column_lastName + " text not null, " +
            column_ruleSet + " integer not null, " +
            column_ruleSetName + " text not null, " +
            column_timeZone + " text not null, " +
            column_active + " integer not null, " +
            column_personalUse + " integer not null, " +
            column_yardMove + " integer not null, " +
            column_exemption + " integer not null, " +
            column_startedLogin + " integer not null, " +
            column_licenseState + " text not null, " +
            column_licenseNumber + " text not null, " +
            column_logged + " integer not null, " +
            column_distance_unit_code + " integer not null default 1, " +
            column_fuel_unit_code + " integer not null default 1, " +
            column_eldOperatingMode + " integer not null default 0, " +
            column_starting_24h_time + " integer not null default 0, " +
            column_adverse_conditions + " integer default 0, " +
            column_rule_set_timestamp + " long default 0, " +
            column_wifi + " int default 0, " +
            column_home_base_address + " text not null default '', " +
            column_home_base_latitude + " double not null default 0, " +
            column_home_base_longitude + " double not null default 0, " +
            column_home_base_name + " text not null default '' ," +
            column_allowExemptionSelection + " integer not null default 0 , " +
            column_jurisdictionCode + " integer not null default 0 , " +
            column_reasonExemption + " text not null default '' " +
    ")";




    /**
     * driverId is generated locally, while hosDriverId, hosUserName and the two name columns must
     * all be supplied because none of them has a default.
     */
    static final String CREATE_CO_DRIVER_TABLE = "CREATE TABLE "+table_co_driver+" (" +
            column_driverId+" integer PRIMARY KEY AUTOINCREMENT, " +
            column_hosDriverId+" integer not null, " +
            column_hosUserName+" text not null, " +
            column_firstName+" text not null, " +
            column_lastName+" text not null " +
    ")";

    /**
     * notification has the same four columns that schedule requires, but no id, type or timestamp.
     * Rows can only be found or removed by matching their values.
     */
    static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE "+table_notification+" (" +
            column_hosDriverId+" integer not null, " +
            column_occurrenceTime+" integer not null, " +
            column_subject+" text not null, " +
            column_body+" text not null" +
    ")";

    /**
     * localViolationId is generated locally, and hosViolationId starts at 0 when it is not given.
     * The driver id, both timestamps, code and text are required.
     */
    static final String CREATE_VIOLATION_TABLE = "CREATE TABLE "+table_violation+" (" +
            column_localViolationId+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
            column_hosDriverId+" integer not null, " +
            column_timestamp+" integer not null," +
            column_violationTimestamp+" integer not null, " +
            column_violationCode+" integer not null, " +
            column_violation+" text not null, " +
            column_hosViolationId+" integer not null default 0," +
            column_hosRuleSetId+" integer not null default 0,"+
            column_jurisdictionCode+" integer not null default 3"+
    ")";

    /**
     * ecmLinkUpgrade is a three-column table with no key and only integer columns that default to
     * 0.
     */
    static final String CREATE_ECM_LINK_UPGRADE_TABLE = "CREATE TABLE "+table_ecm_link_upgrade+" (" +
            column_checkTimestamp+" integer default 0," +
            column_numberTries+" integer default 0," +
            column_upgradeAvailable+" integer default 0"+
    ")";

    /**
     * operatingMode is the only eld column without a default, so an eld insert must always include
     * it. mobileId appears here too, as nullable text.
     */
    static final String CREATE_ELD_TABLE = "CREATE TABLE "+table_eld+" (" +
            column_operatingMode+" integer not null, " +
            column_configured+" integer default 0, " +
            column_language+" text, " +
            column_mobileId+" text, " +
            column_odometer_delta+" text, " +
            column_device_address+" text, " +
            column_log_ecm_data+" integer default 0, " +
            column_automatic_location +" integer default 0, " +
            column_device_name+" text, " +
            column_version_app+" integer default 0, " +
            column_version_timestamp+" long default 0, " +
            column_forceECMLinkConnection + " integer not null default 0, "+
            column_last_sequenceId+" integer not null default 0"+
    ")";

    /**
     * Mixed types for running totals and flags: the totals (for example drvShiftAcum and
     * onCycleAcum) are real, the flags and timestamps are integer or long, and the later totals
     * off2HDailyAcum and puDailyAcum are double. All have not null default 0, so every numeric
     * read from a new row is 0.
     */
    static final String CREATE_DRIVER_ACUM_TABLE = "CREATE TABLE "+table_driverAcum+" (" +
            column_hosDriverId+" integer PRIMARY KEY, " +
            column_drvShiftAcum+" real not null default 0, " +
            column_onShiftAcum+" real not null default 0, " +
            column_onCycleAcum+" real not null default 0, " +
            column_shiftStartTimestamp+" integer not null default 0, " +
            column_cycleStartTimestamp+" integer not null default 0, " +
            column_vioDrvShift+" integer not null default 0, " +
            column_vioOnShift+" integer not null default 0, " +
            column_vioOnCycle+" integer not null default 0, " +
            column_sb8H+" integer not null default 0, " +
            column_sbSplitDuration+" real not null default 0, " +
            column_sbSplitTimestamp+" integer not null default 0, " +
            column_offSplit+" integer not null default 0, " +
            column_offSplitTimestamp+" integer not null default 0, " +
            column_vioBreak+" integer not null default 0, " +
            column_lastBreakTimestamp+" integer not null default 0, " +
            column_deferralDay+" integer not null default 0, " +
            column_deferralTimestamp+" integer not null default 0, " +
            column_drvDailyAcum+" real not null default 0, " +
            column_onDailyAcum+" real not null default 0, " +
            column_offDailyAcum+" real not null default 0, " +
            column_sbDailyAcum+" real not null default 0, " +
            column_sb10HDaily+" integer not null default 0, " +
            column_off8HDailyAcum+" real not null default 0, " +
            column_off10HDaily+" integer not null default 0, " +
            column_off24HTimestamp+" integer not null default 0, " +
            column_dayStartTimestamp+" integer not null default 0, " +
            column_vioDrvDaily+" integer not null default 0, " +
            column_vioOnDaily+" integer not null default 0, " +
            column_vioShift+" integer not null default 0, " +
            column_vio24HCycle2+" integer not null default 0, " +
            column_vio24Off+" integer not null default 0, " +
            column_sb8HDaily+" integer not null default 0, " +
            column_long_haul_timestamp + " long not null default 0, " +
column_vioHomeBase + " integer not null default 0, " +
            column_off2HDailyAcum + " double not null default 0, " +
            column_offDutyTimeDeferred + " int not null default 0, " +
            column_puDailyAcum+" double not null default 0, " +
            column_pu24HTimestamp+" long not null default 0, " +
            column_vio72Off+" integer not null default 0, " +
            column_off24HTimestamp2+" long not null default 0, " +
            column_off24HTimestamp3+" long not null default 0 " +
            ")";
    /**
     * All columns have defaults, so inserting an empty row into table_document works. documentType
     * defaults to 7 and canEdit to 1, while status, document origin and hosDocumentId default to
     * 0.
     */
    static final String CREATE_DOCUMENT = "CREATE TABLE "+ table_document +" (" +
            column_localDocumentId+" integer PRIMARY KEY AUTOINCREMENT, " +
            column_hosDocumentId+" integer not null default 0, " +
            column_documentType+" integer not null default 7, " +
            column_referenceNumber+" text not null default '', " +
            column_notes+" text not null default '', " +
            column_fileName+" text not null default '', " +
            column_timestamp+" long not null default 0, " +
            column_hosDriverId+" integer not null default 0, " +
            column_location+" text not null default '', " +
            column_hosClientId+" integer not null default 0, " +
            column_hosAccountId+" integer not null default 0, " +
            column_latitude+" double not null default 0, " +
            column_longitude+" double not null default 0, " +
            column_file+" text not null default '', " +
            column_status+" integer not null default 0, " +
            column_can_edit+" integer not null default 1, " +
            column_server_timestamp+" long not null default 0, " +
            column_document_origin+" integer not null default 0, " +
            column_file_path+" text not null default '' " +
            ")";


/**
 * hosHomeBaseId is generated here. The driver table stores its own copy of the home base name,
 * address and coordinates next to a hosHomeBaseId, and nothing in these statements keeps the two
 * in step.
 */
static final String CREATE_HOME_BASE_TABLE = "CREATE TABLE " + table_home_base + " (" +
        column_hosHomeBaseId + " integer PRIMARY KEY AUTOINCREMENT, " +
        column_home_base_name + " text not null default '', " +
        column_home_base_latitude + " double not null default 0 , " +
        column_home_base_longitude + " double not null default 0 , " +
        column_home_base_address + " text not null default ''" +
        ")";

    /**
     * Every column has a default, so a dvirReport row can be created before any detail is known
     * and then filled in. DefectiveItems, formTemplate and additionalDataReport are text that
     * defaults to the empty string rather than NULL.
     */
    static final String CREATE_DVIR_REPORT_TABLE = "CREATE TABLE "+ table_dvirReport +"("+
    column_DVIRReportId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            column_hosDriverId + " integer not null default 0," +
            column_timestamp + " integer not null default 0," +
            column_PDFFileName + " text not null default ''," +
            column_tractorNumber + " text not null default ''," +
            column_trailerNumber + " text not null default ''," +
            column_Condition + " integer not null default 0," +
            column_remark + " text not null default ''," +
            column_AppVersion + " text not null default ''," +
            column_fileStatus + " integer not null default 0," +
            column_wifi_only + " integer not null default 0," +
            column_PDFFileNameFull +" text not null default ''," +
            column_hosAssetId +" integer not null default 0," +
            column_hosClientId + " integer not null default 0," +
            column_hosClientTimeZoneId + " integer not null default 0," +
            column_firstName + " text not null default ''," +
            column_lastName + " text not null default ''," +
            column_DefectiveItems + " text not null default '',"+
            column_reportType + " integer not null default 1,"+
            column_reportProgress + " integer not null default 2,"+
            column_timeElapsed + " integer not null default 0 ,"+
            column_lastInspector + " integer not null default 1,"+
            column_formTemplate + " text not null default '',"+
            column_additional_data_report + " text not null default '',"+
            column_hosDVIRReportId + " integer not null default 0" +
    ")";


    /**
     * assets requires assetId and hosClientId. number, vin, plate and registrationState are
     * nullable text, while ecmAddress defaults to the empty string, so callers reading these
     * columns must handle both NULL and empty values.
     */
    static final String CREATE_ASSETS_TABLE = "CREATE TABLE " + table_assets + " (" +
            column_AssetId + " integer PRIMARY KEY, " +
            column_hosClientId + " integer not null, " +
            column_Number + " text, " +
            column_VIN +" text, " +
            column_Plate +" text, " +
            column_RegistrationState +" text, " +
            column_Type + " integer default 0, " +
            column_timestamp + " integer not null default 0, " +
            column_ecmAddress +" text not null default '', " +
            column_hosHomeBaseId +" integer not null default 0, " +
            column_hosAccountId +" integer not null default 0, " +
            column_defaultCustomDVIRTemplateId +" integer not null default 0, " +
            column_isCustomDVIRTemplateRestricted +" integer not null default 0, " +
            column_hosAssetSubTypeId +" integer not null default 0, " +
            column_fuelType +" integer not null default 0 " +
            ")";


    /**
     * fuelExpenses is declared double with the quoted default '0'. Under SQLite's REAL affinity
     * that text is stored as the number 0.0, so reads match the other numeric defaults. canEdit
     * defaults to 0 here but to 1 in table_document.
     */
    static final String CREATE_FUEL_RECEIPT_TABLE = "CREATE TABLE " + table_fuel_receipt+" (" +
        column_localFuelReceiptId+" integer PRIMARY KEY AUTOINCREMENT, " +
        column_hosFuelReceiptId+" integer not null default 0, " +
        column_mobileId+" text not null default '', " +
        column_timestamp+" long not null default 0, " +
        column_hosClientId+" integer not null default 0 , " +
        column_hosAccountId+" integer not null default 0 , " +
        column_hosDriverId+" integer not null default 0, " +
        column_hosCoDriverId+" integer not null default 0, " +
        column_tractorNumber +" text not null default '',"+
        column_tractorVin +" text not null default '' ,"+
        column_hosAssetId +" integer not null default 0 ,"+
        column_vehicleMiles+" double not null default 0 , " +
        column_address+" text not null default '' ," +
        column_city+" text not null default '' ," +
        column_state+" text not null default '' ," +
        column_latitude+" double not null default 0 , " +
        column_longitude+" double not null default 0 , " +
        column_fuelType+" integer not null default 0 , " +
        column_referenceNumber+" text not null default '' , " +
        column_fuelPurchased+" double not null default 0 , " +
        column_fuelExpenses+" double not null default '0', " +
        column_receipt+" text not null default '' , " +
        column_notes+" text not null default '', " +
        column_status+" integer not null default 0, " +
        column_can_edit+" integer not null default 0, " +
        column_server_timestamp+" long not null default 0, " +
        column_document_origin+" integer not null default 0, " +
        column_file_path+" text not null default '', " +
        column_fileName+" text not null default '', " +
        column_gas_unit+" integer not null default 1, " +
        column_currency_unit+" integer not null default 1 " +
    ")";

    /**
     * hosTransfer is keyed by the caller-supplied hostTransferId. The other columns default to 0
     * or the empty string, so only the key is needed to insert a row.
     */
    static final String CREATE_HOS_TRANSFER_TABLE = "CREATE TABLE " + table_hosTransfer +" ("
            + column_hosTransferId +" integer PRIMARY KEY, "
            + column_hosDriverId +" integer not null default 0, "
            + column_type +" integer not null default 0, "
            + column_jsonData +" text not null default '', "
            + column_status +" integer not null default 0 "
            +")";


    /**
     * hosClient is keyed by the caller-supplied hosClientId. The carrier text fields default to
     * the empty string and every setting defaults to 0.
     */
    static final String CREATE_HOS_CLIENT_TABLE = "CREATE TABLE "+table_hosClient+" ("
            +column_hosClientId+" integer PRIMARY KEY, "
            +column_carrierName+" text not null default '', "
            +column_carrierId+" text not null default '', "
            +column_carrierAddress+" text not null default '', "
            +column_dtcCodes+" integer not null default 0 ,"
            +column_ecmAutomatic+" integer not null default 0 ,"
            +column_forceVehicleSelection+" integer not null default 0 ,"
            +column_forceECMLinkConnection+" integer not null default 0 , "
            +column_timeZone+" integer not null default 0 , "
            +column_canadaEnabled+" integer not null default '0' ,"
            +column_workOrderEnabled+" integer not null default '0' "
            +")";


    /**
     * driverCMV has the same layout as coDriver but adds lastDrivingTime, which is long not null
     * and defaults to 0.
     */
    static final String CREATE_DRIVER_CMV_TABLE = "CREATE TABLE "+table_driver_cmv+" (" +
            column_driverId+" integer PRIMARY KEY AUTOINCREMENT, " +
            column_hosDriverId+" integer not null, " +
            column_firstName+" text not null, " +
            column_lastName+" text not null, " +
            column_lastDrivingTime+"  long not null default 0 " +
    ")";

    /**
     * dtcCodeReport has no key. Its closing parenthesis sits inside the last literal, so a new
     * column must be added before the timestamp fragment with its own comma. dtcFMIId defaults to
     * -1 here, so a row without a failure-mode id can be told apart from one that has one.
     */
    static final String CREATE_DTC_CODE_REPORT_TABLE = "CREATE TABLE "+table_dtcCodeReport+"("+
                                                column_dtcReportId+" integer not null,"+
                                                column_dtcCode+" text not null default '',"+
                                                column_dtcCodeName+" text not null default '',"+
                                                column_dtcFMIId+" integer not null default -1,"+
                                                column_dtcFMIDesc+" text not null default '',"+
                                                column_dtcCount+" integer not null default 0,"+
                                                column_timestamp+" long not null default 0)";

    /**
     * dtcReport is generated here, and its dtcReportId is the value that dtcCodeReport rows carry.
     * A report must therefore be inserted first so its id is known before its code rows are
     * written.
     */
    static final String CREATE_DTC_REPORT_TABLE = "CREATE TABLE "+table_dtcReport+
                                                    " (" +column_dtcReportId+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                                    column_timestamp+" integer not null default 0,"+
                                                    column_hosClientId+" integer not null default 0,"+
                                                    column_hosDriverId+" integer not null default 0,"+
                                                    column_hosCoDriverId+" integer not null default 0,"+
                                                    column_tractorNumber+" text not null default '',"+
                                                    column_tractorVin+" text not null default '',"+
                                                    column_busType+" integer not null default 0"+
                                                ")";

    /**
     * The key dtcFMIId is supplied by the caller, so loading the same id twice fails unless a
     * conflict clause says otherwise.
     */
    static final String CREATE_DTC_FMI_TABLE = "CREATE TABLE "+table_dtc_fmi+
                                                " ("+
                                                column_dtcFMIId+" INTEGER PRIMARY KEY,"+
                                                column_dtcFMIDesc+" text not null default ''"+
                                                ")";

    /**
     * customDVIRTemplate declares no primary key, and customDVIRTemplateId defaults to 0, so the
     * table can hold several rows with the same template id. Code that reloads templates has to
     * remove old rows itself to avoid duplicates.
     */
    static final String CREATE_CUSTOM_DVIR_TEMPLATE_TABLE = "CREATE TABLE "+table_customDVIRTemplate+
            "("+column_customDVIRTemplateId+" integer not null default 0, "+
            column_customDVIRTemplateName+" text not null default '',"+
            column_hosClientId+" integer not null default 0,"+
            column_hosAccountId+" integer not null default 0,"+
            column_hosAssetTypeId+" integer not null default 0,"+
            column_active+" integer not null default 0,"+
            column_lastUpdate+" long not null default 0,"+
            column_language+" integer not null default 0"+")";


    /**
     * Items point to their template through customDVIRTemplateId and to a parent item through
     * parentId, and both default to 0. No key or constraint is declared, so duplicates are
     * possible here too.
     */
    static final String CREATE_CUSTOM_DVIR_ITEM_TABLE = "CREATE TABLE "+table_customDVIRItem+
            "("+column_customDVIRItemId+" integer not null default 0,"+
            column_customDVIRItemText+" text not null default '',"+
            column_customDVIRTemplateId+" integer not null default 0,"+
            column_active+" integer not null default 0,"+
            column_hosAssetTypeId+" integer not null default 0,"+
            column_lastUpdate+" long not null default 0,"+
            column_isMajor+" integer not null default 0,"+
            column_parentId+" integer not null default 0"+")";


    /**
     * Columns are item, type and subtype, all integers defaulting to 0. The next statement builds
     * the same three-column shape for templates.
     */
    static final String CREATE_CUSTOM_DVIR_ITEM_ASSET_SUBTYPE_TABLE = "CREATE TABLE "+table_customDVIRItemHOSAssetSubType+
            "("+column_templateItem+" integer not null default 0,"+
            column_assetType+" integer not null default 0,"+
            column_assetSubType+" integer not null default 0)";


    /**
     * The template version of the mapping above. It lists template ids per type and subtype and
     * allows duplicates because no key is declared.
     */
    static final String CREATE_CUSTOM_DVIR_TEMPLATE_ASSET_SUBTYPE_TABLE = "CREATE TABLE "+table_templateByTypeSubType+
            "("+column_template+" integer not null default 0,"+
            column_assetType+" integer not null default 0,"+
            column_assetSubType+" integer not null default 0)";


    // Copies the existing driver rows into the driverTemp table
    static final String TRANSFER_TO_NEW_DRIVER = "INSERT INTO driverTemp ("
            +column_hosDriverId +","
            +column_HOSClientId +","+column_hosUserName +","+
            column_hosPassword +","+column_carrierName +","+
            column_carrierId +","+column_firstName +","+
            column_lastName +","+column_ruleSet +","
            +column_ruleSetName +","+column_timeZone +","
            +column_active +","+column_personalUse +","+
            column_yardMove +","+column_exemption +","+
            column_startedLogin +","+column_licenseState +","+
            column_licenseNumber+","+column_logged+","+
            column_eldOperatingMode +","+column_hosAccountId+""+
            ") select "+column_hosDriverId+","
            +column_HOSClientId+","+column_hosUserName+ ","
            +column_hosPassword+ "," +column_carrierName +","
            +column_carrierId +","+column_firstName+","
            +column_lastName+","+column_ruleSet+","
            +column_ruleSetName+","+column_timeZone+","
            +column_active+","+column_personalUse+","
            +column_yardMove+","+column_exemption+","
            +column_startedLogin+","+column_licenseState+","
            +column_licenseNumber+","+column_logged+","
            +column_eldOperatingMode+","+column_hosAccountId
            +" from "+table_driver;




    /**
     * hosAssetSubTypes has no key, so a subtype id can appear once per language value or be
     * repeated. Lookups should filter by language as well as by id.
     */
    static final String CREATE_ASSET_SUBTYPES_TABLE = "CREATE TABLE " + table_assetSubTypes + "(" +
            column_hosAssetSubTypeId + " integer not null default 0, " +
            column_hosAssetSubTypeName + " text not null default '',"+
            column_hosAssetTypeId + " integer not null default 0," +
            column_language + " integer not null default 0" +
            ")";

    /**
     * tractorNumber, trailerNumber and tractorVin are not null without defaults, so every
     * vehicleProfile insert must give all three. The other columns, including the second and third
     * trailer slots, fall back to the empty string or 0.
     */
    static final String CREATE_VEHICLE_PROFILE_TABLE = "CREATE TABLE " + table_vehicleProfile + " (" +
            column_tractorNumber + " text not null, " +
            column_trailerNumber + " text not null, " +
            column_tractorLicensePlate + " text not null default '', " +
            column_tractorRegistration + " text not null default '', " +
            column_trailerVin + " text not null default '', " +
            column_trailerLicensePlate + " text not null default '', " +
            column_trailerRegistration + " text not null default '', " +
            column_tractorVin + " text not null,"+
            column_visualVehicleMile + " double default 0,"+
            column_offsetVehicleMile+" double default 0,"+
            column_ecmVehicleMile+" double default 0,"+
            column_lastVehicleMilesValue+" double default 0,"+
            column_lastVehicleMilesTimestamp+" long default 0,"+

            column_trailerNumber2 + " text default ''," +
            column_trailerVin2 + " text  default ''," +
            column_trailerLicensePlate2 + " text default ''," +
            column_trailerRegistration2 + " text default ''," +

            column_hosClientId+" integer not null default 0,"+
            column_hosAssetId+" integer not null default 0 ,"+

            column_trailerNumber3 + " text default ''," +
            column_trailerVin3 + " text  default ''," +
            column_trailerLicensePlate3 + " text default ''," +
            column_trailerRegistration3 + " text default ''," +

            column_hosHomeBaseId + " integer not null default 0, " +
            column_defaultCustomDVIRTemplateId + " integer not null default 0, " +
            column_isCustomDVIRTemplateRestricted + " integer not null default 0, " +
            column_hosAssetSubTypeId + " integer not null default 0, " +
            column_fuelType + " integer not null default 0 " +
            ")";
}
