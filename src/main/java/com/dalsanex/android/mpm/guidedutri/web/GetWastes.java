/*
 * Downloads the waste list from the web service and replaces the local waste table with it. The
 * constructor starts the JSON request and registers this object as the callback for the parsed
 * list of Waste. processResponse copies the list into a new ArrayList, deletes the stored wastes
 * and inserts the copy, or sets a "no data" exception when the list is null.
 */
package com.dalsanex.android.mpm.guidedutri.web;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.request.RequestListener;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.request.WebserviceBaseRequest;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class GetWastes extends WebserviceBaseRequest<List<Waste>> {

    public GetWastes(final Context context, RequestListener listener) {
        super(context, listener);

        mContext=context;
        mFuture = Ion.with(context).load("http://sorting-service.example")
                .addQuery("option", "com_planproprete")
                .addQuery("task", "locations.getFamilyWastes")
                .addQuery("format", "json")
                .as(new TypeToken<List<Waste>>() {
                }).setCallback(this);
    }

    @Override
    public ResponseObject processResponse(List<Waste> response) {
        ResponseObject responseObject = new ResponseObject();
        responseObject.requestId = getRequestId();

        if(!fillTableWaste(response)){
            responseObject.exception = new Exception("no data");
        }
        return responseObject;
    }

    private  Boolean fillTableWaste(List<Waste> wastesList){

        if(wastesList !=null) {
            ArrayList<Waste> newItem = new ArrayList<Waste>(wastesList);
            DatabaseMpm dbMpm = DatabaseMpm.getInstance(mContext);
            // Delete runs before insert so that rows missing from the new list do not survive. A
            // null list skips both steps and keeps the old rows.
            dbMpm.deleteWastes();
            dbMpm.insertWastesFromWs(newItem);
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
