/*
 * Describes one revision of an uploaded file: ids linking the revision, the file and its process,
 * the file's name and URL, when the revision was sent, a note, the previous file, a revision flag
 * and an integer status. It implements Serializable so a whole instance can travel in an Intent or
 * Bundle extra; every field is a String, boolean or int, which default serialization handles. The
 * no-argument constructor leaves the strings null, the flag false and the status zero.
 */
package com.alvorio.capil.model;

import java.io.Serializable;

public class Revisi implements Serializable {

    public String idRevisi;
    public String idBerkas;
    public String pengurusanId;
    public String namaBerkas;
    public String urlBerkas;
    public String waktuKirimRevisi;
    public String catatan;
    public String berkasLama;
    /**
     * Read through getIsRevisi and written through setRevisi, so callers must use those two names
     * instead of a matching pair.
     */
    public boolean isRevisi;
    /**
     * An int, so a value never set reads as 0, not null.
     */
    public int status;

    public Revisi(){

    }


    public String getIdRevisi() {
        return idRevisi;
    }

    public void setIdRevisi(String idRevisi) {
        this.idRevisi = idRevisi;
    }

    public String getIdBerkas() {
        return idBerkas;
    }

    public void setIdBerkas(String idBerkas) {
        this.idBerkas = idBerkas;
    }

    public String getPengurusanId() {
        return pengurusanId;
    }

    public void setPengurusanId(String pengurusanId) {
        this.pengurusanId = pengurusanId;
    }

    public String getNamaBerkas() {
        return namaBerkas;
    }

    public void setNamaBerkas(String namaBerkas) {
        this.namaBerkas = namaBerkas;
    }

    public String getUrlBerkas() {
        return urlBerkas;
    }

    public void setUrlBerkas(String urlBerkas) {
        this.urlBerkas = urlBerkas;
    }

    public String getWaktuKirimRevisi() {
        return waktuKirimRevisi;
    }

    public void setWaktuKirimRevisi(String waktuKirimRevisi) {
        this.waktuKirimRevisi = waktuKirimRevisi;
    }

    public String getCatatan() {
        return catatan;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public String getBerkasLama() {
        return berkasLama;
    }

    public void setBerkasLama(String berkasLama) {
        this.berkasLama = berkasLama;
    }

    public boolean getIsRevisi() {
        return isRevisi;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRevisi(boolean revisi) {
        isRevisi = revisi;
    }

    /**
     * Sets all ten fields in declaration order; eight of them are Strings, so two swapped
     * arguments still compile and silently land in the wrong fields.
     */
    public Revisi(String idRevisi, String idBerkas, String pengurusanId, String namaBerkas, String urlBerkas, String waktuKirimRevisi, String catatan, String berkasLama, boolean isRevisi, int status){
        this.idRevisi = idRevisi;
        this.idBerkas = idBerkas;
        this.pengurusanId = pengurusanId;
        this.namaBerkas = namaBerkas;
        this.urlBerkas = urlBerkas;
        this.waktuKirimRevisi = waktuKirimRevisi;
        this.catatan = catatan;
        this.berkasLama = berkasLama;
        this.isRevisi = isRevisi;
        this.status = status;
    }
}
