/*
 * Shows the category tiles in a two-column grid and runs the nearby search behind them and behind
 * the home screen's keyword search. A tile tap takes its type from tile_types at the same index as
 * its name in tile_names, clears the stored keyword and calls callWebService_for_placesSearch. The
 * answer is kept both raw and parsed in static fields before ListActivity starts, so the list
 * screens find it there. onCreate must run before any search, since it makes the service object,
 * the progress dialog and the preferences reference that the search uses.
 */
package com.lormenex.admin.exploreme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lormenex.admin.exploreme.Services.DataFetchServices;
import com.lormenex.admin.exploreme.model_classes.places_search_model.PlacesSearchModel;

import org.json.JSONObject;

/**
 * The home screen's category tiles. A tap on a tile searches its Places type by popularity and
 * opens ListActivity with the result, which the list fragments read from the static fields below.
 */
public class TileContentFragment extends Fragment {

    /** Places type value of the last tile tapped, e.g. "cafe|night_club". */
    public static String item_clicked = "";
    /**
     * Null until the first answer; each answer replaces it, ZERO_RESULTS answers included.
     */
    public static PlacesSearchModel placesSearchModel = null;
    /** The raw answer, kept for the fields the model leaves out (opening_hours, photos). */
    public static JSONObject resonseForFieldChecking;

    public static DataFetchServices dft;
    public static SharedPreferences myPreferences;
    /**
     * tile_names[i] labels the tile whose type is tile_types[i]. The arrays must match in length,
     * since the adapter counts only the names.
     */
    public static String[] tile_names;
    public static String[] tile_types;
    /**
     * One dialog per fragment, shown for the whole search and dismissed on success or on error.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreferences = getActivity().getSharedPreferences("exploreMePref", Context.MODE_PRIVATE);
        tile_names = getResources().getStringArray(R.array.tile_names);
        tile_types = getResources().getStringArray(R.array.tile_types);
        dft = new DataFetchServices();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading, Please wait...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        // Span count 2: tiles fill rows of two, in array order.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new ContentAdapter());
        return recyclerView;
    }

    /**
     * Runs the nearby search sorted by popularity, for a category (place_type) or for the typed
     * text (user_input), and opens ListActivity once the answer is OK.
     */
    public void callWebService_for_placesSearch(String place_type, final String user_input, final String searchType) {
        progressDialog.show();
        // These are null when no location has been stored yet, and the nulls are passed to the
        // request unchanged.
        String latitude = myPreferences.getString("latitude", null);
        String longitude = myPreferences.getString("longitude", null);
        // Volley delivers both listeners on the main thread, so the dialog and activity calls
        // inside them are allowed there.
        dft.places_search_request(latitude, longitude, place_type, "popularity", user_input, Request.Method.POST, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response_received) {
                Log.d("<<Response received", response_received.toString());
                progressDialog.dismiss();
                // The raw object is kept before parsing, so fields the model lacks can still be
                // read.
                resonseForFieldChecking = response_received;
                placesSearchModel = (PlacesSearchModel) dft.GetResponseObject(response_received, PlacesSearchModel.class);
                // Only two statuses act: ZERO_RESULTS shows a dialog, and OK, matched
                // case-insensitively, opens the list. Any other status, or a null one, only
                // dismisses the progress dialog.
                if ("ZERO_RESULTS".equals(placesSearchModel.getStatus())) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Sorry no results found!")
                            .setPositiveButton("Ok", null)
                            .show();
                }
                else if ("OK".equalsIgnoreCase(placesSearchModel.getStatus())) {
                    Intent intent = new Intent(getActivity(), ListActivity.class);
                    // searchType tells ListActivity whether this was a category or a keyword
                    // search; user_input is empty for category searches.
                    intent.putExtra("searchType", searchType);
                    intent.putExtra("user_input", user_input);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server error the user sees only the dialog closing; the error
                // goes to the log.
                progressDialog.dismiss();
                Log.d("<< onErrorResponse", volleyError.toString());
            }
        });
    }

    public class ContentAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only the name is bound; the tap looks up the type by position when it happens.
            holder.name.setText(tile_names[position]);
        }

        @Override
        public int getItemCount() {
            return tile_names.length;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_tile, parent, false));
            name = (TextView) itemView.findViewById(R.id.tile_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's position at tap time, which stays
                    // right when holders are reused for other rows.
                    item_clicked = tile_types[getAdapterPosition()];
                    // The list fragments read the category and an empty keyword from here.
                    SharedPreferences.Editor editor = myPreferences.edit();
                    editor.putString("item_clicked", item_clicked);
                    // The empty keyword replaces any text left from an earlier keyword search.
                    editor.putString("user_input", "");
                    editor.commit();
                    callWebService_for_placesSearch(item_clicked, "", "category");
                }
            });
        }
    }
}
