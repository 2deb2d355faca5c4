/*
 * Gson model of one photo in a place details answer, holding its photo_reference.
 */
package com.lormenex.admin.exploreme.model_classes.place_details_model;

import com.google.gson.annotations.SerializedName;

public class Photo {
    @SerializedName("photo_reference")
    private String photoReference;

    public String getPhotoReference() {
        return photoReference;
    }
}
