package com.lormenex.admin.exploreme.model_classes;

/**
 * One photo of a place, as the photos tab lists it: the URL of its image.
 */
public class Image {
    /**
     * The URL that GalleryAdapter loads; null until setSmall is called.
     */
    private String small;

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }
}
