/*
 * Builds OkHttp Request objects for three kinds of target: paths on the app backend, full URLs
 * sent with a browser User-Agent, and full URLs sent with two client-identification headers. All
 * three map the METHOD enum onto the builder in the same way and differ only in URL handling and
 * headers.
 */
package myt.music.apk.helpers;

import myt.music.apk.constants.Constants;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {


    public static Request buildRequest(String methodname ,RequestBody body, Constants.METHOD method) {
        String url = Constants.BACKEND_URL + methodname;

        Request.Builder builder = new Request.Builder().url(url);

        switch (method) {
            case GET:
                break;
            case POST:
                // OkHttp rejects POST and PUT without a body, so callers must pass a non-null body
                // for these two methods.
                builder.post(body);
                break;
            case PUT:
                builder.put(body);
                break;
            case DELETE:
                // DELETE is the only method that accepts a null body here, and then it sends a
                // delete with no content.
                if (body!=null){
                    builder.delete(body);
                }else {
                    builder.delete();
                }
                break;
            default:
                break;
        }

        return builder.build();
    }
    public static Request buildRequestWithAgent(String rawUrl  ,RequestBody body, Constants.METHOD method) {

        String url = rawUrl;
        if (!rawUrl.startsWith("http://") && !rawUrl.startsWith("https://")){
            url = "https://" + rawUrl;
        }

        Request.Builder builder = new Request.Builder().addHeader("User-Agent" , "Mozilla/5.0 (Android 7.0)").url(url);

        switch (method) {
            case GET:
                break;
            case POST:
                builder.post(body);
                break;
            case PUT:
                builder.put(body);
                break;
            case DELETE:
                if (body!=null){
                    builder.delete(body);
                }else {
                    builder.delete();
                }
                break;
            default:
                break;
        }

        return builder.build();
    }
    public static Request buildYoutubeRequest(String rawUrl  ,RequestBody body, Constants.METHOD method) {

        String url = rawUrl;
        if (!rawUrl.startsWith("http://") && !rawUrl.startsWith("https://")){
            url = "https://" + rawUrl;
        }

        // Apart from these two headers, this matches buildRequestWithAgent.
        Request.Builder builder = new Request.Builder().addHeader("x-youtube-client-name" , "1").addHeader("x-youtube-client-version" , "2.20200629.02.01").url(url);

        switch (method) {
            case GET:
                break;
            case POST:
                builder.post(body);
                break;
            case PUT:
                builder.put(body);
                break;
            case DELETE:
                if (body!=null){
                    builder.delete(body);
                }else {
                    builder.delete();
                }
                break;
            default:
                break;
        }

        return builder.build();
    }


}
