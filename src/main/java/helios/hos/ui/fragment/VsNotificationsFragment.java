/*
 * Lists the active driver's notifications, or shows an empty-state panel when there are none. The
 * driver comes from the shared singleton. If no driver is set at creation, the app opens login in
 * a cleared task, finishes the host activity and inflates no view. onResume and refreshPage
 * re-read the driver and reload the list, but only once a view exists.
 */
package helios.hos.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.NotificationBL;

import helios.hos.adapters.VsNotificationListAdapter;
import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Notification;

import utils.MySingleton;

public class VsNotificationsFragment extends Fragment implements UIRefreshPage {

    private ListView lvNotifications;
    private LinearLayoutCompat llListEmpty;
    private Driver activeDriver;
    private View root;

    private void LoadingUI (){
        lvNotifications = root.findViewById(R.id.lvNotifications);
        llListEmpty = root.findViewById(R.id.llListEmpty);
    }

    /**
     * A null driver or a null list leaves both views as they were. A non-empty list gets a new
     * adapter on every call.
     */
    public void LoadData (){
        if (activeDriver != null) {
            List<Notification> ls = NotificationBL.GetNotifications(activeDriver.getHosDriverId());
            if (ls != null) {
                if (ls.size() == 0) {
                    // No notifications to show
                    lvNotifications.setVisibility(View.GONE);
                    llListEmpty.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Casts the context, so the host must be an AppCompatActivity.
                    VsNotificationListAdapter vsNotificationListAdapter = new VsNotificationListAdapter((AppCompatActivity)getContext(),ls);
                    lvNotifications.setAdapter(vsNotificationListAdapter);

                    // Notifications available
                    llListEmpty.setVisibility(View.GONE);
                    lvNotifications.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        //Assign VsMainActivity's uiRefreshPage Object to this fragment
        VsMainActivity.uiRefreshPage = this;

        activeDriver =  MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // The clear-task flag drops the back stack, so pressing back from login does not
            // return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
        } else {
            root = inflater.inflate(R.layout.fragment_vs_notifications, container, false);

            LoadingUI ();
            LoadData ();
        }

        // Returns null in the redirect case, since nothing was inflated.
        return root;
    }

    @Override
    public void onDestroy() {
        if (VsMainActivity.uiRefreshPage == this)
            VsMainActivity.uiRefreshPage = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips reloading when creation redirected to login and left no view.
        if (root == null) {
            return;
        }

        // Re-reads the driver so a change made while paused shows up on return.
        activeDriver =  MySingleton.getInstance().getActiveDriver();

        LoadingUI ();
        LoadData ();
    }

    @Override
    public void refreshPage() {
        onResume();
    }
}
