/*
 * Runs the app under Robolectric from the home screen to the list screen against the local Places
 * server: a tile tap, a keyword search, a search with no matches and the sort switch. Each test
 * launches MainActivity through the base class and reaches ListActivity. It then polls where
 * results arrive asynchronously, compares rows as name, address and distance text, and checks row
 * widgets. It also checks what the app stores: the item_clicked and user_input preferences and
 * TileContentFragment's static item_clicked.
 */
package com.lormenex.admin.exploreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Jobs 2 to 5: browse a category, search by keyword, no results, sort. */
public class ListsTest extends ExploreMeTestBase {

    /**
     * Popularity order as expected from the server for cafe and night_club; the distances are out
     * of order, which the distance sort below relies on.
     */
    private static final List<List<String>> CAFES_BY_POPULARITY = Arrays.asList(
            Arrays.asList("Harbour lights cafe", "2 quay street, ravensmoor", "600.0 m"),
            Arrays.asList("The lantern club", "14 mill lane, ravensmoor", "2.0 Km"),
            Arrays.asList("Copper kettle", "9 station road, ravensmoor", "2.0 Km"),
            Arrays.asList("Quiet corner cafe", "1 church walk, ravensmoor", "300.0 m"));

    @Test
    public void tileListsItsCategoryByPopularity() throws Exception {
        ListActivity listActivity = tapTile(launchMain(), 1);

        // A tile stores its types joined by |, which the server's hasType splits, so a place of
        // either type is listed.
        assertEquals("cafe|night_club", preferences().getString("item_clicked", null));
        assertEquals("cafe|night_club", TileContentFragment.item_clicked);
        // A tile search stores an empty user_input rather than leaving it absent, which would read
        // back as null.
        assertEquals("", preferences().getString("user_input", null));
        // The title shows the type string with | as " , " and _ as a space: cafe|night_club
        // becomes cafe , night club.
        assertEquals("cafe , night club", ((Toolbar) listActivity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(CAFES_BY_POPULARITY, rows(listActivity));

        View first = list(listActivity).getChildAt(0);
        assertEquals(4.6f, ((RatingBar) first.findViewById(R.id.rating_bar)).getRating(), 0.01f);
        // Rows 0 to 2 expect the open, closed and open icons; row 3, Quiet corner, expects a
        // hidden status, like the na rule in ListRulesTest.
        int[] icons = {R.drawable.open_icon, R.drawable.closed_icon, R.drawable.open_icon};
        for (int i = 0; i < icons.length; i++) {
            ImageView status = (ImageView) list(listActivity).getChildAt(i).findViewById(R.id.status);
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(icons[i], shadowOf(status.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.INVISIBLE, list(listActivity).getChildAt(3).findViewById(R.id.status).getVisibility());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = (ImageView) list(listActivity).getChildAt(i).findViewById(R.id.list_avatar);
            // Thumbnails load asynchronously; a row without a photo still gets one from its icon
            // URL, which the server also serves from its photo endpoint.
            waitFor("thumbnail " + i, () -> thumbnail.getDrawable() != null);
        }
    }

    @Test
    public void keywordSearchListsMatchesUnderTheTypedText() throws Exception {
        MainActivity main = launchMain();
        main.findViewById(R.id.search_button).performClick();
        assertEquals("Please type a place to search!", dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.search_field)).setText("park");
        main.findViewById(R.id.search_button).performClick();
        // The list opens only after the search answer arrives, hence the polling;
        // peekNextStartedActivity leaves the intent queued for follow below.
        waitFor("the list to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("keyword", intent.getStringExtra("searchType"));
        assertEquals("park", intent.getStringExtra("user_input"));
        assertEquals("park", preferences().getString("user_input", null));

        ListActivity listActivity = follow(main, ListActivity.class);
        waitFor("rows", () -> list(listActivity).getChildCount() > 0);
        assertEquals("park", ((Toolbar) listActivity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList(Arrays.asList("City park", "elm row, ravensmoor", "743.0 m")), rows(listActivity));
    }

    @Test
    public void zeroResultsSaysSoAndOpensNoList() throws Exception {
        MainActivity main = launchMain();
        ((EditText) main.findViewById(R.id.search_field)).setText("aquarium");
        main.findViewById(R.id.search_button).performClick();
        // The notice follows the network answer, so the test polls for it before checking that no
        // list was opened.
        waitFor("the no results notice", () -> "Sorry no results found!".equals(dialogMessage()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sortButtonSwitchesBetweenDistanceAndPopularity() throws Exception {
        ListActivity listActivity = tapTile(launchMain(), 1);

        chooseSort(listActivity, "Distance");
        // Nearest first: 300 m and 600 m, then the two 2.0 Km cafes, whose order comes from their
        // unrounded distances because the shown text ties.
        assertEquals(Arrays.asList(CAFES_BY_POPULARITY.get(3), CAFES_BY_POPULARITY.get(0), CAFES_BY_POPULARITY.get(1),
                CAFES_BY_POPULARITY.get(2)), rows(listActivity));
        // a row recycled from one without hours (Quiet corner) shows the icon of an open place
        ListContentFragment_bydistance.ViewHolder holder = ListContentFragment_bydistance.adapter.onCreateViewHolder(list(listActivity), 0);
        // Binding position 0 and then position 1 into one holder imitates reuse; the second bind
        // must make the status visible again.
        ListContentFragment_bydistance.adapter.onBindViewHolder(holder, 0);
        ListContentFragment_bydistance.adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.status.getVisibility());

        chooseSort(listActivity, "Popularity");
        assertEquals(CAFES_BY_POPULARITY, rows(listActivity));
    }
}
