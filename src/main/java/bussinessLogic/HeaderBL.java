/*
 * Passes header records to and from the MySQLClass singleton and finds a CMV's position in a list;
 * every method catches exceptions and reports them instead of throwing.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.List;

import modelClasses.CMV;
import modelClasses.event.Header;

import utils.MyApplication;
import utils.Utils;

public class HeaderBL {

    /**
     * Returns whatever MySQLClass.AddHeader returns, or 0 if the call throws.
     */
    public static int AddHeader(Header header) {
        try {
            // add the new header into the database
            return MySQLClass.getInstance(MyApplication.GetAppContext()).AddHeader(header);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.AddHeader: ", e.getMessage());
        }

        return 0;
    }

    public static void DeleteAllHeaders() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllHeaders();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.DeleteAllHeader: ", e.getMessage());
        }
    }

    public static void DeleteHeader(int headerId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHeader(headerId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.DeleteHeader: ", e.getMessage());
        }
    }

    /**
     * Returns the index of the first CMV whose tractor number equals tractorNumber and whose VIN
     * is a substring of tractorVin, e.g. a stored VIN "ABC12" matches a passed "ABC12X". The
     * result -1 means no match or an exception, such as a null field reached before a later match.
     */
    public static int GetPosition(List<CMV> cmvList, String tractorNumber, String tractorVin) {
        try {
            // check if current CMV is in the list
            for (int i = 0; i < cmvList.size(); i++) {
                if (cmvList.get(i).getTractorNumber().equals(tractorNumber) &&
                        tractorVin.contains(cmvList.get(i).getTractorVin())) {
                    return i;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.GetPosition: ", e.getMessage());
        }

        return -1;
    }

    public static void UpdateHeader(Header header) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHeader(header);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.UpdateHeader: ", e.getMessage());
        }
    }

}
