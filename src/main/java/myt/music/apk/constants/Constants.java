package myt.music.apk.constants;

import okhttp3.MediaType;

/**
 * Shared constants and mutable settings that can be assigned at runtime.
 */
public class Constants {
    /**
     * Content type for JSON request bodies, UTF-8 encoded.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    //-------------ADMOB AD UNIT IDS---------//
    public static String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
    public static String REWARD_AD_UNIT_ID = "YOUR_REWARD_AD_UNIT_ID";
    public static String APP_OPEN_AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    public static String SECOND_NATIVE_AD_UNIT_ID = "YOUR_SECOND_NATIVE_AD_UNIT_ID";
    /**
     * These placeholders must be replaced with real ad unit ids before ads can load.
     */
    public static String SPLASH_AD_UNIT_ID = "YOUR_SPLASH_AD_UNIT_ID";
    //-------------ADMOB AD UNIT IDS---------//

    public static String secondPassKey = "0";
    public static String searchToken = "0";
    public static String firstPassKey= "0";

    /**
     * Base URLs of the app's backend (relative paths are appended), of the search results page
     * and of the suggestions endpoint.
     */
    public static String BACKEND_URL = "https://backend.example/app/";
    public static String SEARCH_URL = "https://search.example/results";
    public static String SUGGEST_URL = "http://suggestqueries.google.com/complete/search";

    /**
     * Chooses which HTTP verb RequestBuilder applies.
     */
    public enum METHOD {
        GET, POST, PUT, DELETE
    }



}
