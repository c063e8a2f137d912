package ecm.processors.veosphere;

/**
 * Stand-in for the Veosphere CalAmp in-vehicle driver, a built-in device of that configuration that is not here and
 * whose protocol the project does not show. A singleton that is never connected.
 */
public class VeoShpereCalampDriver {
    private static VeoShpereCalampDriver instance;

    public static VeoShpereCalampDriver getInstance() {
        if (instance == null)
            instance = new VeoShpereCalampDriver();
        return instance;
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Nothing to report: there is no device whose link state could be sent.
     */
    public void sendConnectionState() {
    }
}
