/*
 * Serializable video entry: type, buttontext and url strings, plus an Id that holds the videoId
 * and a Snippet.
 */
package myt.music.apk.models;

import java.io.Serializable;

import myt.music.apk.models.videoItemClasses.Snippet;

public class VideoItem implements Serializable {

    public String type;
    public String buttontext;
    public String url;

    public Id id ;
    public Snippet snippet ;




    public VideoItem() {
    }




}
