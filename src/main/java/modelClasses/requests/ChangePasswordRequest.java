/*
 * Gson writes the fields under the capitalised names given by SerializedName, so userName goes out
 * as Username. Only the action can be read back, because no other field has a getter.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of /HOSDriver/ChangePassword. The action is the task id that ChangePasswordTaskController
 * checks before calling the server.
 */
public class ChangePasswordRequest implements Serializable {

    @SerializedName("Action")
    private int action;

    @SerializedName("Username")
    private String userName;

    @SerializedName("Password")
    private String password;

    @SerializedName("DriverLicense")
    private String driverLicense;

    @SerializedName("Language")
    private String language;

    /**
     * Each argument is stored as given, with no null or empty check.
     */
    public ChangePasswordRequest(int action, String userName, String password, String driverLicense, String language) {
        this.action = action;
        this.userName = userName;
        this.password = password;
        this.driverLicense = driverLicense;
        this.language = language;
    }

    public int getAction() {
        return action;
    }
}
