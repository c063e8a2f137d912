/*
 * Wraps a list of per-asset defect records for one DVIR report, starting empty; the getter hands
 * out the live list and the setter replaces it.
 */
package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The assets of a DVIR report with their defects.
 */
public class ListAssetDVIRDefect implements Serializable {
    private List<AssetDVIRDefect> assetDVIRDefects = new ArrayList<>();

    public List<AssetDVIRDefect> getAssetDVIRDefects() {
        return assetDVIRDefects;
    }

    public void setAssetDVIRDefects(List<AssetDVIRDefect> assetDVIRDefects) {
        this.assetDVIRDefects = assetDVIRDefects;
    }
}
