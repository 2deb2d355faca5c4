package com.lormenex.admin.exploreme;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

/**
 * The start (README, command 2): the Places stand-in runs, the device is at 40.0, 10.0, and
 * MainActivity is launched under Robolectric; prints what its screen shows.
 */
public class StartApp extends ExploreMeTestBase {

    /**
     * This runs as a test so it starts exactly like the others. It asserts nothing and only
     * prints.
     */
    @Test
    public void start() throws Exception {
        MainActivity main = launchMain();
        View screen = main.getWindow().getDecorView();
        System.out.println("== ExploreMe home screen (Places stand-in at " + server.baseUrl() + ")");
        // The hint is printed because the field is empty at launch.
        System.out.println("search field: [" + ((EditText) main.findViewById(R.id.search_field)).getHint() + "]");
        for (String text : texts(screen)) {
            System.out.println(text);
        }
        System.out.println("stored location: " + preferences().getString("latitude", null) + ", "
                + preferences().getString("longitude", null));
    }
}
