/*
 * Lists the places in TileContentFragment.placesSearchModel as rows showing name, address,
 * distance from the user, rating, open status and a photo. onCreate reads the user's saved
 * coordinates and onCreateView builds the adapter, whose constructor runs getData to fill the
 * static parallel arrays, one slot per search result. onBindViewHolder reads those arrays by
 * position, and a row click saves that place's id to preferences before opening DetailsActivity.
 * The search model and TileContentFragment.resonseForFieldChecking must already be filled, and
 * onCreate must run before getData.
 */
package com.lormenex.admin.exploreme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.lormenex.admin.exploreme.Services.DataFetchServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ListContentFragment_bypopularity extends Fragment{
    public static RecyclerView recyclerView;
    public static ContentAdapter adapter;

    public static DataFetchServices dft;
    public static SharedPreferences myPreferences;
    public static String latitude, longitude;

    /**
     * getItemCount returns this value, and it sizes every array below; it stays 0 until getData
     * replaces it with the result count.
     */
    public static int LENGTH=0; //number of items in recycler view list
    public static Double place_latitude;
    public static Double place_longitude;
    public static Double user_latitude;
    public static Double user_longitude;

    /**
     * Holds place ids in result order so that a row's adapter position can be used as the index
     * when that row is clicked.
     */
    public static ArrayList<String> selected_item_placeId =null;

    /**
     * These start empty because LENGTH is 0 when the class loads, and getData reallocates them;
     * index i in each refers to result i of placesSearchModel.
     */
    public static String[] names_array=new String[LENGTH];
    public static String[] address_array=new String[LENGTH];
    public static String[] distance_value_array =new String[LENGTH];
    public static String[] status_array=new String[LENGTH];
    public static Double[] rating_array=new Double[LENGTH];
    public static Bitmap[] icon_array =new Bitmap[LENGTH];
    public static String[] photo_url_array =new String[LENGTH];

    private AdView mAdView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The coordinates are stored as strings; getData parses them with Double.valueOf, so it
        // needs both keys to be present.
        myPreferences = getActivity().getSharedPreferences("exploreMePref", Context.MODE_PRIVATE);
        latitude  = myPreferences.getString("latitude",null);
        longitude =  myPreferences.getString("longitude", null);
        dft = new DataFetchServices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("<< Inside ", "Popularity");
        // The inflated layout's root is the RecyclerView itself, which is why it can be cast and
        // returned as this fragment's view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        adapter = new ContentAdapter(recyclerView.getContext());   // the adapter constructor calls getData()
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The ad view is looked up in the host activity's layout, not in this fragment's view, so
        // the activity must contain R.id.adView.
        mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Adapter to display recycler view.
     */
    public  class ContentAdapter extends RecyclerView.Adapter<ViewHolder> {

        public ContentAdapter(Context context) {
            getData();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            /**************************************************************** NAME **/

            /*using substring() method to convert first character of name in uppercase */
            String lowered_case_name = names_array[position].toLowerCase();
            // This assumes a non-empty name. For example, "CAFE ROMA" is lowered to "cafe roma"
            // and then shown as "Cafe roma".
            String capitalised_name = lowered_case_name.substring(0, 1).toUpperCase() + lowered_case_name.substring(1);
            holder.name.setText(capitalised_name);
            holder.name.setSelected(true);
            /******************************************************** DISTANCE **/

            holder.address.setText(address_array [position].toLowerCase());
            holder.distance_value.setText(distance_value_array[position]);

            /************************************************************* RATING */
            float rating = rating_array[position].floatValue();
            holder.rating.setRating(rating);

            /***************************************************************** OPEN_STATUS **/

            String status = status_array [position];
            // getData only ever sets "yes", "no" or "na"; "na" falls through to the last branch.
            if (status.equalsIgnoreCase("yes")) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(getResources().getDrawable(R.drawable.open_icon));
            }
            else if (status.equalsIgnoreCase("no")) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(getResources().getDrawable(R.drawable.closed_icon));
            }
            else{
                // Holders are reused, so every branch has to set visibility; otherwise a recycled
                // row could keep the previous place's icon.
                holder.status.setVisibility(View.INVISIBLE);
            }

            /****************************************************************** LOADING IMAGE  using Picasso **/

            Picasso.with(getActivity()).load(photo_url_array [position]).into(holder.icon);  //icon is a URL.
        }

        @Override
        public int getItemCount() {
            // Must match the length of the arrays that onBindViewHolder indexes, and getData sets
            // both together.
            return LENGTH;
        }

    }




    /**
     * ViewHolder to display items of item_list.xml
     */

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon, status ;
        public TextView name, distance_value, address;
        public RatingBar rating;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_list, parent, false));

            icon = (ImageView) itemView.findViewById(R.id.list_avatar);
            status = (ImageView) itemView.findViewById(R.id.status);
            name = (TextView) itemView.findViewById(R.id.list_title);
            distance_value = (TextView) itemView.findViewById(R.id.distance_value);
            rating = (RatingBar) itemView.findViewById(R.id.rating_bar);
            address = (TextView) itemView.findViewById(R.id.list_desc);

            // The listener is attached once per holder, and getAdapterPosition is read at click
            // time, so a recycled holder uses the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);

                    /*Storing the place_id in the SharedPreference so as to fetch more specific details in 'details' activity*/
                    String selected_place_id = selected_item_placeId.get(getAdapterPosition());

                    // commit() writes the id synchronously before DetailsActivity starts, so that
                    // activity reads the new selection.
                    SharedPreferences.Editor editor = myPreferences.edit();
                    editor.putString("selected_place_id", selected_place_id);
                    editor.commit();
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * method to retrieve data from places_search_model.result and store in string arrays.
     * These are later used by adapter to display items in recycler view.
     */
    public void getData() {
        Log.d("<< Getting data ", "for RecyclerView");

        // These throw if the preference strings are missing or not numeric, which is why onCreate
        // must have read them first.
        user_latitude = Double.valueOf(latitude);
        user_longitude = Double.valueOf(longitude);
        LENGTH = TileContentFragment.placesSearchModel.getResults().size();
        names_array=new String[LENGTH];
        address_array=new String[LENGTH];
        distance_value_array =new String[LENGTH];
        status_array=new String[LENGTH];
        rating_array=new Double[LENGTH];
        icon_array =new Bitmap[LENGTH];
        photo_url_array =new String[LENGTH];
        // A fresh list is built on each call, so repeated calls do not append to ids from an
        // earlier search.
        selected_item_placeId =new ArrayList<>();

        for (int i = 0; i < LENGTH; i++) {

             Log.d("<< iteration", String.valueOf(i));

            /****************************************************************** RESULT Name, Address, Place_Id **/

            names_array[i] = TileContentFragment.placesSearchModel.getResults().get(i).getName();
            address_array[i] = TileContentFragment.placesSearchModel.getResults().get(i).getVicinity();
            // At step i the list has i elements, so add(i, ...) appends at the end and keeps ids
            // aligned with the arrays.
            selected_item_placeId.add(i,TileContentFragment.placesSearchModel.getResults().get(i).getPlaceId());

            /************************************************************************************************** DISTANCE */
            place_latitude = TileContentFragment.placesSearchModel.getResults().get(i).getGeometry().getLocation().getLat();
            place_longitude = TileContentFragment.placesSearchModel.getResults().get(i).getGeometry().getLocation().getLng();

            // distanceFrom returns metres as a float, measured from the place to the user's saved
            // position.
            float distance_orignal = distanceFrom(place_latitude, place_longitude, user_latitude, user_longitude);
            float distance_rounded_m = Math.round(distance_orignal);

            float distance_in_km = distance_orignal/1000; //in km
            float distance_rounded_km = Math.round(distance_in_km);

            // Example: 850.4 m gives 0.8504 km, which is under 1, so the text is "850.0 m"; 1234.6
            // m gives 1.2346 km, which rounds to "1.0 Km". The ".0" appears because the rounded
            // value is turned into text with String.valueOf(float).
            if (distance_in_km < 1)
                distance_value_array [i] = String.valueOf(distance_rounded_m) + " m";
            else
                distance_value_array [i] = String.valueOf(distance_rounded_km)+" Km";

                   /******************************************************************************************************** RATING */
            rating_array [i] = TileContentFragment.placesSearchModel.getResults().get(i).getRating();

                  /************************************************************************************ OPEN_STATUS && PHOTO-REFERENCE*/
            boolean hasOpeningHours=false, has_photo_reference = false;
            // A JSONException skips the rest of this row, leaving its status "na" and its photo URL
            // null. The loop still continues to the next index.
            status_array [i] = "na";
            try{

                // The raw response is read next to the parsed model, and its element i is taken to
                // be the same place as result i.
                JSONArray jsonArray = TileContentFragment.resonseForFieldChecking.getJSONArray("results");
                hasOpeningHours = (jsonArray.getJSONObject(i).has("opening_hours"));
                has_photo_reference = (jsonArray.getJSONObject(i).has("photos"));
                String photo_request_url;

                Log.d("<<Check hasOpeningHours", String.valueOf(hasOpeningHours));
                Log.d("<< Check has photo ref", String.valueOf(has_photo_reference));

                    /*################################# STATUS */
                if (hasOpeningHours)
                {
                    // optString returns an empty string when "open_now" is absent, and then
                    // neither branch matches, so the status stays "na".
                    String status = jsonArray.getJSONObject(i).getJSONObject("opening_hours").optString("open_now");
                    Log.d("<< open status", status);
                    if (status.equalsIgnoreCase("true"))
                    {
                        status_array [i] = "yes";
                        Log.d("<< open status", "yes");
                    }
                    else if (status.equalsIgnoreCase("false"))
                    {
                        status_array [i] = "no";
                        Log.d("<< open status", "no");
                    }
                }
                else {    //to display no icon if no info about status
                    status_array [i] = "na";
                    Log.d("<< open status", "na");
                }

                /*##################################### PHOTO */
                if (has_photo_reference) {
                    JSONArray photojsonArray = jsonArray.getJSONObject(i).getJSONArray("photos");
                    // Only the first photo reference is used, and the image is requested bounded
                    // to 200 by 200 pixels.
                    String photo_reference = photojsonArray.getJSONObject(0).getString("photo_reference");
                    photo_request_url = DataFetchServices.base_url + "photo?maxwidth=200&maxheight=200&" +
                            "&key=YOUR_API_KEY&photoreference=" + photo_reference;
                }
                else {
                    // Without a photo, the result's own icon URL is loaded by Picasso instead.
                    photo_request_url = TileContentFragment.placesSearchModel.getResults().get(i).getIcon();
                }
                Log.d("<< photo url",photo_request_url);
                photo_url_array [i] = photo_request_url;
            }
            catch (JSONException e) {}
        }
    }

    /**
     * Calculation of distance between 2 coordinates
     */
    static public float distanceFrom(double lat1, double lng1, double lat2, double lng2) {
        // Haversine great-circle distance on a sphere with the Earth's mean radius, so the result
        // is in metres.
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        // Here a is the squared half-chord between the points; using sines of half-differences
        // keeps it accurate for very short distances.
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        // c is the central angle in radians. Example: a 1° latitude difference gives c ≈ 0.017453,
        // and 6371000 × 0.017453 ≈ 111,195 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        // The float cast keeps roughly seven significant digits, which is enough for the rounding
        // done in getData.
        return (float) (earthRadius * c);
    }
}
