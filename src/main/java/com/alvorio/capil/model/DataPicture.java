package com.alvorio.capil.model;

import java.io.Serializable;

/**
 * A picture to show full screen: an id and where it is (a path, an address or a file name,
 * depending on the screen). Serializable because lists of it travel in intents.
 */
public class DataPicture implements Serializable {
    public String id;
    public String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
