/*
 * Lists discovered Bluetooth devices by name, address and a type icon, and passes row taps on to a
 * listener the caller sets. Each row's tag holds the device address, so the listener can tell from
 * the view it receives which device was tapped. addDevice grows the list and, when the ELD
 * settings force the ECM link connection, keeps the device with the configured address first. That
 * force flag is read once, when the adapter is created.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.ConnectionManager;

import java.util.List;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class VsDevicesListAdapter extends RecyclerView.Adapter<VsDevicesListAdapter.ViewHolder> implements View.OnClickListener {
    private View.OnClickListener listener;
    /**
     * Read from the ELD settings at construction, so a later settings change does not affect this
     * adapter.
     */
    private final boolean isForceECMLinkConnection = MySingleton.getInstance().getEld().getForceECMLinkConnection() == 1;
    private final String ecmAddress = MySingleton.getInstance().getEld().getDeviceAddress();
    private List<BluetoothDevice> devices;

    public VsDevicesListAdapter(List<BluetoothDevice> devices) {
        this.devices = devices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_device, parent, false);

        view.setOnClickListener(this);

        return new ViewHolder(view);
    }

    @SuppressLint({"ResourceAsColor", "SimpleDateFormat", "SetTextI18n"})
    @Override
    public void onBindViewHolder(VsDevicesListAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final BluetoothDevice device = devices.get(position);

        holder.bind(device);
        // The address tag is how the click listener identifies the device, since the view it
        // receives is the row itself.
        holder.itemView.setTag(device.getAddress());
    }

    /**
     * Moves the first device whose address equals the configured one to index 0 and stops; if none
     * matches, or the configured address is null, the order stays as it was.
     */
    private void orderByECMAddress() {
        String ecmAddress = MySingleton.getInstance().getEld().getDeviceAddress();
        for (int i = 0; i < devices.size(); i ++) {
            if (devices.get(i).getAddress().equals(ecmAddress)) {
                BluetoothDevice tempDevice = devices.get(i);
                devices.remove(i);
                devices.add(0, tempDevice);
                break;
            }
        }
    }

    public void addDevice(BluetoothDevice device) {
        /**
         * When the ECM link connection is forced, the configured ECM device is moved to the top of the list
         */
        if (isForceECMLinkConnection) {
            String ecmAddress = MySingleton.getInstance().getEld().getDeviceAddress();
            String deviceAddress = device.getAddress();
            //Item to add depends if the address is the same
            int position = devices.size();
            // A device with the configured address goes to index 0; any other is appended.
            position = !deviceAddress.equals(ecmAddress)? position : 0;

            devices.add(position, device);
            // Then the first matching device is pulled to the front, so it stays first even if it
            // was added earlier. Example: with [A, B] where B has the configured address, adding C
            // appends it to give [A, B, C], and this moves B up to [B, A, C].
            orderByECMAddress();
        } else {
            devices.add(device);
        }
        // Rebinds every row, since an insert at 0 or a move shifts all positions.
        notifyDataSetChanged();
    }

    public void clearDevices() {
        // Sends no notification; the view catches up on the next addDevice or when the caller
        // notifies it.
        this.devices.clear();
    }

    public BluetoothDevice getItem(int position){return devices.get(position);}

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            listener.onClick(v);
        }
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View llContainerItem;
        private final MaterialTextView mtName;
        private final MaterialTextView mtAddress;
        private final AppCompatImageView acivDevice;

        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);
            this.llContainerItem = view.findViewById(R.id.llContainerItem);
            this.mtName = view.findViewById(R.id.mtName);
            this.mtAddress = view.findViewById(R.id.mtAddress);
            this.acivDevice = view.findViewById(R.id.acivDevice);
        }

        public void bind(BluetoothDevice device) {
            // A null or empty name is shown as Unknown, but the type lookup below still receives
            // the raw name, which may be null.
            final String name = device.getName() == null || device.getName().length() <= 0 ? "Unknown" : device.getName();
            this.mtName.setText(name);
            this.mtAddress.setText(device.getAddress());

            //Icon depends on the device type resolved from its name
            Core.BTDeviceType type = ConnectionManager.getInstance().getDeviceType(device.getName());
            this.acivDevice.setImageResource(Utils.getDeviceImageFromDevice(type));
        }
    }
}
