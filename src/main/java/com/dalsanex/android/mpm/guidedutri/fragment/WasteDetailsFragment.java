/*
 * Shows one waste item's name, description, picture and its list of actions, all loaded from
 * DatabaseMpm using a waste id taken from the host activity's intent extras. onCreateView inflates
 * the layout and runs init, which does its steps in a fixed order: find views, read the id, get
 * the database, fill the waste fields, then fill the action list. Once a waste has loaded, its id
 * is written to the default shared preferences and to the saved instance state, both under
 * "waste_id". Tapping an action starts MapActivity with the action's group id, an isWaste flag and
 * the waste id.
 */
package com.dalsanex.android.mpm.guidedutri.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalsanex.android.mpm.guidedutri.Model.Action;
import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.activity.MapActivity;
import com.dalsanex.android.mpm.guidedutri.adapter.ActionListAdapter;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;

import java.util.ArrayList;

public class WasteDetailsFragment extends Fragment {
    /**
     * Tag for the item-click log lines below.
     */
    private static String TAG = "com.dalsanex.android.mpm.guidedutri.fragment.WasteDetailsFragment";

    /**
     * Read from the intent extra "waste_id"; stays 0 when the activity has no extras.
     */
    private int id_waste;
    /**
     * Null until initWaste runs, and also when selectWaste finds nothing for id_waste.
     */
    private Waste waste;
    private DatabaseMpm databaseMpm;
    private TextView tvName;
    private TextView tvDescription;
    private ListView listView;
    private ImageView ivWaste;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_waste_details, container, false);
        // Must run after inflation, since init looks up its widgets in this view.
        init(view);
        if (waste != null) {
            // Uses the same key as the intent extra; apply() writes to disk in the background
            // without blocking this call.
            SharedPreferences.Editor mEdit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            mEdit.putInt("waste_id", waste.getId());
            mEdit.apply();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written once a waste has loaded, so a failed lookup leaves no id in the saved
        // state.
        if (waste != null) {
            outState.putInt("waste_id", waste.getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters: the views must exist before initWaste fills them, and id_waste and
     * databaseMpm must be set before both queries, because each query step is skipped when
     * databaseMpm is null.
     */
    private void init(View view) {
        initGraphicalComponents(view);
        getBundle();
        initDatas();
        initWaste();
        initActionListView();
    }

    /**
     * Initialisation des composants graphiques
     */
    private void initGraphicalComponents(View view) {
        if (view != null) {
            tvName = view.findViewById(R.id.tvWasteName);
            tvDescription = view.findViewById(R.id.tvWasteDesc);
            ivWaste = view.findViewById(R.id.ivWaste);
            listView = view.findViewById(R.id.listViewActions);

        }
    }

    /**
     * Récupération des variables du Bundle et de l'Intent
     */
    private void getBundle() {
        // The id comes from the activity's intent, not from fragment arguments; if the key is
        // absent, getInt returns 0.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    id_waste = bundle.getInt("waste_id");
                }

            }
        }
    }

    /**
     * Initialisation des accès aux BDD
     */
    private void initDatas() {
        databaseMpm = DatabaseMpm.getInstance(getActivity());
    }

    /**
     * Initialisation du déchet
     */
    private void initWaste() {
        if (databaseMpm != null) {
            // A null result skips every step below, so the views keep whatever the layout gave
            // them.
            waste = databaseMpm.selectWaste(id_waste);
            if (waste != null) {
                if (tvName != null) {
                    tvName.setText(waste.getName());
                }
                if (tvDescription != null) {
                    // The stored description may be empty or hold the literal text "<null>" or
                    // "null"; all are shown as an empty text.
                    if (waste.getDescription() != null && !waste.getDescription().isEmpty() && !waste.getDescription().equals("<null>") && !waste.getDescription().equals("null")) {
                        // Upper-cases only the first character, e.g. "verre" becomes "Verre"; the
                        // emptiness check above keeps substring(0, 1) in range.
                        String desc = waste.getDescription().substring(0, 1).toUpperCase() + waste.getDescription().substring(1);
                        tvDescription.setText(desc);
                    } else {
                        tvDescription.setText("");
                    }
                }
                if (ivWaste != null) {
                    // getIdentifier returns 0 when no resource matches, and 0 also stands for "no
                    // activity" here.
                    int resId = 0;
                    if (getActivity() != null) {
                        // Looks up a drawable named from the id, e.g. waste id 12 gives "waste12".
                        resId = getResources().getIdentifier("waste" + waste.getId(), "drawable", getActivity().getPackageName());
                    }
                    if (resId != 0) {
                        ivWaste.setBackgroundResource(resId);
                    } else {
                        // Used whenever no drawable is named after this id.
                        ivWaste.setBackgroundResource(R.drawable.waste_default);
                    }
                }
            }
        }
    }

    /**
     * Initialisation de la liste des actions pour un déchet
     */
    private void initActionListView() {
        if (databaseMpm != null) {
            // Queries with id_waste rather than waste.getId(), so the list is filled even when the
            // waste row itself was not found.
            ArrayList<Action> actionArrayList = databaseMpm.selectActionsFromWaste(id_waste);
            if (actionArrayList != null) {
                if (listView != null) {
                    listView.setAdapter(new ActionListAdapter(getActivity(), actionArrayList));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Log.i(TAG, "onItemClick = " + position);

                            if (parent != null) {

                                // Returns the Action from the adapter's list at the tapped row.
                                Action action = (Action) parent.getItemAtPosition(position);

                                if (action != null) {

                                    Log.e(TAG, "action_group = " + action.getIdGroup());

                                    Intent intent = new Intent(getActivity(), MapActivity.class);
                                    // The "id_action" extra carries the action's group id, not its
                                    // own id.
                                    intent.putExtra("id_action", action.getIdGroup());
                                    intent.putExtra("isWaste", true);
                                    intent.putExtra("id_waste", id_waste);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
