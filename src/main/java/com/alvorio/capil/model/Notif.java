package com.alvorio.capil.model;

/**
 * One notice of the user. All fields are text as the server sends them; waktu is the creation
 * time and read the read flag.
 */
public class Notif {
    public String id;
    public String jenis_pengurusan_id;
    public String title;
    public String waktu;
    public String read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJenis_pengurusan_id(String jenis_pengurusan_id) {
        this.jenis_pengurusan_id = jenis_pengurusan_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWaktu() {
        return waktu;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
