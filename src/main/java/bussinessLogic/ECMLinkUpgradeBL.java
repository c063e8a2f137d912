/*
 * Manages the locally stored ECM link upgrade record through the MySQLClass singleton: add, read,
 * update, clear and reset. CleanECMLinkUpgrade resets the state by emptying the "ecmLinkUpgrade"
 * table and inserting one record whose check timestamp, number of tries and upgrade-available flag
 * are all zero. Every method reports exceptions to Crashlytics instead of throwing.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.ECMLinkUpgrade;

import utils.MyApplication;
import utils.Utils;

public class ECMLinkUpgradeBL {

    public static void AddECMLinkUpgrade(ECMLinkUpgrade _EL) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddECMLinkUpgrade(_EL);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.AddECMLinkUpgrade: ", ex.getMessage());
        }
    }

    public static void CleanECMLinkUpgrade() {
        try {
            // Order matters, because deleting after the insert would wipe the new zeroed record.
            // Both calls catch their own exceptions, so a failed delete still lets the insert run.
            ECMLinkUpgradeBL.DeleteAll();
            ECMLinkUpgrade elu = new ECMLinkUpgrade();
            elu.setCheckTimestamp(0L);
            elu.setNumberTries(0);
            elu.setUpgradeAvailable(0);
            ECMLinkUpgradeBL.AddECMLinkUpgrade(elu);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.CleanECMLinkUpgrade: ", ex.getMessage());
        }

    }

    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("ecmLinkUpgrade");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.DeleteAll: ", ex.getMessage());
        }
    }

    /**
     * Returns null when the query throws.
     */
    public static ECMLinkUpgrade GetECMLinkUpgrade() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetECMLinkUpgrade();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.GetECMLinkUpgrade: ", ex.getMessage());
        }

        return null;
    }

    public static void UpdateECMLinkUpgrade(ECMLinkUpgrade _EU) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateECMLinkUpgrade(_EU);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.UpdateECMLinkUpgrade: ", ex.getMessage());
        }
    }
}
