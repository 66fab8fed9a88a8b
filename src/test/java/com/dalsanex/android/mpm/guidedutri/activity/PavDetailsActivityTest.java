/*
 * Checks PavDetailsActivity against the pavs loaded by GetPavs from the stub web service. The test
 * first waits for that request to finish, then stores a user position in the default shared
 * preferences. It opens the screen for pav "P01" and checks the encouragement text, the info text,
 * the logo and the Maps route started by the go button. An id with no pav still builds the screen,
 * but its button starts nothing.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.web.GetPavs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PavDetailsActivityTest extends AppTestCase {

    @Test
    public void showsEncouragementInfoLogoAndRoute() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener set a flag that the idleUntil lambda can
        // read, since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        new GetPavs(app, 43.296321, 5.369869, new Listener() {
            @Override
            public void onRequestCompleted(ResponseObject response) {
                done[0] = true;
            }
        });
        // Waits until the listener has fired, so the GetPavs request has finished before the
        // activity is built.
        idleUntil(() -> done[0]);
        // The position is stored as the raw bits of doubles under putLong, and the route's saddr
        // 43.2965,5.3705 asserted below must give back exactly these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("latitude", Double.doubleToLongBits(43.2965))
                .putLong("longitude", Double.doubleToLongBits(5.3705)).commit();

        Intent intent = new Intent(app, PavDetailsActivity.class).putExtra("id_pav", "P01");
        PavDetailsActivity activity = Robolectric.buildActivity(PavDetailsActivity.class, intent).setup().get();
        // The user is about 70 m from the pav: 0.0005° of latitude is about 55 m and 0.0005° of
        // longitude at 43° is about 40 m. That falls under the 500 m band.
        assertEquals("Moins de 500 m : allez-y à pied !", ((TextView) activity.findViewById(R.id.tvEncouragement)).getText());
        String info = ((TextView) activity.findViewById(R.id.tvInstructions)).getText().toString();
        assertTrue(info, info.contains("Colonne Rome\n12 rue de Rome"));
        assertTrue(info, info.contains("\nHeures d'ouverture : 24h/24"));
        assertNotNull(activity.findViewById(R.id.ivLogo).getBackground());

        activity.findViewById(R.id.button_go).performClick();
        // saddr comes from the stored position and daddr from the pav's coordinates;
        // getNextStartedActivity also removes the intent from the queue.
        assertEquals("http://maps.google.com/maps?saddr=43.2965,5.3705&daddr=43.297,5.371",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // trackerLog comes from AppTestCase; the screen must have sent a hit naming "detail-pav".
        assertTrue(trackerLog().contains("detail-pav"));

        // Reuses the same intent with an id that has no pav, so the screen builds with nothing to
        // route to.
        intent.putExtra("id_pav", "P99");
        activity = Robolectric.buildActivity(PavDetailsActivity.class, intent).setup().get();
        activity.findViewById(R.id.button_go).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
