/*
 * Binds waste items to rows with a name and a background image chosen by item id, falling back to
 * a default picture. Each row's views are cached in a holder on its tag.
 */
package com.dalsanex.android.mpm.guidedutri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.R;

import java.util.ArrayList;

public class WasteListAdapter extends ArrayAdapter<Waste> {
    private ArrayList<Waste> data;
    private LayoutInflater mInflater;

    /**
     * The layout id goes to ArrayAdapter only; getView always inflates waste_list_row.
     */
    public WasteListAdapter(Context context, int layoutResourceId, ArrayList<Waste> data) {
        super(context, layoutResourceId, data);
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Waste getItem(int i) {
        return this.data.get(i);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.waste_list_row, parent, false);
            holder = new Holder();
            holder.txtName = convertView.findViewById(R.id.tvWasteList);
            holder.imageItem = convertView.findViewById(R.id.ivWasteList);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Items must be non-null, since getId and getName are called without a check.
        Waste waste = this.data.get(position);
        // Looks up a drawable by name on each bind, so id 42 gives "waste42"; getIdentifier
        // returns 0 when no such drawable exists.
        Integer image = getContext().getResources().getIdentifier("waste" + waste.getId(), "drawable", getContext().getPackageName());

        holder.txtName.setText(waste.getName());

        if (image != 0) {
            // Set as the background, not the image source, and set on every bind so a recycled row
            // never keeps another item's picture.
            holder.imageItem.setBackgroundResource(image);
        } else {
            holder.imageItem.setBackgroundResource(R.drawable.waste_default);
        }

        return convertView;
    }

    static class Holder {
        TextView txtName;
        ImageView imageItem;
    }
}
