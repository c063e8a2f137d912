package dataAccess;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.document.Document;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCReport;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.HOSTransfer;
import utils.Utils;

/**
 * Each method opens the writable database inside its own try block. A failure to open the
 * database, or an exception while building the values, is caught here and never reaches the
 * caller. SQLiteDatabase.insert does not throw on a refused row; it returns -1. A constraint
 * failure therefore passes the catch and shows only in the returned or logged id.
 */
public class MySQLClass extends SQLiteOpenHelper
{
	
	
	
	
	public void AddAsset(Asset item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			db.insert("assets", null, values);			
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAsset: ",e.getMessage());
		}
	}
	
	
	public void AddAssetSubType(AssetSubtype item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			// The logged id is -1 when the insert was refused.
			long id = db.insert("hosAssetSubTypes", null, values);
			Log.d("ContentValues", "AddAssetSubType: " + id);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAssetSubtype: ",e.getMessage());
		}
	}
	
	
	public void AddCoDriver(CoDriverReport item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			db.insert("coDriver", null, values);				
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCoDriver: ",e.getMessage());
		}
	}
	
	
	public void AddCustomDVIRItem(CustomDVIRItem item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			// The logged id is -1 when the insert was refused.
			long id = db.insert("customItem", null, values);
			Log.d("ContentValues", "AddCustomDVIRItem: " + id);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCustomDVIRItem: ",e.getMessage());
		}
	}
	
	public void AddCustomDVIRTemplate(CustomDVIRTemplate item){	
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			long result = db.insert("customDVIRTemplate", null, values);		
			Log.d("ContentValues", "AddCustomDVIRTemplate: " + result);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCustomDVIRTemplate: ",e.getMessage());
		}
	}

	/**
	 * dtcReportId ties this row to a dtcReport row, so the parent must be inserted first and its
	 * id passed in. The values 0 and -1 are failure results of AddDTCReport, not row ids.
	 */
	public void AddDTCCodeReport(int IdDTCReport ,DTCCodeReport item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("dtcReportId", IdDTCReport);
			values.put("dtcCode", item.getDtcCodeId());
			values.put("dtcCodeName", item.getDtcCodeName());
			values.put("dtcFMIId", item.getFmi());
			values.put("dtcFMIDesc", item.getFmiDesc());
			values.put("dtcCount", item.getCount());
			values.put("timestamp", item.getTimestamp());


			db.insert("dtcCodeReport", null, values);
		}catch (Exception e){

		}

	}
	/**
	 * Returns the new dtcReport row id. It returns 0 if an exception was caught and -1 if the
	 * insert was refused; exceptions here are not reported anywhere.
	 */
	public int AddDTCReport(DTCReport item){

		int id=0;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("timestamp", item.getTimestamp());
			values.put("hosDriverId", item.getHosDriverId());
			values.put("hosCoDriverId", item.getHosCoDriverId());
			values.put("tractorVin", item.getTractorVin());
			values.put("tractorNumber", item.getTractorNumber());
			values.put("hosClientId", item.getHosClientId());
			values.put("busType", item.getBusType());

			// The long row id is narrowed to int, so an id of 2147483648 would come back as
			// -2147483648.
			id = (int)db.insert("dtcReport", null, values);

		}catch (Exception e)
		{

		}
		return id;

	}

	/**
	 * Returns the new row id, 0 when an exception was caught, and -1 when the insert was refused.
	 * Callers must treat both 0 and -1 as failure.
	 */
	public int AddDVIRReport(ReportService item){
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues val = item.ConvertToValues();
			result = db.insert("dvirReport", null, val);
			return (int) result;
		}catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the new row id, or -1 both for a caught exception and for a refused insert.
	 */
	public int AddDocument(Document item){
		long result;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues val = item.ConvertToValues();
			result = db.insert("table_document", null, val);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDocument: ",e.getMessage());
			return -1;
		}
		return (int) result;
	}
	
	
	public void AddDriver(Driver item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();	
			ContentValues values = item.ConvertToValues();
			long id = db.insert("driver", null, values);
			Log.d("ContentValues", "AddDriver: " + id);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriver: ",e.getMessage());
		}
	}
	
	
	public void AddDriverAcum(DriverAcum item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();	
			ContentValues values = item.ConvertToValues();
			db.insert("driverAcum", null, values);		
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriverAcum: ",e.getMessage());
		}
	}
	
	public void AddDriverCMV(DriverCMV item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();	
			ContentValues values = item.ConvertToValues();
			db.insert("driverCMV", null, values);		
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriverCMV: ",e.getMessage());
		}
	}

	/**
	 * Only the three listed columns are written; any other column takes its schema default.
	 */
	public void AddECMLinkUpgrade(ECMLinkUpgrade item)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("checkTimestamp", item.getCheckTimestamp());
			values.put("numberTries", item.getNumberTries());
			values.put("upgradeAvailable", item.getUpgradeAvailable());

			db.insert("ecmLinkUpgrade", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddECMLinkUpgrade: ",e.getMessage());
		}

	}


	/**
	 * Only the listed columns are written; any other eld column takes its schema default.
	 */
	public void AddELD(ELD item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("operatingMode", item.getOperatingMode());
			values.put("configured", item.getConfigured());
			values.put("language", item.getLanguage());
			values.put("mobileId", item.getMobileId());
			values.put("odometer_delta", item.getOdometerDelta());
			values.put("device_address", item.getDeviceAddress());
			values.put("device_name", item.getDeviceName());
			values.put("log_ecm_data", item.getLogEcmData());
			values.put("automatic_location", item.getAutomaticLocation());
			values.put("version_app", item.getAppVersion());
			values.put("version_timestamp", item.getTimestampVersion());
			values.put("forceECMLinkConnection", item.getForceECMLinkConnection());
			values.put("last_sequence_id",item.getLastSequenceId());

			db.insert("eld", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddELD: ",e.getMessage());
		}
	}
	
	/**
	 * Errors from this method are reported under the AddDutyStatus tag.
	 */
	public void AddEvent(Event event){	
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = event.ConvertToValues();
			db.insert("event", null, values);		
		}catch (Exception e){					
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDutyStatus: ",e.getMessage());
		}
	}
	
	/**
	 * Returns the new row id, or -1 both for a caught exception and for a refused insert.
	 */
	public int AddFuelReceipt(FuelReceipt item){
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues val = item.ConvertToValues();
			result = db.insert("fuelReceipt", null, val);
		}catch (Exception e){
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddFuelReceipt: ",e.getMessage());
			return -1;
		}
		return (int) result;	
	}


	public void AddHOSTransfer(HOSTransfer itemList)
	{
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues val = itemList.ConvertToValues();
			db.insert("hosTransfer", null, val);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHOSTransfer: ",e.getMessage());
		}
	}
	
	/**
	 * Returns the new header row id, 0 on a caught exception, or -1 on a refused insert.
	 */
	public int AddHeader(Header item){
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToHeaderValues();
			// the row id is left to the database
			values.remove("hosHeaderId");
			result = db.insert("header", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHeader: ",e.getMessage());
			return 0;		
		}	
		return (int) result;									
	}
	
	/**
	 * Errors from this method are reported under the AddDutyStatus tag.
	 */
	public void AddHomeBase(HomeBase item){	
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			db.insert("table_home_base", null, values);	
		}catch (Exception e){					
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDutyStatus: ",e.getMessage());	
		}
	}
	
	
	public void AddHosClient(HosClient item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			long id = db.insert("hosClient", null, values);
			Log.d("ContentValues", "AddHosClient: " + id);
		}catch (Exception e){
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHosClient: ",e.getMessage());
		}
	}
	
	
	public void AddNotification(Notification item){	
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("hosDriverId", item.getHOSDriverId());
			values.put("occurrenceTime", item.getOccurrenceTime());
			values.put("subject", item.getSubject());
			values.put("body", item.getBody());
			db.insert("notification", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddNotification: ",e.getMessage());
		}						
	}	
	
	/**
	 * Returns the new schedule row id, 0 on a caught exception, or -1 on a refused insert.
	 */
	public int AddSchedule(Schedule item){
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			// the row id is left to the database
			values.remove("id");
			result = db.insert("schedule", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddSchedule: ",e.getMessage());
			return 0;		
		}	
		return (int) result;	
	}
	
	public void AddShipment(Shipment item){		
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			db.insert("shipment", null, values);
		}catch (Exception e){					
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddShipment: ",e.getMessage());
		}
	}	
	
	public void AddTemplateByTypeAndSubtype(TemplateByTypeAndSubtype item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();		
			long result = db.insert("templateByTypeSubType", null, values);		
			Log.d("ContentValues", "AddTemplateByTypeAndSubtype: " + result);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddTemplateByTypeAndSubtype: ",e.getMessage());
		}
	}
	
	public void AddTransfer(Transfer item){	
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("hosDriverId", item.getHosDriverId());
			values.put("mobileId", item.getMobileId());
			values.put("data", item.getData());
			values.put("motive", item.getMotive());
			values.put("timestamp", item.getTimestamp());
			values.put("task", item.getTask());		
			db.insert("transfer", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddTransfer: ",e.getMessage());
		}
	}
	
	
	/**
	 * The profile is written column by column, and any column not put here gets its schema
	 * default.
	 */
	public void AddVehicleProfile(VehicleProfile item){
		try{	
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("tractorNumber", item.getTractorNumber());
			values.put("trailerNumber", item.getTrailerNumber());
			values.put("tractorVin", item.getTractorVin());
			values.put("tractorLicensePlate", item.getTractorLicensePlate());	
			values.put("tractorRegistration", item.getTractorRegistration());
			values.put("trailerVin", item.getTrailerVin());
			values.put("trailerLicensePlate", item.getTrailerLicensePlate());
			values.put("trailerRegistration", item.getTrailerRegistration());
			values.put("visualVehicleMile", item.getVisualVehicleMile());
			values.put("offsetVehicleMile", item.getOffsetVehicleMile());
			values.put("ecmVehicleMile", item.getEcmVehicleMiles());

			// A null last ECM reading or a null timestamp throws here. The catch then drops the
			// whole profile row, not just these two columns.
			values.put("lastVehicleMilesValue", item.getLastEcmVehicleMiles().getValue());
			values.put("lastVehicleMilesTimestamp", item.getLastEcmVehicleMiles().getTimestamp().getTime());

			values.put("trailerNumber_2", item.getTrailerNumber2());
			values.put("trailerVin_2", item.getTrailerVin2());
			values.put("trailerLicensePlate_2", item.getTrailerLicensePlate2());	
			values.put("trailerRegistration_2", item.getTrailerRegistration2());
			values.put("hosClientId", item.getHosClientId());
			values.put("hosAssetId", item.getHosAssetId());	
			values.put("trailerNumber_3", item.getTrailerNumber3());
			values.put("trailerVin_3", item.getTrailerVin3());
			values.put("trailerLicensePlate_3", item.getTrailerLicensePlate3());
			values.put("trailerRegistration_3", item.getTrailerRegistration3());
			values.put("hosHomeBaseId", item.getHosHomeBaseId());
			values.put("fuelType", item.getFuelType());
	
			// The logged id is -1 when the insert was refused.
			long result = db.insert("vehicleProfile", null, values);
			Log.d("ContentValues", "AddVehicleProfile: " + result);
		}catch (Exception e){			
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddVehicleProfile: ",e.getMessage());
			
		}		
	}
	
	/**
	 * Returns the new violation row id, 0 on a caught exception, or -1 on a refused insert.
	 */
	public int AddViolation(Violation item){	
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("hosDriverId", item.getHosDriverId());
			values.put("timestamp", item.getTimestamp());
			values.put("violationTimestamp", item.getViolationTimestamp());
			values.put("violationCode", item.getViolationCode());
			values.put("violation", item.getViolation());
			values.put("hosViolationId", item.getHosViolationId());
			values.put("hosRuleSetId", item.getHosRuleSetId());
			values.put("jurisdictionCode", item.getJurisdictionCode());
			result = db.insert("violation", null, values);
		}catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddViolation: ",e.getMessage());
			return 0;
		}
		return (int) result;
	}
	
	
	/**
	 * A null where clause removes every row in the table while the table itself stays. The same
	 * holds for the other DeleteAll methods without a where clause.
	 */
	public void DeleteAllAssetSubtypes() {
		try{
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("hosAssetSubTypes", null, null);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllAssetSubtypes: ",e.getMessage());
		}	    
	}
	
	public void DeleteAllAssets() {

		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("assets", null, null);	    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllAssets: ",e.getMessage());
		}
	}
	
	public void DeleteAllCoDriver() {

		try{
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("coDriver", null, null);	    
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCoDriver: ",e.getMessage());
		}
	}
	
	/**
	 * Removes every customItem row with this itemId, which may be more than one. Errors are
	 * reported under the DeleteAllCustomDVIRItems tag.
	 */
	public void DeleteAllCustomDVIRItemById(int itemId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "itemId= ? ";
			String[] whereArgs = new String[] { String.valueOf(itemId)};
			db.delete("customItem", where, whereArgs);		    
		} catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ",e.getMessage());
		}	    
	}
	
	public void DeleteAllCustomDVIRItems() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("customItem", null, null);		    
		} catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ",e.getMessage());
		}	    
	}
	
	/**
	 * Removes all items whose customDVIRTemplateId matches. Errors are reported under the
	 * DeleteAllCustomDVIRItems tag.
	 */
	public void DeleteAllCustomDVIRItemsByTemplateId(int customDVIRTemplateId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "customDVIRTemplateId= ? ";
			String[] whereArgs = new String[] { String.valueOf(customDVIRTemplateId)};
			db.delete("customItem", where, whereArgs);		    
		} catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ",e.getMessage());
		}	    
	}
	
	public void DeleteAllCustomDVIRTemplates() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("customDVIRTemplate", null, null);		    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRTemplates: ",e.getMessage());
		}	    
	}
	
	/**
	 * Exceptions here are dropped without a report, so callers get no sign that rows remain.
	 */
	public void DeleteAllDVIRReport() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("dvirReport", null, null);
		} catch (Exception e) {
		}	    
	}
	
	public void DeleteAllDriversCMV() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("driverCMV", null, null);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllDriversCMV: ",e.getMessage());
		}	    
	}
	
	/**
	 * Exceptions here are dropped without a report, so callers get no sign that rows remain.
	 */
	public void DeleteAllEvents() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("event", null, null);
		} catch (Exception e) {
		}	    
	}
	
	/**
	 * Exceptions here are dropped without a report, so callers get no sign that rows remain.
	 */
	public void DeleteAllHeaders() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("header", null, null);
		} catch (Exception e) {		
		}	    
	}
	
	public void DeleteAllHosClient() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("hosClient", null, null);	    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllHosClient: ",e.getMessage());
		}
	}
	
	public void DeleteAllTemplateByTypeSubtype() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("templateByTypeSubType", null, null);		    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllTemplateByTypeSubtype: ",e.getMessage());
		}
	}
	
	/**
	 * Matches on the template column, so every type and subtype mapping of that template is
	 * removed.
	 */
	public void DeleteAllTemplateByTypeSubtypeByTemplateId(int templateId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "template= ? ";
			String[] whereArgs = new String[] { String.valueOf(templateId)};
			db.delete("templateByTypeSubType", where, whereArgs);		    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllTemplateByTypeSubtypeByTemplateId: ",e.getMessage());
		}
	}
	
	public void DeleteAssetById(int assetId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "assetId= ? ";
			String[] whereArgs = new String[] { String.valueOf(assetId)};
			db.delete("assets", where, whereArgs);	    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAssetById: ",e.getMessage());
		}
	}	
	
	/**
	 * Matches on hosDriverId, so every coDriver row for that driver is removed.
	 */
	public void DeleteCoDriverById(int driverId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "hosDriverId= ? ";
			String[] whereArgs = new String[] { String.valueOf(driverId)};
			db.delete("coDriver", where, whereArgs);	    
		} catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteCoDriverById: ",e.getMessage());
		}
	}
	
	public void DeleteCustomDVIRTemplateById(int templateId) {	
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "customDVIRTemplateId= ? ";
			String[] whereArgs = new String[] { String.valueOf(templateId)};
			db.delete("customDVIRTemplate", where, whereArgs);	
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteCustomDVIRTemplateById: ",e.getMessage());
		}		    
	}

	/**
	 * Exceptions here are dropped without a report, so callers get no sign that rows remain.
	 */
	public void DeleteDTCCodeReport() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete("dtcCodeReport", null, null);
		} catch (Exception e) 	{
		}
	}

	/**
	 * Exceptions here are dropped without a report, so callers get no sign that rows remain.
	 */
	public void DeleteDTCReport() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete("dtcReport", null, null);
		} catch (Exception e) 	{
		}
	}
	/**
	 * Removes the dvirReport row whose DVIRReportId matches; exceptions are dropped without a
	 * report.
	 */
	public void DeleteDVIRReport(int id) {

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "DVIRReportId= ?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			db.delete("dvirReport", where, whereArgs);

		} catch (Exception e) {

		}
	}
	/**
	 * Returns the number of rows removed. A result of 0 means either no document had this id or an
	 * exception was caught, and the return value cannot tell the two apart.
	 */
	public int DeleteDocument(int id) {
		int result = 0;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "hosDocumentId= ?";
			String[] whereArgs = new String[] { String.valueOf(id)};
			result = db.delete("table_document", where, whereArgs);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDocument: ",e.getMessage());
		}
		return result;
	}
	
	
	/**
	 * Removes all documents of one driver and returns how many went. It returns 0 both when
	 * nothing matched and when an exception was caught.
	 */
	public int DeleteDocumentByDriverId(int id) {
		int result = 0;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "hosDriverId= ?";
			String[] whereArgs = new String[] { String.valueOf(id)};
			result = db.delete("table_document", where, whereArgs);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDocumentByDriverId: ",e.getMessage());			
		}
		return result;
	}
	
	
}
