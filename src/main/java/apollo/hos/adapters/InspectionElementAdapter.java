/*
 * Shows inspection elements as rows, each holding a nested vertical list built by
 * InspectionPointAdapter from the element's minor and major defects and the shared inspection
 * data. Each row holder listens to its nested adapter. A plain item change redraws the whole outer
 * list, while picture and remark changes are passed to the outer listener when one is set.
 */
package apollo.hos.adapters;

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

public class InspectionElementAdapter extends RecyclerView.Adapter<InspectionElementAdapter.InspectionElementViewHolder>
{
    private List<InspectionElement> elements;
    private InspectionData inspectionData;
    private IUpdateItemInspectionPointRemark listenerRemark;
    /**
     * Set in onCreateViewHolder and read by bind for string lookups, so it holds the parent's
     * context once any row has been created.
     */
    Context context;

    @Override
    public void onBindViewHolder(@NonNull InspectionElementViewHolder holder, int position)
    {
        holder.bind(elements.get(position));
    }

    @NonNull
    @Override
    public InspectionElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_inspection_element, parent, false);
        return new InspectionElementViewHolder(view);
    }

    public InspectionElementAdapter(List<InspectionElement> elements, InspectionData inspectionData, IUpdateItemInspectionPointRemark listenerRemark)
    {
        this.elements = elements;
        this.inspectionData = inspectionData;
        this.listenerRemark = listenerRemark;
    }

    @Override
    public int getItemCount()
    {
        return elements.size();
    }

    public void setElements(List<InspectionElement> elements)
    {
        this.elements = elements;
        notifyDataSetChanged();
    }

    public class InspectionElementViewHolder extends RecyclerView.ViewHolder implements IUpdateItemInspectionPoint
    {
        private TextView name;
        private RecyclerView recyclerView;

        public InspectionElementViewHolder(View itemView)
        {
            super(itemView);

            name = itemView.findViewById(R.id.tv_inspection_element_name);
            recyclerView = itemView.findViewById(R.id.recycler_view);

            // The layout manager and divider are set once per holder here; adding the decoration
            // in bind would stack another divider on every rebind.
            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(itemView.getContext());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(itemView.getContext(), verticalLayoutManager.getOrientation());

            recyclerView.setLayoutManager(verticalLayoutManager);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        @Override
        public void OnChangedItem()
        {
            // Redraws every outer row, and each redraw rebuilds that row's nested adapter in bind.
            notifyDataSetChanged();
        }

        @Override
        public void OnChangedItemPicture(InspectionPoint inspectionPoint, int inspectionType)
        {
            // Without an outer listener, picture changes are dropped.
            if(listenerRemark != null)
                listenerRemark.OnChangedItemPicture(inspectionPoint, inspectionType);
        }

        @Override
        public void OnChangedItemRemark(InspectionPoint inspectionPoint, int inspectionType)
        {
            if(listenerRemark != null)
                listenerRemark.OnChangedItemRemark(inspectionPoint, inspectionType);
        }

        /**
         * Creates a fresh InspectionPointAdapter on each bind, so a recycled row shows only this
         * element's defects.
         */
        public void bind(InspectionElement element)
        {
            // Negative ids mark elements that carry their own text instead of a string resource
            if(element.getResourceId() == -2 || element.getResourceId() == -1)
                name.setText(element.getText().toUpperCase());
            else
                name.setText(context.getString(element.getResourceId()).toUpperCase());

            // The minor and major defect lists are handed over directly, with this holder as the
            // listener, so changes come back through OnChangedItem and the forwarding methods.
            InspectionPointAdapter inspectionPointAdapter = new InspectionPointAdapter(element.getMinorDefects(),
                    element.getMajorDefects(), inspectionData);
            inspectionPointAdapter.setListener(this);
            recyclerView.setAdapter(inspectionPointAdapter);
        }
    }
}
