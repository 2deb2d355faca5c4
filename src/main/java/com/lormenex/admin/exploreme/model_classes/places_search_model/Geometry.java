/*
 * Gson model of a search result's geometry, holding its coordinates.
 */
package com.lormenex.admin.exploreme.model_classes.places_search_model;

public class Geometry {
    private Location location;

    public Location getLocation() {
        return location;
    }
}
