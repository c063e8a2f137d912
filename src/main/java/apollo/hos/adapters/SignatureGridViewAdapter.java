/*
 * Shows signature image files in a grid, each under a caption naming the signer, with a remove
 * button per cell. The caption depends on the report progress code and the inspector name given to
 * the constructor. Tapping remove deletes the file from the list held by the adapter and then
 * tells the IUpdateItemSign listener which position and file were removed.
 */
package apollo.hos.adapters;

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

public class SignatureGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflator;
    /**
     * The caller's list object itself, not a copy, so removals made here are visible to whoever
     * passed it in.
     */
    private List<File> elements;
    private IUpdateItemSign listener;
    Driver driver;
    /**
     * A DVIRProgress code that selects the caption for every cell.
     */
    private int reportProgress;
    private String inspectorName;
    public SignatureGridViewAdapter(Context context,
                            List<File> elements, IUpdateItemSign listener, int reportProgress, String inspectorName) {
        this.mContext = context;
        this.listener = listener;
        this.elements = elements;
        driver =  MySingleton.getInstance().getActiveDriver();
        layoutInflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.reportProgress = reportProgress;
        this.inspectorName = inspectorName;
    }

    /* Returns the number of items in the Grid View. */
    public int getCount() {
        return elements.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // Inflates the layout for each image
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null)
            view = layoutInflator.inflate(R.layout.signature_grid_report_item, null);
        try {
            final ImageView ivRemove = (ImageView) view.findViewById(R.id.ivRemove);
            final ImageView imgView = (ImageView) view.findViewById(R.id.image_thumbnail);
            // Disk and memory caching are both turned off, so each bind reads the file again and a
            // signature rewritten under the same path shows its new image.
            Glide.with(imgView.getContext())
                    .load(elements.get(position))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imgView);
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_signature);
            // Mechanic-certified reports get the mechanic caption and other-certified reports get
            // the inspector caption. Any other code falls back to the driver caption. In every
            // case the inspector name follows on a new line.
            if(reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                txtTitle.setText(mContext.getString(R.string.mechanic_signature) +  "\n" + this.inspectorName);
            }else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()){
                txtTitle.setText(mContext.getString(R.string.text_inspector_signature) +  "\n" + this.inspectorName);
            }else {
                txtTitle.setText(mContext.getString(R.string.driver_signature) + "\n" + this.inspectorName);
            }
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is removed unless a listener is present. The list is changed and the
                    // grid refreshed before the listener is called, so the listener already sees
                    // the shortened list.
                    if (listener != null){
                        File mfile = elements.get(position);
                        elements.remove(position);
                        SignatureGridViewAdapter.this.notifyDataSetChanged();
                        listener.OnChangedItemSign(position,mfile);

                    }
                }
            });
        } catch (Exception e) {
        }
        return view;
    }
}
