package myt.music.apk.models.videoItemClasses;

import java.io.Serializable;

/**
 * Medium.class is medium of Thumbnail.java class.
 */
public class Medium implements Serializable
{
    /**
     * Serializable so it can travel inside Snippet through an Intent or Bundle; url may be null.
     */
    public String url;
}
