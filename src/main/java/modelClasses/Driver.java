/*
 * Holds one driver's profile and settings, and moves it between four forms: a server
 * DriverResponse is copied in by ConvertResponseToValues, a database row is read by
 * ConvertToEntity and written back as ContentValues by ConvertToValues, and a small subset goes
 * out as JSON through ConvertToJSON. ConvertToEntity reads the same column names that
 * ConvertToValues writes, so a new field must be added to both for a stored row to round-trip. The
 * home base lives in a separate HomeBase object that both loaders fill field by field. TimeZone
 * and TimeZoneName turn the stored numeric zone code into a zone ID or a display name, and clone
 * and isEqual copy and compare whole drivers.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Field;

import modelClasses.responses.DriverResponse;

import org.json.JSONObject;

import utils.MySingleton;
import utils.Utils;

/**
 * Implements Cloneable so that clone can rely on Object.clone without it throwing.
 */
public class Driver implements Cloneable, Serializable
{
    private int         eldOperatingMode;
    private String      hosUserName;
    private String      firstName           = "";
    private String      lastName            = "";
    /**
     * Kept as text holding a numeric zone code, which TimeZone and TimeZoneName parse; for example
     * "3" or "3.0" both mean Pacific, and unparsable text falls back to Eastern.
     */
    private String      timeZone;
    private long        ruleSetTimestamp;
    private int         hosClientId         = 0;
    private int         hosDriverId         = 0;
    /**
     * A server refresh always blanks this, so only a database row or setHosPassword can give it a
     * value.
     */
    private String      hosPassword         = "";
    private int         ruleSet;
    private String      ruleSetName         = "";
    private int         active;
    private int         personalUse;
    private int         yardMove;
    private int         exemption;
    private int         logged;
    private String      licenseNumber       = "";
    private String      licenseState        = "";
    private int         startedLogin;
    private int         adverseConditions   = 0;
    private int         wiFi;
    /**
     * ConvertResponseToValues and ConvertToEntity write into this object rather than replacing it,
     * and a clone shares the same instance.
     */
    private HomeBase    homeBase            = new HomeBase();
    private int         starting24hTime;
    private int         distanceUnitCode;
    private int         fuelUnitCode;
    private int         allowExemptionSelection = 0;
    private int         jurisdictionCode    = 0;
    private String      reasonExemption     = "";
    /**
     * These flags are boxed Integers, so they can hold null if a response or setter supplies one;
     * the constructor starts them at 0 or 1.
     */
    private Integer     canadaEnabled;
    private Integer     takeDVIRPhotoEnabled;
    private Integer     dvirAccess;
    private Integer     shortHaulEnabled;
    private long        shortHaulTimestamp;
    private Integer     HOSAccountId;

    /**
     * Takes the initial license number from the device mobile id held by the shared singleton, so
     * a driver built here and never loaded still has one; loading from a response or a row
     * replaces it. The singleton must be ready before any Driver is constructed.
     */
    public Driver()
    {
        licenseNumber = MySingleton.getInstance().getMobileId();
        reasonExemption = "";
        canadaEnabled = 0;
        // The chained assignment sets both DVIR flags to 1, while the Canada and short haul flags
        // start at 0.
        dvirAccess = takeDVIRPhotoEnabled = 1;
        shortHaulEnabled = 0;
        shortHaulTimestamp = 0;
        HOSAccountId = 0;
    }

