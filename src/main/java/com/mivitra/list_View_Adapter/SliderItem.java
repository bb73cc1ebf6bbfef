/*
 * Mutable bean for one slider page, with both fields set through setters after construction.
 */
package com.mivitra.list_View_Adapter;

/**
 * One slider page: an image URL and a caption (also Glide's cache key, so it must be set).
 */
public class SliderItem {

    /**
     * There is no constructor, so both fields are null until their setters are called.
     */
    private String description, imageUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
