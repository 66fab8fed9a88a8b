/*
 * Exercises the three guide screens: the category grid, the wastes of a category, and a waste's
 * details. It checks the extras each screen hands to the next activity and the hits logged under
 * the Tracker tag. The list and details tests first call downloadGuide because their assertions
 * rely on wastes and actions that the download stores. The grid test does without it and sees
 * twelve categories straight after setup.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Categories, the wastes of a category and a waste's details. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest extends AppTestCase {

    @Test
    public void categoryGridOpensItsWasteList() {
        RangeListActivity range = Robolectric.buildActivity(RangeListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = range.findViewById(R.id.gridView);
        assertEquals(12, grid.getAdapter().getCount());
        // The column count varies with the screen, as the qualifier test below shows. Under the
        // default configuration either three or four is accepted.
        assertTrue(grid.getNumColumns() == 3 || grid.getNumColumns() == 4);
        // Position 2 is the category whose extras are id 12 and name Verre. The click goes through
        // the grid's item listener with no view passed.
        grid.performItemClick(null, 2, 0);
        Intent list = shadowOf(range).getNextStartedActivity();
        assertEquals(WasteListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(12, list.getIntExtra("id_gamme", 0));
        assertEquals("Verre", list.getStringExtra("name_gamme"));
        assertTrue(trackerLog().contains("gamme-Verre"));

        // The fragment outlives its view, as on a return from the back stack.
        Fragment fragment = range.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and re-attaching destroys and recreates the fragment's view but keeps the
        // instance. The rebuilt grid must still show all twelve categories from what the fragment
        // kept.
        range.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        range.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, ((GridView) range.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w320dp-h760dp")
    public void categoryGridTakesFourColumnsWhenThreeFullRowsFit() {
        RangeListActivity range = Robolectric.buildActivity(RangeListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((GridView) range.findViewById(R.id.gridView)).getNumColumns());
    }

    @Test
    public void wasteListShowsTheCategoryWastesAndOpensOne() {
        downloadGuide();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WasteListActivity.class)
                .putExtra("id_gamme", 12).putExtra("name_gamme", "Verre");
        WasteListActivity activity = Robolectric.buildActivity(WasteListActivity.class, intent).setup().get();
        // The title is two spaces, the category name, and the number of its wastes in brackets: 2
        // for category 12 after the download.
        assertEquals("  Verre (2)", activity.getSupportActionBar().getTitle().toString());
        ListView list = activity.findViewById(android.R.id.list);
        // The row view is built straight from the adapter, so its text is read without the
        // ListView laying anything out.
        assertEquals("Pot de confiture", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvWasteList)).getText());
        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // Row 1 maps to waste 102, so the click passes the waste's id, not its list position.
        assertEquals(102, details.getIntExtra("waste_id", 0));
        assertTrue(trackerLog().contains("gdt-dechets-liste"));
        assertTrue(trackerLog().contains("dechet-Pot de confiture"));
    }

    @Test
    public void wasteDetailsShowsItsActionsAndOpensTheMapForOne() {
        downloadGuide();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WasteDetailsActivity.class).putExtra("waste_id", 101);
        WasteDetailsActivity activity = Robolectric.buildActivity(WasteDetailsActivity.class, intent).setup().get();
        assertEquals("Bouteille en verre", ((TextView) activity.findViewById(R.id.tvWasteName)).getText());
        assertEquals("Bouteille de vin, de jus ou de soda, sans bouchon", ((TextView) activity.findViewById(R.id.tvWasteDesc)).getText());
        ListView actions = activity.findViewById(R.id.listViewActions);
        assertEquals(2, actions.getAdapter().getCount());
        // Each action row is a Button labelled with the action. Clicking the first one below
        // yields id_action 2 for waste 101.
        assertEquals("Colonne a verre", ((Button) actions.getAdapter().getView(0, null, actions)).getText());
        actions.performItemClick(null, 0, 0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, map.getIntExtra("id_action", 0));
        assertTrue(map.getBooleanExtra("isWaste", false));
        assertEquals(101, map.getIntExtra("id_waste", 0));

        // This waste is inserted by hand with an empty description, to check that the description
        // view then shows an empty string.
        Waste waste = new Waste();
        waste.setId(120);
        waste.setName("Sans description");
        waste.setDescription("");
        DatabaseMpm.getInstance(RuntimeEnvironment.getApplication()).insertWastes(new ArrayList<>(List.of(waste)));
        // The same intent is reused with waste_id replaced, so the second activity reads waste
        // 120.
        intent.putExtra("waste_id", 120);
        activity = Robolectric.buildActivity(WasteDetailsActivity.class, intent).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.tvWasteDesc)).getText().toString());
    }

    @Test
    public void actionsOfGroupsOneFiveSixSevenTenAreDisabled() {
        downloadGuide();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WasteDetailsActivity.class).putExtra("waste_id", 111);
        WasteDetailsActivity activity = Robolectric.buildActivity(WasteDetailsActivity.class, intent).setup().get();
        ListView actions = activity.findViewById(R.id.listViewActions);
        assertEquals(2, actions.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Both the adapter and each row view must report the two actions of waste 111 as
            // disabled. The list then ignores clicks on them, and the rows look disabled.
            assertFalse(actions.getAdapter().isEnabled(i));
            assertFalse(actions.getAdapter().getView(i, null, actions).isEnabled());
        }
    }
}
