/*
 * Serializable holder of url, status, video_url, a ready flag and a timeout value.
 */
package myt.music.apk.models.videoItemClasses;

import java.io.Serializable;

public class Url implements Serializable
{
    public String url;
    public String status;
    public String video_url;
    public boolean ready;
    public int timeout;
}
