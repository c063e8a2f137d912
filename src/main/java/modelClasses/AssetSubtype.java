/*
 * Asset subtype lookup entry: an id, its display text, the asset type it belongs to and a language
 * code. Gson maps the fields to keys as1 to as4. ConvertToValues and ConvertToEntity share four
 * column names that differ from the field names.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssetSubtype implements Serializable {
    @SerializedName("as1")
    private Integer subtypeId;
    @SerializedName("as2")
    private String subtypeText;
    @SerializedName("as3")
    private Integer assetTypeId;
    @SerializedName("as4")
    private Integer lang;

    /**
     * Zeroes the ids and empties the text, so an unfilled subtype holds no null.
     */
    public AssetSubtype() {
        subtypeId = 0;
        subtypeText = "";
        assetTypeId = 0;
        lang = 0;
    }

    /**
     * Stores the values as passed; a null text is kept, and toString then returns null.
     */
    public AssetSubtype(Integer subtypeId, String subtypeText, Integer assetTypeId, Integer lang) {
        this.subtypeId = subtypeId;
        this.subtypeText = subtypeText;
        this.assetTypeId = assetTypeId;
        this.lang = lang;
    }

    /**
     * Reads the cursor's current row: subtypeText comes from hosAssetSubTypeName and lang from
     * language. A missing column gives index -1, which the Range suppression hides from lint.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        this.setSubtypeId(cursor.getInt(cursor.getColumnIndex("hosAssetSubTypeId")));
        this.setSubtypeText(cursor.getString(cursor.getColumnIndex("hosAssetSubTypeName")));
        this.setAssetTypeId(cursor.getInt(cursor.getColumnIndex("hosAssetTypeId")));
        this.setLang(cursor.getInt(cursor.getColumnIndex("language")));
    }

    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        values.put("hosAssetSubTypeId", this.getSubtypeId());
        values.put("hosAssetSubTypeName", this.getSubtypeText());
        values.put("hosAssetTypeId", this.getAssetTypeId());
        values.put("language", this.getLang());

        return values;
    }

    public Integer getAssetTypeId() {
        return assetTypeId;
    }

    public Integer getLang() {
        return lang;
    }

    public Integer getSubtypeId() {
        return subtypeId;
    }

    public String getSubtypeText() {
        return subtypeText;
    }

    public void setAssetTypeId(Integer assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    public void setLang(Integer lang) {
        this.lang = lang;
    }

    public void setSubtypeId(Integer subtypeId) {
        this.subtypeId = subtypeId;
    }

    public void setSubtypeText(String subtypeText) {
        this.subtypeText = subtypeText;
    }

    /**
     * Returns only the subtype text, so anything that renders this object through toString shows
     * its name.
     */
    @Override
    public String toString() {
        return subtypeText;
    }
}
