/*
 * Serializable holder of a video item's title, channel title, duration and thumbnails.
 */
package myt.music.apk.models.videoItemClasses;

import java.io.Serializable;

public class Snippet implements Serializable
{
    public String title;
    public String channelTitle;
    public String duration;
    public Thumbnail thumbnails;
}
