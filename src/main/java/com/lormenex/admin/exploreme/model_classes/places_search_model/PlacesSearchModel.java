package com.lormenex.admin.exploreme.model_classes.places_search_model;

import java.util.List;

/**
 * A nearby search answer, filled by Gson: its status ("OK", "ZERO_RESULTS", ...) and its results.
 */
public class PlacesSearchModel {
    /**
     * Gson leaves results null when the key is absent, so check for null before iterating.
     */
    private List<Result> results;
    private String status;

    public List<Result> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }
}
