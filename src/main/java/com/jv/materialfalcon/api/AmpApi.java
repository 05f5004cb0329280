/*
 * Builds a single Retrofit client for a service that maps page urls to their amp versions and
 * shares it through getAmpService. The base url comes from the materialfalcon.amp.url system
 * property, with a fixed default when it is unset. Jackson parses each reply into an AmpResponse.
 */
package com.jv.materialfalcon.api;

import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * An api for getting the amp url of a given url
 */
public class AmpApi {

    private static final AmpService ampService;
    static{
        ObjectMapper mapper = new ObjectMapper();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("materialfalcon.amp.url", "https://content-acceleratedmobilepageurl.googleapis.com/v1/"))
                .setConverter(new JacksonConverter(mapper))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        // The proxy is created once, when the class loads, so the system property must be set
        // before AmpApi is first touched.
        ampService = restAdapter.create(AmpService.class);
    }

    /**
     * @return AmpService
     */
    public static AmpService getAmpService() {
        return ampService;
    }

    /**
     * Define a service for getting the amp url
     */
    public interface AmpService {
        /**
         * Asynchronous: the result arrives through the Callback instead of being returned.
         */
        @POST("/ampUrls"+
                ":batchGet?fields=ampUrls" +
                "&key=YOUR_API_KEY"+
                "&alt=json")
        void batchGet(@Body GetAmpUrlRequestBody body, Callback<AmpResponse> ampUrl);
    }
}
