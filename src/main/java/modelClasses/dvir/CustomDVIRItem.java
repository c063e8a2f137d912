/*
 * Describes one configurable DVIR item, exchanged as JSON through Gson and stored as a SQLite row.
 * ConvertToValues and ConvertToEntity carry the same eight scalar columns. assetSubTypes and
 * customSubItems are never written to or read from the row, so after ConvertToEntity they keep
 * whatever the object already held. customSubItems holds further items of the same type, so a JSON
 * item can nest children.
 */
package modelClasses.dvir;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import modelClasses.AssetSubtype;

public class CustomDVIRItem implements Serializable
{
    @SerializedName("df1")
    private int itemId = 0;

    @SerializedName("df2")
    private String text = "";

    @SerializedName("df3")
    private int active = 0;

    /**
     * Has no SerializedName, so Gson uses the field name itself as the key; the same holds for
     * parentId.
     */
    private int customDVIRTemplateId = 0;

    /**
     * Stored under the column "hosAssetTypeId", not under the field's name.
     */
    @SerializedName("df4")
    private int assetTypeId = 0;

    /**
     * Kept as an int flag, 0 by default, rather than a boolean, matching the integer column it is
     * stored in.
     */
    @SerializedName("df5")
    private int isMajor = 0;

    @SerializedName("df6")
    private long lastUpdate = 0;

    private int parentId = 0;

    @SerializedName("df7")
    private ArrayList<AssetSubtype> assetSubTypes = new ArrayList<>();

    @SerializedName("df8")
    private ArrayList<CustomDVIRItem> customSubItems = new ArrayList<>();

    /**
     * Leaves every field at its initializer, including the empty lists; used before filling from a
     * cursor or by Gson.
     */
    public CustomDVIRItem() {
    }

    /**
     * Stores both lists as given, without copying, so later changes by the caller appear here and
     * null is kept as null.
     */
    public CustomDVIRItem(int itemId, String text, int active, int assetTypeId, int isMajor, long lastUpdate, ArrayList<AssetSubtype> assetSubTypes, ArrayList<CustomDVIRItem> customSubItems, int customDVIRTemplateId, int parentId) {
        this.itemId = itemId;
        this.text = text;
        this.active = active;
        this.assetTypeId = assetTypeId;
        this.isMajor = isMajor;
        this.lastUpdate = lastUpdate;
        this.assetSubTypes = assetSubTypes;
        this.customSubItems = customSubItems;
        this.customDVIRTemplateId = customDVIRTemplateId;
        this.parentId = parentId;
    }

    /**
     * Fills only the eight scalar fields from the current row; each named column must be in the
     * query's projection.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        this.setItemId(cursor.getInt(cursor.getColumnIndex("itemId")));
        this.setText(cursor.getString(cursor.getColumnIndex("text")));
        this.setCustomDVIRTemplateId(cursor.getInt(cursor.getColumnIndex("customDVIRTemplateId")));
        this.setActive(cursor.getInt(cursor.getColumnIndex("active")));
        // Reads the "hosAssetTypeId" column into assetTypeId.
        this.setAssetTypeId(cursor.getInt(cursor.getColumnIndex("hosAssetTypeId")));
        this.setIsMajor(cursor.getInt(cursor.getColumnIndex("isMajor")));
        this.setLastUpdate(cursor.getLong(cursor.getColumnIndex("lastUpdate")));
        this.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
    }

    /**
     * Unlike Document, includes the row id itemId, so inserting an item writes its own id.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        values.put("itemId", this.getItemId());
        values.put("text", this.getText());
        values.put("customDVIRTemplateId", this.getCustomDVIRTemplateId());
        values.put("active", this.getActive());
        values.put("hosAssetTypeId", this.getAssetTypeId());
        values.put("isMajor", this.getIsMajor());
        values.put("lastUpdate", this.getLastUpdate());
        values.put("parentId", this.getParentId());

        return values;
    }

    public int getActive() {
        return active;
    }

    public ArrayList<AssetSubtype> getAssetSubTypes() { return assetSubTypes; }

    public int getAssetTypeId() {
        return assetTypeId;
    }

    public int getCustomDVIRTemplateId() {
        return customDVIRTemplateId;
    }

    public ArrayList<CustomDVIRItem> getCustomSubItems() { return customSubItems; }

    public int getIsMajor() {
        return isMajor;
    }

    public int getItemId() { return itemId; }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public int getParentId() {
        return parentId;
    }

    public String getText() {
        return text;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setAssetSubTypes(ArrayList<AssetSubtype> assetSubTypes) { this.assetSubTypes = assetSubTypes; }

    public void setAssetTypeId(int assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    public void setCustomDVIRTemplateId(int customDVIRTemplateId) { this.customDVIRTemplateId = customDVIRTemplateId; }

    public void setCustomSubItems(ArrayList<CustomDVIRItem> customSubItems) { this.customSubItems = customSubItems; }

    public void setIsMajor(int isMajor) {
        this.isMajor = isMajor;
    }

    public void setItemId(int itemId) { this.itemId = itemId; }

    public void setLastUpdate(long lastUpdate) { this.lastUpdate = lastUpdate; }

    public void setParentId(int parentId) { this.parentId = parentId; }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns only the item text, so any string conversion of the item shows just its label; the
     * result is null if text was set to null.
     */
    @Override
    public String toString()
    {
        return text;
    }
}
