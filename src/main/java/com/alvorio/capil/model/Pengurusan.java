/*
 * Holds one process type as three strings (an id, a kependudukan label and a status);
 * PengurusanAdapter shows the kependudukan label as each row's text.
 */
package com.alvorio.capil.model;

public class Pengurusan {

    public String id;
    public String kependudukan;
    public String status_kependudukan;

    /**
     * Leaves every field null, so a row bound from such an instance gets a null label.
     */
    public Pengurusan(){

    }

    /**
     * Fills all three fields at once, in the order id, label, status.
     */
    public Pengurusan(String id, String kependudukan, String status_kependudukan) {
        this.id = id;
        this.kependudukan = kependudukan;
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

    public String getStatus_kependudukan() {
        return status_kependudukan;
    }

    public void setStatus_kependudukan(String status_kependudukan) {
        this.status_kependudukan = status_kependudukan;
    }
}
