/*
 * Holds the server's base addresses and one lazily built Retrofit client that all callers share.
 * getClient builds the client on its first call with the api base URL, Gson conversion and an
 * executor that runs every callback on the main thread, then returns that same instance on later
 * calls.
 */
package com.alvorio.capil.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** The server address; the Java system property capil.server points it elsewhere. */
    public static final String SERVER = System.getProperty("capil.server", "https://registry-backend.example/");
    /**
     * Retrofit resolves the relative paths in ApiInterface against this value and requires it to
     * end in a slash, so a capil.server override must also end in one.
     */
    public static final String BASE_URL = SERVER + "api/";
    public static final String BASE_URL_IMG = SERVER + "upload/";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they always run on the main thread.
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            // Posting to the main looper's Handler queues each callback after
                            // whatever the main thread is doing at that moment.
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

}
