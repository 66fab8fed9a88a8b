/*
 * Searches waste names off the UI thread and hands the matches to a floating search view as
 * suggestions. The query is split on spaces and looked up in the database. If nothing is found,
 * each word is spell-corrected and the lookup runs again. The context and view are held weakly, so
 * the task does not keep them alive, and a cancelled flag lets it drop its work before results
 * reach the view.
 */
package com.dalsanex.android.mpm.guidedutri.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AutoCompleteAsyncTask extends AsyncTask<String, Void, Void> {

    private DatabaseMpm databaseMpm;
    private WeakReference<Context> context;
    private WeakReference<FloatingSearchView> searchView;
    /**
     * Starts as an empty list and stays empty when no database was given.
     */
    private ArrayList<Waste> resultItems = new ArrayList<>();
    private Boolean canceled=false;

    public AutoCompleteAsyncTask(DatabaseMpm databaseMpm, Context context, FloatingSearchView mSearchView){
        this.databaseMpm = databaseMpm;
        this.context=new WeakReference<>(context);
        this.searchView=new WeakReference<>(mSearchView);

    }

    @Override
    protected Void doInBackground(String... params) {
        // Only the first parameter is used. "verre bouteille" becomes two words, and each is
        // corrected on its own in the retry.
        String[] recherches = TextUtils.split(params[0], " ");
        Context localContext = context.get();

        if (databaseMpm != null){
            resultItems =  databaseMpm.selectWasteByName(recherches);
        }

        if(canceled){
            return null;
        }

        // No direct match: retry with spell-corrected words
        if (resultItems == null || ( resultItems.isEmpty() && localContext !=null)) {
            String [] recherche = new String [recherches.length];
            for (int i = 0; i< recherches.length; i++){
                recherche[i] =  Spelling.getCorrectedWorld(localContext,recherches[i]);
                if(canceled){
                    return null;
                }
            }
	        if (databaseMpm != null) {
		        resultItems = databaseMpm.selectWasteByName(recherche);
	        }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(canceled){
            return;
        }
        if(resultItems==null) {
            // A null result is turned into an empty list, so swapSuggestions always receives a
            // list.
            resultItems = new ArrayList<>();
        }
        FloatingSearchView sv=searchView.get();
        if(sv!=null) {
            sv.swapSuggestions(resultItems);
            sv.hideProgress();
        }
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        canceled=true;
    }
}
