/*
 * Robolectric tests that go from the home tiles to a place's details screen through the helpers of
 * ExploreMeTestBase. Each test taps a tile and then a row, and waits on the main looper for the
 * Volley and Picasso answers. It then checks the visible texts, photos, logs and preferences.
 * Together they cover what the tabs show, what back does, and how a place without photos, with
 * missing fields or unknown to the service is handled.
 */
package com.lormenex.admin.exploreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Jobs 6 to 8: a place's details and photos, back and ads. */
public class DetailsTest extends ExploreMeTestBase {

    @Test
    public void rowOpensItsPlaceUnderItsNameWithTheDetailsTabFirst() throws Exception {
        // Tile 1 and its first row lead to the place whose id the list stored under
        // selected_place_id.
        DetailsActivity details = tapRow(tapTile(launchMain(), 1), 0);

        assertEquals("pl_harbour_lights", preferences().getString("selected_place_id", null));
        assertEquals("Harbour lights cafe", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle());
        // The details arrive asynchronously, so the texts are read only after the pager shows
        // some.
        waitFor("the details tab", () -> texts(details.findViewById(R.id.viewpager)).size() > 0);
        assertEquals(Arrays.asList("Details", "Photos"), texts(details.findViewById(R.id.tabs)));
        // The order follows the details tab layout: address, phone and website, then the hours
        // block with one weekday per line.
        assertEquals(Arrays.asList("Address: 2 Quay Street, Ravensmoor 40100", "Phone: 0101 555 0134",
                "Website: http://harbour-lights.example",
                "Opening hours:\nMonday: 7:00 AM – 6:00 PM\nTuesday: 7:00 AM – 6:00 PM"),
                texts(details.findViewById(R.id.viewpager)));
    }

    @Test
    public void photosTabListsEveryPhotoOfThePlace() throws Exception {
        DetailsActivity details = tapRow(tapTile(launchMain(), 2), 0);
        assertEquals("City park", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle());

        // Tab_Fragment keeps its pager in a static field, so the test switches to the photos page
        // through it.
        Tab_Fragment.viewPager.setCurrentItem(1);
        waitFor("the photos", () -> photos(details) != null && photos(details).getChildCount() > 0);
        // The adapter counts every photo, while getChildCount counts only the laid-out rows. The
        // loop below checks that each visible row got a drawable.
        assertEquals(3, photos(details).getAdapter().getItemCount());
        for (int i = 0; i < photos(details).getChildCount(); i++) {
            ImageView photo = (ImageView) photos(details).getChildAt(i).findViewById(R.id.thumbnail);
            waitFor("photo " + i, () -> photo.getDrawable() != null);
        }
    }

    @Test
    public void backLeavesListAndDetailsWithAdsAsked() throws Exception {
        ListActivity listActivity = tapTile(launchMain(), 1);
        // By the time the list screen shows, it has already asked for its banner ad.
        assertTrue(((AdView) listActivity.findViewById(R.id.adView)).isLoading());

        DetailsActivity details = tapRow(listActivity, 0);
        // The log is cleared so the first "TAG" entry read below comes from this back press.
        ShadowLog.clear();
        details.onBackPressed();
        assertTrue(details.isFinishing());
        // The back press finishes the activity even though the log reports the interstitial as not
        // loaded.
        assertTrue(ShadowLog.getLogsForTag("TAG").get(0).msg.contains("interstitial wasn't loaded"));

        listActivity.onBackPressed();
        assertTrue(listActivity.isFinishing());
        // Leaving the list resets both stored search keys to empty strings.
        assertEquals("", preferences().getString("user_input", null));
        assertEquals("", preferences().getString("item_clicked", null));
    }

    /** Rules: a place without photos, a field the answer lacks, a place the service does not know. */
    @Test
    public void placeWithoutPhotosOrFieldsOrUnknownPlace() throws Exception {
        ListActivity listActivity = tapTile(launchMain(), 1);
        // Row 3 of the same list is a place without photos.
        DetailsActivity details = tapRow(listActivity, 3);
        Tab_Fragment.viewPager.setCurrentItem(1);
        waitFor("the no photos notice", () -> "No Photos found!".equals(dialogMessage()));
        // With no photos the notice dialog shows and the grid has no rows.
        assertEquals(0, photos(details).getChildCount());

        // from the distance list, the Lantern Club: an address and a website, no phone, no hours
        chooseSort(listActivity, "Distance");
        // After the sort change, row 2 has only an address and a website, so the phone and hours
        // views stay hidden and texts() skips them.
        DetailsActivity lantern = tapRow(listActivity, 2);
        waitFor("the details tab", () -> texts(lantern.findViewById(R.id.viewpager)).size() > 0);
        assertEquals(Arrays.asList("Address: 14 Mill Lane, Ravensmoor 40100", "Website: http://lantern-club.example"),
                texts(lantern.findViewById(R.id.viewpager)));

        // Clearing the static answer lets waitFor detect the new reply for the unknown id.
        DetailsActivity.response_detail = null;
        preferences().edit().putString("selected_place_id", "pl_unknown").commit();
        // Built without an intent; the id it asks for comes from the preference written just
        // above.
        DetailsActivity unknown = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        waitFor("the answer", () -> DetailsActivity.response_detail != null);
        assertEquals("NOT_FOUND", DetailsActivity.response_detail.getString("status"));
        // A NOT_FOUND answer puts no fragment in content_frame, so no tabs appear.
        assertNull(unknown.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * instantiateItem returns the page fragment the adapter already made for position 1, so its
     * root view is the photo grid.
     */
    private static RecyclerView photos(DetailsActivity details) {
        PhotoLIst_fragment photos = (PhotoLIst_fragment) Tab_Fragment.viewPager.getAdapter().instantiateItem(Tab_Fragment.viewPager, 1);
        return (RecyclerView) photos.getView();
    }
}
