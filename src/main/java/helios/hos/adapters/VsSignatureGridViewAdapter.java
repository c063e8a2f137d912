/*
 * Feeds a grid with signature image files, one cell per file. Each cell loads its file with Glide
 * and labels it as a mechanic, inspector or driver signature, chosen from the DVIR progress code
 * and followed by the inspector name. Each cell also has a remove button that takes the file out
 * of the list and reports it to the listener.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import interfaces.IUpdateItemSign;

import java.io.File;
import java.util.List;

import modelClasses.Driver;
import modelClasses.dvir.DVIRProgress;

import utils.MySingleton;
import utils.Utils;

public class VsSignatureGridViewAdapter extends BaseAdapter {

    private static final String TAG = "VsSignatureGridViewAdapter";
    private Context mContext;
    private List<File> elements;
    private LayoutInflater layoutInflator;
    /**
     * When null, the remove button does nothing.
     */
    private IUpdateItemSign listener;
    private int reportProgress;
    private String inspectorName;
    Driver driver;

    public VsSignatureGridViewAdapter(Context context, List<File> elements, IUpdateItemSign listener, int reportProgress, String inspectorname) {
        this.mContext = context;
        this.listener = listener;
        this.elements = elements;
        driver = MySingleton.getInstance().getActiveDriver();
        this.reportProgress = reportProgress;
        this.inspectorName = inspectorname;

        this.layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return this.elements.size();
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
    public View getView(final int position, View converview, ViewGroup parent) {
        if (converview == null) {
            // Recycled cells are reused; new ones inflate without a parent.
            converview = layoutInflator.inflate(R.layout.item_vs_signature_grid, null);
        }
        try {
            ImageView ivRemove = converview.findViewById(R.id.ivRemove);
            ImageView ivImage = converview.findViewById(R.id.image_thumbnail);
            // With both caches off, every bind reads the file anew, so a signature rewritten at
            // the same path shows its current image.
            Glide.with(ivImage.getContext()).load(elements.get(position)).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivImage);
            TextView txtSignature = converview.findViewById(R.id.txt_signature);

            // The label depends only on reportProgress, so every cell in the grid carries the same
            // title and the same name.
            if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                txtSignature.setText(mContext.getString(R.string.mechanic_signature) + "\n" + inspectorName);
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                txtSignature.setText(mContext.getString(R.string.text_inspector_signature) + "\n" + inspectorName);
            } else {
                txtSignature.setText(mContext.getString(R.string.driver_signature) + "\n" + inspectorName);
            }

            ivRemove.setOnClickListener(v -> {
                if (listener != null) {
                    // The file is read before removal; after the list shrinks and the grid
                    // refreshes, the listener gets the old position and the removed file.
                    File fileToDelete = elements.get(position);
                    elements.remove(position);
                    notifyDataSetChanged();
                    listener.OnChangedItemSign(position, fileToDelete);
                }
            });
        } catch (Exception ex) {
            // A failure is logged and the cell is still returned, possibly only partly filled.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".VsSignatureGridViewAdapter.getView: ", ex.getMessage());
        }
        return converview;
    }

}
