package com.dalsanex.android.mpm.guidedutri.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Corps de la réponse des actualités du webservice.
 */
public class Content {

    @SerializedName("news")
    private ArrayList<News> newsArrayList;

    public ArrayList<News> getNewsArrayList() {
        return newsArrayList;
    }
}
