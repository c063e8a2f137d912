/*
 * Lists the notifications of the active driver held in MySingleton. When there is no active
 * driver, onCreate sends the user to LoginActivity in a fresh task and closes, and no layout is
 * set; otherwise it finds the views and loads the data.
 */
package apollo.hos;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apollo.hos.adapters.NotificationListAdapter;

import bussinessLogic.NotificationBL;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Notification;

import utils.MyActivity;
import utils.MySingleton;

public class NotificationListActivity extends MyActivity {
    private ListView notificationsListView = null;
    private Driver activeDriver;
    private TextView emptyViewTextView;

    /**
     * Loads notifications by the driver's HOS id into a new adapter each call. An empty list hides
     * the list and shows the empty-view text; a null list leaves the list visible.
     */
    public void LoadData()
    {
        if (activeDriver != null) {
            List<Notification> notifications = NotificationBL.GetNotifications(activeDriver.getHosDriverId());
            NotificationListAdapter adapter = new NotificationListAdapter(this, notifications);
            notificationsListView.setAdapter(adapter);
            if(notifications != null && notifications.size() == 0) {
                emptyViewTextView.setVisibility(View.VISIBLE);
                notificationsListView.setVisibility(View.GONE);
            }
        }
    }
    private void LoadingUI() {
        notificationsListView = findViewById(R.id.lvNotifications);
        // A one-pixel divider in the listDivider colour.
        notificationsListView.setDivider(new ColorDrawable(getResources().getColor(R.color.listDivider)));
        notificationsListView.setDividerHeight(1);
        emptyViewTextView = findViewById(R.id.tv_empty_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null)
        {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes the back stack, so Back cannot return to screens
            // that need a driver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else
        {
            setContentView(R.layout.activity_notification_list);
            setTitle(getString(R.string.notifications));
            LoadingUI();
            LoadData();
        }
    }
}
