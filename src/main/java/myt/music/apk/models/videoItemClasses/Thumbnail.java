package myt.music.apk.models.videoItemClasses;

import java.io.Serializable;

/**
 * Thumbnail.class is Thumbnail object of Snippet.java class.
 */
public class Thumbnail implements Serializable
{
    /**
     * Must stay Serializable, or serializing a Snippet that holds it fails.
     */
    public Medium medium;
}
