/*
 * Declares the backend endpoints for Retrofit. Each method returns an unparsed Call<ResponseBody>,
 * and callers read the body and parse the JSON themselves. Form posts send URL-encoded fields, and
 * GET requests send query parameters. Login and register take no header, while every other call
 * carries the session token in the Authorization header.
 */
package com.alvorio.capil.rest;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Paths are relative to ApiClient.BASE_URL. Paging calls such as getPengurusan take page and
 * dataPerpage as strings, and PageTimeline passes the page number with "10".
 */
public interface ApiInterface {

    //login
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> login(
            @Field("no_hp") String username,
            @Field("password") String password,
            @Field("token") String token
    );

    //register
    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> register(
            @Field("name") String name,
            @Field("no_hp") String no_hp,
            @Field("email") String email,
            @Field("password") String password,
            @Field("token") String token
    );

    //getmenu
    @GET("TampilJenisPengurusan/")
    Call<ResponseBody> getMenu(
            @Header("Authorization") String token_user
    );

    //getlistkate
    @GET("TampilKategoriPengurusan/")
    Call<ResponseBody> getKategoriPengurusan(
            @Query("jenis_pengurusan_id") String jenis_pengurusan_id,
            @Header("Authorization") String token_user
    );

    //tampil kependudukan
    @GET("TampilKependudukan/")
    Call<ResponseBody> getKependudukan(
            @Query("jenis_pengurusan_id") String jenis_pengurusan_id,
            @Query("kategori_id") String kategori_id,
            @Header("Authorization") String token_user
    );

    //syarat
    @GET("TampilSyarat/")
    Call<ResponseBody> getSyarat(
            @Query("jenis_pengurusan_id") String jenis_pengurusan_id,
            @Query("kategori_id") String kategori_id,
            @Query("status_kependudukan_id") String status_kependudukan_id,
            @Header("Authorization") String token_user
    );

    //timeline
    @GET("TampilTimeLine/")
    Call<ResponseBody> getTimeline(
            @Query("pengurusan_id") String pengurusan_id,
            @Header("Authorization") String token_user
    );

    //revisi
    @GET("TampilRevisi/")
    Call<ResponseBody> getRevisi(
            @Query("pengurusan_id") String pengurusan_id,
            @Header("Authorization") String token_user
    );

    //Updata Data USER
    @FormUrlEncoded
    @POST("UpdateProfil")
    Call<ResponseBody> updateNama(
            @FieldMap HashMap<String, String> map,
            @Header("Authorization") String token_user
    );

    //Updata Picture USER
    @Multipart
    @POST("UpdateImage")
    Call<ResponseBody> updateImage(
            @Part MultipartBody.Part file,
            @Part("user_id") RequestBody user_id,
            @Header("Authorization") String token_user
    );

    //Updata gcm
    @FormUrlEncoded
    @POST("UpdateTokenGCM")
    Call<ResponseBody> updateGCM(
            @Field("user_id") String user_id,
            @Field("token") String token_gcm,
            @Header("Authorization") String token_user
    );


    //listPengurusanUser
    @GET("ListPengurusan/")
    Call<ResponseBody> getPengurusan(
            @Query("user_id") String user_id,
            @Query("page") String page,
            @Query("dataPerpage") String dataPerpage,
            @Header("Authorization") String token_user
    );

    //notifikasi
    @GET("TampilNotifikasi/")
    Call<ResponseBody> getNotif(
            @Query("user_id") String user_id,
            @Query("page") String page,
            @Query("dataPerpage") String dataPerpage,
            @Header("Authorization") String token_user
    );

    /**
     * Sends the notification id as a form field.
     */
    @FormUrlEncoded
    @POST("ReadNotifikasi")
    Call<ResponseBody> readNotif(
            @Field("notif_id") String notif_id,
            @Header("Authorization") String token_user
    );
}
