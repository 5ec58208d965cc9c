package com.alvorio.capil.rest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final String BASE_URL = "https://registry-backend.example/api/";
    public static final String BASE_URL_IMG = "https://registry-backend.example/upload/";
    private static Retrofit retrofit = null;

    /**
     * Built on first use and reused afterwards. Endpoint paths resolve against BASE_URL, which
     * Retrofit requires to end in "/".
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

}