    /**
     * Marks the driver as an active, logged-in profile: active, startedLogin and logged are forced
     * to 1, and the password, adverse conditions and short haul values are reset. The rest comes
     * from the response. When a HomeBase is passed, its five fields are copied into this driver's
     * own HomeBase. Otherwise only the home base id comes from the response, and the address,
     * coordinates and name keep their earlier values. Exceptions are reported to Crashlytics and
     * swallowed, so fields set before the failing step keep their new values and later ones keep
     * their old ones.
     */
    public void ConvertResponseToValues(DriverResponse response, HomeBase homeBase)
    {
        try
        {
            this.setHosClientId(response.getHosClientId());
            this.setHosDriverId(response.getHosDriverId());
            this.setHosUserName(response.getHosUserName());
            this.setHosPassword("");
            this.setFirstName(response.getFirstName());
            this.setLastName(response.getLastName());
            this.setRuleSet(response.getRuleSet());
            this.setRuleSetName(response.getRuleSetName());
            this.setTimeZone(response.getTimeZone());
            this.setActive(1);
            this.setPersonalUse(response.getPersonalUse());
            this.setYardMove(response.getYardMove());
            this.setExemption(response.getExemption());
            this.setStartedLogin(1);
            this.setLicenseState(response.getLicenseState());
            this.setLicenseNumber(response.getLicenseNumber());
            this.setLogged(1);
            this.setEldOperatingMode(response.getEldOperatingMode());
            this.setDistanceUnitCode(response.getDistanceUnitCode());
            this.setFuelUnitCode(response.getFuelUnitCode());
            this.setStarting24hTime(response.getStarting24hTime());
            this.setAdverseConditions(0);
            this.setRuleSetTimestamp(response.getRuleSetTimestamp());
            this.setWiFi(response.getWiFi());
            if(homeBase != null)
            {
                // Copies the values rather than storing the passed reference, so later changes to
                // the argument do not reach this driver.
                this.homeBase.setHomeBaseAddress(homeBase.getHomeBaseAddress());
                this.homeBase.setHomeBaseLatitude(homeBase.getHomeBaseLatitude());
                this.homeBase.setHomeBaseLongitude(homeBase.getHomeBaseLongitude());
                this.homeBase.setHomeBaseName(homeBase.getHomeBaseName());
                this.homeBase.setHomeBaseId(homeBase.getHomeBaseId());
            }
            else
            {
                this.homeBase.setHomeBaseId(response.getHomeBaseId());
            }
            this.setAllowExemptionSelection(response.getAllowExemptionSelection());
            this.setJurisdictionCode(response.getJurisdictionCode());
            this.setReasonExemption(response.getReasonExemption());
            this.setCanadaEnabled(response.getCanadaEnabled());
            this.setTakeDVIRPhotoEnabled(response.getTakeDVIRPhotoEnabled());
            this.setDvirAccess(response.getDvirAccess());
            // Short haul is not taken from the response; every server refresh turns it off and
            // zeroes its timestamp.
            this.setShortHaulEnabled(0);
            this.setShortHaulTimestamp(0L);
            this.setHOSAccountId(response.getHOSAccountId());
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("Driver:ConvertResponseToValues: ", ex.getMessage());
        }
    }

