package interfaces;

/**
 * Progress and end of a firmware upgrade.
 */
public interface IDelegateFirmwareTaskControl {
    void onPostExecute(Integer result);
    void onProgressUpdate(String loadingStatus);
}
