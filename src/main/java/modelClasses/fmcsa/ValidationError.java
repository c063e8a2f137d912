package modelClasses.fmcsa;

/**
 * One validation error the FMCSA service reports for a submitted file.
 */
public class ValidationError {
    private String detail = "";

    public ValidationError(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
