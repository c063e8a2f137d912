/*
 * Holds the login payload the app sends: device and app versions, push token and sender id,
 * account and home-base ids, user name, password, language, mobile id, package name and the last
 * asset modification timestamp. Callers fill it through setters and read it back through getters.
 * Every field is a boxed type, so any field left unset stays null, except Language, which starts
 * as "en".
 */
package modelClasses.requests;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AppLoginRequest implements KvmSerializable {

    private Integer AndroidSDKVersion;
    private Integer AppVersion;
    private String DeviceToken;
    private String FirebaseSenderId;
    private Integer HOSAccountId;
    private Integer HOSHomeBaseId;
    private Integer HOSHomeBaseIdAsset;
    private String HOSUserName;
    /**
     * Defaults to "en" until setLanguage replaces it; passing null to that setter clears it.
     */
    private String Language = "en";
    private Long LastModifiedAssetTimestamp;
    private String MobileId;
    private String PackageName;
    private String Password;


    /**
     * Overloaded with the Long version below so callers can pass either a primitive or a boxed
     * value; a primitive argument such as 0L binds here and is autoboxed into the field.
     */
    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp){
        this.LastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }

    /**
     * Unlike the primitive overload, this one accepts null and stores it as is.
     */
    public void setLastModifiedAssetTimestamp(Long lastModifiedAssetTimestamp){
        this.LastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }

    public Integer getAndroidSDKVersion() {
        return AndroidSDKVersion;
    }

    public Integer getAppVersion() {
        return AppVersion;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    public String getFirebaseSenderId() {
        return FirebaseSenderId;
    }

    public Integer getHOSAccountId() {
        return HOSAccountId;
    }

    public Integer getHOSHomeBaseId() {
        return HOSHomeBaseId;
    }

    public Integer getHOSHomeBaseIdAsset() {
        return HOSHomeBaseIdAsset;
    }

    public String getHOSUserName() {
        return HOSUserName;
    }

    public String getLanguage() {
        return Language;
    }

    /**
     * Returns a primitive, so the stored Long is unboxed on return; a timestamp must have been set
     * beforehand, because unboxing a null field throws NullPointerException.
     */
    public long getLastModifiedAssetTimestamp() {
        return LastModifiedAssetTimestamp;
    }

    public String getMobileId() {
        return MobileId;
    }

    public String getPackageName() {
        return PackageName;
    }

    public String getPassword() {
        return Password;
    }

    @Override
    public Object getProperty(int i) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {

    }

    public void setAndroidSDKVersion(Integer androidSDKVersion) {
        AndroidSDKVersion = androidSDKVersion;
    }

    public void setAppVersion(Integer appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public void setFirebaseSenderId(String firebaseSenderId) {
        FirebaseSenderId = firebaseSenderId;
    }

    public void setHOSAccountId(Integer HOSAccountId) {
        this.HOSAccountId = HOSAccountId;
    }

    public void setHOSHomeBaseId(Integer HOSHomeBaseId) {
        this.HOSHomeBaseId = HOSHomeBaseId;
    }

    public void setHOSHomeBaseIdAsset(Integer HOSHomeBaseIdAsset) {
        this.HOSHomeBaseIdAsset = HOSHomeBaseIdAsset;
    }

    public void setHOSUserName(String HOSUserName) {
        this.HOSUserName = HOSUserName;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public void setMobileId(String mobileId) {
        MobileId = mobileId;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public void setPassword(String password) {
        Password = password;
    }

    @Override
    public void setProperty(int i, Object o) {

    }
}
