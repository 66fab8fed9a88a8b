/*
 * Lists the wastes that belong to one range, whose id and name come from the host activity's
 * intent extras. The list is queried and bound in onCreate, before the view exists, and the action
 * bar title shows the range name with the row count. Tapping a row sends an analytics event. It
 * then opens WasteDetailsActivity with the waste's id under "waste_id", the key
 * WasteDetailsFragment reads from its host's intent.
 */
package com.dalsanex.android.mpm.guidedutri.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.activity.WasteDetailsActivity;
import com.dalsanex.android.mpm.guidedutri.adapter.WasteListAdapter;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;

import java.util.ArrayList;

public class WasteListFragment extends ListFragment {

    private String name_gamme;
    private int id_gamme;
    private ArrayList<Waste> wasteArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        if (wasteArrayList != null) {

            // Only set when the query returned a list, so a null result leaves the list without an
            // adapter and the title unchanged.
            setListAdapter(new WasteListAdapter(getActivity(), R.layout.waste_list_row, wasteArrayList));

            if (getActivity() != null) {

                ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

                if (ab != null) {
                    // Example: name "Verre" with 5 rows gives "  Verre (5)", with two leading
                    // spaces.
                    ab.setTitle("  " + name_gamme + " (" + getListAdapter().getCount() + ")");
                }
            }
        }

    }

    /**
     * Initialisation des variables
     */
    private void init() {
        getBundle();
        DatabaseMpm databaseMpm = DatabaseMpm.getInstance(getActivity());
        // id_gamme is 0 when the intent had no extras.
        wasteArrayList = databaseMpm.selectWasteFromParent(id_gamme);
    }

    private void getBundle() {
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    id_gamme = bundle.getInt("id_gamme");
                    // The "" default keeps the title from showing "null" when the name extra is
                    // absent.
                    name_gamme = bundle.getString("name_gamme", "");
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ListFragment with its own layout needs a ListView whose id is android.R.id.list in
        // that layout, otherwise getListView fails.
        return inflater.inflate(R.layout.fragment_waste_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        Waste waste = (Waste) getListView().getItemAtPosition(position);

        // The event label is "dechet-" followed by the waste's name.
        Analytics.sendEvent((AppCompatActivity) getActivity(), "Basic-event", "clic", String.format("dechet-%s", waste.getName()));

        Intent intent = new Intent(getActivity(), WasteDetailsActivity.class);
        intent.putExtra("waste_id", waste.getId());
        startActivity(intent);
    }

}
