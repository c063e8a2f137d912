/*
 * Links a custom DVIR template id to one asset type and subtype pair, stored as one database row
 * with the columns template, type and subtype. ConvertToEntity reads those columns from a cursor
 * row and ConvertToValues writes them under the same names, so a round trip keeps all three ids. A
 * new object built with the no-argument constructor holds zeros.
 */
package modelClasses.dvir;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Class where information from custom DVIR formed is stored
 */
public class TemplateByTypeAndSubtype {
    private int templateId;
    private int assetTypeId;
    private int assetSubtypeId;

    /**
     * Initialize params
     */
    public TemplateByTypeAndSubtype() {
        this.templateId = 0;
        this.assetTypeId = 0;
        this.assetSubtypeId = 0;
    }

    /**
     * Constructor
     * @param templateId
     * @param assetTypeId
     * @param assetSubtypeId
     */
    public TemplateByTypeAndSubtype(int templateId, int assetTypeId, int assetSubtypeId) {
        this.templateId = templateId;
        this.assetTypeId = assetTypeId;
        this.assetSubtypeId = assetSubtypeId;
    }

    /**
     * Convert database info to class info
     * @param cursor database info
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        // The cursor must be on a row with all three columns; the Range suppression only hides the
        // lint warning that getColumnIndex can return -1.
        setTemplateId(cursor.getInt(cursor.getColumnIndex("template")));
        setAssetTypeId(cursor.getInt(cursor.getColumnIndex("type")));
        setAssetSubtypeId(cursor.getInt(cursor.getColumnIndex("subtype")));
    }

    /**
     * Convert class info to database info
     * @return ContentValues
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        // These keys must stay equal to the column names that ConvertToEntity reads.
        values.put("template", getTemplateId());
        values.put("type", getAssetTypeId());
        values.put("subtype", getAssetSubtypeId());
        return values;
    }

    public int getAssetSubtypeId() {
        return assetSubtypeId;
    }

    public int getAssetTypeId() {
        return assetTypeId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setAssetSubtypeId(int assetSubtypeId) {
        this.assetSubtypeId = assetSubtypeId;
    }

    public void setAssetTypeId(int assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

}
