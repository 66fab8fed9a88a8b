package com.dalsanex.hello.configuration;

/**
 * An in-app campaign of the push backend.
 */
public class HNCampaign {

    public String id;
    public String title;
    public String message;
    public String url;
}
