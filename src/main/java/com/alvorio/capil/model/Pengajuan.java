/*
 * Holds one submitted application entirely as strings: its id, the process type by id and by name,
 * a tracking number, the process and population statuses, a category, the current step's name and
 * order, the officer's name and two time values. Fields are public and also have getters and
 * setters. No constructor is declared, so every field starts as null until something sets it.
 */
package com.alvorio.capil.model;

public class Pengajuan {
    public String  id;
    public String jenis_pengurusan_id;
    public String jenis_pengurusan;
    /**
     * The tracking number is read and written only through getNoTraking and setNoTraking, spelled
     * as shown.
     */
    public String noTraking;
    public String status_pengurusan;
    public String status_kependudukan;
    public String kategori;
    public String stepper;
    /**
     * The step order is kept as text; any caller that compares steps must parse it itself, as
     * TimeLineAdapter does with Timeline's urutan.
     */
    public String urutan;
    public String nama_petugas;
    /**
     * Both time values are stored exactly as received; no format is checked or converted here.
     */
    public String waktu_pindah_step;
    public String waktu_pengurusan;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWaktu_pengurusan() {
        return waktu_pengurusan;
    }

    public void setWaktu_pengurusan(String waktu_pengurusan) {
        this.waktu_pengurusan = waktu_pengurusan;
    }

    public String getJenis_pengurusan_id() {
        return jenis_pengurusan_id;
    }

    public void setJenis_pengurusan_id(String jenis_pengurusan_id) {
        this.jenis_pengurusan_id = jenis_pengurusan_id;
    }

    public String getJenis_pengurusan() {
        return jenis_pengurusan;
    }

    public void setJenis_pengurusan(String jenis_pengurusan) {
        this.jenis_pengurusan = jenis_pengurusan;
    }

    public String getKategori() {
        return kategori;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public String getStatus_kependudukan() {
        return status_kependudukan;
    }

    public void setStatus_kependudukan(String status_kependudukan) {
        this.status_kependudukan = status_kependudukan;
    }

    public String getNoTraking() {
        return noTraking;
    }

    public void setNoTraking(String noTraking) {
        this.noTraking = noTraking;
    }

    public String getStatus_pengurusan() {
        return status_pengurusan;
    }

    public void setStatus_pengurusan(String status_pengurusan) {
        this.status_pengurusan = status_pengurusan;
    }

    public String getStepper() {
        return stepper;
    }

    public void setStepper(String stepper) {
        this.stepper = stepper;
    }

    public String getUrutan() {
        return urutan;
    }

    public void setUrutan(String urutan) {
        this.urutan = urutan;
    }

    public String getNama_petugas() {
        return nama_petugas;
    }

    public void setNama_petugas(String nama_petugas) {
        this.nama_petugas = nama_petugas;
    }

    public String getWaktu_pindah_step() {
        return waktu_pindah_step;
    }

    public void setWaktu_pindah_step(String waktu_pindah_step) {
        this.waktu_pindah_step = waktu_pindah_step;
    }
}
