/*
 * Serializable page of results: a list of VideoItem entries and a nextPageToken, with result and
 * bannergoster as plain strings.
 */
package myt.music.apk.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseResponse implements Serializable {

    public ArrayList<VideoItem> items ;
    public String nextPageToken ;
    public String result ;
    public String bannergoster;

    public BaseResponse() {
    }



}
