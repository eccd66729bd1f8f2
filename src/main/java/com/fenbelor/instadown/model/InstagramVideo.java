/*
 * Extends the image post with the video fields, so it fits wherever an image post is expected; the
 * video dialog casts it back to read url and ext.
 */
package com.fenbelor.instadown.model;

/**
 * A video post: the image post's tags, og:image being its cover, and the og:video ones.
 */
public class InstagramVideo extends InstagramImage {
    /**
     * Handed to the listener as the extension, in place of the image dialog's "jpg".
     */
    private String ext = "";
    private String url = "";
    private String s_url = "";
    private String width = "";
    private String height = "";

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getS_url() {
        return s_url;
    }

    public void setS_url(String s_url) {
        this.s_url = s_url;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
