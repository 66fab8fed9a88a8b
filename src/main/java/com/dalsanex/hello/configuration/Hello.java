/*
 * A lazily created singleton that registers this app install with a push backend and manages its
 * channel and time-slot subscriptions. Each public request checks configuration, reads the
 * Firebase token and starts an AsyncTask. The task builds an HttpRequest, adds headers signed by
 * addRequestHeaders, sends form fields, parses the JSON reply with Gson and saves the returned hn
 * id in SharedPreferences, then reports status to a callback on the main thread. All requests
 * share the apiKey, hmac and consumerId fields, the static logEnabled flag and the preference
 * file. Headers must be added before any form field is written.
 */
package com.dalsanex.hello.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dalsanex.hello.callbacks.GetCampaignsCallback;
import com.dalsanex.hello.callbacks.GetSegmentsCallback;
import com.dalsanex.hello.callbacks.HelloCallback;
import com.dalsanex.hello.callbacks.TimeSlotsCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Main class of the Hello lib, contains all of the necessary methods. 
 * Use at least its register method to start receiving notifications.
 * 
 */
public final class Hello {
	
	/**
	 * Created on the first getInstance call and returned by every later call, whatever context is
	 * passed then.
	 */
	private static Hello instance;
	/**
	 * Holds the application context rather than the caller's, so the long-lived singleton does not
	 * keep an activity alive.
	 */
	private Context context;
	/**
	 * apiKey is sent as a header and hmac is the signing key for every request. consumerId starts
	 * as "0" and goes out as X-App-Consumer-Id until setConsumerId replaces it; the constructor
	 * never assigns it.
	 */
	private String apiKey, hmac, consumerId = "0";
    /**
     * Static, so showLog on the instance affects every request. When true, the signed string, its
     * digest and the campaigns URL are written to the debug log.
     */
    private static boolean logEnabled;


