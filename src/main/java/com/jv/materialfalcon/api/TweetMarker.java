/*
 * Builds one shared Retrofit client for a remote last-read-marker API and exposes it through a
 * static getter. The static initializer sets up Jackson for snake_case JSON. It also installs a
 * request interceptor that reads the active account from Realm on each call and signs an OAuth
 * header for Twitter's verify_credentials URL. That header and the provider URL are sent as OAuth
 * Echo delegation headers, so the remote service can confirm the user with Twitter. Callers choose
 * a blocking fetch, a callback-based fetch or a post of markers on the returned interface.
 */
package com.jv.materialfalcon.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.LastReadMarkers;

import java.util.List;

import io.realm.Realm;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import twitter4j.HttpParameter;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TweetMarker {
    private static final String TAG = "TweetMarker";
    /**
     * Created once, when the class loads; every caller shares this proxy and its interceptor.
     */
    private static final TweetMarkerService service;

    static {
        ObjectMapper objectMapper = new ObjectMapper();

        // camelCase Java property names map to lower_case_with_underscores JSON keys in both
        // directions; for example, tweetId becomes tweet_id.
        objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        // Response keys that have no matching property are ignored instead of failing
        // deserialization.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Properties that hold their type's default value, such as null or zero, are left out of
        // serialized request bodies.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

        // The base URL can be overridden with the system property materialfalcon.tweetmarker.url;
        // the paths declared on the interface are appended to it.
        service = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("materialfalcon.tweetmarker.url", "https://api.tweetmarker.net/v2"))
                .setConverter(new JacksonConverter(objectMapper))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Opens a Realm instance for each request and closes it at the end of this
                        // method.
                        Realm realm = Realm.getDefaultInstance();
                        Account account = Data.getActiveAccount(realm);

                        // use the credentials of the current account to authorize on behalf of the user
                        String accessToken = account.getToken();
                        String accessTokenSecret = account.getTokenSecret();

                        Configuration conf = new ConfigurationBuilder()
                                .setOAuthConsumerKey(account.getApiKey())
                                .setOAuthConsumerSecret(account.getApiSecret())
                                .setOAuthAccessToken(accessToken)
                                .setOAuthAccessTokenSecret(accessTokenSecret)
                                .build();

                        // The consumer key and secret also come from the account, so each request
                        // is signed with the app keys stored for the active account.
                        OAuthAuthorization oauth = new OAuthAuthorization(conf);

                        String verifyCredentialsUrl = "https://api.twitter.com/1/account/verify_credentials.json";
                        // The signature covers a GET to verify_credentials, not the marker request
                        // itself; under OAuth Echo, the receiving service forwards it to that URL.
                        List<HttpParameter> signedAuthHeader = oauth.generateOAuthSignatureHttpParams("GET", verifyCredentialsUrl);
                        // Joins the signed oauth_* parameters with commas and quotes their values
                        // after the realm entry, giving the form OAuth
                        // realm="...",oauth_consumer_key="...",...
                        String authorizationHeader = "OAuth realm=\"http://api.twitter.com/\"," + OAuthAuthorization.encodeParameters(signedAuthHeader,",", true);

                        // set the X-Auth-Service-Provider and X-Verify-Credentials-Authorization headers
                        request.addHeader("X-Auth-Service-Provider", verifyCredentialsUrl);
                        request.addHeader("X-Verify-Credentials-Authorization", authorizationHeader);
                        // Closed only after every account field has been read, because Realm
                        // objects cannot be accessed once their instance is closed.
                        realm.close();
                    }
                })
                .build()
                .create(TweetMarkerService.class);
    }

    /**
     * Authentication is added by the interceptor, so callers need no setup before using the
     * returned proxy.
     */
    public static TweetMarkerService getService() {
        return service;
    }

    /**
     * Retrofit generates the implementation; each method targets /lastread, and api_key and
     * username go as query parameters.
     */
    public interface TweetMarkerService {
        /**
         * Blocking variant: returns the parsed markers or throws on a network or HTTP failure.
         */
        @GET("/lastread")
        LastReadMarkers fetchLastReadMarkers(@Query("api_key") String api_key,
                                             @Query("username") String username,
                                             @Query("collection") String collection);

        /**
         * Same request, but Retrofit runs it in the background and delivers the result or error to
         * the callback.
         */
        @GET("/lastread")
        void fetchLastReadMarkersAsync(@Query("api_key") String api_key,
                                       @Query("username") String username,
                                       @Query("collection") String collection,
                                       Callback<LastReadMarkers> callback);

        /**
         * The markers are serialized with the Jackson settings above, so default-valued fields are
         * omitted; the raw response goes to the callback.
         */
        @POST("/lastread")
        void postLastReadMarkers(@Query("api_key") String api_key,
                                 @Query("username") String username,
                                 @Body LastReadMarkers markers,
                                 Callback<Response> callback);
    }
}
