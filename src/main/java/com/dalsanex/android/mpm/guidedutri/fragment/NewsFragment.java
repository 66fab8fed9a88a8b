/*
 * Shows the news list stored in DatabaseMpm and refreshes it with a GetNews request. On creation
 * the list is first filled from the database, and then a request starts. When the request ends,
 * whether it completed or failed, the database is read again, a new adapter replaces the old one,
 * and the refresh spinner stops. Pulling the SwipeRefreshLayout runs the same refresh, and tapping
 * a row opens NewsDetailsActivity with that item's id. A toast warns when the device is offline,
 * but loading still goes ahead.
 */
package com.dalsanex.android.mpm.guidedutri.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanex.android.mpm.guidedutri.Model.News;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.activity.NewsDetailsActivity;
import com.dalsanex.android.mpm.guidedutri.adapter.NewsListAdapter;
import com.dalsanex.android.mpm.guidedutri.request.RequestListener;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;
import com.dalsanex.android.mpm.guidedutri.utils.Utils;
import com.dalsanex.android.mpm.guidedutri.web.GetNews;

import java.util.ArrayList;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "Newsfragment";

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private DatabaseMpm databaseMpm;

    /**
     * Rows from the latest database read; each read replaces the whole list rather than merging
     * into it.
     */
    private ArrayList<News> arrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, container, false);

        if(!Utils.isOnline(getActivity())){
            Toast.makeText(getActivity(), getString(R.string.toast_error_network_map), Toast.LENGTH_LONG).show();
        }

        init(view);

        return view;
    }

    /**
     * The order matters. Views must be found before listeners are set on them, and the database
     * must be open before the stored list is shown. The network refresh goes last, so the stored
     * rows are on screen while it runs.
     */
    private void init(View view){
        initGraphicalComponents(view);
        initSwipeRefreshLayout();
        initDatabase();
        actionListView();
        initListView();
        updateListView();
    }

    private void initGraphicalComponents(View view){
        if(view != null){
            listView = (ListView)view.findViewById(R.id.listViewNews);
            swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.SwipeRefreshLayoutListViewNews);
        }
    }

    private void initSwipeRefreshLayout(){
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
        }
    }

    private void initDatabase(){
        databaseMpm = DatabaseMpm.getInstance(getActivity());
    }

    private void actionListView(){
        if(listView != null){
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    if(adapterView != null){
                        // Each adapter item is the News object itself, so its id can go straight
                        // into the intent.
                        News news = (News)adapterView.getItemAtPosition(position);
                        if(news != null) {

                            Analytics.sendEvent((AppCompatActivity) getActivity(), "Basic-event",
                                    "clic",
                                    String.format("actu-%s", news.getTitle()));

                            Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                            // Sent under the same key that NewsDetailsFragment reads, so both
                            // sides agree on where the id is.
                            intent.putExtra(NewsDetailsFragment.ARG_NEWS_ID, news.getId());
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    private void initListView(){
        if(databaseMpm != null){
            arrayList = databaseMpm.selectNews();
            updateAdapter(arrayList);
        }
    }

    private void updateListView(){
        // The spinner is started here for the first load; a pull gesture has already shown it.
        swipeRefreshLayout.setRefreshing(true);

        new GetNews(getActivity(), new RequestListener() {
            @Override
            public void onRequestCompleted(ResponseObject result) {
                if(databaseMpm != null){
                    arrayList = databaseMpm.selectNews();
                    updateAdapter(arrayList);
                    // The spinner is stopped only if it is still running and the layout is
                    // visible.
                    if(swipeRefreshLayout != null &&
                            swipeRefreshLayout.isRefreshing() &&
                            swipeRefreshLayout.getVisibility() == View.VISIBLE){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onRequestFailed(ResponseObject result) {
                if(databaseMpm != null){
                    arrayList = databaseMpm.selectNews();
                    updateAdapter(arrayList);
                    if(swipeRefreshLayout != null &&
                            swipeRefreshLayout.isRefreshing() &&
                            swipeRefreshLayout.getVisibility() == View.VISIBLE){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter on each call. The call is skipped when the list or the ListView is
     * null, or when the fragment is no longer attached to an activity, as happens when a request
     * ends after the screen has been left.
     */
    private void updateAdapter(ArrayList<News> arrayList){
        if(arrayList != null &&
                listView != null &&
                getActivity() != null){
            NewsListAdapter newsListAdapter = new NewsListAdapter(getActivity(), R.layout.news_list_row, arrayList);
            listView.setAdapter(newsListAdapter);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh news
        updateListView();
    }
}
