/*
 * Keeps the client, driver and tractor keys as boxed values, so each stays null until its setter
 * runs.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * Filter of the GetLastDVIRReportByTractor call.
 */
public class DVIRReportsRequest implements Serializable {

    private Integer HOSClientId;

    /**
     * Has a setter but no getter.
     */
    private Integer HOSDriverId;

    private Integer TractorId;

    private String TractorNumber;

    public Integer getHOSClientId() {
        return HOSClientId;
    }

    /**
     * Returns null when setTractorId was never called, and unboxing that null throws.
     */
    public Integer getTractorId() {
        return TractorId;
    }

    public String getTractorNumber() {
        return TractorNumber;
    }

    public void setHOSClientId(Integer HOSClientId) {
        this.HOSClientId = HOSClientId;
    }

    public void setHOSDriverId(Integer HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }

    public void setTractorId(Integer tractorId) {
        TractorId = tractorId;
    }

    public void setTractorNumber(String tractorNumber) {
        TractorNumber = tractorNumber;
    }
}