    /**
     * Reads the current cursor row, which the caller must already have positioned. The Range
     * suppression silences the lint warning that getColumnIndex can return -1, so the query must
     * return every column named here. Column names follow the stored schema rather than the field
     * names: wiFi comes from "wifi", shortHaulEnabled from "shortHaul", the home base id from
     * "hosHomeBaseId" and the account id from "hosAccountId". Unlike ConvertResponseToValues,
     * flags such as active and logged come back exactly as stored.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        this.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        this.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        this.setHosUserName(cursor.getString(cursor.getColumnIndex("hosUserName")));
        this.setHosPassword(cursor.getString(cursor.getColumnIndex("hosPassword")));
        this.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        this.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        this.setRuleSet(cursor.getInt(cursor.getColumnIndex("ruleSet")));
        this.setRuleSetName(cursor.getString(cursor.getColumnIndex("ruleSetName")));
        this.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
        this.setActive(cursor.getInt(cursor.getColumnIndex("active")));
        this.setPersonalUse(cursor.getInt(cursor.getColumnIndex("personalUse")));
        this.setYardMove(cursor.getInt(cursor.getColumnIndex("yardMove")));
        this.setExemption(cursor.getInt(cursor.getColumnIndex("exemption")));
        this.setStartedLogin(cursor.getInt(cursor.getColumnIndex("startedLogin")));
        this.setLicenseState(cursor.getString(cursor.getColumnIndex("licenseState")));
        this.setLicenseNumber(cursor.getString(cursor.getColumnIndex("licenseNumber")));
        this.setLogged(cursor.getInt(cursor.getColumnIndex("logged")));
        this.setEldOperatingMode(cursor.getInt(cursor.getColumnIndex("eldOperatingMode")));
        this.setDistanceUnitCode(cursor.getInt(cursor.getColumnIndex("distanceUnitCode")));
        this.setFuelUnitCode(cursor.getInt(cursor.getColumnIndex("fuelUnitCode")));
        this.setStarting24hTime(cursor.getInt(cursor.getColumnIndex("starting24hTime")));
        this.setAdverseConditions(cursor.getInt(cursor.getColumnIndex("adverseConditions")));
        this.setRuleSetTimestamp(cursor.getLong(cursor.getColumnIndex("ruleSetTimestamp")));
        this.setWiFi(cursor.getInt(cursor.getColumnIndex("wifi")));
        // Writes into the existing HomeBase object, so a clone sharing it sees these values too.
        this.homeBase.setHomeBaseId(cursor.getInt(cursor.getColumnIndex("hosHomeBaseId")));
        this.homeBase.setHomeBaseAddress(cursor.getString(cursor.getColumnIndex("homeBaseAddress")));
        this.homeBase.setHomeBaseLatitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLatitude")));
        this.homeBase.setHomeBaseLongitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLongitude")));
        this.homeBase.setHomeBaseName(cursor.getString(cursor.getColumnIndex("homeBaseName")));
        this.setAllowExemptionSelection(cursor.getInt(cursor.getColumnIndex("allowExemptionSelection")));
        this.setJurisdictionCode(cursor.getInt(cursor.getColumnIndex("jurisdictionCode")));
        this.setReasonExemption(cursor.getString(cursor.getColumnIndex("reasonExemption")));
        this.setCanadaEnabled(cursor.getInt(cursor.getColumnIndex("canadaEnabled")));
        this.setTakeDVIRPhotoEnabled(cursor.getInt(cursor.getColumnIndex("takeDVIRPhotoEnabled")));
        this.setDvirAccess(cursor.getInt(cursor.getColumnIndex("dvirAccess")));
        this.setShortHaulEnabled(cursor.getInt(cursor.getColumnIndex("shortHaul")));
        this.setShortHaulTimestamp(cursor.getLong(cursor.getColumnIndex("shortHaulTimestamp")));
        this.setHOSAccountId(cursor.getInt(cursor.getColumnIndex("hosAccountId")));
    }

    /**
     * Sends only nine fields under short keys and leaves out names, credentials and the home base.
     * On failure it reports to Crashlytics and returns null, so callers must check the result.
     */
    public JSONObject ConvertToJSON()
    {
        try
        {
            JSONObject retValue = new JSONObject();
            retValue.put("d1", this.getHosDriverId());
            retValue.put("d5", this.getRuleSet());
            retValue.put("d15", this.getDistanceUnitCode());
            retValue.put("d16", this.getFuelUnitCode());
            retValue.put("d18", this.getRuleSetTimestamp());
            retValue.put("d10", this.getExemption());
            retValue.put("d21", this.getJurisdictionCode());
            retValue.put("d22", this.getReasonExemption());
            // canadaEnabled is boxed; when it is null, org.json drops the key instead of writing a
            // value.
            retValue.put("d24", this.getCanadaEnabled());
            return retValue;
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("Driver.ConvertToJSON: ", ex.getMessage());
            return null;
        }
    }

