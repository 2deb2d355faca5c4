package com.lormenex.admin.exploreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class MainActivityTest extends ExploreMeTestBase {

    @Test
    public void homeShowsSearchFieldAndTilesAndStoresLocation() throws Exception {
        MainActivity main = launchMain();
        waitFor("tiles", () -> list(main).getChildCount() == 6);
        List<String> texts = ExploreMeTestBase.texts(main.getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts.contains("Cafes & Nightlife"));
        assertEquals("40.0", preferences().getString("latitude", null));
        assertEquals("10.0", preferences().getString("longitude", null));
    }
}
