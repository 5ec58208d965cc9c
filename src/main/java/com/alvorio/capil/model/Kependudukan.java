/*
 * Holds one population record as three strings (an id, a kependudukan label and a status), exposed
 * both as public fields and through getters and setters; no constructor is declared, so every
 * field starts as null.
 */
package com.alvorio.capil.model;

public class Kependudukan {
    public String id;
    public String kependudukan;
    public String status_kependudukan;

    public String getStatus_kependudukan() {
        return status_kependudukan;
    }

    public void setStatus_kependudukan(String status_kependudukan) {
        this.status_kependudukan = status_kependudukan;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKependudukan() {
        return kependudukan;
    }

    public void setKependudukan(String kependudukan) {
        this.kependudukan = kependudukan;
    }
}
