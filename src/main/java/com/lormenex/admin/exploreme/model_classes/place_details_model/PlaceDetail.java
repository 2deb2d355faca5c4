package com.lormenex.admin.exploreme.model_classes.place_details_model;

/**
 * A place details answer, filled by Gson: its status ("OK", "NOT_FOUND", ...) and the place.
 */
public class PlaceDetail {
    /**
     * Gson leaves result and status null when the answer lacks those keys.
     */
    private Result result;
    private String status;

    public Result getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }
}
