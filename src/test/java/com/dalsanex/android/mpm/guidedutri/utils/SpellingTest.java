/*
 * Checks that Spelling.getCorrectedWorld corrects words against the raw dictionary: known words
 * come back as given, words one or two edits from an entry are corrected, and words near no entry
 * come back unchanged.
 */
package com.dalsanex.android.mpm.guidedutri.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Spelling's correction against the raw dictionary. */
@RunWith(RobolectricTestRunner.class)
public class SpellingTest {

    @Test
    public void correctsOneOrTwoEditsAndKeepsKnownOrUnknownWords() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("bouteille", Spelling.getCorrectedWorld(context, "bouteille"));
        assertEquals("bouteille", Spelling.getCorrectedWorld(context, "bouteile"));
        assertEquals("bouteille", Spelling.getCorrectedWorld(context, "boutielle"));
        assertEquals("confiture", Spelling.getCorrectedWorld(context, "confitur"));
        assertEquals("carton", Spelling.getCorrectedWorld(context, "cartno"));
        // "cannete" differs from "canette" in two letters, the largest distance tried here.
        assertEquals("canette", Spelling.getCorrectedWorld(context, "cannete"));
        assertEquals("zzzzzzz", Spelling.getCorrectedWorld(context, "zzzzzzz"));
    }
}
