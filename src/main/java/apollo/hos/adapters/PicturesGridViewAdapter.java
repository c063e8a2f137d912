/*
 * Builds a grid of picture thumbnails, each with a delete button, from the given list of
 * PictureFile entries, loading each image through Glide. A confirmed delete does not touch this
 * adapter's own list. It removes the entry at that position from the static
 * InspectionActivity.report picture list and then calls the OnDeletePictureListener so the owner
 * can rebuild or refresh the grid. Item ids and getItem are not used; each cell is drawn straight
 * from the elements list by position.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import apollo.hos.InspectionActivity;
import apollo.hos.R;

import com.bumptech.glide.Glide;

import interfaces.OnDeletePictureListener;

import java.util.List;

import modelClasses.PictureFile;

import utils.DialogHandler;
import utils.Utils;

public class PicturesGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private OnDeletePictureListener listener;
    private List<PictureFile> elements;
    private LayoutInflater layoutInflator;


    /**
     * The context is kept both to get the layout inflater here and to build the delete
     * confirmation dialog and its strings later.
     */
    public PicturesGridViewAdapter(Context activity, List<PictureFile> elements, OnDeletePictureListener listener) {
    	this.mContext = activity;
        this.elements = elements;
        this.listener=listener;
        layoutInflator = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Removes by index from the backing list only; nothing here redraws the grid, so the caller
     * has to trigger a refresh.
     */
    public void delete(int pos) {
        elements.remove(pos);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return null;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View grid;

        // Recycles the convert view when the grid supplies one and otherwise inflates a fresh cell
        // without a parent.
        if (view == null) {
            grid =  layoutInflator.inflate(R.layout.picture_grid_item, null);
        } else {
            grid = view;
        }
        try {
            final ImageView imgView=(ImageView) grid.findViewById(R.id.image_thumbnail);
            Glide.with(imgView.getContext()).load(elements.get(position).getFile()).into(imgView);
            final ImageView btnDeletePhoto= (ImageView) grid.findViewById(R.id.delete_button);
            // The listener is set again on every bind, so a recycled cell's button always captures
            // the position it currently shows.
            btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHandler.showMessage(mContext, mContext.getString(R.string.title_activity_pictures),
                            mContext.getString(R.string.app_messages_delete_image), true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Utils.deletePictures gets the list while the entry at
                                    // position is still in it; removing first would make the same
                                    // index refer to the following picture.
                                    Utils.deletePictures(InspectionActivity.report.getPictures(), position);
                                    InspectionActivity.report.getPictures().remove(position);
                                    listener.onDeletePicture();
                                }
                    }, null);
                }
            });

        }
        catch(Exception ex)
        {
            // Any failure while filling the cell is only reported, and the cell is still returned
            // so the grid keeps a view for that position.
            Utils.SendErrorToFirebaseCrashlytics("PicturesGridViewAdapter.getView: ", ex.getMessage());
        }
        return grid;


    }



}
