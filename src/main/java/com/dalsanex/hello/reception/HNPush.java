/*
 * Holds the fields of one push and converts it to and from JSON with Gson, so a whole push can
 * travel as a single string intent extra.
 */
package com.dalsanex.hello.reception;

import com.google.gson.Gson;

public class HNPush {

	public String type;
	public String message;  
	public String cpgId;
	public String priority;
	public String data;
	public HNPushListenerService.PushRedirectType redirect;
	public String title;
	public String urlScheme;
	public String webUrl;

	public String smsShortCode;
	public String smsKeyWord;
	public boolean smsLinkHnId;

	public String emailRecipient;
	public String emailObject;
	public String emailMessage;


	public HNPush(){}

	/**
	 * Gson maps JSON keys to these field names, which differ from the raw message keys such as
	 * cpg_id.
	 */
	public static HNPush fromString(String push)
	{
		return new Gson().fromJson(push, HNPush.class);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