    /**
     * Produces exactly the columns ConvertToEntity reads, under the same schema names. No row id
     * is included, so the caller decides whether the values insert or update.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("hosClientId", this.getHosClientId());
        values.put("hosDriverId", this.getHosDriverId());
        values.put("hosUserName", this.getHosUserName());
        values.put("hosPassword", this.getHosPassword());
        values.put("firstName", this.getFirstName());
        values.put("lastName", this.getLastName());
        values.put("ruleSet", this.getRuleSet());
        values.put("ruleSetName", this.getRuleSetName());
        values.put("timeZone", this.getTimeZone());
        values.put("active", this.getActive());
        values.put("personalUse", this.getPersonalUse());
        values.put("yardMove", this.getYardMove());
        values.put("exemption", this.getExemption());
        values.put("startedLogin", this.getStartedLogin());
        values.put("licenseState", this.getLicenseState());
        values.put("licenseNumber", this.getLicenseNumber());
        values.put("logged", this.getLogged());
        values.put("eldOperatingMode", this.getEldOperatingMode());
        values.put("distanceUnitCode", this.getDistanceUnitCode());
        values.put("fuelUnitCode", this.getFuelUnitCode());
        values.put("starting24hTime", this.getStarting24hTime());
        values.put("adverseConditions", this.getAdverseConditions());
        values.put("ruleSetTimestamp", this.getRuleSetTimestamp());
        values.put("wifi", this.getWiFi());
        values.put("allowExemptionSelection", this.getAllowExemptionSelection());
        // The five home base columns are flattened out of the HomeBase object into this same row.
        values.put("hosHomeBaseId", this.getHomeBase().getHomeBaseId());
        values.put("homeBaseAddress", this.getHomeBase().getHomeBaseAddress());
        values.put("homeBaseLatitude", this.getHomeBase().getHomeBaseLatitude());
        values.put("homeBaseLongitude", this.getHomeBase().getHomeBaseLongitude());
        values.put("homeBaseName", this.getHomeBase().getHomeBaseName());
        values.put("jurisdictionCode", this.getJurisdictionCode());
        values.put("reasonExemption", this.getReasonExemption());
        values.put("canadaEnabled", this.getCanadaEnabled());
        values.put("takeDVIRPhotoEnabled", this.getTakeDVIRPhotoEnabled());
        values.put("dvirAccess", this.getDvirAccess());
        values.put("shortHaul", this.getShortHaulEnabled());
        values.put("shortHaulTimestamp", this.getShortHaulTimestamp());
        values.put("hosAccountId",this.getHOSAccountId());

        return values;
    }

    /**
     * Maps the numeric zone code in timeZone to a tz database region ID. The text is parsed as a
     * double and truncated, so "2", "2.0" and "2.9" all give code 2 and US/Mountain. A null or
     * non-numeric value throws inside the parse and is caught as code 0. Codes 1 to 8 each have
     * their own zone; 0 and every other number fall to US/Eastern.
     */
    public String TimeZone()
    {
        int zoneInt = 0;
        try { zoneInt = (int)Double.parseDouble(this.getTimeZone()); } catch(Exception ex) { zoneInt = 0; }
        switch (zoneInt)
        {
            case 1: return "US/Central";
            case 2: return "US/Mountain";
            case 3: return "US/Pacific";
            case 4: return "US/Alaska";
            case 5: return "US/Hawaii";
            case 6: return "Canada/Atlantic";
            case 7: return "US/Arizona";
            case 8: return "Canada/Saskatchewan";
            default: return "US/Eastern";
        }
    }

    /**
     * Uses the same parsing and the same code table as TimeZone but returns a short display name,
     * so the two switches must stay in step; for example, code 6 is Canada/Atlantic there and
     * Atlantic here.
     */
    public String TimeZoneName()
    {
        int zoneInt = 0;
        try { zoneInt = (int)Double.parseDouble(this.getTimeZone()); } catch(Exception ex) { zoneInt = 0; }
        switch (zoneInt)
        {
            case 1: return "Central";
            case 2: return "Mountain";
            case 3: return "Pacific";
            case 4: return "Alaska";
            case 5: return "Hawaii";
            case 6: return "Atlantic";
            case 7: return "Arizona";
            case 8: return "Saskatchewan";
            default: return "Eastern";
        }
    }

