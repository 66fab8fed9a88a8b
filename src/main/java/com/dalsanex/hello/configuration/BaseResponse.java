/*
 * Parent of the response types below; Gson fills hnId from the hn_id key.
 */
package com.dalsanex.hello.configuration;

import com.google.gson.annotations.SerializedName;

class BaseResponse {

    @SerializedName("hn_id")
    String hnId;
}
