package com.alvorio.capil.model;

/**
 * One document of a submission: its name and the full address of its picture.
 */
public class Berkas {
    public String title;
    public String urlImg;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }
}
