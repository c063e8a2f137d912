/*
 * Drives a home-screen widget that shows a driver's duty status, name, time in status and next
 * violation, and turns taps on its status buttons and menu areas into broadcasts back to this
 * provider. createWidget, reached from onUpdate and onAppWidgetOptionsChanged, pushes a bare
 * layout and then layers partial updates for text, button backgrounds and click targets. It uses
 * the singleton's WidgetStatus when a driver is active, or a fresh WidgetStatus with login-bound
 * buttons otherwise. Each tap carries an action string and a "classTo" extra, which onReceive
 * checks against a fixed set of activities before starting one. The widget id is kept in the
 * "Launcher_Widget" preferences under "id_widget": it is set on creation and reset to 0 on
 * deletion.
 */
package apollo.hos.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import apollo.hos.DeviceListActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.ReportsActivity;
import apollo.hos.RoadInspectionActivity;

import java.util.Locale;

import modelClasses.WidgetStatus;
import modelClasses.event.EventTypeWidget;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * Builds one widget instance. The full updateAppWidget call resets the widget to the plain
     * layout, and every later partiallyUpdateAppWidget call merges onto that base, so the full
     * update has to come first. In the DVIR configuration nothing is drawn, and onDeleted only
     * resets the stored id to 0.
     */
    private void createWidget(Context context, AppWidgetManager appWidgetManager, int
            appWidgetId){
        try {
            if (!Utils.isDVIRConfig()) {
                MySingleton mySingleton = MySingleton.getInstance();
                // The id is stored before any view work, so it is already saved even if a later
                // step throws.
                setmAppWidgetId(appWidgetId);

                appWidgetManager.updateAppWidget(appWidgetId,
                        new RemoteViews(context.getPackageName(), R.layout.app_widget));
                updateAllTextByLocale(context, appWidgetManager, appWidgetId);

                if (mySingleton != null && mySingleton.getActiveDriver() != null) {
                    // The update methods below take their target id from status.getmAppWidgetId()
                    // rather than from a parameter, so the shared status must carry this widget's
                    // id before they run.
                    mySingleton.getWidgetStatus().setmAppWidgetId(appWidgetId);
                    mySingleton.initWidgetData();

                    updateTextViolation(context, appWidgetManager, mySingleton.getWidgetStatus());
                    updateTextUserName(context, appWidgetManager, mySingleton.getWidgetStatus());
                    updateTextTimeStatus(context, appWidgetManager, mySingleton.getWidgetStatus());
                    updateButtonsBackground(context, appWidgetManager, MySingleton.getInstance().getWidgetStatus());

                    registerMenuIntent(context, appWidgetManager, appWidgetId);
                    // With a driver active, every duty-status button opens PrincipalActivity with
                    // the button's action. For example, tapping btnD sends action "D".
                    registerButtonIntent(context, PrincipalActivity.class, appWidgetManager,
                            appWidgetId);
                } else {
                    // With no active driver, a blank WidgetStatus supplies whatever default texts
                    // it holds. updateButtonsLogout then points every button and menu area at
                    // LoginActivity and clears all selections.
                    WidgetStatus widgetStatus = new WidgetStatus();
                    widgetStatus.setmAppWidgetId(appWidgetId);
                    updateTextViolation(context, appWidgetManager, widgetStatus);
                    updateTextUserName(context, appWidgetManager, widgetStatus);
                    updateTextTimeStatus(context, appWidgetManager, widgetStatus);
                    updateButtonsLogout(context, appWidgetManager, appWidgetId);
                }
            } else { // dvir version of app
                // Calling onDeleted directly only writes 0 to the stored id. It does not remove
                // the widget from the home screen.
                onDeleted(context, new int[]{appWidgetId});
            }
        }
        catch (ActivityNotFoundException ex){
            // Any other exception is only logged, so the widget keeps whatever partial updates
            // reached the manager before the failure.
            Toast.makeText(context.getApplicationContext(),
                    "There was a problem loading the application: ",
                    Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Log.e("AppWidget", "Failed to build widget " + appWidgetId, e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The superclass dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. Only then are this provider's own tap broadcasts handled.
        super.onReceive(context, intent);
        // Standard widget broadcasts carry no "classTo" extra, so they stop here. A tap broadcast
        // goes on only if its class is one of the allowed targets.
        if (intent != null && intent.getAction() != null && intent.getExtras() != null && intent
                .hasExtra("classTo") && isWidgetTarget(intent.getExtras().get("classTo"))) {
            // The cast cannot fail, because isWidgetTarget returns true only for one of its listed
            // Class objects.
            Intent intentSend = new Intent(context, (Class<?>) intent.getExtras().get("classTo"));
            // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK makes
            // the target the only activity in that task.
            intentSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Forwarding the action lets the target see which control was tapped, for example "PU"
            // for a status button or "3" for the inspection area.
            intentSend.setAction(intent.getAction());
            intentSend.putExtra("Launcher_Widget", true);
            context.startActivity(intentSend);
        }
    }

    /**
     * Compares identity against a fixed list. A null extra, a non-Class value or an unlisted class
     * gives false, and the tap is dropped. The list covers every class this file passes to
     * getPendingIntent; a new target class must be added here too, or its taps do nothing.
     */
    private static boolean isWidgetTarget(Object cls) {
        return cls == PrincipalActivity.class || cls == LoginActivity.class
                || cls == LogbookTabActivity.class || cls == RoadInspectionActivity.class
                || cls == ReportsActivity.class || cls == DeviceListActivity.class
                || cls == DiagnosticDashboardActivity.class;
    }

    /**
     * Like the other update methods here, it builds a fresh RemoteViews holding just its own
     * changes and applies it with partiallyUpdateAppWidget, so views it does not touch keep their
     * current state.
     */
    public static void updateBluetoothImage(Context context, AppWidgetManager appWidgetManager,
                                            WidgetStatus status) {
        RemoteViews views;
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        //set bluetooth image
        if (status.isActiveBluetooth()) {
            views.setImageViewResource(R.id.ivBluetooth,
                    R.drawable.ic_bluetooth_connected_green_24dp);
        } else {
            views.setImageViewResource(R.id.ivBluetooth, R.drawable.ic_bluetooth_disabled_red_24dp);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.partiallyUpdateAppWidget(status.getmAppWidgetId(), views);
    }

    /**
     * Logged-out state: menu areas and status buttons all open LoginActivity, and no status shows
     * as selected.
     */
    public static void updateButtonsLogout(Context context, AppWidgetManager appWidgetManager,
                                           int appWidgetId) {
        updateMenuButtons(context, LoginActivity.class, appWidgetManager, appWidgetId);
        updateButtons(context, LoginActivity.class, appWidgetManager, appWidgetId);
        updateButtonBackgroundLogout(context, appWidgetManager, appWidgetId);
    }

    /**
     * Every button is set to unselected, never to enable_false. btnOff uses the circle variant of
     * the drawable, matching updateButtonsBackground.
     */
    public static void updateButtonBackgroundLogout(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId) {
        RemoteViews views;
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setInt(R.id.btnOn, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnD, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnOff, "setBackgroundResource", R.drawable.unselectedcircle);
        views.setInt(R.id.btnSB, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnPS, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnYM, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnPU, "setBackgroundResource", R.drawable.unselected);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Each button's action is its EventTypeWidget name, for example btnSB sends "SB", and all
     * seven point at the same cls.
     */
    private static void updateButtons(Context context, Class<?> cls, AppWidgetManager
            appWidgetManager, int appWidgetId) {
        RemoteViews views;
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        views.setOnClickPendingIntent(R.id.btnOn, getPendingIntent(context, EventTypeWidget.ON.name(), cls));
        views.setOnClickPendingIntent(R.id.btnOff, getPendingIntent(context, EventTypeWidget.OFF.name(), cls));
        views.setOnClickPendingIntent(R.id.btnD, getPendingIntent(context, EventTypeWidget.D.name()
                , cls));
        views.setOnClickPendingIntent(R.id.btnPU, getPendingIntent(context, EventTypeWidget.PU
                .name(), cls));
        views.setOnClickPendingIntent(R.id.btnYM, getPendingIntent(context, EventTypeWidget.YM
                .name(), cls));
        views.setOnClickPendingIntent(R.id.btnSB, getPendingIntent(context, EventTypeWidget.SB
                .name(), cls));
        views.setOnClickPendingIntent(R.id.btnPS, getPendingIntent(context, EventTypeWidget.PS
                .name(), cls));

        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Menu areas get actions "1" to "5" by position. Because the action string names the
     * PendingIntent, calling this rebinds the same tap targets that registerMenuIntent sets for
     * those numbers.
     */
    private static void updateMenuButtons(Context context, Class<?> cls, AppWidgetManager
            appWidgetManager, int appWidgetId) {
        RemoteViews views;
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setOnClickPendingIntent(R.id.llLogBook, getPendingIntent(context, "1", cls));
        views.setOnClickPendingIntent(R.id.rlContainer, getPendingIntent(context, "2", cls));
        views.setOnClickPendingIntent(R.id.llInspection, getPendingIntent(context, "3", cls));
        views.setOnClickPendingIntent(R.id.llReports, getPendingIntent(context, "4", cls));
        views.setOnClickPendingIntent(R.id.llDevices, getPendingIntent(context, "5", cls));
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * With an active driver who is not driving, each menu area opens its own screen. While
     * driving, or with no driver, every area falls back to LoginActivity.
     */
    public static void registerMenuIntent(Context context, AppWidgetManager appWidgetManager, int
            appWidgetId) {
        Bundle b = new Bundle();
        b.putBoolean("Launcher_Widget", true);
        MySingleton mySingleton = MySingleton.getInstance();


        if (mySingleton != null && mySingleton.getActiveDriver() != null && !mySingleton
                .getWidgetStatus().isD()) {

            RemoteViews views;
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            views.setOnClickPendingIntent(R.id.llLogBook, getPendingIntent(context, "1",
                    LogbookTabActivity.class));
            // The central container opens LoginActivity even when a driver is active.
            views.setOnClickPendingIntent(R.id.rlContainer, getPendingIntent(context, "2",
                    LoginActivity.class));
            views.setOnClickPendingIntent(R.id.llInspection, getPendingIntent(context, "3",
                    RoadInspectionActivity.class));
            views.setOnClickPendingIntent(R.id.llReports, getPendingIntent(context, "4",
                    ReportsActivity.class));

            // The devices area opens DeviceListActivity under action "5" in the Bluetooth
            // configuration. Otherwise it opens DiagnosticDashboardActivity under action "6", a
            // separate PendingIntent that does not overwrite the "5" one.
            if (Utils.isBluetoothConfig()) {
                views.setOnClickPendingIntent(R.id.llDevices, getPendingIntent(context, "5",
                        DeviceListActivity.class));
            } else {
                views.setOnClickPendingIntent(R.id.llDevices, getPendingIntent(context, "6",
                        DiagnosticDashboardActivity.class));
            }

            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        } else {
            updateMenuButtons(context, LoginActivity.class, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Looks up every label again through Utils.getLocalizedResources with the current default
     * Locale, so a language change shows on the next call. It runs from createWidget and at the
     * end of each updateButtonsBackground.
     */
    public static void updateAllTextByLocale(Context context, AppWidgetManager appWidgetManager, int
            appWidgetId) {
        Locale locale = Locale.getDefault();
        RemoteViews views;
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.btnOn, Utils.getLocalizedResources(context, locale,
                R.string.on_duty));
        views.setTextViewText(R.id.btnOff, Utils.getLocalizedResources(context, locale, R.string
                .off_duty));
        views.setTextViewText(R.id.btnD, Utils.getLocalizedResources(context, locale, R.string.driving));
        views.setTextViewText(R.id.btnSB, Utils.getLocalizedResources(context, locale, R.string.sleeper));
        views.setTextViewText(R.id.btnPS, Utils.getLocalizedResources(context, locale, R.string
                .passenger));
        views.setTextViewText(R.id.btnYM, Utils.getLocalizedResources(context, locale, R.string.YM));
        views.setTextViewText(R.id.btnPU, Utils.getLocalizedResources(context, locale, R.string.PU));

        views.setTextViewText(R.id.tvLogbook, Utils.getLocalizedResources(context, locale, R.string
                .text_logbook));
        views.setTextViewText(R.id.tvInspection, Utils.getLocalizedResources(context, locale, R.string
                .text_inspection));
        views.setTextViewText(R.id.tvReports, Utils.getLocalizedResources(context, locale, R.string
                .text_reports));
        views.setTextViewText(R.id.tvDevices, Utils.getLocalizedResources(context, locale, R.string
                .text_devices));

        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Each status button gets a background of selected or unselected, or enable_false when the
     * status marks it disabled. ON, OFF and SB have no disabled state. The driving state also
     * rebinds the menu: with enableD and isD both true, btnD shows selected and all five menu
     * areas open PrincipalActivity.
     */
    public static void updateButtonsBackground(Context context, AppWidgetManager appWidgetManager,
                                               WidgetStatus status) {
        RemoteViews views;

        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        if (status.isON()) views.setInt(R.id.btnOn, "setBackgroundResource", R.drawable.selected);
        else views.setInt(R.id.btnOn, "setBackgroundResource", R.drawable.unselected);
        if (status.isOFF())
            views.setInt(R.id.btnOff, "setBackgroundResource", R.drawable.selectedcircle);
        else
            views.setInt(R.id.btnOff, "setBackgroundResource", R.drawable.unselectedcircle);
        if (status.isSB()) views.setInt(R.id.btnSB, "setBackgroundResource", R.drawable.selected);
        else views.setInt(R.id.btnSB, "setBackgroundResource", R.drawable.unselected);
        if (status.isEnableYM()) {
            if (status.isYM())
                views.setInt(R.id.btnYM, "setBackgroundResource", R.drawable.selected);
            else views.setInt(R.id.btnYM, "setBackgroundResource", R.drawable.unselected);
        } else views.setInt(R.id.btnYM, "setBackgroundResource", R.drawable.enable_false);
        // PU is drawn through its own partial update. It touches only btnPU, so applying it before
        // this method's views does not clash with them.
        updatePUButton(context, appWidgetManager, status);
        if (status.isEnablePS()) {
            if (status.isPS())
                views.setInt(R.id.btnPS, "setBackgroundResource", R.drawable.selected);
            else views.setInt(R.id.btnPS, "setBackgroundResource", R.drawable.unselected);
        } else views.setInt(R.id.btnPS, "setBackgroundResource", R.drawable.enable_false);
        if (status.isEnableD()) {
            if (status.isD()) {
                views.setInt(R.id.btnD, "setBackgroundResource", R.drawable.selected);
                updateMenuButtons(context, PrincipalActivity.class, appWidgetManager, status
                        .getmAppWidgetId());
            } else {
                views.setInt(R.id.btnD, "setBackgroundResource", R.drawable.unselected);
                // When not driving, or when driving is disabled, registerMenuIntent decides the
                // menu targets from the singleton's state rather than from this status.
                registerMenuIntent(context, appWidgetManager, status.getmAppWidgetId());
            }
        } else {
            views.setInt(R.id.btnD, "setBackgroundResource", R.drawable.enable_false);
            registerMenuIntent(context, appWidgetManager, status.getmAppWidgetId());
        }
        // The text refresh and any menu rebinding are applied as separate partial updates before
        // the background changes built above.
        updateAllTextByLocale(context, appWidgetManager, status.getmAppWidgetId());
        appWidgetManager.partiallyUpdateAppWidget(status.getmAppWidgetId(), views);
    }

    /**
     * Shows a green ECM icon when the status reports ECM active, and a red one otherwise.
     */
    public static void updateECMImage(Context context, AppWidgetManager appWidgetManager,
                                      WidgetStatus status) {
        RemoteViews views;
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        //set ECM image
        if (status.isActiveECM()) {
            views.setImageViewResource(R.id.ivECM, R.drawable.ic_ecm_enabled_green_24dp);
        } else views.setImageViewResource(R.id.ivECM, R.drawable.ic_ecm_disabled_red_24dp);
        // Instruct the widget manager to update the widget
        appWidgetManager.partiallyUpdateAppWidget(status.getmAppWidgetId(), views);
    }

    /**
     * Uses the same three-way rule as YM and PS. It is public so PU can be refreshed without
     * redrawing the other buttons.
     */
    public static void updatePUButton(Context context, AppWidgetManager appWidgetManager,
                                      WidgetStatus status) {
        RemoteViews views;

        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        if (status.isEnablePU()) {
            if (status.isPU()) views.setInt(R.id.btnPU, "setBackgroundResource", R.drawable
                    .selected);
            else views.setInt(R.id.btnPU, "setBackgroundResource", R.drawable.unselected);
        } else views.setInt(R.id.btnPU, "setBackgroundResource", R.drawable.enable_false);
        // Instruct the widget manager to update the widget
        appWidgetManager.partiallyUpdateAppWidget(status.getmAppWidgetId(), views);
    }

    //Время смены текущего статуса
    public static void updateTextTimeStatus(Context context, AppWidgetManager appWidgetManager,
                                            WidgetStatus status) {
        RemoteViews views;

        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        // The text is shown exactly as getTimeStatus returns it; no formatting happens here.
        views.setTextViewText(R.id.tvStatusCounter, status.getTimeStatus());
        // Instruct the widget manager to update the widget
        appWidgetManager.partiallyUpdateAppWidget(status.getmAppWidgetId(), views);
    }

    //Имя водителя
    public static void updateTextUserName(Context context, AppWidgetManager appWidgetManager,
                                          WidgetStatus status) {
        RemoteViews views;

        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        // Shows getUserName as is. With a blank WidgetStatus, this is whatever default that object
        // holds.
        views.setTextViewText(R.id.tvUserName, status.getUserName());
        // Instruct the widget manager to update the widget
        appWidgetManager.partiallyUpdateAppWidget(status.getmAppWidgetId(), views);
    }

    // Until_HOS_violation
    public static void updateTextViolation(Context context, AppWidgetManager appWidgetManager, WidgetStatus status) {
        RemoteViews views;
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        // The next-violation text is shown as WidgetStatus returns it. The view id keeps its
        // spelling from the layout.
        views.setTextViewText(R.id.tvUntilHOSViolatio, status.getNextViolation());
        // Instruct the widget manager to update the widget
        appWidgetManager.partiallyUpdateAppWidget(status.getmAppWidgetId(), views);
    }

    public static PendingIntent getPendingIntent(Context context, String s, Class<?> cls) {
        Intent intent;

        // The broadcast is addressed to this provider explicitly, so a tap comes back through
        // onReceive, which reads classTo and starts that activity.
        intent = new Intent(context,
                AppWidget.class);
        intent.setAction(s);
        intent.putExtra("classTo", cls);
        // Every button shares request code 246, so Android keeps their PendingIntents apart only
        // by the action string. Extras such as classTo are not compared, so FLAG_UPDATE_CURRENT
        // puts the new classTo into a PendingIntent already made for that action (for example the
        // LoginActivity one made before login). FLAG_IMMUTABLE gives the explicit mutability flag
        // that Android 12 and later require.
        return PendingIntent.getBroadcast(context, 246, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Binds only the seven duty-status buttons; the menu areas are bound separately by
     * registerMenuIntent.
     */
    private static void registerButtonIntent(Context context, Class<?> cls, AppWidgetManager
            appWidgetManager, int appWidgetId) {
        updateButtons(context, cls, appWidgetManager, appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[]
            appWidgetIds) {
        // Only the first id in the array is built. Any other instances in the same update call are
        // not redrawn here.
        createWidget(context, appWidgetManager, appWidgetIds[0]);

    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int
            appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A change of size or options rebuilds that instance completely, using the same path as a
        // first build.
        createWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    /**
     * Uses the application context from MyApplication rather than a caller's context. apply()
     * writes in the background, and the same file and key are cleared by onDeleted.
     */
    public void setmAppWidgetId(int mAppWidgetId) {
        SharedPreferences sPref;
        Context context;

        context = MyApplication.GetAppContext();
        sPref = context.getSharedPreferences("Launcher_Widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor saveEditor;

        saveEditor = sPref.edit();
        saveEditor.putInt("id_widget", mAppWidgetId);
        saveEditor.apply();
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Writes 0 whichever ids were deleted, so removing any instance clears the stored id, even if
     * another instance is still placed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor e;

        e = MyApplication.GetAppContext().getSharedPreferences("Launcher_Widget", Context
                .MODE_PRIVATE).edit();

        e.putInt("id_widget", 0);
        e.apply();
    }
}
