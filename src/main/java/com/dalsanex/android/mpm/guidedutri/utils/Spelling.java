/*
 * Corrects one word against word counts read from a bundled raw dictionary, kept in one lazily
 * created instance. A known word comes back unchanged. Otherwise the words one edit away are
 * tried, then those two edits away, and the known candidate with the highest count wins.
 */
package com.dalsanex.android.mpm.guidedutri.utils;

import android.content.Context;

import com.dalsanex.android.mpm.guidedutri.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Dictionnaire de correction orthographique
public class Spelling {

    /**
     * Maps each lowercased dictionary word to how often it occurs; a word seen three times maps to
     * 3.
     */
    private final HashMap<String, Integer> nWords = new HashMap<String, Integer>();

    private static Spelling mInstance;

    private Spelling(Context context) throws IOException {


        InputStreamReader dictionnary = new InputStreamReader(context.getResources().openRawResource(R.raw.dic));

        BufferedReader dictionnaryBuffer = new BufferedReader(dictionnary);
        Pattern wordPattern = Pattern.compile("\\w+");

        String line = "";

        // line starts empty, so the first pass matches nothing and then reads. The loop ends when
        // readLine returns null.
        while (line != null) {
            Matcher m = wordPattern.matcher(line.toLowerCase());
            while (m.find()) {
                this.nWords.put(m.group(), this.nWords.containsKey(m.group()) ? this.nWords.get(m.group()) + 1 : 1);
            }
            line = dictionnaryBuffer.readLine();
        }
        dictionnaryBuffer.close();
    }
	
	static String getCorrectedWorld(Context context, String recherche){
		return Spelling.getInstance(context).correct(recherche);
	}
	
	private String correct(String word) {
		// Lookups are exact and the keys are lowercase, so a capitalised input is never found as
		// it is.
		if (this.nWords.containsKey(word)) return word;
		ArrayList<String> list = this.edits(word);
		HashMap<Integer, String> candidates = new HashMap<Integer, String>();
		
		for (String s : list) {
			if (this.nWords.containsKey(s)) {
				// Candidates are keyed by count, so when two share a count the one put last is
				// kept.
				candidates.put(this.nWords.get(s), s);
			}
		}
		if (candidates.size() > 0) return candidates.get(Collections.max(candidates.keySet()));
		
		for (String s : list) {
			for (String w : this.edits(s)) {
				if (this.nWords.containsKey(w)) {
					candidates.put(this.nWords.get(w), w);	
				}
			}
		}
		if (candidates.size() > 0) return candidates.get(Collections.max(candidates.keySet()));
			
		return word;
	}

	public static Spelling getInstance(Context context){
        if (mInstance == null){
            // If the resource cannot be read, the stack trace is printed, mInstance stays null and
            // null is returned, so the next call tries again.
            try {
                mInstance = new Spelling(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mInstance;
    }
	
	private ArrayList<String> edits(String word) {
		ArrayList<String> result = new ArrayList<String>();
		// Builds the strings one edit away using only a-z: n deletions, n-1 swaps of neighbours,
		// 26n replacements and 26(n+1) insertions. A 4-letter word gives 4+3+104+130 = 241
		// entries, duplicates included.
		for (int i=0; i < word.length(); ++i) result.add(word.substring(0, i) + word.substring(i+1));
		for (int i=0; i < word.length()-1; ++i) result.add(word.substring(0, i) + word.substring(i+1, i+2) + word.substring(i, i+1) + word.substring(i+2));
		for (int i=0; i < word.length(); ++i) for (char c='a'; c <= 'z'; ++c) result.add(word.substring(0, i) + String.valueOf(c) + word.substring(i+1));
		for (int i=0; i <= word.length(); ++i) for (char c='a'; c <= 'z'; ++c) result.add(word.substring(0, i) + String.valueOf(c) + word.substring(i));
		return result;
	}
}
