/*
 * Holds one custom DVIR template in two forms: as a JSON object read and written by Gson under the
 * short keys cd1 to cd10, and as a database row handled through a Cursor and ContentValues.
 * ConvertToEntity copies the eight scalar columns of the current cursor row into the fields
 * through the setters. ConvertToValues writes the same eight values back under the same column
 * names, so a round trip keeps them. The asset subtype and item lists exist only in JSON and in
 * memory, and neither database method touches them, so they must be loaded and saved separately.
 */
package modelClasses.dvir;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import modelClasses.AssetSubtype;

/**
 * class where information from Custom DVIR templates is stored
 */
public class CustomDVIRTemplate implements Serializable {

    /**
     * The payload has to match the Gson keys, not the field names: renaming a field is harmless,
     * but changing a key breaks parsing of data that uses the old key.
     */
    @SerializedName("cd1")
    private int templateId;
    @SerializedName("cd2")
    private String templateName;
    @SerializedName("cd3")
    private int hosClientId;
    @SerializedName("cd4")
    private int hosAccountId;
    @SerializedName("cd5")
    private int hosAssetTypeId;
    @SerializedName("cd6")
    private int active;
    @SerializedName("cd7")
    private long lastUpdate;
    @SerializedName("cd8")
    private int lang;
    @SerializedName("cd9")
    private ArrayList<AssetSubtype> assetSubtypes;
    @SerializedName("cd10")
    private ArrayList<CustomDVIRItem> customDVIRItems;

    /**
     * Gson uses a no-argument constructor when one is present, so keys missing from the JSON keep
     * these defaults: zero ids, an empty name and two empty lists rather than null.
     */
    public CustomDVIRTemplate() {
        this.templateId = 0;
        this.templateName = "";
        this.hosClientId = 0;
        this.hosAccountId = 0;
        this.hosAssetTypeId = 0;
        this.active = 0;
        this.lastUpdate = 0;
        this.lang = 0;
        this.assetSubtypes = new ArrayList<>();
        this.customDVIRItems = new ArrayList<>();
    }

    /**
     * Stores the two list references as given, without copying, so later changes to the caller's
     * lists show through this object; null lists are accepted.
     */
    public CustomDVIRTemplate(int templateId, String templateName, int hosClientId, int hosAccountId, int hosAssetTypeId, int active, long lastUpdate, int lang, ArrayList<AssetSubtype> assetSubtypes, ArrayList<CustomDVIRItem> customDVIRItems) {
        this.templateId = templateId;
        this.templateName = templateName;
        this.hosClientId = hosClientId;
        this.hosAccountId = hosAccountId;
        this.hosAssetTypeId = hosAssetTypeId;
        this.active = active;
        this.lastUpdate = lastUpdate;
        this.lang = lang;
        this.assetSubtypes = assetSubtypes;
        this.customDVIRItems = customDVIRItems;
    }

    /**
     * The cursor must already be on a row that has all eight columns, because the Range
     * suppression only hides the lint warning that getColumnIndex can return -1 for a missing
     * column. The two lists are left untouched.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        setTemplateId(cursor.getInt(cursor.getColumnIndex("customDVIRTemplateId")));
        setTemplateName(cursor.getString(cursor.getColumnIndex("customDVIRTemplateName")));
        setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        setHosAccountId(cursor.getInt(cursor.getColumnIndex("hosAccountId")));
        setHosAssetTypeId(cursor.getInt(cursor.getColumnIndex("hosAssetTypeId")));
        setActive(cursor.getInt(cursor.getColumnIndex("active")));
        setLastUpdate(cursor.getLong(cursor.getColumnIndex("lastUpdate")));
        // The lang field is read from and written to a column named language, not lang.
        setLang(cursor.getInt(cursor.getColumnIndex("language")));

    }

    /**
     * Returns a new ContentValues with the eight scalar fields under the column names
     * ConvertToEntity reads, so an insert or update built from it leaves out both lists.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        values.put("customDVIRTemplateId", getTemplateId());
        values.put("customDVIRTemplateName", getTemplateName());
        values.put("hosClientId", getHosClientId());
        values.put("hosAccountId", getHosAccountId());
        values.put("hosAssetTypeId", getHosAssetTypeId());
        values.put("active", getActive());
        values.put("lastUpdate", getLastUpdate());
        values.put("language", getLang());
        return values;
    }

    public int getActive() {
        return active;
    }

    public ArrayList<AssetSubtype> getAssetSubtypes() {
        return assetSubtypes;
    }

    public ArrayList<CustomDVIRItem> getCustomItems() {
        return customDVIRItems;
    }

    public int getHosAccountId() {
        return hosAccountId;
    }

    public int getHosAssetTypeId() {
        return hosAssetTypeId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getLang() {
        return lang;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setAssetSubtypes(ArrayList<AssetSubtype> assetSubtypes) {
        this.assetSubtypes = assetSubtypes;
    }

    public void setCustomItems(ArrayList<CustomDVIRItem> customItems) {
        this.customDVIRItems = customItems;
    }

    public void setHosAccountId(int hosAccountId) {
        this.hosAccountId = hosAccountId;
    }

    public void setHosAssetTypeId(int hosAssetTypeId) {
        this.hosAssetTypeId = hosAssetTypeId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Returns only the template name, which is null when a null name was passed in or the name
     * column held NULL.
     */
    @Override
    public String toString() {
        return this.templateName;
    }

}
