package com.alvorio.capil.model;

/**
 * A category of a service, for example "Baru".
 */
public class Kategori {
    public String id;
    public String kategori;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKategori() {
        return kategori;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }
}
