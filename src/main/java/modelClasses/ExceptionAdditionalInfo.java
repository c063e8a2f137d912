/*
 * Collects app, driver and vehicle details at the moment fillExceptionAdditionalInfo runs, so the
 * getters can supply them later. The active driver and the vehicle profile are read from the
 * shared singleton, so the values describe whoever is active at that instant. When either one is
 * missing, the user name becomes "Unidentified" and the ids become -1.
 */
package modelClasses;

import apollo.hos.R;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class ExceptionAdditionalInfo
{
    private String      appName;
    private String      appVersion;
    private String      appVersionCode;
    private String      HOSUserName;
    private int         hosDriverId;
    private int         HOSHomeBaseId;
    private int         HOSClientId;
    private int         HOSAccountId;

    /**
     * Call this before the getters; until then they return null or 0. Any exception is reported to
     * Crashlytics and swallowed, so a failure part-way leaves the remaining fields at their
     * defaults.
     */
    public void fillExceptionAdditionalInfo()
    {
        try
        {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            this.setAppName(MyApplication.GetAppContext().getString(R.string.app_name));
            // The version name and code are literal values here, not read from the installed
            // package.
            this.setAppVersion("4.06.001");
            this.setAppVersionCode(String.valueOf(406001));
            this.setHOSUserName((driver == null) ? "Unidentified" : driver.getHosUserName());
            this.setHOSHomeBaseId((vehicleProfile == null) ? -1 : vehicleProfile.getHosHomeBaseId());
            this.setHOSClientId((vehicleProfile == null) ? -1 : vehicleProfile.getHosClientId());
            // The driver's account id is a boxed Integer; if it is null, unboxing it throws, the
            // catch reports the error, and this field stays 0.
            this.setHOSAccountId((driver == null) ? -1 : driver.getHOSAccountId());
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ErrorAppInfo.fillErrorAppInfo: ", ex.getMessage());
        }
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public int getHOSAccountId()
    {
        return HOSAccountId;
    }

    public int getHOSClientId()
    {
        return HOSClientId;
    }

    public int getHOSHomeBaseId()
    {
        return HOSHomeBaseId;
    }

    public String getHOSUserName()
    {
        return HOSUserName;
    }

    public int getHosDriverId()
    {
        return hosDriverId;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(String appVersionCode)
    {
        this.appVersionCode = appVersionCode;
    }

    public void setHOSAccountId(int HOSAccountId)
    {
        this.HOSAccountId = HOSAccountId;
    }

    public void setHOSClientId(int HOSClientId)
    {
        this.HOSClientId = HOSClientId;
    }

    public void setHOSHomeBaseId(int HOSHomeBaseId)
    {
        this.HOSHomeBaseId = HOSHomeBaseId;
    }

    public void setHOSUserName(String HOSUserName)
    {
        this.HOSUserName = HOSUserName;
    }

    public void setHosDriverId(int hosDriverId)
    {
        this.hosDriverId = hosDriverId;
    }
}
