/*
 * Checks the home screen under Robolectric: the search field, the screen's texts in order, and the
 * device position saved to SharedPreferences, both with location permission at launch and after a
 * later grant.
 */
package com.lormenex.admin.exploreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 1: the home screen. */
public class MainActivityTest extends ExploreMeTestBase {

    @Test
    public void homeShowsSearchFieldAndTilesAndStoresLocation() throws Exception {
        MainActivity main = launchMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_field).getVisibility());
        assertEquals(Arrays.asList("ExploreMe", "Search", "Restaurants", "Cafes & Nightlife", "Parks",
                "Museums & Galleries", "Shopping", "Banks & ATMs"), texts(main.getWindow().getDecorView()));
        assertEquals("40.0", preferences().getString("latitude", null));
        assertEquals("10.0", preferences().getString("longitude", null));
    }

    @Test
    public void locationIsAskedForAndStoredOnceGranted() throws Exception {
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // When permission is denied at launch, the activity requests it and stores no position
        // yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine);
        MainActivity main = launchMain();
        assertEquals(Arrays.asList(fine), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertNull(preferences().getString("latitude", null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        // The grant is set in the shadow before the callback is invoked by hand, so that the
        // callback finds the permission granted.
        main.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("40.0", preferences().getString("latitude", null));
    }
}
