/*
 * Sets up the home screen. It shares the "exploreMePref" preferences and a TileContentFragment
 * through static fields, and checks the search text before running a keyword search on that
 * fragment. It also records the last known location as latitude and longitude strings for the
 * searches to read. Storing the location needs ACCESS_FINE_LOCATION; without it the permission is
 * requested, and storeLocation runs again from onRequestPermissionsResult once it is granted.
 */
package com.lormenex.admin.exploreme;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

/**
 * The home screen: a search field over the category tiles of TileContentFragment. It stores the
 * device's location as strings under "latitude" and "longitude", where every list reads it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so other classes reach the same preferences file; it is reassigned each time this
     * activity is created.
     */
    public static SharedPreferences myPreferences;
    /**
     * The fragment the search button calls; each onCreate replaces it with a new instance.
     */
    public static TileContentFragment tileContentFragment;
    /**
     * Request code that ties the permission answer back to storeLocation.
     */
    private static final int LOCATION_REQUEST = 1;
    EditText search_field;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Preferences and the fragment are set before the click listener and storeLocation run,
        // since both use them.
        myPreferences = this.getSharedPreferences("exploreMePref", Context.MODE_PRIVATE);
        tileContentFragment = new TileContentFragment();
        // replace clears whatever content_frame already holds before the tile grid goes in.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, tileContentFragment).commit();

        search_field = (EditText) findViewById(R.id.search_field);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because of trim, text of only spaces counts as empty and gets the dialog instead
                // of a search.
                String user_input = search_field.getText().toString().trim();
                if (user_input.isEmpty()) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("Please type a place to search!")
                            .setPositiveButton("Ok", null)
                            .show();
                    return;
                }
                SharedPreferences.Editor editor = myPreferences.edit();
                // The keyword is stored before the search starts so the list screens can read it
                // back; commit writes it synchronously.
                editor.putString("user_input", user_input);
                editor.commit();
                // A keyword search carries no type.
                tileContentFragment.callWebService_for_placesSearch("", user_input, "keyword");
            }
        });

        storeLocation();
    }

    /**
     * Stores the last known location, asking for the permission first when it is not granted.
     */
    private void storeLocation() {
        // Without the permission nothing is stored now; the location waits for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, then the network provider. If both give null, any coordinates stored
        // earlier stay, and if there are none the searches read null.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            SharedPreferences.Editor editor = myPreferences.edit();
            // Stored as strings, so 40.0 becomes "40.0", because the search reads them back with
            // getString.
            editor.putString("latitude", String.valueOf(location.getLatitude()));
            editor.putString("longitude", String.valueOf(location.getLongitude()));
            editor.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request retries. A denial, or an empty result array as when the
        // request is cancelled, leaves the location unstored.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            storeLocation();
        }
    }
}
