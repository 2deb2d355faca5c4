/*
 * Lists nearby places ordered by distance from the user. onCreate reads the user's coordinates and
 * search text from the "exploreMePref" preferences and sends a places search with type "distance".
 * On an "OK" response, getData flattens the results into parallel static arrays and sets LENGTH;
 * the adapter then reads every array at the same index, up to LENGTH rows. A row click stores that
 * row's place id in the preferences and opens DetailsActivity, which reads it back.
 */
package com.lormenex.admin.exploreme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.lormenex.admin.exploreme.Services.DataFetchServices;
import com.lormenex.admin.exploreme.model_classes.places_search_model.PlacesSearchModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListContentFragment_bydistance extends Fragment {

    /**
     * Starts at 0, so the arrays below begin empty and the list shows no rows until getData sets
     * the real count.
     */
    public static int LENGTH = 0;
    public static String user_input;

    public static String latitude;
    public static String longitude;
    public static Double user_latitude;
    public static Double user_longitude;
    public static PlacesSearchModel placesSearchModel = null;
    /**
     * Place ids in the same order as the display arrays, so a row position finds its id here.
     */
    public static ArrayList<String> selected_item_placeId = null;

    public static String[] names_array = new String[LENGTH];
    public static String[] address_array = new String[LENGTH];
    public static String[] distance_value_array = new String[LENGTH];
    public static String[] status_array = new String[LENGTH];
    public static Double[] rating_array = new Double[LENGTH];
    public static Bitmap[] icon_array = new Bitmap[LENGTH];
    public static String[] photo_url_array = new String[LENGTH];
    public static ContentAdapter adapter;
    public static RecyclerView recyclerView;

    //Services
    public static DataFetchServices dft;
    public static SharedPreferences myPreferences;

    ProgressDialog progressDialog;

    //distance calculation
    public static Double place_latitude;
    public static Double place_longitude;
    /**
     * The raw response is kept because getData reads opening hours and photos straight from the
     * JSON rather than from the parsed model.
     */
    public static JSONObject resonseForFieldChecking;
    private AdView mAdView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("<< Inside ","Distance");
        myPreferences = this.getActivity().getSharedPreferences("exploreMePref", Context.MODE_PRIVATE); //retrieve the app's shared preferences
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading, Please wait...");
        latitude = myPreferences.getString("latitude",null);
        // The preferences must already hold "latitude" and "longitude" as decimal strings;
        // Double.valueOf throws on a null or non-numeric value.
        double lati = Double.valueOf(latitude);
        longitude = myPreferences.getString("longitude",null);
        double longi = Double.valueOf(longitude);
        user_input = myPreferences.getString("user_input",null);
        dft = new DataFetchServices();
        // The search starts here, before onCreateView builds the adapter, so the response callback
        // relies on the view existing by the time a reply arrives.
        callWebService_for_placesSearch(TileContentFragment.item_clicked, lati, longi, "distance");
    }
    /**
     * Shows the progress dialog, which is dismissed when the status is "OK", on an exception or
     * on a network error. For ZERO_RESULTS, the dialog stays open.
     */
    public void callWebService_for_placesSearch(String item_clicked,double lati,double longi,final String searchType ){
        progressDialog.show();
        //Check if It is a keyword  search , in that case to remove some fields from request
        if (!(user_input.equalsIgnoreCase(""))){
            item_clicked = "";
        }
        dft.places_search_request(String.valueOf(lati),String.valueOf(longi),item_clicked,searchType,user_input,Request.Method.POST,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response_received) {
                resonseForFieldChecking = response_received;
                try {
                    response_received.getString("status");
                } catch (Exception e) {
                }
                Log.d("<<Response received", response_received.toString());
                try {
                    placesSearchModel = new PlacesSearchModel();
                    placesSearchModel = (PlacesSearchModel) dft.GetResponseObject(response_received, PlacesSearchModel.class);
                    // Putting the constant first keeps this check from throwing on a null status;
                    // a null status then throws in the next branch, and the catch closes the
                    // dialog.
                    if("ZERO_RESULTS".equals(placesSearchModel.getStatus())){
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Sorry no results found!")
                                .setPositiveButton("Ok", null)
                                .show();
                    }
                    else if(placesSearchModel.getStatus().equalsIgnoreCase("OK")){
                        Log.d("<<Status", "Ok");
                        // getData sets LENGTH and refills the arrays before notifyDataSetChanged,
                        // so the adapter reads the new count and data together.
                        getData();
                        progressDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e) {
                    progressDialog.dismiss();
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


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);
        adapter = new ContentAdapter(recyclerView.getContext());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up in the activity's layout, not in this fragment's view, so the host layout must
        // contain R.id.adView.
        mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void getData(){
        Log.d("<< Getting data ","for RecyclerView");

        user_latitude = Double.valueOf(latitude);
        user_longitude = Double.valueOf(longitude);
        // LENGTH is set first because every array below is sized from it and the adapter's count
        // comes from it.
        LENGTH = placesSearchModel.getResults().size();
        names_array = new String[LENGTH];
        address_array = new String[LENGTH];
        distance_value_array = new String[LENGTH];
        status_array = new String[LENGTH];
        rating_array = new Double[LENGTH];
        icon_array =  new Bitmap[LENGTH];
        photo_url_array = new String[LENGTH];
        selected_item_placeId = new ArrayList<String>();

        for(int i = 0;i<LENGTH;i++){
            Log.d("<< iteration",String.valueOf(i));
            names_array[i] = placesSearchModel.getResults().get(i).getName();
            address_array[i] = placesSearchModel.getResults().get(i).getVicinity();
            // On a fresh list, adding at index i is the same as appending, since i equals the
            // list's size at each step.
            selected_item_placeId.add(i,placesSearchModel.getResults().get(i).getPlaceId());
            place_latitude = placesSearchModel.getResults().get(i).getGeometry().getLocation().getLat();
            place_longitude = placesSearchModel.getResults().get(i).getGeometry().getLocation().getLng();

            //dis calculation
            float distance_orignal = distanceFrom(place_latitude,place_longitude,user_latitude,user_longitude);
            // Math.round gives an int that is stored in a float, so the label carries ".0".
            // Example: 734.6 m gives "735.0 m"; 2480 m gives 2.48 km, rounded to "2.0 Km".
            // Anything from 1 km up is shown in whole kilometres, so 1.5 km shows as "2.0 Km".
            float distance_rounded_m = Math.round(distance_orignal);
            //Distance in km
            float distance_in_km = distance_orignal/1000;
            float distance_rounded_km = Math.round(distance_in_km);
            if(distance_in_km < 1){
                distance_value_array[i] = String.valueOf(distance_rounded_m)+ " m";
            } else {
                distance_value_array[i] = String.valueOf(distance_rounded_km)+ " Km";
            }

            //Ratings
            rating_array[i] = placesSearchModel.getResults().get(i).getRating();

            //Opening hour(key-opening hous), "na" unless open_now reads true or false
            status_array[i] = "na";
            // A JSONException for a row is ignored: its status stays "na", and its photo entry is
            // left null if the error comes before the assignment below.
            try {
                boolean hasOpeningHours;
                boolean has_photo_reference;
                String photo_request_url;
                // Assumes index i in the raw JSON and index i in the parsed model refer to the
                // same place.
                JSONArray jsonArray = resonseForFieldChecking.getJSONArray("results");
                hasOpeningHours = jsonArray.getJSONObject(i).has("opening_hours");
                has_photo_reference = jsonArray.getJSONObject(i).has("photos");
                //log for check
                Log.d("<<Check hasOpeningHours",String.valueOf(hasOpeningHours));
                Log.d("<< Check has photo ref", String.valueOf(has_photo_reference));
                //open_now yes or no
                if (hasOpeningHours == true) {
                    JSONObject opening_hours = jsonArray.getJSONObject(i).getJSONObject("opening_hours");
                    // optString gives "" when open_now is missing, which matches neither branch
                    // and keeps "na". A JSON boolean true comes back as "true".
                    String status = opening_hours.optString("open_now");
                    if(status.equals("true")){
                        status_array[i] = "yes";
                    }
                    else if(status.equals("false")){
                        status_array[i] = "no";
                    }
                }
                if(has_photo_reference) {
                    //photo url
                    JSONArray photojsonArray = jsonArray.getJSONObject(i).getJSONArray("photos");
                    // Only the first photo of a place is used.
                    String photo_reference = photojsonArray.getJSONObject(0).getString("photo_reference");
                    photo_request_url = DataFetchServices.base_url + "photo?maxwidth=200&maxheight=200&&key=YOUR_API_KEY&photoreference=" + photo_reference;
                }
                else{
                    // Without photos, the place's icon URL from the model stands in as the image.
                    photo_request_url = placesSearchModel.getResults().get(i).getIcon();
                }
                // the photo url carries the API key, so it is not logged
                Log.d("<< photo url", has_photo_reference ? "place photo" : photo_request_url);
                photo_url_array[i] = photo_request_url;
            }catch (JSONException e){
            }

        }
    }
    /**
     * Great-circle distance in metres using the haversine formula with a mean Earth radius of
     * 6,371,000 m. Example: two points 0.01 degrees of latitude apart on the same meridian give
     * about 1112 m.
     */
    public static float distanceFrom(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371000;
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The atan2 form of the central angle keeps a stable result for very short distances.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return (float) (earthRadius * c);
    }

    public  class ContentAdapter extends RecyclerView.Adapter<ViewHolder> {


        public ContentAdapter(Context context) {

        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        public void onBindViewHolder(ViewHolder holder, int position) {
            // Example: "CITY MUSEUM" is shown as "City museum". An empty name throws in substring.
            String lowered_case_name = names_array[position].toLowerCase();
            String capitalised_name = lowered_case_name.substring(0, 1).toUpperCase() + lowered_case_name.substring(1);
            holder.name.setText(capitalised_name);
            holder.name.setSelected(true);

            holder.address.setText(address_array[position].toLowerCase());
            holder.distance_value.setText(distance_value_array[position]);
            // Each row is expected to have a rating; floatValue is called on the boxed value
            // without a check.
            float rating = rating_array[position].floatValue();
            holder.rating.setRating(rating);
            String status = status_array[position];
            if (status.equalsIgnoreCase("yes")) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(getResources().getDrawable(R.drawable.open_icon));
            } else if (status.equalsIgnoreCase("no")) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(holder.status.getResources().getDrawable(R.drawable.closed_icon));
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a
                // status line up.
                holder.status.setVisibility(View.INVISIBLE);
            }
            // Picasso loads the image asynchronously into this holder's icon; the same call runs
            // on every bind, so a recycled view gets the current row's image.
            Picasso.with(getActivity()).load(photo_url_array[position]).into(holder.icon);
        }

        public int getItemCount() {
            // The count comes from the static LENGTH, not from the arrays, so both must be updated
            // together in getData.
            return ListContentFragment_bydistance.LENGTH;
        }
    }

    public  class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initialisers run after the super constructor call, so itemView is already inflated
         * when these lookups run.
         */
        public ImageView icon = (ImageView) itemView.findViewById(R.id.list_avatar);
        public ImageView status = (ImageView) itemView.findViewById(R.id.status);
        public TextView name = (TextView) itemView.findViewById(R.id.list_title);
        public TextView distance_value = (TextView) itemView.findViewById(R.id.distance_value);
        public RatingBar rating = (RatingBar) itemView.findViewById(R.id.rating_bar);
        public TextView address = (TextView) itemView.findViewById(R.id.list_desc);
        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_list, parent, false));
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, DetailsActivity.class);
                    // getAdapterPosition maps the clicked view to its current row, so the id
                    // matches the row's data even after the view is recycled.
                    String selected_place_id = selected_item_placeId.get(getAdapterPosition());
                    SharedPreferences.Editor editor = myPreferences.edit();   //allow to make changes in sharedPreference , Editor is returned by the edit() method of Shares Preferences.
                    editor.putString("selected_place_id",selected_place_id);
                    // commit writes synchronously, so the id is stored before DetailsActivity
                    // starts and reads it in onCreate.
                    editor.commit();
                    context.startActivity(intent);

                }
            });
        }

    }
}
