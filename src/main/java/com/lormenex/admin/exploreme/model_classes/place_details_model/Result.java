package com.lormenex.admin.exploreme.model_classes.place_details_model;

import java.util.List;

/**
 * The place of a details answer. photos stays null when the place has none.
 */
public class Result {
    private String name;
    /**
     * Only name and photos are mapped, so Details_fragment reads the other fields from the raw
     * JSON.
     */
    private List<Photo> photos;

    public String getName() {
        return name;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
