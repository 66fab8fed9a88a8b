/*
 * Campaigns response: the inherited hnId plus the list under the campaigns key.
 */
package com.dalsanex.hello.configuration;

import java.util.ArrayList;

class GetCampaignsResponse extends BaseResponse {

    private ArrayList<HNCampaign> campaigns;

    ArrayList<HNCampaign> getCampaigns() {
        return campaigns;
    }
}