    /**
     * Makes a shallow copy: each primitive and String field is copied, but the HomeBase object is
     * shared, so changing home base fields on the copy also changes the original. The catch does
     * not run in practice because the class implements Cloneable; if it did, null would be
     * returned.
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            return null;
        }
    }

    public int getActive()
    {
        return active;
    }

    public int getAdverseConditions()
    {
        return adverseConditions;
    }

    public int getAllowExemptionSelection()
    {
        return allowExemptionSelection;
    }

    public Integer getCanadaEnabled()
    {
        return canadaEnabled;
    }

    public int getDistanceUnitCode()
    {
        return distanceUnitCode;
    }

    public Integer getDvirAccess()
    {
        return dvirAccess;
    }

    public int getEldOperatingMode()
    {
        return eldOperatingMode;
    }

    public int getExemption()
    {
        return exemption;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public int getFuelUnitCode()
    {
        return fuelUnitCode;
    }

    /**
     * Always inserts one space, even when a part is empty: "A" and "" give "A ", and a null part
     * appears as the text null.
     */
    public String getFullName()
    {
        return this.getFirstName() + " " + this.getLastName();
    }

    public Integer getHOSAccountId()
    {
        return HOSAccountId;
    }

    /**
     * Returns the live HomeBase rather than a copy, so a caller that changes it changes this
     * driver.
     */
    public HomeBase getHomeBase()
    {
        return homeBase;
    }

    public int getHosClientId()
    {
        return hosClientId;
    }

    public int getHosDriverId()
    {
        return hosDriverId;
    }

    public String getHosPassword()
    {
        return hosPassword;
    }

    public String getHosUserName()
    {
        return hosUserName;
    }

