/*
 * Builds a single Retrofit client for the app's backend when the class loads and shares it through
 * getServerService. The base url is read from the materialfalcon.server.url system property, with
 * a fixed fallback. Bodies are converted with Jackson. The two GET calls are synchronous and
 * return the raw Response, so the caller reads the body itself. verify posts a Purchase and
 * delivers the resulting APIKey to a callback.
 */
package com.jv.materialfalcon.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jv.materialfalcon.data.model.APIKey;
import com.jv.materialfalcon.data.model.Purchase;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Api to access the server
 */
public class Server {

    private static final ServerService serverService;
    static{
        ObjectMapper mapper = new ObjectMapper();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("materialfalcon.server.url", "https://backend.example/"))
                .setConverter(new JacksonConverter(mapper))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        serverService = restAdapter.create(ServerService.class);
    }

    /**
     * @return ServerService
     */
    public static ServerService getServerService() {
        return serverService;
    }

    /**
     * Define a service to access the server
     */
    public interface ServerService {
        /**
         * Synchronous: the call blocks until the reply arrives, and the caller must parse the body
         * stream.
         */
        @GET("/twitter_lists")
        Response getTwitterLists();

        @GET("/twitter_status")
        Response getTwitterStatus(@Query("list_id") long listId, @Query("last_id") long lastId);
        /**
         * Verify a purchase
         * @param purchase purchase to verify
         * @param callback callback for getting ApiKeyObject
         */
        @POST("/verify")
        void verify(@Body Purchase purchase, Callback<APIKey> callback);
    }
}
