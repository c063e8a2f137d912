/*
 * Shows Bluetooth devices found during a scan as recycler rows with name, MAC address and an icon
 * chosen from the device type. When the ELD setting forces an ECM link, the device whose address
 * matches the stored ECM address is moved to the front as devices arrive. Each bound row carries
 * its device address as its view tag. Row clicks pass through the adapter to the listener set by
 * setListener, which can read that tag to tell which device was picked.
 */
package apollo.hos.adapters;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import ecm.connection.ConnectionManager;

import java.util.List;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> implements View.OnClickListener{
    private List<BluetoothDevice> devices;
    private View.OnClickListener listener;
    /**
     * Read once when the adapter is built, so later changes to the setting don't affect this
     * adapter.
     */
    private final boolean isForceECMLinkConnection = MySingleton.getInstance().getEld().getForceECMLinkConnection() == 1;
    private final String ecmAddress = MySingleton.getInstance().getEld().getDeviceAddress();

    public class DeviceViewHolder extends RecyclerView.ViewHolder{
        private final ConstraintLayout clContainer;
        private final TextView deviceName;
        private final TextView deviceMac;
        private final ImageView deviceImage;

        public DeviceViewHolder(View itemView){
            super(itemView);
            clContainer = (ConstraintLayout)itemView.findViewById(R.id.clContainer);
            deviceName = (TextView)itemView.findViewById(R.id.device_name);
            deviceMac = (TextView)itemView.findViewById(R.id.device_mac);
            deviceImage = (ImageView)itemView.findViewById(R.id.device_image);
            // Night-mode text colors are applied only when a holder is created.
            if(MySingleton.getInstance().isNightModeEnabled()){
                deviceName.setTextColor(ContextCompat.getColor(MyApplication.GetAppContext(), R.color.white_text_button));
                deviceMac.setTextColor(ContextCompat.getColor(MyApplication.GetAppContext(), R.color.white_text_button));
            }
        }

        public void bind(BluetoothDevice device){
            // Falls back to "Unknown" for a null or empty name.
            String name = "Unknown";
            if(device.getName() != null && device.getName().length() > 0) {
                name = device.getName();
            }

            deviceName.setText(name);
            deviceMac.setText(device.getAddress());

            // The type lookup receives the raw device name, not the "Unknown" label.
            Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());

            deviceImage.setImageResource(Utils.getDeviceImageFromDevice(deviceType));
        }
    }

    public DeviceListAdapter(List<BluetoothDevice> items){
        this.devices = items;
    }

    /**
     * Moves the first device whose address equals the stored ECM address to index 0 and keeps the
     * others in order; e.g. [A, E, B] becomes [E, A, B]. The loop stops at the first match.
     */
    private void orderByECMAddress(){
        String ecm = MySingleton.getInstance().getEld().getDeviceAddress();
        for(int index = 0; index < devices.size(); index++){
            if(devices.get(index).getAddress().equals(ecm)){
                BluetoothDevice device = devices.get(index);
                devices.remove(index);
                devices.add(0, device);
                break;
            }
        }
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device, parent, false);
        view.setOnClickListener(this);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  DeviceViewHolder holder, int position) {
        BluetoothDevice device = devices.get(position);
        holder.bind(device);
        // The address tag lets a click listener identify the device from the clicked view.
        holder.itemView.setTag(device.getAddress());
    }

    public void addDevice(BluetoothDevice device){
        // Without a forced ECM link, devices are appended in the order they are discovered.
        if(!isForceECMLinkConnection) {
            devices.add(device);
        }else{
            String ecm = MySingleton.getInstance().getEld().getDeviceAddress();
            // The ECM device goes first. Any other device is appended. The reorder that follows
            // still pulls the ECM device to the front.
            int index = device.getAddress().equals(ecm) ? 0 : devices.size();
            devices.add(index, device);
            orderByECMAddress();
        }
        // Every add redraws the whole list.
        notifyDataSetChanged();
    }

    public void clearDevices(){
        // Empties the list without notifying, so the view changes only on the next notify, such as
        // the next addDevice call.
        devices.clear();
    }

    /**
     * Indexes follow the displayed row order, including the ECM reordering.
     */
    public BluetoothDevice getDevice(int index){
        return devices.get(index);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onClick(View view) {
        if(listener != null)
            listener.onClick(view);
    }

    public void setListener(View.OnClickListener listener){
        this.listener = listener;
    }
}