	/**
	 * If any of the three arguments is null, apiKey and hmac come from manifest meta-data;
	 * otherwise the arguments are used. The one-argument constructor passes three nulls, so the
	 * singleton always reads the manifest.
	 */
	private Hello(@NonNull Context context, String apiKey, String hmac, String consumerId) {
		this.context = context.getApplicationContext();

		if (apiKey == null || hmac == null || consumerId == null){
			try {
				ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				// An app without any meta-data leaves apiKey and hmac null, and isConfigured later
				// logs an error and returns false.
				if (bundle == null) {
					return;
				}
				// getString returns null for a missing key, which has the same effect as a missing
				// bundle.
				this.apiKey = bundle.getString("com.dalsanex.highnotif.api_key");
				this.hmac = bundle.getString("com.dalsanex.highnotif.hmac");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			this.apiKey = apiKey;
			this.hmac = hmac;
		}
    }
	
	private Hello(Context context) {
		this(context, null, null, null);
	}

	/**
	 * Singleton instance of Hello
	 * 
	 * @param context the context to give Notify.
	 * @return the Hello instance.
	 */
	public static Hello getInstance(@NonNull Context context) {
		// Only the first context is used; later calls ignore their argument.
		if (instance == null) {
			instance = new Hello(context);
		}
		return instance;
	}
	
	/** Returns the current device token.
	 * @param context the context to give Notify.
	 * @return the current device token
	 */
	@Nullable
	public static String getToken(@NonNull Context context) {
		// The context parameter is unused. The Firebase token can be null until Firebase has
		// issued one.
		return FirebaseInstanceId.getInstance().getToken();
	}

    /**
     * Return the identifier of this app install on Highnotif backend
      * @param context the context to give Notify.
     * @return hnid
     */
	@Nullable
    public static String getHnId(@NonNull Context context){
        // The empty default means no id has been saved yet, and it is returned as null.
        SharedPreferences preferences = getPreferences(context);
        String hnId = preferences.getString("hn_id", "");
        return hnId.isEmpty() ? null : hnId;
    }

    /**
     * Called from background threads inside the AsyncTasks. commit writes synchronously, so the id
     * is on disk before onPostExecute runs. A null hnId passed to putString removes the key, and
     * getHnId then returns null.
     */
    private static void saveHnId(Context ctx, String hnId){
        SharedPreferences preferences = getPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("hn_id", hnId);
        editor.commit();
    }

    /**
     * The file name is the class's simple name, "Hello". It is shared by saveHnId and getHnId.
     */
    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences(Hello.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * Keys the MAC with the UTF-8 bytes of keyHmac, feeds the ASCII bytes of value, and returns
     * the digest as lowercase hex with two characters per byte. HmacSHA1 yields 20 bytes, so 40
     * characters. Returns null if the encoding, key or algorithm is rejected.
     */
    private static String computeHmac(String value, String keyHmac, String algorithm) {
    	String retVal = null;
		try {
	    	SecretKeySpec secretKeySpec = new SecretKeySpec(keyHmac.getBytes("UTF-8"), algorithm);
			Mac mac = Mac.getInstance(algorithm);
			mac.init(secretKeySpec);
			byte[] rawHmac = mac.doFinal(value.getBytes("ASCII"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < rawHmac.length; i++) {
			    // Masking turns the signed byte into 0–255. For example, byte -1 becomes 255,
			    // which is "ff".
			    String h = Integer.toHexString(0xFF & rawHmac[i]);
			    // Single-digit values are padded so every byte takes two characters. For example,
			    // 10 becomes "a" and then "0a".
			    if (h.length() == 1) {
			       sb.append('0');
			    }
			    sb.append(h);
			}
			retVal = sb.toString();
		} catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException ignore) { }

		return retVal;

	}
    
    /**
     * Attempts to register the application to HighNotif.
     * 
     * @param listener for success or error.
     */
    public void register(HelloCallback listener) {
		// Registration is a getSegments call. The listener gets true only when the code is 200,
		// along with the hn id from that response. When keys are missing, the listener is never
		// called.
		if (isConfigured()){
			getSegments(new GetSegmentsCallback() {
				@Override
				public void onSegmentsReceived(ArrayList<HNSegment> segments, String hnId, Integer statusCode) {
					if (listener != null)
						listener.onRequestFinished(statusCode == 200, hnId, statusCode);
				}
			});
			
		}
	}

	/**
	 * Replaces the keys on the singleton before registering, so all later requests are signed with
	 * them too.
	 */
	public void register(HelloCallback listener, String apiKey, String hmac){
		this.apiKey = apiKey;
		this.hmac = hmac;
        register(listener);
    }

    /**
     * Returns this so the call can be chained. Because the flag is static, it also affects
     * requests already queued.
     */
    public Hello showLog(Boolean show) {
        logEnabled = show;
        return this;
    }

    /**
     * Attempts to retrieve channels where the application id registered to HighNotif.
     * 
     * @param callback for success or error.
     */
    public void getSegments(GetSegmentsCallback callback) {
    	// When keys are missing, nothing is sent and the callback is not called.
    	if (isConfigured()){
			// Read on the calling thread before the task starts. A null token sends the request
			// without the device_token query parameter.
			final String token = FirebaseInstanceId.getInstance().getToken();
			final GetSegmentsCallback listener = callback;
        	// The anonymous task's fields carry the result from doInBackground to onPostExecute.
        	// code stays -1 for any local failure, so callers can tell it apart from an HTTP
        	// status.
        	new AsyncTask<Void, Void, Void>() {
                private ArrayList<HNSegment> segments = null;
                private String message = null;
                private int code = -1;

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        HttpRequest request;
                        if (token != null){
                            // Appends device_token as a query parameter. The true flag asks
                            // HttpRequest to encode the URL.
                            request = HttpRequest.get(
                                    "https://push-backend.example/api/1.0/get_channels", true, "device_token", token
                            );
                        } else {
                            request = HttpRequest.get("https://push-backend.example/api/1.0/get_channels");
                        }
                        // Signs with no codes and inUrl false, so the signed string holds the
                        // standard headers plus device_token when there is a token.
                        addRequestHeaders(request, null, null, token, false);

						// When request.ok() is true, code becomes 200 only after the body is
						// parsed. A read or encoding failure is caught just below and leaves
						// segments and message null and code -1.
						if (request.ok()) {


							InputStream input = request.stream();
							try {
								InputStreamReader reader = new InputStreamReader(input, "UTF-8");
								GetSegmentsResponse response = new Gson().fromJson(reader, GetSegmentsResponse.class);

								reader.close();
								input.close();

								// An empty body makes Gson return null. The resulting
								// NullPointerException is caught by the outer handler, leaving
								// code -1.
								segments = response.getSegments();
                                message = response.hnId;
                                code = 200;

                                // Saved before onPostExecute, so getHnId already returns the new
                                // id when the callback runs.
                                Hello.saveHnId(context, response.hnId);

							} catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
							} catch (IOException ex) {
                                ex.printStackTrace();
							}


						} else {

                            segments = null;
                            message = null;
                            // On a non-2xx reply, code carries the HTTP status, for example 401,
                            // with null segments and message.
                            code = request.code();

                        }
					} catch (Exception e) {
                        // Also catches the unchecked exceptions HttpRequest throws on connection
                        // errors.
                        segments = null;
                        message = null;
                        code = -1;
                    }
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
                    // Runs on the main thread. The callback receives the segments, the hn id from
                    // the reply and the code.
                    super.onPostExecute(result);
                    if (listener != null){
                        listener.onSegmentsReceived(segments, message, code);
                    }
				}
			}.execute();
    	}
    }

    public void getCampaignsInApp(GetCampaignsCallback callback) {
        if (isConfigured()){
            final GetCampaignsCallback listener = callback;
            new AsyncTask<Void, Void, Void>() {
                private ArrayList<HNCampaign> campaigns;
                private int code = -1;

                @Override
                protected Void doInBackground(Void... params) {

                    try {

                        HttpRequest request;
                        // Unlike getSegments, the token is read on the background thread.
                        String token = FirebaseInstanceId.getInstance().getToken();

                        if (token != null){
                            request = HttpRequest.get(
                                    "https://push-backend.example/api/1.2/get_campaigns", true, "device_token", token
                            );
                        } else {
                            request = HttpRequest.get("https://push-backend.example/api/1.2/get_campaigns");
                        }

                        if (logEnabled) {
                            Log.d("HighNotif", "getCampaignsinApp : " + "https://push-backend.example/api/1.2/get_campaigns");
                        }

                        addRequestHeaders(request, null, null, token, false);

                        if (request.ok()) {

                            InputStream input = request.stream();

                            try {

                                InputStreamReader reader = new InputStreamReader(input, "UTF-8");


                                GetCampaignsResponse response = new GsonBuilder()
                                        .setDateFormat("")
                                        .create()
                                        .fromJson(reader, GetCampaignsResponse.class);

                                reader.close();
                                input.close();

                                campaigns = response.getCampaigns();

                                code = 200;

                            } catch (Exception ex) {
                                campaigns = null;
                                code = -1;
                            }

                        } else {

                            campaigns = null;
                            code = request.code();

                        }

                    } catch (Exception e) {
                        campaigns = null;
                        code = -1;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (listener != null){
                        // The hn id comes from preferences at callback time, not from this reply,
                        // because this request does not save one.
                        listener.onCampagnsReceived(campaigns, getHnId(context), code);
                    }
                }
            }.execute();
        }
    }

    /**
     * Sends the slot as a subscription. If it already has an id, updateTimeSlots also lists it for
     * unsubscription.
     */
    public void addTimeSlot(HNTimeSlot timeSlot, TimeSlotsCallback callback) {
        ArrayList<HNTimeSlot> slots = new ArrayList<>(1);
        slots.add(timeSlot);
        updateTimeSlots(slots, null, callback);
    }

    /**
     * Behaves the same as addTimeSlot. The existing-id rule in updateTimeSlots is what makes it an
     * update.
     */
    public void updateTimeSlot(HNTimeSlot timeSlot, TimeSlotsCallback callback){
        ArrayList<HNTimeSlot> slots = new ArrayList<>(1);
        slots.add(timeSlot);
        updateTimeSlots(slots, null, callback);
    }

    /**
     * Sends the slot only in the unsubscribe part.
     */
    public void removeTimeSlot(HNTimeSlot timeSlot, TimeSlotsCallback callback){
        ArrayList<HNTimeSlot> slots = new ArrayList<>(1);
        slots.add(timeSlot);
        updateTimeSlots(null, slots, callback);
    }

    /**
     * Requires both configuration and a token. Unconfigured, the callback gets (null, null, -1) at
     * once on the caller's thread. Configured but without a token, nothing is sent and no callback
     * runs.
     */
    private void updateTimeSlots(final ArrayList<HNTimeSlot> subSlots, final ArrayList<HNTimeSlot> unsubSlots, TimeSlotsCallback callback){

        if (isConfigured()) {
            final String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                final TimeSlotsCallback listener = callback;
                new AsyncTask<Void, Void, Void>() {
                    private ArrayList<HNTimeSlot> timeSlots = null;
                    private String message = null;
                    private Integer code = -1;

                    @Override
                    protected Void doInBackground(Void... params) {

                        try {

                            HttpRequest request;
                            request = HttpRequest.post(
                                    "https://push-backend.example/api/1.0/manage_hours");

                            // Signed with no codes, so the form fields added below are not part of
                            // the hmac string; only the headers and device_token are.
                            addRequestHeaders(request, null, null, token, false);

                            // Collects the explicit removals here, and the loop below appends
                            // subscribed slots that already have an id.
                            ArrayList<HNTimeSlot> allUnsubSlots = new ArrayList<>();
                            if (unsubSlots != null){
                                allUnsubSlots.addAll(unsubSlots);
                            }

                            request.form("device_token", token);

                            if (subSlots != null && subSlots.size() > 0){
                                // Slots that already have an id are also sent in the unsub part
                                for(HNTimeSlot slot : subSlots){
                                    // For example, a slot with an id placed in subSlots goes out
                                    // in sub_hours as JSON and in unsub_hours as text. A new slot
                                    // with a null id goes only in sub_hours.
                                    if (slot.id != null){
                                        allUnsubSlots.add(slot);
                                    }
                                }
                                // Serializes only @Expose fields. The TypeToken fixes the element
                                // type to HNTimeSlot.
                                JsonElement jsonElement = new GsonBuilder()
                                        .excludeFieldsWithoutExposeAnnotation()
                                        .create()
                                        .toJsonTree(subSlots, new TypeToken<List<HNTimeSlot>>(){}.getType());

                                request.form("sub_hours", jsonElement.getAsJsonArray().toString());
                            }


                            if (allUnsubSlots.size() > 0){
                                // Joins each slot's toString with ";". For example, two slots give
                                // "<slot1>;<slot2>". The field is omitted when the list is empty.
                                request.form("unsub_hours", TextUtils.join(";", allUnsubSlots));
                            }

                            if (request.ok()) {

                                InputStream input = request.stream();

                                try {
                                    InputStreamReader reader = new InputStreamReader(input, "UTF-8");
                                    GetTimeSlotsResponse response = new Gson().fromJson(reader, GetTimeSlotsResponse.class);

                                    reader.close();
                                    input.close();

                                    timeSlots = response.getTimeslots();
                                    message = response.hnId;
                                    saveHnId(context, response.hnId);

                                    // Set only after the reply parses and the id is saved; read
                                    // failures leave -1.
                                    code = 200;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }

                            } else {
                                timeSlots = null;
                                message = null;
                                code = request.code();
                            }
                        } catch (Exception e) {
                            timeSlots = null;
                            message = null;
                            code = -1;

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (listener != null) {
                            listener.onTimeSlotsReceived(timeSlots, message, code);
                        }
                    }
                }.execute();
            }

        } else {
            if (callback != null) {
                callback.onTimeSlotsReceived(null, null, -1);
            }
        }
    }

    /**
     * Unconfigured, the callback gets (null, null, -1) synchronously on the caller's thread.
     * Unlike updateTimeSlots, a null token still sends the request, without device_token.
     */
    public void getTimeSlots(TimeSlotsCallback callback) {
        if (isConfigured()){
            final String token = FirebaseInstanceId.getInstance().getToken();
            final TimeSlotsCallback listener = callback;
            new AsyncTask<Void, Void, Void>() {
                private ArrayList<HNTimeSlot> timeSlots = null;
                private String message = null;
                private Integer code = -1;

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        HttpRequest request;
                        if (token != null){
                            // Passes false for the encode flag, unlike the get_channels and
                            // get_campaigns calls.
                            request = HttpRequest.get(
                                    "https://push-backend.example/api/1.0/get_hours", false, "device_token", token
                            );
                        } else {
                            request = HttpRequest.get("https://push-backend.example/api/1.0/get_hours");
                        }
                        addRequestHeaders(request, null, null, token, false);

                        if (request.ok()) {

                            InputStream input = request.stream();

                            try {

                                InputStreamReader reader = new InputStreamReader(input, "UTF-8");
                                GetTimeSlotsResponse response = new Gson().fromJson(reader, GetTimeSlotsResponse.class);
                                timeSlots = response.getTimeslots();
                                message = response.hnId;

                                saveHnId(context, response.hnId);

                                code = 200;

                                // Closing the InputStreamReader also closes the underlying stream.
                                reader.close();

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IOException ex){
                                ex.printStackTrace();
                            }

                        } else {

                            timeSlots = null;
                            message = null;
                            code = request.code();

                        }
                    } catch (Exception e) {
                        timeSlots = null;
                        message = null;
                        code = -1;

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (listener != null){
                        listener.onTimeSlotsReceived(timeSlots, message, code);
                    }
                }
            }.execute();

        } 
        else {
            if (callback != null) {
                callback.onTimeSlotsReceived(null, null, -1);
            }
        }
    }
    
    /**
     * Manage your Highnotif channels using channels already retrieved in advance.
     * 
     * @param subscribeList the list of segments you want to subscribe to.
     * @param unsubscribeList the list of channels you want to unsubscribe to.
     * @param listener for success or error.
     */
    public void manageChannels(HelloCallback listener , ArrayList<HNSegment> subscribeList, ArrayList<HNSegment> unsubscribeList) {
    	// Joins each segment's toString with ";". For example, two segments give "<s1>;<s2>".
    	String subscribe = TextUtils.join(";", subscribeList);
    	String unsubscribe  = TextUtils.join(";", unsubscribeList);

    	manageSegments(listener, subscribe, unsubscribe);
    }
    
    /**
     * Manage your Highnotif channels.
     * 
     * @param subscribe the list of channel codes you want to subscribe to. Should be semi-colon string.
     * @param unsubscribe the list of channel codes you want to unsubscribe to. Should be a semi-colon string.
     * @param listener for success or error.
     */
    public void manageSegments(HelloCallback listener, String subscribe, String unsubscribe) {
    	// There is no isConfigured check here; only the token is required. Without a token, the
    	// listener gets (false, null, -1) synchronously.
    	final String token = FirebaseInstanceId.getInstance().getToken();

		if (token != null){

			final HelloCallback listener_seg = listener;
			final String subscribeCodes = subscribe;
			final String unsubscribeCodes = unsubscribe;

			new AsyncTask<Void, Void, Void>() {
				private boolean success = false;
				private String message;
				private int code = -1;
				@Override
				protected Void doInBackground(Void... params) {

					try {

						HttpRequest request = HttpRequest.post("https://push-backend.example/api/1.0/manage_channels");
						// inUrl true signs device_token, sub_codes and unsub_codes, which are the
						// same keys and values as the form fields below. The server can then check
						// the body against the hmac.
						addRequestHeaders(request, subscribeCodes, unsubscribeCodes, token, true);



						request.form("device_token", token);
						request.form("sub_codes", subscribeCodes);
						request.form("unsub_codes", unsubscribeCodes);

						if (request.ok()) {

							InputStream input = request.stream();

							try {

								InputStreamReader reader = new InputStreamReader(input, "UTF-8");
								BaseResponse response = new Gson().fromJson(reader, BaseResponse.class);
								message = response.hnId;
								saveHnId(context, response.hnId);
								reader.close();

								code = 200;

								// success turns true only after parsing and saving the id. A read
								// failure leaves false, a null message and -1.
								success = true;

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IOException ex){
								ex.printStackTrace();
							}

						} else {
							// message keeps its initial null, so a non-2xx reply gives (false,
							// null, status).
							success = false;
							code = request.code();
						}
					} catch (Exception e) {
						success = false;
						message = null;
						code = -1;

					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (listener_seg != null) {
						listener_seg.onRequestFinished(success, message, code);
                    }
				}
			}.execute();

		} else if(listener != null){
            listener.onRequestFinished(false, null, -1);
        }
    }

    /**
     * Call manageChannelscodes via arraylist of subscribe/unsubscribe codes.
     * 
     * @param subscribeCodes array list of segments codes to subscribe to
     * @param unsubscribeCodes array list of segments codes to unsubscribe from
     * @param listener for success or error.
     */
    
    public void manageChannelCodes(HelloCallback listener, ArrayList<String> subscribeCodes, ArrayList<String> unsubscribeCodes) {
    	// For example, ["news", "sport"] becomes "news;sport" for sub_codes.
    	String subscribe = TextUtils.join(";", subscribeCodes);
    	String unsubscribe  = TextUtils.join(";", unsubscribeCodes);

    	manageSegments(listener, subscribe, unsubscribe);
    }

    /**
     * Subscribe your device to channels. The channelCode parameter should be semi-colon separated.
     * 
     * @param channelCode semi-colon separated channel codes.
     * @param listener for success or error.
     */

    private void subscribeToChannels(HelloCallback listener, String channelCode) {
        
    	// Unconfigured, neither a request nor a callback happens. Without a token, the listener
    	// gets (false, null, -1).
    	if (isConfigured()) {
            final String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                final HelloCallback listener_seg = listener;
                final String channels = channelCode;
                new AsyncTask<Void, Void, Void>() {
                    private Boolean success = false;
                    private String message = null;
                    private int code = -1;

                    @Override
                    protected Void doInBackground(Void... params) {

                        try {

                            HttpRequest request = HttpRequest.post("https://push-backend.example/api/1.0/subscribe_to_channels");
                            // false signs the codes under channels_codes, matching the body key
                            // set just below. Headers go first: a form field opens the connection.
                            addRequestHeaders(request, channels, null, token, false);
                            request.form("device_token", token);
                            request.form("channels_codes", channels);

                            if (request.ok()) {

                                InputStream input = request.stream();

                                try {

                                    InputStreamReader reader = new InputStreamReader(input, "UTF-8");
                                    BaseResponse response = new Gson().fromJson(reader, BaseResponse.class);

                                    reader.close();

                                    // success is set before the id is saved, but code only becomes
                                    // 200 after, so a failure in between still reports -1.
                                    success = true;

                                    message = response.hnId;

                                    Hello.saveHnId(context, response.hnId);

                                    code = 200;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IOException ex){
                                    ex.printStackTrace();
                                }
                            } else {

                                success = false;
                                code = request.code();

                            }
                        } catch (Exception e) {
                            success = false;
                            message = null;
                            code = -1;

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (listener_seg != null) {
                            listener_seg.onRequestFinished(success, message, code);
                        }
                    }
                }.execute();


            } else if (listener != null) {
                listener.onRequestFinished(false, null, -1);
            }
    	}
    }
    
    /*
     * Subscribe to channels via segment array.
     * @param segmentList channels to subscribe to.
     * @param listener for success or error.
     */

    @Deprecated
    public void subscribe(HelloCallback listener, HNSegment... segmentList) {
        // Segments are joined by toString, so the server receives whatever HNSegment.toString
        // yields.
        String channels = TextUtils.join(";", segmentList);
        subscribeToChannels(listener, channels);
    }
    
    /*
     * Subscribe to channels via segment array.
     * @param segmentList channels to subscribe to.
     */
    
    @Deprecated
    public void subscribe(HNSegment... segmentList) {
        // The call resolves to the listener overload, so the request runs with no callback.
        subscribe(null, segmentList);
    }  
    
    /**
     * Subscribe to channels via channelcodes.
     * 
     * @param listener for success or error.
     * @param channelsCode
     */
    @Deprecated
    public void subscribe(HelloCallback listener, String... channelsCode) {
        // For example, subscribe(cb, "a", "b") sends channels_codes "a;b".
        String channels = TextUtils.join(";", channelsCode);
        subscribeToChannels(listener, channels);
    }
    
    /**
     * Subscribe to channels via channelcodes.
     * 
     * @param channelsCode
     */
    
    @Deprecated
    public void subscribe(String... channelsCode) {
        subscribe(null, channelsCode);
    }
    
    /**
     * Unsubscribe from channels via channel codes.
     * 
     * @param listener for success or error
     * @param segmentList
     */

    @Deprecated
    public void unsubscribe(HelloCallback listener, String... segmentList) {
        // Channel codes are joined with ";" and sent as channels_codes to the unsubscribe
        // endpoint.
        String channels = TextUtils.join(";", segmentList);
        unsubscribeFromChannels(listener, channels);
    }

    /**
     * Unsubscribe from channels via channelscodes.
     * 
     * @param channelCodes
     */

    @Deprecated
    public void unsubscribe(String... channelCodes) {
        unsubscribe(null, channelCodes);
    }

    /**
     * Unsubscribe from channels via segments.
     * 
     * @param segmentList
     */

    @Deprecated
    public void unsubscribe(HNSegment... segmentList) {
        // Resolves to the (HelloCallback, HNSegment...) overload with no listener.
        unsubscribe(null, segmentList);
    }

    /**
     * Unsubscribe from channels via segments.
     * 
     * @param segmentList
     * @param listener
     */

    @Deprecated
    public void unsubscribe(HelloCallback listener, HNSegment... segmentList) {
        // Same path as the string overload, but each segment contributes its toString.
        String channels = TextUtils.join(";", segmentList);
        unsubscribeFromChannels(listener, channels);
    }
    
    /**
     * Mirrors subscribeToChannels against the unsubscribe endpoint, with the same signing of
     * channels_codes and device_token.
     */
    private void unsubscribeFromChannels(HelloCallback listener, String channelCode) {
        if (isConfigured()) {
            final String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                final HelloCallback listener_seg = listener;
                final String channels = channelCode;
                new AsyncTask<Void, Void, Void>() {
                    private Boolean success = false;
                    private String message = null;
                    private int code = -1;

                    @Override
                    protected Void doInBackground(Void... params) {

                        try {

                            HttpRequest request = HttpRequest.post("https://push-backend.example/api/1.0/unsubscribe_to_channels");
                            addRequestHeaders(request, channels, null, token, false);
                            request.form("device_token", token);
                            request.form("channels_codes", channels);

                            if (request.ok()) {

                                InputStream input = request.stream();

                                try {

                                    InputStreamReader reader = new InputStreamReader(input, "UTF-8");

                                    BaseResponse response = new Gson().fromJson(reader, BaseResponse.class);

                                    // If close throws an IOException, the outer catch reports
                                    // (false, null, -1), because success and code are set only
                                    // afterward.
                                    reader.close();
                                    input.close();

                                    Hello.saveHnId(context, response.hnId);

                                    success = true;
                                    code = 200;

                                    message = response.hnId;


                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                success = false;
                                code = request.code();
                                message = null;

                            }
                        } catch (Exception e) {
                            success = false;
                            message = null;
                            code = -1;

                        }


                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (listener_seg != null) {
                            listener_seg.onRequestFinished(success, message, code);

                        }
                    }
                }.execute();


            } else if (listener != null) {
                listener.onRequestFinished(false, null, -1);
                }
            }
    	}

    /**
     * Set your consumer Id (your user id...) to count multiple devices of same user as one on Highnotif.
     *
     * @param id your id (ex: your current logged user id).
     */
    public void setConsumerId(String id) {
        // Used in the X-App-Consumer-Id header and in the signed string of every later request.
        this.consumerId = id;
    }
    
    /**
     * To know if hello lib is well configured, meta-datas added to AndroidManifest
     *
     * @return boolean
     */
    private boolean isConfigured(){
    	// Missing keys are thrown and caught here only so their message is logged as an error; the
    	// caller sees false. The api key is checked first, so a missing api key is reported even
    	// if the hmac is also missing.
    	try {
            if (this.apiKey == null) {
            	throw new IllegalArgumentException("You must add \"com.dalsanex.highnotif.api_key\" meta-data "
                        + "on your manifest : \n   <meta-data\n            "
                        + "android:name=\"com.dalsanex.highnotif.api_key\"\n            "
                        + "android:value=\"your apiKey\" />");
            }
            if (this.hmac == null) {
            	throw new IllegalArgumentException("You must add \"com.dalsanex.highnotif.hmac\" meta-data "
                        + "on your manifest : \n   <meta-data\n            "
                        + "android:name=\"com.dalsanex.highnotif.hmac\"\n            "
                        + "android:value=\"your hmac\" />");
            }
            return true;
        } catch (IllegalArgumentException e) {
        	Log.e("HighNotif", e.getMessage());
        	return false;
        }
    }
    
    /**
     * Reads the current device token and fetches the segments again.
     */
    public void refreshToken() {
        // The returned token is discarded. getSegments runs with a null callback only to resend
        // the token and save the hn id.
        FirebaseInstanceId.getInstance().getToken();
    	getSegments(null);
    }
    
    /**
     * Builds the device headers, sets them on the request, then adds request-only entries to the
     * same map. It joins every pair into "key=value&…" and sends the HmacSHA1 digest of that
     * string as the hmac header. The server has to rebuild the string in the same order to verify
     * it.
     */
    private void addRequestHeaders(HttpRequest request, String codes, String unsubCodes, String token, Boolean inUrl) {

        try{

            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            String deviceUdid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int devideResWidth = d.getWidth();
            int devideResHeight = d.getHeight();

            int deviceDpiValue = context.getResources().getDisplayMetrics().densityDpi;

            // Insertion order fixes the order of pairs in the signed string. For example, it
            // starts "X-App-Api-Key=<key>&X-App-Consumer-Id=0&X-App-Platform=android".
            final Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("X-App-Api-Key", apiKey);
            parameters.put("X-App-Consumer-Id", consumerId);
            parameters.put("X-App-Platform", "android");
            parameters.put("X-App-Platform-Language", Locale.getDefault().getLanguage());
            parameters.put("X-App-Platform-Version", Build.VERSION.RELEASE);
            parameters.put("X-App-Version", appVersion);
            parameters.put("X-Device-Dpi", String.valueOf(deviceDpiValue));
            parameters.put("X-Device-Id", deviceUdid);
            parameters.put("X-Device-Manufacturor", Build.MANUFACTURER);
            parameters.put("X-Device-Model", Build.MODEL);
            // Height comes first. For example, a 1080-wide, 1920-high display gives "1920x1080".
            parameters.put("X-Device-Resolution", devideResHeight + "x" + devideResWidth);

            // The headers are set before the entries below are added, so device_token and the
            // codes are signed but not sent as headers.
            request.headers(parameters);
            request.header("Accept", "json");

            // The two branches use different keys and order: device_token, sub_codes, unsub_codes
            // for manageSegments, and channels_codes then device_token for the others. Each must
            // match what its caller sends.
            if (inUrl) {


                if (token != null){
                    parameters.put("device_token", token);

                }

                if (codes != null){
                    parameters.put("sub_codes", codes);
                }

                if (unsubCodes != null) {
                    parameters.put("unsub_codes", unsubCodes);
                }



            } else {

                if (codes != null) {
                    parameters.put("channels_codes", codes);

                }

                if (token != null) {
                    parameters.put("device_token", token);

                }


            }
            
            // Values are joined without encoding, and a null value appears as "null". For example,
            // two entries a=1 and b=2 give "a=1&b=2".
            String hmacString = "";
            for (String key : parameters.keySet()) {
                if (!hmacString.isEmpty()) {
                    hmacString += "&";
                }
                hmacString += key + "=" + parameters.get(key);
            }


            if (logEnabled) {
                Log.d("HighNotif", "String to hmac " + hmacString);
                Log.d("HighNotif", "hmac string " + computeHmac(hmacString, this.hmac, "HmacSHA1").toLowerCase());
            }

            // The hmac field is the secret key, and only this digest is sent.
            request.header("hmac", computeHmac(hmacString, this.hmac, "HmacSHA1").toLowerCase());

        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }


    }
}
