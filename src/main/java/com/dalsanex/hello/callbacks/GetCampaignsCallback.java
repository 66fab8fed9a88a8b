/*
 * Gets the campaigns list, the hn id and a status code from a request.
 */
package com.dalsanex.hello.callbacks;

import com.dalsanex.hello.configuration.HNCampaign;

import java.util.ArrayList;

public interface GetCampaignsCallback {
    void onCampagnsReceived(ArrayList<HNCampaign> campaigns, String hnId, int code);
}
