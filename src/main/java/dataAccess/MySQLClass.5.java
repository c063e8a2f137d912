package dataAccess;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.CMV;
import modelClasses.DriverCMV;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import utils.Utils;

/**
 * Read-only queries over the local SQLite store. Every method reports failures to Crashlytics and
 * returns an empty list or null instead of throwing.
 */
public class MySQLClass extends SQLiteOpenHelper {

	/**
	 * Returns the subtypes for one language, ordered by id. An assetTypeId of 2 drops the type
	 * filter, so subtypes of every type are returned.
	 */
	public List<AssetSubtype> GetAllAssetSubtypes(int assetTypeId, int language) {
		List<AssetSubtype> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "select * from hosAssetSubTypes where language = " + language;
			if (assetTypeId != 2) {
				query += " and hosAssetTypeId = " + assetTypeId;
			}
			query += " order by hosAssetSubTypeId ASC";

			cursor = db.rawQuery(query, null);

			// moveToFirst is false on an empty result, so the loop never runs and the empty list
			// is returned.
			if (cursor.moveToFirst()) {
				do {
					AssetSubtype entity = new AssetSubtype();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			// The cursor is still null if opening the database or rawQuery threw, so it is closed
			// only when it was created.
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssetSubtypes: ", e.getMessage());
		}
		// After a failure the rows read before the exception are still returned, so a partial list
		// looks the same as a complete one.
		return data;
	}

	public List<Asset> GetAllAssets() {
		List<Asset> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from assets";
			query += " order by assetId ASC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Asset entity = new Asset();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssets: ", e.getMessage());
		}
		return data;
	}

	public List<Asset> GetAllAssetsByHosHomeBase(int hosHomeBaseId) {
		List<Asset> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// There is no order by here, so the row order is whatever SQLite yields.
			String query = "select * from assets where hosHomeBaseId = " + hosHomeBaseId;

			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Asset entity = new Asset();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssets: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Returns the direct children of one item, ordered by itemId. A parentId of 0 yields the
	 * top-level items of every template, not just one.
	 */
	public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByParent(int parentId) {
		ArrayList<CustomDVIRItem> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from customItem where parentId = " + String.valueOf(parentId);
			query += " order by itemId ASC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					CustomDVIRItem entity = new CustomDVIRItem();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRItemsByTemplateId: ", e.getMessage());
		}
		return data;
	}

	public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByTemplateIdWithOutParent(int customDVIRTemplateId) {
		ArrayList<CustomDVIRItem> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from customItem where customDVIRTemplateId = " + String.valueOf(customDVIRTemplateId);
			// Top-level items are the rows whose parentId is 0.
			query += " and parentId = 0";
			query += " order by itemId ASC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					CustomDVIRItem entity = new CustomDVIRItem();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRItemsByTemplateId: ", e.getMessage());
		}
		return data;
	}

	public List<CustomDVIRTemplate> GetAllCustomDVIRTemplates(int hosAssetTypeId, int hosAssetSubTypeId, int language) {
		List<CustomDVIRTemplate> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select a.customDVIRTemplateId, a.customDVIRTemplateName, a.hosClientId, a.hosAccountId, a.hosAssetTypeId, a.active, a.lastUpdate, a.language" +
					" from customDVIRTemplate a";
			query += " inner join templateByTypeSubType b on a.customDVIRTemplateId = b.template";
			query += " inner join hosAssetSubTypes c on c.hosAssetSubTypeId = b.subtype";
			query += " where a.active = 1";
			query += " and (a.hosAssetTypeId = " + hosAssetTypeId + " and b.subtype = " + hosAssetSubTypeId + ")";
			query += " or a.hosAssetTypeId = 2";
			// The group by lists every selected column, so it collapses the duplicate rows the two
			// joins produce when a template maps to several subtype rows.
			query += " group by a.customDVIRTemplateId, a.customDVIRTemplateName, a.hosClientId, a.hosAccountId, a.hosAssetTypeId, a.active, a.lastUpdate, a.language";
			query += " order by a.hosAssetTypeId ASC";

			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					CustomDVIRTemplate entity = new CustomDVIRTemplate();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRTemplates: ", e.getMessage());
		}
		return data;
	}

	public List<DriverCMV> GetAllDriversCMV() {
		List<DriverCMV> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from driverCMV";
			query += " order by driverId ASC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					DriverCMV entity = new DriverCMV();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllDriversCMV: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Returns events whose timestamp is within start and end, both inclusive. The driver's own
	 * events of the listed types match, and so do eventType 7 rows with code 1 or 2 for this
	 * mobileId whatever their driver.
	 */
	public List<Event> GetAllEventsByDriverForExportELDDataCanada(int driverId, String mobileId, long start, long end) {
		List<Event> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// The where clause is built first and the select is prefixed at 243, so it must start
			// with a space.
			String query = " Where timestamp >= " + String.valueOf(start) + " and timestamp <= " + String.valueOf(end);

			query += " and (";
			query += "((hosDriverId = " + String.valueOf(driverId) + " and ((eventType in (1, 2, 3 ,4, 5, 20, 21, 22) or (eventType = 7 and (eventCode = 3 or eventCode = 4)))))";
			query += " or (eventType = 7 and (eventCode = 1 or eventCode = 2) and mobileId = ?))";
			query += ")";

			query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + query;
			query += " order by timestamp asc";

			// mobileId is the only bound value, for the single ? in the clause. String.valueOf
			// turns a null mobileId into the text "null" rather than binding null.
			cursor = db.rawQuery(query, new String[]{String.valueOf(mobileId)});

			if (cursor.moveToFirst()) {
				do {
					Event entity = new Event();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsByDriverAndELDForExportELDData: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Finds an asset by number plus every optional field that is non-null and non-blank.
	 * homeBaseId applies only when positive. VINs are compared with dashes removed on both sides,
	 * so "1AB-23" matches a stored "1AB23". Returns null when nothing matches.
	 */
	public Asset GetAssetByFields(int homeBaseId, String assetNumber, String assetVin, String assetPlate, String assetRegistrationState) {
		Asset data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			List<String> args = new ArrayList<>();
			String query = "select * from assets where number = ?";
			// The number is always the first bound value. A null number is bound as the text
			// "null".
			args.add(String.valueOf(assetNumber));
			if (homeBaseId > 0) {
				query += " and hosHomeBaseId = " + homeBaseId;
			}
			if (assetVin != null && !assetVin.trim().isEmpty()) {
				query += " and Replace(vin, '-','') = ?";
				args.add(assetVin.replace("-", ""));
			}
			if (assetPlate != null && !assetPlate.trim().isEmpty()) {
				query += " and plate = ?";
				args.add(assetPlate);
			}
			if (assetRegistrationState != null && !assetRegistrationState.trim().isEmpty()) {
				query += " and registrationState = ? LIMIT 1 ";
				args.add(assetRegistrationState);
			}
			// The values are appended to args in the same order their ? placeholders are added to
			// the query, and that order must stay in step.
			cursor = db.rawQuery(query, args.toArray(new String[0]));

			if (cursor.moveToFirst()) {
				do {
					// only a fully converted row replaces the previous result
					Asset entity = new Asset();
					entity.ConvertToEntity(cursor);
					data = entity;
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetByFields: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Returns null when no asset has this id.
	 */
	public Asset GetAssetById(int assetId) {
		Asset data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from assets where assetId = " + String.valueOf(assetId) + " LIMIT 1 ";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					// only a fully converted row replaces the previous result
					Asset entity = new Asset();
					entity.ConvertToEntity(cursor);
					data = entity;
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetById: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Returns null when the id has no row in that language.
	 */
	public AssetSubtype GetAssetSubtypeById(int assetSubTypeId, int language) {
		AssetSubtype data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from hosAssetSubTypes where hosAssetSubTypeId = " + assetSubTypeId;
			query += " and language = " + language + " LIMIT 1 ";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					// only a fully converted row replaces the previous result
					AssetSubtype entity = new AssetSubtype();
					entity.ConvertToEntity(cursor);
					data = entity;
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetSubtypeById: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Returns the latest active event strictly before time with a nonzero eventCode. A driverId
	 * below 0 drops the driver filter, and a null or empty tractorNumber drops the mobileId
	 * filter. moreEventTypes goes into the query as a raw comma-separated list, such as "1,2".
	 */
	public Event GetBeforeEvent(int driverId, String tractorNumber, String moreEventTypes, long time) {
		Cursor cursor = null;
		Event data = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE eventStatus =  " + String.valueOf(EventStatus.ACTIVE.ordinal());
			query += " and timestamp < " + String.valueOf(time);
			query += " and eventCode != 0 ";
			if (moreEventTypes != null && moreEventTypes.length() > 0) {
				query += " and eventType in (" + moreEventTypes + ")";
			}
			if (driverId > -1) {
				query += "  AND hosDriverId = " + String.valueOf(driverId);
			}
			// args stays null when no placeholder is added, so the number of bound values always
			// matches the placeholders.
			String[] args = null;
			if (tractorNumber != null && tractorNumber.length() > 0) {
				query += "  AND mobileId = ? ";
				args = new String[]{tractorNumber};
			}
			query += " order by h.timestamp DESC";
			query += " LIMIT 1";

			cursor = db.rawQuery(query, args);
			if (cursor.moveToFirst()) {
				data = new Event();
				data.ConvertToEntity(cursor);
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetBefore: ", e.getMessage());
		}
		return data;

	}

	/**
	 * Same as GetBeforeEvent, with an extra filter on hosAssetId that applies when assetId is 0 or
	 * more.
	 */
	public Event GetBeforeEventByTractor(int driverId, String tractorNumber, String moreEventTypes, long time, int assetId) {
		Cursor cursor = null;
		Event data = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE eventStatus =  " + EventStatus.ACTIVE.ordinal();
			query += " and timestamp < " + time;
			query += " and eventCode != 0 ";
			if (moreEventTypes != null && moreEventTypes.length() > 0) {
				query += " and eventType in (" + moreEventTypes + ")";
			}
			if (assetId > -1) {
				query += "  AND hosAssetId = " + assetId;
			}
			if (driverId > -1) {
				query += "  AND hosDriverId = " + driverId;
			}
			String[] args = null;
			if (tractorNumber != null && tractorNumber.length() > 0) {
				query += "  AND mobileId = ? ";
				args = new String[]{tractorNumber};
			}
			query += " order by h.timestamp DESC";
			query += " LIMIT 1";

			cursor = db.rawQuery(query, args);
			if (cursor.moveToFirst()) {
				data = new Event();
				data.ConvertToEntity(cursor);
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetBefore: ", e.getMessage());
		}
		return data;

	}

	/**
	 * getColumnIndex returns -1 for a missing column. The names read below are exactly the columns
	 * and alias selected at 454.
	 */
	@SuppressLint("Range")
	public List<CMV> GetCMVs(int driverId, String moreEventTypes, long start, long end) {
		List<CMV> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			String query = "SELECT DISTINCT tractorNumber, replace(tractorVin, '-', '') as tractorVin" +
					" FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
			query += " where hosDriverId = " + String.valueOf(driverId);
			query += " and eventType in (" + moreEventTypes + ")";
			query += " and eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());
			query += " and timestamp >= " + String.valueOf(start);
			query += " and timestamp <= " + String.valueOf(end);
			query += " order by timestamp DESC";

			cursor = db.rawQuery(query,null);
			if (cursor.moveToFirst()) {
				do {
					CMV cmv = new CMV();

					cmv.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
					// This query selects no trailer number, so it is set to empty.
					cmv.setTrailerNumber("");
					cmv.setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));

					data.add(cmv);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCMVs: ", e.getMessage());
		}

		return data;
	}

	/**
	 * Returns the driver's events with the requested-change status, oldest first.
	 */
	public List<Event> GetCarrierEditEvents(int driverId) {
		List<Event> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String eventTypes = "'" + String.valueOf(EventType.DUTY_STATUS.ordinal()) + "'";
			eventTypes += ",'" + String.valueOf(EventType.ALLOWED_CONDITIONS.ordinal()) + "'";

			String actionTypes = "'" + String.valueOf(EventTypeAction.ADD_DUTY_STATUS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.DELETE_DUTY_STATUS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) + "'";

			String status = String.valueOf(EventStatus.ACTIVE.ordinal());
			status = "'" + String.valueOf(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal()) + "'";

			String origins = "'" + String.valueOf(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) + "'";

			String query = "  WHERE hosDriverId = " + String.valueOf(driverId);
			// The first branch matches duty status and allowed-conditions events whose edit was
			// requested by another driver. The second matches the listed action types with the
			// same status, whatever their origin.
			query += " AND ((eventType in (" + eventTypes + ") AND eventStatus = " + status + " AND eventOrigin = " + origins + ")"; //TYPE DUTY_STATUS ALLOWED_CONDITIONS
			query += " or (eventType in (" + actionTypes + ") AND eventStatus = " + status + ")";
			query += ")";

			query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + query;
			query += " order by timestamp ASC";

			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					Event entity = new Event();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCarrierEditEvents: ", e.getMessage());
		}
		return data;
	}
}
