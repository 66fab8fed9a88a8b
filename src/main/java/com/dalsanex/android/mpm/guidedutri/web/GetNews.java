/*
 * Requests news from the web service and passes it to the local news table. The JSON body is
 * parsed as a Content object. processResponse takes its news list and hands it to
 * DatabaseMpm.synchroNews, and sets a "no data" exception on the response when that list is null.
 */
package com.dalsanex.android.mpm.guidedutri.web;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dalsanex.android.mpm.guidedutri.Model.Content;
import com.dalsanex.android.mpm.guidedutri.Model.News;
import com.dalsanex.android.mpm.guidedutri.request.RequestListener;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.request.WebserviceBaseRequest;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class GetNews extends WebserviceBaseRequest<Content> {

    public GetNews(final Context context, RequestListener listener) {
        super(context, listener);

        mContext=context;

        mFuture = Ion.with(context).load("http://sorting-service.example")
                .addQuery("option", "com_planproprete")
                .addQuery("task", "wslist.getLastNews3Months")
                .addQuery("format", "json")
                .as(new TypeToken<Content>() {
                }).setCallback(this);
    }

    @Override
    public ResponseObject processResponse(Content response) {
        ResponseObject responseObject = new ResponseObject();
        responseObject.requestId = getRequestId();

        if(!fillTableNews(response.getNewsArrayList())){
            responseObject.exception = new Exception("no data");
        }
        return responseObject;
    }

    private  Boolean fillTableNews(ArrayList<News> newsList){

        if(newsList !=null) {
            DatabaseMpm dbMpm = DatabaseMpm.getInstance(mContext);
            // Unlike the other requests, this one does not clear the table first; synchroNews
            // receives the list as it is.
            dbMpm.synchroNews(newsList);
            return true;
        }else{
            return false;
        }

    }


    @Override
    public int getRequestId() {
        // Shares request id 0 with the waste and Pavs requests.
        return 0;
    }
}
