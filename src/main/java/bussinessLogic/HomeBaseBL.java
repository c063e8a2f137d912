/*
 * Stores and reads home base records through the MySQLClass singleton and merges a received list
 * into the table. ManageHomeBase drives the other methods: it looks each base up by id and updates
 * or inserts it. Each method catches its own exceptions and reports them, so one failing row does
 * not stop the others.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.HomeBase;

import utils.MyApplication;
import utils.Utils;

public class HomeBaseBL {
    public static void AddHomeBase(HomeBase homeBase) {
        try {
            // add the new location into the database
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddHomeBase(homeBase);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.AddHomeBase: ", e.getMessage());
        }

    }

    public static void DeleteAll() {
        try {
            // Clears the whole home base table by name rather than deleting row by row.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("table_home_base");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.DeleteAll: ", e.getMessage());
        }
    }

    public static void DeleteHomeBaseById(int homeBaseId) {
        try {
            // delete location from the database
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHomeBase(homeBaseId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.DeleteHomeBaseById: ", e.getMessage());
        }
    }

    public static HomeBase GetHomeBaseById(int homeBaseId) {
        try {
            // get location from the database
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHomeBaseById(homeBaseId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.GetHomeBase: ", e.getMessage());
            // A null from here, whether returned by the query or caused by an exception, makes
            // ManageHomeBase insert rather than update.
            return null;
        }
    }

    public static List<HomeBase> GetHomeBases() {

        List<HomeBase> baseLst = new ArrayList<>();
        try {
            // "ASC" is passed as the ordering argument; if the query throws, the empty list made
            // above is returned.
            baseLst = MySQLClass.getInstance(MyApplication.GetAppContext()).GetHomeBases("ASC");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.GetHomeBases: ", e.getMessage());
        }
        return baseLst;
    }

    public static void ManageHomeBase(List<HomeBase> baseList) {
        try {
            // Add and update errors are caught inside those methods, so the loop goes on past a
            // failing base; only a null list or a null element ends it early.
            for (HomeBase homeBase : baseList) {
                HomeBase homeBaseDB = GetHomeBaseById(homeBase.getHomeBaseId());
                if (homeBaseDB != null) {
                    UpdateHomeBase(homeBase);
                } else {
                    AddHomeBase(homeBase);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AddHomeBaseBL.ManageAddHomeBase: ", e.getMessage());
        }
    }

    public static void UpdateHomeBase(HomeBase homeBase) {
        try {
            // update location in the database
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHomeBase(homeBase);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.UpdateHomeBase: ", e.getMessage());
        }
    }
}
