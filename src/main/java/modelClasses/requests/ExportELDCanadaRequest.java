/*
 * Collects the data for an ELD export: destinations, certification and identifier strings, a
 * comment, a list of FilesRequest entries, client and driver ids, user name and language. Unlike
 * the other requests, its Gson keys repeat the field names. The constructor gives every field a
 * non-null starting value and takes the language from the shared singleton.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utils.MySingleton;

public class ExportELDCanadaRequest implements Serializable {

    @SerializedName("Destinations")
    private String          Destinations;

    @SerializedName("ELDCertificationId")
    private String          ELDCertificationId;

    @SerializedName("ELDIdentifier")
    private String          ELDIdentifier;

    @SerializedName("FileComment")
    private String          FileComment;

    @SerializedName("Files")
    private List<FilesRequest>         Files;

    @SerializedName("HOSClientId")
    private Integer         HOSClientId;

    @SerializedName("HOSDriverId")
    private Integer         HOSDriverId;

    @SerializedName("HOSUserName")
    private String          HOSUserName;

    @SerializedName("Language")
    private String          Language;


    public ExportELDCanadaRequest(){
        super();

        // Read once at construction, so the singleton must already hold an ELD object here; later
        // language changes in the singleton are not reflected unless setLanguage is called.
        Language            = MySingleton.getInstance().getEld().getLanguage();
        // Chained assignment sets both ids to 0.
        HOSClientId         = HOSDriverId = 0;
        FileComment         = "";
        Destinations        = "";
        ELDIdentifier       = "";
        ELDCertificationId  = "";
        HOSUserName         = "";
        // Starts as an empty mutable list, and getFiles returns this same list, so callers can add
        // entries to it directly; setFiles replaces the reference outright.
        Files               = new ArrayList<>();
    }


    public String getDestinations() {
        return Destinations;
    }

    public String getELDCertificationId() {
        return ELDCertificationId;
    }

    public String getELDIdentifier() {
        return ELDIdentifier;
    }

    public String getFileComment() {
        return FileComment;
    }

    public List<FilesRequest> getFiles() {
        return Files;
    }

    public Integer getHOSClientId() {
        return HOSClientId;
    }

    public Integer getHOSDriverId() {
        return HOSDriverId;
    }

    public String getHOSUserName() {
        return HOSUserName;
    }

    public String getLanguage() {
        return Language;
    }

    public void setDestinations(String destinations) {
        Destinations = destinations;
    }

    public void setELDCertificationId(String ELDCertificationId) {
        this.ELDCertificationId = ELDCertificationId;
    }

    public void setELDIdentifier(String ELDIdentifier) {
        this.ELDIdentifier = ELDIdentifier;
    }

    public void setFileComment(String fileComment) {
        FileComment = fileComment;
    }

    /**
     * The list passed in is stored by reference, not copied.
     */
    public void setFiles(List<FilesRequest> files) {
        Files = files;
    }

    public void setHOSClientId(Integer HOSClientId) {
        this.HOSClientId = HOSClientId;
    }

    public void setHOSDriverId(Integer HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }

    public void setHOSUserName(String HOSUserName) {
        this.HOSUserName = HOSUserName;
    }

    public void setLanguage(String language) {
        Language = language;
    }
}
