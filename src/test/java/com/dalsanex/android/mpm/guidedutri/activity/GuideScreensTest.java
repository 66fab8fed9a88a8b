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

import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.android.mpm.guidedutri.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Categories, the wastes of a category and a waste's details. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest extends AppTestCase {

    @Test
    public void categoryGridOpensItsWasteList() {
        RangeListActivity range = Robolectric.buildActivity(RangeListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = range.findViewById(R.id.gridView);
        assertEquals(12, grid.getAdapter().getCount());
        assertTrue(grid.getNumColumns() == 3 || grid.getNumColumns() == 4);
        grid.performItemClick(null, 2, 0);
        Intent list = shadowOf(range).getNextStartedActivity();
        assertEquals(WasteListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(12, list.getIntExtra("id_gamme", 0));
        assertEquals("Verre", list.getStringExtra("name_gamme"));
        assertTrue(trackerLog().contains("gamme-Verre"));
    }

    @Test
    public void wasteListShowsTheCategoryWastesAndOpensOne() {
        downloadGuide();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WasteListActivity.class)
                .putExtra("id_gamme", 12).putExtra("name_gamme", "Verre");
        WasteListActivity activity = Robolectric.buildActivity(WasteListActivity.class, intent).setup().get();
        assertEquals("  Verre (2)", activity.getSupportActionBar().getTitle().toString());
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals("Pot de confiture", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvWasteList)).getText());
        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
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
        assertEquals("Colonne a verre", ((Button) actions.getAdapter().getView(0, null, actions)).getText());
        actions.performItemClick(null, 0, 0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, map.getIntExtra("id_action", 0));
        assertTrue(map.getBooleanExtra("isWaste", false));
        assertEquals(101, map.getIntExtra("id_waste", 0));
    }

    @Test
    public void actionsOfGroupsOneFiveSixSevenTenAreDisabled() {
        downloadGuide();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WasteDetailsActivity.class).putExtra("waste_id", 111);
        WasteDetailsActivity activity = Robolectric.buildActivity(WasteDetailsActivity.class, intent).setup().get();
        ListView actions = activity.findViewById(R.id.listViewActions);
        assertEquals(2, actions.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertFalse(actions.getAdapter().isEnabled(i));
            assertFalse(actions.getAdapter().getView(i, null, actions).isEnabled());
        }
    }
}
