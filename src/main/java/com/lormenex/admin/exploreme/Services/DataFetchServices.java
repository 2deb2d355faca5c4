/*
 * Builds Places web-service URLs for nearby searches and place details, and sends them through the
 * app's shared Volley queue as JSON object requests. Both builders store their URL in a static
 * field and then pass it, with an empty JSON body, to makeJsonObjReq, which sets a retry policy
 * and enqueues the request. Results arrive on the caller's listeners, and GetResponseObject can
 * then map a response onto a chosen class with Gson.
 */
package com.lormenex.admin.exploreme.Services;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lormenex.admin.exploreme.app.AppController;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataFetchServices {
    private static final String API_KEY="YOUR_API_KEY";
    /** Base address of the Places web service; every URL that the app builds starts with it. */
    public static String base_url = "https://maps.googleapis.com/maps/api/place/";
    /**
     * Static, so every instance shares it and it holds the most recently built search URL.
     */
    public static String search_url;
    public static String place_detail_url;

    public void places_search_request(String latitude, String longitude,String place_type,String searchType,String user_input,final int callType, Response.Listener<JSONObject> listener, Response.ErrorListener errlsn)
    {
        JSONObject jsonParams = new JSONObject();
        try {
            // Cleared first so that this call's branch alone decides the URL.
            search_url =null;
            // String.valueOf turns a null input into the text "null" before encoding, and encoding
            // turns "coffee shop" into "coffee+shop".
            String keyword = URLEncoder.encode(String.valueOf(user_input), "UTF-8");
            // The match ignores case. Distance ranking sends rankby=distance and no radius, while
            // popularity sends a fixed 5000 m radius and no rankby.
            if(searchType.equalsIgnoreCase("distance")) {
                search_url = base_url + "nearbysearch/json?location=" + latitude + "," + longitude + "&type=" + place_type + "&key=" + API_KEY + "&rankby=distance"+ "&keyword="+keyword;
            }
            else if(searchType.equalsIgnoreCase("popularity")) {
                search_url = base_url + "nearbysearch/json?radius=5000&location=" + latitude + "," + longitude + "&type=" + place_type + "&key=" + API_KEY + "&keyword="+keyword;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        makeJsonObjReq(search_url, callType, listener, errlsn, jsonParams);

    }
    public void places_detail_request(String selected_place_id,final int callType, Response.Listener<JSONObject> listener, Response.ErrorListener errlsn)
    {
        JSONObject jsonParams = new JSONObject();
            place_detail_url = base_url + "details/json?key=" + API_KEY + "&placeid=" + selected_place_id;
        Log.d("<< Places details url",place_detail_url);
        makeJsonObjReq(place_detail_url, callType, listener, errlsn, jsonParams);

    }



    public void makeJsonObjReq(final String url, final int callMethodeType, Response.Listener<JSONObject> listener, Response.ErrorListener errlsn, final JSONObject requestMap) {
        final JsonObjectRequest req = new JsonObjectRequest(callMethodeType, url,requestMap,listener, errlsn) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        Log.d("<<JsonObjectRequest req",req.toString());
        // Each attempt may wait 500000 ms (500 s), using Volley's default retry count and backoff
        // multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req);

    }
    /**
     * Works on the response's string form and returns a plain Object, so the caller must cast it
     * to responseClass.
     */
    public Object GetResponseObject(JSONObject jsonResponse, Class responseClass) {
        Gson gson = new Gson();
        return gson.fromJson(jsonResponse.toString(), responseClass);
    }
}
