/*
 * Binds news items to rows showing the title and a formatted publish date. Each row's two text
 * views are cached in a holder stored on the view's tag.
 */
package com.dalsanex.android.mpm.guidedutri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalsanex.android.mpm.guidedutri.Model.News;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.utils.Utils;

import java.util.ArrayList;

public class NewsListAdapter extends ArrayAdapter<News> {
    /**
     * The same list is handed to ArrayAdapter; getCount and getItem read it directly.
     */
    private ArrayList<News> data;
    private LayoutInflater mInflater;

    /**
     * The layout id goes to ArrayAdapter only; rows always inflate news_list_row.
     */
    public NewsListAdapter(Context context, int layoutResourceId, ArrayList<News> data) {
        super(context, layoutResourceId, data);
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public News getItem(int i) {
        return this.data.get(i);
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.news_list_row, parent, false);
            holder = new Holder();
            holder.txtName = convertView.findViewById(R.id.tvNewsName);
            holder.txtDate = convertView.findViewById(R.id.tvNewsDate);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        News news = this.data.get(position);

        // A null item leaves a recycled row showing the previous title and date.
        if (news != null) {
            holder.txtName.setText(news.getTitle());
            // getPublish_up supplies the raw value that Utils.formatDate turns into the displayed
            // text.
            holder.txtDate.setText(Utils.formatDate(news.getPublish_up()));
        }
        return convertView;
    }

    static class Holder {
        TextView txtName;
        TextView txtDate;
    }
}
