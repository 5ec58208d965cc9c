/*
 * Describes one document requirement: an id, its text, an optional Bitmap of the image and the
 * image's URI as a string. It implements Serializable so an instance can be passed as an extra.
 */
package com.alvorio.capil.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Syarat implements Serializable {

    public String id;
    public String syarat;
    public Bitmap bitmap;
    /**
     * Set only through setUriGambar; neither constructor fills it, so it stays null until set.
     */
    public String uriGambar;

    public String getUriGambar() {
        return uriGambar;
    }

    public void setUriGambar(String uriGambar) {
        this.uriGambar = uriGambar;
    }

    public Syarat(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSyarat() {
        return syarat;
    }

    public void setSyarat(String syarat) {
        this.syarat = syarat;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Sets id, text and bitmap together and leaves uriGambar null.
     */
    public Syarat(String id, String syarat, Bitmap bitmap){
        this.id = id;
        this.syarat = syarat;
        this.bitmap = bitmap;
    }
}
