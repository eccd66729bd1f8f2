/*
 * Carries the title, description, image url and type of an image post; being Serializable lets it
 * travel in a fragment's argument Bundle, where the image dialog reads it under "img".
 */
package com.fenbelor.instadown.model;

import java.io.Serializable;

/**
 * An image post as read from the post page's og: meta tags. Absent tags read as "".
 */
public class InstagramImage implements InstagramEntity, Serializable {
    private String title = "";
    private String description = "";
    private String image_url = "";
    /**
     * The og:type value, such as instapp:photo in the tests.
     */
    private String type = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
