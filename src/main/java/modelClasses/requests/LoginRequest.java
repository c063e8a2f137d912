/*
 * Immutable holder of a login action code and credentials: the constructor sets all three fields
 * and only getters follow, so a request cannot change after it is built.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * Credentials and action handed to the login tasks.
 */
public class LoginRequest implements Serializable {

    private int action;

    private String hosUsername;

    private String password;

    /**
     * Values are stored as given, with no null or range check.
     */
    public LoginRequest(int action, String hosUsername, String password) {
        this.action = action;
        this.hosUsername = hosUsername;
        this.password = password;
    }

    public int getAction() {
        return action;
    }

    public String getHosUsername() {
        return hosUsername;
    }

    public String getPassword() {
        return password;
    }
}
