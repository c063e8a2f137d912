/*
 * Backs a grid of picture thumbnails with the given PictureFile list, loading each file into its
 * cell with Glide. Each cell's delete button opens a confirmation dialog; accepting removes the
 * picture at that position from the inspection activity's static report and then calls the
 * listener so the owner can react.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import apollo.hos.R;

import com.bumptech.glide.Glide;

import helios.hos.ui.activity.VsDVIRInspectionActivity;

import interfaces.OnDeletePictureListener;

import java.util.List;

import modelClasses.PictureFile;

import utils.Utils;

public class VsPicturesGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflator;
    private List<PictureFile> elements;
    private OnDeletePictureListener listener;

    public VsPicturesGridViewAdapter(Context context, List<PictureFile> list, OnDeletePictureListener listener) {
        this.mContext = context;
        this.elements = list;
        this.listener = listener;
        this.layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Removes only from the adapter's own list and does not redraw; an out-of-range position
     * throws IndexOutOfBoundsException.
     */
    public void delete(int position) {
        elements.remove(position);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed here, so callers read pictures from the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; a new one is inflated only when none is supplied.
        if (convertView==null){
            convertView=layoutInflator.inflate(R.layout.item_vs_photo_grid,null);
        }

        try {
            ImageView img = convertView.findViewById(R.id.image_thumbnail);
            Glide.with(img.getContext())
                    .load(elements.get(position).getFile())
                    .into(img);

            ImageView deleteButton = convertView.findViewById(R.id.delete_button);
            // A new listener is set on every bind, replacing the old one, so a recycled cell
            // deletes its current position rather than a stale one.
            deleteButton.setOnClickListener((view) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomAlertDialog);
                builder.setCancelable(true)
                        .setTitle(mContext.getString(R.string.title_activity_pictures))
                        .setMessage(mContext.getString(R.string.app_messages_delete_image))
                        .setNegativeButton(mContext.getString(R.string.cancel), (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton(mContext.getString(R.string.accept), (dialog, which) -> {
                            // This runs before the entry is removed, so the position still points
                            // at the same picture.
                            Utils.deletePictures(VsDVIRInspectionActivity.report.getPictures(), position);
                            VsDVIRInspectionActivity.report.getPictures().remove(position);
                            // The adapter calls no notifyDataSetChanged itself.
                            listener.onDeletePicture();
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
        } catch (Exception e) {
            // Any error is only reported, and the cell is still returned, possibly without its
            // image or delete handler.
            utils.Utils.SendErrorToFirebaseCrashlytics("VsPicturesGridViewAdapter.getView: ", e.getMessage());
        }

        return convertView;
    }


}
