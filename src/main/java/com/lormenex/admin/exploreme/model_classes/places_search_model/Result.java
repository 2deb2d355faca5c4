/*
 * Gson model of one nearby search result. Fields missing from the JSON stay null, rating included,
 * since it is a boxed Double.
 */
package com.lormenex.admin.exploreme.model_classes.places_search_model;

import com.google.gson.annotations.SerializedName;

/**
 * One place of a nearby search answer.
 */
public class Result {
    private String name;
    private String vicinity;
    /**
     * Maps the JSON key place_id onto the camel-case field.
     */
    @SerializedName("place_id")
    private String placeId;
    private Geometry geometry;
    private Double rating;
    private String icon;

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Double getRating() {
        return rating;
    }

    public String getIcon() {
        return icon;
    }
}
