/*
 * Base activity that the app's screens extend to share locale, theme, action-bar setup and a
 * process-wide record of the activity in front. Lifecycle callbacks write to MySingleton:
 * onCreate, onResume and onPause set the started flag and store this activity as foreground, and
 * onDestroy clears the flag. A receiver is registered in onStart and removed in onStop, so it
 * listens only while the activity is visible. Helpers let subclasses install a toolbar, drive a
 * SwipeRefreshLayout spinner and reset the home-screen widget on logout.
 */
package utils;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.widget.AppWidget;

import modelClasses.WidgetStatus;

import services.FloatingSmallViewService;

public class MyActivity extends AppCompatActivity {
    /**
     * Acts only on intents whose action is refreshViewECM; the hosDriverId extra falls back to 0
     * when absent.
     */
    private BroadcastReceiver refreshViewECMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent != null ) {
                String action = intent.getAction();
                if( action != null ) {
                    if (action.equals("refreshViewECM")) {
                        int hosDriverId = intent.getIntExtra("hosDriverId", 0);
                        String status = intent.getStringExtra("status");
                    }
                }
            }
        }
    };

    /**
     * Reads the label resource this activity declares in the manifest; 0 means none was declared,
     * so the current title stays, and a failed lookup is ignored.
     */
    private void resetTitle() {
        try {
            int label = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (label != 0) {
                setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            // The theme is chosen before super.onCreate, because Android applies an activity's
            // theme when its window and views are first built.
            Utils.setViewAppTheme(MyActivity.this, R.style.AppTheme,R.style.AppThemeDayNight);

            super.onCreate(savedInstanceState);

            MySingleton.getInstance().setFlagStartActivity(true);
            // Recording this in onCreate, onResume and onPause leaves the shared foreground
            // reference on whichever activity most recently passed one of these callbacks.
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            //Colocamos icono en todos los Actividades, menos principal
            if( !PrincipalActivity.class.getName().equals(this.getClass().getName()) ) {
                ActionBar actionBar = getSupportActionBar();
                if(actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setIcon(R.drawable.action_bar_icon);
                }
                // reset the title
                resetTitle();
            }

            // Only the exact value ON keeps the screen awake; any other value, including an empty
            // one, clears the flag.
            if(MySingleton.getInstance().getScreenConfig().equals("ON")){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }else{
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MyActivity.onCreate: ", ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            // Runs on every resume, so the floating small view service is not left running while
            // one of these activities is in front.
            Utils.StartAlarmService();
            this.stopService(new Intent(this, FloatingSmallViewService.class));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MyActivity.onResume: ", ex.getMessage());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregisterReceiver in onStop; unregistering a receiver that is not registered
        // throws, so both calls must move together.
        registerReceiver(refreshViewECMReceiver, new IntentFilter("refreshViewECM"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshViewECMReceiver);
    }

    public void setupToolBar(Toolbar NavigationToolBar_top){
        // The toolbar must become the support action bar first, since the calls below go through
        // getSupportActionBar; the back drawable is then tinted white with SRC_ATOP, which keeps
        // its shape and replaces its colour.
        this.setSupportActionBar(NavigationToolBar_top);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back);
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
        this.getSupportActionBar().setHomeAsUpIndicator(upArrow);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void startRefreshingIndicator(SwipeRefreshLayout swipeRefreshLayout) {
        // Swipe is disabled so the user cannot start a second refresh meanwhile; setRefreshing is
        // posted to the view's queue so it runs after pending layout work.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void stopRefreshingIndicator(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    public void updateWidgetLogout(){
        // Does nothing unless a widget id has been recorded; wStatus is the singleton's own
        // object, so it is reset in place and stored back before each widget update reads it.
        if(MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            WidgetStatus wStatus = MySingleton.getInstance().getWidgetStatus();

            // reset data
            wStatus.resetAll();
            MySingleton.getInstance().setWidgetStatus(wStatus);
            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, wStatus);
            AppWidget.updateTextTimeStatus(MyApplication.GetAppContext(), appWidgetManager, wStatus);
            AppWidget.updateTextViolation(MyApplication.GetAppContext(), appWidgetManager, wStatus);
            AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, wStatus);
            AppWidget.updateButtonsLogout(MyApplication.GetAppContext(), appWidgetManager, wStatus.getmAppWidgetId());
        }
    }

}
