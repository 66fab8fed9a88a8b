/*
 * Binds a list of actions to rows, each a button showing the action's name with a numbered icon
 * taken from its position. Actions in groups 1, 5, 6, 7 and 10 are drawn disabled by getView and
 * made unclickable by isEnabled, so the two group lists must stay identical.
 */
package com.dalsanex.android.mpm.guidedutri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.dalsanex.android.mpm.guidedutri.Model.Action;
import com.dalsanex.android.mpm.guidedutri.R;

import java.util.ArrayList;

public class ActionListAdapter extends ArrayAdapter<Action> {
	/**
	 * The same list is handed to ArrayAdapter; getCount and getItem read it directly.
	 */
	private ArrayList<Action> data;
	private LayoutInflater mInflater;

	public ActionListAdapter(Context context, ArrayList<Action> data) {
		super(context, R.layout.action_list_row, data);
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Action getItem(int i) {
		return this.data.get(i);
	}

	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.action_list_row, parent, false);
		}

		// No holder is cached, so the button is looked up with findViewById on every bind.
		Button txtName = (Button) convertView.findViewById(R.id.action);

        Action action = this.data.get(position);
		// A null action leaves a recycled row showing its previous name, icon and enabled state.
		if (action != null) {
			txtName.setText(action.getName());
            // Positions are shifted to 1-based. Position 0 gets icon 01, position 4 gets icon 05,
            // and position 5 onward falls to the default and reuses icon 01.
            switch (position + 1) {
                case 1:
 					txtName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_number_01), null, null, null);
                    break;
                case 2:
					txtName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_number_02), null, null, null);
					break;
				case 3:
					txtName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_number_03), null, null, null);
					break;
				case 4:
					txtName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_number_04), null, null, null);
					break;
				case 5:
					txtName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_number_05), null, null, null);
					break;
				default:
					txtName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_number_01), null, null, null);
					break;
            }
            // Set on every bind because a recycled view may still carry the state of another
            // action.
            if (action.getIdGroup() == 1 || action.getIdGroup() == 5 || action.getIdGroup() == 6 || action.getIdGroup() == 7 || action.getIdGroup() == 10) {
                convertView.setEnabled(false);
			} else {
                convertView.setEnabled(true);
			}
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
        Action item = this.data.get(position);
        // Requires a non-null item, as getIdGroup is called without a check.
        return (!(item.getIdGroup() == 1 || item.getIdGroup() == 5 || item.getIdGroup() == 6 || item.getIdGroup() == 7 || item.getIdGroup() == 10));
	}

}
