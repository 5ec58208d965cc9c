/*
 * Holds one stage of a process timeline as TimeLineAdapter reads it: steper is shown after
 * "Tahap", urutan is parsed as an integer and compared with the current stage, the start time is
 * always formatted, and the officer and finish time appear only when selesai is true.
 */
package com.alvorio.capil.model;

public class Timeline {
    public String id;
    public String steper;
    /**
     * Must hold an integer as text, or binding the row throws NumberFormatException.
     */
    public String urutan;
    public String waktu_mulai;
    public String waktu_selesai;
    public String nama_petugas;
    /**
     * Defaults to false, so a stage is treated as unfinished until this is set.
     */
    public boolean selesai;

    public boolean isSelesai() {
        return selesai;
    }

    public void setSelesai(boolean selesai) {
        this.selesai = selesai;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSteper() {
        return steper;
    }

    public void setSteper(String steper) {
        this.steper = steper;
    }

    public String getUrutan() {
        return urutan;
    }

    public void setUrutan(String urutan) {
        this.urutan = urutan;
    }

    public String getWaktu_mulai() {
        return waktu_mulai;
    }

    public void setWaktu_mulai(String waktu_mulai) {
        this.waktu_mulai = waktu_mulai;
    }

    public String getWaktu_selesai() {
        return waktu_selesai;
    }

    public void setWaktu_selesai(String waktu_selesai) {
        this.waktu_selesai = waktu_selesai;
    }

    public String getNama_petugas() {
        return nama_petugas;
    }

    public void setNama_petugas(String nama_petugas) {
        this.nama_petugas = nama_petugas;
    }
}
