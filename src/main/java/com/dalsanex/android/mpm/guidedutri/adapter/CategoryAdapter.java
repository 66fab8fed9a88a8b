/*
 * Binds categories to rows with a name and an image. A holder stored in each inflated row's tag
 * lets recycled rows skip the view lookups.
 */
package com.dalsanex.android.mpm.guidedutri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalsanex.android.mpm.guidedutri.Model.Category;
import com.dalsanex.android.mpm.guidedutri.R;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<Category> {
	private ArrayList<Category> data;
	private LayoutInflater mLayoutInflater;

	public CategoryAdapter(Context context, int layoutResourceId,
			ArrayList<Category> data) {
		// The layout id goes to ArrayAdapter only; getView always inflates item_category.
		super(context, layoutResourceId, data);
		mLayoutInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@NonNull
	@Override
	public Category getItem(int position) {
		return this.data.get(position);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_category, parent, false);
			holder = new Holder();
			holder.txtTitle = convertView.findViewById(R.id.tvCategoryName);
			holder.imageItem = convertView.findViewById(R.id.ivCategory);
			convertView.setTag(holder);
			// Added once per inflated row, not on every bind.
			holder.txtTitle
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
								}
							});
		} else {
			holder = (Holder) convertView.getTag();
		}

		Category category = this.data.get(position);

		// A null category leaves a recycled row showing its previous name and image.
		if (category != null) {
			holder.txtTitle.setText(category.getName());
			try {
				// getImage is used as a drawable resource id.
				holder.imageItem.setImageResource(category.getImage());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Caches the two child views of one row; it is created once per inflation and reused through
	 * the tag.
	 */
	static class Holder {
		TextView txtTitle;
		ImageView imageItem;
	}
}
