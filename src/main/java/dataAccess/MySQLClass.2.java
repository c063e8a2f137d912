package dataAccess;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import utils.Utils;

/// <summary>
/// Class for Data access
/// </summary>
public class MySQLClass extends SQLiteOpenHelper
{

    /**
     * Applies the schema step for one stored version. old_version picks a single case, and nothing
     * here moves on to later versions. A case that returns skips the statement after the switch
     * entirely. Version 25, versions below 7 and versions above 47 reach default and change
     * nothing. An unguarded ALTER TABLE ADD throws an SQLException when the column already exists,
     * and a bare CREATE TABLE throws when the table exists. So only steps wrapped in isFieldExist,
     * or preceded by DROP TABLE IF EXISTS, can be repeated on the same database.
     */
    private void upgrade(SQLiteDatabase db, int old_version) {
        // Statement run after the switch; cases that break without replacing it recreate the fuel receipt table
        String sql = "CREATE TABLE fuelReceipt (fuelReceiptId integer PRIMARY KEY AUTOINCREMENT, hosFuelReceiptId integer not null default 0, mobileId text not null default '', timestamp long not null default 0, hosClientId integer not null default 0 , hosAccountId integer not null default 0 , hosDriverId integer not null default 0, hosCoDriverId integer not null default 0, tractorNumber text not null default '',tractorVin text not null default '' ,hosAssetId integer not null default 0 ,vehicleMiles double not null default 0 , address text not null default '' ,city text not null default '' ,state text not null default '' ,latitude double not null default 0 , longitude double not null default 0 , fuelType integer not null default 0 , referenceNumber text not null default '' , fuelPurchased double not null default 0 , fuelExpenses double not null default '0', receipt text not null default '' , notes text not null default '', status integer not null default 0, canEdit integer not null default 0, serverTimestamp long not null default 0, documentOrigin integer not null default 0, filePath text not null default '', fileName text not null default '', gasUnit integer not null default 1, currencyUnit integer not null default 1 )";
        String sql_otro = "DROP TABLE IF EXISTS fuelReceipt";
        switch (old_version) {
            case 7:
                // The new driver layout is built under a temporary name and filled from driver.
                // The rename after the switch then swaps it in.
                db.execSQL("CREATE TABLE driverTemp (" +
                        "hosDriverId integer PRIMARY KEY," +
                        " hosClientId integer not null," +
                        " hosUserName text not null," +
                        " hosPassword text not null," +
                        " carrierName text not null," +
                        " carrierId text not null," +
                        " carrierAddress text not null," +
                        " firstName text not null," +
                        " lastName text not null," +
                        " ruleSet integer not null," +
                        " ruleSetName text not null," +
                        " timeZone text not null," +
                        " active integer not null," +
                        " personalUse integer not null," +
                        " yardMove integer not null," +
                        " exemption integer not null," +
                        " startedLogin integer not null," +
                        " licenseState text not null," +
                        " licenseNumber text not null," +
                        " logged integer not null," +
                        " eldOperatingMode integer not null default 0," +
                        " starting24hTime integer not null default 0," +
                        " adverseConditions integer default 0," +
                        " hosAccountId integer default 0)");
                // Copies the existing driver rows. driverTemp columns not named here, such as
                // starting24hTime and adverseConditions, take their declared defaults.
                db.execSQL("INSERT INTO driverTemp (hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,lastName,ruleSet,ruleSetName,timeZone,active,personalUse,yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode,hosAccountId) " +
                        "select hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,lastName,ruleSet,ruleSetName,timeZone,active,personalUse,yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode,hosAccountId from driver");
                db.execSQL("DROP TABLE IF EXISTS driver");
                // The rename runs after the switch, once driver has been dropped above. Running it
                // before the drop would fail because the name is still taken.
                sql = "ALTER TABLE driverTemp RENAME TO driver";
                break;
            case 8://Upgrade to new eld fields
                db.execSQL("ALTER TABLE eld ADD language text default 'en'");
                db.execSQL("ALTER TABLE eld ADD mobileId text");
                db.execSQL("ALTER TABLE eld ADD odometer_delta integer");
                // device_address and device_name must exist before the UPDATE built below runs
                // after the switch.
                db.execSQL("ALTER TABLE eld ADD device_address text");
                db.execSQL("ALTER TABLE eld ADD device_name text");

                // Quotes are doubled so the stored values cannot break the statement
                String deviceName = String.valueOf(utils.Utils.GetValue("bluetoothName")).replace("'", "''");
                String deviceAddress = String.valueOf(utils.Utils.GetValue("bluetoothAddress")).replace("'", "''");
                // There is no WHERE clause, so every eld row receives the same address and name.
                // When GetValue yields null, String.valueOf turns it into the text null, and that
                // text is what gets stored.
                sql = "UPDATE eld SET device_address= '" + deviceAddress + "', device_name= '" + deviceName + "'";
                break;
            case 9:
                db.execSQL("ALTER TABLE driver ADD distanceUnitCode integer default 1");
                db.execSQL("ALTER TABLE driver ADD fuelUnitCode integer default 1");


                // The old header is renamed first so the new table can take its name. Its rows are
                // copied back below, and the renamed table is dropped afterwards.
                db.execSQL("ALTER TABLE header RENAME TO " + MyConfig.table_header_temp);
                db.execSQL("CREATE TABLE header (" +
                        "hosHeaderId integer PRIMARY KEY AUTOINCREMENT, " +
                        "mobileId text not null, " +
                        "hosClientId integer, " +
                        "timestamp integer, " +
                        "hosDriverId integer, " +
                        "hosCoDriverId integer, " +
                        "tractorNumber text, " +
                        "tractorPlate text default '', " +
                        "trailerNumber text, " +
                        "trailerPlate text default '', " +
                        "tractorVin text, " +
                        "city text, " +
                        "state text, " +
                        "latitude text not null, " +
                        "longitude text not null, " +
                        "vehicleMiles double default 0, " +
                        "type integer, " +
                        "visualVehicleMile double default 0, " +
                        "offsetVehicleMile double default 0, " +
                        "trailer2Number text default '', " +
                        "trailer2Plate text default '', " +
                        "hosEventId integer default 0 " +
                        ",hosAssetId integer default 0 " +
                        ",hosHomeBaseId integer default 0 " +
                        ")");

                // Only the columns the old header had are copied. tractorPlate, trailerPlate,
                // visualVehicleMile, offsetVehicleMile, the trailer2 columns, hosEventId,
                // hosAssetId and hosHomeBaseId start at their defaults. hosHeaderId is copied
                // explicitly, so existing ids are kept and AUTOINCREMENT continues above the
                // largest one.
                db.execSQL("INSERT INTO header" +
                        "(hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ,type)" +
                        " SELECT hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ,type " +
                        "FROM " + MyConfig.table_header_temp);

                // The rename above created this table, so no IF EXISTS is needed.
                db.execSQL("DROP TABLE " + MyConfig.table_header_temp);


                // Same rename, create, copy and drop sequence as for header.
                db.execSQL("ALTER TABLE event RENAME TO " + MyConfig.table_event_temp);

                db.execSQL("CREATE TABLE event (" +
                        "hosHeaderId integer, " +
                        "oldDriverStatus text, " +
                        "newDriverStatus text, " +
                        "verifiedTime integer default 0, " +
                        "clientData0 integer default 0, " +
                        "clientData1 integer default 0, " +
                        "eventSequenceId integer, " +
                        "eventStatus integer, " +
                        "eventOrigin integer, " +
                        "eventType integer, " +
                        "eventCode integer, " +
                        "elapsedEngineHours double not null default 0, " +
                        "distanceLastCoordinates real, " +
                        "driverLocationDesc text, " +
                        "drivenMiles double default 0, " +
                        "onAcum integer default 0, " +
                        "dAcum integer default 0, " +
                        "resetType integer default 0, " +
                        "offAcum integer default 0, " +
                        "durationTime integer default 0, " +
                        "onDuty integer default 0, " +
                        "onDuty24H integer default 0, " +
                        "offDuty integer default 0, " +
                        "offDuty24H integer default 0, " +
                        "driving integer default 0, " +
                        "driving24H integer default 0, " +
                        "diagnosticIndicator integer default 0, " +
                        "malFunctionIndicator integer default 0, " +
                        "diagnosticMalFunctionCode text, " +
                        "dataCheckValue text default 00, " +
                        "exemption integer not null default 0, " +
                        "remark text, " +
                        "editedTime integer default 0, " +
                        "adverseConditions integer default 0, " +
                        "offAcumUSA double default 0, " +
                        "rightOffDuty double default 0, " +
                        "offDutyTimeDeferred integer not null default 0, " +
                        "hosRuleSetId integer not null default 0, " +
                        "jurisdictionCode integer not null default 0, " +
                        "hosEventReferenceId integer not null default 0, " +
                        "additionalData text not null default '' " +
                        ")");

                // Columns left out of this list, from adverseConditions through additionalData,
                // take their defaults. exemption and elapsedEngineHours are NOT NULL, so the old
                // event table must hold non-null values there. A default applies only when a
                // column is omitted, not when NULL is copied in.
                db.execSQL("INSERT INTO event" +
                        "(hosHeaderId, oldDriverStatus, newDriverStatus, verifiedTime, clientData0, clientData1, eventSequenceId, eventStatus, eventOrigin, eventType, eventCode, elapsedEngineHours, distanceLastCoordinates, driverLocationDesc, drivenMiles ,onAcum, dAcum, resetType, offAcum, durationTime, onDuty, onDuty24H, offDuty, offDuty24H, driving, driving24H, diagnosticIndicator ,malFunctionIndicator, diagnosticMalFunctionCode, dataCheckValue, exemption, remark, editedTime)" +
                        " SELECT hosHeaderId, oldDriverStatus, newDriverStatus, verifiedTime, clientData0, clientData1, eventSequenceId, eventStatus, eventOrigin, eventType, eventCode, elapsedEngineHours, distanceLastCoordinates, driverLocationDesc, drivenMiles ,onAcum, dAcum, resetType, offAcum, durationTime, onDuty, onDuty24H, offDuty, offDuty24H, driving, driving24H, diagnosticIndicator ,malFunctionIndicator, diagnosticMalFunctionCode, dataCheckValue, exemption, remark, editedTime" +
                        " FROM " + MyConfig.table_event_temp);

                db.execSQL("DROP TABLE " + MyConfig.table_event_temp);

                // Unrelated to the rebuilds above; eld gains log_ecm_data after the switch.
                sql = "ALTER TABLE eld ADD log_ecm_data integer default 0";
                break;

            case 10://Upgrade to new eld fields
                db.execSQL("ALTER TABLE driver ADD starting24hTime integer default 0");
                sql = "ALTER TABLE eld ADD automatic_location integer default 0";
                break;
            case 11:
                db.execSQL("ALTER TABLE driver ADD adverseConditions integer default 0");
                db.execSQL("ALTER TABLE driver ADD carrierAddress text default ''");
                sql = "ALTER TABLE event ADD adverseConditions integer default 0";
                break;
            case 12:
                sql = "ALTER TABLE event ADD offAcumUSA double default 0";
                break;
            case 13:
                // SQLite gives the declared type long NUMERIC affinity, since it matches none of
                // the name patterns for INTEGER, TEXT, BLOB or REAL affinity.
                db.execSQL("ALTER TABLE driver ADD ruleSetTimestamp long default 0");
                db.execSQL("ALTER TABLE shipment ADD pickupTimestamp long default 0");
                db.execSQL("ALTER TABLE shipment ADD pickupBayAssignment text default ''");
                db.execSQL("ALTER TABLE shipment ADD pickupRecommendedParking text default ''");
                db.execSQL("ALTER TABLE shipment ADD pickupNotes text default ''");
                db.execSQL("ALTER TABLE shipment ADD deliveryTimestamp long default 0");
                db.execSQL("ALTER TABLE shipment ADD deliveryBayAssignment text default ''");
                db.execSQL("ALTER TABLE shipment ADD deliveryRecommendedParking text default ''");
                db.execSQL("ALTER TABLE shipment ADD deliveryNotes text default ''");
                db.execSQL("ALTER TABLE shipment ADD lastModified long default 0");
                sql = "ALTER TABLE shipment ADD description text default ''";
                break;
            case 14:
                // dvirReport is created here with columns that versions 36, 38 and 43 add under
                // isFieldExist, so those checks skip on tables made here.
                db.execSQL("CREATE TABLE dvirReport(" +
                        "DVIRReportId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "hosDriverId integer not null default 0," +
                        "timestamp integer not null default 0," +
                        "PDFFileName text not null default ''," +
                        "tractorNumber text not null default ''," +
                        "trailerNumber text not null default ''," +
                        "Condition integer not null default 0," +
                        "remark text not null default ''," +
                        "AppVersion text not null default ''," +
                        "FileStatus integer not null default 0," +
                        "WifiOnly integer not null default 0," +
                        "PDFFileNameFull text not null default ''," +
                        "hosAssetId integer not null default 0," +
                        "hosClientId integer not null default 0," +
                        "hosClientTimeZoneId integer not null default 0," +
                        "firstName text not null default ''," +
                        "lastName text not null default ''," +
                        "DefectiveItems text not null default ''," +
                        "ReportType integer not null default 1," +
                        "ReportProgress integer not null default 2," +
                        "TimeElapsed integer not null default 0 ," +
                        "LastInspector integer not null default 1," +
                        "formTemplate text not null default ''," +
                        "additionalDataReport text not null default ''," +
                        "hosDVIRReportId integer not null default 0)");

                db.execSQL("ALTER TABLE vehicleProfile ADD tractorLicensePlate text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD tractorRegistration text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration text default ''");

                sql = "ALTER TABLE driver ADD wifi int default 0";
                break;

            case 15:
                db.execSQL("ALTER TABLE event ADD rightOffDuty double default 0");

                // SQLite accepts ADD with NOT NULL only when a non-null default is given. Existing
                // driver rows take that default: an empty address and zero coordinates.
                db.execSQL("ALTER TABLE driver ADD homeBaseAddress text not null default ''");
                db.execSQL("ALTER TABLE driver ADD homeBaseLatitude double not null default 0");
                db.execSQL("ALTER TABLE driver ADD homeBaseLongitude double not null default 0");

                db.execSQL("ALTER TABLE driverAcum ADD longHaulTimestamp long not null default 0");
                sql = "ALTER TABLE driverAcum ADD vioHomeBase integer not null default 0";
                break;
            case 16:
                sql = "ALTER TABLE driver ADD homeBaseName text not null default ''";
                break;
            case 17:
                db.execSQL("ALTER TABLE driver ADD dtcCodes int not null default 0");

                db.execSQL("CREATE TABLE dtcReport (" +
                        "dtcReportId INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "timestamp integer not null default 0," +
                        "hosClientId integer not null default 0," +
                        "hosDriverId integer not null default 0," +
                        "hosCoDriverId integer not null default 0," +
                        "tractorNumber text not null default ''," +
                        "tractorVin text not null default ''," +
                        "busType integer not null default 0)");
                db.execSQL("CREATE TABLE dtcCodeReport (" +
                        "dtcReportId integer not null," +
                        "dtcCode text not null default ''," +
                        "dtcCodeName text not null default ''," +
                        "dtcFMIId integer not null default -1," +
                        "dtcFMIDesc text not null default ''," +
                        "dtcCount integer not null default 0,"+
                        "timestamp long not null default 0)");
                db.execSQL("CREATE TABLE dtcFMI (" +
                        "dtcFMIId INTEGER PRIMARY KEY," +
                        "dtcFMIDesc text not null default '')");
                // dtcFMI has to exist before it is filled. Returning skips the statement after the
                // switch, so fuelReceipt is left as it was.
                FillDTCFMITable(db);
                return;
            case 18:
                db.execSQL("ALTER TABLE transfer ADD motive integer not null default -1");
                sql = "ALTER TABLE transfer ADD timestamp integer not null default 0";
                break;

            case 19:
                // NOT NULL with default 0, so every existing header row starts with zero for both
                // mileage fields.
                db.execSQL("ALTER TABLE header ADD visualVehicleMile double not null default 0");
                db.execSQL("ALTER TABLE header ADD offsetVehicleMile double not null default 0");
                db.execSQL("ALTER TABLE vehicleProfile ADD visualVehicleMile double not null default 0");
                sql = "ALTER TABLE vehicleProfile ADD offsetVehicleMile double not null default 0";
                break;

            case 20:
                db.execSQL("ALTER TABLE header ADD tractorPlate text not null default ''");
                sql = "ALTER TABLE header ADD trailerPlate text not null default ''";
                break;
            case 21:
                sql = "ALTER TABLE vehicleProfile ADD ecmVehicleMile double not null default 0";
                break;
            case 22:
                db.execSQL("ALTER TABLE vehicleProfile ADD lastVehicleMilesValue double not null default 0");
                sql = "ALTER TABLE vehicleProfile ADD lastVehicleMilesTimestamp long not null default 0";
                break;
            case 23:
                sql = "ALTER TABLE driver ADD ecmAutomatic integer not null default 0";
                break;
            case 24:
                // onCreate runs only when this check passes. The case returns either way, so
                // nothing after the switch runs for this version.
                if (Utils.isFleetillaLXConfig()) {
                    this.onCreate(db);
                }
                return;
            case 26:
                // Assigned first but executed only after the switch, behind every other statement
                // in this case.
                sql = "ALTER TABLE header ADD hosEventId integer default 0";

                db.execSQL("CREATE TABLE assets (" +
                        "assetId integer PRIMARY KEY, " +
                        "hosClientId integer not null, " +
                        "number text, " +
                        "vin text, " +
                        "plate text, " +
                        "registrationState text, " +
                        "type integer default 0, " +
                        "timestamp integer not null default 0, " +
                        "ecmAddress text not null default '', " +
                        "hosHomeBaseId integer not null default 0, " +
                        "hosAccountId integer not null default 0, " +
                        "defaultCustomDVIRTemplateId integer not null default 0, " +
                        "isCustomDVIRTemplateRestricted integer not null default 0, " +
                        "hosAssetSubTypeId integer not null default 0, " +
                        "fuelType integer not null default 0 )");

                db.execSQL("ALTER TABLE driver ADD forceVehicleSelection integer not null default 0");

                db.execSQL("ALTER TABLE transfer ADD task integer not null default 0");


                db.execSQL("CREATE TABLE driverCMV (" +
                        "driverId integer PRIMARY KEY AUTOINCREMENT, " +
                        "hosDriverId integer not null, " +
                        "firstName text not null, " +
                        "lastName text not null, " +
                        "lastDrivingTime  long not null default 0 )");

                db.execSQL("ALTER TABLE vehicleProfile ADD trailerNumber_2 text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin_2 text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate_2 text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration_2 text default ''");

                db.execSQL("ALTER TABLE header ADD trailer2Number text default ''");
                // sql_otro is reused for a statement run at once, while sql keeps the hosEventId
                // ALTER for after the break. As a result header gains trailer2Plate before
                // hosEventId.
                sql_otro = "ALTER TABLE header ADD trailer2Plate text default ''";
                db.execSQL(sql_otro);
                break;
            case 27:
                // Guarded step: it breaks only when the column is missing, so the trailing ALTER
                // runs. When the column already exists, the case returns and leaves the table
                // unchanged.
                if (!this.isFieldExist(db, "header", "hosEventId")) {
                    sql = "ALTER TABLE header ADD hosEventId integer default 0";
                    break;
                }
                return;
            case 28:
                // Only version_app is checked, and version_timestamp is added in the same branch.
                // Both columns are therefore added together or not at all. Existing eld rows
                // receive the defaults written here.
                if (!this.isFieldExist(db, "eld", "version_app")) {
                    db.execSQL("ALTER TABLE eld ADD version_app integer default 167");
                    sql = "ALTER TABLE eld ADD version_timestamp long default 0";
                    break;
                }
                return;
            case 29:
                if (!this.isFieldExist(db, "dtcCodeReport", "timestamp")) {
                    sql = "ALTER TABLE dtcCodeReport ADD timestamp long not null default 0";
                    break;
                }
                return;
            case 30:
                if (!this.isFieldExist(db, "driver", "allowExemptionSelection")) {
                    sql = "ALTER TABLE driver ADD allowExemptionSelection integer not null default 0";
                    break;
                }
                return;
            case 31:
                if (!this.isFieldExist(db, "driverAcum", "off2HDailyAcum")) {
                    sql = "ALTER TABLE driverAcum ADD off2HDailyAcum double not null default 0";
                    break;
                }
                return;
            case 32:
                // Dropping first lets this step run again without failing. Any stored violation
                // rows are discarded, and the new table is created after the switch.
                db.execSQL("DROP TABLE IF EXISTS violation");
                sql = "CREATE TABLE violation" +
                        " (localViolationId INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " hosDriverId integer not null," +
                        " timestamp integer not null," +
                        "violationTimestamp integer not null," +
                        " violationCode integer not null," +
                        " violation text not null," +
                        " hosViolationId integer not null default 0," +
                        "hosRuleSetId integer not null default 0," +
                        "jurisdictionCode integer not null default 3)";
                break;
            case 33:
                if (!this.isFieldExist(db, "assets", "ecmAddress")) {
                    db.execSQL("ALTER TABLE assets ADD ecmAddress text not null default ''");
                }
                if (!this.isFieldExist(db, "driver", "forceECMLinkConnection")) {
                    db.execSQL("ALTER TABLE driver ADD forceECMLinkConnection integer not null default 0");
                }
                // Only this last check decides between break and return. The two checks above run
                // their ALTERs directly in either case.
                if (!this.isFieldExist(db, "eld", "forceECMLinkConnection")) {
                    sql = "ALTER TABLE eld ADD forceECMLinkConnection integer not null default 0";
                    break;
                }
                return;
            case 34:
                if (!this.isFieldExist(db, "event", "offDutyTimeDeferred")) {
                    db.execSQL("ALTER TABLE event ADD offDutyTimeDeferred integer not null default 0");
                }

                if (!this.isFieldExist(db, "event", "hosRuleSetId")) {
                    db.execSQL("ALTER TABLE event ADD hosRuleSetId integer not null default 0");
                }

                if (!this.isFieldExist(db, "driverAcum", "offDutyTimeDeferred")) {
                    db.execSQL("ALTER TABLE driverAcum ADD offDutyTimeDeferred integer not null default 0");
                }

                if (!this.isFieldExist(db, "driverAcum", "puDailyAcum")) {
                    db.execSQL("ALTER TABLE driverAcum ADD puDailyAcum double not null default 0");
                }
                if (!this.isFieldExist(db, "driverAcum", "pu24HTimestamp")) {
                    db.execSQL("ALTER TABLE driverAcum ADD pu24HTimestamp long not null default 0");
                }

                if (!this.isFieldExist(db, "driver", "jurisdictionCode")) {
                    db.execSQL("ALTER TABLE driver ADD jurisdictionCode integer not null default 0");
                }

                if (!this.isFieldExist(db, "event", "jurisdictionCode")) {
                    db.execSQL("ALTER TABLE event ADD jurisdictionCode integer not null default 0");
                }

                if (!this.isFieldExist(db, "driver", "reasonExemption")) {
                    db.execSQL("ALTER TABLE driver ADD reasonExemption text not null default ''");
                }

                if (!this.isFieldExist(db, "event", "hosEventReferenceId")) {
                    db.execSQL("ALTER TABLE event ADD hosEventReferenceId integer not null default 0");
                }

                if (!this.isFieldExist(db, "event", "additionalData")) {
                    db.execSQL("ALTER TABLE event ADD additionalData text not null default ''");
                }

                // coDriver, hosTransfer and hosClient are dropped and rebuilt, so any rows they
                // held before this step are lost.
                db.execSQL("DROP TABLE IF EXISTS coDriver");
                db.execSQL("CREATE TABLE coDriver" +
                        " (driverId integer PRIMARY KEY AUTOINCREMENT," +
                        " hosDriverId integer not null," +
                        " hosUserName text not null," +
                        " firstName text not null," +
                        " lastName text not null )");

                db.execSQL("DROP TABLE IF EXISTS hosTransfer");
                db.execSQL("CREATE TABLE hosTransfer" +
                        " (hostTransferId integer PRIMARY KEY," +
                        " hosDriverId integer not null default 0," +
                        " type integer not null default 0," +
                        " jsonData text not null default ''," +
                        " status integer not null default 0 )");

                if (!this.isFieldExist(db, "vehicleProfile", "hosClientId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosClientId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "hosAssetId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosAssetId integer not null default 0");
                }
                db.execSQL("DROP TABLE IF EXISTS hosClient");
                db.execSQL("CREATE TABLE hosClient" +
                        " (hosClientId integer PRIMARY KEY," +
                        " carrierName text not null default ''," +
                        " carrierId text not null default ''," +
                        " carrierAddress text not null default ''," +
                        " dtcCodes integer not null default 0 " +
                        ",ecmAutomatic integer not null default 0 " +
                        ",forceVehicleSelection integer not null default 0 " +
                        ",forceECMLinkConnection integer not null default 0 " +
                        ", timeZone integer not null default 0 " +
                        ", canadaEnabled integer not null default '0' " +
                        ",workOrderEnabled integer not null default '0' " +
                        ")");

                // Runs before the driver swap below. The new driver table has no carrierName,
                // carrierId, carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection or
                // forceECMLinkConnection columns, while hosClient has columns of those names.
                FillHosClientTable(db);
                db.execSQL("CREATE TABLE driverTempClient" +
                        " (hosDriverId integer PRIMARY KEY," +
                        " hosClientId integer not null," +
                        " hosUserName text not null," +
                        " hosPassword text not null," +
                        " firstName text not null," +
                        " lastName text not null," +
                        " ruleSet integer not null," +
                        " ruleSetName text not null," +
                        " timeZone text not null," +
                        " active integer not null," +
                        " personalUse integer not null," +
                        " yardMove integer not null," +
                        " exemption integer not null," +
                        " startedLogin integer not null," +
                        " licenseState text not null," +
                        " licenseNumber text not null," +
                        " logged integer not null," +
                        " distanceUnitCode integer not null default 1," +
                        " fuelUnitCode integer not null default 1," +
                        " eldOperatingMode integer not null default 0," +
                        " starting24hTime integer not null default 0," +
                        " adverseConditions integer default 0," +
                        " ruleSetTimestamp long default 0," +
                        " wifi int default 0," +
                        " homeBaseAddress text not null default ''," +
                        " homeBaseLatitude double not null default 0," +
                        " homeBaseLongitude double not null default 0," +
                        " homeBaseName text not null default ''" +
                        " ,allowExemptionSelection integer not null default 0 " +
                        ", jurisdictionCode integer not null default 0 " +
                        ", reasonExemption text not null default '' " +
                        ")");
                // The SELECT names every listed column of driver, so each one must exist before
                // this copy. jurisdictionCode and reasonExemption are ensured by the checks above;
                // the other listed columns are not checked in this case.
                db.execSQL("INSERT INTO driverTempClient" +
                        "(hosDriverId, hosClientId, hosUserName, hosPassword, firstName, lastName, ruleSet, ruleSetName, timeZone, active, personalUse, yardMove, exemption, startedLogin " +
                        ",licenseState, licenseNumber " +
                        ",logged, distanceUnitCode " +
                        ",fuelUnitCode, eldOperatingMode " +
                        ",starting24hTime, adverseConditions " +
                        ",ruleSetTimestamp, wifi " +
                        ",homeBaseAddress, homeBaseLatitude " +
                        ",homeBaseLongitude, homeBaseName " +
                        ",allowExemptionSelection, jurisdictionCode " +
                        ",reasonExemption) " +
                        "SELECT hosDriverId, hosClientId, hosUserName, hosPassword, firstName, lastName, ruleSet, ruleSetName, timeZone, active, personalUse, yardMove, exemption, startedLogin " +
                        ",licenseState, licenseNumber " +
                        ",logged, distanceUnitCode " +
                        ",fuelUnitCode, eldOperatingMode " +
                        ",starting24hTime, adverseConditions " +
                        ",ruleSetTimestamp, wifi " +
                        ",homeBaseAddress, homeBaseLatitude " +
                        ",homeBaseLongitude, homeBaseName " +
                        ",allowExemptionSelection, jurisdictionCode " +
                        ",reasonExemption " +
                        "FROM driver");
                // Drop then rename, the same order as the driver swap for version 7.
                db.execSQL("DROP TABLE IF EXISTS driver");
                db.execSQL("ALTER TABLE driverTempClient RENAME TO driver");


                // Decides break or return for the whole case; every step above has already run
                // either way.
                if (!this.isFieldExist(db, "header", "hosAssetId")) {
                    sql = "ALTER TABLE header ADD hosAssetId integer  default 0";
                    break;
                }
                return;
            case 35:
                // lastSequenceId is read before the column check and becomes the column default,
                // so existing eld rows start from it. If 120 is returned, each existing row gets
                // last_sequence_id 120. The value is an int, so concatenating it needs no quoting.
                String mobileId = utils.Utils.GetMobileIdValue();
                int lastSequenceId = GetLastEventSequenceId(mobileId, db);
                if (!this.isFieldExist(db, "eld", "last_sequence_id")) {
                    sql = "ALTER TABLE eld ADD last_sequence_id integer not null default " + lastSequenceId;
                    break;
                }
                return;

            case 36:
                if (!this.isFieldExist(db, "dvirReport", "hosAssetId")) {
                    db.execSQL("ALTER TABLE dvirReport ADD hosAssetId integer not null default 0");
                }
                if (!this.isFieldExist(db, "dvirReport", "hosClientId")) {
                    db.execSQL("ALTER TABLE dvirReport ADD hosClientId integer not null default 0");
                }
                if (!this.isFieldExist(db, "dvirReport", "hosClientTimeZoneId")) {
                    db.execSQL("ALTER TABLE dvirReport ADD hosClientTimeZoneId integer not null default 0");
                }
                if (!this.isFieldExist(db, "dvirReport", "firstName")) {
                    db.execSQL("ALTER TABLE dvirReport ADD firstName text not null default ''");
                }
                if (!this.isFieldExist(db, "dvirReport", "lastName")) {
                    db.execSQL("ALTER TABLE dvirReport ADD lastName text not null default ''");
                }
                // When hosClient was created by the version 34 step, it already has timeZone, so
                // this case returns without the trailing statement.
                if (!this.isFieldExist(db, "hosClient", "timeZone")) {
                    sql = "ALTER TABLE hosClient ADD timeZone text not null default '-1'";
                    break;
                }
                return;
            case 37:
                if (!this.isFieldExist(db, "hosClient", "canadaEnabled")) {
                    db.execSQL("ALTER TABLE hosClient ADD canadaEnabled integer not null default 0");
                }
                if (!this.isFieldExist(db, "driver", "canadaEnabled")) {
                    sql = "ALTER TABLE driver ADD canadaEnabled integer not null default 0";
                    break;
                }
                return;
            case 38:
                if (!this.isFieldExist(db, "dvirReport", "DefectiveItems")) {
                    sql = "ALTER TABLE dvirReport ADD DefectiveItems text not null default ''";
                    break;
                }
                return;
            case 39:
                if (!this.isFieldExist(db, "hosClient", "workOrderEnabled")) {
                    sql = "ALTER TABLE hosClient ADD workOrderEnabled integer not null default 0";
                    break;
                }
                return;
            case 40:
                if (!this.isFieldExist(db, "vehicleProfile", "trailerNumber_3")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD trailerNumber_3 text default ''");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "trailerVin_3")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin_3 text default ''");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "trailerLicensePlate_3")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate_3 text default ''");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "trailerRegistration_3")) {
                    sql = "ALTER TABLE vehicleProfile ADD trailerRegistration_3 text default ''";
                    break;
                }
                return;
            case 41:
                if (!this.isFieldExist(db, "driverAcum", "vio72Off")) {
                    db.execSQL("ALTER TABLE driverAcum ADD vio72Off integer not null default 0");
                }
                if (!this.isFieldExist(db, "driverAcum", "off24HTimestamp2")) {
                    db.execSQL("ALTER TABLE driverAcum ADD off24HTimestamp2 long not null default 0");
                }
                if (!this.isFieldExist(db, "driverAcum", "off24HTimestamp3")) {
                    sql = "ALTER TABLE driverAcum ADD off24HTimestamp3 long not null default 0";
                    break;
                }
                return;
            case 42:
                if (!this.isFieldExist(db, "driver", "takeDVIRPhotoEnabled")) {
                    db.execSQL("ALTER TABLE driver ADD takeDVIRPhotoEnabled integer not null default 1");
                }

                if (!this.isFieldExist(db, "driver", "dvirAccess")) {
                    sql = "ALTER TABLE driver ADD dvirAccess integer not null default 1";
                    break;
                }
                return;

            case 43:
                if (!this.isFieldExist(db, "dvirReport", "ReportType")) {
                    db.execSQL("ALTER TABLE dvirReport ADD ReportType integer not null default 1");
                }

                if (!this.isFieldExist(db, "dvirReport", "ReportProgress")) {
                    db.execSQL("ALTER TABLE dvirReport ADD ReportProgress integer not null default 2");
                }

                if (!this.isFieldExist(db, "dvirReport", "TimeElapsed")) {
                    db.execSQL("ALTER TABLE dvirReport ADD TimeElapsed integer not null default 0");
                }

                if (!this.isFieldExist(db, "dvirReport", "LastInspector")) {
                    db.execSQL("ALTER TABLE dvirReport ADD LastInspector integer not null default 1");
                }

                if (!this.isFieldExist(db, "dvirReport", "formTemplate")) {
                    db.execSQL("ALTER TABLE dvirReport ADD formTemplate text not null default ''");
                }

                if (!this.isFieldExist(db, "dvirReport", "additionalDataReport")) {
                    db.execSQL("ALTER TABLE dvirReport ADD additionalDataReport text not null default ''");
                }

                if (!this.isFieldExist(db, "dvirReport", "hosDVIRReportId")) {
                    db.execSQL("ALTER TABLE dvirReport ADD hosDVIRReportId integer not null default 0");
                }

                if (!this.isFieldExist(db, "driver", "shortHaul")) {
                    db.execSQL("ALTER TABLE driver ADD shortHaul integer not null default 0");
                }

                if (!this.isFieldExist(db, "driver", "shortHaulTimestamp")) {
                    db.execSQL("ALTER TABLE driver ADD shortHaulTimestamp long not null default 0");
                }

                if (!this.isFieldExist(db, "violation", "hosRuleSetId")) {
                    db.execSQL("ALTER TABLE violation ADD hosRuleSetId integer not null default 0");
                }

                if (!this.isFieldExist(db, "violation", "jurisdictionCode")) {
                    // The default 3 matches the one in the violation table created for version 32.
                    sql = "ALTER TABLE violation ADD jurisdictionCode integer not null default 3";
                    break;
                }
                return;
            case 44:
                if (!this.isFieldExist(db, "driver", "hosAccountId")) {
                    db.execSQL("ALTER TABLE driver ADD hosAccountId integer not null default 0");
                }
                if (!this.isFieldExist(db, "driver", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE driver ADD hosHomeBaseId integer not null default 0");
                }
                if (!this.isFieldExist(db, "header", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE header ADD hosHomeBaseId integer not null default 0");
                }
                if (!this.isFieldExist(db, "assets", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE assets ADD hosHomeBaseId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosHomeBaseId integer not null default 0");
                }
                if (!this.isFieldExist(db, "assets", "hosAccountId")) {
                    db.execSQL("ALTER TABLE assets ADD hosAccountId integer not null default 0");
                }

                // There is no IF NOT EXISTS, so the statement run after the switch throws when
                // table_home_base already exists.
                sql = "CREATE TABLE table_home_base" +
                        " (hosHomeBaseId integer PRIMARY KEY AUTOINCREMENT," +
                        " homeBaseName text not null default ''," +
                        " homeBaseLatitude double not null default 0 ," +
                        " homeBaseLongitude double not null default 0 ," +
                        " homeBaseAddress text not null default '')";
                break;
            case 45:
                // table_document is dropped and rebuilt with every column, so earlier rows are
                // lost. Version 46 then finds all its table_document columns already present.
                db.execSQL("DROP TABLE IF EXISTS table_document");
                db.execSQL("CREATE TABLE table_document" +
                        " (localDocumentId integer PRIMARY KEY AUTOINCREMENT," +
                        " hosDocumentId integer not null default 0," +
                        " documentType integer not null default 7," +
                        " referenceNumber text not null default ''," +
                        " notes text not null default ''," +
                        " fileName text not null default ''," +
                        " timestamp long not null default 0," +
                        " hosDriverId integer not null default 0," +
                        " location text not null default ''," +
                        " hosClientId integer not null default 0," +
                        " hosAccountId integer not null default 0," +
                        " latitude double not null default 0," +
                        " longitude double not null default 0," +
                        " file text not null default ''," +
                        " status integer not null default 0," +
                        " canEdit integer not null default 1," +
                        " serverTimestamp long not null default 0," +
                        " documentOrigin integer not null default 0," +
                        " filePath text not null default ''" +
                        " )");
                // sql_otro still holds the fuelReceipt drop here, and the break leaves sql at its
                // initial CREATE. This version therefore ends with fuelReceipt dropped and rebuilt
                // empty, after table_document.
                db.execSQL(sql_otro);
                break;

            case 46:
                if (!this.isFieldExist(db, "assets", "defaultCustomDVIRTemplateId")) {
                    db.execSQL("ALTER TABLE assets ADD defaultCustomDVIRTemplateId integer not null default 0");
                }
                if (!this.isFieldExist(db, "assets", "isCustomDVIRTemplateRestricted")) {
                    db.execSQL("ALTER TABLE assets ADD isCustomDVIRTemplateRestricted integer not null default 0");
                }
                if (!this.isFieldExist(db, "assets", "hosAssetSubTypeId")) {
                    db.execSQL("ALTER TABLE assets ADD hosAssetSubTypeId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "defaultCustomDVIRTemplateId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD defaultCustomDVIRTemplateId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "isCustomDVIRTemplateRestricted")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD isCustomDVIRTemplateRestricted integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "hosAssetSubTypeId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosAssetSubTypeId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "hosHomeBaseId")) {
                    // The same column was already checked for version 44; the guard keeps this
                    // step harmless when it is present.
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosHomeBaseId integer not null default 0");
                }

                db.execSQL("DROP TABLE IF EXISTS hosAssetSubTypes");
                db.execSQL("CREATE TABLE hosAssetSubTypes(" +
                        "hosAssetSubTypeId integer not null default 0, " +
                        "hosAssetSubTypeName text not null default ''," +
                        "hosAssetTypeId integer not null default 0," +
                        "language integer not null default 0)");

                // These four CREATE statements have no IF NOT EXISTS and no preceding DROP, so the
                // case throws if any of these tables already exists. Only hosAssetSubTypes is
                // dropped first.
                db.execSQL("CREATE TABLE customDVIRTemplate(" +
                        "customDVIRTemplateId integer not null default 0, " +
                        "customDVIRTemplateName text not null default ''," +
                        "hosClientId integer not null default 0,"+
                        "hosAccountId integer not null default 0,"+
                        "hosAssetTypeId integer not null default 0," +
                        "active integer not null default 0," +
                        "lastUpdate long not null default 0," +
                        "language integer not null default 0)");

                db.execSQL("CREATE TABLE customItem(" +
                        "itemId integer not null default 0," +
                        "text text not null default ''," +
                        "customDVIRTemplateId integer not null default 0,"+
                        "active integer not null default 0,"+
                        "hosAssetTypeId integer not null default 0," +
                        "lastUpdate long not null default 0," +
                        "isMajor integer not null default 0," +
                        "parentId integer not null default 0)");

                db.execSQL("CREATE TABLE templateByTypeSubType(" +
                        "template integer not null default 0," +
                        "type integer not null default 0," +
                        "subtype integer not null default 0)");

                db.execSQL("CREATE TABLE templateItemByTypeSubType(" +
                        "item integer not null default 0," +
                        "type integer not null default 0," +
                        "subtype integer not null default 0)");


                // A table_document created by version 45 already has all of these columns, so each
                // check skips its ALTER there.
                if (!this.isFieldExist(db, "table_document", "hosClientId")) { db.execSQL("ALTER TABLE table_document ADD hosClientId integer not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "hosAccountId")) { db.execSQL("ALTER TABLE table_document ADD hosAccountId integer not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "latitude")) { db.execSQL("ALTER TABLE table_document ADD latitude double not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "longitude")) { db.execSQL("ALTER TABLE table_document ADD longitude double not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "file")) { db.execSQL("ALTER TABLE table_document ADD file text not null default ''"); }
                if (!this.isFieldExist(db, "table_document", "status")) { db.execSQL("ALTER TABLE table_document ADD status integer not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "canEdit")) { db.execSQL("ALTER TABLE table_document ADD canEdit integer not null default 1"); }
                if (!this.isFieldExist(db, "table_document", "serverTimestamp")) { db.execSQL("ALTER TABLE table_document ADD serverTimestamp long not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "documentOrigin")) { db.execSQL("ALTER TABLE table_document ADD documentOrigin integer not null default 0"); }
                // Only filePath decides between break and return; the checks above have already
                // run.
                if (!this.isFieldExist(db, "table_document", "filePath")) {
                    sql = "ALTER TABLE table_document ADD filePath text not null default ''";
                    break;
                }
                return;

            case 47:
                // Fills hosAssetSubTypes, which version 46 created, before fuelReceipt is rebuilt.
                FillAssetSubtypesTable(db);

                // The drop and create run directly, so fuelReceipt is rebuilt even when this case
                // returns below. When it breaks instead, the statement after the switch is the
                // fuelType ALTER, not the default CREATE.
                db.execSQL("DROP TABLE IF EXISTS fuelReceipt");
                db.execSQL("CREATE TABLE fuelReceipt" +
                        " (fuelReceiptId integer PRIMARY KEY AUTOINCREMENT, " +
                        "hosFuelReceiptId integer not null default 0, " +
                        "mobileId text not null default '', " +
                        "timestamp long not null default 0, " +
                        "hosClientId integer not null default 0 , " +
                        "hosAccountId integer not null default 0 , " +
                        "hosDriverId integer not null default 0, " +
                        "hosCoDriverId integer not null default 0, " +
                        "tractorNumber text not null default ''," +
                        "tractorVin text not null default '' ," +
                        "hosAssetId integer not null default 0 ," +
                        "vehicleMiles double not null default 0 , " +
                        "address text not null default '' ," +
                        "city text not null default '' ," +
                        "state text not null default '' ," +
                        "latitude double not null default 0 , " +
                        "longitude double not null default 0 , " +
                        "fuelType integer not null default 0 , " +
                        "referenceNumber text not null default '' , " +
                        "fuelPurchased double not null default 0 , " +
                        "fuelExpenses double not null default '0', " +
                        "receipt text not null default '' , " +
                        "notes text not null default '', " +
                        "status integer not null default 0, " +
                        "canEdit integer not null default 0, " +
                        "serverTimestamp long not null default 0, " +
                        "documentOrigin integer not null default 0, " +
                        "filePath text not null default '', " +
                        "fileName text not null default '', " +
                        "gasUnit integer not null default 1, " +
                        "currencyUnit integer not null default 1 " +
                        ")");

                if (!this.isFieldExist(db, "assets", "fuelType")) { db.execSQL("ALTER TABLE assets ADD fuelType integer not null default 0"); }
                if (!this.isFieldExist(db, "vehicleProfile", "fuelType")) {
                    sql = "ALTER TABLE vehicleProfile ADD fuelType integer not null default 0";
                    break;
                }
                return;

            default:
                return;

        }
        db.execSQL(sql);
    }
}
