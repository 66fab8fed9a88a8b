/*
 * Fetches the full list of actions from the web service and replaces the local action table with
 * it. The constructor starts the JSON request with verbose logging and registers this object as
 * the callback. processResponse writes the parsed list of Action to the database, and reports a
 * "no data" exception when the list is null.
 */
package com.dalsanex.android.mpm.guidedutri.web;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalsanex.android.mpm.guidedutri.Model.Action;
import com.dalsanex.android.mpm.guidedutri.request.RequestListener;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.request.WebserviceBaseRequest;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class GetActions extends WebserviceBaseRequest<List<Action>> {

    public GetActions(final Context context, RequestListener listener) {
        super(context, listener);

        mContext=context;
        mFuture = Ion.with(context).load("http://sorting-service.example")
                .setLogging("url", Log.VERBOSE)
                .addQuery("option", "com_planproprete")
                .addQuery("task", "locations.getWasteAllActions")
                .addQuery("format", "json")
        .as(new TypeToken<List<Action>>() {
        }).setCallback(this);
    }

    @Override
    public ResponseObject processResponse(List<Action> response) {
        ResponseObject responseObject = new ResponseObject();
        responseObject.requestId = getRequestId();

        // A null list leaves the table untouched, while an empty list still clears it.
        if(!fillTableAction(response)){
            responseObject.exception = new Exception("no data");
        }
        return responseObject;
    }

    private  Boolean fillTableAction(List<Action> actionList){

        if(actionList !=null) {
            ArrayList<Action> newItem = new ArrayList<Action>(actionList);
            DatabaseMpm dbMpm = DatabaseMpm.getInstance(mContext);
            dbMpm.deleteActions();
            dbMpm.insertActionsFromWs(newItem);
            return true;
        }else{
            return false;
        }

    }


    @Override
    public int getRequestId() {
        // This request's id is 1, and processResponse copies it into each ResponseObject it
        // builds.
        return 1;
    }
}
