/*
 * Gson model of a point's latitude and longitude; the boxed Doubles stay null when absent.
 */
package com.lormenex.admin.exploreme.model_classes.places_search_model;

public class Location {
    private Double lat;
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
