/*
 * Pins down how the popularity and distance lists turn one search answer into row data, and which
 * nearby-search URL DataFetchServices builds for each sort. The first test parses a fixed
 * four-place answer into PlacesSearchModel. It hands the model, the raw JSONObject and the device
 * position to each fragment through static fields, calls getData on a bare instance and compares
 * the three static arrays it fills. The second test calls places_search_request once per sort and
 * reads the URL back from the static search_url.
 */
package com.lormenex.admin.exploreme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.lormenex.admin.exploreme.Services.DataFetchServices;
import com.lormenex.admin.exploreme.model_classes.places_search_model.PlacesSearchModel;

import org.json.JSONObject;
import org.junit.Test;

/** The rules that both lists build their rows by, and the search URL of each sort. */
public class ListRulesTest extends ExploreMeTestBase {

    // 742.8 m away, open, with a photo; 1.2 km away, closed, without; beside the device, no hours;
    // beside it too, with hours that lack open_now and with a photo
    private static final String ANSWER = "{\"status\":\"OK\",\"results\":["
            + "{\"name\":\"A\",\"vicinity\":\"a\",\"place_id\":\"a\",\"rating\":4,\"icon\":\"http://icons/a.png\","
            + "\"geometry\":{\"location\":{\"lat\":40.00668,\"lng\":10.0}},\"opening_hours\":{\"open_now\":true},"
            + "\"photos\":[{\"photo_reference\":\"ref_a\"},{\"photo_reference\":\"ref_a2\"}]},"
            + "{\"name\":\"B\",\"vicinity\":\"b\",\"place_id\":\"b\",\"rating\":3,\"icon\":\"http://icons/b.png\","
            + "\"geometry\":{\"location\":{\"lat\":40.0108,\"lng\":10.0}},\"opening_hours\":{\"open_now\":false}},"
            + "{\"name\":\"C\",\"vicinity\":\"c\",\"place_id\":\"c\",\"rating\":2,\"icon\":\"http://icons/c.png\","
            + "\"geometry\":{\"location\":{\"lat\":40.0,\"lng\":10.0}}},"
            + "{\"name\":\"D\",\"vicinity\":\"d\",\"place_id\":\"d\",\"rating\":1,\"icon\":\"http://icons/d.png\","
            + "\"geometry\":{\"location\":{\"lat\":40.0,\"lng\":10.0}},\"opening_hours\":{\"weekday_text\":[]},"
            + "\"photos\":[{\"photo_reference\":\"ref_d\"}]}]}";

    @Test
    public void bothListsShowDistanceOpenStatusAndFirstPhotoOrIcon() throws Exception {
        JSONObject answer = new JSONObject(ANSWER);
        // The same parsed model and raw answer feed both lists, so any difference between their
        // arrays comes from the fragments, not from the input.
        PlacesSearchModel model = (PlacesSearchModel) new DataFetchServices().GetResponseObject(answer, PlacesSearchModel.class);
        // C and D lie on the device position and give 0.0 m; A's 742.8 m is expected as 743.0 m
        // and B's 1.2 km as 1.0 Km, whole kilometres.
        String[] distances = {"743.0 m", "1.0 Km", "0.0 m", "0.0 m"};
        // open_now true gives yes and false gives no; C has no opening_hours and D has hours
        // without open_now, and both expect na.
        String[] statuses = {"yes", "no", "na", "na"};
        String photo = DataFetchServices.base_url + "photo?maxwidth=200&maxheight=200&&key=YOUR_API_KEY&photoreference=";
        // A's first photo reference is used, not its second, and D's photo is used although it has
        // no open_now; B and C have no photos and fall back to their icon URL.
        String[] photos = {photo + "ref_a", "http://icons/b.png", "http://icons/c.png", photo + "ref_d"};

        TileContentFragment.placesSearchModel = model;
        TileContentFragment.resonseForFieldChecking = answer;
        ListContentFragment_bypopularity.latitude = "40.0";
        ListContentFragment_bypopularity.longitude = "10.0";
        // Rows are expected in answer order for both lists.
        new ListContentFragment_bypopularity().getData();
        assertArrayEquals(distances, ListContentFragment_bypopularity.distance_value_array);
        assertArrayEquals(statuses, ListContentFragment_bypopularity.status_array);
        assertArrayEquals(photos, ListContentFragment_bypopularity.photo_url_array);

        ListContentFragment_bydistance.placesSearchModel = model;
        ListContentFragment_bydistance.resonseForFieldChecking = answer;
        ListContentFragment_bydistance.latitude = "40.0";
        ListContentFragment_bydistance.longitude = "10.0";
        new ListContentFragment_bydistance().getData();
        assertArrayEquals(distances, ListContentFragment_bydistance.distance_value_array);
        assertArrayEquals(statuses, ListContentFragment_bydistance.status_array);
        assertArrayEquals(photos, ListContentFragment_bydistance.photo_url_array);
    }

    @Test
    public void searchUrlRanksByDistanceWithoutRadiusOrByPopularityWithin5Km() {
        DataFetchServices dft = new DataFetchServices();
        // The built URL lands in the static search_url, so the second call below overwrites the
        // first.
        dft.places_search_request("40.0", "10.0", "cafe", "distance", "", Request.Method.POST, null, null);
        assertTrue(DataFetchServices.search_url, DataFetchServices.search_url.startsWith(server.baseUrl() + "nearbysearch/json?"));
        assertTrue(DataFetchServices.search_url.contains("&rankby=distance"));
        // PlacesServer.nearbySearch answers INVALID_REQUEST when rankby=distance comes with a
        // radius.
        assertFalse(DataFetchServices.search_url.contains("radius"));

        dft.places_search_request("40.0", "10.0", "cafe", "popularity", "", Request.Method.POST, null, null);
        // 5000 m is the 5 km of the test name, expected as the first query parameter.
        assertTrue(DataFetchServices.search_url, DataFetchServices.search_url.startsWith(server.baseUrl() + "nearbysearch/json?radius=5000&"));
        assertFalse(DataFetchServices.search_url.contains("rankby"));
    }
}
