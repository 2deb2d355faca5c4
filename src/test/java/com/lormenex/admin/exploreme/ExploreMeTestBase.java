package com.lormenex.admin.exploreme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenex.admin.exploreme.Services.DataFetchServices;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import places.PlacesServer;

/**
 * Runs the app under Robolectric against the Places stand-in, with the device at 40.0, 10.0 and
 * the location permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ExploreMeTestBase {
    protected PlacesServer server;

    @Before
    public void startStandIn() throws Exception {
        server = PlacesServer.start();
        // Set before any activity starts, so every request goes to the test server.
        DataFetchServices.base_url = server.baseUrl();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.0);
        location.setLongitude(10.0);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Given as the GPS last known location, so storeLocation takes it without trying the
        // network.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // With the permission granted, storeLocation stores the location at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    protected static SharedPreferences preferences() {
        // Must be the same file name the app uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences("exploreMePref", Context.MODE_PRIVATE);
    }

    /** Lets the main looper deliver Volley's and Picasso's answers until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms: about 10 s of looper clock plus 10 s of real time. The
        // condition is checked before each round, so a true one returns at once.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // the clock moves too, for the delayed messages of Picasso's dispatcher
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets Volley's network threads deliver.
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails with the name of what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Launches the home screen and waits for its six tiles. */
    protected static MainActivity launchMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The six home tiles, counted among the children laid out.
        waitFor("tiles", () -> list(main).getChildCount() == 6);
        return main;
    }

    /** Opens the activity that the given one started, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so each started activity is followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + expected.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        // setup() takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        return controller.get();
    }

    /** Taps a home tile and opens the list that its search starts. */
    protected static ListActivity tapTile(MainActivity main, int tile) throws InterruptedException {
        list(main).getChildAt(tile).performClick();
        // peek leaves the intent in place for follow to take.
        waitFor("the list to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        ListActivity listActivity = follow(main, ListActivity.class);
        // getChildCount counts only rows already laid out.
        waitFor("rows", () -> list(listActivity).getChildCount() > 0);
        return listActivity;
    }

    /** Taps a row of the list showing and opens the details that it starts, once they are shown. */
    protected static DetailsActivity tapRow(ListActivity listActivity, int row) throws InterruptedException {
        // row is the index among the children on screen, not an adapter position.
        list(listActivity).getChildAt(row).performClick();
        DetailsActivity details = follow(listActivity, DetailsActivity.class);
        waitFor("the tabs", () -> details.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Tab_Fragment);
        return details;
    }

    /** Picks an item of the sort button's popup menu, as a tap on it would, and waits for its list. */
    protected static void chooseSort(ListActivity listActivity, String title) throws InterruptedException {
        listActivity.findViewById(R.id.fab).performClick();
        // Lets the popup window attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (name.startsWith("PopupWindow")) {
                // the popup's decor holds its background, which holds the menu's list
                ViewGroup background = (ViewGroup) ((ViewGroup) windows.getRootView(name)).getChildAt(0);
                ListView menu = (ListView) background.getChildAt(0);
                for (int i = 0; i < menu.getChildCount(); i++) {
                    if (texts(menu.getChildAt(i)).contains(title)) {
                        // performItemClick fires the menu's item listener, as a tap would.
                        menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                        // each sort's fragment is tagged with its title in lower case
                        waitFor("the " + title + " list", () -> listActivity.getSupportFragmentManager()
                                .findFragmentByTag(title.toLowerCase()) != null && list(listActivity).getChildCount() > 0);
                        return;
                    }
                }
            }
        }
        // Reached when no popup is open or none of its items has the title.
        throw new AssertionError("no popup item " + title);
    }

    /** The texts of each row of the list showing. */
    protected static List<List<String>> rows(Activity activity) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            rows.add(texts(list(activity).getChildAt(i)));
        }
        return rows;
    }

    /** The message of the last dialog shown, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of an AlertDialog.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static RecyclerView list(Activity activity) {
        // Each content fragment's root is taken to be a RecyclerView, as TileContentFragment's is.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
    }

    /** Texts of the visible text views under the view, in screen order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view is skipped with all its children, so hidden detail fields never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first in child order, which gives screen order for these vertical layouts.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
