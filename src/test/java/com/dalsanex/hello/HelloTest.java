/*
 * Tests the Hello push library against the stub push backend: registration and the stored HN id,
 * token refresh, refused keys, a missing Firebase token, in-app campaigns, time slots and channel
 * subscriptions. Every call answers through a callback, possibly later on the looper. Answer
 * records the callback's three arguments, and await idles until it has fired. The helpers
 * segments, subscribed and channels wrap that pattern for the assertions.
 */
package com.dalsanex.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.hello.configuration.HNCampaign;
import com.dalsanex.hello.configuration.HNSegment;
import com.dalsanex.hello.configuration.HNTimeSlot;
import com.dalsanex.hello.configuration.Hello;
import com.dalsanex.hello.reception.HNInstanceIDListenerService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The push library's calls against the push backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelloTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Hello.getInstance is given the application, so every test works through the same shared
     * instance and its stored state.
     */
    private final Hello hello = Hello.getInstance(app);

    /** What a callback got. */
    private static final class Answer {
        /**
         * The callback's first argument: a Boolean for channel calls, a list for segments,
         * campaigns and time slots, or null on refusal.
         */
        Object value;
        String hnId;
        /**
         * The HTTP status from the backend, or -1 when the call failed before any request was
         * made.
         */
        Integer code;
        boolean done;

        /**
         * Fits every callback shape used here as a method reference; done is set last, once the
         * other fields are filled.
         */
        void set(Object value, String hnId, Integer code) {
            this.value = value;
            this.hnId = hnId;
            this.code = code;
            done = true;
        }

        Answer await() {
            // Idles the looper until set has run, then returns this for chaining.
            idleUntil(() -> done);
            return this;
        }
    }

    private Answer segments() {
        Answer a = new Answer();
        hello.getSegments(a::set);
        return a.await();
    }

    private List<String> subscribed() {
        List<String> codes = new ArrayList<>();
        // Keeps the segments flagged as subscribed; toString is compared with channel codes such
        // as "actus" in the assertions.
        for (Object o : (List<?>) segments().value) {
            if (((HNSegment) o).subscribed) {
                codes.add(o.toString());
            }
        }
        return codes;
    }

    /**
     * Runs a call that feeds the given Answer, then waits for it, so each channel call finishes
     * before the next starts.
     */
    private Answer channels(java.util.function.Consumer<Answer> call) {
        Answer a = new Answer();
        call.accept(a);
        return a.await();
    }

    @Test
    public void registerGetsSegmentsAndStoresTheHnIdAgainAfterTokenRefresh() throws Exception {
        Answer a = new Answer();
        hello.register((success, hnId, code) -> a.set(success, hnId, code));
        a.await();
        assertEquals(true, a.value);
        assertEquals(200, (int) a.code);
        // The stub backend hands out ids starting with "hn-", and register also stores the id
        // returned by Hello.getHnId.
        assertTrue(a.hnId.startsWith("hn-"));
        assertEquals(a.hnId, Hello.getHnId(app));

        assertEquals(3, ((List<?>) segments().value).size());
        // Clearing the "Hello" preferences removes the stored id. The token refresh must register
        // again and store the very same id.
        app.getSharedPreferences("Hello", 0).edit().clear().commit();
        Robolectric.setupService(HNInstanceIDListenerService.class).onTokenRefresh();
        idleUntil(() -> Hello.getHnId(app) != null);
        assertEquals(a.hnId, Hello.getHnId(app));
    }

    @Test
    public void wrongKeysAreRefusedWith401() {
        Answer a = new Answer();
        // A wrong secret is answered with success false and 401, and no id is stored.
        hello.register((success, hnId, code) -> a.set(success, hnId, code), "guidedutri-api-key", "not-the-secret");
        a.await();
        assertEquals(false, a.value);
        assertEquals(401, (int) a.code);
        assertNull(Hello.getHnId(app));
    }

    @Test
    public void withoutTokenChannelCallsFailAtOnceAndSegmentsAreRefused() throws Exception {
        // Uses reflection to blank the private token of the FirebaseInstanceId stub. The finally
        // block restores it because that instance is shared by every test.
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        Object saved = token.get(FirebaseInstanceId.getInstance());
        token.set(FirebaseInstanceId.getInstance(), null);
        try {
            Answer a = new Answer();
            hello.subscribe((success, hnId, code) -> a.set(success, hnId, code), "actus");
            // Without a token, subscribe calls back before returning, so done is already true
            // without await, with code -1.
            assertTrue(a.done);
            assertEquals(-1, (int) a.code);
            // getSegments still reaches the backend, which refuses it with 400 and a null value.
            Answer s = segments();
            assertNull(s.value);
            assertEquals(400, (int) s.code);
        } finally {
            token.set(FirebaseInstanceId.getInstance(), saved);
        }
    }

    @Test
    public void campaignsInApp() {
        Answer a = new Answer();
        hello.getCampaignsInApp(a::set);
        a.await();
        assertEquals(200, (int) a.code);
        assertEquals("Semaine du tri", ((HNCampaign) ((List<?>) a.value).get(0)).title);
    }

    @Test
    public void timeSlotsAreAddedUpdatedAndRemoved() {
        HNTimeSlot slot = new HNTimeSlot();
        slot.day = 1;
        slot.start = "08:00";
        slot.end = "12:00";
        Answer added = new Answer();
        hello.addTimeSlot(slot, added::set);
        // The callback gives the whole list after the change, so a single slot means one was
        // added.
        List<?> slots = (List<?>) added.await().value;
        assertEquals(1, slots.size());
        HNTimeSlot stored = (HNTimeSlot) slots.get(0);
        assertEquals("08:00", stored.start);

        // Edits the slot as the backend returned it and sends it back with updateTimeSlot.
        stored.end = "18:00";
        Answer updated = new Answer();
        hello.updateTimeSlot(stored, updated::set);
        slots = (List<?>) updated.await().value;
        assertEquals(1, slots.size());
        assertEquals("18:00", ((HNTimeSlot) slots.get(0)).end);

        Answer removed = new Answer();
        hello.removeTimeSlot((HNTimeSlot) slots.get(0), removed::set);
        assertTrue(((List<?>) removed.await().value).isEmpty());
        Answer listed = new Answer();
        // Reads the list from the backend again, to show the removal was stored there and not only
        // in the callback's answer.
        hello.getTimeSlots(listed::set);
        assertTrue(((List<?>) listed.await().value).isEmpty());
    }

    @Test
    public void channelsAreManagedUnderAnyConsumerId() {
        // The first segment is "actus", as the next assertion shows.
        HNSegment actus = (HNSegment) ((List<?>) segments().value).get(0);
        ArrayList<HNSegment> none = new ArrayList<>();
        // Subscribes the first list and unsubscribes the second: "actus" in and nothing out leaves
        // ["actus"]. The codes version below then swaps "actus" for "collecte".
        assertEquals(200, (int) channels(a -> hello.manageChannels((s, h, c) -> a.set(s, h, c), new ArrayList<>(List.of(actus)), none)).code);
        assertEquals(List.of("actus"), subscribed());

        assertTrue((Boolean) channels(a -> hello.manageChannelCodes((s, h, c) -> a.set(s, h, c),
                new ArrayList<>(List.of("collecte")), new ArrayList<>(List.of("actus")))).value);
        assertEquals(List.of("collecte"), subscribed());

        // Subscriptions made before the consumer id changed stay listed after it.
        hello.setConsumerId("user-7");
        // The unknown code "inconnu" adds nothing, and only "alertes" joins the list.
        channels(a -> hello.subscribe((s, h, c) -> a.set(s, h, c), "alertes", "inconnu"));
        assertEquals(List.of("collecte", "alertes"), subscribed());
        // "actus" is not subscribed, so unsubscribing it, even twice, changes nothing.
        channels(a -> hello.unsubscribe((s, h, c) -> a.set(s, h, c), actus, actus));
        // With an empty first code nothing is added, and "collecte" is removed, as the final empty
        // list shows.
        channels(a -> hello.manageSegments((s, h, c) -> a.set(s, h, c), "", "collecte"));
        Answer last = channels(a -> hello.unsubscribe((s, h, c) -> a.set(s, h, c), "alertes"));
        assertEquals(200, (int) last.code);
        // Channel callbacks also pass the stored HN id.
        assertEquals(Hello.getHnId(app), last.hnId);
        assertFalse(subscribed().contains("alertes"));
        assertTrue(subscribed().isEmpty());
    }
}
