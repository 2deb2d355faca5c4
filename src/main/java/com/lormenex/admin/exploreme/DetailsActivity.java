/*
 * Shows the details of one place picked earlier in the list. onCreate reads the place id from the
 * "exploreMePref" preferences, where the list row click stores it, and passes it to a details
 * request through DataFetchServices. When the response status is "OK", the parsed PlaceDetail and
 * the raw JSON are left in public static fields, the toolbar gets the place name and Tab_Fragment
 * is placed in content_frame. Back navigation, from either the toolbar arrow or the device key,
 * finishes the screen and then shows an interstitial ad if one has loaded.
 */
package com.lormenex.admin.exploreme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lormenex.admin.exploreme.Services.DataFetchServices;
import com.lormenex.admin.exploreme.model_classes.place_details_model.PlaceDetail;

import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity {

    /**
     * Public and static, so other classes can reach these values without holding this activity;
     * each new details screen overwrites them.
     */
    public static SharedPreferences myPreferences;
    private InterstitialAd mInterstitialAd;
    public static String selected_place_id;
    DataFetchServices dft;
    ProgressDialog progressDialog;

    public static JSONObject response_detail;
    public static PlaceDetail placeDetail = null;
    public static Fragment fragment = null;

    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // The ad starts loading as soon as the screen opens, so it has the whole visit to finish
        // before back navigation checks isLoaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("your/adUnit/Id");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // Assigned before the request starts, because the response callback sets the title on this
        // static toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);

        // Both the service and the dialog must exist before the request call at the end of
        // onCreate, which uses them.
        dft = new DataFetchServices();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");
        myPreferences = this.getSharedPreferences("exploreMePref",Context.MODE_PRIVATE); //retrieve the app's shared preferences
        // Gives null if no row click has stored an id yet; the value is passed to the request
        // unchanged.
        selected_place_id = myPreferences.getString("selected_place_id",null);
        callWebServiceForPlaceDetails(selected_place_id);
    }
    /**
     * Shows the progress dialog until a response with status "OK" builds the fragment, an exception
     * or a network error. For any other status, the dialog stays open.
     */
    public void callWebServiceForPlaceDetails(String selected_place_id) {
        progressDialog.show();
        dft.places_detail_request(selected_place_id, Request.Method.POST, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response_received) {
                // Kept before parsing, so the raw JSON is still set even when parsing or the
                // status check below fails.
                response_detail = response_received;
                Log.d("<< Detail Response",response_received.toString());

                try {
                    placeDetail = new PlaceDetail();
                    placeDetail = (PlaceDetail) dft.GetResponseObject(response_received, PlaceDetail.class);
                    // A missing status makes this call throw, which the catch turns into a
                    // dismissed dialog.
                    if (placeDetail.getStatus().equalsIgnoreCase("OK")) {

                        String name = placeDetail.getResult().getName();
                        String lowered_case_name = name.toLowerCase();
                        // Example: "CITY MUSEUM" becomes "city museum" and then "City museum". An
                        // empty name throws in substring and is handled by the catch.
                        String capitalised_title = lowered_case_name.substring(0, 1).toUpperCase() + lowered_case_name.substring(1);
                        toolbar.setTitle(capitalised_title);
                        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                        fragment = new Tab_Fragment();
                        if (fragment != null) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // replace drops any fragment already in content_frame, so only the
                            // newest place detail is shown.
                            ft.replace(R.id.content_frame, fragment);
                            ft.commit();
                            // Dismissed only after the commit is queued, so the loading dialog
                            // covers the screen until the fragment is in place.
                            progressDialog.dismiss();
                        }
                    }
                }catch(Exception e){
                    progressDialog.dismiss();
                    Log.d("<< onErrorResponse","Exception occured");
                    Log.d("<< onErrorResponse",e.toString());
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.d("<< onErrorResponse",volleyError.toString());
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar arrow through onBackPressed so the ad logic runs for both kinds of
        // back navigation; true marks the event handled.
        onBackPressed();
        return true;

    }

    @Override
    public void onBackPressed() {
        // The super call finishes the activity first; the ad, if ready, is shown afterwards. If it
        // has not loaded, back navigation still works and only a log line is written.
        super.onBackPressed();
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }
}
