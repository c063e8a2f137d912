package ecm.connection;

/**
 * Listener for the firmware download and upgrade events that ConnectionManager passes on.
 */
public interface IECMFirmware {

    void onDownloadFailed(String message);

    void onDownloadSuccessful();

    void onFirmwareAvailable();

    void onFirmwareNotNecessary();

    void onFirmwareUpgradeCompleted();

    void onFirmwareUpgradeFailed(String message);

    void onFirmwareUpgradeProgress(int progress);
}
