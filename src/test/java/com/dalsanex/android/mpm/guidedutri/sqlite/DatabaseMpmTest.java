/*
 * Tests the DatabaseMpm queries the screens use, over the guide that downloadGuide from
 * AppTestCase loads from the stub web service before each test. It covers the search by words,
 * joined action ids, insertion of actions, replacing the database file, the exclusive distance
 * bounds of encouragements, and a failed download leaving the data as it was.
 */
package com.dalsanex.android.mpm.guidedutri.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.android.mpm.guidedutri.Model.Action;
import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.web.GetWastes;
import com.dalsanex.stubs.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The database rules the screens rest on, over the guide downloaded from the web service. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMpmTest extends AppTestCase {

    private DatabaseMpm db;

    @Before
    public void fill() {
        // Runs the download first so the queries below read a filled database.
        downloadGuide();
        db = DatabaseMpm.getInstance(RuntimeEnvironment.getApplication());
    }

    private List<String> search(String... words) {
        List<String> names = new ArrayList<>();
        // Keeps the query's order, so the list comparisons below also check the order of the
        // results.
        for (Waste w : db.selectWasteByName(words)) {
            names.add(w.getName());
        }
        return names;
    }

    @Test
    public void searchNeedsEveryWordInNameOrDescription() {
        // Every word must match: "vin" narrows the results to the glass bottle, and "canape"
        // matches no bottle, so the result is empty.
        assertEquals(List.of("Bouteille en verre", "Bouteille en plastique"), search("bouteille"));
        assertEquals(List.of("Bouteille en verre"), search("bouteille", "vin"));
        assertTrue(search("bouteille", "canape").isEmpty());
    }

    @Test
    public void actionIdsAreJoinedWithUnderscoreOrNullWhenNone() {
        // The first argument is the group and the second the waste id. The one-argument form takes
        // all groups of waste 101, joined with "_" in no fixed order, hence the two accepted
        // forms. Group 9 has none and gives null, not "".
        assertEquals("1", db.selectActionIds(2, 101));
        String all = db.selectActionIds(101);
        assertTrue(all, all.equals("1_3") || all.equals("3_1"));
        assertNull(db.selectActionIds(9, 101));
    }

    @Test
    public void actionsWithoutInfobulleAreStoredWithTheRest() {
        // These actions get a name, id, group and waste, but no infobulle, and must still be
        // inserted; each id equals its group.
        ArrayList<Action> actions = new ArrayList<>();
        for (int group : new int[]{2, 3}) {
            Action action = new Action();
            action.setName("Colonne " + group);
            action.setId(group);
            action.setIdGroup(group);
            action.setIdWaste(130);
            actions.add(action);
        }
        db.insertActionsFromWs(actions);
        assertEquals("2", db.selectActionIds(2, 130));
        assertEquals("3", db.selectActionIds(3, 130));
    }

    @Test
    public void updateDatabaseReplacesTheDatabaseInUse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File update = new File(app.getCacheDir(), "update.sqlite");
        // Copies the live "mpm" file, deletes waste 101 from the copy, then swaps the copy in. The
        // singleton fetched before the swap must see the change.
        Files.copy(app.getDatabasePath("mpm").toPath(), update.toPath());
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(update.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        copy.delete("dechets", "id = ?", new String[]{"101"});
        copy.close();
        DatabaseHelper.getInstance(app).updateDatabase(app, update);
        assertNull(db.selectWaste(101));
    }

    @Test
    public void encouragementBoundsAreExclusive() {
        // Bands exclude their bounds: 499.5 falls in band 1 and 500.5 in band 2, while exactly 500
        // and 0 match no band and give null.
        assertEquals(1, db.selectEncFromDistance(499.5f).getId());
        assertNull(db.selectEncFromDistance(500f));
        assertEquals(2, db.selectEncFromDistance(500.5f).getId());
        assertNull(db.selectEncFromDistance(0f));
    }

    @Test
    public void failedRequestLeavesTheDatabaseAsItWas() throws Exception {
        // Stops the stub servers so GetWastes fails. The finally block restarts them even if the
        // wait fails, so later tests still have a server.
        StubServers.stop();
        boolean[] failed = new boolean[1];
        try {
            new GetWastes(RuntimeEnvironment.getApplication(), new com.dalsanex.android.mpm.guidedutri.request.RequestListener() {
                @Override
                public void onRequestCompleted(ResponseObject response) {
                }

                @Override
                public void onRequestFailed(ResponseObject response) {
                    failed[0] = true;
                }
            });
            idleUntil(() -> failed[0]);
        } finally {
            StubServers.start();
        }
        // The test relies on a single empty word matching every waste; the 12 rows from the
        // download are still all there.
        assertEquals(12, db.selectWasteByName(new String[]{""}).size());
    }
}