    public int getJurisdictionCode()
    {
        return jurisdictionCode;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getLicenseNumber()
    {
        return licenseNumber;
    }

    public String getLicenseState()
    {
        return licenseState;
    }

    public int getLogged()
    {
        return logged;
    }

    public int getPersonalUse()
    {
        return personalUse;
    }

    public String getReasonExemption()
    {
        return reasonExemption;
    }

    public int getRuleSet()
    {
        return ruleSet;
    }

    public String getRuleSetName()
    {
        return ruleSetName;
    }

    public long getRuleSetTimestamp()
    {
        return ruleSetTimestamp;
    }

    public Integer getShortHaulEnabled() { return shortHaulEnabled; }

    public long getShortHaulTimestamp()
    {
        return shortHaulTimestamp;
    }

    public int getStartedLogin()
    {
        return startedLogin;
    }

    public int getStarting24hTime()
    {
        return starting24hTime;
    }

    public Integer getTakeDVIRPhotoEnabled()
    {
        return takeDVIRPhotoEnabled;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    public int getWiFi()
    {
        return wiFi;
    }

    public int getYardMove()
    {
        return yardMove;
    }

    /**
     * Walks every field declared in Driver by reflection, boxing primitives and comparing with
     * equals, so the home base is judged by HomeBase.equals. A null argument makes Field.get
     * throw; the catch reports it and returns false.
     */
    public boolean isEqual(Driver driver)
    {
        try
        {
            for (Field f: Driver.class.getDeclaredFields())
            {
                Object thisValue = f.get(this);
                Object otherValue = f.get(driver);
                // A field that is null on this driver is skipped and matches anything on the
                // other. With timeZone null here and "3" there, the check passes; with "3" here
                // and null there, equals fails and the method returns false. So a.isEqual(b) can
                // differ from b.isEqual(a).
                if (thisValue != null && !thisValue.equals(otherValue)) return false;
            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("Driver.isEqual: ", ex.getMessage());
            return false;
        }
        return true;
    }

    public void setActive(int active)
    {
        this.active = active;
    }

    public void setAdverseConditions(int adverseConditions)
    {
        this.adverseConditions = adverseConditions;
    }

    public void setAllowExemptionSelection(int allowExemptionSelection)
    {
        this.allowExemptionSelection = allowExemptionSelection;
    }

    public void setCanadaEnabled(Integer canadaEnabled)
    {
        this.canadaEnabled = canadaEnabled;
    }

    public void setDistanceUnitCode(int distanceUnitCode)
    {
        this.distanceUnitCode = distanceUnitCode;
    }

    public void setDvirAccess(Integer dvirAccess)
    {
        this.dvirAccess = dvirAccess;
    }

    public void setEldOperatingMode(int eldOperatingMode)
    {
        this.eldOperatingMode = eldOperatingMode;
    }

    public void setExemption(int exemption)
    {
        this.exemption = exemption;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setFuelUnitCode(int fuelUnitCode)
    {
        this.fuelUnitCode = fuelUnitCode;
    }

    public void setHOSAccountId(Integer HOSAccountId)
    {
        this.HOSAccountId = HOSAccountId;
    }

    /**
     * Stores the passed object itself, so the caller and this driver share it;
     * ConvertResponseToValues instead copies field by field.
     */
    public void setHomeBase(HomeBase homeBase)
    {
        this.homeBase = homeBase;
    }

    public void setHosClientId(int hosClientId)
    {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId)
    {
        this.hosDriverId = hosDriverId;
    }

    /**
     * The value is written unchanged to the hosPassword column by ConvertToValues.
     */
    public void setHosPassword(String hosPassword)
    {
        this.hosPassword = hosPassword;
    }

    public void setHosUserName(String hosUserName)
    {
        this.hosUserName = hosUserName;
    }

    public void setJurisdictionCode(int jurisdictionCode)
    {
        this.jurisdictionCode = jurisdictionCode;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * Replaces the mobile id that the constructor placed here by default.
     */
    public void setLicenseNumber(String licenseNumber)
    {
        this.licenseNumber = licenseNumber;
    }

    public void setLicenseState(String licenseState)
    {
        this.licenseState = licenseState;
    }

    public void setLogged(int logged)
    {
        this.logged = logged;
    }

    public void setPersonalUse(int personalUse)
    {
        this.personalUse = personalUse;
    }

    public void setReasonExemption(String reasonExemption)
    {
        this.reasonExemption = reasonExemption;
    }

    public void setRuleSet(int ruleSet)
    {
        this.ruleSet = ruleSet;
    }

    public void setRuleSetName(String ruleSetName)
    {
        this.ruleSetName = ruleSetName;
    }

    public void setRuleSetTimestamp(long ruleSetTimestamp)
    {
        this.ruleSetTimestamp = ruleSetTimestamp;
    }

    public void setShortHaulEnabled(Integer shortHaulEnabled) { this.shortHaulEnabled = shortHaulEnabled; }

    public void setShortHaulTimestamp(long shortHaulTimestamp)
    {
        this.shortHaulTimestamp = shortHaulTimestamp;
    }

    public void setStartedLogin(int startedLogin)
    {
        this.startedLogin = startedLogin;
    }

    public void setStarting24hTime(int starting24hTime)
    {
        this.starting24hTime = starting24hTime;
    }

    public void setTakeDVIRPhotoEnabled(Integer takeDVIRPhotoEnabled)
    {
        this.takeDVIRPhotoEnabled = takeDVIRPhotoEnabled;
    }

    /**
     * TimeZone and TimeZoneName expect a numeric code in text form. Other text is accepted here
     * but falls back to Eastern there.
     */
    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

    public void setWiFi(int wiFi)
    {
        this.wiFi = wiFi;
    }

    public void setYardMove(int yardMove)
    {
        this.yardMove = yardMove;
    }
}
