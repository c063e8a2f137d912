/*
 * Lists carriers in an AdapterView and checks each row's radio button when its client id equals
 * the id given at construction. That selection is fixed, since nothing here changes hosClientId.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import apollo.hos.R;

import java.util.List;

import modelClasses.HosClient;

public class HOSClientListAdapter extends BaseAdapter {

    private Context context;
    private List<HosClient> hosClients;

    /**
     * Id of the preselected client, compared with each row's getHosClientId.
     */
    private int hosClientId;

    public HOSClientListAdapter(Context context, int hosClientId, List<HosClient> hosClients) {

        this.context = context;
        this.hosClientId = hosClientId;
        this.hosClients = hosClients;
    }

    @Override
    public int getCount() {
        return hosClients.size();
    }

    @Override
    public HosClient getItem(int i) {
        return hosClients.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the client id as the row id rather than the position.
        return hosClients.get(i).getHosClientId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {

            // Inflates only when no recycled view is offered; with a null parent, the root layout
            // params from the XML are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_hos_client, null);
        }

        HosClient hosClient = hosClients.get(i);

        // A null entry returns the view as it is, so a recycled row keeps the previous row's
        // content.
        if (hosClient != null) {

            TextView tvHosClientName = view.findViewById(R.id.tvHosClientName);
            RadioButton rbSelected = view.findViewById(R.id.rbSelected);

            // String.valueOf shows a null carrier name as the text "null".
            if(tvHosClientName != null)
                tvHosClientName.setText(String.valueOf(hosClient.getCarrierName()));

            if(rbSelected != null) {

                boolean isSelected = hosClientId == hosClient.getHosClientId();
                rbSelected.setChecked(isSelected);
            }
        }

        return view;
    }
}
