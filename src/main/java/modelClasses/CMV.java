package modelClasses;

/**
 * A commercial motor vehicle seen in a driver's events: tractor number and VIN, and the trailer.
 */
public class CMV {
    private String tractorNumber = "";
    private String tractorVin = "";
    private String trailerNumber = "";

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }
}
