package com.fenlerel.office.chat;

import java.io.Serializable;

/**
 * What a link preview shows of a web page: its address and the title, description, image and icon
 * that the page declares (Open Graph tags, falling back to the HTML title and the favicon).
 */
public class WebPageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final String iconUrl;

    public WebPageInfo(String url, String title, String description, String imageUrl, String iconUrl) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        return "WebPageInfo(" + url + ", " + title + ")";
    }
}
