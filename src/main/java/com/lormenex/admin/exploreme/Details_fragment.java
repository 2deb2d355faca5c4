/*
 * Fills the details tab from the place details JSON that DetailsActivity keeps in a static field.
 * Address, phone and website each go through showField, which sets a labelled text and shows the
 * view only when its key exists. The weekday lines of the opening hours are joined under one
 * heading. A view whose key is absent keeps the visibility its layout gives it.
 */
package com.lormenex.admin.exploreme;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details tab: the address, phone number, website and opening hours that
 * DetailsActivity.response_detail holds. A field the response lacks leaves its view hidden.
 */
public class Details_fragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        // Any JSONException, such as a missing "result" object, is only logged. Fields set before
        // it stay shown, and the view is still returned.
        try {
            // The raw JSON is read, as the lists do, because each field may be missing.
            JSONObject result = DetailsActivity.response_detail.getJSONObject("result");
            showField((TextView) view.findViewById(R.id.detail_address), "Address: ", result, "formatted_address");
            showField((TextView) view.findViewById(R.id.detail_phone), "Phone: ", result, "formatted_phone_number");
            showField((TextView) view.findViewById(R.id.detail_website), "Website: ", result, "website");

            TextView hours = (TextView) view.findViewById(R.id.detail_hours);
            // Both levels are checked because opening_hours can come without weekday_text. With
            // two entries the text becomes "Opening hours:" followed by one line per weekday, each
            // after a newline.
            if (result.has("opening_hours") && result.getJSONObject("opening_hours").has("weekday_text")) {
                JSONArray weekday_text = result.getJSONObject("opening_hours").getJSONArray("weekday_text");
                StringBuilder opening_hours = new StringBuilder("Opening hours:");
                for (int i = 0; i < weekday_text.length(); i++) {
                    opening_hours.append("\n").append(weekday_text.getString(i));
                }
                hours.setText(opening_hours.toString());
                hours.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.d("<< Details_fragment", e.toString());
        }
        return view;
    }

    /**
     * Does nothing when the key is absent, so a missing field never throws here and never hides a
     * view that is already shown.
     */
    private void showField(TextView textView, String label, JSONObject result, String key) throws JSONException {
        if (result.has(key)) {
            textView.setText(label + result.getString(key));
            textView.setVisibility(View.VISIBLE);
        }
    }
}
