package modelClasses;

import android.content.ContentValues;

/**
 * The single row of the ecmLinkUpgrade table: when the ECM link firmware was last checked
 * (seconds), how many upgrade attempts were made and whether an upgrade is available (1) or not
 * (0).
 */
public class ECMLinkUpgrade {
    private long checkTimestamp;
    private int numberTries;
    private int upgradeAvailable;

    public ContentValues ConvertToValues() {
        ContentValues cv = new ContentValues();
        cv.put("checkTimestamp", checkTimestamp);
        cv.put("numberTries", numberTries);
        cv.put("upgradeAvailable", upgradeAvailable);
        return cv;
    }

    public long getCheckTimestamp() {
        return checkTimestamp;
    }

    public int getNumberTries() {
        return numberTries;
    }

    public int getUpgradeAvailable() {
        return upgradeAvailable;
    }

    public void setCheckTimestamp(long checkTimestamp) {
        this.checkTimestamp = checkTimestamp;
    }

    public void setNumberTries(int numberTries) {
        this.numberTries = numberTries;
    }

    public void setUpgradeAvailable(int upgradeAvailable) {
        this.upgradeAvailable = upgradeAvailable;
    }
}
