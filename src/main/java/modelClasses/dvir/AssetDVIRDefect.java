/*
 * Records, for one asset, its number, ids, type, subtype, template and the DefectItem entries
 * found defective. Gson maps the fields to the keys r1 to r6, and existDefect tells whether any
 * defect is recorded.
 */
package modelClasses.dvir;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssetDVIRDefect implements Serializable
{
    @SerializedName("r1")
    private String assetNumber = "";
    @SerializedName("r2")
    private int hosAssetId = 0;
    /**
     * Has no initializer, so it is 0 until set.
     */
    @SerializedName("r3")
    private int assetType;
    @SerializedName("r4")
    private List<DefectItem> defectiveItems = new ArrayList<>();
    @SerializedName("r5")
    private int hosAssetSubTypeId = 0;
    @SerializedName("r6")
    private int templateId = 0;

    /**
     * False both for an empty list and for a null list, which setDefectiveItems can store.
     */
    public boolean existDefect(){
        return defectiveItems != null && defectiveItems.size() > 0;
    }

    public String getAssetNumber() { return assetNumber; }

    public int getAssetType() { return assetType; }

    public List<DefectItem> getDefectiveItems() { return defectiveItems; }

    public int getHosAssetId() { return hosAssetId; }

    public int getHosAssetSubTypeId() { return hosAssetSubTypeId; }

    public int getTemplateId() { return templateId; }

    public void setAssetNumber(String assetNumber) { this.assetNumber = assetNumber; }

    public void setAssetType(int assetType) { this.assetType = assetType; }

    public void setDefectiveItems(List<DefectItem> defectiveItems) { this.defectiveItems = defectiveItems; }

    public void setHosAssetId(int hosAssetId) { this.hosAssetId = hosAssetId; }

    public void setHosAssetSubTypeId(int hosAssetSubTypeId) { this.hosAssetSubTypeId = hosAssetSubTypeId; }

    public void setTemplateId(int templateId) { this.templateId = templateId; }
}
