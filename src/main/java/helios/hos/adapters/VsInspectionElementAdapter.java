/*
 * Shows the inspection elements of a vehicle inspection, each as a heading with its own nested
 * list of inspection points. Each bind builds a new VsInspectionPointAdapter from the element's
 * minor and major defects and the shared InspectionData, with the outer holder as its listener.
 * Picture and remark changes from the inner list are passed up to the
 * IUpdateItemInspectionPointRemark given to the constructor. A general change redraws the whole
 * outer list.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemInspectionPoint;
import interfaces.IUpdateItemInspectionPointRemark;

import java.util.List;

import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

public class VsInspectionElementAdapter extends RecyclerView.Adapter<VsInspectionElementAdapter.VsInspectionElementViewHolder> {
    private List<InspectionElement> elements;
    private IUpdateItemInspectionPointRemark listenerRemark;
    /**
     * This is set in onCreateViewHolder, which runs before any bind, and bind needs it to resolve
     * resource names.
     */
    Context context;
    private InspectionData inspectionData;

    @Override
    public void onBindViewHolder(@NonNull VsInspectionElementViewHolder holder, int position) {
        holder.bind(elements.get(position));
    }

    @NonNull
    @Override
    public VsInspectionElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Takes the context from the parent before inflating, so later binds can look up strings.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_vs_recyclerview_inspection, parent, false);
        return new VsInspectionElementViewHolder(view);
    }

    public VsInspectionElementAdapter(List<InspectionElement> elements, InspectionData inspectionData, IUpdateItemInspectionPointRemark listener) {
        this.elements = elements;
        this.inspectionData = inspectionData;
        listenerRemark = listener;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    public void setElements(List<InspectionElement> elements) {
        this.elements = elements;
        notifyDataSetChanged();
    }

    public class VsInspectionElementViewHolder extends RecyclerView.ViewHolder implements IUpdateItemInspectionPoint {
        private TextView name;
        private RecyclerView recyclerView;

        public VsInspectionElementViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_inspection_element_name);

            // Set up the inner recyclerview for inspection points
            recyclerView = view.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            // The divider is added once when the holder is created; adding it in bind would stack
            // a new divider on every rebind.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(),
                    layoutManager.getOrientation());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        @Override
        public void OnChangedItem() {
            notifyDataSetChanged();
        }

        @Override
        public void OnChangedItemPicture(InspectionPoint item, int index) {
            if (listenerRemark != null)
                listenerRemark.OnChangedItemPicture(item, index);
        }

        @Override
        public void OnChangedItemRemark(InspectionPoint item, int index) {
            if (listenerRemark != null)
                listenerRemark.OnChangedItemRemark(item, index);
        }

        /**
         * Upper-cases either the element's own text or the string resource for it. A new inner
         * adapter is built on each bind, so the inner lists show the element's current defect
         * lists.
         */
        public void bind(InspectionElement element) {

            // Resource ids -2 and -1 mean the element carries its own text instead of a string resource
            if(element.getResourceId() == -2 || element.getResourceId()== -1 )
                name.setText(element.getText().toUpperCase());
            else
                name.setText(context.getString(element.getResourceId()).toUpperCase());

            // The recyclerview for inspection points within inspection elements
            VsInspectionPointAdapter inspectionPointAdapter = new VsInspectionPointAdapter(element.getMinorDefects(),
                    element.getMajorDefects(), inspectionData);
            inspectionPointAdapter.setListener(this);
            recyclerView.setAdapter(inspectionPointAdapter);
        }
    }
}
