/*
 * Fetches Pavs records for a given latitude and longitude and replaces the local Pavs table with
 * them. The constructor sends the coordinates and ispro=0 as query parameters, allows up to 60
 * seconds, and registers this object as the callback for the parsed list. processResponse then
 * deletes the stored rows and inserts the new list, or reports a "no data" exception when the list
 * is null.
 */
package com.dalsanex.android.mpm.guidedutri.web;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dalsanex.android.mpm.guidedutri.Model.Pavs;
import com.dalsanex.android.mpm.guidedutri.request.RequestListener;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.request.WebserviceBaseRequest;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class GetPavs extends WebserviceBaseRequest<List<Pavs>> {

    public GetPavs(final Context context, Double mLat, Double mLng, RequestListener listener) {
        super(context, listener);

        mContext=context;

        mFuture = Ion.with(context).load("http://sorting-service.example")
                .addQuery("option", "com_planproprete")
                .addQuery("task", "locations.getLocations")
                .addQuery("format", "json")
                .addQuery("lat",Double.toString(mLat))
                .addQuery("lng", Double.toString(mLng))
                .addQuery("ispro","0")
                .setTimeout(60000).as(new TypeToken<List<Pavs>>(){}).setCallback(this);

    }

    @Override
    public ResponseObject processResponse(List<Pavs> response) {
        ResponseObject responseObject = new ResponseObject();
        responseObject.requestId = getRequestId();

        if(!fillTablePavs(response)){
            responseObject.exception = new Exception("no data");
        }
        return responseObject;
    }

    private  Boolean fillTablePavs(List<Pavs> pavsList){

        if(pavsList !=null) {
            ArrayList<Pavs> newItem = new ArrayList<Pavs>(pavsList);
            DatabaseMpm dbMpm = DatabaseMpm.getInstance(mContext);
            dbMpm.deletePavs();
            dbMpm.insertPavs(newItem);
            return true;

        }
        else{
            return false;
        }
    }


    @Override
    public int getRequestId() {
        return 0;
    }
}
